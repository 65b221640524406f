/*
 * Assigns the home screen's RecyclerView field from the inflated layout by its id; a missing or
 * wrongly typed view fails at bind time. unbind does not clear it.
 */
package com.velrimex.effects.ui.fragment;

import android.view.View;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.velrimex.effects.R;

public class HomeFragment_ViewBinding implements Unbinder {
  @UiThread
  public HomeFragment_ViewBinding(HomeFragment target, View source) {
    target.rv_tool = Utils.findRequiredViewAsType(source, R.id.rv_tool, "field 'rv_tool'", RecyclerView.class);
  }

  @CallSuper
  @Override
  public void unbind() {
  }
}
