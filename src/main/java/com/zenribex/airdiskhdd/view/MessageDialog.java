/*
 * Builds on UDiskBaseDialog: initView gets the button type and the message body layout, and the
 * message and second-line views are then looked up in the custom view. setSubContent and
 * setSubWebLinkContent show the second line. The color, underline and click setters only change
 * how it looks or acts. The dialog closes on Back but not on touches outside.
 */
package com.zenribex.airdiskhdd.view;

import android.content.Context;
import android.graphics.Paint;
import android.text.SpannableStringBuilder;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.TextView;

import com.zenribex.airdiskhdd.R;

/**
 * Title, message and an optional second line (an address or a text with links), with one or two
 * buttons (two by default).
 */
public class MessageDialog extends UDiskBaseDialog {
    private TextView mMessage;
    private TextView mSubContent;

    public MessageDialog(Context context) {
        // With no button type given, the dialog gets two buttons.
        this(context, TYPE_TWO_BUTTON);
    }

    public MessageDialog(Context context, int buttonType) {
        super(context);
        // The views below are looked up in getCustomView() after initView has received this body
        // layout.
        super.initView(buttonType, R.layout.dialog_message_body);
        mMessage = (TextView) getCustomView().findViewById(R.id.dialog_msg);
        mSubContent = (TextView) getCustomView().findViewById(R.id.udlg_sub_content);
        setCancelable(true);
        setCanceledOnTouchOutside(false);
    }

    public void setMessage(CharSequence message) {
        mMessage.setText(message);
    }

    public void setSubContent(String text) {
        mSubContent.setText(text);
        mSubContent.setVisibility(View.VISIBLE);
    }

    /**
     * LinkMovementMethod makes the clickable spans in the text respond to taps; setSubContent does
     * not set it.
     */
    public void setSubWebLinkContent(SpannableStringBuilder text) {
        mSubContent.setText(text);
        mSubContent.setMovementMethod(LinkMovementMethod.getInstance());
        mSubContent.setVisibility(View.VISIBLE);
    }

    /**
     * Takes a color resource id, not a color value, and resolves it through Resources.getColor.
     */
    public void setSubContentColor(int colorRes) {
        mSubContent.setTextColor(getContext().getResources().getColor(colorRes));
    }

    public void setSubContentUnderLine() {
        // OR-ing the flag keeps the paint flags that are already set.
        mSubContent.setPaintFlags(mSubContent.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
    }

    /**
     * Click on the second line (e.g. the mail address).
     */
    public void setMessageListener(View.OnClickListener listener) {
        mSubContent.setOnClickListener(listener);
    }

    public interface TextClickListener {
        void onClick();
    }
}
