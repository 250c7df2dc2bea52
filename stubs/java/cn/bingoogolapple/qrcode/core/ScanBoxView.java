// Stand-in for BGA QRCode's ScanBoxView: the framing box and tip text drawn over the camera preview.
package cn.bingoogolapple.qrcode.core;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.View;

public class ScanBoxView extends View {
    private final Paint boxPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Rect box = new Rect();
    private String tipText = "";
    private boolean isBarcode;

    public ScanBoxView(Context context) {
        super(context);
        float density = getResources().getDisplayMetrics().density;
        boxPaint.setStyle(Paint.Style.STROKE);
        boxPaint.setStrokeWidth(2 * density);
        boxPaint.setColor(Color.WHITE);
        textPaint.setColor(Color.WHITE);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTextSize(14 * density);
    }

    public void setQRCodeTipText(String text) {
        tipText = text == null ? "" : text;
        invalidate();
    }

    public void setIsBarcode(boolean barcode) {
        isBarcode = barcode;
        invalidate();
    }

    /**
     * The library's box animates a scan line and takes its colours and sizes from qrcv_
     * attributes; this stub always draws a still white rectangle two thirds the width of the
     * shorter side.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        int side = Math.min(getWidth(), getHeight()) * 2 / 3;
        int boxHeight = isBarcode ? side / 2 : side;
        int left = (getWidth() - side) / 2;
        int top = (getHeight() - boxHeight) / 2;
        box.set(left, top, left + side, top + boxHeight);
        canvas.drawRect(box, boxPaint);
        canvas.drawText(tipText, getWidth() / 2f, box.bottom + textPaint.getTextSize() * 2, textPaint);
    }
}
