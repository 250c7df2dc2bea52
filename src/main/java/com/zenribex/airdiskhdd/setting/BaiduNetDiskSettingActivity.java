/*
 * Shows one on/off switch for the device's net-disk feature and keeps it matched to the device
 * through DMSdk. On open, checkConfig reads the current state on an I/O thread and sets the switch
 * on the main thread. Each user toggle sends the new value on an I/O thread and reports the
 * outcome with a toast. Every change the code makes to the switch goes through setCheckedNoEvent,
 * so it never re-enters the toggle listener and sends another request.
 */
package com.zenribex.airdiskhdd.setting;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.OnClick;

import com.dm.xunlei.udisk.Network.View.SwitchButton;
import com.zenribex.airdiskhdd.R;
import com.zenribex.dmsdk.DMSdk;

import me.yokeyword.fragmentation.SupportActivity;

import rx.Emitter;
import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class BaiduNetDiskSettingActivity extends SupportActivity {

    /**
     * Values compared with the result of getBaiduNetDiskEnabled: checkConfig maps 0 to off and 1
     * to on.
     */
    public static final int VERYSYNC_CLOSE = 0;
    public static final int VERYSYNC_OPEN = 1;

    @BindView(R.id.titlebar_left)
    ImageView titlebarLeft;
    @BindView(R.id.titlebar_title)
    TextView titlebarTitle;
    @BindView(R.id.verysync_ib_toogle)
    SwitchButton switchButton;

    @Override
    public int getLayoutId() {
        return R.layout.activity_baidunetdisk_setting;
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        // The read runs asynchronously and may finish after the listener below is set. That is
        // harmless, because the read sets the switch without firing the listener.
        checkConfig();
        titlebarLeft.setImageResource(R.drawable.dm_lib_wifi_back_btn_bg_selector);
        titlebarTitle.setText(R.string.DM_Siderbar_Netdisk);
        // Enable or disable the net disk on the device when the switch is toggled
        switchButton.setOnCheckedChangeListener((buttonView, isChecked) -> {

            if (isChecked) {

                // The SDK call blocks, so it runs on Schedulers.io(), and only the result handling
                // moves to the main thread, where the switch and toasts may be touched. A result
                // of 0 means success; any other code turns the switch back off.
                Observable.fromCallable(() -> {
                    return DMSdk.getInstance().setBaiduNetDiskEnabled(1);
                }).subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(res -> {
                            if (res == 0) {
                                Toast.makeText(BaiduNetDiskSettingActivity.this, R.string.DM_Settins_Ancillary_Functions_Verysync_Operate_On, Toast.LENGTH_SHORT).show();
                            } else {
                                Toast.makeText(BaiduNetDiskSettingActivity.this, R.string.DM_Settins_Ancillary_Functions_Verysync_Operate_Fail, Toast.LENGTH_SHORT).show();
                                switchButton.setCheckedNoEvent(false);
                            }
                        }, e -> Toast.makeText(BaiduNetDiskSettingActivity.this, R.string.DM_Settins_Ancillary_Functions_Verysync_Operate_Fail, Toast.LENGTH_SHORT).show());

            } else {

                Observable.fromCallable(() -> {
                    return DMSdk.getInstance().setBaiduNetDiskEnabled(0);
                }).subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(res -> {
                            if (res == 0) {
                                Toast.makeText(BaiduNetDiskSettingActivity.this, R.string.DM_Settins_Ancillary_Functions_Verysync_Operate_Off, Toast.LENGTH_SHORT).show();
                            } else {
                                Toast.makeText(BaiduNetDiskSettingActivity.this, R.string.DM_Settins_Ancillary_Functions_Verysync_Operate_Fail, Toast.LENGTH_SHORT).show();
                                // Turning the switch back on restores the state it had before this
                                // failed attempt to disable the feature.
                                switchButton.setCheckedNoEvent(true);
                            }
                        }, e -> Toast.makeText(BaiduNetDiskSettingActivity.this, R.string.DM_Settins_Ancillary_Functions_Verysync_Operate_Fail, Toast.LENGTH_SHORT).show());
            }

        });

    }

    @Override
    public Object newP() {
        // No presenter backs this screen, and nothing here calls getP().
        return null;
    }

    @OnClick({R.id.layout_back})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.layout_back:
                finish();
                break;
        }
    }

    private void checkConfig() {
        // This emits one value and then completes, so the BUFFER backpressure mode never holds
        // more than a single item.
        Observable.<Integer>create(subscriber -> {

            subscriber.onNext(DMSdk.getInstance().getBaiduNetDiskEnabled());
            subscriber.onCompleted();

        }, Emitter.BackpressureMode.BUFFER)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<Integer>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        switchButton.setCheckedNoEvent(true);
                    }

                    @Override
                    public void onNext(Integer ret) {
                        // 0 turns the switch off and 1 turns it on. Any other code also shows it
                        // on, as does an error reaching onError.
                        if (ret == VERYSYNC_CLOSE) {
                            switchButton.setCheckedNoEvent(false);
                        } else if (ret == VERYSYNC_OPEN) {
                            switchButton.setCheckedNoEvent(true);
                        } else {
                            switchButton.setCheckedNoEvent(true);
                        }
                    }
                });
    }


}
