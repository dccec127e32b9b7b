package com.garrevan.view.custom;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * A root LinearLayout that tells its listener when the soft keyboard shows (1) or hides (0),
 * seen as the layout shrinking or growing back by more than a quarter of its height.
 */
public class LinearLayoutView extends LinearLayout {

    public interface KeyBordStateListener {
        void stateChange(int keyBoardState);
    }

    private KeyBordStateListener keyBordStateListener;

    public LinearLayoutView(Context context) {
        super(context);
    }

    public LinearLayoutView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setKeyBordStateListener(KeyBordStateListener listener) {
        this.keyBordStateListener = listener;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (keyBordStateListener == null || oldh == 0) {
            return;
        }
        if (oldh - h > oldh / 4) {
            keyBordStateListener.stateChange(1);
        } else if (h - oldh > h / 4) {
            keyBordStateListener.stateChange(0);
        }
    }
}
