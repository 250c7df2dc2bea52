package com.zenribex.airdiskhdd.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;

/**
 * Album cell: takes every touch itself, so a tap anywhere on the cover pictures is one click on
 * the album.
 */
public class PicFolderFrameLayout extends FrameLayout {
    public PicFolderFrameLayout(Context context) {
        super(context);
    }

    public PicFolderFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PicFolderFrameLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return true;
    }
}
