/*
 * Shows toasts with a custom layout, either centered or near the bottom, and keeps only one
 * visible at a time. Each call is moved onto the main thread, cancels the previous toast and
 * reuses one inflated view, so the static fields are only touched on the UI thread.
 */
package com.velrimex.effects.utils;

import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.velrimex.effects.MyApp;
import com.velrimex.effects.R;

public class ToastUtils {

    private static Toast toast;
    private static View toastView;
    private static TextView toastText;

    public static void showToast(final Context context, final String msg, final boolean longDuration, final int gravity, final int yOffsetDp) {
        AppUtils.runOnMainThread(() -> {
            if (toast != null) {
                // Cancelling first makes a new message replace the old one instead of queueing
                // behind it.
                toast.cancel();
            }
            toast = Toast.makeText(context, msg, longDuration ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT);

            // The custom toast view is inflated once and reused
            if (toastText == null) {
                // Inflated with the context of the first call and kept in a static field
                // afterwards.
                toastView = ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.activity_toast, null);
                toastText = toastView.findViewById(R.id.tv_toast);
            }

            toastText.setText(msg);
            toast.setView(toastView);
            // yOffsetDp is given in dp and converted to pixels here before it is used as the
            // vertical offset from the gravity edge.
            toast.setGravity(gravity, 0, DensityUtils.dp2px(context, yOffsetDp));
            toast.show();
        });
    }

    public static void showShortToast(String msg) {
        if (TextUtils.isEmpty(msg)) {
            // An empty or null message is shown as the literal text "null" rather than as a blank
            // toast.
            msg = "null";
        }
        showToast(MyApp.getContext(), msg, false, Gravity.CENTER, -40);
    }

    public static void showLongToast(String content) {
        if (TextUtils.isEmpty(content)) {
            content = "null";
        }

        showToast(MyApp.getContext(), content, true, Gravity.CENTER, -40);
    }

    public static void showLongBottomToast(String content) {
        // Unlike the other helpers, this one passes empty or null content straight through without
        // the "null" substitution.
        showToast(MyApp.getContext(), content, true, Gravity.BOTTOM, 20);
    }

    public static void showShortBottomToast(String content) {
        if (TextUtils.isEmpty(content)) {
            content = "null";
        }

        showToast(MyApp.getContext(), content, false, Gravity.BOTTOM, 20);
    }

    public static void showToastMessage(String data) {
        if (TextUtils.isEmpty(data)) {
            data = "null";
        }

        ToastUtils.showShortToast(data);
    }
}
