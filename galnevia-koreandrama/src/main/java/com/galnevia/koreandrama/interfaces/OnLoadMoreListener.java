package com.galnevia.koreandrama.interfaces;

/**
 * Callback for when more items should be loaded.
 */
public interface OnLoadMoreListener {

    /**
     * Takes no arguments, so the implementer tracks what to load next.
     */
    void onLoadMore();

}
