/*
 * A message dialog: the base frame with a single text body, filled through setContent or styled
 * through getTextView; the title and buttons come from the base class setters.
 */
package com.zenribex.airdiskhdd.view;

import android.content.Context;
import android.widget.TextView;

import com.zenribex.airdiskhdd.R;

/**
 * Title, a text and one or two buttons.
 */
public class UDiskTextViewDialog extends UDiskBaseDialog {
    private TextView mTextView;

    public UDiskTextViewDialog(Context context, int buttonType) {
        super(context);
        super.initView(buttonType, R.layout.dialog_message_body);
        mTextView = (TextView) getCustomView().findViewById(R.id.dialog_msg);
    }

    public void setContent(String content) {
        mTextView.setText(content);
    }

    public TextView getTextView() {
        return mTextView;
    }
}
