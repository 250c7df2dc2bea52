/*
 * Non-cancellable dialog for a device that shows a name and a status and reports taps on the
 * reconnect button and the close icon to a listener as ONCLICK_RETRY or ONCLICK_CLOSE. Dismissing
 * is left to that listener. The constructor that takes a listener inflates the layout, binds views
 * into the public fields and fixes the width at 325 dp.
 */
package com.zenribex.airdiskhdd.view;

import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.zenribex.airdiskhdd.R;
import com.zenribex.airdiskhdd.utils.DipPixelUtil;

public class UDiskConnectLastDeviceDialog extends DMBaseDialog {

    @BindView(R.id.iv_close) public ImageView iv_close;
    @BindView(R.id.tv_device_name) public TextView tv_device_name;
    @BindView(R.id.tv_device_statu) public TextView tv_device_statu;
    @BindView(R.id.llyt_retry) public LinearLayout llyt_retry;
    @BindView(R.id.btn_reconnect_device)public Button btn_reconnect_device;

    public static final int ONCLICK_CLOSE = 0;
    public static final int ONCLICK_RETRY = 1;

    public OnDeviceRetryClickListenter onDeviceRetryClickListenter;

    /**
     * This constructor inflates no layout and binds no views, so the view fields and the listener
     * stay null.
     */
    public UDiskConnectLastDeviceDialog(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }

    public UDiskConnectLastDeviceDialog(Context context, int buttonType, OnDeviceRetryClickListenter l) {
        super(context, R.style.Password_Dialog);
        setCancelable(false);

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.dialog_connect_last_device, null);
        // Views are bound from the inflated view before it becomes the content, so the fields are
        // ready for the setters.
        ButterKnife.bind(this,view);

        onDeviceRetryClickListenter = l;

        setContentView(view);
        // The width is converted from dp to pixels; the height wraps the content.
        setWidthDip(context, 325);
    }

    @OnClick({R.id.btn_reconnect_device, R.id.iv_close})
    public void onclick(View view) {
        // With no listener, taps do nothing and the dialog stays open.
        if(onDeviceRetryClickListenter != null){
            switch (view.getId()){
                case R.id.btn_reconnect_device: {
                    onDeviceRetryClickListenter.onclick(this, ONCLICK_RETRY);
                }break;

                case R.id.iv_close:{
                    onDeviceRetryClickListenter.onclick(this, ONCLICK_CLOSE);
                }break;
            }
        }
    }

    public void setWidthDip(Context context,int w) {
        int width = DipPixelUtil.dip2px(context, w);
        getWindow().setLayout(width, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    public void setTitle(String name){
        tv_device_name.setText(name);
    }

    public void setStatu(String statu){
        tv_device_statu.setText(statu);
    }

    /**
     * true hides the retry row, false shows it.
     */
    public void showProgress(boolean isShow){
        llyt_retry.setVisibility(isShow ? View.GONE : View.VISIBLE);
    }

    public interface OnDeviceRetryClickListenter {
        public void onclick(DialogInterface dialog, int way);
    }
}
