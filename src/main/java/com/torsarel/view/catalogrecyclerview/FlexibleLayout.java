package com.torsarel.view.catalogrecyclerview;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * Holds a page's content view: load() puts the content in (built once, by createContentView())
 * and asks for its data through onRefresh().
 */
public abstract class FlexibleLayout extends FrameLayout {
    private ViewGroup contentView;

    public FlexibleLayout(Context context) {
        super(context);
    }

    public abstract ViewGroup createContentView();

    public abstract void onRefresh();

    public void load() {
        if (contentView == null) {
            contentView = createContentView();
            addView(contentView);
        }
        onRefresh();
    }
}
