/*
 * Animates a burst of hearts from a clicked point. applyConfig reads the love* settings and builds
 * a decelerating animator, which must exist before start does anything. start fills three parallel
 * arrays with a direction, distance and colour for each heart, then runs progress from 0 to 1.
 * onDraw moves every heart along its ray by distance × progress, scaling and fading all of them
 * alike.
 */
package com.velrimex.effects.view.effects;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.view.View;
import android.view.animation.DecelerateInterpolator;

import com.alibaba.fastjson.JSONObject;
import com.velrimex.effects.R;
import com.velrimex.effects.utils.SpUtils;

import java.util.Random;

/**
 * Shoots loveNumber hearts out of the clicked point, upwards in a fan; they grow, slow down and
 * fade out over loveDuration ms.
 */
public class HeartView extends View implements TextEffect {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path heart = new Path();
    private final Random random = new Random();
    private ValueAnimator animator;
    /**
     * size is the heart width in px at the end of the animation; number is the heart count.
     */
    private int size, number, color;
    private boolean randomColor;
    /**
     * Animator value after DecelerateInterpolator, so hearts cover most of their way early.
     */
    private float progress;
    private boolean running;
    private int centerX, centerY;
    /** Per heart: direction (radians), distance (px), colour. */
    private float[] angles, distances;
    private int[] colors;

    public HeartView(Context context) {
        super(context);
        // A heart one unit wide around (0, 0), its point at the bottom.
        heart.moveTo(0f, 0.45f);
        heart.cubicTo(-0.7f, 0f, -0.45f, -0.6f, 0f, -0.25f);
        heart.cubicTo(0.45f, -0.6f, 0.7f, 0f, 0f, 0.45f);
        heart.close();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (!running) {
            return;
        }
        // With size 50 a heart grows from 25 px wide to 50 px.
        float scale = size * (0.5f + progress / 2f);
        // Fully opaque for the first half, then fading out.
        int alpha = progress < 0.5f ? 255 : (int) ((1 - progress) * 2 * 255);
        // All hearts share one alpha; at progress 0.75 it is 0.25 × 2 × 255 = 127.
        for (int i = 0; i < angles.length; i++) {
            float x = centerX + (float) Math.cos(angles[i]) * distances[i] * progress;
            // Screen y grows downwards, so the negative angles from start move hearts up.
            float y = centerY + (float) Math.sin(angles[i]) * distances[i] * progress;
            paint.setColor(colors[i]);
            // setColor replaces the alpha, so the alpha is set after it.
            paint.setAlpha(alpha);
            canvas.save();
            canvas.translate(x, y);
            canvas.scale(scale, scale);
            canvas.drawPath(heart, paint);
            canvas.restore();
        }
    }

    @Override
    public void applyConfig(JSONObject configJs) {
        size = SpUtils.getInt("loveSize", 50);
        // A stored 0 or negative count still gives one heart, so the arrays are never empty.
        number = Math.max(1, SpUtils.getInt("loveNumber", 1));
        color = SpUtils.getInt("loveColor", -1426629);
        randomColor = SpUtils.getBoolean("loveColorRandom", false);
        stop();
        animator = ValueAnimator.ofFloat(0f, 1f);
        animator.setDuration(SpUtils.getInt("loveDuration", 1011));
        animator.setInterpolator(new DecelerateInterpolator());
        animator.addUpdateListener(animation -> {
            progress = (float) animation.getAnimatedValue();
            invalidate();
        });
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
        // applyConfig has not run yet.
        if (animator == null) {
            return;
        }
        // Cancels a running burst before its arrays are replaced.
        animator.cancel();
        centerX = screenRect.centerX();
        centerY = screenRect.centerY();
        String[] palette = getContext().getResources().getStringArray(R.array.colors);
        angles = new float[number];
        distances = new float[number];
        colors = new int[number];
        for (int i = 0; i < number; i++) {
            // Between 150 and 30 degrees above the horizontal; one heart goes straight up.
            angles[i] = number == 1 ? (float) (-Math.PI / 2)
                    : (float) Math.toRadians(-150 + random.nextInt(121));
            // Each heart travels 3 to 6 sizes, e.g. 150 to 300 px with size 50; nextInt(121) above
            // gives angles from -150 to -30 degrees.
            distances[i] = size * (3 + random.nextFloat() * 3);
            colors[i] = randomColor ? Color.parseColor(palette[random.nextInt(palette.length)]) : color;
        }
        // Resetting progress makes the first frame draw every heart at the clicked point.
        progress = 0;
        running = true;
        animator.start();
    }
}
