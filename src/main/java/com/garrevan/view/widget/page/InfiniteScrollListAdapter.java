package com.garrevan.view.widget.page;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

/**
 * An adapter that loads its next page (onScrollNext) when the list shows its last (or, scrolling to
 * the top, first) row. A load locks it until it reports notifyHasMore or notifyEndOfList.
 */
public abstract class InfiniteScrollListAdapter extends BaseAdapter {
	protected static final String TAG = "InfiniteScrollListAdapter";
	private InfiniteScrollListView.LoadingMode loadingMode = InfiniteScrollListView.LoadingMode.SCROLL_TO_BOTTOM;
	private InfiniteScrollListPageListener pageListener;
	private boolean locked;

	public abstract void onScrollNext();

	public abstract View getInfiniteScrollListView(int position, View convertView, ViewGroup parent);

	@Override
	public final View getView(int position, View convertView, ViewGroup parent) {
		boolean edge = loadingMode == InfiniteScrollListView.LoadingMode.SCROLL_TO_BOTTOM ? position == getCount() - 1
				: loadingMode == InfiniteScrollListView.LoadingMode.SCROLL_TO_TOP && position == 0;
		if (edge && !locked) onScrollNext();
		return getInfiniteScrollListView(position, convertView, parent);
	}

	public void setLoadingMode(InfiniteScrollListView.LoadingMode loadingMode) {
		this.loadingMode = loadingMode;
	}

	void setPageListener(InfiniteScrollListPageListener pageListener) {
		this.pageListener = pageListener;
	}

	public void lock() {
		locked = true;
	}

	public void unlock() {
		locked = false;
	}

	public void notifyHasMore() {
		unlock();
		if (pageListener != null) pageListener.hasMore();
	}

	public void notifyEndOfList() {
		lock();
		if (pageListener != null) pageListener.endOfList();
	}
}
