/*
 * Settings screen that reads and toggles the device's Bluetooth through the SDK. On start it shows
 * a blocking progress dialog and queries the status on an IO thread. The result sets the button
 * label to the action that is currently available. A click sends the opposite state, and the label
 * is updated only when the SDK returns 0. All SDK calls run on Schedulers.io() and their results
 * are delivered on the main thread.
 */
package com.zenribex.airdiskhdd.setting;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.OnClick;

import com.zenribex.airdiskhdd.R;
import com.zenribex.airdiskhdd.view.CircleProgressDialog;
import com.zenribex.dmsdk.DMSdk;
import com.zenribex.dmsdk.model.DMBTEnabled;

import java.util.concurrent.Callable;

import me.yokeyword.fragmentation.SupportActivity;
import me.yokeyword.fragmentation.log.XLog;

import rx.Emitter;
import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

public class BTSettingActivity extends SupportActivity {
    @BindView(R.id.titlebar_left)
    ImageView titlebarLeft;

    @BindView(R.id.titlebar_title)
    TextView titlebarTitle;

    @BindView(R.id.switch_bt_setting_btn)
    Button switchBtBtn;

    /**
     * The one progress dialog; it is cleared to null whenever it is dismissed, so the next show
     * builds a new one.
     */
    private CircleProgressDialog mCircleDialog;

    @Override
    public Object newP() {
        return null;
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_setting_bt;
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        titlebarLeft.setImageResource(R.drawable.dm_lib_wifi_back_btn_bg_selector);
        titlebarTitle.setText(R.string.DM_Settins_Ancillary_Functions_Bt);
        showLoadingDialog();
        // status 0: bluetooth off, 1: bluetooth on
        checkBTEnabled(dmbtEnabled -> {
            // Any status other than 0 or 1 leaves the label as the layout set it, but the loading
            // dialog is still dismissed.
            switch (DMBTEnabled.getStatus(dmbtEnabled)) {
                case 0:
                    switchBtBtn.setText(R.string.DM_Settings_Bt_Btn_On);
                    break;
                case 1:
                    switchBtBtn.setText(R.string.DM_Settings_Bt_Btn_Off);
                    break;
                default:
                    break;
            }
            dissmissLoadingDialog();
        });

        switchBtBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The button text shows the action on offer, so a label of "On" means Bluetooth is
                // off and a click requests status 1.
                if (switchBtBtn.getText().equals(getString(R.string.DM_Settings_Bt_Btn_On))) {
                    setBTStatus(1);
                } else {
                    setBTStatus(0);
                }
            }
        });
    }

    @OnClick(R.id.layout_back)
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.layout_back:
                finish();
                break;
        }
    }

    /**
     * Callback that receives the status query result on the main thread, or null if the query
     * failed.
     */
    interface CheckBTListenter {
        void onCheckBT(DMBTEnabled dmbtEnabled);
    }


    /**
     * Wraps the blocking SDK status read in an Observable that emits once and then completes. An
     * error is passed to the listener as null so the caller still dismisses its dialog.
     */
    private void checkBTEnabled(CheckBTListenter listenter) {
        Observable.create((Emitter<DMBTEnabled> emitter) -> {
            emitter.onNext(DMSdk.getInstance().getBTEnabledStatus());
            emitter.onCompleted();
        }, Emitter.BackpressureMode.BUFFER)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<DMBTEnabled>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable throwable) {
                        if (listenter != null) {
                            listenter.onCheckBT(null);
                        }
                    }

                    @Override
                    public void onNext(DMBTEnabled dmbtEnabled) {
                        if (listenter != null) {
                            listenter.onCheckBT(dmbtEnabled);
                        }
                    }
                });
    }

    /**
     * Sends the wanted status (1 on, 0 off) on an IO thread, and the SDK result 0 means success.
     * For example, after status 1 succeeds the label becomes "Off". A non-zero code or a thrown
     * error leaves the label as it was and shows a failure toast.
     */
    private void setBTStatus(int status) {
        Observable.fromCallable(new Callable<Integer>() {
            @Override
            public Integer call() throws Exception {
                return DMSdk.getInstance().setBTEnabledStatus(status);
            }
        })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<Integer>() {
                    @Override
                    public void call(Integer integer) {
                        dissmissLoadingDialog();
                        if (integer == 0) {
                            if (status == 1) {
                                Toast.makeText(BTSettingActivity.this, getString(R.string.DM_Settins_Ancillary_Functions_Bt_Operate_On), Toast.LENGTH_SHORT).show();
                                switchBtBtn.setText(R.string.DM_Settings_Bt_Btn_Off);
                            } else {
                                Toast.makeText(BTSettingActivity.this, getString(R.string.DM_Settins_Ancillary_Functions_Bt_Operate_Off), Toast.LENGTH_SHORT).show();
                                switchBtBtn.setText(R.string.DM_Settings_Bt_Btn_On);
                            }
                        } else {
                            XLog.e("setBTStatus fail code: " + integer);
                            Toast.makeText(BTSettingActivity.this, getString(R.string.DM_Settins_Ancillary_Functions_Bt_Operate_Fail), Toast.LENGTH_SHORT).show();
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        dissmissLoadingDialog();
                        XLog.e("setBTStatus error: " + throwable);
                        Toast.makeText(BTSettingActivity.this, getString(R.string.DM_Settins_Ancillary_Functions_Bt_Operate_Fail), Toast.LENGTH_SHORT).show();
                    }
                });
    }

    private void showLoadingDialog() {
        // Dismissing first means a dialog that is already showing is cleared and replaced, so two
        // dialogs never stack.
        dissmissLoadingDialog();
        if (mCircleDialog == null) {
            mCircleDialog = new CircleProgressDialog(this, R.style.Progress_Dialog);
            mCircleDialog.setUnCancelable();
        }
        mCircleDialog.show();
    }
    private void dissmissLoadingDialog() {
        // The reference is cleared only after a visible dialog is dismissed, and one that is not
        // showing is kept for reuse.
        if (mCircleDialog != null && mCircleDialog.isShowing()) {
            mCircleDialog.dismiss();
            mCircleDialog = null;
        }
    }

}
