/*
 * Both constructors end in the themed one, which builds the content in code as a horizontal row of
 * a spinner and the wait text. Back and outside touches are ignored, so whoever shows it must call
 * dismiss.
 */
package com.dm.xunlei.udisk.Network.Dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dm.xunlei.udisk.wificonnect.R;

/**
 * A spinner with "Please wait" that the user cannot cancel; shown while a network operation runs.
 */
public class WaitProgressDialog extends Dialog {

    public WaitProgressDialog(Context context) {
        this(context, R.style.dm_lib_wifi_Dialog);
    }

    public WaitProgressDialog(Context context, int theme) {
        super(context, theme);
        // 24 dp in pixels, e.g. 48 px at density 2.0. It pads the row on every side and separates
        // the text from the spinner.
        int pad = (int) (24 * context.getResources().getDisplayMetrics().density);
        LinearLayout layout = new LinearLayout(context);
        layout.setGravity(Gravity.CENTER_VERTICAL);
        layout.setPadding(pad, pad, pad, pad);
        layout.addView(new ProgressBar(context));
        TextView text = new TextView(context);
        text.setText(R.string.settings_please_wait);
        text.setPadding(pad, 0, 0, 0);
        layout.addView(text);
        setContentView(layout);
        setCancelable(false);
        setCanceledOnTouchOutside(false);
    }
}
