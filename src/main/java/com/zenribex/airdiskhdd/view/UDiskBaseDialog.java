/*
 * Builds a dialog whose window holds a shared frame. initView inflates the frame, places a
 * subclass's content layout into its content slot, sets which parts of the button row show, and
 * sizes the window to 85% of the screen width. The getters give subclasses these inflated views,
 * so initView must run before any getter, button setter or setTitleContent, which would otherwise
 * meet null fields. Clicks go through bindButton, which calls the caller's listener with this
 * dialog and a DialogInterface button code, then dismisses unless setClickButtonDismiss(false) was
 * called.
 */
package com.zenribex.airdiskhdd.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenribex.airdiskhdd.R;

/**
 * Dialog frame shared by the app's dialogs: a title row, the subclass's content view and a row
 * of 0, 1 (left only) or 2 buttons, chosen by initView's buttonType.
 */
public class UDiskBaseDialog extends Dialog {
    public static final int TYPE_NO_BUTTON = 0;
    public static final int TYPE_ONE_BUTTON = 1;
    public static final int TYPE_TWO_BUTTON = 2;

    private View mRootView;
    private LinearLayout mTitleLayout;
    private TextView mTitle;
    private View mCustomView;
    private TextView mLeftBtn;
    private TextView mRightBtn;
    /**
     * This is read at click time, not at bind time, so changing it later also applies to buttons
     * that are already set.
     */
    private boolean mClickButtonDismiss = true;

    private final Context mOwner;

    public UDiskBaseDialog(Context context) {
        super(context);
        mOwner = context;
        // This must come before setContentView in initView, or Android throws; it drops the
        // platform title bar so only the frame's own title row can show.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
    }

    protected void initView(int buttonType, int layoutId) {
        // The views get the owner's context: some custom views (EditTextButtonView) need the Activity.
        LayoutInflater inflater = LayoutInflater.from(mOwner);
        mRootView = inflater.inflate(R.layout.dialog_udisk_base, null);
        mTitleLayout = (LinearLayout) mRootView.findViewById(R.id.udlg_title_layout);
        mTitle = (TextView) mRootView.findViewById(R.id.dialog_title);
        FrameLayout content = (FrameLayout) mRootView.findViewById(R.id.udlg_content);
        // Inflating against the content FrameLayout with attachToRoot false reads the layout's
        // layout_ parameters for a FrameLayout; the next line attaches it.
        mCustomView = inflater.inflate(layoutId, content, false);
        content.addView(mCustomView);
        mLeftBtn = (TextView) mRootView.findViewById(R.id.udlg_btn_left);
        mRightBtn = (TextView) mRootView.findViewById(R.id.udlg_btn_right);
        // Type 0 or below hides the whole row. Type 1 shows the row, but the next line hides the
        // right button, leaving only the left. Type 2 or above shows both buttons.
        mRootView.findViewById(R.id.udlg_buttons).setVisibility(buttonType <= TYPE_NO_BUTTON ? View.GONE : View.VISIBLE);
        mRightBtn.setVisibility(buttonType >= TYPE_TWO_BUTTON ? View.VISIBLE : View.GONE);
        // The title row starts hidden; setTitleContent makes it visible.
        mTitleLayout.setVisibility(View.GONE);
        setContentView(mRootView);
        // The window layout takes effect after setContentView. For example, a screen 1080 pixels
        // wide gives 1080 * 0.85 = 918 pixels.
        int width = (int) (getContext().getResources().getDisplayMetrics().widthPixels * 0.85f);
        getWindow().setLayout(width, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    public View getRootView() {
        return mRootView;
    }

    public View getCustomView() {
        return mCustomView;
    }

    public LinearLayout getTitleLinearLayout() {
        return mTitleLayout;
    }

    public TextView getLeftBtn() {
        return mLeftBtn;
    }

    public TextView getRightBtn() {
        return mRightBtn;
    }

    public void setTitleContent(String title) {
        mTitle.setText(title);
        mTitleLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Whether a button click closes the dialog after its listener has run (the default).
     */
    public void setClickButtonDismiss(boolean dismiss) {
        mClickButtonDismiss = dismiss;
    }

    public void setLeftBtn(CharSequence text, DialogInterface.OnClickListener listener) {
        // The left button reports BUTTON_NEGATIVE and the right button BUTTON_POSITIVE as the
        // which argument the listener receives.
        bindButton(mLeftBtn, text, listener, DialogInterface.BUTTON_NEGATIVE);
    }

    /**
     * A right button that a caller sets shows, whatever the button type.
     */
    public void setRightBtn(CharSequence text, DialogInterface.OnClickListener listener) {
        bindButton(mRightBtn, text, listener, DialogInterface.BUTTON_POSITIVE);
        // Both are needed: type 0 hides the whole row and type 1 hides the right button.
        mRootView.findViewById(R.id.udlg_buttons).setVisibility(View.VISIBLE);
        mRightBtn.setVisibility(View.VISIBLE);
    }

    private void bindButton(TextView button, CharSequence text, DialogInterface.OnClickListener listener, int which) {
        button.setText(text);
        // This replaces any earlier click listener on the button. A null listener still lets the
        // click dismiss the dialog.
        button.setOnClickListener(v -> {
            if (listener != null) {
                listener.onClick(UDiskBaseDialog.this, which);
            }
            if (mClickButtonDismiss) {
                dismiss();
            }
        });
    }

    public void setWidthDip(int dip) {
        // Converts dp to pixels, rounding to the nearest pixel: 300 dp at density 2.625 gives
        // 787.5 + 0.5, cast to 788. This replaces the 85% width that initView set.
        int width = (int) (dip * getContext().getResources().getDisplayMetrics().density + 0.5f);
        getWindow().setLayout(width, ViewGroup.LayoutParams.WRAP_CONTENT);
    }
}
