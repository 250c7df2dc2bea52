/*
 * Builds on UDiskBaseDialog with a progress body layout, and setProgress updates the bar and the
 * percent label together. The constructor that takes a button type is private, so a Builder's
 * style reaches initView only through build(), and the one-argument constructor always uses one
 * button. Neither Back nor a touch outside closes the dialog.
 */
package com.zenribex.airdiskhdd.view;

import android.content.Context;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.zenribex.airdiskhdd.R;

/**
 * Percentage progress dialog. Back does not close it; with the one-button style the left button
 * does.
 */
public class ProgressDialog extends UDiskBaseDialog {
    private ProgressBar mProgressBar;
    private TextView mProgressNum;

    public ProgressDialog(Context context) {
        this(context, TYPE_ONE_BUTTON);
    }

    /**
     * buttonType is passed straight to initView, so it sets how many buttons the base dialog
     * shows.
     */
    private ProgressDialog(Context context, int buttonType) {
        super(context);
        super.initView(buttonType, R.layout.dialog_progress_body);
        mProgressBar = (ProgressBar) getCustomView().findViewById(R.id.dialog_progress);
        mProgressNum = (TextView) getCustomView().findViewById(R.id.dialog_progress_num);
        setCancelable(false);
        setCanceledOnTouchOutside(false);
    }

    public void setProgress(int progress) {
        mProgressBar.setProgress(progress);
        // The label shows the number as given, so 42 becomes "42%".
        mProgressNum.setText(progress + "%");
    }

    /**
     * Takes a drawable resource id, not a color, and applies it to the dialog's root view.
     */
    public void setBackGroundColor(int drawableRes) {
        getRootView().setBackgroundResource(drawableRes);
    }

    public static class Builder {
        private final Context context;
        /**
         * The default matches the one-argument constructor.
         */
        private int style = TYPE_ONE_BUTTON;
        private String title;

        public Builder(Context context) {
            this.context = context;
        }

        /**
         * The number of buttons: 0 for none.
         */
        public Builder setStyle(int style) {
            this.style = style;
            return this;
        }

        public Builder setTitler(String title) {
            this.title = title;
            return this;
        }

        public ProgressDialog build() {
            ProgressDialog dialog = new ProgressDialog(context, style);
            // Without a title, the base dialog's default title content is left as it is.
            if (title != null) {
                dialog.setTitleContent(title);
            }
            return dialog;
        }
    }
}
