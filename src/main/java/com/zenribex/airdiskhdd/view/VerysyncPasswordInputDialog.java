/*
 * Shows a two-button dialog that collects a username and an optional password, plus a
 * remember-password checkbox and a forget-password link. The base dialog is given the layout in
 * the constructor, and the child views are looked up only in onCreate, so the view fields stay
 * null until the dialog is created. The username, password and checkbox state are read when the
 * right button is tapped, not earlier. The forget-password link opens a separate one-button
 * message dialog.
 */
package com.zenribex.airdiskhdd.view;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Paint;
import android.os.Bundle;
import android.text.InputFilter;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dm.xunlei.udisk.Network.View.EditTextButtonView;
import com.zenribex.airdiskhdd.R;

public class VerysyncPasswordInputDialog extends UDiskBaseDialog {
    Context mContext;
    EditTextButtonView etbv_dialog_username;
    EditTextButtonView etbv_dialog_password;
    TextView dialog_btn_right;
    /**
     * Holds the most recent forget-password message, so a repeat tap can close the one still on
     * screen before opening a new one.
     */
    private MessageDialog mMessageDialog;

    LinearLayout ll_remeber_password;
    CheckBox cb_remeber_password;
    TextView tv_forget_password;


    /**
     * Gets the username, the password and the checkbox state as they are at the moment the right
     * button is tapped.
     */
    public interface PasswordInputDialogListener {
        void onclick(String username, String  password, boolean isRemeber);
    }

    public interface CancelDialogListener {
        void onclick();
    }

    public VerysyncPasswordInputDialog(Context context) {
        super(context);
        // Passes the two-button type and this dialog's layout to the base dialog, and
        // getCustomView later returns that layout.
        super.initView(TYPE_TWO_BUTTON, R.layout.dialog_verysync_password_input);
        this.mContext = context;
        this.setCancelable(true);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Binding the views here means setRightBtn callbacks and getRightBtn can only use these
        // fields once the dialog has been created.
        initView();
    }

    private void initView(){
        etbv_dialog_username = (EditTextButtonView) getCustomView().findViewById(R.id.etbv_dialog_username);
        etbv_dialog_username.setStyle(EditTextButtonView.EditTextStyle);
        // Focuses the username field and raises the keyboard as soon as the dialog is built, so
        // typing can start at once.
        etbv_dialog_username.getEditTextView().requestFocus();
        etbv_dialog_username.pullUpKeyboard();

        etbv_dialog_password = (EditTextButtonView) getCustomView().findViewById(R.id.etbv_dialog_password);
        etbv_dialog_password.setStyle(EditTextButtonView.OptionalPasswordStyle);

        ll_remeber_password = (LinearLayout) getCustomView().findViewById(R.id.llyt_verysync_remeber_password);
        cb_remeber_password = (CheckBox) getCustomView().findViewById(R.id.dialog_verysync_check);
        tv_forget_password = (TextView) getCustomView().findViewById(R.id.tx_verysync_forget_password);
        // Replaces all existing paint flags with underline, and the next line turns anti-aliasing
        // back on.
        tv_forget_password.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        tv_forget_password.getPaint().setAntiAlias(true);
        // Tapping anywhere on the remember row flips the checkbox, not only the box itself.
        ll_remeber_password.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cb_remeber_password.setChecked(!cb_remeber_password.isChecked());
            }
        });
        tv_forget_password.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showForgetPasswordDialog();
            }
        });

        etbv_dialog_password.getEditTextView().setFilters(new InputFilter[]{
                // 8-32
                new InputFilter.LengthFilter(32)
        });
        dialog_btn_right = getRightBtn();
        etbv_dialog_password.setOnEditTextContentListener(new EditTextButtonView.onEditTextContentListener() {
            @Override
            public void onChange(String curContent) {

            }
        });

        // Closes the password field's keyboard whenever the dialog is dismissed, by any means.
        setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                etbv_dialog_password.hideKeyboard();
            }
        });
    }


    public void setRightBtn(CharSequence text, final PasswordInputDialogListener listener) {
        setRightBtn(text, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Both keyboards are hidden before the caller's listener runs, and a null listener
                // leaves only this step.
                etbv_dialog_username.hideKeyboard();
                etbv_dialog_password.hideKeyboard();
                if (listener != null)
                    listener.onclick(etbv_dialog_username.getContentText(),etbv_dialog_password.getContentText(), cb_remeber_password.isChecked());
            }
        });
    }

    public void setLeftBtn(CharSequence text, final CancelDialogListener listener) {
        setLeftBtn(text, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (listener != null)
                    listener.onclick();
            }
        });
    }

    private void validate(String content){
        // Turns the right button off for input shorter than 8 characters, for example "abc"
        // (length 3), and turns it on from "abcdefgh" (length 8) upward.
        if (content != null && content.length() == 0 || content.length() < 8) {
            dialog_btn_right.setEnabled(false);
        }else{
            dialog_btn_right.setEnabled(true);
        }
    }

    /**
     * @description: 忘记密码
     */
    private void showForgetPasswordDialog(){
        // Closes the previous message dialog if it is still showing, so two of them never stack.
        if(mMessageDialog!=null && mMessageDialog.isShowing()){
            mMessageDialog.dismiss();
        }
        mMessageDialog = new MessageDialog(mContext,MessageDialog.TYPE_ONE_BUTTON);
        mMessageDialog.setTitleContent(mContext.getString(R.string.DM_Public_Tips));
        // The dialog has a single button, set here with a null listener, and shows a fixed
        // instruction text.
        mMessageDialog.setLeftBtn(mContext.getString(R.string.DM_SetUI_Dialog_Button_Sure),null);
        mMessageDialog.setMessage("请将磁盘接入PC后，删除磁盘根目录下的【.verysync】隐藏文件，然后重启启动即可重新设置。");
        mMessageDialog.show();
    }

}
