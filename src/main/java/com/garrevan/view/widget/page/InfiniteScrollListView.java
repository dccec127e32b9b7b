package com.garrevan.view.widget.page;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * A list that asks its InfiniteScrollListAdapter for the next page when it is scrolled to its
 * end, and shows the loading view below the rows while a page loads.
 */
public class InfiniteScrollListView extends ListView {

    /** Which end of the list asks for the next page, if any. */
    public enum LoadingMode { SCROLL_TO_TOP, SCROLL_TO_BOTTOM, SCROLL_NONE }

    /** Where the list stands once its end is reached. */
    public enum StopPosition { REMAIN_UNCHANGED, START_OF_LIST, END_OF_LIST }

    private View loadingView;
    private boolean loadingShown;
    private LoadingMode loadingMode = LoadingMode.SCROLL_TO_BOTTOM;
    private StopPosition stopPosition = StopPosition.REMAIN_UNCHANGED;
    private InfiniteScrollListAdapter infiniteAdapter;

    public InfiniteScrollListView(Context context) {
        this(context, null);
    }

    public InfiniteScrollListView(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.listViewStyle);
    }

    public InfiniteScrollListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        super.setOnScrollListener(new OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int first, int visible, int total) {
                if (infiniteAdapter == null || total == 0) {
                    return;
                }
                boolean atEnd = infiniteAdapter.getLoadingMode() == LoadingMode.SCROLL_TO_BOTTOM
                        ? first + visible >= total
                        : infiniteAdapter.getLoadingMode() == LoadingMode.SCROLL_TO_TOP && first == 0;
                if (atEnd && infiniteAdapter.canLoadNext()) {
                    infiniteAdapter.onScrollNext();
                }
            }
        });
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        if (adapter instanceof InfiniteScrollListAdapter) {
            infiniteAdapter = (InfiniteScrollListAdapter) adapter;
            infiniteAdapter.attach(this);
            infiniteAdapter.setLoadingMode(loadingMode);
        }
        super.setAdapter(adapter);
    }

    public void setLoadingView(View loadingView) {
        showLoading(false);
        this.loadingView = loadingView;
    }

    public void setLoadingMode(LoadingMode loadingMode) {
        this.loadingMode = loadingMode;
    }

    public void setStopPosition(StopPosition stopPosition) {
        this.stopPosition = stopPosition;
    }

    /** No page is loading any more: the loading view goes and the list stops where it is told. */
    public void endOfList() {
        showLoading(false);
        if (stopPosition == StopPosition.START_OF_LIST) {
            setSelection(0);
        } else if (stopPosition == StopPosition.END_OF_LIST && getCount() > 0) {
            setSelection(getCount() - 1);
        }
    }

    void showLoading(boolean show) {
        if (loadingView == null || show == loadingShown) {
            return;
        }
        loadingShown = show;
        if (show) {
            addFooterView(loadingView, null, false);
        } else {
            removeFooterView(loadingView);
        }
    }
}
