/*
 * The caller's listener is kept in mListener as well as passed to CompoundButton, so
 * setCheckedNoEvent can detach it for one change and reattach it. onDraw takes the track radius
 * and knob size from the current height and reads isChecked each time, and setChecked invalidates
 * so a new state is drawn at once.
 */
package com.dm.xunlei.udisk.Network.View;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.CompoundButton;

import com.dm.xunlei.udisk.wificonnect.R;

/**
 * On/off switch: a rounded track, green when on and grey when off, with a white knob at the
 * right or left end. A tap toggles it and tells the listener; setCheckedNoEvent does not.
 */
public class SwitchButton extends CompoundButton {
    private static final int OFF_COLOR = 0xFFCCCCCC;
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mRect = new RectF();
    private final int mOnColor;
    private OnCheckedChangeListener mListener;

    public SwitchButton(Context context) {
        this(context, null);
    }

    public SwitchButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        mOnColor = context.getResources().getColor(R.color.main_green);
        setClickable(true);
        setBackground(null);
    }

    @Override
    public void setOnCheckedChangeListener(OnCheckedChangeListener listener) {
        mListener = listener;
        super.setOnCheckedChangeListener(listener);
    }

    @Override
    public void setChecked(boolean checked) {
        super.setChecked(checked);
        invalidate();
    }

    /**
     * The listener is reattached even when the state did not change, so later taps still report.
     */
    public void setCheckedNoEvent(boolean checked) {
        super.setOnCheckedChangeListener(null);
        setChecked(checked);
        super.setOnCheckedChangeListener(mListener);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        float density = getResources().getDisplayMetrics().density;
        // The default is 48 by 28 dp; resolveSize keeps an exact size from the layout and caps the
        // default at an at-most limit.
        setMeasuredDimension(resolveSize((int) (48 * density), widthMeasureSpec),
                resolveSize((int) (28 * density), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float w = getWidth();
        float h = getHeight();
        // Example: a height of 56 px gives radius 28 and a knob radius of 28 − 5.6 = 22.4 px,
        // centred 28 px from the chosen end, which leaves a rim of a tenth of the height.
        float r = h / 2;
        mPaint.setColor(isChecked() ? mOnColor : OFF_COLOR);
        mRect.set(0, 0, w, h);
        canvas.drawRoundRect(mRect, r, r, mPaint);
        mPaint.setColor(0xFFFFFFFF);
        canvas.drawCircle(isChecked() ? w - r : r, r, r - h / 10, mPaint);
    }
}
