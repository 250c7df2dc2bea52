/*
 * Two-button dialog asking for a folder name and an optional password of at most 32 characters.
 * Its views are bound in onCreate, and the right button hides the keyboard and then hands both
 * texts to a PasswordInputDialogListener. Tapping the show-password row flips the checkbox, whose
 * change handler switches the password between hidden and shown. Dismissing the dialog also hides
 * the keyboard.
 */
package com.zenribex.airdiskhdd.view;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.InputFilter;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dm.xunlei.udisk.Network.View.EditTextButtonView;
import com.zenribex.airdiskhdd.R;

public class CompressPasswordInputDialog extends UDiskBaseDialog {
    EditTextButtonView etbv_dialog_password;
    EditTextButtonView etbv_dialog_folder_name;
    TextView dialog_btn_right;
    CheckBox cbShowPwd;
    LinearLayout ll_show_password;

    public CompressPasswordInputDialog(Context context) {
        super(context);
        super.initView(TYPE_TWO_BUTTON, R.layout.dialog_compress_password);
        setCancelable(true);

    }


    /**
     * Fields are bound here rather than in the constructor, so they stay null until onCreate runs
     * on first show or create().
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initView();
    }


    private void initView() {
        etbv_dialog_folder_name = (EditTextButtonView) getCustomView().findViewById(R.id.etbv_dialog_folder_name);
        etbv_dialog_folder_name.getEditTextView().requestFocus();
        etbv_dialog_folder_name.setSelectAllOnFocus(true);

        etbv_dialog_password = (EditTextButtonView) getCustomView().findViewById(R.id.etbv_dialog_compress_pwd);
        etbv_dialog_password.setStyle(EditTextButtonView.ExpresslyPasswordStyle);
        etbv_dialog_password.pullUpKeyboard();
        etbv_dialog_password.setOptional();
        // LengthFilter stops input beyond 32 characters; longer pasted text is cut to fit.
        etbv_dialog_password.getEditTextView().setFilters(new InputFilter[]{new InputFilter.LengthFilter(32)});

        dialog_btn_right = getRightBtn();

        etbv_dialog_password.setOnEditTextContentListener(new EditTextButtonView.onEditTextContentListener() {
            @Override
            public void onChange(String curContent) {
            }
        });
        setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                etbv_dialog_password.hideKeyboard();
            }
        });

        cbShowPwd = (CheckBox) getCustomView().findViewById(R.id.cb_dialog_compress_show);
        ll_show_password = (LinearLayout) getCustomView().findViewById(R.id.ll_compress_show_password);
        // The whole row works as the checkbox's touch target. The flip goes through setChecked, so
        // the change listener below updates the password field.
        ll_show_password.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                cbShowPwd.setChecked(!cbShowPwd.isChecked());
            }
        });
        cbShowPwd.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                etbv_dialog_password.setShowPassword(b);
            }
        });
    }


    /**
     * Overload taking the dialog's own listener. The fields are read only at click time, so it may
     * be called before onCreate binds them.
     */
    public void setRightBtn(CharSequence text, final PasswordInputDialogListener listener) {
        setRightBtn(text, new OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                etbv_dialog_password.hideKeyboard();
                if (listener != null) {
                    listener.onclick(etbv_dialog_folder_name.getContentText(), etbv_dialog_password.getContentText());
                }
            }
        });
    }

    /**
     * Looks the view up again instead of using the field, so it works even when called before
     * onCreate has bound etbv_dialog_folder_name.
     */
    public void setFolderName(String folderName) {
        EditTextButtonView v = (EditTextButtonView) getCustomView().findViewById(R.id.etbv_dialog_folder_name);
        if (v != null) v.setContentText(folderName);

    }

    /**
     * Enables the confirm button only for passwords of at least 8 characters.
     */

    private void validate(String text) {
        // For example, "abc" (3 characters) disables the button and "abcdefgh" (8) enables it; an
        // empty string also disables it.
        if ((text != null && text.length() == 0) || text.length() < 8) {
            dialog_btn_right.setEnabled(false);
        } else {
            dialog_btn_right.setEnabled(true);
        }
    }

    public interface PasswordInputDialogListener {
        void onclick(String folderName, String password);
    }

}
