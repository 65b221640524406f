/*
 * Draws one line of text that rises from the centre of a given rectangle and fades out.
 * applyConfig reads size, colour, rise height, duration and the candidate texts from SpUtils and
 * builds the animator. start picks the text and runs that animator. Each frame moves textY upward,
 * lowers the paint alpha and invalidates, and the end of the animation calls reset so onDraw
 * clears the view. The animator must exist when start is called, and stop sets it to null until
 * applyConfig builds a new one.
 */
package com.velrimex.effects.view.effects;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.LinearInterpolator;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.velrimex.effects.R;
import com.velrimex.effects.utils.SpUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class TextFloatView extends View implements TextEffect {
    private int centerX, centerY;
    private ValueAnimator animator;
    private Paint paint;
    private int floatHeight;
    private List<String> texts;
    private String text;
    private int textY;
    private boolean randomColor;

    public TextFloatView(Context context) {
        super(context);
        // Builds the paint, text list and animator before any draw or start call.
        applyConfig(null);
    }

    private void reset() {
        centerX = 0;
        centerY = 0;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Zero for both centre coordinates is the idle state left by reset, so the view is cleared
        // instead of drawn.
        if (centerY == 0 && centerX == 0) {
            canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
        } else {
            float width = paint.measureText(text);
            // Subtracting half the measured width centres the text on centerX, and textY is the
            // baseline moved by the update listener.
            canvas.drawText(text, centerX - width / 2F, textY, paint);
        }
    }

    @Override
    public void applyConfig(JSONObject configJs) {
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(SpUtils.getInt("textFloatColor", -1812694));
        paint.setTextSize(SpUtils.getInt("textFloatSize", 15));
        floatHeight = SpUtils.getInt("textFloatHeight", 600);
        randomColor = SpUtils.getBoolean("textFloatColorRandom", false);
        int duration = SpUtils.getInt("textFloatDuration", 2000);

        if (texts != null) {
            texts.clear();
        } else {
            texts = new ArrayList<>();
        }
        String json = SpUtils.getString("textFloatTextRandom", "");
        // When nothing is stored, the defaults come from resources and are written back, so later
        // loads and the chip editor parse the same JSON.
        if (TextUtils.isEmpty(json)) {
            String[] strings = getContext().getResources().getStringArray(R.array.float_default);
            for (String str : strings) {
                texts.add(str);
            }
            SpUtils.putString("textFloatTextRandom", JSON.toJSONString(texts));
        } else {
            texts = JSON.parseArray(json, String.class);
        }

        // Cancelling first ends a running rise before the new animator takes its place.
        if (animator != null) {
            animator.cancel();
            animator = null;
        }
        animator = ValueAnimator.ofFloat(0.0f, 1.0f);
        animator.setDuration(duration);
        animator.setInterpolator(new LinearInterpolator());
        animator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                reset();
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }
        });
        // This replaces the linear interpolator set above, so the rise starts slowly and speeds
        // up.
        animator.setInterpolator(new AccelerateInterpolator());
        animator.addUpdateListener(animation -> {
            float animated = (float) animation.getAnimatedValue();
            paint.setAlpha((int) ((1 - animated) * 255));
            // With centerY 800 and floatHeight 600, a value of 0.5 gives textY 500 and alpha 127.
            textY = (int) (centerY - animated * floatHeight);
            invalidate();
        });
    }

    @Override
    public void stop() {
        if (animator != null) {
            animator.cancel();
            animator = null;
        }
    }

    @Override
    public void start(Rect rect, String clickText) {
        Random random = new Random();
        centerX = rect.centerX();
        centerY = rect.centerY();

        if (SpUtils.getBoolean("textFloatTextClick", true)) {
            if (!TextUtils.isEmpty(clickText)) {
                text = clickText;
            } else {
                // The list must not be empty here, because Random.nextInt(0) throws.
                text = texts.get(random.nextInt(texts.size()));
            }
        } else {
            text = texts.get(random.nextInt(texts.size()));
        }

        if (TextUtils.isEmpty(text)) {
            text = "未设置文字";
        }

        // After stop the animator is null, so the position and text change but nothing animates
        // until applyConfig runs again.
        if (animator != null) {
            if (randomColor) {
                // The random colour replaces the configured one on the paint and stays for later
                // starts until applyConfig builds a new paint.
                String[] colors = getContext().getResources().getStringArray(R.array.colors);
                String color = colors[random.nextInt(colors.length)];
                paint.setColor(Color.parseColor(color));
            }
            animator.start();
        }
    }

}
