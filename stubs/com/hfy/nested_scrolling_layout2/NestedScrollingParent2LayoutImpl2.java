/*
 * Stand-in for the nested-scrolling layout library (com.hfy.nested_scrolling_layout2), which no
 * registry serves: a vertical layout whose header scrolls away before its content scrolls, and
 * comes back once the content is back at its top, with the members the app calls under the
 * obfuscated names it uses.
 */
package com.hfy.nested_scrolling_layout2;

import android.content.Context;
import android.support.v4.view.NestedScrollingParent2;
import android.support.v4.view.NestedScrollingParentHelper;
import android.support.v4.view.ViewCompat;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

public class NestedScrollingParent2LayoutImpl2 extends LinearLayout implements NestedScrollingParent2 {

    /** Told a() when the header has scrolled away, b() when it is back in view. */
    public interface a {
        void b();

        void a();
    }

    private final NestedScrollingParentHelper helper = new NestedScrollingParentHelper(this);
    private View header;
    private View content;
    private a scrollListener;
    private boolean collapsed;

    public NestedScrollingParent2LayoutImpl2(Context context) {
        this(context, null);
    }

    public NestedScrollingParent2LayoutImpl2(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    /** The header that scrolls away first. */
    public void a(View header) {
        this.header = header;
    }

    /** The content below the header (it gets the layout's full height) and the scrolling views in it. */
    public void a(View scrollingChild, View content, View sideChild) {
        this.content = content;
        ViewCompat.setNestedScrollingEnabled(scrollingChild, true);
        ViewCompat.setNestedScrollingEnabled(sideChild, true);
    }

    public void setScrollListener(a listener) {
        this.scrollListener = listener;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (content != null && content.getLayoutParams().height != getMeasuredHeight()) {
            content.getLayoutParams().height = getMeasuredHeight();
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }

    private int headerHeight() {
        return header == null ? 0 : header.getHeight();
    }

    @Override
    public void scrollTo(int x, int y) {
        super.scrollTo(0, Math.max(0, Math.min(y, headerHeight())));
        boolean nowCollapsed = headerHeight() > 0 && getScrollY() >= headerHeight();
        if (nowCollapsed != collapsed) {
            collapsed = nowCollapsed;
            if (scrollListener != null) {
                if (collapsed) {
                    scrollListener.a();
                } else {
                    scrollListener.b();
                }
            }
        }
    }

    @Override
    public boolean onStartNestedScroll(View child, View target, int axes, int type) {
        return (axes & ViewCompat.SCROLL_AXIS_VERTICAL) != 0;
    }

    @Override
    public void onNestedScrollAccepted(View child, View target, int axes, int type) {
        helper.onNestedScrollAccepted(child, target, axes, type);
    }

    @Override
    public void onStopNestedScroll(View target, int type) {
        helper.onStopNestedScroll(target, type);
    }

    @Override
    public void onNestedPreScroll(View target, int dx, int dy, int[] consumed, int type) {
        boolean hide = dy > 0 && getScrollY() < headerHeight();
        boolean show = dy < 0 && getScrollY() > 0 && !target.canScrollVertically(-1);
        if (hide || show) {
            int before = getScrollY();
            scrollTo(0, before + dy);
            consumed[1] = getScrollY() - before;
        }
    }

    @Override
    public void onNestedScroll(View target, int dxConsumed, int dyConsumed, int dxUnconsumed, int dyUnconsumed, int type) {
    }

    @Override
    public boolean onStartNestedScroll(View child, View target, int axes) {
        return onStartNestedScroll(child, target, axes, ViewCompat.TYPE_TOUCH);
    }

    @Override
    public void onNestedScrollAccepted(View child, View target, int axes) {
        onNestedScrollAccepted(child, target, axes, ViewCompat.TYPE_TOUCH);
    }

    @Override
    public void onStopNestedScroll(View target) {
        onStopNestedScroll(target, ViewCompat.TYPE_TOUCH);
    }

    @Override
    public void onNestedPreScroll(View target, int dx, int dy, int[] consumed) {
        onNestedPreScroll(target, dx, dy, consumed, ViewCompat.TYPE_TOUCH);
    }

    @Override
    public void onNestedScroll(View target, int dxConsumed, int dyConsumed, int dxUnconsumed, int dyUnconsumed) {
    }

    @Override
    public int getNestedScrollAxes() {
        return helper.getNestedScrollAxes();
    }
}
