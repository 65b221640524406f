/*
 * Spaces items in a RecyclerView whose layout manager must be a LinearLayoutManager for the cast
 * to work. In a vertical list every item gets left, right and top space, and only the last item
 * also gets bottom space, so each gap and both ends equal verticalSpace. A horizontal list does
 * the same across, adding right space only to the last item.
 */
package com.velrimex.effects.view;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * recycleview item间隔
 */
public class SpacesItemDecoration extends RecyclerView.ItemDecoration {

    private int horizontalSpace,verticalSpace;

    public SpacesItemDecoration(int horizontalSpace,int verticalSpace) {
        this.horizontalSpace = horizontalSpace;
        this.verticalSpace=verticalSpace;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        LinearLayoutManager layoutManager = (LinearLayoutManager)parent.getLayoutManager();
        if(layoutManager.getOrientation() == LinearLayoutManager.VERTICAL){
            if (parent.getChildAdapterPosition(view) == (layoutManager.getItemCount() - 1)) {
                outRect.bottom = verticalSpace;
            }
            outRect.left = horizontalSpace;
            outRect.right = horizontalSpace;
            outRect.top=verticalSpace;
        }else{
            if (parent.getChildAdapterPosition(view) == layoutManager.getItemCount()-1) {
                outRect.right = horizontalSpace;
            }
            outRect.left = horizontalSpace;
            outRect.top = verticalSpace;
            outRect.bottom = verticalSpace;
        }
    }
}
