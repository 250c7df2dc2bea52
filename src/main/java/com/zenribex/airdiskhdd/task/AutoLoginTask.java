/*
 * Reconnects the app to the storage device it last logged into. run reads the saved device name,
 * and manualCheckDevice checks the network state. With Wi-Fi, initTask restarts the SDK's private
 * service and, after a 4 s delay, getDevices looks for that name on the LAN, falling back to the
 * devices stored in DMDeviceDB. scanComplete sends a LAN match straight to connectDevice; a stored
 * remote match first goes through connectRemoteDevice, which resolves a P2P UUID and starts a P2P
 * session. A successful connect leads to loginDevice, and results reach the LoginDeviceListener on
 * the main thread, while the isConnecting flag blocks a second connection attempt.
 */
package com.zenribex.airdiskhdd.task;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.zenribex.airdiskhdd.BaseValue;
import com.zenribex.airdiskhdd.broadcastreciver.GlobalNetWorkListener;
import com.zenribex.airdiskhdd.db.DMDeviceDB;
import com.zenribex.airdiskhdd.db.DMDevicePasswordDB;
import com.zenribex.airdiskhdd.model.BCCodeBean;
import com.zenribex.airdiskhdd.model.BCDeviceP2pInfo;
import com.zenribex.airdiskhdd.model.DMAllDevice;
import com.zenribex.airdiskhdd.model.DMDeviceDBBean;
import com.zenribex.airdiskhdd.model.DMDevicePasswordBean;
import com.zenribex.airdiskhdd.server.ObeserverHelper;
import com.zenribex.airdiskhdd.utils.AndroidConfig;
import com.zenribex.airdiskhdd.utils.NetHelper;
import com.zenribex.airdiskhdd.utils.RetryWithDelay;
import com.zenribex.airdiskhdd.utils.SPUtils;
import com.zenribex.dmsdk.DMSdk;
import com.zenribex.dmsdk.model.DMDevice;
import com.zenribex.dmsdk.model.DMToken;
import com.orhanobut.logger.Logger;
import com.tutk.IOTC.P2PInitTask;
import com.tutk.IOTC.St_SInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicBoolean;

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

public class AutoLoginTask {
    /**
     * Codes passed to LoginDeviceListener.onLoginDeviceFailed through loginFailed. The code below
     * reports ERROR_INIT_PRIVATE_SERVICE_FAIL, ERROR_INIT_TUTK_FAIL, ERROR_DEVICE_CONNECTED_FAIL,
     * ERROR_LOGIN_FAIL and ERROR_TIME_OUT, and only writes ERROR_NO_UUID to the log.
     */
    public static final int ERROR_CONNECTED                      = 0;
    public static final int ERROR_NOFOUND_DEVICE                 = -1;
    public static final int ERROR_INIT_TUTK_FAIL                 = -2;
    public static final int ERROR_DEVICE_CONNECTED_FAIL          = -3;
    public static final int ERROR_PASSWORD_INVALID               = -4;
    public static final int ERROR_LOGIN_FAIL                     = -5;
    public static final int ERROR_NOFOUND_REMOTE_DEVICE          = -6;
    public static final int ERROR_NONETWORK                      = -7;
    public static final int ERROR_INIT_PRIVATE_SERVICE_FAIL      = -8;
    public static final int ERROR_NO_REMOTEDEVICE                = -9;
    public static final int ERROR_NO_UUID                        = -10;
    public static final int ERROR_OTA_FOCUS_UPDATE               = -11;
    public static final int ERROR_TIME_OUT                       = -12;

    /**
     * Values stored in CheckDevice.type that record which network branch manualCheckDevice took:
     * Wi-Fi connected, other network only, or no network.
     */
    public static final int normalSearchDevice    = 0;
    public static final int onlySearchRemoteDevice = 1;
    public static final int noSearchAnyDevice     = 2;

    /**
     * Callbacks are invoked on the main thread, because every chain that reaches them uses
     * observeOn(AndroidSchedulers.mainThread()).
     */
    public interface LoginDeviceListener {
        void onLoginDeviceSuccess(boolean isAutoLogin);
        void onLoginDeviceFailed(int error);
    }

    /**
     * Every Rx subscription started by this class is added here, so the whole login flow can be
     * unsubscribed in one call.
     */
    public CompositeSubscription mSubscriptions  = new CompositeSubscription();
    public CompositeSubscription mEventSubscriptions = new CompositeSubscription();
    private AtomicBoolean isScaning    = new AtomicBoolean(false);
    /**
     * Set to true when connectDevice or connectRemoteDevice starts, and cleared by loginFailed or
     * by a successful login. While it is true, scanComplete ignores newly found devices.
     */
    private AtomicBoolean isConnecting = new AtomicBoolean(false);

    private Context context;
    /**
     * Name of the device to reconnect to. It is compared with LAN and database device names in
     * getDevices and showRemoteDevice.
     */
    private String  lastLoginName = "";
    /**
     * Set only by run. loginFailed and the success path call it without a null check, so run must
     * be called before any other entry point.
     */
    private LoginDeviceListener listener;
    // 主线程 Handler
    Handler mHandler;

    public AutoLoginTask(Context context) {
        this.context = context;
        // A main-looper handler, so the delayed getDevices call in checkDeviceDelay starts from
        // the UI thread. getDevices then moves its SDK work to the io scheduler itself.
        mHandler = new Handler(Looper.getMainLooper());
    }

    /**
     * 外部入口，读取最后一次登录的设备. 并做自动登录
     */
    public void run(LoginDeviceListener listener) {
        this.listener = listener;

        // The key is written by loginDevice after each successful login, so this reads the name
        // saved by the previous session.
        lastLoginName = SPUtils.get(context, "LAST_LOGIN_DEVICE", "");
        manualCheckDevice(false);
    }

    /**
     * Value emitted by manualCheckDevice: the search mode and, for Wi-Fi, the current SSID without
     * quotes.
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
     * 手动搜索
     *
     * @param isAlreadyConnectToWifi 登录过程中有没手动连接wifi
     */
    public synchronized void manualCheckDevice(final boolean isAlreadyConnectToWifi) {
        // The network check and initTask run on the io scheduler. The actual search is started by
        // initTask inside the branches, not by the subscriber below.
        Subscription s = Observable.create(new Action1<Emitter<CheckDevice>>() {
            @Override
            public void call(Emitter<CheckDevice> subscriber) {
                // Cleared at the start of every search, before any branch runs.
                BaseValue.cleanDeviceInfo();
                if (isAlreadyConnectToWifi) {
                    // 已经连接到wifi
                    initTask(0);
                    WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
                    WifiInfo wifiInfo = wifiManager.getConnectionInfo();
                    // Android returns the SSID wrapped in double quotes, so a network shown as
                    // "Home" comes back as \"Home\" and is stored here as Home.
                    subscriber.onNext(new CheckDevice(normalSearchDevice, wifiInfo.getSSID().replaceAll("\"", "")));
                } else if (GlobalNetWorkListener.connected.get()) {
                    // 已经连接到wifi
                    initTask(0);
                    WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
                    WifiInfo wifiInfo = wifiManager.getConnectionInfo();
                    subscriber.onNext(new CheckDevice(normalSearchDevice, wifiInfo.getSSID().replaceAll("\"", "")));
                } else if (NetHelper.isNetworkAvailable(context)) {
                    // Type 1 restarts the private service, but initTask's completion only
                    // schedules a LAN scan for type 0. With a non-Wi-Fi network, no device search
                    // follows here.
                    initTask(1);
                    subscriber.onNext(new CheckDevice(onlySearchRemoteDevice, null));
                } else {
                    // 连接失败 无网络
                    subscriber.onNext(new CheckDevice(noSearchAnyDevice, null));
                }
                subscriber.onCompleted();
            }
        }, Emitter.BackpressureMode.BUFFER).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).distinct().subscribe(new Subscriber<CheckDevice>() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {

            }

            @Override
            public void onNext(CheckDevice bool) {

            }
        });
        mSubscriptions.add(s);
    }

    /**
     * Restarts the SDK private service by stopping it and then starting it, and tries again
     * through RetryWithDelay(2, 200) when it fails. If it still fails, the listener gets
     * ERROR_INIT_PRIVATE_SERVICE_FAIL. For type 0, success leads to checkDeviceDelay.
     */
    public void initTask(int type) {
        Subscription subscription = Observable.create(new Action1<Emitter<Boolean>>() {
            @Override
            public void call(Emitter<Boolean> emitter) {
                // The && short-circuits, so when stop returns non-zero, start is never called and
                // the attempt fails as a whole. Both calls must return 0 for success.
                if (stopPrivateServiceWapper() == 0 && startPrivateServiceWapper() == 0) {
                    emitter.onCompleted();
                } else {
                    emitter.onError(new RetryWithDelay.RetryException("private service init fail"));
                }
            }
        }, Emitter.BackpressureMode.BUFFER)
            .retryWhen(new RetryWithDelay(2, 200))
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(new Subscriber<Boolean>() {
                @Override
                public void onCompleted() {
                    if (type == 0) {
                        checkDeviceDelay();
                    }
                }

                @Override
                public void onError(Throwable e) {
                    loginFailed(ERROR_INIT_PRIVATE_SERVICE_FAIL);
                }

                @Override
                public void onNext(Boolean result) {
                }
            });

        mSubscriptions.add(subscription);
    }

    public int stopPrivateServiceWapper() {
        return DMSdk.getInstance().stopPrivateService();
    }

    public int startPrivateServiceWapper() {
        return DMSdk.getInstance().startPrivateService(context);
    }

    /**
     * Waits 4000 ms on the main thread after the private service restarts, then starts the LAN
     * scan.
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
     * Looks through the devices stored in DMDeviceDB for the first one whose name equals
     * lastLoginName, and builds a REMOTE entry for it. If nothing matches, the callable returns
     * null, and scanComplete then only clears the scanning flag.
     */
    public void showRemoteDevice() {
        Subscription subscription = Observable.fromCallable(new Callable<DMAllDevice>() {
            @Override
            public DMAllDevice call() throws Exception {
                List<DMDeviceDBBean> remoteList = new ArrayList<DMDeviceDBBean>();

                remoteList.addAll(DMDeviceDB.getInstance().getDeviceBean());
                List<DMAllDevice> allList = new ArrayList<DMAllDevice>();
                for (DMDeviceDBBean remoteDevice : remoteList) {
                    Logger.d("GET_ALL_DEVICE : " + remoteList.indexOf(remoteDevice) + "  remoteDevice.name : " + remoteDevice.name + " ");
                    if (remoteDevice.name.equals(lastLoginName)) {
                        // Remote entries use the loopback address. connectDevice pairs it with the
                        // P2P local listen port, so the SDK reaches the device through the local
                        // P2P endpoint.
                        DMAllDevice device = new DMAllDevice("127.0.0.1", remoteDevice.mac, remoteDevice.name, DMAllDevice.REMOTE, 0, remoteDevice.license, remoteDevice.model, remoteDevice.bcCode);
                        return device;
                    }
                }
                return null;
            }
        })
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(new Action1<DMAllDevice>() {
                @Override
                public void call(DMAllDevice device) {
                    scanComplete(device);
                }
            });
        mSubscriptions.add(subscription);
    }

    /**
     * Asks the SDK for LAN devices on the io scheduler, then matches them by name on the main
     * thread.
     */
    public void getDevices() {
        Subscription subscription = Observable.fromCallable(new Callable<List<DMDevice>>() {
            @Override
            public List<DMDevice> call() throws Exception {
                return DMSdk.getInstance().getDevices();
            }
        })
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(new Action1<List<DMDevice>>() {
                @Override
                public void call(List<DMDevice> devices) {
                    List<DMAllDevice> allList = new ArrayList<DMAllDevice>();
                    if (devices != null && devices.size() > 0) {
                        for (final DMDevice lanDevice : devices) {
                            // The first LAN device whose name matches wins. If the list is null,
                            // empty or has no match, the search falls back to showRemoteDevice.
                            if (lanDevice.getName().equals(lastLoginName)) {
                                DMAllDevice device = new DMAllDevice(lanDevice.getIp(), lanDevice.getMac(), lanDevice.getName(), DMAllDevice.LAN, 0, lanDevice.getModel());
                                scanComplete(device);
                                return;
                            }

                        }
                        showRemoteDevice();
                    } else {
                        Logger.e("connectDevice code ： -1");
                        showRemoteDevice();
                    }
                }
            });
        mSubscriptions.add(subscription);
    }

    /**
     * Clears the scanning flag even when device is null, but only starts a connection when no
     * other connection is running.
     */
    public void scanComplete(DMAllDevice device) {
        setIsScaning(false);
        if (!isConnecting.get() && device != null) {
            DMAllDevice model = device;
            if (model.type == DMAllDevice.LAN) {
                connectDevice(model);
            } else if (model.model.equalsIgnoreCase("T2") || model.model.equalsIgnoreCase("Q1")) {
                connectRemoteDevice(model);
            } else {

                if (model.onLine == DMAllDevice.OnLineStatu.ONLINE) {
                    connectRemoteDevice(model);
                }
            }
            // Set for every device handled here, including a remote device that was skipped as
            // offline.
            model.statu = 1;
        }
    }

    /**
     * Opens the SDK session to the device and, when it returns 0, goes on to loginDevice. A
     * non-zero code, or an error left after one RetryWithDelay round, reports
     * ERROR_DEVICE_CONNECTED_FAIL.
     */
    public void connectDevice(final DMAllDevice device) {
        setIsConnecting(true);

        Subscription subscription = Observable.fromCallable(new Callable<Integer>() {
            @Override
            public Integer call() throws Exception {
                // Port choice by type: a LAN device tears down any P2P session and uses
                // BaseValue.nativePort directly. A remote device keeps the P2P local listen port
                // that connectRemoteDevice set up.
                int port = P2PInitTask.TUTK_LISTEN_LOCAL_NATIVE_PORT;
                if (device.type == DMAllDevice.LAN) {
                    P2PInitTask.getInstance().unInit();
                    port = BaseValue.nativePort;
                }
                return DMSdk.getInstance().connectDevice(device.ip, AndroidConfig.getPhoneModel(), AndroidConfig.getDeviceUuid(context.getApplicationContext()), port);
            }
        })
            .map(integer -> integer)
            .distinct()
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .retryWhen(new RetryWithDelay(1, 200))
            .subscribe(new Action1<Integer>() {
                @Override
                public void call(Integer ret) {
                    if (ret == 0) {
                        loginDevice(device);
                    } else {
                        Logger.e("connectDevice code ： " + ret);
                        loginFailed(ERROR_DEVICE_CONNECTED_FAIL);
                    }
                }
            }, throwable -> {
                loginFailed(ERROR_DEVICE_CONNECTED_FAIL);
            });
        mSubscriptions.add(subscription);
    }

    /**
     * Sets up the P2P path for a remote device. With a stored code, it resolves a UUID from it and
     * starts P2P. With only a license, it first looks up the code and calls itself again. With
     * neither, it only writes ERROR_INIT_TUTK_FAIL to the log.
     */
    public void connectRemoteDevice(final DMAllDevice deviceInfo) {
        setIsConnecting(true);
        if (!TextUtils.isEmpty(deviceInfo.bcCode)) {
            Subscription s = ObeserverHelper.getObeserverOnUuidByBcCode(deviceInfo.bcCode)
                .flatMap(new Func1<BCDeviceP2pInfo, Observable<Boolean>>() {
                    @Override
                    public Observable<Boolean> call(BCDeviceP2pInfo bcDeviceP2pInfo) {
                        String uuid = BCDeviceP2pInfo.getUuid(bcDeviceP2pInfo);
                        if (!TextUtils.isEmpty(uuid)) {
                            return Observable.create(new Action1<Emitter<Boolean>>() {
                                @Override
                                public void call(Emitter<Boolean> emitter) {
                                    // Any earlier P2P session is torn down before init starts one
                                    // for this UUID. The emitter completes or fails only when the
                                    // asynchronous onInitFinish callback arrives.
                                    P2PInitTask.getInstance().unInit();
                                    P2PInitTask.getInstance().init(uuid, new P2PInitTask.OnP2PInitListener() {
                                        @Override
                                        public void onInitFinish(final boolean success, St_SInfo sInfo) {
                                            if (success) {
                                                // The session mode reported by P2P init is kept in
                                                // BaseValue.deviceConnectInfo for use outside this
                                                // class.
                                                BaseValue.deviceConnectInfo = sInfo.Mode;
                                                emitter.onCompleted();
                                            } else {
                                                emitter.onError(new Exception("tutk init fail"));
                                            }
                                        }
                                    });
                                }
                            }, Emitter.BackpressureMode.LATEST);
                        }

                        // An empty UUID from the code lookup becomes an error, so the subscriber
                        // reports ERROR_INIT_TUTK_FAIL.
                        return Observable.error(new Exception("init fail"));
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<Boolean>() {
                    @Override
                    public void onCompleted() {
                        // The inner observable emits no items, so the whole chain's completion,
                        // not onNext, moves the flow on to connectDevice.
                        connectDevice(deviceInfo);
                    }

                    @Override
                    public void onError(Throwable e) {
                        loginFailed(ERROR_INIT_TUTK_FAIL);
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
                    Logger.e("connectDevice code ： " + ERROR_NO_UUID);
                }

                @Override
                public void onNext(BCCodeBean bcCodeBean) {
                    // A non-empty code is saved against the device's MAC in the database, with a
                    // null UUID, and copied onto deviceInfo. The recursive call then takes the
                    // bcCode branch.
                    String bcCode = BCCodeBean.getBcCode(bcCodeBean);
                    if (!TextUtils.isEmpty(bcCode)) {
                        DMDeviceDB.getInstance().updateBcAndUuidByMac(bcCode, null, deviceInfo.mac);
                        deviceInfo.bcCode = bcCode;
                        connectRemoteDevice(deviceInfo);
                        onCompleted();
                    } else {
                        onError(new Exception("get infi fail"));
                    }
                }
            });
        } else {
            Logger.e("connectDevice code ： " + ERROR_INIT_TUTK_FAIL);
        }
    }

    /**
     * Logs in over the session opened by connectDevice. On success it saves the device details and
     * notifies the listener; otherwise it reports ERROR_LOGIN_FAIL, or ERROR_TIME_OUT when the
     * error message is "time out retry".
     */
    protected void loginDevice(final DMAllDevice d) {
        Subscription subscription = Observable.fromCallable(new Callable<Integer>() {
            @Override
            public Integer call() throws Exception {
                DMDevicePasswordBean info = DMDevicePasswordDB.getInstance().getDevicePasswordBeanByMac(d.mac);
                String password = "";
                // The password saved for this MAC takes priority. When none is stored, the
                // password from the last successful login is tried instead.
                if (info != null && info.password != null) {
                    password = info.password;
                } else {
                    // 使用最后一次登录的密码
                    password = SPUtils.get(context.getApplicationContext(), "LAST_LOGIN_PASSWORD", "");
                }
                int ret = DMSdk.getInstance().loginDevice(password, AndroidConfig.getPhoneModel(), AndroidConfig.getDeviceUuid(context.getApplicationContext()));
                if (ret == 0) {
                    DMToken token = DMSdk.getInstance().getToken(password, AndroidConfig.getPhoneModel(), AndroidConfig.getDeviceUuid(context.getApplicationContext()));
                    // A login code of 0 counts as success only if a token is also returned with
                    // ret set and the device has a MAC. Otherwise the result is forced to -1.
                    if (token == null || !token.ret || d == null || d.mac == null) {
                        ret = -1;
                    }
                }
                if (ret == 0) {
                    BaseValue.Host = d.ip;
                    // The saved name comes from d.ssid. On the next run, it becomes lastLoginName
                    // and is matched against device names.
                    BaseValue.DeviceName = d.ssid;
                    BaseValue.mac = d.mac;
                    BaseValue.model = d.model;

                    // 记住最后登录的设备
                    SPUtils.put(context, "LAST_LOGIN_DEVICE", BaseValue.DeviceName);
                }


                return ret;
            }
        })
            .map(integer -> integer)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .retryWhen(new RetryWithDelay(1, 200))
            .subscribe(ret -> {
                if (ret == 0) {
                    listener.onLoginDeviceSuccess(true);
                    setIsConnecting(false);
                    Logger.e("connectDevice code ： " + 0);
                } else {
                    Logger.e("connectDevice code ： " + ret);
                    loginFailed(ERROR_LOGIN_FAIL);
                }
            }, new Action1<Throwable>() {
                @Override
                public void call(Throwable throwable) {
                    // The message text is how a retry timeout is told apart from other login
                    // errors.
                    if ("time out retry".equals(throwable.getMessage())) {
                        Logger.e("connectDevice code ： " + ERROR_TIME_OUT);
                        loginFailed(ERROR_TIME_OUT);
                    } else {
                        Logger.e("connectDevice code ： " + -11);
                        loginFailed(ERROR_LOGIN_FAIL);
                    }
                }
            });
        mSubscriptions.add(subscription);
    }

    /**
     * Looks up a device code from the device's license string and delivers it to the given
     * observer on the main thread. The subscription is tracked in mSubscriptions.
     */
    public void getBcByUUID(DMAllDevice mDMAllDevice, Observer<BCCodeBean> observer) {
        Subscription s = ObeserverHelper.getObeserverOnBcByUuid(mDMAllDevice.license)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(observer);

        mSubscriptions.add(s);
    }

    public void setIsConnecting(boolean isConnect) {
        this.isConnecting.set(isConnect);
    }

    /**
     * Clears the connecting flag before notifying the listener, so a retry started from the
     * callback can connect again.
     */
    private void loginFailed(int error) {
        setIsConnecting(false);
        listener.onLoginDeviceFailed(error);
    }

    public void setIsScaning(boolean isScan) {
        this.isScaning.set(isScan);
    }
}
