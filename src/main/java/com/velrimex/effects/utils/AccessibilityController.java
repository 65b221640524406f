package com.velrimex.effects.utils;

import android.content.Context;
import android.graphics.Rect;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.alibaba.fastjson.JSONObject;
import com.velrimex.effects.view.effects.ExplosionView;
import com.velrimex.effects.view.effects.GifEffectView;
import com.velrimex.effects.view.effects.HeartView;
import com.velrimex.effects.view.effects.LightningView;
import com.velrimex.effects.view.effects.TextEffect;
import com.velrimex.effects.view.effects.TextFloatView;

/**
 * Joins the settings screens to TouchAccessibilityService: holds the service's overlay, the active
 * effect and its type (0 while none is chosen).
 */
public class AccessibilityController {
    private static AccessibilityController instance;

    private FrameLayout overlay;
    private TextEffect effect;
    private int state;

    private AccessibilityController() {
    }

    public static synchronized AccessibilityController getInstance() {
        if (instance == null) {
            instance = new AccessibilityController();
        }
        return instance;
    }

    /**
     * Called by the service once its overlay is on screen.
     */
    void attach(FrameLayout overlay) {
        this.overlay = overlay;
    }

    /**
     * Called by the service when the system unbinds or destroys it: no effect is active any more.
     */
    void detach() {
        if (effect != null) {
            effect.stop();
            effect = null;
        }
        overlay = null;
        state = 0;
    }

    public boolean isServiceEnabled() {
        return overlay != null;
    }

    public int getState() {
        return state;
    }

    /**
     * Makes the effect of this type active with its settings from SpUtils and plays it once at the
     * screen's centre.
     */
    public void sendCommand(int type) {
        showEffect(type, null);
    }

    /**
     * Like sendCommand, with a config built by the server (the explosion's preview). Without a
     * connected service there is nowhere to draw, so nothing happens. From any thread: the view work
     * is done on the main thread.
     */
    public void showEffect(int type, JSONObject config) {
        AppUtils.runOnMainThread(() -> show(type, config));
    }

    private void show(int type, JSONObject config) {
        if (overlay == null) {
            return;
        }
        View view = createView(overlay.getContext(), type);
        if (view == null) {
            return;
        }
        if (effect != null) {
            effect.stop();
        }
        effect = (TextEffect) view;
        effect.applyConfig(config);
        overlay.removeAllViews();
        overlay.addView(view, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        state = type;

        DisplayMetrics metrics = overlay.getResources().getDisplayMetrics();
        int x = metrics.widthPixels / 2;
        int y = metrics.heightPixels / 2;
        Rect centre = new Rect(x - 100, y - 40, x + 100, y + 40);
        if (view instanceof GifEffectView) {
            // The preview skips the bottom-area rule, so the picture shows at the centre too.
            ((GifEffectView) view).play(centre);
        } else {
            effect.start(centre, null);
        }
    }

    /**
     * A click reported by the service: the clicked node's bounds on screen and its text.
     */
    void onClick(Rect rect, String text) {
        if (effect != null) {
            effect.start(rect, text);
        }
    }

    private View createView(Context context, int type) {
        switch (type) {
            case 100:
                return new LightningView(context);
            case 102:
                return new HeartView(context);
            case 104:
                return new GifEffectView(context);
            case 201:
                return new TextFloatView(context);
            case 202:
                return new ExplosionView(context);
            default:
                return null;
        }
    }
}
