/*
 * Progress dialog built on UDiskBaseDialog with a one-button layout that the back key cannot
 * close; it shows a bar with a percent label and a message.
 */
package com.galmevia.util;

import android.content.Context;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.galmevia.api.R;

public class MyProgressDialog extends UDiskBaseDialog {

    public MyProgressDialog(Context context) {
        super(context);
        initView(TYPE_ONE_BUTTON, R.layout.dialog_progress_temp);
        setCancelable(false);
    }

    /**
     * The value is set on the bar and also written as text, e.g. 42 shows "42%".
     */
    public void setProgress(int progress) {
        View customView = this.getCustomView();
        ProgressBar progressBar = (ProgressBar) customView.findViewById(R.id.dialog_progress);
        progressBar.setProgress(progress);
        // The label is looked up on the dialog itself, while the bar comes from the custom view.
        TextView progressNumView = (TextView) MyProgressDialog.this.findViewById(R.id.dialog_progress_num);
        progressNumView.setText(progress + "%");
    }

    public void setMessage(CharSequence text) {
        View customView = this.getCustomView();
        TextView textView = (TextView) customView.findViewById(R.id.dialog_msg);
        textView.setText(text);
    }
}
