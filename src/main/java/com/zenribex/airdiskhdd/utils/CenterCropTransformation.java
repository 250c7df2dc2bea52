/*
 * Glide bitmap transformation that center-crops each image to a square whose side is the shorter
 * requested output side. All instances count as equal. The fixed ID string feeds both hashCode and
 * the disk cache key, so cached results are shared across instances and changing ID invalidates
 * them.
 */
package com.zenribex.airdiskhdd.utils;

import android.content.Context;
import android.graphics.Bitmap;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.bumptech.glide.load.resource.bitmap.TransformationUtils;

import java.security.MessageDigest;

public class CenterCropTransformation extends BitmapTransformation {
    /**
     * Must change whenever transform's output changes, or stale cached bitmaps will be reused.
     */
    private static final String ID = "CenterCropTransformation.2";
    private static final byte[] ID_BYTES = ID.getBytes(CHARSET);

    public CenterCropTransformation(Context context) {
        super(context);

    }

    public CenterCropTransformation(BitmapPool pool) {
        super(pool);
    }

    /**
     * Crops a square whose side is the shorter output side, centred along the longer side. For
     * example, an 800x600 output gives a 600x600 square, scaled from the centre of toTransform.
     */
    @Override
    protected Bitmap transform(BitmapPool pool, Bitmap toTransform, int outWidth, int outHeight) {
        boolean isHorizontal =false;
        // Equal sides take the else branch, so a 500x500 output crops to 500x500.
        if(outWidth>outHeight){
            isHorizontal =true;
        }
        Bitmap newBitmap =null;
        if(isHorizontal){
            newBitmap = TransformationUtils.centerCrop(pool, toTransform, outHeight, outHeight);
        }else{
            newBitmap = TransformationUtils.centerCrop(pool, toTransform, outWidth, outWidth);
        }
        return newBitmap;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof CenterCropTransformation;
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
