/*
 * Draws everything in onDraw from the view size, mStatus and mProgress. The setters only store a
 * value and call invalidate to trigger a redraw. A new view shows the End triangle with an empty
 * ring.
 */
package com.zenribex.airdiskhdd.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * Round progress button of a transfer: a ring filled to the progress (0..100) around a pause
 * sign while the transfer runs (Starting) or a start triangle while it stands (End).
 */
public class ButtonCircleProgressBar extends View {

    public enum Status {
        Starting, End
    }

    /**
     * The paint, oval and path are reused on every draw, so onDraw allocates nothing.
     */
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mOval = new RectF();
    private final Path mPath = new Path();
    private Status mStatus = Status.End;
    private int mProgress;

    public ButtonCircleProgressBar(Context context) {
        super(context);
    }

    public ButtonCircleProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public Status getStatus() {
        return mStatus;
    }

    public void setStatus(Status status) {
        mStatus = status;
        invalidate();
    }

    public int getProgress() {
        return mProgress;
    }

    public void setProgress(int progress) {
        // Clamped to 0..100, so 150 draws as 100 and -5 as 0.
        mProgress = Math.max(0, Math.min(100, progress));
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Example: in a 120x100 view, size is 100 and stroke is about 8.3. That gives r ≈ 41.7, so
        // r plus half the stroke (about 45.8) stays inside the 50-pixel half-size.
        float size = Math.min(getWidth(), getHeight());
        float stroke = size / 12;
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        float r = size / 2 - stroke;
        mOval.set(cx - r, cy - r, cx + r, cy + r);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeWidth(stroke);
        mPaint.setColor(0xFFDDDDDD);
        canvas.drawOval(mOval, mPaint);
        mPaint.setColor(0xFF3A8EE6);
        // The sweep starts at -90 degrees (12 o'clock) and runs clockwise. Progress 25 sweeps 360
        // * 25 / 100 = 90 degrees, computed in float.
        canvas.drawArc(mOval, -90, 360f * mProgress / 100, false, mPaint);
        // The colour is not reset, so the icon fills in the same blue as the progress arc.
        mPaint.setStyle(Paint.Style.FILL);
        float s = r / 2.5f;
        if (mStatus == Status.Starting) {
            // Two bars, each 2s/3 wide, leave a gap of 2s/3 centred on cx.
            canvas.drawRect(cx - s, cy - s, cx - s / 3, cy + s, mPaint);
            canvas.drawRect(cx + s / 3, cy - s, cx + s, cy + s, mPaint);
        } else {
            mPath.reset();
            // A right-pointing triangle whose left edge sits at 0.7s left of centre and whose tip
            // is at s right of centre.
            mPath.moveTo(cx - s * 0.7f, cy - s);
            mPath.lineTo(cx + s, cy);
            mPath.lineTo(cx - s * 0.7f, cy + s);
            mPath.close();
            canvas.drawPath(mPath, mPaint);
        }
    }
}
