/*
 * Wraps a plain platform View, so only what BaseView itself applies affects it.
 */
package com.garrevan.view.widget;

import android.content.Context;
import android.view.View;

public class ViewView extends BaseView
{

    public ViewView(Context context)
    {
        super(context);
        view = new View(context);
        view.setId(viewIdCounter);
    }
}
