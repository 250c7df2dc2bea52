/*
 * Password entry dialog on the shared base dialog: input is capped at 32 characters and the right
 * button is enabled only while the text has at least 8. The keyboard opens when the dialog is
 * created and is hidden on dismiss or when the right button is pressed. The right button then
 * passes the entered text to a PasswordInputDialogListener.
 */
package com.zenribex.airdiskhdd.view;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.InputFilter;
import android.widget.TextView;

import com.dm.xunlei.udisk.Network.View.EditTextButtonView;
import com.zenribex.airdiskhdd.R;

public class UDiskPasswordInputDialog extends UDiskBaseDialog {

    TextView dialog_btn_right;
    EditTextButtonView etbv_dialog_password;

    public UDiskPasswordInputDialog(Context context) {
        super(context);
        super.initView(TYPE_TWO_BUTTON, R.layout.dialog_password_input);
        setCancelable(true);
    }

    /**
     * Views are wired here, when the dialog is first shown, so etbv_dialog_password and
     * dialog_btn_right are null right after construction; setRightBtn reads the field only when
     * clicked.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initView();
    }

    private void initView() {
        etbv_dialog_password = (EditTextButtonView) getCustomView().findViewById(R.id.etbv_dialog_password);

        etbv_dialog_password.getEditTextView().requestFocus();
        etbv_dialog_password.pullUpKeyboard();

        etbv_dialog_password.getEditTextView().setFilters(new InputFilter[]{new InputFilter.LengthFilter(32)});
        dialog_btn_right = getRightBtn();
        // Starts disabled because the field is empty and validate runs only on edits.
        dialog_btn_right.setEnabled(false);

        etbv_dialog_password.setOnEditTextContentListener(new EditTextButtonView.onEditTextContentListener() {
            @Override
            public void onChange(String curContent) {
                validate(etbv_dialog_password.getContentText());
            }
        });

        setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                etbv_dialog_password.hideKeyboard();
            }
        });
    }

    public void setRightBtn(CharSequence stringId, PasswordInputDialogListener l) {

        setRightBtn(stringId, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // 隐藏软键盘
                etbv_dialog_password.hideKeyboard();
                if (l != null) {
                    l.onclick(etbv_dialog_password.getContentText());
                }
            }
        });
    }

    /**
     * Empty or shorter than 8 disables the button: 7 characters stays disabled, 8 enables it.
     */
    private void validate(String str) {
        if (str != null && str.length() == 0) {
            dialog_btn_right.setEnabled(false);
        } else if (str.length() < 8) {
            dialog_btn_right.setEnabled(false);
        } else {
            dialog_btn_right.setEnabled(true);
        }
    }

    public interface PasswordInputDialogListener {
        public void onclick(String content);
    }
}
