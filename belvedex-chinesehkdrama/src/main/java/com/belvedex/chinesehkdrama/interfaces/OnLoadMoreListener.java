/*
 * Single no-argument callback that implementers supply and others invoke.
 */
package com.belvedex.chinesehkdrama.interfaces;

public interface OnLoadMoreListener {
    void onLoadMore();
}
