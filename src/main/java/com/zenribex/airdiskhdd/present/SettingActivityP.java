/*
 * Loads the device settings shown by SettingsActivity from DMSdk and pushes each answer to the
 * view on the main thread. init subscribes to RxBus for SupportFunctionEvent. checkAllConfig
 * queries vault and password state only when BaseValue.supportFucntion reports support, and it
 * checks firmware in every case. The other getters each fetch one feature's status on the io
 * scheduler. Vault, password and OTA requests are tracked in mSubscriptions so a repeat cancels
 * the previous one; the other getters end with the view through bindToLifecycle, and detachV
 * cancels the tracked requests.
 */
package com.zenribex.airdiskhdd.present;

import com.zenribex.airdiskhdd.BaseValue;
import com.zenribex.airdiskhdd.event.SupportFunctionEvent;
import com.zenribex.airdiskhdd.setting.SettingsActivity;
import com.zenribex.dmsdk.DMSdk;
import com.zenribex.dmsdk.RxBus;
import com.zenribex.dmsdk.model.DMBTEnabled;
import com.zenribex.dmsdk.model.DMDbScanStatusEnable;
import com.zenribex.dmsdk.model.DMIsOpeningVault;
import com.zenribex.dmsdk.model.DMOTAV2;
import com.zenribex.dmsdk.model.DMP2pKey;
import com.zenribex.dmsdk.model.DMSambaInfo;
import com.zenribex.dmsdk.model.DMSupportFunction;
import com.zenribex.dmsdk.model.IDMOTA;

import java.util.Locale;
import java.util.concurrent.Callable;

import me.yokeyword.fragmentation.mvp.SPresent;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;
import rx.subscriptions.CompositeSubscription;

public class SettingActivityP extends SPresent<SettingsActivity> {

    /**
     * Holds the latest vault, password and OTA requests; once detachV unsubscribes it, anything
     * added later is cancelled at once.
     */
    public CompositeSubscription mSubscriptions = new CompositeSubscription();


    /**
     * Each call adds another RxBus subscription, which ends only through bindToLifecycle, so it
     * belongs once per attach.
     */
    public void init() {

        imRxBus();

    }

    /**
     * Unsupported features are shown as (false, false) right away instead of asking the device;
     * the firmware check always runs, with request code 0.
     */
    public void checkAllConfig() {
        if (DMSupportFunction.isSupportVault(BaseValue.supportFucntion))
            getEncryedState();
        else
            getV().updateVaultView(false, false);

        if (DMSupportFunction.isSupportSetPassword(BaseValue.supportFucntion))
            getPasswordState();
        else
            getV().updatePasswordModifyView(false, false);

        getOTA(0);
    }

    Subscription getEncryedStateS;

    private void getEncryedState() {

        // Removing an earlier query also unsubscribes it, so only the newest answer updates the
        // vault view.
        if (getEncryedStateS != null && !getEncryedStateS.isUnsubscribed())
            mSubscriptions.remove(getEncryedStateS);

        getEncryedStateS = Observable.fromCallable(new Callable<DMIsOpeningVault>() {
            @Override
            public DMIsOpeningVault call() throws Exception {
                return DMSdk.getInstance().isOpeningVault();
            }
        }).subscribeOn(Schedulers.io()).
                observeOn(AndroidSchedulers.mainThread()).
                subscribe(
                        new Action1<DMIsOpeningVault>() {
                            @Override
                            public void call(DMIsOpeningVault dmIsOpeningVault) {
                                // The view gets two flags, available then open. errorCode 0 with
                                // isOpen gives (true, true), and errorCode 0 without it gives
                                // (true, false). A null result, a non-zero code or an exception
                                // gives (false, false).
                                if (dmIsOpeningVault != null && dmIsOpeningVault.errorCode == 0) {
                                    if (dmIsOpeningVault.isOpen) {
                                        getV().updateVaultView(true, true);
                                    } else {
                                        getV().updateVaultView(true, false);
                                    }
                                } else {
                                    getV().updateVaultView(false, false);
                                }
                            }
                        }, new Action1<Throwable>() {
                            @Override
                            public void call(Throwable throwable) {
                                getV().updateVaultView(false, false);
                            }
                        });
        mSubscriptions.add(getEncryedStateS);

    }


    Subscription getPasswordStateS;

    private void getPasswordState() {

        if (getPasswordStateS != null && !getPasswordStateS.isUnsubscribed())
            mSubscriptions.remove(getPasswordStateS);

        getPasswordStateS = Observable.fromCallable(new Callable<Integer>() {
            @Override
            public Integer call() {
                //1代表已经设置过密码（点击可以修改密码）, 0代表没设置过密码（点击可以去设置密码）
                return DMSdk.getInstance().getPasswordState();
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<Integer>() {
                    @Override
                    public void call(Integer ret) {
                        // Only 1 selects the modify state (true, true); any other value, including
                        // 0, gives (true, false), so the row stays available whenever the SDK
                        // answers.
                        if (ret == 1) {
                            getV().updatePasswordModifyView(true, true);
                        } else {
                            getV().updatePasswordModifyView(true, false);
                        }

                    }
                });
        mSubscriptions.add(getPasswordStateS);
    }

    Subscription getOTAS;

    /**
     * requestCode is only echoed back to onGetOTA so the view can tell which caller asked;
     * checkAllConfig passes 0.
     */
    public void getOTA(final int requestCode) {

        if (getOTAS != null && !getOTAS.isUnsubscribed())
            mSubscriptions.remove(getOTAS);

        getOTAS = Observable.fromCallable(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return DMSupportFunction.isSupportOtaV2(BaseValue.supportFucntion);
            }

        }).map(new Func1<Boolean, IDMOTA>() {
            @Override
            public IDMOTA call(Boolean isSupportV2) {
                // OTA v2 sends a language flag with the host: a default language of "zh" sends 0,
                // and any other, such as "en", sends 1. deviceIp on the result is then set to
                // BaseValue.Host.
                if (isSupportV2) {
                    String lan = Locale.getDefault().getLanguage();
                    DMOTAV2 current = DMSdk.getInstance().checkNewFwV2("zh".equals(lan) ? 0 : 1, BaseValue.Host);
                    current.deviceIp = BaseValue.Host;
                    return current;
                } else
                    return DMSdk.getInstance().checkNewFw();
            }
        }).subscribeOn(Schedulers.io()).
                compose(getV().bindToLifecycle()).
                observeOn(AndroidSchedulers.mainThread()).
                subscribe(new Action1<IDMOTA>() {
                    @Override
                    public void call(IDMOTA otaV2) {
                        getV().onGetOTA(requestCode, otaV2);
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        // A failed check, including an exception thrown in the map step, reaches
                        // the view as a null IDMOTA with the same request code.
                        getV().onGetOTA(requestCode, null);
                    }
                });
        mSubscriptions.add(getOTAS);
    }


    /**
     * Receives every RxBus event but acts only on SupportFunctionEvent, forwarding its two type
     * fields to separate view callbacks; this subscription is kept out of mSubscriptions.
     */
    private void imRxBus() {
        RxBus.getDefault().toObservable()
                .compose(getV().bindToLifecycle())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<Object>() {
                    @Override
                    public void call(Object tmp) {
                        if (tmp != null && tmp instanceof SupportFunctionEvent) {

                            SupportFunctionEvent funtionList = ((SupportFunctionEvent) tmp);
                            getV().onSupportFunctionEvent(funtionList.mType1);
                            getV().onSupportFunctionEvent2(funtionList.mType2);
                        }

                    }
                });
    }

    /**
     * Not tracked in mSubscriptions, so repeated calls can overlap and each one reports; the
     * result goes to the view unchanged, null included.
     */
    public void getBTEnabledSatus() {
        Observable.fromCallable(new Callable<DMBTEnabled>() {
            @Override
            public DMBTEnabled call() throws Exception {
                return DMSdk.getInstance().getBTEnabledStatus();
            }
        }).subscribeOn(Schedulers.io()).
                observeOn(AndroidSchedulers.mainThread()).
                compose(getV().bindToLifecycle()).
                subscribe(new Action1<DMBTEnabled>() {
                    @Override
                    public void call(DMBTEnabled dmbtEnabled) {
                        getV().onGetBTEnabledStatusEvent(dmbtEnabled);
                    }
                });
    }

    /**
     * Same shape as the Bluetooth query, handing the DMDbScanStatusEnable from the SDK straight to
     * the view.
     */
    public void getDbScanEnable() {
        Observable.fromCallable(new Callable<DMDbScanStatusEnable>() {
            @Override
            public DMDbScanStatusEnable call() throws Exception {
                return DMSdk.getInstance().getDbScanEnable();
            }
        }).subscribeOn(Schedulers.io()).
                observeOn(AndroidSchedulers.mainThread()).
                compose(getV().bindToLifecycle()).
                subscribe(new Action1<DMDbScanStatusEnable>() {
                    @Override
                    public void call(DMDbScanStatusEnable dmDbScanEnable) {
                        getV().onGetDbScanEnableEvent(dmDbScanEnable);
                    }
                });
    }


    /**
     * Reports the DMP2pKey from getRemoteKey; the view decides from it whether remote access is
     * on.
     */
    public void getRemoteEnable() {
        Observable.fromCallable(new Callable<DMP2pKey>() {
            @Override
            public DMP2pKey call() throws Exception {
                return DMSdk.getInstance().getRemoteKey();
            }
        }).subscribeOn(Schedulers.io()).
                observeOn(AndroidSchedulers.mainThread()).
                compose(getV().bindToLifecycle()).
                subscribe(new Action1<DMP2pKey>() {
                    @Override
                    public void call(DMP2pKey dmDbScanEnable) {
                        getV().onGetRemoteEnable(dmDbScanEnable);
                    }
                });
    }

    /**
     * Hands the SDK's Samba info to the view as returned, with no filtering on this side.
     */
    public void getSambaEnable() {
        Observable.fromCallable(new Callable<DMSambaInfo>() {
            @Override
            public DMSambaInfo call() throws Exception {
                return DMSdk.getInstance().getSambaInfo();
            }
        }).subscribeOn(Schedulers.io()).
                observeOn(AndroidSchedulers.mainThread()).
                compose(getV().bindToLifecycle()).
                subscribe(new Action1<DMSambaInfo>() {
                    @Override
                    public void call(DMSambaInfo dmSambaInfo) {
                        getV().onGetSambaEnable(dmSambaInfo);
                    }
                });
    }


    /**
     * The SDK's integer status is passed on as is; its meaning is left to onGetVerysyncEnable.
     */
    public void getVerysyncEnabled() {
        Observable.fromCallable(new Callable<Integer>() {
            @Override
            public Integer call() throws Exception {
                return DMSdk.getInstance().getVerysyncEnabled();
            }
        }).subscribeOn(Schedulers.io()).
                observeOn(AndroidSchedulers.mainThread()).
                compose(getV().bindToLifecycle()).
                subscribe(new Action1<Integer>() {
                    @Override
                    public void call(Integer dmSambaInfo) {
                        getV().onGetVerysyncEnable(dmSambaInfo);
                    }
                });
    }


    /**
     * Likewise forwards the SDK's integer status unchanged to onGetBaiduNetDiskEnable.
     */
    public void getBaiduNetDiskEnabled() {
        Observable.fromCallable(new Callable<Integer>() {
            @Override
            public Integer call() throws Exception {
                return DMSdk.getInstance().getBaiduNetDiskEnabled();
            }
        }).subscribeOn(Schedulers.io()).
                observeOn(AndroidSchedulers.mainThread()).
                compose(getV().bindToLifecycle()).
                subscribe(new Action1<Integer>() {
                    @Override
                    public void call(Integer dmSambaInfo) {
                        getV().onGetBaiduNetDiskEnable(dmSambaInfo);
                    }
                });
    }


    public void getThunderEnabled() {
        Observable.fromCallable(new Callable<Integer>() {
            @Override
            public Integer call() throws Exception {
                // getStatus runs on the returned info inside the io task, so a null info throws
                // there and ends in the error handler below.
                return DMSdk.getInstance().getThunderInfo().getStatus();
            }

        }).subscribeOn(Schedulers.io()).
                observeOn(AndroidSchedulers.mainThread()).
                compose(getV().bindToLifecycle()).
                subscribe(new Action1<Integer>() {
                    @Override
                    public void call(Integer dmSambaInfo) {
                        getV().onGetThunderEnable(dmSambaInfo);
                    }
                }, new Action1<Throwable>() {
                    // Errors are dropped with no view callback, so the view gets no update when
                    // the query fails.
                    @Override
                    public void call(Throwable throwable) {
                    }
                });
    }


    @Override
    public void detachV() {
        // Tracked requests are cancelled before the base class detaches the view; the
        // lifecycle-bound getters end through bindToLifecycle instead.
        mSubscriptions.unsubscribe();
        super.detachV();
    }
}
