/*
 * Glide transformation that copies a thumbnail into a pooled bitmap of the same size and paints a
 * half-transparent black disc with a white play triangle at its centre. The equals, hashCode and
 * updateDiskCacheKey methods all depend on the one ID constant. Glide therefore treats every
 * instance as the same transformation in its memory and disk cache keys.
 */
package com.zenribex.airdiskhdd.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;

import java.security.MessageDigest;

/**
 * Marks a video thumbnail: a dark disc with a white play triangle drawn over its centre.
 */
public class VideoBitmapTransformation extends BitmapTransformation {
    /**
     * Changing this string changes the disk cache key, so thumbnails cached under the old key stop
     * matching.
     */
    private static final String ID = "com.zenribex.airdiskhdd.utils.VideoBitmapTransformation.1";
    private static final byte[] ID_BYTES = ID.getBytes(CHARSET);

    public VideoBitmapTransformation(Context context) {
        super(context);
    }

    @Override
    protected Bitmap transform(BitmapPool pool, Bitmap toTransform, int outWidth, int outHeight) {
        int w = toTransform.getWidth();
        int h = toTransform.getHeight();
        // outWidth and outHeight are ignored, so the result keeps the source size. When the source
        // reports no config, ARGB_8888 is used instead.
        Bitmap result = pool.get(w, h, toTransform.getConfig() != null ? toTransform.getConfig() : Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);
        canvas.drawBitmap(toTransform, 0, 0, null);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        // Example: a 300x200 thumbnail gives r = 200/6 ≈ 33.3 and a centre of (150,100). The
        // triangle then spans x from cx - r/3 to cx + r/2 and y from cy - r/2 to cy + r/2.
        float r = Math.min(w, h) / 6f;
        float cx = w / 2f;
        float cy = h / 2f;
        paint.setColor(0x80000000);
        canvas.drawCircle(cx, cy, r, paint);
        Path play = new Path();
        play.moveTo(cx - r / 3, cy - r / 2);
        play.lineTo(cx - r / 3, cy + r / 2);
        play.lineTo(cx + r / 2, cy);
        play.close();
        paint.setColor(0xFFFFFFFF);
        canvas.drawPath(play, paint);
        return result;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof VideoBitmapTransformation;
    }

    @Override
    public int hashCode() {
        return ID.hashCode();
    }

    @Override
    public void updateDiskCacheKey(MessageDigest messageDigest) {
        messageDigest.update(ID_BYTES);
    }
}
