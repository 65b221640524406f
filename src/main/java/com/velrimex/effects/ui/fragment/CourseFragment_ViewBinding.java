/*
 * ButterKnife binding built when CourseFragment calls ButterKnife.bind; it finds the list and
 * refresh layout in the inflated view and assigns them to the fragment, failing if either id is
 * missing or of another type.
 */
package com.velrimex.effects.ui.fragment;

import android.view.View;

import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.velrimex.effects.R;

public class CourseFragment_ViewBinding implements Unbinder {
    @UiThread
    public CourseFragment_ViewBinding(CourseFragment target, View source) {
        target.rv_course = Utils.findRequiredViewAsType(source, R.id.rv_course, "field 'rv_course'", RecyclerView.class);
        target.swipeRefreshLayout = Utils.findRequiredViewAsType(source, R.id.swipeRefreshLayout, "field 'swipeRefreshLayout'", SwipeRefreshLayout.class);
    }

    @Override
    public void unbind() {
    }
}
