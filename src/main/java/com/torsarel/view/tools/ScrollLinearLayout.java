/*
 * Lets a vertical LinearLayout whose children extend past its visible area be dragged and flung by
 * scrolling its own content. Touches are handled in dispatchTouchEvent before children see them:
 * DOWN stops a running fling, MOVE scrolls by the finger distance clamped to [0, maxScrollY], and
 * UP or CANCEL starts an OverScroller fling that computeScroll plays out frame by frame.
 * maxScrollY comes from onLayout and gates all scrolling, and every event is still passed to
 * super, so children keep receiving touches.
 */
package com.torsarel.view.tools;

import android.content.Context;
import android.graphics.Rect;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;
import android.widget.OverScroller;

/**
 * Description: 可以上下拖动滚动的Layout
 */
public class ScrollLinearLayout extends LinearLayout implements GestureDetector.OnGestureListener {

    protected OverScroller scroller;
    protected GestureDetector gestureDetector;

    protected VelocityTracker velocityTracker;

    private int maxScrollY;
    private int maxFlingVelocity;

    private float touchY;
    private float lastTouchY;

    public ScrollLinearLayout(Context context) {
        this(context, null);
    }

    public ScrollLinearLayout(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, -1);
    }

    public ScrollLinearLayout(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        // Being long-clickable makes the layout's own onTouchEvent consume the gesture, so it
        // keeps getting MOVE and UP even when no child takes the DOWN.
        setLongClickable(true);
        scroller = new OverScroller(context);
        gestureDetector = new GestureDetector(context, this);
        maxFlingVelocity = ViewConfiguration.get(context).getScaledMaximumFlingVelocity();
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        if (changed) {
            Rect visible = new Rect();
            getGlobalVisibleRect(visible);
            View lastChild = getChildAt(getChildCount() - 1);
            if (lastChild != null) {
                // The last child's bottom minus the visible height: children ending at 2400 in a
                // visible rect 1600 tall give 800. Content that fits gives zero or less, which
                // disables scrolling. It is only recomputed when the bounds change.
                maxScrollY = lastChild.getBottom() - visible.bottom + visible.top;
            }
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        ev.getAction();

        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
        }
        velocityTracker.addMovement(event);
        int action = event.getAction();
        // The action is not masked, so secondary-pointer actions match no case and only feed the
        // velocity tracker.
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                if (!scroller.isFinished()) {
                    scroller.abortAnimation();
                }
                touchY = event.getY();
                lastTouchY = touchY;
                break;
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                if (velocityTracker != null && maxScrollY > 0) {
                    // Velocity is in pixels per second, capped at the system maximum. Y is negated
                    // because an upward swipe has negative velocity but must raise scrollY. Min
                    // and max X are both zero, so the fling moves only vertically within [0,
                    // maxScrollY].
                    velocityTracker.computeCurrentVelocity(1000, maxFlingVelocity);
                    int initVelocityX = (int) velocityTracker.getXVelocity(0);
                    int initVelocityY = (int) velocityTracker.getYVelocity(0);
                    scroller.fling(getScrollX(), getScrollY(), initVelocityX, -initVelocityY, 0,
                            0, 0, maxScrollY);
                    invalidate();
                }
                // The tracker is recycled after every UP or CANCEL and obtained again on the next
                // event.
                releaseVelocityTracker();
                break;
            case MotionEvent.ACTION_MOVE:
                touchY = event.getY();
                // Positive when the finger moves up. The two clamps keep scrollY in [0,
                // maxScrollY]: at scrollY 100, a dy of -150 becomes -100 and lands exactly at the
                // top.
                int dy = (int) (lastTouchY - touchY);
                if (dy < 0) {
                    if (getScrollY() + dy < 0) {
                        dy = -getScrollY();
                    }
                }
                if (dy > 0) {
                    if (getScrollY() + dy > maxScrollY) {
                        dy = maxScrollY - getScrollY();
                    }
                }
                if (maxScrollY > 0) {
                    scrollBy(0, dy);
                    invalidate();
                }
                lastTouchY = touchY;
                break;
        }
        return super.dispatchTouchEvent(event);
    }


    private void releaseVelocityTracker() {
        if (velocityTracker != null) {
            velocityTracker.clear();
            velocityTracker.recycle();
            velocityTracker = null;
        }
    }

    @Override
    public void computeScroll() {
        // Returns true while the fling runs; postInvalidate schedules another draw, which calls
        // computeScroll again until the scroller finishes.
        if (scroller.computeScrollOffset()) {
            scrollTo(scroller.getCurrX(), scroller.getCurrY());
            postInvalidate();
        }
    }

    @Override
    public boolean onDown(MotionEvent e) {
        return false;
    }

    @Override
    public void onShowPress(MotionEvent e) {

    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        return false;
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        return false;
    }

    @Override
    public void onLongPress(MotionEvent e) {

    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        return false;
    }
}
