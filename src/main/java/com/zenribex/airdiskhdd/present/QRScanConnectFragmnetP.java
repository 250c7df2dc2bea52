/*
 * Connects the phone to a storage device found by a scanned QR code, and reports each step to the
 * QRScanConnectActivity view through getV(). A scan either yields a bcCode in JSON, read by
 * parseBcCodeJson, or a share key read by getTmpData. A bcCode is resolved to device details with
 * getDeviceInfoByBcCode, and to a P2P session with initTask, which first calls getBcByUUID when
 * only a license is known. connectDevice and then loginDevice open an SDK session and set the
 * shared BaseValue fields. Most methods clear mSubscriptions first, so starting one operation
 * cancels the one before it, and stop ends both composites.
 */
package com.zenribex.airdiskhdd.present;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Base64;

import com.zenribex.airdiskhdd.BaseValue;
import com.zenribex.airdiskhdd.db.DMDeviceDB;
import com.zenribex.airdiskhdd.db.DMDevicePasswordDB;
import com.zenribex.airdiskhdd.event.DeviceValutEvent;
import com.zenribex.airdiskhdd.model.BCCodeBean;
import com.zenribex.airdiskhdd.model.BCDeviceInfo;
import com.zenribex.airdiskhdd.model.BCDeviceP2pInfo;
import com.zenribex.airdiskhdd.model.DMAllDevice;
import com.zenribex.airdiskhdd.model.DMDeviceDBBean;
import com.zenribex.airdiskhdd.model.DMDevicePasswordBean;
import com.zenribex.airdiskhdd.model.QRBCSanBean;
import com.zenribex.airdiskhdd.model.QRScanDeviceInfo;
import com.zenribex.airdiskhdd.model.ShareDeviceBean;
import com.zenribex.airdiskhdd.model.ShareDeviceInfo;
import com.zenribex.airdiskhdd.server.DMRequester;
import com.zenribex.airdiskhdd.server.ObeserverHelper;
import com.zenribex.airdiskhdd.server.model.GetTempDataResponse;
import com.zenribex.airdiskhdd.server.model.GetTempDataResponseData;
import com.zenribex.airdiskhdd.ui.QRScanConnectActivity;
import com.zenribex.airdiskhdd.utils.AndroidConfig;
import com.zenribex.airdiskhdd.utils.OTAFwUpgradeHepler;
import com.zenribex.airdiskhdd.utils.RetryWithDelay;
import com.zenribex.airdiskhdd.view.GlobalPasswordDialog;
import com.zenribex.dmsdk.DMSdk;
import com.zenribex.dmsdk.RxBus;
import com.zenribex.dmsdk.model.DMRet;
import com.zenribex.dmsdk.model.DMToken;
import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.google.gson.Gson;
import com.orhanobut.logger.Logger;
import com.tutk.IOTC.P2PInitTask;
import com.tutk.IOTC.St_SInfo;

import java.io.IOException;
import java.util.concurrent.Callable;

import me.yokeyword.fragmentation.log.XLog;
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

/**
 * Presenter whose RxJava chains do network, database and SDK work on the io scheduler and call the
 * view back on the Android main thread.
 */
public class QRScanConnectFragmnetP extends SPresent<QRScanConnectActivity> {

  /**
   * Holds the subscriptions of the current operation; clear() unsubscribes and drops them but
   * leaves the composite usable, while stop() unsubscribes it for good.
   */
  public CompositeSubscription mSubscriptions = new CompositeSubscription();

  /**
   * Subscribes at construction to every RxBus event, so password results are received for the
   * whole life of the presenter, not only during loginDevice.
   */
  public QRScanConnectFragmnetP() {
    Subscription eventSubscription = RxBus.getDefault().toObservable()
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe(new Action1<Object>() {

          @Override
          public void call(Object tmp) {

            // Every other event type on the bus is ignored.
            if (tmp != null && tmp instanceof DeviceValutEvent) {
              DeviceValutEvent event = (DeviceValutEvent) tmp;
              if (event.type == DeviceValutEvent.DEVICE_PASSWORD ) {
                // A result of 0 sets the same four BaseValue fields that a successful loginDevice
                // sets, then reports success; any other code is passed to the view unchanged.
                if (event.ret == 0){
                  BaseValue.Host = event.ip;
                  BaseValue.DeviceName = event.name;
                  BaseValue.mac = event.mac;
                  BaseValue.model = event.model;

                  getV().onConnectToDevice(0);
                }else {
                  getV().onConnectToDevice(event.ret);
                }

              }
            }
          }
        });
    // The field initializer for mEventSubscriptions runs before this constructor body even though it
    // is declared further down, so it is never null here.
    mEventSubscriptions.add(eventSubscription);
  }

  /**
   * Kept apart from mSubscriptions so that the clear() calls in the request methods never cancel
   * the RxBus listener; only stop() ends it.
   */
  public CompositeSubscription mEventSubscriptions = new CompositeSubscription();

  /**
   * Pulls the bcCode field out of scanned JSON off the main thread and hands it to
   * onParseBcCodeJson, for example {"bcCode":"X"} gives "X".
   */
  public void parseBcCodeJson(final String bcCodeJson) {

    // Cancels any running request so that only this parse reports back.
    mSubscriptions.clear();

    Subscription mSubscription2 = Observable.fromCallable(new Callable<String>() {
      @Override
      public String call() throws Exception {
        String code = null;
        QRBCSanBean mBcSanBean = null;
        // Malformed JSON is swallowed here, so a bad scan ends up as a null code rather than as an
        // error on the stream.
        try {
          mBcSanBean = new Gson().fromJson(bcCodeJson, QRBCSanBean.class);
        } catch (Throwable e) {
        }
        // A missing or empty bcCode also gives null, so the view gets null for "{}" as well as for
        // text that is not JSON.
        if (mBcSanBean != null && !TextUtils.isEmpty(mBcSanBean.bcCode)) {
          code = mBcSanBean.bcCode;
        }
        return code;
      }
    })
        .subscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe(new Action1<String>() {
          @Override
          public void call(String s) {

            getV().onParseBcCodeJson(s);

          }
        });

    mSubscriptions.add(mSubscription2);

  }

  /**
   * Fetches the temporary share data for a scanned key, decodes it to a ShareDeviceInfo, and ends
   * with onGetTmpData(bc), onGetTmpData(null) or onGetErrorCode("20013").
   */
  public void getTmpData(final String keyCode) {

    mSubscriptions.clear();

    Subscription mSubscription2 = ObeserverHelper
        .getObeserverOnGetTempData(keyCode)
        .flatMap(new Func1<GetTempDataResponse, Observable<String>>() {
          @Override
          public Observable<String> call(GetTempDataResponse mGetTempDataResponse) {

            if (mGetTempDataResponse != null) {
              GetTempDataResponseData mGetTempDataResponseData = mGetTempDataResponse.getData();
              if (mGetTempDataResponseData != null && mGetTempDataResponseData.getData() != null) {

                // The payload is Base64 of a JSON ShareDeviceBean, decoded to bytes and then read
                // as a string with the platform charset.
                byte[] keyCodeByte = Base64.decode(mGetTempDataResponseData.getData(), Base64.DEFAULT);
                String key = new String(keyCodeByte);
                ShareDeviceBean deviceBean = (new Gson().fromJson(key, ShareDeviceBean.class));
                ShareDeviceInfo deviceInfo = deviceBean.info;
                if (deviceInfo != null) {
                  // With a bc present the device is stored with a null license and the bc is
                  // emitted straight away.
                  if (!TextUtils.isEmpty(deviceInfo.bc)) {
                    DMDeviceDBBean mDMDeviceDBBean = new DMDeviceDBBean(deviceInfo.name,
                            deviceInfo.getMac(),
                            null,
                            deviceInfo.getModel(),
                            deviceInfo.bc);
                    DMDeviceDB.getInstance().addDeviceBean(mDMDeviceDBBean);
                    return Observable.just(deviceInfo.bc);
                  } else if(!TextUtils.isEmpty(deviceInfo.license)){
                    getBcByUUID1(deviceInfo);
                    return Observable.empty();
                  }
                }

                // Data that decodes to no usable info, with neither bc nor license, counts as a
                // plain failure.
                return Observable.error(new Exception("get fail"));
              }
            }

            // Reached only when the response has no data; error code 20013 is carried in the
            // exception message so that onError can tell it apart.
            if (mGetTempDataResponse != null && mGetTempDataResponse.getErrorCode() == 20013) {
              return Observable.error(new Exception("20013"));
            } else {
              return Observable.error(new Exception("get fail"));
            }
          }
        })
        .compose(DMRequester.<String>getScheduler())
        .subscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe(new Subscriber<String>() {
          @Override
          public void onCompleted() {

          }

          @Override
          public void onError(Throwable e) {

            // Only the "20013" message reaches onGetErrorCode; every other failure, network errors
            // included, reports null data.
            if ("20013".equals(e.getMessage())) {
              getV().onGetErrorCode(e.getMessage());
            } else {
              getV().onGetTmpData(null);
            }

          }

          @Override
          public void onNext(String s) {
            getV().onGetTmpData(s);
            onCompleted();
          }
        });

    mSubscriptions.add(mSubscription2);

  }

  /**
   * Looks up the bc for a shared device's license and reports it through onGetTmpData, storing the
   * device either way.
   */
  public void getBcByUUID1(final ShareDeviceInfo info) {

    mSubscriptions.clear();

    Subscription mSubscription = ObeserverHelper.getObeserverOnBcByUuid(info.license)
            .subscribeOn(Schedulers.immediate())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(new Observer<BCCodeBean>() {
              @Override
              public void onCompleted() {

              }

              @Override
              public void onError(Throwable e) {
                // On failure the device is still stored, by license, but its name, mac and model
                // come from the global BaseValue fields and not from info.
                DMDeviceDBBean remoteDevice = new DMDeviceDBBean(BaseValue.DeviceName, BaseValue.mac,
                        info.license, BaseValue.model);
                DMDeviceDB.getInstance().addDeviceBean(remoteDevice);
                Logger.e("errrrrr222222 : " + e.toString());

                getV().onGetTmpData(null);
              }

              @Override
              public void onNext(BCCodeBean bcCodeResponse) {
                // An empty code is sent to onError, so it takes the same store-by-license path as
                // a failed request.
                String code = BCCodeBean.getBcCode(bcCodeResponse);
                if(!TextUtils.isEmpty(code)) {
                  DMDeviceDBBean insertDeviceInfo = new DMDeviceDBBean(BaseValue.DeviceName,
                          BaseValue.mac,
                          null,
                          BaseValue.model,
                          code);
                  DMDeviceDB.getInstance().addDeviceBean(insertDeviceInfo);

                  getV().onGetTmpData(code);

                  onCompleted();
                }else {
                  onError(new Exception("get info fail"));
                }
              }
            });

    mSubscriptions.add(mSubscription);
  }

  /**
   * Last device-info request, kept so that a repeated call cancels only its own earlier request.
   */
  Subscription getDeviceInfoByBcCodeS;

  /**
   * Resolves a bcCode into a QRScanDeviceInfo with license, mac, name, model and online state, or
   * reports why it could not.
   */
  public void getDeviceInfoByBcCode(final String bcCode) {

    // remove() also unsubscribes the old request, and unlike clear() it leaves other running
    // operations alone.
    if (getDeviceInfoByBcCodeS != null) {
      mSubscriptions.remove(getDeviceInfoByBcCodeS);
    }

    // The single true item only starts the chain, so that the first request is made inside flatMap
    // on the io scheduler set below.
    final Boolean[] begin = {true};
    final QRScanDeviceInfo deviceinfo = new QRScanDeviceInfo();

    getDeviceInfoByBcCodeS = Observable.from(begin).flatMap(new Func1<Boolean, Observable<BCDeviceInfo>>() {
      @Override
      public Observable<BCDeviceInfo> call(Boolean aBoolean) {

        return ObeserverHelper.getObeserverOnDeviceInfoByBcCode(bcCode);
      }
    })
            .flatMap(new Func1<BCDeviceInfo, Observable<BCDeviceP2pInfo>>() {
              @Override
              public Observable<BCDeviceP2pInfo> call(BCDeviceInfo mBCDeviceInfo) {

                if (mBCDeviceInfo != null) {
                  if (mBCDeviceInfo.getErrorCode() == 0 && mBCDeviceInfo.getData() != null) {

                    // deviceinfo is captured by the closures and filled here, so onNext can copy
                    // these fields into the result later.
                    deviceinfo.isOnLine = mBCDeviceInfo.getData().getOnline();

                    deviceinfo.mac = mBCDeviceInfo.getData().getMac();
                    // The assignments inside the condition run in order and stop at the first
                    // empty value; with an empty mac, name and model are never set.
                    if (!TextUtils.isEmpty(deviceinfo.mac)
                            && !TextUtils.isEmpty(deviceinfo.name = mBCDeviceInfo.getData().getDeviceName())
                            && !TextUtils.isEmpty(deviceinfo.model = mBCDeviceInfo.getData().getDeviceType())) {
                      // only these models are accepted as hdd devices
                      if (deviceinfo.model.equalsIgnoreCase("Q1") || deviceinfo.model.equalsIgnoreCase("T2") ||
                              deviceinfo.model.equalsIgnoreCase("Q3C") || deviceinfo.model.equalsIgnoreCase("Q3S") ||
                              deviceinfo.model.equalsIgnoreCase("Q3X") || deviceinfo.model.equalsIgnoreCase("ANAS3750A") ||
                              deviceinfo.model.equalsIgnoreCase("ANAS3750B") || deviceinfo.model.equalsIgnoreCase("Q2")) {
                        return ObeserverHelper
                                .getObeserverOnUuidByBcCode(bcCode);
                      } else {
                        // A model outside this list ends in onError with IllegalArgumentException,
                        // which the view shows as an illegal bcCode.
                        return Observable.error(new IllegalArgumentException("not hdd device"));
                      }
                    } else {
                      // Incomplete device data emits a null item, not an error, so it is handled
                      // in onNext and not in onError.
                      return Observable.just(null);
                    }
                  } else {
                    // Error code 20051 becomes UnauthException; any other non-zero code, or
                    // missing data, becomes a generic failure.
                    if (mBCDeviceInfo.getErrorCode() == 20051) {
                      return Observable.error(new UnauthException("unauth"));
                    } else {
                      return Observable.error(new Exception("get fail"));
                    }
                  }
                } else {
                  return Observable.error(new Exception("get fail"));
                }
              }
            })
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(new Subscriber<BCDeviceP2pInfo>() {
              @Override
              public void onCompleted() {

              }

              @Override
              public void onError(Throwable e) {

                ThrowableExtension.printStackTrace(e);
                // IOException from the request layer is read as having no network.
                if (e instanceof IOException) {
                  getV().onNoNetWork();
                } else if (e instanceof IllegalArgumentException) {
                  getV().onBcCodeIllegal();
                } else if (e instanceof UnauthException) {
                  getV().onUnauth();
                } else {
                  // Generic failures go to the same onUnauth callback as an explicit 20051.
                  getV().onUnauth();
                }
              }

              @Override
              public void onNext(BCDeviceP2pInfo response) {

                QRScanDeviceInfo tmp = null;

                // tmp stays null unless a license was returned, so the view receives null when the
                // uuid lookup gives nothing.
                String license = BCDeviceP2pInfo.getUuid(response);
                if (!TextUtils.isEmpty(license)) {
                  tmp = new QRScanDeviceInfo();

                  tmp.license = license;
                  tmp.mac = deviceinfo.mac;
                  tmp.name = deviceinfo.name;
                  tmp.model = deviceinfo.model;
                  tmp.isOnLine = deviceinfo.isOnLine;
                  tmp.bc = bcCode;

                }else {
                  // A 20051 on the uuid lookup reports unauth and skips onRequestDeviceInfo.
                  if(response != null && response.getErrorCode() == 20051) {
                    getV().onUnauth();
                    return;
                  }
                }

                getV().onRequestDeviceInfo(tmp);

              }
            });

    mSubscriptions.add(getDeviceInfoByBcCodeS);

  }

  /**
   * Sets up a TUTK P2P session for a shared device and reports onConnetDevice(0) or (-1). A device
   * with only a license gets its bc from getBcByUUID, which then calls this method again.
   */
  public void initTask(final ShareDeviceInfo info) {

    mSubscriptions.clear();

    // The bc is first turned into the device uuid, which the P2P init needs.
    if (!TextUtils.isEmpty(info.bc)) {

      Subscription mSubscription2 = ObeserverHelper
              .getObeserverOnUuidByBcCode(info.bc)
              .flatMap(new Func1<BCDeviceP2pInfo, Observable<Boolean>>() {
                @Override
                public Observable<Boolean> call(final BCDeviceP2pInfo bcDeviceInfo) {

                  if (!TextUtils.isEmpty(BCDeviceP2pInfo.getUuid(bcDeviceInfo))) {

                    // The emitter only completes or fails and never emits an item, so the
                    // observer's onNext stays empty and success shows in onCompleted.
                    return Observable.create(new Action1<Emitter<Boolean>>() {
                      @Override
                      public void call(final Emitter<Boolean> emitter) {

                        // Any earlier P2P session is uninitialised before a new init starts.
                        P2PInitTask.getInstance().unInit();
                        P2PInitTask.getInstance()
                                .init(BCDeviceP2pInfo.getUuid(bcDeviceInfo),
                                        new P2PInitTask.OnP2PInitListener() {
                                          @Override
                                          public void onInitFinish(boolean success, St_SInfo sInfo) {

                                            // On success the device is stored with its bc and a
                                            // null license, before the stream completes.
                                            if (success) {
                                              DMDeviceDBBean insertDeviceInfo = new DMDeviceDBBean(info.name,
                                                      info.mac,
                                                      null,
                                                      info.model,
                                                      info.bc);
                                              DMDeviceDB.getInstance().addDeviceBean(insertDeviceInfo);

                                              // The connection mode from the session info is kept
                                              // globally for later use.
                                              BaseValue.deviceConnectInfo = sInfo.Mode;
                                              emitter.onCompleted();
                                            } else {
                                              emitter.onError(new RetryWithDelay.RetryException("tutk init fail"));
                                            }

                                          }
                                        });
                      }
                    }, Emitter.BackpressureMode.LATEST);
                  } else {
                    return Observable.error(new RetryWithDelay.RetryException("init fail"));
                  }
                }
              })
              .retryWhen(new RetryWithDelay(2, 500))
              .subscribeOn(Schedulers.io())
              .observeOn(AndroidSchedulers.mainThread())
              .subscribe(new Observer<Boolean>() {
                // Runs once the P2P init succeeds; errors, including those left after
                // RetryWithDelay, go to onError with -1.
                @Override
                public void onCompleted() {

                  getV().onConnetDevice(0);

                }

                @Override
                public void onError(Throwable e) {

                  getV().onConnetDevice(-1);
                }

                @Override
                public void onNext(Boolean mBearBCodeResponse) {

                }
              });

      mSubscriptions.add(mSubscription2);
    } else if (!TextUtils.isEmpty(info.license)) {
      getBcByUUID(info);
    } else {
      // A device with neither bc nor license cannot be connected and fails at once.
      getV().onConnetDevice(-1);
    }
  }

  /**
   * Turns a license into a bc, writes it into the same ShareDeviceInfo, and restarts initTask with
   * it.
   */
  public void getBcByUUID(final ShareDeviceInfo mShareDeviceInfo) {

    mSubscriptions.clear();

    // Schedulers.immediate() subscribes on the calling thread; only the callbacks move to the main
    // thread.
    Subscription mSubscription = ObeserverHelper.getObeserverOnBcByUuid(mShareDeviceInfo.license)
            .subscribeOn(Schedulers.immediate())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(new Observer<BCCodeBean>() {
              @Override
              public void onCompleted() {

              }

              @Override
              public void onError(Throwable e) {

                getV().onConnetDevice(-1);
              }

              @Override
              public void onNext(BCCodeBean bcCodeResponse) {
                String code = BCCodeBean.getBcCode(bcCodeResponse);
                if(!TextUtils.isEmpty(code)) {
                  // The object passed in is changed in place, so the caller's ShareDeviceInfo now
                  // holds the bc.
                  mShareDeviceInfo.bc = code;
                  initTask(mShareDeviceInfo);
                  onCompleted();
                }else {
                  onError(new Exception("get infi fail"));
                }
              }
            });

    mSubscriptions.add(mSubscription);
  }

  /**
   * Opens an SDK connection to the device and, on 0, goes on to loginDevice; any other code is
   * passed to onConnectToDevice.
   */
  public void connectDevice(final DMAllDevice device) {

    mSubscriptions.clear();

    Subscription mSubscription1 = Observable
            .fromCallable(new Callable<Integer>() {
              @Override
              public Integer call() throws Exception {

                // LAN devices drop any P2P session and use BaseValue.nativePort; others connect
                // through the local TUTK listen port.
                int port = P2PInitTask.TUTK_LISTEN_LOCAL_NATIVE_PORT;
                if (device.type == DMAllDevice.LAN) {
                  P2PInitTask.getInstance().unInit();
                  port = BaseValue.nativePort;
                }

                return DMSdk.getInstance()
                        .connectDevice(device.ip,
                                AndroidConfig.getPhoneModel(),
                                AndroidConfig.getDeviceUuid(getV().getApplicationContext()),
                                port);
              }
            })
            .map(new Func1<Integer, Integer>() {
              @Override
              public Integer call(Integer integer) {

                // A forced OTA update throws a RuntimeException when the helper reports it must
                // update; otherwise a RetryException is thrown instead.
                if (integer == DMRet.ERROR_OTA_FOCUS_UPDATE) {

                  if(OTAFwUpgradeHepler.fwOTANeedToFocusUpdate(getV().getParent(), OTAFwUpgradeHepler.OTAVersion.V2, device)) {
                    throw new RuntimeException("ota focus updating");
                  }

                  // This RetryException is what retryWhen below may resubscribe on, which runs the
                  // whole connect again on the io thread.
                  throw new RetryWithDelay.RetryException("ota info out of date");
                } else if (integer == DMRet.ERROR_OTA_UPDATING) {

                  // A device already updating is shown through the helper, and the
                  // RuntimeException ends the connect with -1.
                  OTAFwUpgradeHepler.fwOTAUpdating(getV().getParent(), device.ip);

                  throw new RuntimeException("ota focus updating");
                }
                return integer;
              }
            })
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .retryWhen(new RetryWithDelay(1, 200))
            .subscribe(new Action1<Integer>() {
              @Override
              public void call(Integer ret) {
                // Only a 0 result goes on to log in; both steps share mSubscriptions, and
                // loginDevice clears it.
                if (ret == 0) {

                  loginDevice(device);

                } else {
                  getV().onConnectToDevice(ret);
                }
              }
            }, new Action1<Throwable>() {
              // Errors, including the OTA cases thrown above, end the connect as failed.
              @Override
              public void call(Throwable throwable) {
                getV().onConnectToDevice(-1);
              }
            });
    mSubscriptions.add(mSubscription1);
  }

  /**
   * Logs in with the password stored for the device's mac, checks that a token can be got, and on
   * success sets the global device fields.
   */
  protected void loginDevice(final DMAllDevice d) {
    mSubscriptions.clear();

    Subscription mSubscription1 = Observable
            .fromCallable(new Callable<Integer>() {
              @Override
              public Integer call() throws Exception {
                DMDevicePasswordBean info = DMDevicePasswordDB
                    .getInstance()
                    .getDevicePasswordBeanByMac(d.mac);

                // With no stored password the login is tried with an empty one.
                String password = "";
                if(info != null && info.password != null){
                  password = info.password ;
                }
                int ret = DMSdk.getInstance()
                        .loginDevice(password,
                            AndroidConfig.getPhoneModel(),
                            AndroidConfig.getDeviceUuid(getV().getApplicationContext()));
                // A successful login still counts as failed (-1) when the token is missing or not
                // ret, or when the device has no mac.
                if (ret == 0) {
                  DMToken token = DMSdk.getInstance()
                          .getToken(password,
                              AndroidConfig.getPhoneModel(),
                              AndroidConfig.getDeviceUuid(getV().getApplicationContext()));
                  // When d or d.mac is null, this branch sets -1, so the BaseValue assignment
                  // below never runs.
                  if (token == null || !token.ret) {
                    ret = -1;
                  } else {
                    if (d == null || d.mac == null) {
                      ret = -1;
                    }
                  }
                }

                // Only a full success sets the shared host, name, mac and model that other code
                // reads.
                if (ret == 0) {
                  BaseValue.Host = d.ip;
                  // The ssid is stored as the device name.
                  BaseValue.DeviceName = d.ssid;
                  BaseValue.mac = d.mac;
                  BaseValue.model = d.model;
                }

                return ret;
              }
            })
            .map(new Func1<Integer, Integer>() {
              @Override
              public Integer call(Integer integer) {

                if (integer == DMRet.ERROR_OTA_FOCUS_UPDATE) {
                  if(OTAFwUpgradeHepler.fwOTANeedToFocusUpdate(getV().getParent(), OTAFwUpgradeHepler.OTAVersion.V2, d)) {
                    throw new RuntimeException("ota focus updating");
                  }

                  throw new RetryWithDelay.RetryException("ota info out of date");
                }else if (integer == DMRet.ERROR_OTA_UPDATING) {
                  OTAFwUpgradeHepler.fwOTAUpdating(getV().getParent(), d.ip);

                  throw new RuntimeException("ota focus updating");
                }
                return integer;
              }
            })
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .retryWhen(new RetryWithDelay(1,200))
            .subscribe(new Action1<Integer>() {
              @Override
              public void call(Integer ret) {

                // Any non-zero result, a wrong or missing password included, opens the password
                // dialog instead of reporting an error code.
                if (ret == 0) {
                  getV().onConnectToDevice(0);
                } else {

                  XLog.e("globle dialog", "QR", new Object[0]);
                  // The extras pass flag 1 and the device's name, ip, mac and model to
                  // GlobalPasswordDialog; NEW_TASK lets it start from the view context.
                  Intent mIntent = new Intent((Context) getV(), GlobalPasswordDialog.class);
                  mIntent.putExtra("VaultPasswordDialogFlag", 1);
                  mIntent.putExtra("VaultPasswordDialogDeviceNameFlag", d.ssid);
                  mIntent.putExtra("VaultPasswordDialogDeviceIpFlag", d.ip);
                  mIntent.putExtra("VaultPasswordDialogDeviceMacFlag", d.mac);
                  mIntent.putExtra("VaultPasswordDialogDeviceModelFlag", d.model);
                  mIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                  getV().startActivity(mIntent);
                }
              }
            }, new Action1<Throwable>() {
              @Override
              public void call(Throwable throwable) {
                getV().onConnectToDevice(-1);
              }
            });
    mSubscriptions.add(mSubscription1);

  }

  /**
   * Marks a 20051 error code so that onError in getDeviceInfoByBcCode can send it to onUnauth.
   */
  public static class UnauthException extends Exception {
    public UnauthException(String msg) {
      super(msg);
    }
  }

  /**
   * Ends all work and the RxBus listener; after unsubscribe, a CompositeSubscription unsubscribes
   * anything added later at once, so the presenter cannot be reused.
   */
  public void stop() {

    // Unsubscribing, not clearing, means any later call to a request method here is cancelled as
    // soon as it is added.
    mSubscriptions.unsubscribe();

    mEventSubscriptions.unsubscribe();

  }

}
