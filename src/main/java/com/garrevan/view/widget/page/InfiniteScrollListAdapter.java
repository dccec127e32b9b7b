package com.garrevan.view.widget.page;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.garrevan.view.widget.page.InfiniteScrollListView.LoadingMode;

/**
 * The rows of an InfiniteScrollListView, loaded a page at a time: onScrollNext loads the next
 * page, locking the list while it runs, and ends with notifyHasMore or notifyEndOfList.
 */
public abstract class InfiniteScrollListAdapter extends BaseAdapter {

    protected static final String TAG = InfiniteScrollListAdapter.class.getSimpleName();

    private InfiniteScrollListView listView;
    private boolean locked;
    private boolean hasMore = true;
    private LoadingMode loadingMode = LoadingMode.SCROLL_TO_BOTTOM;

    /** Loads the next page. */
    public abstract void onScrollNext();

    public abstract View getInfiniteScrollListView(int position, View convertView, ViewGroup parent);

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return getInfiniteScrollListView(position, convertView, parent);
    }

    /** A page is loading: no other one is asked for until it ends. */
    public void lock() {
        locked = true;
        if (listView != null) {
            listView.showLoading(true);
        }
    }

    public void notifyHasMore() {
        locked = false;
        hasMore = true;
        if (listView != null) {
            listView.showLoading(false);
        }
    }

    public void notifyEndOfList() {
        locked = false;
        hasMore = false;
        if (listView != null) {
            listView.endOfList();
        }
    }

    public void setLoadingMode(LoadingMode loadingMode) {
        this.loadingMode = loadingMode;
    }

    LoadingMode getLoadingMode() {
        return loadingMode;
    }

    boolean canLoadNext() {
        return !locked && hasMore && loadingMode != LoadingMode.SCROLL_NONE;
    }

    void attach(InfiniteScrollListView listView) {
        this.listView = listView;
    }
}
