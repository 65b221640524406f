package com.velrimex.effects.utils;

import android.accessibilityservice.AccessibilityService;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.os.Build;
import android.text.TextUtils;
import android.view.WindowManager;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityNodeInfo;
import android.widget.FrameLayout;

/**
 * Watches clicks in every app and hands each clicked node's screen bounds and text to the active
 * effect, which draws in a full-screen overlay that lets every touch through.
 */
public class TouchAccessibilityService extends AccessibilityService {
    private FrameLayout overlay;

    @Override
    protected void onServiceConnected() {
        super.onServiceConnected();
        overlay = new FrameLayout(this);
        WindowManager.LayoutParams params = new WindowManager.LayoutParams();
        // The accessibility overlay type needs no extra permission; before 5.1 only the alert type exists.
        params.type = Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1
                ? WindowManager.LayoutParams.TYPE_ACCESSIBILITY_OVERLAY
                : WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
        params.flags = WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE
                | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN;
        params.format = PixelFormat.TRANSLUCENT;
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = WindowManager.LayoutParams.MATCH_PARENT;
        ((WindowManager) getSystemService(WINDOW_SERVICE)).addView(overlay, params);
        AccessibilityController.getInstance().attach(overlay);
    }

    @Override
    public void onAccessibilityEvent(AccessibilityEvent event) {
        if (event.getEventType() != AccessibilityEvent.TYPE_VIEW_CLICKED) {
            return;
        }
        AccessibilityNodeInfo source = event.getSource();
        if (source == null) {
            return;
        }
        Rect rect = new Rect();
        source.getBoundsInScreen(rect);
        CharSequence text = source.getText();
        if (TextUtils.isEmpty(text)) {
            text = source.getContentDescription();
        }
        AccessibilityController.getInstance().onClick(rect, text == null ? null : text.toString());
    }

    @Override
    public void onInterrupt() {
    }

    @Override
    public boolean onUnbind(Intent intent) {
        removeOverlay();
        return super.onUnbind(intent);
    }

    @Override
    public void onDestroy() {
        removeOverlay();
        super.onDestroy();
    }

    /**
     * Runs on unbind and again on destroy; the second call finds no overlay.
     */
    private void removeOverlay() {
        if (overlay != null) {
            AccessibilityController.getInstance().detach();
            ((WindowManager) getSystemService(WINDOW_SERVICE)).removeView(overlay);
            overlay = null;
        }
    }
}
