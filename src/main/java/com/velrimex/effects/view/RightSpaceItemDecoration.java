/*
 * Sets only the right offset, giving every item, the last one included, space pixels on its right
 * side.
 */
package com.velrimex.effects.view;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * RecyclerView 右侧间隔
 */
public class RightSpaceItemDecoration extends RecyclerView.ItemDecoration {
    private int space;

    public RightSpaceItemDecoration(int space) {
        this.space = space;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        outRect.right = space;
    }
}
