/*
 * Draws one text explosion per click in phases chosen by elapsed milliseconds: fade-in, shake,
 * then flying pieces. applyConfig has to run before start, because start returns while no animator
 * exists. start draws the text into a bitmap and samples it on a grid to build the pieces with
 * their speeds and colours. It then runs the animator, whose value is elapsed time, and onDraw
 * redraws from these shared fields on each frame.
 */
package com.velrimex.effects.view.effects;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.LinearInterpolator;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.velrimex.effects.R;
import com.velrimex.effects.utils.SpUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Random;

/**
 * Text explosion: the clicked text fades in over its background colour, shakes, then breaks into
 * pieces (squares, circles, triangles or stars by explosionType) that fly apart and fade.
 */
public class ExplosionView extends View implements TextEffect {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Random random = new Random();
    private final Path triangle = new Path();
    private final Path star = new Path();
    private ValueAnimator animator;
    /**
     * size is the text size in px; type picks the piece shape (1 circle, 2 triangle, 3 star,
     * anything else square); fadeIn, shake and explosion are phase lengths in ms.
     */
    private int size, color, type, fadeIn, shake, explosion, bgColor;
    private boolean randomColor;
    private boolean running;
    private float elapsed;
    private Bitmap textBitmap;
    private int left, top;
    /** Per piece: x, y of its place in the text, speed x, speed y (px per whole explosion). */
    private float[][] pieces = new float[0][];
    /**
     * Parallel to pieces: entry i is the sampled pixel colour of piece i.
     */
    private int[] pieceColors;
    /**
     * Edge length of a piece, which is also the step of the sampling grid.
     */
    private float piece;

    public ExplosionView(Context context) {
        super(context);
        // Unit shapes around (0, 0), one unit across.
        triangle.moveTo(0f, -0.5f);
        triangle.lineTo(0.5f, 0.5f);
        triangle.lineTo(-0.5f, 0.5f);
        triangle.close();
        // Ten points 36 degrees apart, alternating radius 0.5 and 0.2 and starting straight up at
        // i = 0, give a five-pointed star.
        for (int i = 0; i < 10; i++) {
            double a = Math.PI * i / 5 - Math.PI / 2;
            float r = i % 2 == 0 ? 0.5f : 0.2f;
            if (i == 0) {
                star.moveTo((float) Math.cos(a) * r, (float) Math.sin(a) * r);
            } else {
                star.lineTo((float) Math.cos(a) * r, (float) Math.sin(a) * r);
            }
        }
        star.close();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Nothing is drawn before the first start or after the animation ends, which clears the
        // overlay.
        if (!running || textBitmap == null) {
            return;
        }
        if (elapsed < fadeIn) {
            // For example, with fadeIn 300 and elapsed 150 the alpha is 127.
            paint.setAlpha((int) (255 * elapsed / fadeIn));
            canvas.drawBitmap(textBitmap, left, top, paint);
        } else if (elapsed < fadeIn + shake) {
            // With size 60 the jitter is up to 6 px each way, redrawn at random each frame; small
            // text still shakes by at least 2 px.
            int amplitude = Math.max(2, size / 10);
            paint.setAlpha(255);
            canvas.drawBitmap(textBitmap, left + random.nextInt(amplitude * 2 + 1) - amplitude,
                    top + random.nextInt(amplitude * 2 + 1) - amplitude, paint);
        } else {
            // Explosion progress from 0 to 1; the max(1, …) keeps an explosionDuration of 0 from
            // dividing by zero.
            float p = Math.min(1f, (elapsed - fadeIn - shake) / Math.max(1, explosion));
            for (int i = 0; i < pieces.length; i++) {
                float[] pc = pieces[i];
                paint.setColor(pieceColors[i]);
                // setColor replaces the alpha, so alpha is set after it and scales each piece's
                // own alpha: a pixel alpha of 200 at p = 0.5 gives 100.
                paint.setAlpha((int) (Color.alpha(pieceColors[i]) * (1 - p)));
                // With size 60 at p = 1 a piece has moved its full speed and sunk an extra 120 px.
                float x = left + pc[0] + pc[2] * p;
                // Pieces thrown upwards fall back under a pull of two text sizes.
                float y = top + pc[1] + pc[3] * p + size * 2 * p * p;
                drawPiece(canvas, x, y);
            }
        }
    }

    private void drawPiece(Canvas canvas, float x, float y) {
        // The triangle and star paths are one unit across, so the scale makes them 1.4 × piece
        // wide, while circles and squares are one piece wide.
        float half = piece / 2;
        switch (type) {
            case 1:
                canvas.drawCircle(x, y, half, paint);
                break;
            case 2:
            case 3:
                // save and restore keep the translate and scale from carrying over to the next
                // piece.
                canvas.save();
                canvas.translate(x, y);
                canvas.scale(piece * 1.4f, piece * 1.4f);
                canvas.drawPath(type == 2 ? triangle : star, paint);
                canvas.restore();
                break;
            default:
                canvas.drawRect(x - half, y - half, x + half, y + half, paint);
                break;
        }
    }

    /**
     * Reads the server's config (the preview), else the stored settings and their defaults.
     */
    @Override
    public void applyConfig(JSONObject configJs) {
        // Each key comes from configJs when present, otherwise from the stored setting or the
        // default given here.
        size = read(configJs, "explosionSize", 60);
        color = read(configJs, "explosionColor", -1812694);
        type = read(configJs, "explosionType", 0);
        fadeIn = read(configJs, "fadeInDuration", 300);
        shake = read(configJs, "shakeDuration", 300);
        explosion = read(configJs, "explosionDuration", 1500);
        bgColor = read(configJs, "explosionBgColor", 0);
        randomColor = configJs != null && configJs.containsKey("explosionColorRandom")
                ? configJs.getBooleanValue("explosionColorRandom")
                : SpUtils.getBoolean("explosionColorRandom", false);
        // Cancelling the old animator ends its run through its own end listener before it is
        // replaced.
        stop();
        // The animated value runs in ms from 0 to the total, with a linear interpolator, so it
        // equals elapsed time; with the defaults that is 300 + 300 + 1500 = 2100 ms.
        animator = ValueAnimator.ofFloat(0f, fadeIn + shake + explosion);
        animator.setDuration(fadeIn + shake + explosion);
        animator.setInterpolator(new LinearInterpolator());
        animator.addUpdateListener(animation -> {
            elapsed = (float) animation.getAnimatedValue();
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

    private int read(JSONObject config, String key, int def) {
        return config != null && config.containsKey(key) ? config.getIntValue(key) : SpUtils.getInt(key, def);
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
        // Ends any running explosion before its bitmap and pieces are replaced.
        animator.cancel();
        String text = pickText(clickText);
        int textColor = color;
        if (randomColor) {
            String[] colors = getResources().getStringArray(R.array.colors);
            textColor = Color.parseColor(colors[random.nextInt(colors.length)]);
        }
        // The text with its background, drawn once into a bitmap that the pieces are cut from.
        Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        textPaint.setTextSize(size);
        textPaint.setColor(textColor);
        Paint.FontMetrics metrics = textPaint.getFontMetrics();
        // With size 60 the padding is 12 px on each side.
        int pad = size / 5;
        int width = (int) textPaint.measureText(text) + pad * 2;
        // ascent is negative, so descent minus ascent is the full line height, and drawing the
        // baseline at pad - ascent puts the top of the text at pad.
        int height = (int) (metrics.descent - metrics.ascent) + pad * 2;
        // createBitmap rejects a zero width or height, so each side is at least 1 px.
        textBitmap = Bitmap.createBitmap(Math.max(1, width), Math.max(1, height), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(textBitmap);
        canvas.drawColor(bgColor);
        canvas.drawText(text, pad, pad - metrics.ascent, textPaint);
        // Centres the bitmap on the clicked bounds.
        left = screenRect.centerX() - width / 2;
        top = screenRect.centerY() - height / 2;

        // With size 60 a piece is 5 px; it is never smaller than 3 px.
        piece = Math.max(3, size / 12f);
        List<float[]> list = new ArrayList<>();
        List<Integer> colors = new ArrayList<>();
        // Samples the centre of each grid cell, e.g. x = 2.5, 7.5, … for a 5 px piece; a fully
        // transparent sample makes no piece, so with bgColor 0 only the text breaks apart.
        for (float y = piece / 2; y < height; y += piece) {
            for (float x = piece / 2; x < width; x += piece) {
                int pixel = textBitmap.getPixel((int) x, (int) y);
                if (Color.alpha(pixel) == 0) {
                    continue;
                }
                // Outwards from the text's centre, faster the farther out, with some scatter.
                float speedX = (x - width / 2f) * (1 + random.nextFloat() * 2) + (random.nextFloat() - 0.5f) * size * 2;
                // Subtracting up to two text sizes sends most pieces upwards, e.g. up to 120 px
                // more upward speed at size 60.
                float speedY = (y - height / 2f) * (1 + random.nextFloat() * 2) - random.nextFloat() * size * 2;
                list.add(new float[]{x, y, speedX, speedY});
                colors.add(pixel);
            }
        }
        // Both arrays are rebuilt together, so onDraw can index them the same way.
        pieces = list.toArray(new float[0][]);
        pieceColors = new int[colors.size()];
        for (int i = 0; i < pieceColors.length; i++) {
            pieceColors[i] = colors.get(i);
        }
        // Resetting elapsed makes the first frame start at full transparency.
        elapsed = 0;
        running = true;
        animator.start();
    }

    /**
     * The clicked text unless textFloatTextClick is off, else one of the texts of the common text
     * settings.
     */
    private String pickText(String clickText) {
        // The setting defaults to on; an empty click text falls back to the stored list.
        if (SpUtils.getBoolean("textFloatTextClick", true) && !TextUtils.isEmpty(clickText)) {
            return clickText;
        }
        String json = SpUtils.getString("textFloatTextRandom", "");
        // The stored value is a JSON array of strings; with none stored, the resource defaults are
        // used.
        List<String> texts = TextUtils.isEmpty(json)
                ? Arrays.asList(getResources().getStringArray(R.array.float_default))
                : JSON.parseArray(json, String.class);
        // A null or empty list gives a fixed fallback string.
        return texts == null || texts.isEmpty() ? "未设置文字" : texts.get(random.nextInt(texts.size()));
    }
}
