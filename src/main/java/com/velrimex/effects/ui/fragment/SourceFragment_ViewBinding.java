/*
 * Binds SourceFragment's views from its inflated layout: the tab bar, the page view and the
 * status-bar spacer are looked up by id and assigned to the fragment's fields. Each lookup throws
 * an exception naming the field when its id is missing or has the wrong type.
 */
package com.velrimex.effects.ui.fragment;

import android.view.View;

import androidx.annotation.UiThread;
import androidx.viewpager2.widget.ViewPager2;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.google.android.material.tabs.TabLayout;
import com.velrimex.effects.R;

public class SourceFragment_ViewBinding implements Unbinder {
    @UiThread
    public SourceFragment_ViewBinding(SourceFragment target, View source) {
        target.tabLayout = Utils.findRequiredViewAsType(source, R.id.tabLayout, "field 'tabLayout'", TabLayout.class);
        target.viewPager = Utils.findRequiredViewAsType(source, R.id.viewPager, "field 'viewPager'", ViewPager2.class);
        target.status_bar_view = Utils.findRequiredView(source, R.id.status_bar_view, "field 'status_bar_view'");
    }

    @Override
    public void unbind() {
    }
}
