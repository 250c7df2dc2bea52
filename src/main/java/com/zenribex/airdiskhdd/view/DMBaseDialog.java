package com.zenribex.airdiskhdd.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;

/**
 * Plain dialog base for dialogs that set their own content view.
 */
public class DMBaseDialog extends Dialog {
    public DMBaseDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    public DMBaseDialog(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }
}
