// Stand-in for the patched subsampling-scale-image-view: an ImageView that shows a (downsampled)
// image fitted inside the view, zooms by pinch and double tap up to the maximum scale (screen
// pixels per image pixel), pans when zoomed, and reports confirmed single taps.
package com.davemorrissey.labs.subscaleview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

import java.io.InputStream;

/**
 * Unlike the library, which extends View and draws tiles decoded at several sample sizes, this
 * stub is an ImageView holding one bitmap, sampled down by powers of two until its longer side is
 * at most 2048; for example, a 5000-pixel side gives inSampleSize 4 and 1250 pixels.
 */
public class SubsamplingScaleImageView extends ImageView {
    public static final int SCALE_TYPE_CENTER_INSIDE = 1;
    private static final int MAX_SIDE = 2048;
    private final Matrix matrix = new Matrix();
    private final GestureDetector gestures;
    private final ScaleGestureDetector scaleGestures;
    private int minimumScaleType = SCALE_TYPE_CENTER_INSIDE;
    private float minScale, maxScale = 2, doubleTapZoomScale = 1;
    private boolean zoomEnabled = true;
    private float scale, transX, transY;
    private int sample = 1;
    private OnSingleTapConfirmedListener singleTapListener;

    public SubsamplingScaleImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScaleType(ScaleType.MATRIX);
        gestures = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                return true;
            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                if (singleTapListener != null) {
                    singleTapListener.onSingleTapConfirmed();
                }
                return true;
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                if (zoomEnabled && getDrawable() != null) {
                    // The scale changes at once; the library animates double-tap zoom.
                    zoomTo(scale < doubleTapZoomScale * 0.9f ? doubleTapZoomScale : minimumScale(), e.getX(), e.getY());
                }
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float dx, float dy) {
                // Panning stops when the finger lifts; the library keeps moving with a fling.
                transX -= dx;
                transY -= dy;
                applyMatrix();
                return true;
            }
        });
        scaleGestures = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                if (zoomEnabled) {
                    zoomTo(scale * detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
                }
                return true;
            }
        });
    }

    public void setMinimumScaleType(int scaleType) {
        minimumScaleType = scaleType;
    }

    public void setMinScale(float minScale) {
        this.minScale = minScale;
    }

    public void setMaxScale(float maxScale) {
        this.maxScale = maxScale;
    }

    public void setDoubleTapZoomScale(float scale) {
        doubleTapZoomScale = scale;
    }

    public void setZoomEnabled(boolean enabled) {
        zoomEnabled = enabled;
    }

    public void setOnSingleTapConfirmedListener(OnSingleTapConfirmedListener listener) {
        singleTapListener = listener;
    }

    /**
     * The decode runs synchronously on the calling thread, and a failure is only printed, leaving
     * no image; the library loads in a background task and reports errors to its image event
     * listener.
     */
    public void setImage(ImageSource source) {
        Bitmap bitmap = null;
        BitmapFactory.Options options = new BitmapFactory.Options();
        try {
            options.inJustDecodeBounds = true;
            try (InputStream in = getContext().getContentResolver().openInputStream(source.uri)) {
                BitmapFactory.decodeStream(in, null, options);
            }
            options.inSampleSize = 1;
            while (Math.max(options.outWidth, options.outHeight) / options.inSampleSize > MAX_SIDE) {
                options.inSampleSize *= 2;
            }
            options.inJustDecodeBounds = false;
            try (InputStream in = getContext().getContentResolver().openInputStream(source.uri)) {
                bitmap = BitmapFactory.decodeStream(in, null, options);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        sample = bitmap == null ? 1 : options.inSampleSize;
        scale = 0;
        transX = 0;
        transY = 0;
        setImageBitmap(bitmap);
    }

    // Smallest scale (screen pixels per source pixel): the whole image fits inside the view.
    private float minimumScale() {
        Drawable d = getDrawable();
        float fit = Math.min(getWidth() / (float) (d.getIntrinsicWidth() * sample),
                getHeight() / (float) (d.getIntrinsicHeight() * sample));
        return minimumScaleType == SCALE_TYPE_CENTER_INSIDE ? fit : minScale;
    }

    private void zoomTo(float newScale, float focusX, float focusY) {
        if (getDrawable() == null) {
            return;
        }
        float min = minimumScale();
        newScale = Math.max(min, Math.min(Math.max(min, maxScale), newScale));
        float ratio = newScale / scale;
        transX += (getWidth() / 2f + transX - focusX) * (ratio - 1);
        transY += (getHeight() / 2f + transY - focusY) * (ratio - 1);
        scale = newScale;
        applyMatrix();
    }

    // Centres the image at the current scale plus pan, keeping it from leaving the view.
    private void applyMatrix() {
        Drawable d = getDrawable();
        int vw = getWidth(), vh = getHeight();
        if (d == null || vw == 0 || vh == 0 || d.getIntrinsicWidth() <= 0) {
            return;
        }
        if (scale <= 0) {
            scale = minimumScale();
        }
        float s = scale * sample;
        float w = d.getIntrinsicWidth() * s, h = d.getIntrinsicHeight() * s;
        float maxX = Math.max(0, (w - vw) / 2), maxY = Math.max(0, (h - vh) / 2);
        transX = Math.max(-maxX, Math.min(maxX, transX));
        transY = Math.max(-maxY, Math.min(maxY, transY));
        matrix.setScale(s, s);
        matrix.postTranslate((vw - w) / 2 + transX, (vh - h) / 2 + transY);
        setImageMatrix(matrix);
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        applyMatrix();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        applyMatrix();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        scaleGestures.onTouchEvent(event);
        gestures.onTouchEvent(event);
        if (getDrawable() != null && scale > minimumScale()) {
            getParent().requestDisallowInterceptTouchEvent(true);
        }
        return true;
    }

    public interface OnSingleTapConfirmedListener {
        void onSingleTapConfirmed();
    }
}
