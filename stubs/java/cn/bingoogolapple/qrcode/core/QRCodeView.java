// Stand-in for BGA QRCode's QRCodeView: a camera view whose camera frames are read from the image
// file named by the system property "qrcode.frame" (no frames when unset). While spotting, each
// frame is decoded and the first code found goes to the delegate on the main thread.
package cn.bingoogolapple.qrcode.core;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import cn.bingoogolapple.qrcode.zxing.QRCodeDecoder;

/**
 * The library's QRCodeView is abstract and leaves decoding to ZXingView or ZBarView; this stub is
 * concrete and decodes frames itself with QRCodeDecoder.
 */
public class QRCodeView extends RelativeLayout {
    private static final long FRAME_INTERVAL_MS = 500;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final ImageView preview;
    private final ScanBoxView scanBoxView;
    private Delegate delegate;
    private boolean cameraOpen;
    private boolean spotting;
    private Boolean dark;

    private final Runnable frameTask = new Runnable() {
        @Override
        public void run() {
            if (!cameraOpen || !spotting) {
                return;
            }
            Bitmap frame = readFrame();
            checkBrightness(frame);
            String result = frame == null ? null : QRCodeDecoder.syncDecodeQRCode(frame);
            if (result != null) {
                spotting = false;
                if (delegate != null) {
                    delegate.onScanQRCodeSuccess(result);
                }
            } else {
                handler.postDelayed(this, FRAME_INTERVAL_MS);
            }
        }
    };

    public QRCodeView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public QRCodeView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        preview = new ImageView(context);
        preview.setScaleType(ImageView.ScaleType.CENTER_CROP);
        addView(preview, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        scanBoxView = new ScanBoxView(context);
        addView(scanBoxView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        scanBoxView.setVisibility(GONE);
    }

    public void setDelegate(Delegate delegate) {
        this.delegate = delegate;
    }

    public ScanBoxView getScanBoxView() {
        return scanBoxView;
    }

    private Bitmap readFrame() {
        String path = System.getProperty("qrcode.frame");
        return path == null ? null : BitmapFactory.decodeFile(path);
    }

    private void checkBrightness(Bitmap frame) {
        if (frame == null || delegate == null) {
            return;
        }
        long sum = 0;
        int samples = 0;
        for (int y = 0; y < frame.getHeight(); y += Math.max(1, frame.getHeight() / 10)) {
            for (int x = 0; x < frame.getWidth(); x += Math.max(1, frame.getWidth() / 10), samples++) {
                int c = frame.getPixel(x, y);
                sum += (((c >> 16) & 0xff) * 299 + ((c >> 8) & 0xff) * 587 + (c & 0xff) * 114) / 1000;
            }
        }
        boolean isDark = sum / Math.max(1, samples) < 60;
        if (dark == null || dark != isDark) {
            dark = isDark;
            delegate.onCameraAmbientBrightnessChanged(isDark);
        }
    }

    /**
     * When the frame property is unset, this stub counts the camera as open with an empty preview
     * and never finds a code, whereas the library's view opens the device camera.
     */
    public void startCamera() {
        if (cameraOpen) {
            return;
        }
        String path = System.getProperty("qrcode.frame");
        Bitmap frame = readFrame();
        if (path != null && frame == null) {
            if (delegate != null) {
                delegate.onScanQRCodeOpenCameraError();
            }
            return;
        }
        cameraOpen = true;
        preview.setImageBitmap(frame);
    }

    public void startSpotAndShowRect() {
        scanBoxView.setVisibility(VISIBLE);
        if (cameraOpen && !spotting) {
            spotting = true;
            handler.post(frameTask);
        }
    }

    public void stopCamera() {
        spotting = false;
        cameraOpen = false;
        handler.removeCallbacks(frameTask);
        scanBoxView.setVisibility(GONE);
        preview.setImageDrawable(null);
    }

    public void onDestroy() {
        stopCamera();
        delegate = null;
    }

    public interface Delegate {
        void onScanQRCodeSuccess(String result);

        void onCameraAmbientBrightnessChanged(boolean isDark);

        void onScanQRCodeOpenCameraError();
    }
}
