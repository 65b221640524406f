/*
 * Wires up VipActivity's views and clicks when ButterKnife binds it. The three plan cards are
 * stored in fields and routed to clickCard, the price and hint texts are stored only, and the
 * close and buy views get only click listeners. Every click goes through a
 * DebouncingOnClickListener, which ignores further clicks until the main thread has handled its
 * posted reset, so a rapid double tap runs the handler once. Each lookup throws if its id is
 * missing, and the description string names the field and method involved.
 */
package com.velrimex.effects.ui.amain;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.google.android.material.card.MaterialCardView;
import com.velrimex.effects.R;

public class VipActivity_ViewBinding implements Unbinder {
    @UiThread
    public VipActivity_ViewBinding(VipActivity target, View source) {
        // The same view reference is reused: castView checks that it is a MaterialCardView for the
        // field, and the listener is then attached to it.
        View view = Utils.findRequiredView(source, R.id.cv_max, "field 'cv_max' and method 'clickCard'");
        target.cv_max = Utils.castView(view, R.id.cv_max, "field 'cv_max'", MaterialCardView.class);
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                target.clickCard(view);
            }
        });
        view = Utils.findRequiredView(source, R.id.cv_year, "field 'cv_year' and method 'clickCard'");
        target.cv_year = Utils.castView(view, R.id.cv_year, "field 'cv_year'", MaterialCardView.class);
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                target.clickCard(view);
            }
        });
        view = Utils.findRequiredView(source, R.id.cv_month, "field 'cv_month' and method 'clickCard'");
        target.cv_month = Utils.castView(view, R.id.cv_month, "field 'cv_month'", MaterialCardView.class);
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                target.clickCard(view);
            }
        });
        // The text views need no listeners, so they are looked up and cast in one step.
        target.tv_max = Utils.findRequiredViewAsType(source, R.id.tv_max_price, "field 'tv_max'", TextView.class);
        target.tv_year = Utils.findRequiredViewAsType(source, R.id.tv_year_price, "field 'tv_year'", TextView.class);
        target.tv_month = Utils.findRequiredViewAsType(source, R.id.tv_month_price, "field 'tv_month'", TextView.class);
        target.tv_original = Utils.findRequiredViewAsType(source, R.id.tv_original_price, "field 'tv_original'", TextView.class);
        target.tv_content = Utils.findRequiredViewAsType(source, R.id.tv_hint_content, "field 'tv_content'", TextView.class);
        view = Utils.findRequiredView(source, R.id.iv_close, "method 'clickClose'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                target.clickClose();
            }
        });
        // The buy button is not kept in a field; it only forwards clicks to clickBuy.
        view = Utils.findRequiredView(source, R.id.btn_open, "method 'clickBuy'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                target.clickBuy();
            }
        });
    }

    @Override
    public void unbind() {
        // Nothing to release.
    }
}
