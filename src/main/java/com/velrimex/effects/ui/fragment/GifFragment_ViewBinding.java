/*
 * ButterKnife binding built when GifFragment calls ButterKnife.bind; it finds the grid and refresh
 * layout in the inflated view and assigns them to the fragment, failing if either id is missing or
 * of another type.
 */
package com.velrimex.effects.ui.fragment;

import android.view.View;

import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.velrimex.effects.R;

public class GifFragment_ViewBinding implements Unbinder {
    @UiThread
    public GifFragment_ViewBinding(GifFragment target, View source) {
        target.recyclerView = Utils.findRequiredViewAsType(source, R.id.recyclerView, "field 'recyclerView'", RecyclerView.class);
        target.swipeRefreshLayout = Utils.findRequiredViewAsType(source, R.id.swipeRefreshLayout, "field 'swipeRefreshLayout'", SwipeRefreshLayout.class);
    }

    @Override
    public void unbind() {
    }
}
