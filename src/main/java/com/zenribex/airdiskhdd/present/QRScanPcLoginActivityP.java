/*
 * Drives logging a PC in by scanning its QR code. parseBcCodeJson turns the scanned text into
 * login info through DMSdk, and initPcAuthLogin prepares the SDK with the app id and key. authPC
 * then sends an encoded authorization built from the stored device record. When the record has
 * only a license, authPC first fetches a bcCode through getBcByUUID, saves it and calls authPC
 * again, and the view's onAuthPC fires on that second pass. Work runs on the io scheduler with
 * results delivered to the view on the main thread, and mSubscriptions tracks every pending
 * request until stop.
 */
package com.zenribex.airdiskhdd.present;

import android.text.TextUtils;
import android.util.Base64;

import com.zenribex.airdiskhdd.BaseValue;
import com.zenribex.airdiskhdd.db.DMDeviceDB;
import com.zenribex.airdiskhdd.db.DMDevicePasswordDB;
import com.zenribex.airdiskhdd.model.BCCodeBean;
import com.zenribex.airdiskhdd.model.DMDeviceDBBean;
import com.zenribex.airdiskhdd.model.DMDevicePasswordBean;
import com.zenribex.airdiskhdd.model.PCLoginAuthSentBean;
import com.zenribex.airdiskhdd.model.PCLoginAuthSentDataBean;
import com.zenribex.airdiskhdd.server.DMServiceRequester;
import com.zenribex.airdiskhdd.server.ObeserverHelper;
import com.zenribex.airdiskhdd.ui.QRScanPcLoginActivity;
import com.zenribex.airdiskhdd.utils.RetryWithDelay;
import com.zenribex.dmsdk.DMSdk;
import com.zenribex.dmsdk.model.DMPCLoginInfo;
import com.google.gson.Gson;

import java.util.concurrent.Callable;

import me.yokeyword.fragmentation.mvp.SPresent;

import rx.Observable;
import rx.Observer;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;
import rx.subscriptions.CompositeSubscription;

public class QRScanPcLoginActivityP extends SPresent<QRScanPcLoginActivity> {

    public CompositeSubscription mSubscriptions = new CompositeSubscription();

    /**
     * 解析二维码的内容
     *
     * @param bcCodeJson
     */
    public void parseBcCodeJson(final String bcCodeJson) {
        // clear unsubscribes everything in the shared composite, so an init or auth request still
        // pending is dropped along with any earlier parse.
        mSubscriptions.clear();
        Subscription s = Observable.
                fromCallable(new Callable<DMPCLoginInfo>() {
                    @Override
                    public DMPCLoginInfo call() throws Exception {
                        // Empty text skips the SDK and returns null, which fromCallable emits as a
                        // value, so the view gets a null info together with the raw text.
                        return TextUtils.isEmpty(bcCodeJson) ? null : DMSdk.getInstance().getPcLoginInfo(bcCodeJson);
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<DMPCLoginInfo>() {
                    @Override
                    public void call(DMPCLoginInfo dmpcLoginInfo) {
                        getV().onParseBcCodeJson(dmpcLoginInfo, bcCodeJson);
                    }

                });
        mSubscriptions.add(s);

    }


    /**
     * Packs the device's bcCode, mac, name and model with the saved password into the bean that
     * authPC serializes. The password is looked up by BaseValue.mac and is an empty string when
     * none is stored.
     */
    private PCLoginAuthSentBean getPCLoginAuthSentBean(DMDeviceDBBean device) {
        DMDevicePasswordBean tmppasswordBean = DMDevicePasswordDB.getInstance().getDevicePasswordBeanByMac(BaseValue.mac);
        String password = "";

        if (tmppasswordBean != null)
            password = tmppasswordBean.password;


        PCLoginAuthSentDataBean mPCLoginAuthSentDataBean = new PCLoginAuthSentDataBean(device.bcCode, device.mac, device.name, device.model, password);

        PCLoginAuthSentBean mPCLoginAuthSentBean = new PCLoginAuthSentBean(mPCLoginAuthSentDataBean);
        return mPCLoginAuthSentBean;
    }

    /**
     * Tracks whichever init or auth request was started last, so authPC can cancel it before
     * starting another.
     */
    Subscription authPCS;

    public void initPcAuthLogin(){
        authPCS = Observable.
                fromCallable(new Callable<Boolean>() {
                    @Override
                    public Boolean call() throws Exception {
                        DMSdk sdk = DMSdk.getInstance();
                        // The SDK returns 0 on success; any other code becomes false, and a thrown
                        // exception also reaches the view as false through the error handler.
                        return sdk.pcAuthLoginInit(DMServiceRequester.APP_ID, DMServiceRequester.APP_KEY) == 0;
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<Boolean>() {
                    @Override
                    public void call(Boolean ret) {
                        getV().pcAuthLoginInited(ret);
                    }

                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        getV().pcAuthLoginInited(false);
                    }
                });
        mSubscriptions.add(authPCS);
    }

    /**
     * 授权PC登录
     *
     * @param url
     */
    public void authPC(final String url) {
        // remove also unsubscribes the tracked request, so an init or earlier auth still pending
        // is cancelled and only this call reports to the view.
        if (authPCS != null)
            mSubscriptions.remove(authPCS);

        authPCS = Observable.
                fromCallable(new Callable<AuthPCHelper>() {
                    @Override
                    public AuthPCHelper call() throws Exception {

                        AuthPCHelper mAuthPCHelper = null;
                        // Looked up by BaseValue.mac; a missing record fails the chain, and after
                        // the retries the view gets -1.
                        DMDeviceDBBean device = DMDeviceDB.getInstance().getDeviceBeanByMac(BaseValue.mac);
                        if (device == null)
                            throw new RuntimeException("not uuid and BC");


                        // A stored bcCode is used ahead of a license; with neither, the chain
                        // fails the same way as a missing record.
                        if (!TextUtils.isEmpty(device.bcCode)) {
                            PCLoginAuthSentBean mPCLoginAuthSentBean = getPCLoginAuthSentBean(device);
                            String encoded = null;
                            try {
                                // Encoded as Gson JSON, then UTF-8 bytes, then Base64 without line
                                // breaks; for example, 40 bytes of JSON become 56 Base64
                                // characters.
                                encoded = Base64.encodeToString(new Gson().toJson(mPCLoginAuthSentBean).getBytes("UTF-8"),Base64.NO_WRAP);
                            } catch (Exception e) {
                            }
                            // Type 0 carries the return code of pcAuthLogin through to the view.
                            mAuthPCHelper = new AuthPCHelper(0, DMSdk.getInstance().pcAuthLogin(url, encoded));
                        } else if (!TextUtils.isEmpty(device.license)) {
                            // Starts a separate request from inside this io task; type 1 with ret
                            // -1 only marks that this chain has nothing to report itself.
                            getBcByUUID(device, url);
                            mAuthPCHelper = new AuthPCHelper(1, -1);
                        }else
                            throw new RuntimeException("not uuid and BC");

                        return mAuthPCHelper;
                    }
                }).flatMap(new Func1<AuthPCHelper, Observable<Integer>>() {
                    @Override
                    public Observable<Integer> call(AuthPCHelper mAuthPCHelper) {
                        // Type 1 becomes an empty stream so onAuthPC is not called from this
                        // chain; the result comes from the authPC call that getBcByUUID makes
                        // later.
                        if (mAuthPCHelper.type == 0)
                            return Observable.just(mAuthPCHelper.ret);
                        else
                            return Observable.empty();
                    }
                }).retryWhen(new RetryWithDelay(2, 200))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<Integer>() {
                    @Override
                    public void call(Integer ret) {
                        getV().onAuthPC(ret);
                    }

                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        // Any failure still present after RetryWithDelay(2, 200) is reported as
                        // -1.
                        getV().onAuthPC(-1);
                    }
                });
        mSubscriptions.add(authPCS);
    }

    /**
     * Records which branch authPC took: type 0 with the SDK result, or type 1 when a bcCode fetch
     * was started instead.
     */
    static class AuthPCHelper {
        int type = 0;
        int ret = 0;

        public AuthPCHelper(int type, int ret) {
            this.type = type;
            this.ret = ret;
        }
    }

    Subscription getBcByUUIDS;

    /**
     * Fetches a bcCode for the device's license through ObeserverHelper. Schedulers.immediate()
     * subscribes on the calling thread, which under authPC is already the io thread.
     */
    public void getBcByUUID(final DMDeviceDBBean mDMAllDevice, final String url) {
        if (getBcByUUIDS != null)
            mSubscriptions.remove(getBcByUUIDS);

        getBcByUUIDS = ObeserverHelper.getObeserverOnBcByUuid(mDMAllDevice.license).
                subscribeOn(Schedulers.immediate()).
                observeOn(AndroidSchedulers.mainThread()).
                subscribe(new Observer<BCCodeBean>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        // A failed fetch, or an empty bcCode in onNext, is reported as -2, apart
                        // from authPC's -1.
                        getV().onAuthPC(-2);
                    }

                    @Override
                    public void onNext(BCCodeBean mBCCodeBean) {
                        String bccode = BCCodeBean.getBcCode(mBCCodeBean);
                        if (!TextUtils.isEmpty(bccode)) {
                            // The bcCode is saved by mac, with null as the second argument, before
                            // authPC runs again and rereads the device record.
                            DMDeviceDB.getInstance().updateBcAndUuidByMac(bccode, null, mDMAllDevice.mac);
                            authPC(url);
                            onCompleted();
                        } else
                            onError(new Exception("get infi fail"));

                    }

                });
        mSubscriptions.add(getBcByUUIDS);
    }

    /**
     * Unsubscribing the composite is terminal: any request started after stop is cancelled as soon
     * as it is added.
     */
    public void stop() {
        mSubscriptions.unsubscribe();
    }
}
