/*
 * Builds a one-line text entry dialog on the base frame. The constructor places the edit layout,
 * finds the input and warning views and wires them. setRightBtn replaces the base click handling,
 * so a confirm listener can keep the dialog open by calling showWarnText. The warning is hidden
 * before each confirm and on every text change, and the keyboard is hidden however the dialog
 * closes.
 */
package com.zenribex.airdiskhdd.view;

import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.TextView;

import com.dm.xunlei.udisk.Network.View.EditTextButtonView;
import com.zenribex.airdiskhdd.R;

/**
 * One-line text input dialog (new folder, rename) with a warning line under the input.
 */
public class UDiskEditTextDialog extends UDiskBaseDialog {
    private final EditTextButtonView mEdit;
    private final TextView mWarn;

    public UDiskEditTextDialog(Context context, int type) {
        super(context);
        // initView must run first, because getCustomView returns null until the content is
        // inflated.
        super.initView(type, R.layout.files_dialog_edit_text);
        setCancelable(true);
        mEdit = (EditTextButtonView) getCustomView().findViewById(R.id.files_etbv_edit);
        mEdit.setStyle(EditTextButtonView.EditTextStyle);
        mWarn = (TextView) getCustomView().findViewById(R.id.files_tv_warn);
        // Typing clears an earlier warning.
        mEdit.setOnEditTextContentListener(text -> mWarn.setVisibility(View.GONE));
        setOnDismissListener(dialog -> mEdit.hideKeyboard());
    }

    /**
     * The dialog stays open when the listener showed a warning, and closes otherwise.
     */
    @Override
    public void setRightBtn(CharSequence text, DialogInterface.OnClickListener listener) {
        // The super call sets the text and makes the row and button visible. Its click listener is
        // then overwritten, so setClickButtonDismiss has no effect on this button.
        super.setRightBtn(text, listener);
        getRightBtn().setOnClickListener(v -> {
            mWarn.setVisibility(View.GONE);
            if (listener != null) {
                listener.onClick(this, DialogInterface.BUTTON_POSITIVE);
            }
            if (mWarn.getVisibility() != View.VISIBLE) {
                dismiss();
            }
        });
    }

    public EditTextButtonView getEditTextView() {
        return mEdit;
    }

    public String getEditContent() {
        return mEdit.getContentText();
    }

    public void setEditContent(String text) {
        mEdit.setContentText(text);
    }

    public void showWarnText(int resId) {
        mWarn.setText(resId);
        mWarn.setVisibility(View.VISIBLE);
    }
}
