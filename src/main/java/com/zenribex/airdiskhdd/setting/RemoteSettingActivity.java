/*
 * Shows whether remote access is on and lets the user switch it. checkRemoteConfig runs on each
 * resume and enableRemote runs from the toggle button, and both follow one pipeline. On an io
 * thread they read the remote key from DMSdk and look in the local device database for a stored
 * bcCode. If none is stored, they emit the key so flatMap can fetch a bcCode through
 * ObeserverHelper, and the results arrive on the main thread. Each outcome ends in
 * onRemoteIsEnable, which closes the loading dialog and sets the status text and button label,
 * while mSubscriptions holds the running requests until onDestroy.
 */
package com.zenribex.airdiskhdd.setting;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;

import com.zenribex.airdiskhdd.BaseValue;
import com.zenribex.airdiskhdd.R;
import com.zenribex.airdiskhdd.db.DMDeviceDB;
import com.zenribex.airdiskhdd.model.BCCodeBean;
import com.zenribex.airdiskhdd.model.DMDeviceDBBean;
import com.zenribex.airdiskhdd.server.ObeserverHelper;
import com.zenribex.airdiskhdd.view.CircleProgressDialog;
import com.zenribex.dmsdk.DMSdk;
import com.zenribex.dmsdk.model.DMP2pKey;
import com.umeng.analytics.MobclickAgent;

import me.yokeyword.fragmentation.SupportActivity;

import rx.Emitter;
import rx.Observable;
import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;
import rx.subscriptions.CompositeSubscription;

/**
 * 远程硬盘设置
 *
 */
public class RemoteSettingActivity extends SupportActivity implements View.OnClickListener {

    /**
     * The label of this button is the only record of the current state: it shows the 'On' action
     * text while remote access is off.
     */
    @BindView(R.id.ib_toogle)
    Button ib_toogle;

    @BindView(R.id.tv_remote_statu)
    TextView tv_remote_statu;

    @BindView(R.id.titlebar_title)
    TextView titlebar_title;

    @BindView(R.id.layout_back)
    FrameLayout layout_back;

    @BindView(R.id.titlebar_left)
    ImageView titlebar_left;

    /**
     * Built lazily by showLoadingDialog and set back to null once a shown dialog is dismissed.
     */
    CircleProgressDialog mCircleDialog;


    @Override
    public int getLayoutId() {
        return R.layout.activity_setting_remote;
    }


    @Override
    public Object newP() {
        return null;
    }


    @Override
    public void initData(Bundle savedInstanceState) {
        initView();
    }

    public void initView() {
        titlebar_left.setImageResource(R.drawable.dm_lib_wifi_back_btn_bg_selector);
        titlebar_title.setText(R.string.DM_Tools_Remote_Access);
        ib_toogle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showLoadingDialog();
                // If the button offers 'On', remote access is off, so this click enables it; any
                // other label disables it. The analytics event is sent when the request starts,
                // whatever its outcome.
                if (ib_toogle.getText().equals(getString(R.string.DM_Settings_Remote_Access_Btn_On))) {
                    enableRemote(true);
                    MobclickAgent.onEvent(RemoteSettingActivity.this, "Settings_RemoteAccess_On_Click");

                } else {
                    enableRemote(false);
                    MobclickAgent.onEvent(RemoteSettingActivity.this, "Settings_RemoteAccess_Off_Click");
                }
            }
        });

        layout_back.setOnClickListener(this);

    }

    /**
     * Holds the current check and toggle requests so onDestroy can cancel them together.
     */
    public CompositeSubscription mSubscriptions = new CompositeSubscription();

    @Override
    protected void onResume() {
        super.onResume();
        // The dialog stays up until the check reports through onRemoteIsEnable.
        showLoadingDialog();
        checkRemoteConfig();
    }

    Subscription enableRemoteSubscription;
    public void enableRemote(final boolean enabled ) {
        // Removing from a CompositeSubscription also unsubscribes it, so a slow result from an
        // earlier tap cannot overwrite the label set by a newer one.
        if(enableRemoteSubscription!=null){
            mSubscriptions.remove(enableRemoteSubscription);
        }
        // Carries the key out of the create callback so the error branch can still save it when
        // the bcCode lookup fails.
        final StringWapper tmp = new StringWapper();
        enableRemoteSubscription = Observable.create(new Action1<Emitter<String>>() {
            @Override
            public void call(Emitter<String> emitter) {
                boolean ret = false;
                // If setRemoteEnable returns false, ret stays false and the flow ends with
                // RemoteSetConfigException.
                if(DMSdk.getInstance().setRemoteEnable(enabled)){
                    if(enabled) {
                        DMP2pKey mDMP2pKey = DMSdk.getInstance().getRemoteKey();
                        DMDeviceDBBean remoteDevice = DMDeviceDB.getInstance().getDeviceBeanByMac(BaseValue.mac);
                        // Enabling counts only with a usable key: errorCode 0, isEnable set and a
                        // non-empty key. With a bcCode already stored it completes at once;
                        // otherwise the key is emitted for lookup. A missing or unusable key falls
                        // through with ret still false.
                        if (mDMP2pKey != null && mDMP2pKey.errorCode == 0 && mDMP2pKey.isEnable && !TextUtils.isEmpty(mDMP2pKey.key)) {
                            if(remoteDevice != null && !TextUtils.isEmpty(remoteDevice.bcCode)) {
                                emitter.onCompleted();
                            }else {
                                tmp.key = mDMP2pKey.key;
                                emitter.onNext(mDMP2pKey.key);
                            }
                            // Skips the ret check below, because a terminal or onNext event has
                            // already been sent.
                            return;
                        }
                    }else {
                        // Disabling needs no key, so a successful SDK call is enough to complete.
                        ret = true;
                    }
                }

                if(ret) {
                    emitter.onCompleted();
                }else{
                    emitter.onError(new RemoteSetConfigException("set fail"));
                }
            }
        }, Emitter.BackpressureMode.LATEST)
                .flatMap(new Func1<String, Observable<BCCodeBean>>() {
                    @Override
                    public Observable<BCCodeBean> call(String key) {
                        return ObeserverHelper.getObeserverOnBcByUuid(key);
                    }
                })
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<BCCodeBean>() {
                    @Override
                    public void onCompleted() {
                        // Completion means the requested state took effect.
                        onRemoteIsEnable(enabled);
                    }

                    @Override
                    public void onError(Throwable e) {
                        // An SDK failure leaves the state unchanged, so the label is set to the
                        // opposite of the request.
                        if (e != null && e instanceof RemoteSetConfigException) {
                            onRemoteIsEnable(!enabled);
                        } else {
                            // Any other error comes from the lookup; only the key is saved, with a
                            // null bcCode. As only enabling emits a key, enabled is true here, so
                            // the status shows on exactly when the row was written (true == true
                            // gives true).
                            final DMDeviceDBBean insertDeviceInfo = new DMDeviceDBBean(BaseValue.DeviceName, BaseValue.mac, tmp.key, BaseValue.model, null);
                            boolean ret = DMDeviceDB.getInstance().addDeviceBean(insertDeviceInfo);
                            onRemoteIsEnable(enabled == ret);
                        }
                    }

                    @Override
                    public void onNext(BCCodeBean bcCodeBean) {
                        // A non-empty bcCode is stored with a null key and the flow is finished by
                        // hand; an empty one goes to onError, which stores the key instead.
                        String bcCode = BCCodeBean.getBcCode(bcCodeBean);
                        if (!TextUtils.isEmpty(bcCode)) {
                            final DMDeviceDBBean insertDeviceInfo = new DMDeviceDBBean(BaseValue.DeviceName, BaseValue.mac, null, BaseValue.model, bcCode);
                            DMDeviceDB.getInstance().addDeviceBean(insertDeviceInfo);
                            onCompleted();
                        }else {
                            onError(new Exception("get fail and save uuid"));
                        }
                    }
                });
        mSubscriptions.add(enableRemoteSubscription );
    }

    Subscription checkRemoteConfig;
    /**
     * Reads the current state without changing it: a usable key with a stored bcCode shows on, a
     * usable key without one triggers the lookup, and anything else shows off.
     */
    public void checkRemoteConfig(){
        if(checkRemoteConfig!=null){
            mSubscriptions.remove(checkRemoteConfig);
        }
        // Same role as in enableRemote: keeps the key for the error branch.
        final StringWapper tmp = new StringWapper();
        checkRemoteConfig = Observable.create(new Action1<Emitter<String>>() {
            @Override
            public void call(Emitter<String> subscriber) {
                DMP2pKey mDMP2pKey = DMSdk.getInstance().getRemoteKey();
                if (mDMP2pKey != null && mDMP2pKey.errorCode == 0 && mDMP2pKey.isEnable && !TextUtils.isEmpty(mDMP2pKey.key)) {
                    DMDeviceDBBean remoteDevice = DMDeviceDB.getInstance().getDeviceBeanByMac(BaseValue.mac);
                    if(remoteDevice == null || TextUtils.isEmpty(remoteDevice.bcCode)) {
                        tmp.key = mDMP2pKey.key;
                        subscriber.onNext(mDMP2pKey.key);
                    }else {
                        subscriber.onCompleted();
                    }
                } else {
                    // Covers a null result, a non-zero errorCode, the remote flag off or an empty
                    // key.
                    subscriber.onError(new RemoteSetConfigException("not open"));
                }
            }
        }, Emitter.BackpressureMode.LATEST)
                .flatMap(new Func1<String, Observable<BCCodeBean>>() {
                    @Override
                    public Observable<BCCodeBean> call(String key) {
                        return ObeserverHelper.getObeserverOnBcByUuid(key);
                    }
                })
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<BCCodeBean>() {
                    @Override
                    public void onCompleted() {
                        onRemoteIsEnable(true);
                    }

                    @Override
                    public void onError(Throwable e) {
                        // Remote access is not open, so the screen shows off.
                        if (e != null && e instanceof RemoteSetConfigException) {
                            onRemoteIsEnable(false);
                        } else {
                            // The lookup failed while remote access is on; the screen shows on
                            // only if the key-only row was written.
                            final DMDeviceDBBean insertDeviceInfo = new DMDeviceDBBean(BaseValue.DeviceName, BaseValue.mac, tmp.key, BaseValue.model, null);
                            boolean ret = DMDeviceDB.getInstance().addDeviceBean(insertDeviceInfo);
                            onRemoteIsEnable(ret);
                        }
                    }

                    @Override
                    public void onNext(BCCodeBean bcCodeBean) {
                        // Checks every level of the response; a null at any step, a non-zero
                        // error_code or an empty bcCode falls through to onError, which saves the
                        // key instead.
                        if (bcCodeBean != null && bcCodeBean.error_code == 0) {
                            if(bcCodeBean.data != null) {
                                if(bcCodeBean.data.BC != null){
                                    final String bcCode = bcCodeBean.data.BC.bcCode;
                                    if(bcCode != null && !"".equals(bcCode)){
                                        final DMDeviceDBBean insertDeviceInfo = new DMDeviceDBBean(BaseValue.DeviceName, BaseValue.mac, null, BaseValue.model, bcCode);
                                        DMDeviceDB.getInstance().addDeviceBean(insertDeviceInfo);
                                        onCompleted();
                                        return;
                                    }
                                }
                            }
                        }
                        onError(new Exception("get fail and save uuid"));
                    }
                });
        mSubscriptions.add(checkRemoteConfig);
    }

    /**
     * Marks SDK-side failures so onError can tell them apart from failures of the bcCode lookup.
     */
    static class RemoteSetConfigException extends Exception{
        public RemoteSetConfigException(String msg) {
            super(msg);
        }
    }

    /**
     * Mutable holder so the anonymous callbacks, which can only capture final locals, can share
     * the key.
     */
    static class StringWapper{
        public String key;
    }


    /**
     * Sole place where the UI state is set; the button always offers the action opposite to the
     * shown status.
     */
    public void onRemoteIsEnable(boolean isOpened) {
        dissmissLoadingDialog();
        if (isOpened) {
            tv_remote_statu.setText(getString(R.string.DM_Tools_Remote_Access_On));
            ib_toogle.setText(R.string.DM_Settings_Remote_Access_Btn_Off);
        } else {
            tv_remote_statu.setText(getString(R.string.DM_Tools_Remote_Access_Off));
            ib_toogle.setText(R.string.DM_Settings_Remote_Access_Btn_On);
        }
    }



    private void showLoadingDialog() {
        // Closes any shown dialog first so two never stack. The new one cannot be cancelled by the
        // user, so it stays until onRemoteIsEnable or onDestroy closes it.
        dissmissLoadingDialog();
        if (mCircleDialog == null) {
            mCircleDialog = new CircleProgressDialog(this, R.style.Progress_Dialog);
            mCircleDialog.setUnCancelable();
        }

        mCircleDialog.show();
    }

    private void dissmissLoadingDialog() {
        // The field is cleared only when a shown dialog is dismissed; one that exists but is
        // hidden is kept and shown again.
        if (mCircleDialog != null && mCircleDialog.isShowing()) {
            mCircleDialog.dismiss();
            mCircleDialog = null;
        }
    }


    @Override
    protected void onDestroy() {
        dissmissLoadingDialog();
        super.onDestroy();
        // Stops pending callbacks from touching views of the destroyed activity; a
        // CompositeSubscription that is already unsubscribed also unsubscribes anything added
        // later.
        mSubscriptions.unsubscribe();
    }



    @Override
    public void onClick(View v) {
        // Only the back area uses this listener, and it closes the screen.
        switch (v.getId()) {
            case R.id.layout_back:
                finish();
                break;
        }
    }

}
