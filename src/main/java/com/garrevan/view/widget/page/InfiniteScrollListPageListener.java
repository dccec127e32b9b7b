/*
 * Callbacks for a paged list: more items remain, or the list has ended.
 */
package com.garrevan.view.widget.page;

public interface InfiniteScrollListPageListener {
    public void hasMore();

    public void endOfList();
}
