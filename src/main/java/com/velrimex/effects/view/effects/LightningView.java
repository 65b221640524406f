package com.velrimex.effects.view.effects;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.View;

import com.alibaba.fastjson.JSONObject;
import com.velrimex.effects.utils.SpUtils;

import java.util.Random;

/**
 * Strikes lightning from the top of the screen down to the clicked point for lightningDuration
 * ms; the bolts are drawn anew on every frame, so they flicker.
 */
public class LightningView extends View implements TextEffect {
    private final LightningPainter painter = new LightningPainter();
    private final Random random = new Random();
    private ValueAnimator animator;
    private int targetX, targetY;
    private boolean running;

    public LightningView(Context context) {
        super(context);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (!running) {
            return;
        }
        // The main bolt starts above the point, a thinner branch a little to one side.
        int spread = Math.max(getWidth(), 200) / 4;
        painter.drawBoltCore(targetX + random.nextInt(spread) - spread / 2F, 0, targetX, targetY, 32, canvas);
        painter.drawBolt(targetX + random.nextInt(spread * 2) - spread, 0, targetX, targetY, 24, canvas);
    }

    @Override
    public void applyConfig(JSONObject configJs) {
        painter.updateStyle();
        stop();
        animator = ValueAnimator.ofFloat(0f, 1f);
        animator.setDuration(SpUtils.getInt("lightningDuration", 200));
        animator.addUpdateListener(animation -> invalidate());
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                running = false;
                invalidate();
            }
        });
    }

    @Override
    public void stop() {
        if (animator != null) {
            animator.cancel();
        }
    }

    @Override
    public void start(Rect screenRect, String clickText) {
        if (animator == null) {
            return;
        }
        targetX = screenRect.centerX();
        targetY = screenRect.centerY();
        // A random colour (lightningRandom) is drawn again for every strike.
        painter.updateStyle();
        animator.cancel();
        running = true;
        animator.start();
    }
}
