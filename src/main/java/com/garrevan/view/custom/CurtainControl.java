/*
 * Works as a two-panel curtain: the second and third children slide horizontally toward or away
 * from the centre as mirror images, while the first child stays fixed and cannot be dragged.
 * ViewDragHelper handles dragging; the callback clamps each panel to its half, reports how far it
 * is closed as a percentage and moves the other panel to match. onDraw places both panels from a
 * stored percentage, so setPercent drives them from outside. The width comes from setWidth rather
 * than from measuring, and only the two-argument constructor creates the drag helper and the panel
 * sizes.
 */
package com.garrevan.view.custom;

import android.content.Context;
import android.graphics.Canvas;
import android.support.v4.widget.ViewDragHelper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.garrevan.base.util.Util;

public class CurtainControl extends RelativeLayout {

    private static String TAG = CurtainControl.class.getSimpleName();
    private ViewDragHelper mDragger;
    private View mDragMiddle;
    private View mDragViewLeft;
    private View mDragViewRight;
    /**
     * Panel width, 147 dp; viewMiddle, 5 dp, is the gap each closed panel keeps from the centre.
     */
    private int viewWidth;
    private int viewMiddle;
    /**
     * Width used for every position; it stays 0 until setWidth is called.
     */
    private int width;
    /**
     * Closed percentage, 0 to 100, set by setPercent.
     */
    private float process;
    /**
     * Left edge of the left panel when fully closed; it is recomputed on each draw.
     */
    private float bound;
    private int leftIndex, rightIndex;
    private OnXScrollListener onXScrollListener;
    private Context context;
    public CurtainControl(Context context) {
        super(context);
        this.context = context;
        setWillNotDraw(false);
    }

    public CurtainControl(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        setWillNotDraw(false);
        viewWidth = Util.dp2px(context, 147);
        viewMiddle = Util.dp2px(context, 5);


        mDragger = ViewDragHelper.create(this, 1f, new ViewDragHelper.Callback() {

            @Override
            public boolean tryCaptureView(View child, int pointerId) {
                // Any child except the first can be dragged.
                return child != mDragMiddle;
            }

            @Override
            public int clampViewPositionHorizontal(View child, int left, int dx) {
                if (child == mDragViewLeft) {
                    // This equals bound, because viewMiddle is also 5 dp.
                    final int rightBound = width / 2 - Util.dp2px(context, 5) - viewWidth;
                    // Keeps the panel's left edge between fully open (bound - viewWidth) and fully
                    // closed (bound).
                    final int min = (int) Math.min(Math.max(left, bound - viewWidth),
                            rightBound);
                    // Reports 0 when fully open and 100 when fully closed; the listener is called
                    // without a null check, so it must be set before any drag.
                    onXScrollListener.onXScrolling(Math.abs(bound - viewWidth - min) * 100 / viewWidth);
                    return min;
                } else if (child == mDragViewRight) {
                    final int rightBound = (int) (width - bound);
                    // The right panel's left edge runs from width / 2 + 5 dp when closed to width
                    // - bound when open.
                    final int min = Math.min(Math.max(left, width / 2 + Util.dp2px(context, 5)),
                            rightBound);
                    onXScrollListener.onXScrolling(Math.abs(width - bound - min) * 100 / viewWidth);
                    return min;
                } else {
                    return left;
                }
            }

            @Override
            public int clampViewPositionVertical(View child, int top, int dy) {
                // Both panels are held at top 0 while they are dragged.
                return 0;
            }

            @Override
            public void onViewPositionChanged(View changedView, int left, int top, int dx, int dy) {
                super.onViewPositionChanged(changedView, left, top, dx, dy);
                if (changedView == mDragViewLeft) {
                    // Mirrors the left panel: a left edge L puts the right panel at width -
                    // viewWidth - L, the same distance from the right edge.
                    mDragViewRight.layout(width - viewWidth - left,
                            mDragViewRight.getTop() + dy,
                            width - left,
                            mDragViewRight.getBottom() + dy);
                } else if (changedView == mDragViewRight) {
                    mDragViewLeft.layout(width - viewWidth - left,
                            mDragViewLeft.getTop() + dy,
                            width - left,
                            mDragViewLeft.getBottom() + dy);
                }
            }
        });
    }

    public CurtainControl(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        setWillNotDraw(false);
    }

    public void refreshView() {
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // For example, width 1000, viewWidth 441 and viewMiddle 15 give bound 44; every redraw
        // re-places both panels from process, so a dragged position lasts only if process is
        // updated.
        bound = width / 2 - viewWidth - viewMiddle;
        // With those numbers, process 0 puts the left panel at -397 to 44, mostly off-screen, and
        // process 100 puts it at 44 to 485, 15 pixels short of the centre.
        leftIndex = (int) (bound - viewWidth + process / 100 * viewWidth);
        mDragViewLeft.layout(leftIndex,
                mDragViewLeft.getTop(),
                leftIndex + viewWidth,
                mDragViewLeft.getBottom());


        // The right panel mirrors this: its left edge is 956 at process 0 and 515 at process 100
        // for the same numbers.
        rightIndex = (int) (width - bound - process / 100 * viewWidth);
        mDragViewRight.layout(rightIndex,
                mDragViewRight.getTop(),
                rightIndex + viewWidth,
                mDragViewRight.getBottom());
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // mDragger is created only by the two-argument constructor; with the other constructors it
        // stays null here.
        return mDragger.shouldInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        mDragger.processTouchEvent(event);
        return true;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Children are taken by index, so the layout must list the fixed view, the left panel and
        // the right panel in that order.
        mDragMiddle = getChildAt(0);
        mDragViewLeft = getChildAt(1);
        mDragViewRight = getChildAt(2);
    }

    /**
     * 设置当前控件的宽度*
     */
    public void setWidth(int width) {
        this.width = width;
    }

    /**
     * 设置监听器*
     */
    public void setOnXScrollListener(OnXScrollListener onXScrollListener) {
        this.onXScrollListener = onXScrollListener;
    }

    /**
     * 设置拉开的百分比*
     */
    public void setPercent(float process) {
        // Stores the percentage and redraws, which lays out both panels again.
        this.process = process;
        invalidate();
    }

    /**
     * 设置拉杆的位置*
     */
    public void setLayoutX(View view, int left) {
        // Copies the current margins, then sets the left margin to left and the right margin to
        // viewWidth + left before wrapping them in RelativeLayout parameters.
        ViewGroup.MarginLayoutParams margin = new ViewGroup.MarginLayoutParams(view.getLayoutParams());
        margin.setMargins(left, margin.topMargin, viewWidth + left, margin.bottomMargin);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(margin);
        view.setLayoutParams(layoutParams);
    }

    public interface OnXScrollListener {
        void onXScrolling(float percent);          //拉动的百分比
    }

}
