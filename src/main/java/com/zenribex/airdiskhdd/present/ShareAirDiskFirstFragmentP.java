/*
 * Presenter for the share-creation screen. It finds the current device's record and asks the
 * server to store a share payload, reporting each result through the view's callbacks.
 * getRemoteDeviceConfig reads DMDeviceDB on an io thread by BaseValue.mac. When no stored BC code
 * exists but a usable P2P key does, it hands off to getBcByUUID, which writes a DMDeviceDBBean to
 * the DB before calling back. requestShareLink takes such a record and sends it as Base64-encoded
 * JSON. Every subscription goes into one CompositeSubscription: the two lookups clear it first,
 * and stop() unsubscribes it.
 */
package com.zenribex.airdiskhdd.present;

import android.text.TextUtils;
import android.util.Base64;

import com.zenribex.airdiskhdd.BaseValue;
import com.zenribex.airdiskhdd.db.DMDeviceDB;
import com.zenribex.airdiskhdd.model.BCCodeBean;
import com.zenribex.airdiskhdd.model.DMDeviceDBBean;
import com.zenribex.airdiskhdd.model.ShareDeviceBean;
import com.zenribex.airdiskhdd.model.ShareDeviceInfo;
import com.zenribex.airdiskhdd.server.DMRequester;
import com.zenribex.airdiskhdd.server.ObeserverHelper;
import com.zenribex.airdiskhdd.server.model.SetTempDataResponse;
import com.zenribex.airdiskhdd.setting.ShareAirDiskCreateFragment;
import com.zenribex.dmsdk.DMSdk;
import com.zenribex.dmsdk.model.DMP2pKey;
import com.google.gson.Gson;

import java.io.UnsupportedEncodingException;

import me.yokeyword.fragmentation.mvp.SPresent;

import rx.Emitter;
import rx.Observable;
import rx.Observer;
import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;
import rx.subscriptions.CompositeSubscription;

public class ShareAirDiskFirstFragmentP extends SPresent<ShareAirDiskCreateFragment> {
    /**
     * Shared by all requests. clear() cancels pending work but leaves it usable. unsubscribe() in
     * stop() is final, since RxJava unsubscribes anything added afterwards at once.
     */
    public CompositeSubscription mCompositeSubscription = new CompositeSubscription();

    public void requestShareLink(final DMDeviceDBBean remoteDevice) {
        // A one-element array serves as a single-item source, so the payload building in flatMap
        // runs once per call and inside the stream.
        Boolean[] begin = new Boolean[1];
        begin[0] = true;
        Subscription s = Observable.from(begin)
                .flatMap(new Func1<Boolean, Observable<SetTempDataResponse>>() {
                    @Override
                    public Observable<SetTempDataResponse> call(Boolean begin) {
                        ShareDeviceBean deviceBean = new ShareDeviceBean();
                        ShareDeviceInfo deviceInfo = new ShareDeviceInfo();
                        deviceInfo.name = remoteDevice.name;
                        deviceInfo.mac = remoteDevice.mac;
                        deviceInfo.license = remoteDevice.license;
                        deviceInfo.model = remoteDevice.model;
                        deviceInfo.bc = remoteDevice.bcCode;
                        deviceBean.info = deviceInfo;
                        String deviceInfoString = new Gson().toJson(deviceBean);
                        String keyCode = null;
                        try {
                            // NO_WRAP keeps the Base64 text on one line. If encoding threw,
                            // keyCode would stay null and be passed on as null.
                            keyCode = Base64.encodeToString(deviceInfoString.getBytes("UTF-8"), Base64.NO_WRAP);
                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                        }
                        return ObeserverHelper.getObeserverOnSetTempData(keyCode, 1800L);
                    }
                })
                .compose(DMRequester.getScheduler())
                .subscribe(new Subscriber<SetTempDataResponse>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        e.printStackTrace();
                        // A failure is reported as null through the same callback as success, so
                        // the view must treat null as "no link".
                        getV().onRequestShareLink(null);
                    }

                    @Override
                    public void onNext(SetTempDataResponse response) {
                        getV().onRequestShareLink(response);
                    }
                });
        mCompositeSubscription.add(s);
    }

    public void getRemoteDeviceConfig() {
        // Cancels any earlier request still in flight, including a pending share-link request.
        mCompositeSubscription.clear();
        Subscription s =
                Observable
                        .create(new Action1<Emitter<DMDeviceDBBean>>() {
                            @Override
                            public void call(Emitter<DMDeviceDBBean> subscriber) {
                                DMDeviceDBBean remoteDevice = DMDeviceDB.getInstance().getDeviceBeanByMac(BaseValue.mac);
                                // A stored record that already has a BC code is emitted as is,
                                // with no network call.
                                if (remoteDevice != null && !TextUtils.isEmpty(remoteDevice.bcCode)) {
                                    subscriber.onNext(remoteDevice);
                                } else {
                                    DMP2pKey mDMP2pKey = DMSdk.getInstance().getRemoteKey();
                                    // A P2P key counts as usable only with errorCode 0, isEnable
                                    // set and a non-empty key. getBcByUUID then reports to the
                                    // view itself, so this stream emits nothing.
                                    if (mDMP2pKey != null && mDMP2pKey.errorCode == 0 && mDMP2pKey.isEnable && !TextUtils.isEmpty(mDMP2pKey.key)) {
                                        getBcByUUID(mDMP2pKey.key);
                                        subscriber.onCompleted();
                                    } else if (remoteDevice != null) {
                                        subscriber.onNext(remoteDevice);
                                    } else {
                                        subscriber.onNext(null);
                                    }
                                }
                                subscriber.onCompleted();
                            }
                        }, Emitter.BackpressureMode.BUFFER)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Subscriber<DMDeviceDBBean>() {
                            @Override
                            public void onCompleted() {
                            }

                            @Override
                            public void onError(Throwable e) {
                                getV().onGetRemoteDeviceConfig(null);
                            }

                            @Override
                            public void onNext(DMDeviceDBBean ret) {
                                getV().onGetRemoteDeviceConfig(ret);
                            }
                        });
        mCompositeSubscription.add(s);
    }

    public void getBcByUUID(final String uuid) {
        mCompositeSubscription.clear();
        Subscription s = ObeserverHelper.getObeserverOnBcByUuid(uuid)
                .subscribeOn(Schedulers.immediate())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<BCCodeBean>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        //没有设备信息也放到DB
                        DMDeviceDBBean remoteDevice = new DMDeviceDBBean(BaseValue.DeviceName, BaseValue.mac, uuid, BaseValue.model);
                        DMDeviceDB.getInstance().addDeviceBean(remoteDevice);
                        getV().onGetRemoteDeviceConfig(remoteDevice);
                    }

                    @Override
                    public void onNext(BCCodeBean bcCodeBean) {
                        String bcCode = BCCodeBean.getBcCode(bcCodeBean);
                        // An empty BC code is sent down the onError path, so it gets the same
                        // fallback record as a network error.
                        if (!TextUtils.isEmpty(bcCode)) {
                            //有设备信息 部分信息后面补全
                            DMDeviceDBBean insertDeviceInfo = new DMDeviceDBBean(BaseValue.DeviceName, BaseValue.mac, null, BaseValue.model, bcCode);
                            DMDeviceDB.getInstance().addDeviceBean(insertDeviceInfo);
                            getV().onGetRemoteDeviceConfig(insertDeviceInfo);
                            onCompleted();
                        } else {
                            onError(new Exception("get infi fail"));
                        }
                    }
                });
        mCompositeSubscription.add(s);
    }

    public void stop() {
        //注销订阅，以避免内存泄露
        mCompositeSubscription.unsubscribe();
    }
}
