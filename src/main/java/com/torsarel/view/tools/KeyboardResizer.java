/*
 * Shrinks the height of the activity's first content child to the window's visible bottom when the
 * visible frame changes, so the content sits above the soft keyboard. attach builds an instance
 * that stays reachable only through the global layout listener it registers. Each layout pass
 * compares the visible bottom with the last recorded one and, on a change, rewrites the child's
 * FrameLayout params and requests a new layout.
 */
package com.torsarel.view.tools;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;

/**
 * Description: 监听软键盘弹出,通过设置contentView的高度改变当前页面View的高度。表现为:软键盘弹出时，contentView高度变小，软键盘推上来
 */
public class KeyboardResizer {
    /*
    上一次记录的可见区域底部位置（用来判断可见区域是否发生变化）
    */
    private int lastVisibleBottom;
    private View contentView;
    private FrameLayout.LayoutParams contentParams;

    public static void attach(Activity activity) {
        new KeyboardResizer(activity);
    }

    private KeyboardResizer(Activity activity) {
        FrameLayout content = (FrameLayout) activity.findViewById(android.R.id.content);
        contentView = content.getChildAt(0);
        contentView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                adjustLayoutForKeyboard();
            }
        });
        // The cast assumes the child sits directly inside the content FrameLayout; these params
        // are changed in place on every resize.
        contentParams = (FrameLayout.LayoutParams) contentView.getLayoutParams();
    }

    private void adjustLayoutForKeyboard() {
        //获取显示区域底部高度
        int visibleBottom = getVisibleBottom();
        //底部显示区域发生变化，表示键盘弹出或收起
        if (visibleBottom != lastVisibleBottom) {
            //activity最外层view的高度,如：=1920
            int rootViewHeight = contentView.getRootView().getHeight();
            //当前显示区域底部到最外层view底部的高度，如：键盘弹出，=654
            int heightDifference = rootViewHeight - visibleBottom;
            // A gap larger than a quarter of the root height counts as the keyboard: with a 1920
            // root the limit is 480, so 654 qualifies, while a small gap such as a navigation bar
            // takes the else branch.
            if (heightDifference > (rootViewHeight / 4)) {
                //键盘弹出,内容区域高度减去键盘高度，如：=1920-654
                contentParams.height = rootViewHeight - heightDifference;
            } else {
                //键盘收起，内容区域高度设为显示区域底部高度
                contentParams.height = visibleBottom;
            }
            //让contentView按新的高度重新布局
            contentView.requestLayout();
            // Recorded after requestLayout, so the layout pass it triggers sees the same bottom
            // and does not resize again; the field starts at zero, so the first pass always
            // applies a height.
            lastVisibleBottom = visibleBottom;
        }
    }

    private int getVisibleBottom() {
        Rect r = new Rect();
        contentView.getWindowVisibleDisplayFrame(r);
        return r.bottom;
    }
}
