/*
 * Makes a span of text bob up and down by driving TextPaint.baselineShift from an endlessly
 * repeating ValueAnimator. The animator is created the first time the text is measured or drawn,
 * when the font ascent is known. Each frame stores a new shift and invalidates the TextView, and
 * the redraw applies that shift. The TextView is held weakly, and the animation stops itself once
 * the view has been collected.
 */
package com.velrimex.effects.view;

import android.animation.TimeInterpolator;
import android.animation.ValueAnimator;
import android.os.Build;
import android.text.TextPaint;
import android.text.style.SuperscriptSpan;
import android.view.View;
import android.widget.TextView;

import java.lang.ref.WeakReference;

public class JumpingBeansSpan extends SuperscriptSpan implements ValueAnimator.AnimatorUpdateListener {
    private WeakReference<TextView> textViewRef;
    private float amplitude;
    private int baselineShift;
    private int startDelay;
    private ValueAnimator animator;
    private int duration;

    public JumpingBeansSpan(TextView textView, int duration, int startDelay, float amplitude) {
        this.textViewRef = new WeakReference<>(textView);
        this.duration = duration;
        this.startDelay = startDelay;
        this.amplitude = amplitude;
    }

    /**
     * 插值器
     */
    private static class SineInterpolator implements TimeInterpolator {
        private final float amplitude;

        public SineInterpolator(float amplitude) {
            this.amplitude = Math.abs(amplitude);
        }

        /**
         * Each cycle becomes a single hump: over the first amplitude fraction of the duration the
         * output rises from 0 to 1 and falls back as a sine half-wave, then stays 0. With
         * amplitude 0.5, input 0.25 gives sin(0.5π) = 1 and input 0.7 gives 0.
         */
        @Override
        public float getInterpolation(float input) {
            if (input > amplitude) {
                return 0f;
            } else {
                double d = input / amplitude;
                return (float) Math.sin(d * Math.PI);
            }
        }
    }

    private void startAnimation(float ascent) {
        // Only one animator is created per span; after stopAnimation it stays non-null, so the
        // animation does not start again.
        if (animator != null) {
            return;
        }

        baselineShift = 0;
        // The cast binds before the division, so an ascent of -30.6 gives a range of 0 to -15,
        // which the frame update triples to at most -45.
        animator = ValueAnimator.ofInt(0, (int) ascent / 2);
        animator.setDuration(duration).setStartDelay(startDelay);
        animator.setInterpolator(new SineInterpolator(amplitude));
        animator.setRepeatCount(ValueAnimator.INFINITE);
        animator.setRepeatMode(ValueAnimator.RESTART);
        animator.addUpdateListener(this);
        animator.start();
    }

    private void onViewGone() {
        stopAnimation();
    }

    @Override
    public void onAnimationUpdate(ValueAnimator animation) {
        TextView textView = textViewRef.get();
        if (textView != null) {
            updateBaselineShift(animation, textView);
        } else {
            onViewGone();
        }
    }

    @Override
    public void updateDrawState(TextPaint textPaint) {
        // Neither state method calls super, so the animated value replaces SuperscriptSpan's fixed
        // shift.
        startAnimation(textPaint.ascent());
        textPaint.baselineShift = baselineShift;
    }

    @Override
    public void updateMeasureState(TextPaint textPaint) {
        startAnimation(textPaint.ascent());
        textPaint.baselineShift = baselineShift;
    }

    private void updateBaselineShift(ValueAnimator animation, TextView textView) {
        if (isViewAttached(textView)) {
            baselineShift = (int) animation.getAnimatedValue() * 3;
            textView.invalidate();
        }
    }

    private static boolean isViewAttached(View view) {
        // isAttachedToWindow exists from API 19; older versions use having a parent instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            return view.isAttachedToWindow();
        }
        return view.getParent() != null;
    }

    public void stopAnimation() {
        if (animator != null) {
            animator.cancel();
            animator.removeAllListeners();
        }
        if (textViewRef.get() != null) {
            textViewRef.clear();
        }
    }
}
