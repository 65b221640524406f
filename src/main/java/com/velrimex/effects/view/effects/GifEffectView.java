package com.velrimex.effects.view.effects;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.animation.LinearInterpolator;

import androidx.core.content.ContextCompat;

import com.alibaba.fastjson.JSONObject;
import com.bumptech.glide.gifdecoder.GifDecoder;
import com.bumptech.glide.gifdecoder.StandardGifDecoder;
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPoolAdapter;
import com.bumptech.glide.load.resource.gif.GifBitmapProvider;
import com.velrimex.effects.R;
import com.velrimex.effects.utils.SpUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Random;

/**
 * Shows one of the chosen GIFs (gifPath, picked at random; the default picture when none is set)
 * above a click made in the bottom gifArea percent of the screen. Frames come from Glide's GIF
 * decoder, so gifSpeed can scale the GIF's own frame delays.
 */
public class GifEffectView extends View implements TextEffect {
    /** How long a picture without frames, or a GIF whose frames carry no delay, counts as one play, in ms. */
    private static final int STILL_PLAY = 1000;
    private final Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
    private final Random random = new Random();
    private final Rect dest = new Rect();
    private ValueAnimator animator;
    private int size, duration, offset, alpha, area;
    private float speed;
    private boolean onePlay, forceScale;
    private List<String> paths;

    private GifDecoder decoder;
    /** Frame delays of the GIF (ms); their sum is one play. */
    private int[] delays;
    private int playLength;
    private Bitmap frame;
    private Drawable still;
    private boolean running;

    public GifEffectView(Context context) {
        super(context);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (!running) {
            return;
        }
        if (frame != null) {
            paint.setAlpha(alpha);
            canvas.drawBitmap(frame, null, dest, paint);
        } else if (still != null) {
            still.setAlpha(alpha);
            still.setBounds(dest);
            still.draw(canvas);
        }
    }

    @Override
    public void applyConfig(JSONObject configJs) {
        size = SpUtils.getInt("gifSize", 250);
        speed = SpUtils.getFloat("gifSpeed", 1f);
        duration = SpUtils.getInt("gifDuration", 2000);
        onePlay = SpUtils.getBoolean("onePlay", true);
        offset = SpUtils.getInt("gifOffset", 10);
        alpha = SpUtils.getInt("gifAlpha", 230);
        area = SpUtils.getInt("gifArea", 30);
        forceScale = SpUtils.getBoolean("gifForceScale", false);
        paths = new ArrayList<>(SpUtils.getStringSet("gifPath", new HashSet<>()));
        stop();
        animator = ValueAnimator.ofFloat(0f, 1f);
        animator.setInterpolator(new LinearInterpolator());
        animator.addUpdateListener(animation -> {
            if (decoder != null) {
                showFrameAt(animation.getCurrentPlayTime() * speed);
            }
            invalidate();
        });
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                running = false;
                frame = null;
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

    /**
     * Only a click whose centre lies in the bottom gifArea percent of the screen shows the picture.
     */
    @Override
    public void start(Rect screenRect, String clickText) {
        int height = getResources().getDisplayMetrics().heightPixels;
        if (screenRect.centerY() < height * (100 - area) / 100f) {
            return;
        }
        play(screenRect);
    }

    /**
     * Plays a picture above the rect wherever it is (the settings screens' preview).
     */
    public void play(Rect screenRect) {
        if (animator == null) {
            return;
        }
        animator.cancel();
        load(paths.isEmpty() ? null : paths.get(random.nextInt(paths.size())));
        int width = decoder != null ? decoder.getWidth() : still.getIntrinsicWidth();
        int height = decoder != null ? decoder.getHeight() : still.getIntrinsicHeight();
        // The longer side becomes gifSize when the picture is larger, or always with gifForceScale.
        float scale = Math.max(width, height) > size || forceScale ? size / (float) Math.max(width, height) : 1f;
        int w = Math.round(width * scale);
        int h = Math.round(height * scale);
        int x = screenRect.centerX();
        int bottom = screenRect.centerY() - offset;
        dest.set(x - w / 2, bottom - h, x + w / 2, bottom);

        int length = decoder != null && playLength > 0 ? playLength : STILL_PLAY;
        animator.setDuration(onePlay ? (long) (length / speed) : duration);
        if (decoder != null) {
            showFrameAt(0);
        }
        running = true;
        animator.start();
    }

    /**
     * Advances the decoder to the frame shown at this time of the GIF's own clock (looping).
     */
    private void showFrameAt(float gifTime) {
        float t = gifTime % playLength;
        int index = 0;
        while (index < delays.length - 1 && t >= delays[index]) {
            t -= delays[index];
            index++;
        }
        while (frame == null || decoder.getCurrentFrameIndex() != index) {
            decoder.advance();
            frame = decoder.getNextFrame();
            if (frame == null) {
                return;
            }
        }
    }

    private void load(String path) {
        decoder = null;
        frame = null;
        still = null;
        if (path != null && new File(path).exists()) {
            try (InputStream in = new FileInputStream(path)) {
                StandardGifDecoder gif = new StandardGifDecoder(new GifBitmapProvider(new BitmapPoolAdapter()));
                if (gif.read(in, (int) new File(path).length()) == GifDecoder.STATUS_OK && gif.getFrameCount() > 0) {
                    delays = new int[gif.getFrameCount()];
                    playLength = 0;
                    for (int i = 0; i < delays.length; i++) {
                        delays[i] = gif.getDelay(i);
                        playLength += delays[i];
                    }
                    decoder = gif;
                    return;
                }
            } catch (IOException ignored) {
                // An unreadable file falls through to a still picture or the default one.
            }
            Bitmap bitmap = BitmapFactory.decodeFile(path);
            if (bitmap != null) {
                still = new BitmapDrawable(getResources(), bitmap);
                return;
            }
        }
        still = ContextCompat.getDrawable(getContext(), R.drawable.default_gif);
    }
}
