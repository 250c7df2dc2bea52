/*
 * Measures itself as a square by giving ImageView the width spec for both sides and then setting
 * the measured height to the measured width.
 */
package com.zenribex.airdiskhdd.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * Square ImageView: its height always equals the width it is given.
 */
public class ImageViewSameHW extends ImageView {
    public ImageViewSameHW(Context context) {
        super(context);
    }

    public ImageViewSameHW(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ImageViewSameHW(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The height spec is never used, so the parent's height limit does not apply; an exact
        // width of 300 px gives a 300 x 300 view.
        super.onMeasure(widthMeasureSpec, widthMeasureSpec);
        setMeasuredDimension(getMeasuredWidth(), getMeasuredWidth());
    }
}
