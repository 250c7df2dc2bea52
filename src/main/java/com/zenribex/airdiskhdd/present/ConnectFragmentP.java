/*
 * Drives the device-connection screen. It restarts the SDK private service, then lists LAN devices
 * from the SDK and remote or shared devices from the local device database, and reports them to
 * the view through onAddLocalDevice, onAddRemoteDevice and onScanFailOrNoDevice. LAN devices
 * connect through connectDevice and then loginDevice. Remote devices first resolve a P2P uuid from
 * bcCode, fetching the bcCode from the license when it is missing, and initialise P2PInitTask
 * before connectDevice. Blocking SDK and database work runs on the io scheduler and results reach
 * the view on the main thread. init must run first because it sets context and mHandler, and
 * successful connections write the static BaseValue fields that other code reads.
 */
package com.zenribex.airdiskhdd.present;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import com.zenribex.airdiskhdd.BaseValue;
import com.zenribex.airdiskhdd.R;
import com.zenribex.airdiskhdd.broadcastreciver.GlobalNetWorkListener;
import com.zenribex.airdiskhdd.db.DMDeviceDB;
import com.zenribex.airdiskhdd.db.DMDevicePasswordDB;
import com.zenribex.airdiskhdd.event.DeviceOnChangeEvent;
import com.zenribex.airdiskhdd.event.DeviceValutEvent;
import com.zenribex.airdiskhdd.model.BCCodeBean;
import com.zenribex.airdiskhdd.model.BCDeviceP2pInfo;
import com.zenribex.airdiskhdd.model.DMAllDevice;
import com.zenribex.airdiskhdd.model.DMDeviceDBBean;
import com.zenribex.airdiskhdd.model.DMDevicePasswordBean;
import com.zenribex.airdiskhdd.server.ObeserverHelper;
import com.zenribex.airdiskhdd.server.model.ReStartResponse;
import com.zenribex.airdiskhdd.ui.ConnectFragment;
import com.zenribex.airdiskhdd.ui.ErrorSendActivity;
import com.zenribex.airdiskhdd.utils.AndroidConfig;
import com.zenribex.airdiskhdd.utils.NetHelper;
import com.zenribex.airdiskhdd.utils.OTAFwUpgradeHepler;
import com.zenribex.airdiskhdd.utils.RetryWithDelay;
import com.zenribex.airdiskhdd.utils.SPUtils;
import com.zenribex.airdiskhdd.view.GlobalPasswordDialog;
import com.zenribex.dmsdk.DMSdk;
import com.zenribex.dmsdk.RxBus;
import com.zenribex.dmsdk.model.DMDevice;
import com.zenribex.dmsdk.model.DMRet;
import com.zenribex.dmsdk.model.DMToken;
import com.orhanobut.logger.Logger;
import com.tutk.IOTC.P2PInitTask;
import com.tutk.IOTC.St_SInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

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
 * Presenter for ConnectFragment. Work in mSubscriptions is dropped by stop, stopCurCallback and
 * closeDeviceConnect; mEventSubscriptions is cleared only by stop.
 */
public class ConnectFragmentP extends SPresent<ConnectFragment> {

    /**
     * Result codes handed to the view's onConnectToDevice and onScanFailOrNoDevice.
     * ERROR_CONNECTED is 0, meaning success, and each failure has its own negative value.
     */
    public final static int ERROR_CONNECTED = 0;
    public final static int ERROR_NOFOUND_DEVICE = -1;
    public final static int ERROR_INIT_TUTK_FAIL = -2;
    public final static int ERROR_DEVICE_CONNECTED_FAIL = -3;//已经连接过的设备连接超时
    public final static int ERROR_PASSWORD_INVALID = -4;   //设备密码验证码不对
    public final static int ERROR_LOGIN_FAIL = -5;
    public final static int ERROR_NOFOUND_REMOTE_DEVICE = -6;   //service root没有查到设备
    public final static int ERROR_NONETWORK = -7; //无网络
    public final static int ERROR_INIT_PRIVATE_SERVICE_FAIL = -8;
    public final static int ERROR_NO_REMOTEDEVICE = -9;

    public final static int ERROR_NO_UUID = -10;
    public final static int ERROR_OTA_FOCUS_UPDATE = -11;
    public final static int ERROR_TIME_OUT = -12; //超时无回调

    /**
     * Search modes. They are used as the CheckDevice type in manualCheckDevice and stored in
     * DMAllDevice.type, where connectDevice checks for normalSearchDevice to choose the local
     * native port.
     */
    public final static int normalSearchDevice = 0;
    public final static int onlySearchRemoteDevice = 1;
    public final static int noSearchAnyDevice = 2;
    public CompositeSubscription mSubscriptions = new CompositeSubscription();
    //一直有效
    public CompositeSubscription mEventSubscriptions = new CompositeSubscription();

    /**
     * Set in init from the view's activity. Starting the private service, reading Wi-Fi info,
     * showing toasts and writing preferences all dereference it, so they need init to have run.
     */
    private Activity context;
    /**
     * Main-looper handler created in init. Here it only carries the delayed LAN query posted by
     * checkDeviceDelay, and removeAllMessageInHandler cancels that query.
     */
    Handler mHandler;

    /**
     * The order matters. context and mHandler must be set before manualCheckDevice runs, because
     * its background step reads context and its chain can reach checkDeviceDelay, which posts to
     * mHandler.
     */
    public void init() {
        context = getV().getActivity();
        initListener();
        mHandler = new Handler(Looper.getMainLooper());
        getV().manualCheckDevice(false);
    }

    /**
     * Returns the SDK's status code. initTask treats 0 as success and anything else as a failure.
     */
    public int stopPrivateServiceWapper() {
        return DMSdk.getInstance().stopPrivateService();
    }

    public int startPrivateServiceWapper() {
        return DMSdk.getInstance().startPrivateService(context);
    }

    /**
     * 添加监听
     */
    public void initListener() {
        // Bus events arrive on the main thread. null or other event types are ignored. This
        // subscription lives in mEventSubscriptions, so only stop() ends it.
        Subscription deviceValutStart = RxBus.getDefault().toObservable()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<Object>() {
                    @Override
                    public void call(Object o) {
                        if (o == null) {
                            return;
                        }
                        // Only add events are handled, each wrapping its single device in a
                        // one-item list. Removal events fall through untouched. false is passed to
                        // onAddLocalDevice here, while getDevices passes true.
                        if (o instanceof DeviceOnChangeEvent) {
                            DeviceOnChangeEvent event = (DeviceOnChangeEvent) o;
                            if (event.isAdd) {
                                getV().onAddLocalDevice(new ArrayList<DMAllDevice>() {{
                                    add(event.device);
                                }}, false);
                            }
                        } else if (o instanceof DeviceValutEvent) {
                            DeviceValutEvent event = (DeviceValutEvent) o;
                            if (event.type == DeviceValutEvent.DEVICE_PASSWORD) {
                                // Password results are dropped when the view's activity reports it
                                // is not showing, so no connection callback reaches a hidden
                                // screen.
                                if (!getV().activity.checkViewIsShow()) {
                                    return;
                                }
                                if (event.ret == 0) {
                                    boolean isRemoteDevice = event.ip.startsWith("127.0.0.1");
                                    // The globals are written before onConnectToDevice so the view
                                    // already sees the connected host, name, mac and model when
                                    // the callback runs.
                                    BaseValue.Host = event.ip;
                                    BaseValue.DeviceName = event.name;
                                    BaseValue.mac = event.mac;
                                    BaseValue.model = event.model;
                                    DMAllDevice d = new DMAllDevice(event.ip, event.mac, event.name, isRemoteDevice ? onlySearchRemoteDevice : normalSearchDevice, 2, event.model);
                                    getV().onConnectToDevice(0, d);
                                } else {
                                    // Any non-zero ret in a password event becomes
                                    // ERROR_LOGIN_FAIL with no device.
                                    getV().onConnectToDevice(ERROR_LOGIN_FAIL, null);
                                }
                            }
                        }
                    }
                });
        mEventSubscriptions.add(deviceValutStart);
    }

    /**
     * Item emitted by manualCheckDevice. It carries the chosen search mode and the Wi-Fi SSID,
     * which is null in the remote-only and no-network modes. It does not override equals, so
     * distinct() compares instances.
     */
    class CheckDevice {
        int type;
        String ssid;

        public CheckDevice(int type, String ssid) {
            this.type = type;
            this.ssid = ssid;
        }
    }

    /**
     * <p>
     * 此处首次进入界面默认checkDevice为false后续有设备切换为true
     */
    public synchronized void manualCheckDevice(boolean isAlreadyConnectToWifi) {

        // Picks a search mode on the io thread. The already-on-Wi-Fi flag or the global connected
        // flag gives a normal search with the SSID. Otherwise any available network gives a
        // remote-only search, and no network gives none. Every branch but the last starts
        // initTask, which does the real listing, so onNext here only acts on noSearchAnyDevice.
        Subscription itemsSubscription = Observable.create(new Action1<Emitter<CheckDevice>>() {
            @Override
            public void call(Emitter<CheckDevice> subscriber) {
                // Clears the previous device details from BaseValue before a new search starts.
                BaseValue.cleanDeviceInfo();
                if (isAlreadyConnectToWifi) {
                    initTask(normalSearchDevice);
                    WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
                    WifiInfo wifiInfo = wifiManager.getConnectionInfo();
                    // Android's getSSID wraps a UTF-8 name in double quotes, so the replace strips
                    // them. For example, "\"Home\"" becomes Home.
                    subscriber.onNext(new CheckDevice(normalSearchDevice, wifiInfo.getSSID().replaceAll("\"", "")));
                } else if (GlobalNetWorkListener.connected.get()) {
                    initTask(normalSearchDevice);
                    WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
                    WifiInfo wifiInfo = wifiManager.getConnectionInfo();
                    subscriber.onNext(new CheckDevice(normalSearchDevice, wifiInfo.getSSID().replaceAll("\"", "")));

                } else if (NetHelper.isNetworkAvailable(context.getApplication())) {
                    initTask(ConnectFragmentP.onlySearchRemoteDevice);
                    subscriber.onNext(new CheckDevice(onlySearchRemoteDevice, null));
                } else {
                    subscriber.onNext(new CheckDevice(noSearchAnyDevice, null));
                }
                subscriber.onCompleted();
            }
        }, Emitter.BackpressureMode.BUFFER)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .distinct()
                .subscribe(new Subscriber<CheckDevice>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {

                    }

                    @Override
                    public void onNext(CheckDevice ret) {
                        // Normal and remote-only modes need no action here. initTask, already
                        // started in the emitter, reports devices or errors on its own.
                        if (ret != null)
                            switch (ret.type) {
                                case ConnectFragmentP.normalSearchDevice:
                                    break;
                                case ConnectFragmentP.onlySearchRemoteDevice:
                                    break;
                                case ConnectFragmentP.noSearchAnyDevice:
                                    getV().onScanFailOrNoDevice(ConnectFragmentP.ERROR_NONETWORK);
                                    break;
                            }
                    }
                });
        mSubscriptions.add(itemsSubscription);
    }

    /**
     * Cancels every pending Runnable and message on mHandler, which here means a getDevices call
     * scheduled by checkDeviceDelay. It does nothing before init, while mHandler is still null.
     */
    public void removeAllMessageInHandler() {
        if (mHandler != null) {
            mHandler.removeCallbacksAndMessages(null);
        }
    }

    /**
     * Waits 4000 ms on the main looper before asking the SDK for LAN devices. initTask calls it
     * only after the private service has been restarted, and it needs init to have set mHandler.
     */
    public void checkDeviceDelay() {
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                getDevices();
            }
        }, 4000);
    }

    /**
     * Wraps each SDK DMDevice as a DMAllDevice of type normalSearchDevice. A non-empty result goes
     * to onAddLocalDevice with true. A null or empty result reports ERROR_NOFOUND_DEVICE instead.
     */
    public void getDevices() {
        Subscription subscription = Observable.fromCallable(new Callable<List<DMDevice>>() {
            @Override
            public List<DMDevice> call() throws Exception {
                return DMSdk.getInstance().getDevices();
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<List<DMDevice>>() {
                    @Override
                    public void call(List<DMDevice> devices) {
                        List<DMAllDevice> newList = new ArrayList<>();
                        if (devices != null) {
                            for (DMDevice lanDevice : devices) {
                                newList.add(new DMAllDevice(lanDevice.getIp(), lanDevice.getMac(), lanDevice.getName(), normalSearchDevice, 0, lanDevice.getModel()));
                            }
                        }
                        if (devices != null && devices.size() > 0)
                            getV().onAddLocalDevice(newList, true);
                        else
                            getV().onScanFailOrNoDevice(ERROR_NOFOUND_DEVICE);
                    }
                });
        mSubscriptions.add(subscription);
    }

    /**
     * private service 初始化
     *
     * @param type
     */
    public void initTask(int type) {
        // Success needs both the stop and the start to return 0, and a failing stop skips the
        // start. Either failure raises a RetryException that retryWhen passes to RetryWithDelay(2,
        // 200). An error that still reaches the subscriber reports
        // ERROR_INIT_PRIVATE_SERVICE_FAIL. The emitter only completes and never sends a value, so
        // onNext stays empty.
        Subscription privateServiceSubscription = Observable.create(new Action1<Emitter<Boolean>>() {
            @Override
            public void call(Emitter<Boolean> emitter) {
                if (stopPrivateServiceWapper() == 0) {
                    if (startPrivateServiceWapper() == 0)
                        emitter.onCompleted();
                    else
                        emitter.onError(new RetryWithDelay.RetryException("private service init fail"));
                } else
                    emitter.onError(new RetryWithDelay.RetryException("private service init fail"));
            }
        }, Emitter.BackpressureMode.BUFFER)
                .retryWhen(new RetryWithDelay(2, 200))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<Boolean>() {
                    @Override
                    public void onCompleted() {
                        // On success the database devices are always listed, and a LAN query is
                        // scheduled only in normal mode. For example, onlySearchRemoteDevice gives
                        // showRemoteDevice(true) with no LAN query. normalSearchDevice gives
                        // showRemoteDevice(false), plus getDevices after 4000 ms.
                        showRemoteDevice(type == onlySearchRemoteDevice);
                        if (type == normalSearchDevice)
                            checkDeviceDelay();
                    }

                    @Override
                    public void onError(Throwable e) {
                        getV().onScanFailOrNoDevice(ERROR_INIT_PRIVATE_SERVICE_FAIL);
                    }

                    @Override
                    public void onNext(Boolean result) {

                    }
                });
        mSubscriptions.add(privateServiceSubscription);
    }

    /**
     * private service 初始化
     *
     * @param mac
     */
    public void initTask(String mac) {
        // Runs the same stop-then-start sequence and retry as initTask(int). On success it looks
        // up the one device with this mac instead of listing everything.
        Subscription privateServiceSubscription = Observable.create(new Action1<Emitter<Boolean>>() {
            @Override
            public void call(Emitter<Boolean> emitter) {
                if (stopPrivateServiceWapper() == 0) {
                    if (startPrivateServiceWapper() == 0)
                        emitter.onCompleted();
                    else
                        emitter.onError(new RetryWithDelay.RetryException("private service init fail"));
                } else
                    emitter.onError(new RetryWithDelay.RetryException("private service init fail"));
            }
        }, Emitter.BackpressureMode.BUFFER)
                .retryWhen(new RetryWithDelay(2, 200))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<Boolean>() {
                    @Override
                    public void onCompleted() {
                        //显示远程的设备信息
                        searchRemoteDeviceByMac(mac);
                    }

                    @Override
                    public void onError(Throwable e) {
                        getV().onScanFailOrNoDevice(ERROR_INIT_PRIVATE_SERVICE_FAIL);
                    }

                    @Override
                    public void onNext(Boolean result) {

                    }
                });
        mSubscriptions.add(privateServiceSubscription);
    }

    /**
     * 通过mac地址去查找远程设备
     *
     * @param mac
     */
    private void searchRemoteDeviceByMac(String mac) {
        Subscription subscription = Observable.fromCallable(new Callable<List<DMAllDevice>>() {
            @Override
            public List<DMAllDevice> call() throws Exception {
                DMDeviceDBBean shareDevice = DMDeviceDB.getInstance().getDeviceBeanByMac(mac);
                List<DMAllDevice> newList = new ArrayList<>();
                if (shareDevice != null)
                    newList.add(new DMAllDevice("127.0.0.1", shareDevice.mac, shareDevice.name, DMAllDevice.SHARE, 0, shareDevice.license, shareDevice.model, shareDevice.bcCode));
                return newList;
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<List<DMAllDevice>>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        getV().onScanFailOrNoDevice(ERROR_NO_REMOTEDEVICE);
                    }

                    @Override
                    public void onNext(List<DMAllDevice> list) {
                        if (list.size() > 0)
                            getV().onAddRemoteDevice(list, true);
                        else
                            getV().onScanFailOrNoDevice(ERROR_NO_REMOTEDEVICE);
                    }
                });
        mSubscriptions.add(subscription);
    }

    /**
     * 查找远程设备
     */
    public void showRemoteDevice(boolean onlySearchRemoteDevice) {
        // Copies every stored bean and wraps each as a REMOTE-type entry with ip 127.0.0.1. The
        // license and bcCode it carries are what connectRemoteDevice and reStartDevice later use.
        Subscription subscription = Observable.fromCallable(new Callable<List<DMAllDevice>>() {
            @Override
            public List<DMAllDevice> call() throws Exception {
                List<DMDeviceDBBean> remoteList = new ArrayList<>();
                remoteList.addAll(DMDeviceDB.getInstance().getDeviceBean());
                List<DMAllDevice> newList = new ArrayList<>();
                for (DMDeviceDBBean remoteDevice : remoteList) {
                    Logger.d("GET_ALL_DEVICE : " + remoteList.indexOf(remoteDevice) + "  remoteDevice.name : " + remoteDevice.name + " ");
                    newList.add(new DMAllDevice("127.0.0.1", remoteDevice.mac, remoteDevice.name, DMAllDevice.REMOTE, 0, remoteDevice.license, remoteDevice.model, remoteDevice.bcCode));
                }
                return newList;
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<List<DMAllDevice>>() {
                    @Override
                    public void call(List<DMAllDevice> list) {
                        Logger.e("GET_ALL_DEVICE : " + list.size());
                        // An empty list counts as an error only in remote-only mode. In normal
                        // mode the delayed LAN query may still find devices, so nothing is
                        // reported.
                        if (list.size() > 0) {
                            getV().onAddRemoteDevice(list, onlySearchRemoteDevice);
                        } else {
                            if (onlySearchRemoteDevice)
                                getV().onScanFailOrNoDevice(ERROR_NO_REMOTEDEVICE);
                        }
                    }
                });
        mSubscriptions.add(subscription);
    }

    /**
     * 连接设备
     */
    public void connectDevice(final DMAllDevice device) {
        getV().setIsConnecting(true);
        Subscription loginSubscription = Observable.fromCallable(new Callable<Integer>() {
            @Override
            public Integer call() throws Exception {
                // Devices of type normalSearchDevice first tear down any P2P session and use
                // BaseValue.nativePort. Every other type keeps the P2P layer's local listen port.
                int port = P2PInitTask.TUTK_LISTEN_LOCAL_NATIVE_PORT;
                if (device.type == normalSearchDevice) {
                    P2PInitTask.getInstance().unInit();
                    port = BaseValue.nativePort;
                }
                return DMSdk.getInstance().connectDevice(device.ip, AndroidConfig.getPhoneModel(), AndroidConfig.getDeviceUuid(context.getApplication()), port);
            }
        }).map(integer -> {
            if (integer == DMRet.ERROR_OTA_FOCUS_UPDATE) {
                if (OTAFwUpgradeHepler.fwOTANeedToFocusUpdate(getV().getActivity(), OTAFwUpgradeHepler.OTAVersion.V2, device)) {
                    throw new RuntimeException("ota focus updating");
                } else {
                    throw new RetryWithDelay.RetryException("ota info out of date");
                }
            } else if (integer == DMRet.ERROR_OTA_UPDATING) {
                OTAFwUpgradeHepler.fwOTAUpdating(getV().getActivity(), device.ip);
                throw new RuntimeException("ota updating");
            }
            return integer;
        }).distinct()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .retryWhen(new RetryWithDelay(1, 200))
                .subscribe(new Action1<Integer>() {
                    @Override
                    public void call(Integer ret) {
                        // On 0, device.ssid is saved as LAST_LOGIN_DEVICE and loginDevice follows.
                        // Any other code shows the help text with the code filled in, reports
                        // ERROR_DEVICE_CONNECTED_FAIL and reveals the error-send icon, whose click
                        // opens ErrorSendActivity.
                        if (ret == 0) {
                            SPUtils.put(context, "LAST_LOGIN_DEVICE", device.ssid);
                            loginDevice(device);
                        } else {
                            Logger.e("connectDevice code ： " + ret);
                            getV().warningTip.show(String.format(getV().getString(R.string.DM_MDNS_Connect_Device_Fail_Help), "" + ret));
                            getV().onConnectToDevice(ERROR_DEVICE_CONNECTED_FAIL, null);
                            getV().ivErrorSend.setVisibility(View.VISIBLE);
                            getV().ivErrorSend.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    Intent intent = new Intent(getV().getActivity(), ErrorSendActivity.class);
                                    getV().startActivity(intent);
                                }
                            });
                            getV().onErrorSendTip();
                        }
                    }
                }, throwable -> {
                    getV().onConnectToDevice(ERROR_OTA_FOCUS_UPDATE, null);
                });
        mSubscriptions.add(loginSubscription);
    }

    /**
     * Logs in with the password stored for the device's mac, or with an empty string when none is
     * stored. After a 0 login it also fetches a token, and a null or failed token or a null mac
     * turns ret into -1. On final success the BaseValue globals are set on the io thread before
     * the view is told, and any non-zero result opens the password dialog.
     */
    protected void loginDevice(DMAllDevice d) {
        Subscription loginSubscription = Observable.fromCallable(new Callable<Integer>() {
            @Override
            public Integer call() throws Exception {
                DMDevicePasswordBean info = DMDevicePasswordDB.getInstance().getDevicePasswordBeanByMac(d.mac);
                String password = "";
                if (info != null && info.password != null)
                    password = info.password;
                int ret = DMSdk.getInstance().loginDevice(password, AndroidConfig.getPhoneModel(), AndroidConfig.getDeviceUuid(context.getApplication()));
                if (ret == 0) {
                    // The password is saved as LAST_LOGIN_PASSWORD as soon as login returns 0,
                    // before the token check runs.
                    SPUtils.put(context, "LAST_LOGIN_PASSWORD", password);
                    DMToken dmToken = DMSdk.getInstance().getToken(password, AndroidConfig.getPhoneModel(), AndroidConfig.getDeviceUuid(context.getApplication()));
                    if (dmToken == null || !dmToken.ret || d == null || d.mac == null) {
                        ret = -1;
                    }
                }
                if (ret == 0) {
                    BaseValue.Host = d.ip;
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
                        // Works like connectDevice's map, with one addition. The -10005 code
                        // throws a RetryException whose message is "time out retry". The error
                        // handler below compares that exact text to choose ERROR_TIME_OUT, so the
                        // message and the check must change together.
                        if (integer == DMRet.ERROR_OTA_FOCUS_UPDATE) {
                            if (OTAFwUpgradeHepler.fwOTANeedToFocusUpdate(getV().getActivity(), OTAFwUpgradeHepler.OTAVersion.V2, d)) {
                                throw new RuntimeException("ota focus updating");
                            } else {
                                throw new RetryWithDelay.RetryException("ota info out of date");
                            }
                        } else if (integer == DMRet.ERROR_OTA_UPDATING) {
                            OTAFwUpgradeHepler.fwOTAUpdating(getV().getActivity(), d.ip);
                            throw new RuntimeException("ota focus updating");
                        } else if (integer == -10005) {
                            //TIME_OUT
                            throw new RetryWithDelay.RetryException("time out retry");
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
                        if (ret == 0) {
                            getV().onConnectToDevice(0, d);
                        } else {
                            // Any non-zero login result opens GlobalPasswordDialog, passing the
                            // device name (ssid), ip, mac and model as extras under the keys
                            // shown.
                            Intent mIntent = new Intent(context, GlobalPasswordDialog.class);
                            mIntent.putExtra("VaultPasswordDialogFlag", 1);
                            mIntent.putExtra("VaultPasswordDialogDeviceNameFlag", d.ssid);
                            mIntent.putExtra("VaultPasswordDialogDeviceIpFlag", d.ip);
                            mIntent.putExtra("VaultPasswordDialogDeviceMacFlag", d.mac);
                            mIntent.putExtra("VaultPasswordDialogDeviceModelFlag", d.model);
                            mIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            context.startActivity(mIntent);
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        // Matching is by message text, so every other error, including the OTA
                        // RuntimeExceptions, becomes ERROR_OTA_FOCUS_UPDATE.
                        if ("time out retry".equals(throwable.getMessage())) {
                            getV().onConnectToDevice(ERROR_TIME_OUT, null);
                        } else {
                            getV().onConnectToDevice(ERROR_OTA_FOCUS_UPDATE, null);
                        }
                    }
                });
        mSubscriptions.add(loginSubscription);
    }

    /**
     * 连接远程设备
     */
    public void connectRemoteDevice(final DMAllDevice deviceInfo) {
        // Takes one of three paths. With a bcCode, it resolves a uuid, initialises P2P and then
        // calls connectDevice. With only a license, it fetches a bcCode, stores it in the database
        // and on the device, and calls itself again so the bcCode path runs. With neither, it
        // reports ERROR_INIT_TUTK_FAIL at once.
        getV().setIsConnecting(true);
        if (!TextUtils.isEmpty(deviceInfo.bcCode)) {
            Subscription s = ObeserverHelper.getObeserverOnUuidByBcCode(deviceInfo.bcCode)
                    .flatMap(new Func1<BCDeviceP2pInfo, Observable<Boolean>>() {// 加此方法是为了获取tutk初始化回调判断是否需要重控
                        @Override
                        public Observable<Boolean> call(BCDeviceP2pInfo bcDeviceP2pInfo) {
                            // An empty uuid skips P2P init and becomes an error. That error is
                            // reported as ERROR_INIT_TUTK_FAIL, just like a failed init.
                            final String uuid = BCDeviceP2pInfo.getUuid(bcDeviceP2pInfo);
                            return !TextUtils.isEmpty(uuid) ? Observable.create(new Action1<Emitter<Boolean>>() {
                                @Override
                                public void call(Emitter<Boolean> emitter) {
                                    // Any earlier P2P session is torn down before init with the
                                    // new uuid. On success the listener stores sInfo.Mode in
                                    // BaseValue.deviceConnectInfo. The emitter only completes or
                                    // errors and never emits a value.
                                    P2PInitTask.getInstance().unInit();
                                    P2PInitTask.getInstance().init(uuid, new P2PInitTask.OnP2PInitListener() {
                                        @Override
                                        public void onInitFinish(boolean ret, St_SInfo sInfo) {
                                            if (ret) {
                                                BaseValue.deviceConnectInfo = sInfo.Mode;
                                                emitter.onCompleted();
                                            } else {
                                                emitter.onError(new Exception("tutk init fail"));
                                            }
                                        }
                                    });
                                }
                            }, Emitter.BackpressureMode.LATEST) : Observable.error(new Exception("init fail"));
                        }
                    })
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Observer<Boolean>() {
                        @Override
                        public void onCompleted() {
                            // connectDevice is called only after P2P init has completed.
                            connectDevice(deviceInfo);
                        }

                        @Override
                        public void onError(Throwable e) {
                            getV().onConnectToDevice(ERROR_INIT_TUTK_FAIL, null);
                        }

                        @Override
                        public void onNext(Boolean bcCodeBean) {

                        }
                    });
            mSubscriptions.add(s);
        } else if (!TextUtils.isEmpty(deviceInfo.license)) {
            getBcByUUID(deviceInfo, new Observer<BCCodeBean>() {
                @Override
                public void onCompleted() {

                }

                @Override
                public void onError(Throwable e) {
                    getV().onConnectToDevice(ERROR_NO_UUID, null);
                }

                @Override
                public void onNext(BCCodeBean bcCodeBean) {
                    // onCompleted and onError are called directly here as plain methods of this
                    // observer. onCompleted is empty, and onError reports ERROR_NO_UUID.
                    String bcCode = BCCodeBean.getBcCode(bcCodeBean);
                    if (!TextUtils.isEmpty(bcCode)) {
                        DMDeviceDB.getInstance().updateBcAndUuidByMac(bcCode, null, deviceInfo.mac);
                        deviceInfo.bcCode = bcCode;
                        //重新连接一次
                        connectRemoteDevice(deviceInfo);
                        onCompleted();
                    } else {
                        onError(new Exception("get infi fail"));
                    }
                }
            });
        } else {
            getV().onConnectToDevice(ERROR_INIT_TUTK_FAIL, null);
        }
    }

    /**
     * Repeats connectRemoteDevice's bcCode, uuid and P2P init steps, storing the mode in
     * BaseValue.deviceConnectInfo, but stops there. No connect follows, results and errors are
     * ignored, and without a bcCode it only sets the connecting flag.
     */
    public void checkDeviceSataus(final DMAllDevice deviceInfo) {
        getV().setIsConnecting(true);
        if (!TextUtils.isEmpty(deviceInfo.bcCode)) {
            Subscription s = ObeserverHelper.getObeserverOnUuidByBcCode(deviceInfo.bcCode)
                    .flatMap(new Func1<BCDeviceP2pInfo, Observable<Boolean>>() {// 加此方法是为了获取tutk初始化回调判断是否需要重控
                        @Override
                        public Observable<Boolean> call(BCDeviceP2pInfo bcDeviceP2pInfo) {
                            final String uuid = BCDeviceP2pInfo.getUuid(bcDeviceP2pInfo);
                            return !TextUtils.isEmpty(uuid) ? Observable.create(new Action1<Emitter<Boolean>>() {
                                @Override
                                public void call(Emitter<Boolean> emitter) {
                                    P2PInitTask.getInstance().unInit();
                                    P2PInitTask.getInstance().init(uuid, new P2PInitTask.OnP2PInitListener() {
                                        @Override
                                        public void onInitFinish(boolean ret, St_SInfo sInfo) {
                                            if (ret) {
                                                BaseValue.deviceConnectInfo = sInfo.Mode;
                                                emitter.onCompleted();
                                            } else {
                                                emitter.onError(new Exception("tutk init fail"));
                                            }
                                        }
                                    });
                                }
                            }, Emitter.BackpressureMode.LATEST) : Observable.error(new Exception("init fail"));
                        }
                    })
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Observer<Boolean>() {
                        @Override
                        public void onCompleted() {

                        }

                        @Override
                        public void onError(Throwable e) {

                        }

                        @Override
                        public void onNext(Boolean bcCodeBean) {

                        }
                    });
            mSubscriptions.add(s);
        }
    }

    /**
     * 从数据库删除设备
     */
    public void removeDeviceFromDB(DMAllDevice model) {
        // Deletes the device entry and then its password entry. Because of &&, the password delete
        // runs only when the first delete returns true. The result is ignored.
        if (model != null) {
            Subscription subscription = Observable.fromCallable(new Callable<Boolean>() {
                @Override
                public Boolean call() throws Exception {
                    return DMDeviceDB.getInstance().deleteDeviceBean(model.mac) && DMDevicePasswordDB.getInstance().deleteDeviceBean(model.mac);
                }
            }).subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Action1<Boolean>() {
                        @Override
                        public void call(Boolean ret) {

                        }
                    });
            mSubscriptions.add(subscription);
        }
    }

    /**
     * 重启设备连接设备
     *
     * @param device
     */
    public void reStartDevice(DMAllDevice device, String password) {
        // Requires a bcCode or a license, and otherwise shows the reboot-fail toast. With a bcCode
        // it asks the server to restart the device using the password. errorCode 0 opens a
        // progress window with 60, 10001 shows the wrong-password toast, and any other code shows
        // the reboot-fail toast. With only a license it fetches the bcCode, saves it and calls
        // itself again.
        if (device == null || (TextUtils.isEmpty(device.bcCode) && TextUtils.isEmpty(device.license))) {
            Toast.makeText(context, context.getString(R.string.DM_Settings_Device_Settings_Manager_Devices_Reboot_Fail), Toast.LENGTH_SHORT).show();
            return;
        }
        if (!TextUtils.isEmpty(device.bcCode)) {
            // stopCurCallback clears mSubscriptions and dismisses the loading dialog. It must
            // therefore run before showLoadingDialog and before the restart subscription is added.
            stopCurCallback();
            getV().showLoadingDialog();
            Subscription s = ObeserverHelper.restartDeviceByBC(device.bcCode, password).
                    subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Action1<ReStartResponse>() {
                        @Override
                        public void call(ReStartResponse reStartResponse) {
                            if (reStartResponse.errorCode != 0) {
                                if (reStartResponse.errorCode == 10001) {
                                    Toast.makeText(context, context.getString(R.string.DM_Access_Password_Wrong), Toast.LENGTH_SHORT).show();
                                } else {
                                    Toast.makeText(context, context.getString(R.string.DM_Settings_Device_Settings_Manager_Devices_Reboot_Fail), Toast.LENGTH_SHORT).show();
                                }
                            } else {
                                getV().CreateProgressWindow(60);
                            }
                            getV().dissmissLoadingDialog();
                        }
                    }, new Action1<Throwable>() {
                        @Override
                        public void call(Throwable throwable) {
                            Toast.makeText(context, context.getString(R.string.DM_Settings_Device_Settings_Manager_Devices_Reboot_Fail), Toast.LENGTH_SHORT).show();
                            getV().dissmissLoadingDialog();
                        }
                    });
            mSubscriptions.add(s);
        } else if (!TextUtils.isEmpty(device.license)) {
            getV().showLoadingDialog();
            getBcByUUID(device, new Observer<BCCodeBean>() {
                @Override
                public void onCompleted() {

                }

                @Override
                public void onError(Throwable e) {
                    Toast.makeText(context, context.getString(R.string.DM_Settings_Device_Settings_Manager_Devices_Reboot_Fail), Toast.LENGTH_SHORT).show();
                    getV().dissmissLoadingDialog();
                }

                @Override
                public void onNext(BCCodeBean bcCodeBean) {
                    String bcCode = BCCodeBean.getBcCode(bcCodeBean);
                    if (!TextUtils.isEmpty(bcCode)) {
                        // getBcByUUID delivers on the main thread, so this database update runs
                        // there.
                        DMDeviceDB.getInstance().updateBcAndUuidByMac(bcCode, null, device.mac);
                        device.bcCode = bcCode;
                        //重试一次
                        reStartDevice(device, password);
                        onCompleted();
                    } else {
                        onError(new Exception("get bc fail!"));
                    }
                }
            });
        }
    }

    /**
     * Looks up a bcCode from the device's license on io and delivers it to the caller's observer
     * on the main thread. The subscription goes into mSubscriptions, so stop and stopCurCallback
     * cancel it.
     */
    public void getBcByUUID(DMAllDevice mDMAllDevice, Observer<BCCodeBean> observer) {
        Subscription s = ObeserverHelper.getObeserverOnBcByUuid(mDMAllDevice.license)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(observer);
        mSubscriptions.add(s);
    }

    /**
     * 在界面关闭时，关闭所有的连接
     */
    public void stop() {
        // closeDeviceConnect clears mSubscriptions and starts the background teardown. P2P is also
        // released here, on the calling thread. The view flags are reset, and clearing
        // mEventSubscriptions last stops bus events only at this point.
        closeDeviceConnect();
        P2PInitTask.getInstance().unInit();
        getV().setIsConnecting(false);
        getV().setIsScaning(false);
        mSubscriptions.clear();
        mEventSubscriptions.clear();
    }

    /**
     * 停止当前的回调
     */
    public void stopCurCallback() {
        // Unlike closeDeviceConnect, this leaves the private service and P2P running. It cancels
        // only the pending delayed query and Rx work, resets the connecting flag and hides the
        // loading dialog.
        removeAllMessageInHandler();
        getV().setIsConnecting(false);
        mSubscriptions.clear();
        getV().dissmissLoadingDialog();
    }

    /**
     * 关闭设备连接
     */
    public void closeDeviceConnect() {
        //取消网络连接部分
        mSubscriptions.clear();
        //关闭设备部分
        new Thread() {
            // The teardown runs on a new thread, so the SDK stop and P2P release calls do not run
            // on the calling thread. The status code from stopPrivateServiceWapper is ignored.
            public void run() {
                removeAllMessageInHandler();
                stopPrivateServiceWapper();
                P2PInitTask.getInstance().unInit();
            }
        }.start();
    }
}
