/*
 * Dialog showing a circular MaterialProgressBar and an optional text label; the constructor
 * inflates circle_progress_dialog and sets it as the content.
 */
package com.zenribex.airdiskhdd.view;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.zenribex.airdiskhdd.R;

import me.zhanghai.android.materialprogressbar.MaterialProgressBar;

public class CircleProgressDialog extends Dialog {

    private View mView;
    private Context mContext;
    private MaterialProgressBar ivCirclePro;
    private TextView tv_content;

    public static final int HorizontalStyle = 0;
    public CircleProgressDialog(Context context, int theme) {
        super(context,theme);
        mContext = context;
        initView();
    }

    private void initView() {
        mView = ((LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.circle_progress_dialog, null, false);
        ivCirclePro = (MaterialProgressBar) mView.findViewById(R.id.iv_circlepro);
        tv_content = (TextView) mView.findViewById(R.id.tv_content);
        setContentView(mView);
    }

    /**
     * Makes the label visible before setting its text, so the message shows even if the layout
     * starts it hidden.
     */
    public void setContentText(String msg) {
        tv_content.setVisibility(View.VISIBLE);
        tv_content.setText(msg);
    }

    /**
     * Blocks both back-key and outside-touch cancelling, so the dialog then closes only through
     * dismiss.
     */
    public void setUnCancelable() {
        this.setCanceledOnTouchOutside(false);
        this.setCancelable(false);
    }
}
