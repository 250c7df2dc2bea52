/*
 * Message dialog with a scrolling message layout, a help text that reports taps, and a hook for
 * the checkbox listener. Both constructors allow cancelling but not by touching outside. Only the
 * constructor taking a button type wires up the help text; with the other, dialogHelp stays null.
 */
package com.zenribex.airdiskhdd.view;

import android.content.Context;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.zenribex.airdiskhdd.R;

public class ScrollMessageDialog extends UDiskBaseDialog {

    private MessageDialog.TextClickListener clickListener;
    private TextView dialogHelp;

    public ScrollMessageDialog(Context context) {
        super(context);
        super.initView(TYPE_TWO_BUTTON, R.layout.dialog_scroll_message);
        setCancelable(true);
        setCanceledOnTouchOutside(false);
    }

    public ScrollMessageDialog(Context context, int buttonType) {
        super(context);
        super.initView(buttonType, R.layout.dialog_scroll_message);
        setCancelable(true);
        setCanceledOnTouchOutside(false);
        initCustomeView();
    }

    private void initCustomeView() {
        dialogHelp = (TextView) getCustomView().findViewById(R.id.tv_message_dialog_help);
        // clickListener is read at tap time, so setTextClickListener may be called after
        // construction.
        dialogHelp.setOnClickListener(view -> clickListener.onClick());
    }

    public void setMessage(CharSequence stringId) {

        TextView msgView = (TextView) getCustomView().findViewById(R.id.dialog_msg);
        msgView.setText(stringId);
    }

    /**
     * Does nothing while dialogHelp is null, as it is with the one-argument constructor.
     */
    public void setHelpTextVisible(boolean visible) {
        if (dialogHelp != null) {
            if (visible) {
                dialogHelp.setVisibility(View.VISIBLE);
            } else {
                dialogHelp.setVisibility(View.GONE);
            }
        }
    }

    public void setTextClickListener(MessageDialog.TextClickListener listener) {
        clickListener = listener;
    }

    public void setCheckBoxListener(CompoundButton.OnCheckedChangeListener listener) {
        ((CheckBox) getCustomView().findViewById(R.id.dialog_check)).setOnCheckedChangeListener(listener);
    }

    public interface TextClickListener {
        void onClick();
    }
}
