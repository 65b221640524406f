/*
 * Gives every item bottom, left and right space, and top space only to the item at adapter
 * position 0; items side by side therefore sit 2 × space apart horizontally.
 */
package com.velrimex.effects.view;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * 瀑布流间隔
 */
public class StaggeredSpaceItemDecoration extends RecyclerView.ItemDecoration {
    private int space = 0;

    public StaggeredSpaceItemDecoration(int space) {
        this.space = space;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        outRect.bottom = space;
        outRect.left = space;
        outRect.right = space;
        if (parent.getChildAdapterPosition(view) == 0) {
            outRect.top = space;
        }
    }
}
