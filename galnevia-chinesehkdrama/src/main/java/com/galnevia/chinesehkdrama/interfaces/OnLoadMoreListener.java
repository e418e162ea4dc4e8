/*
 * Declares one callback, onLoadMore, with no arguments and no result.
 */
package com.galnevia.chinesehkdrama.interfaces;

public interface OnLoadMoreListener {
    void onLoadMore();
}
