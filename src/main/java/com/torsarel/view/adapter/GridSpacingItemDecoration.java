/*
 * Adds horizontal offsets to list items, alternating between 10 dp and 16 dp converted once per
 * instance through Global.context, and leaves adapter position 0 without offsets.
 */
package com.torsarel.view.adapter;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.garrevan.base.util.Global;
import com.garrevan.base.util.Util;

public class GridSpacingItemDecoration extends RecyclerView.ItemDecoration {
    private int smallSpacing = Util.dp2px(Global.context,10);
    private int largeSpacing = Util.dp2px(Global.context,16);
    public GridSpacingItemDecoration() {
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);
        // Returning here keeps the all-zero rect set by the base call.
        if (parent.getChildAdapterPosition(view) == 0) {
            return;
        }
        // Odd positions (1, 3, …) get 16 dp left and 10 dp right, and even positions from 2 get
        // the reverse. NO_POSITION (-1) gives -1 % 2 == -1, so it takes the even branch.
        if (parent.getChildAdapterPosition(view) % 2 == 1){
            outRect.left = largeSpacing;
            outRect.right = smallSpacing;
        } else {
            outRect.left = smallSpacing;
            outRect.right = largeSpacing;
        }
    }
}
