package com.garrevan.view.widget.page;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * A list that asks its InfiniteScrollListAdapter for the next page when it is scrolled to the end
 * its loading mode names, showing the loading view meanwhile, until the adapter reports the end.
 */
public class InfiniteScrollListView extends ListView implements InfiniteScrollListPageListener {

	public enum LoadingMode {
		SCROLL_TO_TOP, SCROLL_TO_BOTTOM, SCROLL_NONE
	}

	/** Where the list stands after a page is added. */
	public enum StopPosition {
		REMAIN_UNCHANGED, START_OF_LIST, END_OF_LIST
	}

	private LoadingMode loadingMode = LoadingMode.SCROLL_TO_BOTTOM;
	private StopPosition stopPosition = StopPosition.REMAIN_UNCHANGED;
	private View loadingView;

	public InfiniteScrollListView(Context context) {
		super(context);
	}

	public InfiniteScrollListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setLoadingMode(LoadingMode loadingMode) {
		this.loadingMode = loadingMode;
	}

	public void setStopPosition(StopPosition stopPosition) {
		this.stopPosition = stopPosition;
	}

	public void setLoadingView(View loadingView) {
		this.loadingView = loadingView;
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		if (loadingView != null) {
			if (loadingMode == LoadingMode.SCROLL_TO_TOP) addHeaderView(loadingView, null, false);
			else addFooterView(loadingView, null, false);
		}
		super.setAdapter(adapter);
		if (adapter instanceof InfiniteScrollListAdapter) {
			InfiniteScrollListAdapter a = (InfiniteScrollListAdapter) adapter;
			a.setLoadingMode(loadingMode);
			a.setPageListener(this);
		}
	}

	@Override
	public void hasMore() {
		if (loadingView != null) loadingView.setVisibility(View.VISIBLE);
		stop();
	}

	@Override
	public void endOfList() {
		if (loadingView != null) loadingView.setVisibility(View.GONE);
		stop();
	}

	private void stop() {
		if (stopPosition == StopPosition.START_OF_LIST) setSelection(0);
		else if (stopPosition == StopPosition.END_OF_LIST && getCount() > 0) setSelection(getCount() - 1);
	}
}
