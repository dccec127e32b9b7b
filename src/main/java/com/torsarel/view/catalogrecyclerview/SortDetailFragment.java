/*
 * Right-hand category grid: a three-column RecyclerView whose adapter shows the sections list,
 * with header entries among the items. Taps on non-header entries and scroll changes are reported
 * through the CategoryCallback listener. After the user has touched the list, each scroll reports
 * the category of the first visible entry via onCategoryChanged, which lets the left list follow
 * along. When scrollPending is set, the next scroll callback instead brings the entry at
 * targetPosition to the top.
 */
package com.torsarel.view.catalogrecyclerview;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.torsarel.R;
import com.torsarel.view.adapter.CategoryRightListAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * description：商品分类右侧列表
 */
public class SortDetailFragment extends Fragment {
    private final static String TAG = "SortDetailFragment";

    private Context context;

    private RecyclerView recyclerView;

    private View rootView;
    private CategoryRightListAdapter adapter;
    /**
     * Passed to the adapter in setupRecyclerView; refreshAdapter notifies the adapter only when
     * this list is non-empty.
     */
    private List<CategorySection> sections = new ArrayList<>();

    private GridLayoutManager layoutManager;
    private CategoryCallback listener;
    /**
     * When true, the next scroll callback aligns the view at targetPosition with the top and
     * clears the flag, so each request is served once.
     */
    private boolean scrollPending = false;
    private int targetPosition = 0;

    /**
     * Set by the first touch and not reset in this class; before it, scrolling does not reach
     * onCategoryChanged.
     */
    private boolean userTouched = false;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        context = getActivity();
        // rootView survives across view recreations; a reused view is detached from its old parent
        // first, since Android refuses to add a view that already has one.
        if (rootView != null) {
            ViewGroup parent = (ViewGroup) rootView.getParent();
            if (parent != null) {
                parent.removeView(rootView);
            }
        } else {
            rootView = inflateRootView(inflater);
        }
        return rootView;
    }

    private View inflateRootView(LayoutInflater inflater) {
        return inflater.inflate(R.layout.fragment_sort_detail, null);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        bindViews(view);
        prepareData();
        setupRecyclerView();
    }

    private void bindViews(View view) {
        recyclerView = (RecyclerView) view.findViewById(R.id.rv);
    }

    private void setupRecyclerView() {
        layoutManager = new GridLayoutManager(getActivity(), 3);
        recyclerView.setLayoutManager(layoutManager);
        adapter = new CategoryRightListAdapter(sections);
        recyclerView.setAdapter(adapter);

        recyclerView.addOnScrollListener(new ScrollListener());
        recyclerView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Returning false leaves the touch to the RecyclerView, so scrolling still works.
                userTouched = true;
                return false;
            }
        });
        adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {

                CategorySection gridEntity = (CategorySection) SortDetailFragment.this.adapter.getItem(position);
                //过滤分组头的点击
                if (!gridEntity.isHeader) {
                    Log.d(TAG, "onItemClick name,modelId:" + gridEntity.t.getCode() + "," + gridEntity.t
                            .getModelId());
                    // Without a listener the tap is only logged.
                    if (listener != null) {
                        listener.onCategoryClicked(gridEntity.t);
                    }
                }

            }
        });
        refreshAdapter();
    }

    private void refreshAdapter() {
        // An empty list skips both calls.
        if (!sections.isEmpty()) {
            recyclerView.stopScroll();
            adapter.notifyDataSetChanged();
        }
    }

    private void prepareData() {}

    private class ScrollListener extends RecyclerView.OnScrollListener {
        @Override
        public void onScrollStateChanged(RecyclerView view, int newState) {
            super.onScrollStateChanged(view, newState);
            if (scrollPending && newState == RecyclerView.SCROLL_STATE_IDLE) {
                scrollPending = false;
                // n maps the adapter position to a child index among the laid-out views: a target
                // of 12 with 9 as the first visible position gives child 3, whose top is the
                // distance that brings it to the top. A target outside the laid-out children is
                // skipped.
                int n = targetPosition - layoutManager.findFirstVisibleItemPosition();
                Log.d("n---->", String.valueOf(n));
                if (0 <= n && n < recyclerView.getChildCount()) {
                    int top = recyclerView.getChildAt(n).getTop();
                    Log.d("top--->", String.valueOf(top));
                    // Once the list is idle the move is animated; the onScrolled path below jumps
                    // with scrollBy instead.
                    recyclerView.smoothScrollBy(0, top);
                }
            }
        }

        @Override
        public void onScrolled(RecyclerView view, int dx, int dy) {
            super.onScrolled(view, dx, dy);
            if (scrollPending) {
                scrollPending = false;

                int n = targetPosition - layoutManager.findFirstVisibleItemPosition();
                if (0 <= n && n < recyclerView.getChildCount()) {
                    int top = recyclerView.getChildAt(n).getTop();
                    recyclerView.scrollBy(0, top);
                }
            } else if (userTouched) {
                // -1 means no entry is visible, for example with an empty list.
                int position = layoutManager.findFirstVisibleItemPosition();
                Log.d(TAG, "onScrolled : " + position);
                if (position != -1 && listener != null) {
                    // Headers keep their category in the CategorySection field and plain items
                    // keep it in t, matching the two constructors.
                    if (((CategorySection) adapter.getItem(position)).isHeader) {
                        listener.onCategoryChanged(((CategorySection) adapter.getItem(position)).getCategory());
                    } else {
                        listener.onCategoryChanged(((CategorySection) adapter.getItem(position)).t);
                    }
                }
            }
        }
    }
}
