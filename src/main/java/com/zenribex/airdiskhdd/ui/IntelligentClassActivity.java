/*
 * Settings screen that turns the device's smart classification (database scan) on or off with one
 * button. On start it asks the device for the current state on an IO thread, then on the main
 * thread labels the button with the opposite action. A click picks the target state from that
 * label, shows a progress dialog and sends the request the same way. Each reply relabels the
 * button from the state the device reports, shows a toast and closes the dialog. A nonzero error
 * code instead gives a timeout toast and leaves the label unchanged.
 */
package com.zenribex.airdiskhdd.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.OnClick;

import com.dm.xunlei.udisk.Network.View.SwitchButton;
import com.zenribex.airdiskhdd.R;
import com.zenribex.airdiskhdd.view.CircleProgressDialog;
import com.zenribex.dmsdk.DMSdk;
import com.zenribex.dmsdk.model.DMDbScanStatusEnable;

import java.util.concurrent.Callable;

import me.yokeyword.fragmentation.SupportActivity;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

public class IntelligentClassActivity extends SupportActivity {


    @BindView(R.id.ib_toogle)
    SwitchButton ibToogle;
    @BindView(R.id.titlebar_left)
    ImageView titlebar_left;
    @BindView(R.id.titlebar_title)
    TextView titlebar_title;
    @BindView(R.id.switch_bt_setting_btn)
    Button classBtn;
    private CircleProgressDialog mCircleDialog;
    /**
     * These values are sent to setDbScanEnable and compared with the enable field of each reply.
     */
    private final int ENABLE_ON = 1;
    private final int ENABLE_OFF = 0;

    @Override
    public void initData(Bundle savedInstanceState) {
        // initView runs before initListener, so the first status request is already on its way
        // when the click listener is attached.
        initView();
        initListener();
    }


    private void initView() {
        titlebar_left.setImageResource(R.drawable.dm_lib_wifi_back_btn_bg_selector);
        titlebar_title.setText(R.string.DM_Settings_Classification_Settings);
        // The device is asked off the main thread; the answer sets the button there.
        Observable.fromCallable(new Callable<DMDbScanStatusEnable>() {
            @Override
            public DMDbScanStatusEnable call() {
                return getDbScanEnable();
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<DMDbScanStatusEnable>() {
            @Override
            public void call(DMDbScanStatusEnable res) {
                // The button names the action, not the state: when scanning is on (enable 1) it
                // offers Off, and otherwise it offers On.
                if (res.errorCode == 0) {
                    if (res.enable == ENABLE_ON) {
                        classBtn.setText(R.string.DM_Settings_Classification_Settings_Off);
                    } else {
                        classBtn.setText(R.string.DM_Settings_Classification_Settings_On);
                    }
                } else {
                    Toast.makeText(IntelligentClassActivity.this, R.string.DM_Settings_Classification_Request_Time_Out, Toast.LENGTH_SHORT).show();
                }
                dissmissLoadingDialog();
            }
        });
    }

    private void initListener() {
        classBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showLoadingDialog();
                // The target state is read from the label. Text equal to the On string sends
                // ENABLE_ON; any other text sends ENABLE_OFF.
                if (classBtn.getText().equals(getString(R.string.DM_Settings_Classification_Settings_On))) {
                    setDbScanEnable(ENABLE_ON);
                } else {
                    setDbScanEnable(ENABLE_OFF);
                }
            }
        });
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_inteligent_class;
    }

    @Override
    public Object newP() {
        // This screen uses no presenter object.
        return null;
    }

    @OnClick(R.id.layout_back)
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.layout_back: {
                // Closing the activity is the only action here; the binding routes clicks on the
                // back layout to this method.
                finish();
            }
            break;
        }

    }


    /**
     * 设置智能分类开关
     */
    private void setDbScanEnable(final int enable) {
        // The request runs off the main thread, so the loading dialog shows meanwhile.
        Observable.fromCallable(new Callable<DMDbScanStatusEnable>() {
            @Override
            public DMDbScanStatusEnable call() {
                return DMSdk.getInstance().setDbScanEnable(enable);
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<DMDbScanStatusEnable>() {
            @Override
            public void call(DMDbScanStatusEnable res) {
                if (res.errorCode == 0) {
                    // The label follows the enable value the device returns, not the value
                    // requested, so it matches what the device reports.
                    if (res.enable == ENABLE_ON) {
                        classBtn.setText(R.string.DM_Settings_Classification_Settings_Off);
                        Toast.makeText(IntelligentClassActivity.this, R.string.DM_Settings_Classification_Management_On, Toast.LENGTH_SHORT).show();
                    } else {
                        classBtn.setText(R.string.DM_Settings_Classification_Settings_On);
                        Toast.makeText(IntelligentClassActivity.this, R.string.DM_Settings_Classification_Management_Off, Toast.LENGTH_SHORT).show();
                    }
                } else {
                    // On a nonzero error code the label is left unchanged, so a further click
                    // sends the same request again.
                    Toast.makeText(IntelligentClassActivity.this, R.string.DM_Settings_Classification_Request_Time_Out, Toast.LENGTH_SHORT).show();
                }
                dissmissLoadingDialog();
            }
        });
    }

    /**
     * 获取智能分类开关状态
     */
    private DMDbScanStatusEnable getDbScanEnable() {
        return DMSdk.getInstance().getDbScanEnable();
    }


    private void showLoadingDialog() {
        // Any showing dialog is dismissed first. Because dismissing also drops the reference, a
        // new dialog is built for each call that found one showing.
        dissmissLoadingDialog();

        if (mCircleDialog == null) {
            mCircleDialog = new CircleProgressDialog(this, R.style.Progress_Dialog);
            // setUnCancelable is applied only when a new dialog is built.
            mCircleDialog.setUnCancelable();
        }
        mCircleDialog.show();

    }

    private void dissmissLoadingDialog() {
        if (mCircleDialog != null && mCircleDialog.isShowing()) {
            mCircleDialog.dismiss();
            // The reference is dropped so that the next showLoadingDialog builds a fresh dialog.
            mCircleDialog = null;
        }
    }
}
