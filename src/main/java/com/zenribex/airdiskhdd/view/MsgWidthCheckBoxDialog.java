/*
 * Message dialog with a checkbox, built on UDiskBaseDialog's layout. Each accessor looks up
 * R.id.dialog_msg or R.id.dialog_check in the custom view on every call and keeps no state of its
 * own, so the checkbox state is always read from the view itself.
 */
package com.zenribex.airdiskhdd.view;

import android.content.Context;
import android.widget.CheckBox;
import android.widget.TextView;

import com.zenribex.airdiskhdd.R;

public class MsgWidthCheckBoxDialog extends UDiskBaseDialog {

    /**
     * Two buttons and not cancellable; the constructor that takes a button type is cancellable
     * instead.
     */
    public MsgWidthCheckBoxDialog(Context context) {

        super(context);
        super.initView(TYPE_TWO_BUTTON, R.layout.dialog_msg_width_checkbox);
        setCancelable(false);
    }

    public MsgWidthCheckBoxDialog(Context context, int buttonType) {

        super(context);
        super.initView(buttonType, R.layout.dialog_msg_width_checkbox);
        setCancelable(true);
    }

    public void setMessage(CharSequence stringId) {

        TextView msgView = (TextView) getCustomView().findViewById(R.id.dialog_msg);
        msgView.setText(stringId);
    }

    public boolean getChecked(){
        CheckBox checkBox = (CheckBox)getCustomView().findViewById(R.id.dialog_check);
        return checkBox.isChecked();
    }

    public void setChecked(boolean checked){
        CheckBox checkBox = (CheckBox)getCustomView().findViewById(R.id.dialog_check);
        checkBox.setChecked(checked);
    }

    public void setCheckText(CharSequence text) {
        CheckBox checkBox = (CheckBox)getCustomView().findViewById(R.id.dialog_check);
        checkBox.setText(text);
    }
}
