/*
 * ViewPager whose touch handling swallows IllegalArgumentException from the base class, reporting
 * the event as neither handled nor intercepted instead of crashing. Each call also prints a trace
 * line to standard output.
 */
package com.zenribex.airdiskhdd.ui.imagereader;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class ImageViewPager extends ViewPager {

    public ImageViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ImageViewPager(Context context) {
        super(context);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        try {
            System.out.println("test onTouchEvent");
            return super.onTouchEvent(ev);
        }catch (IllegalArgumentException ex){
        }
        // Reached only when the base call threw; false tells the parent the event was not
        // consumed.
        return false;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        try{
            boolean result  = super.onInterceptTouchEvent(ev);
            System.out.println("test onInterceptTouchEvent"+result+"action"+ev.getAction());
            return result;
        }catch (IllegalArgumentException ex){
        }
        // As above, false lets the children keep receiving the gesture after a failed intercept
        // check.
        return false;
    }
}
