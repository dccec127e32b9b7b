/*
 * A ScrollView that stores a ScrollListener through setListener and checks for it whenever the
 * scroll position changes; scrolling itself is left entirely to ScrollView.
 */
package com.torsarel.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

public class CustomScrollView extends ScrollView {

    private static final String TAG = "CustomScrollView";
    private ScrollListener listener;

    public CustomScrollView(Context context) {
        super(context);
    }

    public CustomScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public CustomScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }


    public interface ScrollListener {

    }

    public void setListener(ScrollListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        // The base method runs first, whether or not a listener is set.
        super.onScrollChanged(l, t, oldl, oldt);
        if (listener != null) {
        }
    }


}
