/*
 * Shows and toggles the device's Verysync feature through DMSdk. initData calls checkConfig, which
 * reads the current state on an IO thread and sets the switch on the main thread with
 * setCheckedNoEvent, so loading the state does not trigger the change listener. Each user toggle
 * then calls setVerysyncEnabled on an IO thread and shows a toast on the main thread. When the
 * device reports a nonzero result, the switch is quietly set back to its previous position.
 * Tapping the back layout closes the screen.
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

public class VerysyncSettingActivity extends SupportActivity {

    @BindView(R.id.titlebar_title)
    TextView titlebarTitle;
    @BindView(R.id.titlebar_left)
    ImageView titlebarLeft;
    @BindView(R.id.verysync_ib_toogle)
    SwitchButton switchButton;

    /**
     * Values passed to setVerysyncEnabled and compared against what getVerysyncEnabled returns.
     */
    public static final int VERYSYNC_OPEN = 1;
    public static final int VERYSYNC_CLOSE = 0;



    @Override
    public void initData(Bundle savedInstanceState) {

        // The read finishes asynchronously, possibly after the listener below is attached, which
        // is why checkConfig updates the switch without firing events; otherwise loading the state
        // would write it straight back to the device.
        checkConfig();

        titlebarLeft.setImageResource(R.drawable.dm_lib_wifi_back_btn_bg_selector);
        titlebarTitle.setText(R.string.DM_Settins_Ancillary_Functions_Verysync);

        switchButton.setOnCheckedChangeListener((buttonView, isChecked) -> {

            if (isChecked) {
                // The SDK call runs on the IO scheduler, and the result is observed on the main
                // thread because Toast and the switch must be touched from the UI thread.
                Observable.fromCallable(() -> DMSdk.getInstance().setVerysyncEnabled(VERYSYNC_OPEN))
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(res -> {
                            // A result of 0 counts as success; any other code shows the failure
                            // toast and unchecks the switch without an event, so no second write
                            // is sent.
                            if (res == 0)
                                Toast.makeText(VerysyncSettingActivity.this, R.string.DM_Settins_Ancillary_Functions_Verysync_Operate_On, Toast.LENGTH_SHORT).show();
                            else {
                                Toast.makeText(VerysyncSettingActivity.this, R.string.DM_Settins_Ancillary_Functions_Verysync_Operate_Fail, Toast.LENGTH_SHORT).show();
                                switchButton.setCheckedNoEvent(false);
                            }
                        }, e -> Toast.makeText(VerysyncSettingActivity.this, R.string.DM_Settins_Ancillary_Functions_Verysync_Operate_Fail, Toast.LENGTH_SHORT).show());
            } else {
                Observable.fromCallable(() -> DMSdk.getInstance().setVerysyncEnabled(VERYSYNC_CLOSE))
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(res -> {
                            // Mirrors the enable branch: a nonzero result re-checks the switch
                            // silently to match the state the device still holds.
                            if (res == 0)
                                Toast.makeText(VerysyncSettingActivity.this, R.string.DM_Settins_Ancillary_Functions_Verysync_Operate_Off, Toast.LENGTH_SHORT).show();
                            else {
                                Toast.makeText(VerysyncSettingActivity.this, R.string.DM_Settins_Ancillary_Functions_Verysync_Operate_Fail, Toast.LENGTH_SHORT).show();
                                switchButton.setCheckedNoEvent(true);
                            }
                        }, e -> Toast.makeText(VerysyncSettingActivity.this, R.string.DM_Settins_Ancillary_Functions_Verysync_Operate_Fail, Toast.LENGTH_SHORT).show());
            }
        });
    }


    @OnClick({R.id.layout_back})
    public void onClick(View view) {
        // Only layout_back is bound to this handler, so the default case does nothing.
        switch (view.getId()) {
            case R.id.layout_back:
                finish();
                break;
            default:
                break;
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_verysync_setting;
    }

    @Override
    public Object newP() {
        return null;
    }

    // Reads the current state from the device and shows it without firing the change listener
    private void checkConfig() {
        // Emits exactly one value, the device's current setting, then completes; BUFFER keeps that
        // value if the subscriber is not ready yet.
        Observable.<Integer>create(emitter -> {
            emitter.onNext(DMSdk.getInstance().getVerysyncEnabled());
            emitter.onCompleted();
        }, Emitter.BackpressureMode.BUFFER)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<Integer>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        // If reading the setting throws, the switch is shown as on.
                        switchButton.setCheckedNoEvent(true);
                    }

                    @Override
                    public void onNext(Integer ret) {
                        // For example, ret 0 unchecks the switch, ret 1 checks it, and any other
                        // value such as -1 also checks it.
                        if ( ret == VERYSYNC_CLOSE ) {
                            switchButton.setCheckedNoEvent(false);
                        } else if ( ret == VERYSYNC_OPEN ) {
                            switchButton.setCheckedNoEvent(true);
                        } else {
                            switchButton.setCheckedNoEvent(true);
                        }
                    }
                });
    }
}
