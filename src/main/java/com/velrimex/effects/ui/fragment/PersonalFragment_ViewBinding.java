/*
 * Connects PersonalFragment's fields and click handlers to the inflated view. Each field is found
 * by id and cast to its declared type, and four views get debouncing click listeners that call
 * back into the fragment. tv_name and iv_logout both call clickEditName, cl_vip calls
 * onClickVipBanner, and iv_vip calls onClickVip. ButterKnife's required lookups throw when an id
 * is missing from the source view, so every id used here must exist in it.
 */
package com.velrimex.effects.ui.fragment;

import android.view.View;

import androidx.annotation.UiThread;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.velrimex.effects.R;

public class PersonalFragment_ViewBinding implements Unbinder {
  @UiThread
  public PersonalFragment_ViewBinding(final PersonalFragment target, View source) {
    target.tv_comment = Utils.findRequiredViewAsType(source, R.id.tv_comment, "field 'tv_comment'", AppCompatTextView.class);
    target.tv_vip = Utils.findRequiredViewAsType(source, R.id.tv_vip, "field 'tv_vip'", AppCompatTextView.class);
    // tv_name is looked up once, and that same view is used both for the field and as the click
    // target.
    View view1 = Utils.findRequiredView(source, R.id.tv_name, "field 'tv_name' and method 'clickEditName'");
    target.tv_name = Utils.castView(view1, R.id.tv_name, "field 'tv_name'", AppCompatTextView.class);
    view1.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.clickEditName();
      }
    });
    target.recyclerview = Utils.findRequiredViewAsType(source, R.id.recyclerview, "field 'recyclerview'", RecyclerView.class);
    View view2 = Utils.findRequiredView(source, R.id.cl_vip, "field 'cl_vip' and method 'onClickVipBanner'");
    target.cl_vip = Utils.castView(view2, R.id.cl_vip, "field 'cl_vip'", ConstraintLayout.class);
    view2.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickVipBanner();
      }
    });
    // iv_logout has no field here; only its click is bound.
    View view3 = Utils.findRequiredView(source, R.id.iv_logout, "method 'clickEditName'");
    view3.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.clickEditName();
      }
    });
    View view4 = Utils.findRequiredView(source, R.id.iv_vip, "method 'onClickVip'");
    view4.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickVip();
      }
    });
  }

  @Override
  public void unbind() {
  }
}
