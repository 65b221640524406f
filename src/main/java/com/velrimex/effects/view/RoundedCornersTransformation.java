/*
 * Scales the source bitmap to the requested size with Glide and clips it to a rounded rectangle
 * inset by margin, outlined in black when margin is positive. transform hands the work to the
 * static roundBitmap, which draws onto a bitmap taken from Glide's pool. updateDiskCacheKey ties
 * each cached result to radius and margin.
 */
package com.velrimex.effects.view;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;

import androidx.annotation.NonNull;

import com.bumptech.glide.load.Key;
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.bumptech.glide.util.Util;

import java.nio.ByteBuffer;
import java.security.MessageDigest;

public class RoundedCornersTransformation extends BitmapTransformation {
    private final static byte[] idBytes = RoundedCornersTransformation.class.getName().getBytes(Key.CHARSET);
    private final static String transformId = RoundedCornersTransformation.class.getName();
    private int radius;
    private int margin;

    public RoundedCornersTransformation(int radius, int margin) {
        this.radius = radius;
        this.margin = margin;
    }

    @Override
    protected Bitmap transform(@NonNull BitmapPool pool, @NonNull Bitmap source, int outWidth, int outHeight) {
        return roundBitmap(pool, source, outWidth, outHeight, radius, margin);
    }

    @Override
    public int hashCode() {
        return Util.hashCode(transformId.hashCode());
    }

    public static Bitmap roundBitmap(@NonNull BitmapPool pool, Bitmap bitmap, int outWidth, int outHeight, int cornerRadius, int margin) {
        if (bitmap == null) {
            return null;
        } else {
            int width = bitmap.getWidth();
            int height = bitmap.getHeight();
            Matrix matrix = new Matrix();
            // Width and height are scaled separately, so the aspect ratio is not kept: a 200×100
            // source drawn into 100×100 scales by 0.5 and 1.0.
            matrix.setScale((1f * outWidth) / width, (1f * outHeight) / height);
            Bitmap outBitmap = pool.get(outWidth, outHeight, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(outBitmap);
            Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            // CLAMP repeats edge pixels wherever the drawn area would reach past the scaled
            // bitmap.
            BitmapShader shader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
            shader.setLocalMatrix(matrix);
            paint.setShader(shader);
            // The rectangle is inset by margin on every side, so outWidth 100 with margin 4 spans
            // 4 to 96, and pixels outside it are not painted.
            RectF rectF = new RectF(margin, margin, outWidth - margin, outHeight - margin);
            canvas.drawRoundRect(rectF, cornerRadius, cornerRadius, paint);
            if (margin > 0) {
                paint = new Paint(Paint.ANTI_ALIAS_FLAG);
                paint.setColor(Color.BLACK);
                paint.setStyle(Paint.Style.STROKE);
                // A stroke is centred on the path, so a stroke of width margin covers half a
                // margin outside the rectangle and half a margin over the image's edge.
                paint.setStrokeWidth(margin);
                canvas.drawRoundRect(rectF, cornerRadius, cornerRadius, paint);
            }
            return outBitmap;
        }
    }

    @Override
    public void updateDiskCacheKey(@NonNull MessageDigest messageDigest) {
        messageDigest.update(idBytes);
        // The cache key is the class-name bytes followed by radius and margin as four big-endian
        // bytes each. For example, radius 8 and margin 4 add 00 00 00 08 00 00 00 04.
        messageDigest.update(ByteBuffer.allocate(8).putInt(radius).putInt(margin).array());
    }
}
