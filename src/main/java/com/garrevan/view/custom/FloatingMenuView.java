/*
 * Shows a draggable floating menu in its own window. A LinearLayout container is added to the
 * WindowManager as a TYPE_PHONE overlay at the position given by setInitPos, and menu items are
 * views added to that container. showMenu must run before the menu is touched, because the
 * container's drag handling reads the WindowManager.LayoutParams handed to it there. Dragging
 * moves the window by editing those params. A drag ending in a real move is intercepted on
 * release, so the item under the finger gets a cancel instead of a click.
 */
package com.garrevan.view.custom;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;

import com.garrevan.base.util.Log;

public class FloatingMenuView extends View
{
    private int orientation = LinearLayout.VERTICAL;
    private int initX = 0;
    private int initY = 0;
    private MenuContainer mCtrlView;
    private WindowManager mWindowManager;
    long operDur;

    /**
     * The container is made once and reused; removeMenu empties it, so items must be added again
     * before the next showMenu.
     */
    public FloatingMenuView(Context context)
    {
        super(context);
        mWindowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        mCtrlView = new MenuContainer(context, mWindowManager);
        mCtrlView.setOrientation(orientation);
    }

    public void showMenu()
    {
        android.view.WindowManager.LayoutParams layoutParams = showCtrlView(mWindowManager);
        mCtrlView.setLayoutParams(layoutParams);
        Log.i("zlx", "show.....");
    }

    public void removeMenu()
    {
        mWindowManager.removeView(mCtrlView);
        mCtrlView.removeAllViews();
    }

    @SuppressWarnings("deprecation")
    private WindowManager.LayoutParams showCtrlView(WindowManager windowManager)
    {
        mCtrlView.setBackgroundColor(Color.TRANSPARENT);
        WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
        layoutParams.type = WindowManager.LayoutParams.TYPE_PHONE;
        // FLAG_NOT_TOUCH_MODAL lets touches outside the menu reach windows behind it, and
        // FLAG_NOT_FOCUSABLE keeps key input away from it.
        layoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;

        // With LEFT|TOP gravity, x and y are offsets from the top-left corner of the screen.
        layoutParams.gravity = Gravity.LEFT | Gravity.TOP;
        layoutParams.x = initX;
        layoutParams.y = initY;

        layoutParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        layoutParams.format = PixelFormat.TRANSLUCENT;
        // addView rejects a view that is already in a window, so each showMenu needs a removeMenu
        // before the next one.
        windowManager.addView(mCtrlView, layoutParams);
        return layoutParams;
    }

    public synchronized void addMenuItem(View v)
    {
        mCtrlView.addView(v);
    }

    public int getOrientation()
    {
        return orientation;
    }

    public void setOrientation(int orientation)
    {
        this.orientation = orientation;
        mCtrlView.setOrientation(orientation);
    }

    public void setInitPos(int x, int y)
    {
        // Only read by showMenu, so a call after the menu is shown takes effect the next time it
        // is shown.
        this.initX = x;
        this.initY = y;
    }

    private class MenuContainer extends LinearLayout
    {
        float mLastX, mLastY;
        int mOldOffsetX, mOldOffsetY;
        long mTouchDur;
        private WindowManager.LayoutParams mLayoutParams;
        private WindowManager mWindowManager;
        private static final long MAX_MILLI_TREAT_AS_CLICK = 100;
        /**
         * 0 means the next event starts a gesture and snapshots the window's offsets. The first
         * move sets it to 1, and it returns to 0 only when a release is taken as a drag.
         */
        int mRecordFlag = 0;

        public MenuContainer(Context context, WindowManager manager)
        {
            super(context);
            mWindowManager = manager;
        }

        /**
         * DOWN and MOVE always pass to children; only an UP after a drag can return true and take
         * the gesture.
         */
        public boolean onInterceptTouchEvent(android.view.MotionEvent event)
        {
            int action = event.getAction();
            float x = event.getX();
            float y = event.getY();
            if (mRecordFlag == 0 )
            {
                mOldOffsetX = mLayoutParams.x;
                mOldOffsetY = mLayoutParams.y;
            }
            if (action == MotionEvent.ACTION_DOWN)
            {
                mLastX = x;
                mLastY = y;
                mTouchDur = System.currentTimeMillis();
                return false;
            } else if (action == MotionEvent.ACTION_MOVE)
            {
                // Adds the distance from the DOWN point, not from the previous MOVE: DOWN at x 20
                // then MOVE at x 30 shifts the window by 10.
                mLayoutParams.x += (int) (x - mLastX);
                mLayoutParams.y += (int) (y - mLastY);
                mRecordFlag = 1;
                mWindowManager.updateViewLayout(mCtrlView, mLayoutParams);
                return false;
            } else if (action == MotionEvent.ACTION_UP)
            {
                mTouchDur = System.currentTimeMillis() - mTouchDur;
                int newOffsetX = mLayoutParams.x;
                int newOffsetY = mLayoutParams.y;
                // A release within 100 ms of DOWN, or with the window back at its snapshot
                // offsets, counts as a click and passes through. For example, 250 ms with a move
                // from (0,0) to (40,10) is taken as a drag.
                if(mTouchDur < MAX_MILLI_TREAT_AS_CLICK || (mOldOffsetX == newOffsetX && mOldOffsetY== newOffsetY))
                {
                    return false;
                }else {
                    // Reset so the next DOWN takes a fresh snapshot; on the click path the flag is
                    // left as it was.
                    mRecordFlag = 0;
                    return true;
                }
            }
            return false;
        }

        /**
         * The WindowManager.LayoutParams parameter makes this an overload, not an override, of
         * View.setLayoutParams. It only stores the object addView received, so edits made while
         * dragging reach the window through updateViewLayout.
         */
        public void setLayoutParams(WindowManager.LayoutParams params)
        {
            mLayoutParams = params;
        }

    }
}
