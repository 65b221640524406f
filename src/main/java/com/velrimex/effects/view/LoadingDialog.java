/*
 * A non-cancelable loading dialog kept as one static instance. createLoadingDialog dismisses any
 * instance that is showing and builds a new one without showing it. The LoadingCallback methods
 * then show that instance, or dismiss and forget it.
 */
package com.velrimex.effects.view;

import android.app.Activity;
import android.app.Dialog;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.velrimex.effects.R;

import network.http.request.callback.LoadingCallback;

import java.lang.ref.WeakReference;

public class LoadingDialog extends Dialog implements LoadingCallback {

    private static volatile LoadingDialog instance;
    private WeakReference<Activity> activityRef;


    private LoadingDialog(Activity context, String message) {
        super(context, R.style.show_loading_dialog);
        this.activityRef = new WeakReference<>(context);

        View view = LayoutInflater.from(activityRef.get()).inflate(R.layout.dialog_loading, null);
        TextView loadingText = view.findViewById(R.id.tv_loading_text);

        // An empty message keeps the text the layout defines.
        if (!TextUtils.isEmpty(message)) {
            loadingText.setText(message);
        }
        addContentView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    /**
     * Synchronized together with dismissLoadingDialog, so replacing and clearing the static
     * instance cannot interleave.
     */
    public synchronized static LoadingDialog createLoadingDialog(Activity context) {
        if (instance != null && instance.isShowing()) {
            instance.dismiss();
        }

        if (context == null || !(context instanceof Activity)) {
            throw new RuntimeException("context null");
        }

        instance = new LoadingDialog(context, "加载中...");
        instance.setCancelable(false);
        instance.setCanceledOnTouchOutside(false);
        return instance;
    }

    public synchronized static void dismissLoadingDialog() {
        if (instance != null && instance.isShowing()) {
            instance.dismiss();
        }
        instance = null;
    }

    @Override
    public void hideLoading() {
        dismissLoadingDialog();
    }

    @Override
    public void showLoading() {
        // Acts on the latest static instance whichever object it is called on, and shows nothing
        // while this object's activity is finishing.
        if (instance != null && !instance.isShowing() && !activityRef.get().isFinishing()) {
            instance.show();
        }
    }
}
