package com.velrimex.effects.view.preference;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;
import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.ArrayRes;
import androidx.core.graphics.ColorUtils;

/**
 * A gradient bar through its colour seeds with a thumb; a tap or drag along the bar picks the
 * colour at that point.
 */
public class ColorSeekBar extends View {
    private int[] colorSeeds = {Color.BLACK, Color.WHITE};
    /**
     * Thumb position along the bar, 0 (left end) to 1 (right end).
     */
    private float position;
    private int color = Color.BLACK;
    private OnColorChangeListener listener;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public ColorSeekBar(Context context) {
        super(context);
    }

    public void setColorSeeds(@ArrayRes int resId) {
        TypedArray array = getResources().obtainTypedArray(resId);
        colorSeeds = new int[array.length()];
        for (int i = 0; i < colorSeeds.length; i++) {
            colorSeeds[i] = array.getColor(i, Color.BLACK);
        }
        array.recycle();
        setColor(color);
    }

    /**
     * Moves the thumb to the point of the bar whose colour is nearest to the given one.
     */
    public void setColor(int color) {
        this.color = color;
        float best = Float.MAX_VALUE;
        for (int i = 0; i <= 200; i++) {
            int c = colorAt(i / 200f);
            float d = sq(Color.red(c) - Color.red(color)) + sq(Color.green(c) - Color.green(color))
                    + sq(Color.blue(c) - Color.blue(color));
            if (d < best) {
                best = d;
                position = i / 200f;
            }
        }
        invalidate();
    }

    public void setOnColorChangeListener(OnColorChangeListener listener) {
        this.listener = listener;
    }

    private static float sq(float v) {
        return v * v;
    }

    /**
     * The colour at a fraction of the bar, blended between the two nearest seeds.
     */
    private int colorAt(float fraction) {
        if (colorSeeds.length == 1) {
            return colorSeeds[0];
        }
        float scaled = fraction * (colorSeeds.length - 1);
        int i = Math.min((int) scaled, colorSeeds.length - 2);
        return ColorUtils.blendARGB(colorSeeds[i], colorSeeds[i + 1], scaled - i);
    }

    /**
     * The bar runs between the thumb's radius from either side.
     */
    private float radius() {
        return getHeight() / 2f;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        float density = getResources().getDisplayMetrics().density;
        int width = MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED
                ? (int) (240 * density) : MeasureSpec.getSize(widthMeasureSpec);
        setMeasuredDimension(width, resolveSize((int) (28 * density), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float r = radius();
        float right = getWidth() - r;
        paint.setShader(new LinearGradient(r, 0, right, 0, colorSeeds, null, Shader.TileMode.CLAMP));
        canvas.drawRoundRect(r, r * 0.6f, right, r * 1.4f, r * 0.4f, r * 0.4f, paint);
        paint.setShader(null);
        float cx = r + position * (right - r);
        paint.setColor(Color.WHITE);
        canvas.drawCircle(cx, r, r * 0.9f, paint);
        paint.setColor(color);
        canvas.drawCircle(cx, r, r * 0.7f, paint);
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        // A disabled bar is drawn faded.
        setAlpha(enabled ? 1f : 0.4f);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            return false;
        }
        // The list around the bar must not take the drag over.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            getParent().requestDisallowInterceptTouchEvent(true);
        }
        float r = radius();
        position = Math.max(0f, Math.min(1f, (event.getX() - r) / (getWidth() - 2 * r)));
        color = colorAt(position);
        invalidate();
        if (listener != null) {
            listener.onColorChanged((int) (position * 100), color, color);
        }
        return true;
    }

    /**
     * The picked colour comes as both colour arguments; listeners keep the third.
     */
    public interface OnColorChangeListener {
        void onColorChanged(int position, int color, int contrastingColor);
    }
}
