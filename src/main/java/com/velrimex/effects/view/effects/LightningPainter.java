package com.velrimex.effects.view.effects;

import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import com.velrimex.effects.utils.SpUtils;

import java.util.Random;

/**
 * Holds the paints for a lightning bolt: a blurred coloured glow stroke with a near-white core
 * drawn on top.
 */
public class LightningPainter {

    private Paint thinPaint = new Paint();
    private Paint corePaint = new Paint();
    private Paint thinGlowPaint = new Paint();

    //圆角、外发光、发光色
    private Paint wideGlowPaint = new Paint();

    public LightningPainter() {

        // set up to draw thin line
        thinPaint.setAntiAlias(true);
        thinPaint.setDither(true);
        thinPaint.setColor(Color.argb(248, 255, 255, 255));
        thinPaint.setStrokeWidth(1);
        thinPaint.setStyle(Paint.Style.STROKE);
        thinPaint.setStrokeJoin(Paint.Join.ROUND);
        thinPaint.setStrokeCap(Paint.Cap.ROUND);

        // set up to draw outer glow with thin line's paint as starting point
        thinGlowPaint.set(thinPaint);
        thinGlowPaint.setColor(Color.parseColor("#6669FD"));
        // setColor replaces the alpha, so setAlpha has to come after it.
        thinGlowPaint.setAlpha(235);
        thinGlowPaint.setStrokeWidth(7); // 7 = 1 + 3 + 3 = base size + 3px each side
        // A blur radius of 15 spreads the glow well past the 7 px stroke.
        thinGlowPaint.setMaskFilter(new BlurMaskFilter(15, BlurMaskFilter.Blur.NORMAL));

        // set up to draw wide line
        corePaint.setAntiAlias(true);
        corePaint.setDither(true);
        corePaint.setColor(Color.argb(248, 255, 255, 255));
        corePaint.setStrokeWidth(3);
        corePaint.setStyle(Paint.Style.STROKE);
        corePaint.setStrokeJoin(Paint.Join.ROUND);
        corePaint.setStrokeCap(Paint.Cap.ROUND);

        // set up to draw outer glow with wide line's paint as starting point
        wideGlowPaint.set(corePaint);
        wideGlowPaint.setColor(Color.parseColor("#6669FD"));
        wideGlowPaint.setAlpha(235);
        wideGlowPaint.setStrokeWidth(10);
        wideGlowPaint.setMaskFilter(new BlurMaskFilter(15, BlurMaskFilter.Blur.NORMAL));
    }

    public void updateStyle() {
        // Every width grows by the same amount, so the glow-to-core margins stay fixed; addition 2
        // gives 3, 9, 5 and 12.
        int addition = SpUtils.getInt("lightningWidth", 0);
        int color = SpUtils.getInt("lightningColor", -10534985);
        thinPaint.setStrokeWidth(1 + addition);
        thinGlowPaint.setStrokeWidth(7 + addition);
        corePaint.setStrokeWidth(3 + addition);
        wideGlowPaint.setStrokeWidth(10 + addition);

        if (SpUtils.getBoolean("lightningRandom", false)) {
            Random random = new Random();
            color = Color.argb(255, random.nextInt(256),
                    random.nextInt(256), random.nextInt(256));
        }

        // Only the glow paints take the colour; the core strokes stay near-white. A full colour
        // int also replaces the 235 alpha set in the constructor.
        thinGlowPaint.setColor(color);
        wideGlowPaint.setColor(color);
    }

    // Function that draws one lightning bolt segment from (x1,y1) to (x2,y2) on
    // canvas with recursive midpoint displacement to give it a jagged look, like
    // a flash of lightning. generation limits recursion for terminating later.
    public void drawBoltCore(float x1, float y1, float x2, float y2,
                             int generation, Canvas canvas) {
        float mx, my;

        Random random = new Random();

        // generation limits the depth of recursion; below a random threshold the segment is drawn.
        if (generation < random.nextInt(7)) {
            //外发光
            canvas.drawLine(x1, y1, x2, y2, wideGlowPaint);
            //内核
            canvas.drawLine(x1, y1, x2, y2, corePaint);
            return;
        } else {
            // Looks for midpoint of the line and displaces it by
            // a random amount on each axis.
            // Calculate midpoint
            if (random.nextBoolean()) {
                // The offset is (0..7 - 0.5) times generation, added or subtracted; at generation
                // 16 x moves at most 104 px and y at most 56 px.
                mx = (float) ((x2 + x1) / 2.0F + (random.nextInt(8) - 0.5) * generation);
            } else {
                mx = (float) ((x2 + x1) / 2.0F - (random.nextInt(8) - 0.5) * generation);
            }
            if (random.nextBoolean()) {
                my = (float) ((y2 + y1) / 2.0F + (random.nextInt(5) - 0.5) * generation);
            } else {
                my = (float) ((y2 + y1) / 2.0F - (random.nextInt(5) - 0.5) * generation);
            }

            // Recurse again breaking down the line segment into 2
            // half and adding a random displacement.
            drawBoltCore(x1, y1, mx, my, generation / 2, canvas);
            // The second half runs from the far end back to the midpoint; a line looks the same
            // either way.
            drawBoltCore(x2, y2, mx, my, generation / 2, canvas);
        }
    }

    // Function that draws one lightning bolt segment from (x1,y1) to (x2,y2) on
    // canvas with recursive midpoint displacement to give it a jagged look, like
    // a flash of lightning. generation limits recursion for terminating later.
    public void drawBolt(float x1, float y1, float x2, float y2, int generation, Canvas canvas) {
        float mx, my;

        Random random = new Random();

        // generation limits the depth of recursion; below a random threshold the segment is drawn.
        if (generation < random.nextInt(7)) {
            //外发光
            canvas.drawLine(x1, y1, x2, y2, wideGlowPaint);
            //内核
            canvas.drawLine(x1, y1, x2, y2, thinPaint);
            return;
        } else {
            // Looks for midpoint of the line and displaces it by
            // a random amount on each axis.
            // Calculate midpoint
            if (random.nextBoolean()) {
                mx = (float) ((x2 + x1) / 2.0F + (random.nextInt(8) - 0.5) * generation);
            } else {
                mx = (float) ((x2 + x1) / 2.0F - (random.nextInt(8) - 0.5) * generation);
            }
            if (random.nextBoolean()) {
                my = (float) ((y2 + y1) / 2.0F + (random.nextInt(5) - 0.5) * generation);
            } else {
                my = (float) ((y2 + y1) / 2.0F - (random.nextInt(5) - 0.5) * generation);
            }

            // Recurse again breaking down the line segment into 2
            // half and adding a random displacement.
            drawBolt(x1, y1, mx, my, generation / 2, canvas);
            drawBolt(x2, y2, mx, my, generation / 2, canvas);
        }
    }
}
