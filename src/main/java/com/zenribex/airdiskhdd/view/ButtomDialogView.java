/*
 * Dialog whose window is pinned to the bottom, full width, and animated with the bottomDialog
 * style. The two cancel flags are stored by the constructor but applied only in onCreate, so they
 * take effect when the dialog is first shown.
 */
package com.zenribex.airdiskhdd.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.zenribex.airdiskhdd.R;

/**
 * Dialog that shows the given view across the bottom of the screen, sliding in and out.
 * isCancelable: a touch outside closes it; isBackCancelable: the back key closes it.
 */
public class ButtomDialogView extends Dialog {
    private final View mView;
    private final boolean mIsCancelable;
    private final boolean mIsBackCancelable;

    public ButtomDialogView(Context context, View view, boolean isCancelable, boolean isBackCancelable) {
        super(context, R.style.BaseDialog);
        mView = view;
        mIsCancelable = isCancelable;
        mIsBackCancelable = isBackCancelable;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(mView);
        // Order matters here. setCanceledOnTouchOutside(true) also makes a Dialog cancelable,
        // which would re-enable the back key; onBackPressed below checks mIsBackCancelable again
        // to keep it off.
        setCancelable(mIsBackCancelable);
        setCanceledOnTouchOutside(mIsCancelable);
        Window window = getWindow();
        window.setGravity(Gravity.BOTTOM);
        window.setWindowAnimations(R.style.bottomDialog);
        WindowManager.LayoutParams params = window.getAttributes();
        // The width is forced to MATCH_PARENT after the gravity is set, so the bottom sheet spans
        // the window.
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        window.setAttributes(params);
    }

    @Override
    public void onBackPressed() {
        // The back key closes the dialog only when allowed, even if touch-outside cancelling has
        // made the dialog cancelable.
        if (mIsBackCancelable) {
            super.onBackPressed();
        }
    }
}
