package com.torsarel.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.TextView;

import com.torsarel.R;

/**
 * A bottom-bar tab: its icon above its label. The icon alpha is how far the tab is selected
 * (0 idle, 1 selected); the label's colour follows it.
 */
public class IconTextView extends TextView {
    public IconTextView(Context context) {
        this(context, null);
    }

    public IconTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setIconAlpha(0);
    }

    public void setIcon(int resId) {
        setIcon(getResources().getDrawable(resId));
    }

    public void setIcon(Bitmap bitmap) {
        setIcon(new BitmapDrawable(getResources(), bitmap));
    }

    private void setIcon(Drawable icon) {
        setCompoundDrawablesWithIntrinsicBounds(null, icon, null, null);
    }

    public void setIconAlpha(float alpha) {
        int idle = getResources().getColor(R.color.main_tab_text);
        int selected = getResources().getColor(R.color.main_tab_text_selected);
        setTextColor(blend(idle, selected, alpha));
        setSelected(alpha >= 1f);
    }

    private static int blend(int from, int to, float f) {
        int c = 0;
        for (int shift = 0; shift < 32; shift += 8) {
            int a = (from >>> shift) & 0xff, b = (to >>> shift) & 0xff;
            c |= (Math.round(a + (b - a) * f) & 0xff) << shift;
        }
        return c;
    }
}
