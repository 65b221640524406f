// Stand-in for XPopup's ConfirmPopupView (com.lxj.xpopup.impl), written from its callers.
package com.lxj.xpopup.impl;

import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lxj.xpopup.XPopup;
import com.lxj.xpopup.core.BasePopupView;
import com.lxj.xpopup.interfaces.OnCancelListener;
import com.lxj.xpopup.interfaces.OnConfirmListener;

/** Title, message, and a cancel and a confirm button. */
public class ConfirmPopupView extends BasePopupView {
    private final TextView cancelTextView;

    public ConfirmPopupView(XPopup.Builder options, CharSequence title, CharSequence content, CharSequence cancelText,
                            CharSequence confirmText, OnConfirmListener confirmListener,
                            OnCancelListener cancelListener, boolean isHideCancel) {
        super(options);
        LinearLayout panel = panel();
        panel.addView(text(title, 18, true));
        panel.addView(text(content, 15, false));
        LinearLayout buttons = new LinearLayout(context);
        buttons.setGravity(Gravity.END);
        cancelTextView = button(cancelText, v -> {
            if (cancelListener != null) {
                cancelListener.onCancel();
            }
            afterChoice();
        });
        cancelTextView.setVisibility(isHideCancel ? View.GONE : View.VISIBLE);
        buttons.addView(cancelTextView);
        buttons.addView(button(confirmText, v -> {
            if (confirmListener != null) {
                confirmListener.onConfirm();
            }
            afterChoice();
        }));
        panel.addView(buttons);
        setContent(panel);
    }

    public TextView getCancelTextView() {
        return cancelTextView;
    }
}
