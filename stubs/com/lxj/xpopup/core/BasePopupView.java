// Stand-in for XPopup's BasePopupView (com.lxj.xpopup.core), written from its callers: the popup's
// content shown in a Dialog set up from the Builder's switches.
package com.lxj.xpopup.core;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lxj.xpopup.XPopup;
import com.lxj.xpopup.enums.PopupAnimation;

public abstract class BasePopupView {
    protected final XPopup.Builder options;
    protected final Context context;
    /** Full-screen popups (the image viewer) fill the window. */
    protected boolean fullScreen;
    private View content;
    private Dialog dialog;

    protected BasePopupView(XPopup.Builder options) {
        this.options = options;
        this.context = options.context;
    }

    protected void setContent(View content) {
        this.content = content;
    }

    public BasePopupView show() {
        if (dialog == null) {
            dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            if (content.getParent() != null) {
                ((ViewGroup) content.getParent()).removeView(content);
            }
            dialog.setContentView(content);
            dialog.setCanceledOnTouchOutside(options.dismissOnTouchOutside);
            dialog.setCancelable(options.dismissOnBackPressed);
            dialog.setOnDismissListener(d -> {
                if (options.destroyOnDismiss) {
                    dialog = null;
                }
            });
            Window window = dialog.getWindow();
            if (fullScreen) {
                window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                window.setBackgroundDrawableResource(android.R.color.black);
            }
            if (!options.shadowBg) {
                window.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
            }
            // In this stub, ScaleAlphaFromCenter falls back to the platform dialog window
            // animation and any other value gets none, whereas XPopup runs its own animator on the
            // popup's content.
            if (options.animation == PopupAnimation.ScaleAlphaFromCenter) {
                window.setWindowAnimations(android.R.style.Animation_Dialog);
            }
        }
        dialog.show();
        return this;
    }

    public void dismiss() {
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    /** Ends a tap on a button or an item. */
    protected void afterChoice() {
        if (options.autoDismiss) {
            dismiss();
        }
    }

    /** A vertical panel in the theme's colour. */
    protected LinearLayout panel() {
        LinearLayout panel = new LinearLayout(context);
        panel.setOrientation(LinearLayout.VERTICAL);
        panel.setBackgroundColor(options.darkTheme ? 0xFF2B2B2B : 0xFFFFFFFF);
        int pad = dp(16);
        panel.setPadding(pad, pad, pad, pad / 2);
        return panel;
    }

    protected TextView text(CharSequence text, float sp, boolean bold) {
        TextView view = new TextView(context);
        view.setText(text);
        view.setTextSize(sp);
        view.setTextColor(options.darkTheme ? 0xFFEEEEEE : 0xFF333333);
        view.setPadding(0, dp(8), 0, dp(8));
        if (bold) {
            view.setTypeface(Typeface.DEFAULT_BOLD);
        }
        return view;
    }

    protected TextView button(CharSequence text, View.OnClickListener listener) {
        TextView view = text(text, 15, false);
        view.setTextColor(0xFF1E88E5);
        view.setPadding(dp(16), dp(12), dp(16), dp(12));
        view.setOnClickListener(listener);
        return view;
    }

    protected int dp(float value) {
        return (int) (value * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
