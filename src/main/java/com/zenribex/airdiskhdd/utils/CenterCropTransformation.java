package com.zenribex.airdiskhdd.utils;

import android.content.Context;
import android.graphics.Bitmap;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;

import java.security.MessageDigest;

public class CenterCropTransformation extends BitmapTransformation {
    private static final String ID = "CenterCropTransformation.1";
    private static final byte[] ID_BYTES = ID.getBytes(CHARSET);

    public CenterCropTransformation(Context context) {
        super(context);

    }

    public CenterCropTransformation(BitmapPool pool) {
        super(pool);
    }

    /**
     * Crops a square whose side is the shorter output side, centred along the longer side. For
     * example, an 800x600 output gives x=100 and a 600x600 region. createBitmap throws if that
     * region exceeds toTransform.
     */
    @Override
    protected Bitmap transform(BitmapPool pool, Bitmap toTransform, int outWidth, int outHeight) {
        boolean isHorizontal =false;
        if(outWidth>outHeight){
            isHorizontal =true;
        }
        Bitmap newBitmap =null;
        if(isHorizontal){
            int x = (outWidth-outHeight)/2;
            newBitmap = Bitmap.createBitmap(toTransform,x,0,outHeight,outHeight);
        }else{
            int y = (outHeight-outWidth)/2;
            newBitmap = Bitmap.createBitmap(toTransform,0,y,outWidth,outWidth);
        }
        return newBitmap;
    }

    /**
     * All instances are equal and share one cache key, so ID must change whenever the crop output
     * changes.
     */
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
