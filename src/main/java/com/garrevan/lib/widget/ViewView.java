/*
 * Backs this widget with a plain Android View carrying the widget's id and adds nothing else.
 */
package com.garrevan.lib.widget;

import android.content.Context;
import android.view.View;

/**
 * 视图，多个小元素的组合
 */
public class ViewView extends BaseView {

    public ViewView(Context context) {
        super(context);
        view = new View(context);
        view.setId(id);
    }
}
