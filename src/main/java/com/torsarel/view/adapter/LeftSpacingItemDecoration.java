/*
 * Gives each list item after the first a fixed left offset in pixels, with the first item flush
 * left, so spacing appears only between items.
 */
package com.torsarel.view.adapter;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

public class LeftSpacingItemDecoration extends RecyclerView.ItemDecoration {
    private int spacing;
    public LeftSpacingItemDecoration(int spacing) {
        this.spacing = spacing;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);
        // Positions 1 and 2 each get spacing on their left, while position 0 and NO_POSITION (-1)
        // get zero.
        if (parent.getChildAdapterPosition(view) > 0){
            outRect.left = spacing;
        } else {
            outRect.left = 0;
        }
    }
}
