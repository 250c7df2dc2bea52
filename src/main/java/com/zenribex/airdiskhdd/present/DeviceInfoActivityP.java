/*
 * Loads three kinds of device network information for the device-info screen, each through its own
 * RxJava chain: Wi-Fi settings, remote AP info and wired info. Each chain first checks the
 * matching capability flag in BaseValue.supportFucntion. It then runs the SDK calls on the io
 * scheduler, delivers the result on the main thread and is bound to the view's lifecycle. A
 * missing capability is thrown as an exception, so it reaches onError and the view's matching
 * not-supported callback, as any SDK failure does. The three methods share no state and can be
 * called in any order.
 */
package com.zenribex.airdiskhdd.present;

import com.zenribex.airdiskhdd.BaseValue;
import com.zenribex.airdiskhdd.model.ExtNetWorkDisable;
import com.zenribex.airdiskhdd.setting.DeviceInfoActivity;
import com.zenribex.dmsdk.DMSdk;
import com.zenribex.dmsdk.model.ConnectMode;
import com.zenribex.dmsdk.model.DMNetWorkInfo;
import com.zenribex.dmsdk.model.DMSupportFunction;
import com.zenribex.dmsdk.model.DMWifiSetting;
import com.zenribex.dmsdk.model.WiredInfo;

import java.util.concurrent.Callable;

import me.yokeyword.fragmentation.mvp.SPresent;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class DeviceInfoActivityP extends SPresent<DeviceInfoActivity> {

    public void getDeviceWifiStatu() {
        Observable.fromCallable(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                return DMSupportFunction.isSupportWifi(BaseValue.supportFucntion);
            }
        }).map(new Func1<Boolean, DMWifiSetting>() {
            @Override
            public DMWifiSetting call(Boolean aBoolean) {
                // Throwing instead of emitting skips onNext, so an unsupported device ends in
                // onError and the view shows the not-supported state.
                if (aBoolean) {
                    return DMSdk.getInstance().getDeviceWifiSettingInfo();
                } else {
                    throw new RuntimeException("unsupport this funtion!");
                }
            }
        })
                .subscribeOn(Schedulers.io())
                .compose(getV().bindToLifecycle())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<DMWifiSetting>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        // Any exception in the chain lands here, including failures inside the SDK
                        // calls, so the view cannot tell them apart from a missing capability.
                        getV().onNotSupportWifiFunction();
                    }

                    @Override
                    public void onNext(DMWifiSetting dmWifiSetting) {
                        getV().onGetDeviceWifiStatu(dmWifiSetting);

                    }
                });
    }

    public void getWiredlessInfo(){
        Observable.fromCallable(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                return DMSupportFunction.isSupportRemoteAP(BaseValue.supportFucntion);
            }
        }).map(new Func1<Boolean, ConnectMode>() {
            @Override
            public ConnectMode call(Boolean aBoolean) {
                if (aBoolean) {
                    return DMSdk.getInstance().getConnectMode();
                } else {
                    throw new RuntimeException("unsupport this funtion!");
                }
            }
        }).map(new Func1<ConnectMode, DMNetWorkInfo>() {
            @Override
            public DMNetWorkInfo call(ConnectMode connectMode) {
                // Stays null unless the mode query succeeded with mode 1; RxJava 1 passes null
                // through onNext, so mode 0, for example, hands the view a null info rather than
                // an error.
                DMNetWorkInfo info = null;
                if (connectMode != null && connectMode.errorCode == 0) {
                    if (connectMode.mode == 1) {
                        // In mode 1 the view is handed the remote AP network info.
                        info = DMSdk.getInstance().getDeviceRemoteAPInfo();
                    }
                }
                return info;
            }
        }).subscribeOn(Schedulers.io())
                .compose(getV().bindToLifecycle())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<DMNetWorkInfo>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        getV().onNotSupportWiredlessFunction();
                    }

                    @Override
                    public void onNext(DMNetWorkInfo dmWifiSetting) {
                        // dmWifiSetting is null here when the mode query returned null, reported a
                        // nonzero errorCode or gave a mode other than 1.
                        getV().onSetWiredLessNetWorkInfo(dmWifiSetting);
                    }
                });
    }

    public void getWiredInfo(){
        Observable.fromCallable(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                return DMSupportFunction.isSupportWired(BaseValue.supportFucntion);
            }
        }).map(new Func1<Boolean, ConnectMode>() {
            @Override
            public ConnectMode call(Boolean aBoolean) {
                if (aBoolean) {
                    return DMSdk.getInstance().getConnectMode();
                } else {
                    throw new RuntimeException("unsupport this funtion!");
                }
            }
        }).map(new Func1<ConnectMode, WiredInfo>() {
            @Override
            public WiredInfo call(ConnectMode connectMode) {
                // The same rule as the remote AP branch, but for mode 0: mode 1, for example,
                // yields null, which still arrives in onNext.
                WiredInfo info = null;
                if (connectMode != null && connectMode.errorCode == 0) {
                    if (connectMode.mode == 0) {
                        return DMSdk.getInstance().getWiredInfo();
                    }
                }
                return info;
            }
        }).subscribeOn(Schedulers.io())
                .compose(getV().bindToLifecycle())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<WiredInfo>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        // Reached when wired support is absent or when getConnectMode or
                        // getWiredInfo throws.
                        getV().onNotSupportWiredFunction();
                    }

                    @Override
                    public void onNext(WiredInfo dmWifiSetting) {
                        getV().onSetWiredNetWorkInfo(dmWifiSetting);
                    }
                });
    }
}
