/*
 * A RecyclerView that logs its key and touch events at error level. Each time it checks whether to
 * intercept a touch, it asks its parent not to intercept, so an enclosing scrolling container
 * leaves the current gesture to this list. Scrolling and dispatch otherwise stay with
 * RecyclerView, since each override calls the base method and returns its result.
 */
package com.torsarel.view;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;

import com.garrevan.base.util.Log;

public class CustomRecyclerView extends RecyclerView {
    private static final String TAG = CustomRecyclerView.class.getSimpleName();
    private ViewListener viewListener;
    public interface ViewListener{

    }
    public CustomRecyclerView(Context context) {
        super(context);
    }

    public CustomRecyclerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public CustomRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        Log.e(TAG, "dispatchKeyEvent :"+ event.getAction());
        return super.dispatchKeyEvent(event);

    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent e) {
        Log.e(TAG, "onInterceptTouchEvent :"+ e.getAction());
        // Runs for every event that reaches the intercept check; the parent is tested for null
        // because a detached view has none.
        if (getParent() != null) {
            getParent().requestDisallowInterceptTouchEvent(true);
        }
        return super.onInterceptTouchEvent(e);
    }

    @Override
    public boolean onTouchEvent(MotionEvent e) {
        Log.e(TAG, "onTouchEvent :"+ e.getAction());
        return super.onTouchEvent(e);
    }

    public void setViewListener(ViewListener viewListener) {
        this.viewListener = viewListener;
    }
}
