/*
 * Runs the side menu for a connected storage device. It shows the phone's Wi-Fi name, the device
 * name, firmware version, storage use, battery level, external network state and the feature rows
 * the device supports, and it opens the matching screens on tap. Device data arrive three ways:
 * RequestTask runs one SDK call per request code on a background executor and applies the result
 * on the main thread, the MenuFragmentP presenter answers its checks through the onGet callbacks,
 * and callers pass events to the public on...Event methods. refreshConnectInfo starts the fetches
 * once a device is connected, and resetUI hides the device views again. A device status listener
 * and a broadcast receiver are registered while the views are built, and onDestroy removes both,
 * stops the presenter and releases any wake lock still held.
 */
package com.zenribex.airdiskhdd.ui;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.PowerManager;
import android.os.SystemClock;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebStorage;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.dm.xunlei.udisk.Network.Dialog.AlertDmDialogDefault;
import com.dm.xunlei.udisk.wificonnect.UDiskWiFiInternetSettingsActivity;
import com.dm.xunlei.udisk.wificonnect.WiredSettingActivity;
import com.zenribex.airdiskhdd.BaseValue;
import com.zenribex.airdiskhdd.BaseView;
import com.zenribex.airdiskhdd.R;
import com.zenribex.airdiskhdd.broadcastreciver.GlobalNetWorkListener;
import com.zenribex.airdiskhdd.db.BackupSettingDB;
import com.zenribex.airdiskhdd.event.BackupRefreshEvent;
import com.zenribex.airdiskhdd.event.NewFwEvent;
import com.zenribex.airdiskhdd.event.StorageEvent;
import com.zenribex.airdiskhdd.event.SupportFunctionEvent;
import com.zenribex.airdiskhdd.model.BakSetBean;
import com.zenribex.airdiskhdd.model.ExtNetWorkDisable;
import com.zenribex.airdiskhdd.present.MenuFragmentP;
import com.zenribex.airdiskhdd.server.OkHttpUtils;
import com.zenribex.airdiskhdd.setting.BTSettingActivity;
import com.zenribex.airdiskhdd.setting.BaiduNetDiskSettingActivity;
import com.zenribex.airdiskhdd.setting.SettingsActivity;
import com.zenribex.airdiskhdd.setting.ThunderDownloadSettingActivity;
import com.zenribex.airdiskhdd.setting.ThunderDownloadWebActivity;
import com.zenribex.airdiskhdd.setting.VaultSettingActivity;
import com.zenribex.airdiskhdd.setting.VerysyncSettingActivity;
import com.zenribex.airdiskhdd.utils.AndroidConfig;
import com.zenribex.airdiskhdd.utils.FileInfoUtils;
import com.zenribex.airdiskhdd.utils.HandlerUtil;
import com.zenribex.airdiskhdd.utils.NetWorkUtil;
import com.zenribex.airdiskhdd.utils.SPUtils;
import com.zenribex.airdiskhdd.view.MessageDialog;
import com.zenribex.airdiskhdd.view.ScrollMessageDialog;
import com.zenribex.dmsdk.DMSdk;
import com.zenribex.dmsdk.model.DMBTEnabled;
import com.zenribex.dmsdk.model.DMDbScanStatus;
import com.zenribex.dmsdk.model.DMIsOpeningVault;
import com.zenribex.dmsdk.model.DMNetWorkInfo;
import com.zenribex.dmsdk.model.DMPower;
import com.zenribex.dmsdk.model.DMRemoteAP;
import com.zenribex.dmsdk.model.DMStorage;
import com.zenribex.dmsdk.model.DMStorageInfo;
import com.zenribex.dmsdk.model.DMSupportFunction;
import com.zenribex.dmsdk.model.DMThunderInfo;
import com.zenribex.dmsdk.model.DMWifiSetting;
import com.zenribex.dmsdk.model.WiredInfo;
import com.tbruyelle.rxpermissions.RxPermissions;
import com.umeng.analytics.MobclickAgent;

import java.util.List;
import java.util.Locale;
import java.util.concurrent.Callable;
import java.util.concurrent.Executors;

import me.yokeyword.fragmentation.log.XLog;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

/**
 * Implements BaseView so the presenter from newP can call back into the onGet methods, and acts as
 * the single click listener for every menu row bound in initViews.
 */
public class MenuFragment extends Fragment implements View.OnClickListener, BaseView<MenuFragmentP> {

    /**
     * Last storage reply from a REQUEST_STORAGE task. It is null until the first reply arrives,
     * and the backup taps check it before opening their screens, so a tap before that reply does
     * nothing.
     */
    private DMStorageInfo mStorage;
    private TextView tv_layout_menu_wifi_status;
    private TextView tv_layout_menu_network_status;
    private TextView tv_layout_menu_no_devive;
    private TextView tv_set_app_ver;
    private TextView tv_set_fw_ver;
    private TextView tv_set_device_ip;

    private LinearLayout llyt_qr_scan;
    private ImageView iv_icon;
    private ImageView iv_layout_new_tips;
    private ImageView iv_power;
    private ImageView iv_wired_statu;
    private RelativeLayout rlyt_layout_menu_wifi;
    private RelativeLayout rlyt_layout_menu_network;
    private RelativeLayout rlyt_layout_menu_setting;
    private RelativeLayout rlyt_layout_menu_download;
    private RelativeLayout rlyt_layout_menu_backup_manual;
    private RelativeLayout rlyt_layout_menu_backup_auto;
    private RelativeLayout rlyt_layout_menu_thunder;
    private RelativeLayout rlyt_layout_menu_dropbox;
    private RelativeLayout rlyt_layout_menu_vault;
    private RelativeLayout rlyt_layout_bt;
    private RelativeLayout rlyt_layout_verysync;
    private RelativeLayout rlyt_layout_baidupan;

    private RelativeLayout layout_info;
    private LinearLayout layout_device_info;
    private ProgressBar pb_scaning;

    private ProgressBar storageProgressBar;
    private TextView text_curDevice;
    private TextView text_storage;


    /**
     * Each request code selects the SDK call in RequestTask.doInBackground and the matching branch
     * in onPostExecute.
     */
    private static final int REQUEST_VERSION = 0;
    private static final int REQUEST_REMOTEAP = 1;
    private static final int REQUEST_WIFISETTING = 2;
    private static final int REQUEST_STORAGE = 3;
    private static final int REQUEST_POWER = 4;
    private static final int REQUEST_SYNCTIME = 5;
    private static final int REQUEST_PRIVATEVERSION = 6;
    private static final int REQUEST_CLIENT = 7;
    private static final int REQUEST_GET_SAFETYEXIT = 8;
    private static final int REQUEST_SET_SAFETYEXIT = 9;
    private static final int REQUEST_VAULT_STATE = 10;
    private static final int REQUEST_DropBox_STATE = 11;
    private static final int REQUEST_DB_SCAN_STATUE = 12;

    private MainActivity mActivity;
    private ReceiveBroadCast receiver;

    /**
     * Uptime timestamps of the last four taps on the firmware label, oldest first.
     * judgeDevelopMode shifts them left and appends the newest.
     */
    private long[] mHits = new long[4];
    private String ssid = "";
    /**
     * Set only by refreshConnectInfo when it runs before the fragment is added, so that the next
     * onCreateView replays the connect refresh instead of calling resetUI.
     */
    private boolean connected = false;
    private ProgressBar baking;// 备份进度
    /**
     * Held only between lockScreen and releaseScreen or onDestroy. Each of those paths releases
     * the lock before it drops the reference.
     */
    private PowerManager.WakeLock mWakeLock;
    /**
     * Written on a background thread by the REQUEST_PRIVATEVERSION task and read by
     * judgeDevelopMode. It is null until that reply arrives and is set to null again in onDestroy.
     */
    private String privateVersion;
    /**
     * Single slot for the AlertDmDialogDefault prompts. showVaultSwitchDialog will not replace a
     * prompt that is showing, while showUnSupportVaultDialog dismisses it first.
     */
    private Dialog promptDialog;
    private HandlerUtil.StaticHandler mHandler;

    /**
     * Set from the feature flags in onSupportFunctionEvent. onStorageEvent reloads the external
     * network config only while this is true.
     */
    private boolean suppotRemoteAp;
    /**
     * Cookie returned by DMSdk.attachListener in initViews. onDestroy passes it back to
     * removeListener.
     */
    private long mStateCookie;

    private View rootView;

    private RxPermissions rxPermissions;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout is inflated with no parent, and initViews binds every child from rootView
        // before any refresh below touches them.
        rootView = inflater.inflate(R.layout.fragment_menu, null);
        initViews();
        // connected is true only when a connect refresh came in before the views existed, so the
        // deferred refresh runs here; otherwise the menu starts in its no-device state.
        if (connected) {
            refreshConnectInfo();
        } else {
            resetUI();
        }
        // Bound to the host activity and used by the tap handlers to request runtime permissions
        // before they open a screen.
        rxPermissions = new RxPermissions(getActivity());
        return rootView;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Reads getActivity after super.onAttach instead of using the parameter. The host is
        // expected to be a MainActivity: mActivity stays null otherwise, and most handlers
        // dereference it.
        Activity context = getActivity();
        if (context instanceof MainActivity) {
            mActivity = (MainActivity) context;
        }
    }

    /**
     * Updates the phone Wi-Fi label from a name that the caller supplies.
     */
    public void refreshSSID(String ssid) {
        if (!isAdded()) {
            return;
        }
        // A null or one-character name counts as no connection and also clears the device views
        // through resetUI. Unlike fillData, this method strips no quotes, so callers pass the name
        // ready to show.
        if (ssid != null && ssid.length() > 1) {
            tv_layout_menu_wifi_status.setText(ssid);
        } else {
            tv_layout_menu_wifi_status.setText(getString(R.string.DM_Sidebar_Unconnect));
            resetUI();
        }
    }

    public void refreshConnectInfo() {
        // Before the fragment is attached the views do not exist yet, so the call is only
        // remembered in connected and onCreateView replays it.
        if (!isAdded()) {
            connected = true;
            return;
        }
        // getDeviceNameAndShow updates its views at once. Each of the other calls starts its own
        // background task, and the replies reach RequestTask.onPostExecute in whatever order they
        // finish, each one updating only its own views.
        llyt_qr_scan.setVisibility(View.VISIBLE);
        getDeviceNameAndShow();
        getFwVersion();
        getStorageInfo();
        syncTime();
        getPrivateVersion();

        getDbScanStatus();
    }

    @Override
    public MenuFragmentP newP() {
        return new MenuFragmentP();
    }

    MenuFragmentP mPresenter;

    /**
     * Creates the presenter on first use and starts it with this view, and later calls reuse the
     * same started instance. initViews calls this once, so the presenter exists before any tap or
     * onDestroy.
     */
    protected MenuFragmentP getP() {
        if (mPresenter == null) {
            mPresenter = newP();
            if (mPresenter != null) {
                mPresenter.start(this);
            }
        }
        return mPresenter;
    }

    private void getFwVersion() {
        // Each fetch helper builds a new RequestTask with its code and runs it on a new cached
        // thread pool, not on AsyncTask's default serial executor, so several requests can run at
        // the same time.
        RequestTask request = new RequestTask(REQUEST_VERSION);
        request.executeOnExecutor(Executors.newCachedThreadPool(), (Void[]) null);
    }

    private void getPrivateVersion() {
        RequestTask request = new RequestTask(REQUEST_PRIVATEVERSION);
        request.executeOnExecutor(Executors.newCachedThreadPool(), (Void[]) null);
    }

    private void syncTime() {
        RequestTask request = new RequestTask(REQUEST_SYNCTIME);
        request.executeOnExecutor(Executors.newCachedThreadPool(), (Void[]) null);
    }

    /**
     * Adds up total and used space (total minus free) over all storages, then shows them as text
     * and as a whole-number percentage on the bar. Example: one storage with total 1000 and free
     * 250 and a second with total 3000 and free 3000 give used 750 of 4000, so the rate is 75000 /
     * 4000 = 18.
     */
    public void refreshStorageInfo(List<DMStorage> storage) {
        long total = 0L;
        long used = 0L;
        for (DMStorage item : storage) {
            total += item.total;
            used += (item.total - item.free);
        }
        // Both sums are multiplied by 1024 before they are formatted. The bar below uses the
        // unscaled sums, because the factor cancels in the ratio.
        String usedInfo = FileInfoUtils.getLegibilityFileSize(used * 1024);
        String totolInfo = FileInfoUtils.getLegibilityFileSize(total * 1024);
        text_storage.setText(usedInfo + " / " + totolInfo);
        // used is multiplied by 100 before the division, so integer division yields a whole
        // percent. Without that, any use short of full capacity would round down to 0.
        long result = used * 100;
        try {
            // With an empty list, total stays 0 and the rate is taken as 0, so the progress bar
            // matches the zero sizes in the text.
            int rate = total == 0 ? 0 : (int) (result / total);
            storageProgressBar.setProgress(rate);
        } catch (Exception e) {
        }
    }


    /**
     * Takes the name from BaseValue.DeviceName instead of asking the device, replaces the
     * no-device text with the device block, and confirms the connection with a toast.
     */
    private void getDeviceNameAndShow() {
        String ssid = BaseValue.DeviceName;
        text_curDevice.setVisibility(View.VISIBLE);
        text_curDevice.setText(ssid);
        tv_layout_menu_no_devive.setVisibility(View.GONE);
        layout_device_info.setVisibility(View.VISIBLE);
        Toast.makeText(mActivity, String.format(getString(R.string.DM_Device_Connected_To), ssid), Toast.LENGTH_SHORT).show();
    }


    /**
     * 获取硬盘空间
     */
    private void getStorageInfo() {
        // The reply updates mStorage, the bar and the size text in RequestTask.onPostExecute.
        RequestTask request = new RequestTask(REQUEST_STORAGE);
        request.executeOnExecutor(Executors.newCachedThreadPool(), (Void[]) null);
    }

    private void getPowerInfo() {
        RequestTask request = new RequestTask(REQUEST_POWER);
        request.executeOnExecutor(Executors.newCachedThreadPool(), (Void[]) null);
    }

    private void getDbScanStatus() {
        RequestTask request = new RequestTask(REQUEST_DB_SCAN_STATUE);
        request.executeOnExecutor(Executors.newCachedThreadPool(), (Void[]) null);
    }

    private void getSafetyExit() {
        RequestTask request = new RequestTask(REQUEST_GET_SAFETYEXIT);
        request.executeOnExecutor(Executors.newCachedThreadPool(), (Void[]) null);
    }

    private void setSafetyExit() {
        RequestTask request = new RequestTask(REQUEST_SET_SAFETYEXIT);
        request.executeOnExecutor(Executors.newCachedThreadPool(), (Void[]) null);
    }

    private void getDropBoxStatu() {
        RequestTask request = new RequestTask(REQUEST_DropBox_STATE);
        request.executeOnExecutor(Executors.newCachedThreadPool(), (Void[]) null);
    }

    /**
     * Maps the battery level to one of six icons with strict greater-than steps at 90, 70, 50, 30
     * and 10; a level at or below 10 gets the empty icon. Status 1 picks the charging set, status
     * 3 always shows power_0 whatever the level, and any other status uses the plain set. Example:
     * level 75 with status 0 gives power_4, and level exactly 90 also gives power_4 because the
     * test is strictly above 90.
     */
    public void refreshPowerInfo(DMPower power) {
        if (power.getStatus() == 1) {
            if (power.getPower() > 90) {
                iv_power.setImageResource(R.drawable.power_5_charging);
            } else if (power.getPower() > 70) {
                iv_power.setImageResource(R.drawable.power_4_charging);
            } else if (power.getPower() > 50) {
                iv_power.setImageResource(R.drawable.power_3_charging);
            } else if (power.getPower() > 30) {
                iv_power.setImageResource(R.drawable.power_2_charging);
            } else if (power.getPower() > 10) {
                iv_power.setImageResource(R.drawable.power_1_charging);
            } else {
                iv_power.setImageResource(R.drawable.power_0_charging);
            }
        } else if (power.getStatus() == 3) {
            iv_power.setImageResource(R.drawable.power_0);
        } else {
            if (power.getPower() > 90) {
                iv_power.setImageResource(R.drawable.power_5);
            } else if (power.getPower() > 70) {
                iv_power.setImageResource(R.drawable.power_4);
            } else if (power.getPower() > 50) {
                iv_power.setImageResource(R.drawable.power_3);
            } else if (power.getPower() > 30) {
                iv_power.setImageResource(R.drawable.power_2);
            } else if (power.getPower() > 10) {
                iv_power.setImageResource(R.drawable.power_1);
            } else {
                iv_power.setImageResource(R.drawable.power_0);
            }
        }
    }

    /**
     * Shows the app version and the phone's current Wi-Fi name. When GlobalNetWorkListener reports
     * no connection, the name stays null and the menu falls back to the not-connected text and
     * resetUI.
     */
    private void fillData() {
        if (!isAdded()) {
            return;
        }
        String appVerShow = String.format(mActivity.getResources().getString(R.string.DM_Sidebar_APP_Version), AndroidConfig.getVersionName(mActivity));
        System.out.println("APP_VERSION :" + appVerShow);
        tv_set_app_ver.setText(appVerShow);

        String ssid = null;
        if (GlobalNetWorkListener.connected.get()) {
            WifiManager wifiMgr = (WifiManager) mActivity.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            WifiInfo info = wifiMgr.getConnectionInfo();
            if (info != null) {
                // WifiInfo returns a plain-text SSID wrapped in double quotes, which is why the
                // quotes are removed before display below.
                ssid = info.getSSID();
            } else {
                ssid = null;
            }

        }
        if (ssid != null && ssid.length() > 1) {
            tv_layout_menu_wifi_status.setText(ssid.replaceAll("\"", ""));
        } else {
            tv_layout_menu_wifi_status.setText(getString(R.string.DM_Sidebar_Unconnect));
            resetUI();
        }
    }

    private void initViews() {
        // Binds every view by id. All rows share this fragment as their click listener, so a new
        // row needs both a setOnClickListener call here and a case in onClick.
        tv_layout_menu_wifi_status = (TextView) rootView.findViewById(R.id.tv_layout_menu_wifi_status);
        tv_layout_menu_network_status = (TextView) rootView.findViewById(R.id.tv_layout_menu_network_status);
        tv_layout_menu_no_devive = (TextView) rootView.findViewById(R.id.tv_layout_menu_cur_devive_ssid);
        tv_set_app_ver = (TextView) rootView.findViewById(R.id.tv_set_app_ver);
        tv_set_fw_ver = (TextView) rootView.findViewById(R.id.tv_set_fw_ver);
        tv_set_device_ip = (TextView) rootView.findViewById(R.id.tv_set_device_ip);

        tv_set_fw_ver.setOnClickListener(this);

        iv_icon = (ImageView) rootView.findViewById(R.id.iv_icon);
        pb_scaning = (ProgressBar) rootView.findViewById(R.id.pb_scaning);
        iv_layout_new_tips = (ImageView) rootView.findViewById(R.id.iv_layout_new_tips);
        rlyt_layout_menu_network = (RelativeLayout) rootView.findViewById(R.id.rlyt_layout_menu_network);
        rlyt_layout_menu_wifi = (RelativeLayout) rootView.findViewById(R.id.rlyt_layout_menu_wifi);
        rlyt_layout_menu_setting = (RelativeLayout) rootView.findViewById(R.id.rlyt_layout_menu_setting);
        rlyt_layout_menu_download = (RelativeLayout) rootView.findViewById(R.id.rlyt_layout_menu_download);
        rlyt_layout_menu_backup_manual = (RelativeLayout) rootView.findViewById(R.id.rlyt_layout_menu_backup_manual);
        rlyt_layout_menu_backup_auto = (RelativeLayout) rootView.findViewById(R.id.rlyt_layout_menu_backup_auto);
        layout_info = (RelativeLayout) rootView.findViewById(R.id.layout_info);
        rlyt_layout_menu_dropbox = (RelativeLayout) rootView.findViewById(R.id.rlyt_layout_menu_dropbox);
        rlyt_layout_menu_vault = (RelativeLayout) rootView.findViewById(R.id.rlyt_layout_menu_vault);
        rlyt_layout_bt = (RelativeLayout) rootView.findViewById(R.id.rlyt_layout_bt);
        rlyt_layout_verysync = (RelativeLayout) rootView.findViewById(R.id.rlyt_layout_menu_verysync);
        rlyt_layout_baidupan = (RelativeLayout) rootView.findViewById(R.id.rlyt_layout_menu_baidupan);
        rlyt_layout_menu_thunder = (RelativeLayout) rootView.findViewById(R.id.rlyt_layout_menu_thunder);

        layout_device_info = (LinearLayout) rootView.findViewById(R.id.layout_device_info);
        storageProgressBar = (ProgressBar) rootView.findViewById(R.id.device_storage_progress);
        iv_power = (ImageView) rootView.findViewById(R.id.device_power);
        text_curDevice = (TextView) rootView.findViewById(R.id.device_ssid);
        text_storage = (TextView) rootView.findViewById(R.id.device_storage_info);
        iv_wired_statu = (ImageView) rootView.findViewById(R.id.iv_wired_statu);
        llyt_qr_scan = (LinearLayout) rootView.findViewById(R.id.llyt_qr_scan);
        // The QR row starts hidden, and so do the wired-status icon and the network row further
        // down. refreshConnectInfo, onSupportFunctionEvent and onGetExtNetWorkConfig show them
        // once device data arrive.
        llyt_qr_scan.setVisibility(View.GONE);

        iv_icon.setOnClickListener(this);
        rlyt_layout_menu_wifi.setOnClickListener(this);
        rlyt_layout_menu_network.setOnClickListener(this);
        rlyt_layout_menu_setting.setOnClickListener(this);
        rlyt_layout_menu_download.setOnClickListener(this);
        rlyt_layout_menu_backup_manual.setOnClickListener(this);
        rlyt_layout_menu_backup_auto.setOnClickListener(this);
        rlyt_layout_menu_dropbox.setOnClickListener(this);
        rlyt_layout_menu_vault.setOnClickListener(this);
        rlyt_layout_bt.setOnClickListener(this);
        llyt_qr_scan.setOnClickListener(this);
        rlyt_layout_verysync.setOnClickListener(this);
        rlyt_layout_baidupan.setOnClickListener(this);
        rlyt_layout_menu_thunder.setOnClickListener(this);

        iv_wired_statu.setVisibility(View.GONE);
        rlyt_layout_menu_network.setVisibility(View.GONE);

        baking = (ProgressBar) rootView.findViewById(R.id.baking);

        // The handler is created before the listener is attached because the unmount callback uses
        // it.
        mHandler = new HandlerUtil.StaticHandler();
        // Each device status change refetches the data it affects: a mount starts a storage
        // request, a power change a power request and a scan change a scan-status request. An
        // unmount hides the storage bar and info block directly, posted through mHandler instead
        // of changing the views inside the SDK callback.
        mStateCookie = DMSdk.getInstance().attachListener(new DMSdk.DMDeviceStatusChangeListener() {
            @Override
            public void onDiskMountChanged(final boolean isMounted) {
                if (isMounted) {
                    getStorageInfo();
                } else {
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            storageProgressBar.setVisibility(View.INVISIBLE);
                            layout_info.setVisibility(View.INVISIBLE);
                        }
                    });
                }

            }

            @Override
            public void onPwdChanged() {
                getPowerInfo();
            }

            @Override
            public void onDbScanChanged() {
                getDbScanStatus();
            }
        });
        // fillData, the receiver and the presenter are set up last, after every view field is
        // bound, because each of them can update those views.
        fillData();
        initBrocastReceiver();
        getP();
    }

    private void initBrocastReceiver() {
        // Listens for the REFRESH_REMOTEAP action on the host activity, and each such broadcast
        // reloads the external network config. onDestroy unregisters the receiver from the same
        // activity.
        receiver = new ReceiveBroadCast();
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.zenribex.REFRESH_REMOTEAP");
        getActivity().registerReceiver(receiver, filter);
    }

    @Override
    public void onClick(View v) {
        // Dispatches on the tapped view's id. Rows that depend on the device's state either ask
        // the presenter, whose reply comes back through an onGet callback, or check the cached
        // mStorage.
        switch (v.getId()) {
            case R.id.iv_icon:// 重新扫描
                showTipDiaog();
                break;
            case R.id.rlyt_layout_menu_wifi:// WIFI网络
                mActivity.startActivity(new Intent(Settings.ACTION_WIFI_SETTINGS));
                break;
            case R.id.rlyt_layout_menu_setting:// 设置
                mActivity.startActivity(new Intent(mActivity, SettingsActivity.class));
                break;
            case R.id.rlyt_layout_menu_thunder:// 迅雷下载
                // The presenter's answer arrives in onGetThunderInfo, which opens the download
                // page or the setup guide.
                getP().checkThunderEnabled();
                break;
            case R.id.rlyt_layout_menu_download:// 下载
                // Storage permission is requested before the download screen opens. A denial shows
                // a toast and nothing opens.
                rxPermissions.request(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE)
                        .subscribe(new Action1<Boolean>() {
                            @Override
                            public void call(Boolean aBoolean) {
                                if (aBoolean) {
                                    MobclickAgent.onEvent(getActivity(), "Main_Manu_Mydownload");
                                    mActivity.startActivity(new Intent(mActivity, MyDownloadActivity.class));
                                } else {
                                    Toast.makeText(getActivity(),R.string.DM_No_Permission_On_Android_6,Toast.LENGTH_LONG).show();
                                }
                            }
                        });
                break;
            case R.id.rlyt_layout_bt:// bt
                // The presenter's answer arrives in onGetBTEnabledStatus; the next two checks
                // answer in onGetVerysyncEnabled and onGetBaiduNetDiskEnabled.
                getP().checkBTEnabled();
                break;
            case R.id.rlyt_layout_menu_verysync:// cloud sync
                getP().checkVerysyncEnabled();
                break;
            case R.id.rlyt_layout_menu_baidupan:// baidupan
                getP().checkBaiduNetDiskEnabled();
                break;

            case R.id.rlyt_layout_menu_backup_manual:// 手动备份
                // Manual backup opens only when the last storage reply has mount status 1 and at
                // least one storage. Status 0 shows a toast, and any other case, including no
                // reply yet, does nothing.
                if (mStorage != null && mStorage.getMountStatus() == 1 && mStorage.getStorages() != null && mStorage.getStorages().size() > 0) {
                    mActivity.startActivity(new Intent(mActivity, ManualBackupActivity.class));
                } else if (mStorage != null && mStorage.getMountStatus() == 0) {
                    Toast.makeText(mActivity, R.string.DM_MDNS_Disk_Connect_PC_2, Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.rlyt_layout_menu_backup_auto:// 自动备份
                // Applies the same storage check as manual backup, but only after storage
                // permission is granted.
                rxPermissions.request(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE)
                        .subscribe(new Action1<Boolean>() {
                            @Override
                            public void call(Boolean aBoolean) {
                                if (aBoolean) {
                                    if (mStorage != null && mStorage.getMountStatus() == 1 && mStorage.getStorages() != null && mStorage.getStorages().size() > 0) {
                                        mActivity.startActivity(new Intent(mActivity, AutoBackupActivity.class));
                                    } else if (mStorage != null && mStorage.getMountStatus() == 0) {
                                        Toast.makeText(mActivity, R.string.DM_MDNS_Disk_Connect_PC_2, Toast.LENGTH_SHORT).show();
                                    }
                                } else {
                                    Toast.makeText(getActivity(),R.string.DM_No_Permission_On_Android_6,Toast.LENGTH_LONG).show();
                                }
                            }
                        });
                break;
            case R.id.rlyt_layout_menu_dropbox:// dropbox
                MobclickAgent.onEvent(getActivity(), "Main_Manu_DropBox");
                break;
            case R.id.rlyt_layout_menu_vault:// 保险柜
                // Devices without vault support get an explanation dialog, and the return skips
                // the analytics event below. Otherwise the presenter fetches the vault state and
                // answers in onGetVaultStatu.
                if (!DMSupportFunction.isSupportVault(BaseValue.supportFucntion)) {
                    showUnSupportVaultDialog();
                    return;
                }
                getP().getVaultStatu();
                MobclickAgent.onEvent(getActivity(), "Main_Manu_EncryptedSpace");
                break;

            case R.id.tv_set_fw_ver:
                // Each tap on the firmware label feeds the hidden four-tap check.
                judgeDevelopMode();
                break;
            case R.id.rlyt_layout_menu_network:// 外网设置（无线或有线）
                // The mode comes from the last onGetExtNetWorkConfig reply and starts as wireless.
                // Wireless settings need location permission first; wired settings open directly.
                if (mExtNetWorkMode == ExtNetWorkMode.wireless) {
                    rxPermissions.request(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION)
                            .subscribe(new Action1<Boolean>() {
                                @Override
                                public void call(Boolean aBoolean) {
                                    if (aBoolean) {
                                        mActivity.startActivity(new Intent(mActivity, UDiskWiFiInternetSettingsActivity.class));
                                    } else {
                                        Toast.makeText(getActivity(),R.string.DM_No_Permission_On_Android_6,Toast.LENGTH_LONG).show();
                                    }
                                }
                            });

                } else {
                    WiredSettingActivity.startActivity(mActivity, null);
                }
                break;
            case R.id.llyt_qr_scan:// qr
                // Camera permission gates the QR scanner, and the bundle passes flag 1 to
                // QRScanActivity.
                rxPermissions.request(Manifest.permission.CAMERA)
                        .subscribe(new Action1<Boolean>() {
                            @Override
                            public void call(Boolean aBoolean) {
                                if (aBoolean) {
                                    Bundle bundle = new Bundle();
                                    bundle.putInt("flag", 1);
                                    QRScanActivity.startActivity(getActivity(), bundle);
                                } else {
                                    Toast.makeText(getContext(), R.string.DM_No_Permission_On_Android_6, Toast.LENGTH_LONG).show();
                                }
                            }
                        });

                break;
        }
    }

    /**
     * Closes any open prompt first, so promptDialog refers to the prompt shown here. This prompt
     * has a single button; the only listener method with code is onPromptNegative, which cancels
     * the dialog.
     */
    public void showUnSupportVaultDialog() {
        closePromptDialog();
        String cancelStr = getString(R.string.DM_Control_Know);
        String[] array = {cancelStr};
        String message = getString(R.string.DM_Set_SecureVault_FW_Not_Available);
        promptDialog = AlertDmDialogDefault.prompt(getActivity(), message, null, new AlertDmDialogDefault.OnPromptListener() {
            @Override
            public void onPromptPositive() {
            }

            @Override
            public void onPromptNegative() {
                promptDialog.cancel();
            }

            @Override
            public void onPromptMid() {
            }
        }, array, 1);
    }

    /**
     * Clears the reference only after dismissing a dialog that is still showing. A dialog closed
     * some other way keeps its reference until the next prompt replaces it.
     */
    public void closePromptDialog() {
        if (promptDialog != null && promptDialog.isShowing()) {
            promptDialog.dismiss();
            promptDialog = null;
        }
    }

    /**
     * Asks for confirmation before a rescan. Only the right button calls mActivity.reScan(false);
     * the left one just closes the dialog.
     */
    protected void showTipDiaog() {
        MessageDialog dialog = new MessageDialog(mActivity, MessageDialog.TYPE_TWO_BUTTON);
        dialog.setTitleContent(getString(R.string.DM_setting_getotaupgrade_successful_tips));
        dialog.setMessage(getString(R.string.DM_Disk_Dialog_Rescan_Device));
        dialog.setLeftBtn(getString(R.string.DM_Control_Cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });
        dialog.setRightBtn(getString(R.string.DM_Control_Definite), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                mActivity.reScan(false);
            }
        });
        dialog.show();
    }

    /**
     * Returns without showing anything while another prompt is visible, so repeated vault taps do
     * not stack dialogs. The positive button opens VaultSettingActivity; the other two buttons
     * only close the prompt.
     */
    public void showVaultSwitchDialog() {
        if (promptDialog != null && promptDialog.isShowing()) {
            // 已有对话框在显示
            return;
        }
        String continueStr = getString(R.string.DM_Access_Vault_Notset_Open_Toset);
        String cancelStr = getString(R.string.DM_Access_Vault_Notset_Open_Giveup);
        String[] array = new String[]{cancelStr, continueStr};
        String message = getString(R.string.DM_Access_Vault_Notset_Open);
        promptDialog = AlertDmDialogDefault.prompt(mActivity, message, null, new AlertDmDialogDefault.OnPromptListener() {
            @Override
            public void onPromptPositive() {
                promptDialog.cancel();
                Intent mIntent = new Intent(mActivity, VaultSettingActivity.class);
                mActivity.startActivity(mIntent);
            }

            @Override
            public void onPromptNegative() {
                promptDialog.cancel();
            }

            @Override
            public void onPromptMid() {
                promptDialog.cancel();
            }
        }, array, 2);
    }

    /**
     * 设置BT功能提示框
     */
    private void showBTGuideDialog() {
        // Shown when the BT service is switched off on the device. The left button only closes the
        // dialog, and the right button opens BTSettingActivity.
        MessageDialog builder = new MessageDialog(getActivity());
        builder.setTitleContent(getString(R.string.DM_Bittorrent_Notset_Tip_Title));
        builder.setMessage(getString(R.string.DM_Bittorrent_Notset_Tip));
        builder.setLeftBtn(getString(R.string.DM_Bittorrent_Notset_Tip_Cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        builder.setRightBtn(getString(R.string.DM_Bittorrent_Notset_Tip_Toset), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                startActivity(new Intent(getActivity(), BTSettingActivity.class));
            }
        });
        builder.show();
    }

    /**
     * 设置verysync功能提示框
     */
    private void showVerysyncDialog() {
        // Shown when onGetVerysyncEnabled reports the service as off. The right button opens its
        // settings screen.
        MessageDialog builder = new MessageDialog(getActivity());
        builder.setTitleContent(getString(R.string.DM_Verysync_Notset_Tip_Title));
        builder.setMessage(getString(R.string.DM_Verysync_Notset_Tip));
        builder.setLeftBtn(getString(R.string.DM_Verysync_Notset_Tip_Cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        builder.setRightBtn(getString(R.string.DM_Verysync_Notset_Tip_Toset), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                startActivity(new Intent(getActivity(), VerysyncSettingActivity.class));
            }
        });
        builder.show();
    }

    /**
     * 设置网盘功能提示框
     */
    private void showBaiduNetDiskDialog() {
        // Shown when the net-disk service is off. The right button opens
        // BaiduNetDiskSettingActivity and the left one only closes the dialog.
        MessageDialog builder = new MessageDialog(getActivity());
        builder.setTitleContent(getString(R.string.DM_setting_getotaupgrade_successful_tips));
        builder.setMessage(getString(R.string.DM_Siderbar_Netdisk_Off_Note));
        builder.setLeftBtn(getString(R.string.DM_Verysync_Notset_Tip_Cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        builder.setRightBtn(getString(R.string.DM_Verysync_Notset_Tip_Toset), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                startActivity(new Intent(getActivity(), BaiduNetDiskSettingActivity.class));
            }
        });
        builder.show();
    }

    private void showThunderDownloadDialog() {
        // Shown when onGetThunderInfo reports a status other than 1. The right button opens the
        // download settings screen.
        MessageDialog builder = new MessageDialog(getActivity());
        builder.setTitleContent(getString(R.string.DM_setting_getotaupgrade_successful_tips));
        builder.setMessage(getString(R.string.DM_Thunderdownload_Notset_Tip));
        builder.setLeftBtn(getString(R.string.DM_Thunderdownload_Notset_Tip_Cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        builder.setRightBtn(getString(R.string.DM_Thunderdownload_Notset_Tip_Toset), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                startActivity(new Intent(getActivity(), ThunderDownloadSettingActivity.class));
            }
        });
        builder.show();
    }

    protected void judgeDevelopMode() {
        // The oldest timestamp drops out and the new tap goes last, so mHits always holds the
        // latest four taps. If the oldest of those is within 800 ms of now, four taps came that
        // fast and the private version is shown. Example: taps at 1000, 1200, 1400 and 1600 ms
        // leave mHits[0] = 1000, which is at least 1600 - 800, so the toast appears.
        System.arraycopy(mHits, 1, mHits, 0, mHits.length - 1);
        mHits[mHits.length - 1] = SystemClock.uptimeMillis();
        if (mHits[0] >= (SystemClock.uptimeMillis() - 800)) {
            // No toast appears until the private version reply has filled the field.
            if (privateVersion != null) {
                Toast.makeText(mActivity, privateVersion, Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Returns the menu to its no-device state. The scan spinner gives way to the rescan icon, and
     * the QR row, firmware text, IP line, device block, update badge and optional feature rows are
     * hidden or cleared.
     */
    public void resetUI() {
        if (!isAdded()) {
            return;
        }
        pb_scaning.setVisibility(View.GONE);
        iv_icon.setVisibility(View.VISIBLE);
        llyt_qr_scan.setVisibility(View.GONE);
        tv_layout_menu_network_status.setText("");
        tv_layout_menu_no_devive.setVisibility(View.VISIBLE);
        layout_device_info.setVisibility(View.GONE);
        iv_layout_new_tips.setVisibility(View.GONE);

        tv_set_fw_ver.setText("");
        tv_set_device_ip.setVisibility(View.GONE);
        rlyt_layout_bt.setVisibility(View.GONE);
        rlyt_layout_verysync.setVisibility(View.GONE);
        rlyt_layout_baidupan.setVisibility(View.GONE);
    }

    public void onSupportFunctionEvent(SupportFunctionEvent event) {
        if (!isAdded()) {
            return;
        }
        // mType1 equal to -1 means the device reported no feature list, so every device-dependent
        // row is hidden, the vault row included.
        if (event.mType1 == -1) {
            iv_power.setVisibility(View.GONE);
            Log.e("connect", "1");
            rlyt_layout_menu_network.setVisibility(View.GONE);
            tv_layout_menu_network_status.setText("");

            rlyt_layout_menu_backup_manual.setVisibility(View.GONE);
            rlyt_layout_menu_backup_auto.setVisibility(View.GONE);

            tv_set_device_ip.setVisibility(View.GONE);

            onVaultVisiable(false);
        } else {
            // Power support shows the battery icon and fetches the level right away.
            if (DMSupportFunction.isSupportPower(event.mType1)) {
                iv_power.setVisibility(View.VISIBLE);
                getPowerInfo();
            } else {
                iv_power.setVisibility(View.GONE);
            }
            // Support for either remote AP or a wired uplink shows the network row and loads its
            // config. The flag set here also lets onStorageEvent reload that config later.
            if (DMSupportFunction.isSupportRemoteAP(event.mType1) || DMSupportFunction.isSupportWired(event.mType1)) {
                suppotRemoteAp = true;
                Log.e("connect", "2");
                rlyt_layout_menu_network.setVisibility(View.VISIBLE);
                getExtNetWorkConfig();
            } else {
                suppotRemoteAp = false;
                Log.e("connect", "3");
                rlyt_layout_menu_network.setVisibility(View.GONE);
            }
            // Backup support shows only the auto row. The model check below runs after the support
            // test and overrides it, showing the manual row for models Q1 and Q2; BaseValue.model
            // must be non-null when it is reached.
            if (DMSupportFunction.isSupportBackup(event.mType1)) {
                rlyt_layout_menu_backup_auto.setVisibility(View.VISIBLE);
                rlyt_layout_menu_backup_manual.setVisibility(View.GONE);
            } else {
                rlyt_layout_menu_backup_manual.setVisibility(View.GONE);
                rlyt_layout_menu_backup_auto.setVisibility(View.GONE);
            }
            if (BaseValue.model.equals("Q1") || BaseValue.model.equals("Q2")) {
                rlyt_layout_menu_backup_manual.setVisibility(View.VISIBLE);
            }

            if (DMSupportFunction.isSupportBt(event.mType1)) {
                rlyt_layout_bt.setVisibility(View.VISIBLE);
            } else {
                rlyt_layout_bt.setVisibility(View.GONE);
            }

            if (DMSupportFunction.isSupportVerysync(event.mType1)) {
                rlyt_layout_verysync.setVisibility(View.VISIBLE);
            } else {
                rlyt_layout_verysync.setVisibility(View.GONE);
            }

            if (DMSupportFunction.isSupportBaiduNetDisk(event.mType1)) {
                rlyt_layout_baidupan.setVisibility(View.GONE);
            } else {
                rlyt_layout_baidupan.setVisibility(View.GONE);
            }
            // The scan state is refreshed, and the presenter builds the function list buttons once
            // every row's visibility is settled.
            getDbScanStatus();

            getP().initFunctionListButton();
        }
    }

    public void onSupportFunctionEvent2(SupportFunctionEvent event) {
        // The download row needs its flag in mType2 and a system language other than English; the
        // language comes from the current configuration's locale.
        Configuration config = mActivity.getResources().getConfiguration();
        Locale locale = config.locale;
        String language = locale.getLanguage();
        System.out.println("系统语言：" + language);
        if (DMSupportFunction.isSupportThunder(event.mType2) && !"en".equals(language)) {
            rlyt_layout_menu_thunder.setVisibility(View.VISIBLE);
        } else {
            rlyt_layout_menu_thunder.setVisibility(View.GONE);
        }
    }

    public void onStorageEvent(StorageEvent event) {
        // With no device host there is nothing to query, so the event is ignored. Otherwise
        // storage and power are refetched, and the external network config as well when the device
        // supports it.
        if (BaseValue.Host == null || BaseValue.Host.equals("")) {

        } else {
            getStorageInfo();
            getPowerInfo();
            if (suppotRemoteAp)
                getExtNetWorkConfig();
        }

    }

    public void onNewFwEvent(NewFwEvent event) {
        // A non-null OTA entry means newer firmware exists, so the badge is shown; null hides it.
        if (event.getOta() != null) {
            // 有最新固件
            iv_layout_new_tips.setVisibility(View.VISIBLE);
        } else {
            iv_layout_new_tips.setVisibility(View.GONE);
        }
    }

    @SuppressLint("InvalidWakeLockTag")
    public void lockScreen() {//备份
        baking.setVisibility(View.VISIBLE);
        PowerManager mPM = (PowerManager) mActivity.getSystemService(Context.POWER_SERVICE);
        if (mWakeLock != null) {
            mWakeLock.release();
        }
        mWakeLock = mPM.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK | PowerManager.ON_AFTER_RELEASE, "wakelock");
        mWakeLock.acquire();
    }

    /**
     * Ends what lockScreen started. When no lock is held it only hides the bar, and nulling the
     * field keeps a later call from releasing the same lock twice.
     */
    public void releaseScreen() {//备份结束
        baking.setVisibility(View.GONE);
        if (mWakeLock != null) {
            mWakeLock.release();
            mWakeLock = null;
        }
    }

    /**
     * Ignored unless the fragment is resumed. An event with message.what 2 reports the end of a
     * backup run, type 0 for files and type 1 for contacts. The bundle's RESULT_BACKUP flag picks
     * the success toast; otherwise ERROR_CODE picks the failure text, and codes with no case show
     * nothing.
     */
    public void onBackupRefreshEvent(BackupRefreshEvent event) {
        if (!isResumed()) {
            return;
        }
        if (event.type == 0) {
            if (event.message.what == 2) {//备份结束
                // When the stored backup settings for this device include contacts, the bar stays
                // visible here, because the type 1 branch below hides it once the contacts backup
                // finishes. With no stored settings the bar is hidden at once.
                boolean backup_contacts = false;
                BakSetBean bean = BackupSettingDB.getInstance().getDiskBakSetting(BaseValue.mac);
                if (bean != null) {
                    if (bean.bakContacts == 1) {
                        backup_contacts = true;
                    } else {
                        backup_contacts = false;
                    }
                }
                if (!backup_contacts) {
                    baking.setVisibility(View.GONE);
                }
                Bundle bundle = event.message.getData();
                if (bundle != null) {
                    boolean ret = bundle.getBoolean("RESULT_BACKUP", false);
                    if (ret) {
                        Toast.makeText(mActivity, getString(R.string.DM_Disk_backup_success_Picture), Toast.LENGTH_LONG).show();
                    } else {
                        int errorCode = bundle.getInt("ERROR_CODE", -1);
                        switch (errorCode) {
                            case 0:
                                Toast.makeText(mActivity, getString(R.string.DM_Remind_Operate_No_Disk), Toast.LENGTH_LONG).show();
                                break;
                            case 13:
                                // Code 13 puts the count from RESULT_BACKEDUP_NUMBER into the
                                // message.
                                long num = bundle.getLong("RESULT_BACKEDUP_NUMBER");
                                Toast.makeText(mActivity, String.format(getString(R.string.DM_Disk_backup_fail_with_num), String.valueOf(num)), Toast.LENGTH_LONG).show();
                                break;
                            case 14:
                                Toast.makeText(mActivity, getString(R.string.DM_Disk_backup_exception), Toast.LENGTH_LONG).show();
                                break;
                            case 17:
                                Toast.makeText(mActivity, getString(R.string.DM_Remind_Operate_Stop), Toast.LENGTH_LONG).show();
                                break;
                            case 18:
                                Toast.makeText(mActivity, getString(R.string.DM_Disk_the_selected_file_has_been_backup), Toast.LENGTH_LONG).show();
                                break;
                        }
                    }
                }
            }
        } else if (event.type == 1) {
            if (event.message.what == 2) {// 通讯录备份结束
                // Contacts backups always hide the bar when they finish, and they use their own
                // texts for codes 13, 16 and 18.
                baking.setVisibility(View.GONE);
                Bundle bundle = event.message.getData();
                if (bundle != null) {
                    boolean ret = bundle.getBoolean("RESULT_BACKUP", false);
                    if (ret) {
                        System.out.println("menu DM_Disk_backup_success_Contacts");
                        Toast.makeText(mActivity, getString(R.string.DM_Disk_backup_success_Contacts), Toast.LENGTH_LONG).show();
                    } else {
                        int errorCode = bundle.getInt("ERROR_CODE", -1);
                        switch (errorCode) {
                            case 0:
                                Toast.makeText(mActivity, getString(R.string.DM_Remind_Operate_No_Disk), Toast.LENGTH_LONG).show();
                                break;
                            case 13:
                                Toast.makeText(mActivity, getString(R.string.DM_Disk_backup_fail_Contacts), Toast.LENGTH_LONG).show();
                                break;
                            case 14:
                                Toast.makeText(mActivity, getString(R.string.DM_Disk_backup_exception), Toast.LENGTH_LONG).show();
                                break;
                            case 16:
                                Toast.makeText(mActivity, getString(R.string.DM_Disk_have_no_contacts), Toast.LENGTH_LONG).show();
                                break;
                            case 17:
                                Toast.makeText(mActivity, getString(R.string.DM_Remind_Operate_Stop), Toast.LENGTH_LONG).show();
                                break;
                            case 18:
                                Toast.makeText(mActivity, getString(R.string.DM_Disk_contacts_has_been_backup), Toast.LENGTH_LONG).show();
                                break;
                        }
                    }
                }
            }
        }

    }

    /**
     * Called with false when the device reports no feature list; callers may show the row with
     * true.
     */
    public void onVaultVisiable(boolean isVisiable) {
        rlyt_layout_menu_vault.setVisibility(isVisiable ? View.VISIBLE : View.GONE);
    }

    /**
     * Selects which settings screen the network row opens: wireless after a remote AP or disabled
     * reply, wired after a wired reply.
     */
    public enum ExtNetWorkMode {
        wireless, wired
    }

    /**
     * Stays wireless until the first config reply arrives.
     */
    ExtNetWorkMode mExtNetWorkMode = ExtNetWorkMode.wireless;

    /**
     * The presenter performs the request and calls back onGetExtNetWorkConfig.
     */
    private void getExtNetWorkConfig() {
        XLog.e("globle dialog", "getExtNetWorkConfig");
        getP().getExtNetWorkConfig();
    }

    /**
     * Only a non-null reply with error code 0 shows the network row; anything else hides it. The
     * reply's concrete type picks the display: a remote AP reply shows the uplink SSID or the
     * not-connected text, a wired reply shows a status icon, and a disabled reply shows the
     * wireless-off text.
     */
    public void onGetExtNetWorkConfig(DMNetWorkInfo info) {
            if (!isAdded()) return;
            if (info != null&&info.errorCode == 0) {
                Log.e("connect", "5");
            rlyt_layout_menu_network.setVisibility(View.VISIBLE);
            if (info instanceof DMRemoteAP) {
                // 是ap设置
                mExtNetWorkMode = ExtNetWorkMode.wireless;
                iv_wired_statu.setVisibility(View.GONE);
                tv_layout_menu_network_status.setVisibility(View.VISIBLE);
                DMRemoteAP remote = (DMRemoteAP) info;
                boolean connect = remote.getIsConnect();
                tv_set_device_ip.setVisibility(View.GONE);
                if (connect) {
                    if (BaseValue.Host != null && !BaseValue.Host.startsWith("127.0.0.1") && !remote.getIp().isEmpty()) {
                        tv_set_device_ip.setVisibility(View.VISIBLE);
                        tv_set_device_ip.setText(String.format(getString(R.string.DM_Device_ip), remote.getIp()));
                    }
                    tv_layout_menu_network_status.setText(remote.getSsid());
                } else {
                    tv_layout_menu_network_status.setText(getString(R.string.DM_Sidebar_Unconnect));
                }
            } else if (info instanceof WiredInfo) {
                // 有线设置
                mExtNetWorkMode = ExtNetWorkMode.wired;
                iv_wired_statu.setVisibility(View.VISIBLE);
                tv_layout_menu_network_status.setVisibility(View.GONE);
                WiredInfo wiredInfo = (WiredInfo) info;
                tv_set_device_ip.setVisibility(View.GONE);
                // The wired checks run in order. in_internet_ok equal to 0 gives the connected
                // icon and may show the IP; otherwise is_cable_in equal to 0 gives the no-IP icon,
                // and any other value the not-plugged icon. Example: in_internet_ok 1 with
                // is_cable_in 0 shows icon_wired_no_ip.
                if (wiredInfo.in_internet_ok == 0) {
                    iv_wired_statu.setImageResource(R.drawable.icon_wired_connect);
                    if (BaseValue.Host != null && !BaseValue.Host.startsWith("127.0.0.1") && !TextUtils.isEmpty(wiredInfo.ip)) {
                        tv_set_device_ip.setVisibility(View.VISIBLE);
                        tv_set_device_ip.setText(String.format(getString(R.string.DM_Device_ip), wiredInfo.ip));
                    }
                } else if (wiredInfo.is_cable_in == 0) {
                    iv_wired_statu.setImageResource(R.drawable.icon_wired_no_ip);
                } else {
                    iv_wired_statu.setImageResource(R.drawable.icon_wired_no_plugin);
                }
            } else if (info instanceof ExtNetWorkDisable) {
                mExtNetWorkMode = ExtNetWorkMode.wireless;
                iv_wired_statu.setVisibility(View.GONE);
                tv_layout_menu_network_status.setVisibility(View.VISIBLE);
                tv_layout_menu_network_status.setText(getString(R.string.DM_SetUI_Device_Wireless_Closed));
                tv_set_device_ip.setVisibility(View.GONE);
            }
        } else {
                Log.e("connect", "4");
                rlyt_layout_menu_network.setVisibility(View.GONE);
        }
    }

    /**
     * A null reply or a non-zero error code shows the network error toast. An open vault goes
     * straight to its file list; a vault not yet set up leads to the setup prompt.
     */
    public void onGetVaultStatu(DMIsOpeningVault tmp){
        if(tmp != null){
            if(tmp.errorCode == 0) {
                if (tmp.isOpen) {
                    Intent mIntent = new Intent(mActivity.getBaseContext(), VaultAllFileActivity.class);
                    startActivity(mIntent);
                } else {
                    showVaultSwitchDialog();
                }
            }else{
                Toast.makeText(getActivity(), getString(R.string.DM_Get_EncryptedSpace_Status_Network_Error), Toast.LENGTH_SHORT).show();
            }
        }else{
            Toast.makeText(getActivity(), getString(R.string.DM_Get_EncryptedSpace_Status_Network_Error), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * A status of 1 opens the BT download screen and any other status the setup guide. A request
     * error is only logged, and the reply itself must be non-null.
     */
    public void onGetBTEnabledStatus(DMBTEnabled dmbtEnabled){
        if (dmbtEnabled.errorCode == 0) {
            if (DMBTEnabled.getStatus(dmbtEnabled) == 1) {
                mActivity.startActivity(new Intent(mActivity, BtDownloadActivity.class));
            } else {
                showBTGuideDialog();
            }
        } else {
            XLog.e("getBTStatus fail code: " + dmbtEnabled.errorCode);
        }
    }

    /**
     * Mirrors the dialog's checkbox. It is loaded from VERYSYNC_REMIND before the dialog appears
     * and written back only when the right button is pressed, so cancelling leaves the stored
     * choice unchanged.
     */
    private boolean isNotRemindDialogCheck = false;
    /**
     * A status of -1 is a failed query and is only logged, 1 means the service is on, and any
     * other value shows the setup guide. When the service is on, the tips dialog is skipped once
     * the user has ticked its checkbox and confirmed.
     */
    public void onGetVerysyncEnabled(int status){
        if (status != -1) {
            if (status == 1) {
                isNotRemindDialogCheck = SPUtils.get(mActivity, "VERYSYNC_REMIND", false);
                if (!isNotRemindDialogCheck) {
                    ScrollMessageDialog dialog = new ScrollMessageDialog(getActivity(), ScrollMessageDialog.TYPE_TWO_BUTTON);
                    dialog.setTitleContent(getString(R.string.DM_Sidebar_Verysync));
                    dialog.setMessage(getString(R.string.DM_Sidebar_Verysync_Tips));
                    dialog.setCheckBoxListener((buttonView, isChecked) -> isNotRemindDialogCheck = isChecked);
                    dialog.setLeftBtn(getString(R.string.DM_Control_Cancel), (dialog12, which) -> {
                    });
                    dialog.setRightBtn(getString(R.string.DM_Control_Definite), (dialog1, which) -> {
                        SPUtils.put(mActivity, "VERYSYNC_REMIND", isNotRemindDialogCheck);
                        mActivity.startActivity(new Intent(mActivity, VerysyncActivity.class));
                    });
                    dialog.show();
                } else {
                    mActivity.startActivity(new Intent(mActivity, VerysyncActivity.class));
                }
            } else {
                showVerysyncDialog();
            }
        } else {
            XLog.e("getVerysync fail");
        }
    }

    /**
     * A token equal to "0" is treated as absent. Without an access token, or without a refresh
     * token on devices with the second net-disk API, the user goes to the OAuth screen; with the
     * needed tokens present the binding is checked first.
     */
    public void onGetBaiduNetDiskEnabled(int status){
        if (status != -1) {
            if (status == 1) {
                XLog.e("BaiduDisk access_token set = " + !"0".equals(OkHttpUtils.access_token));
                if ("0".equals(OkHttpUtils.access_token)) {
                    gotoOauthAct();
                }else if (DMSupportFunction.isSupportBaiduNetDisk2(BaseValue.supportFucntionList2) && "0".equals(OkHttpUtils.refresh_token)) {
                        gotoOauthAct();
                } else {
                    checkBind();
                }
            } else {
                showBaiduNetDiskDialog();
            }
        } else {
            XLog.e("getBaiduNetDisk fail");
        }
    }

    /**
     * A status of 1 opens the download web page in its download mode; any other status shows the
     * setup guide.
     */
    public void onGetThunderInfo(DMThunderInfo info){
        if (info.getStatus() == 1) {
            mActivity.startActivity(new Intent(mActivity, ThunderDownloadWebActivity.class).putExtra("TYPE", ThunderDownloadWebActivity.TAG_DOWNLOAD_WEB));
        } else {
            showThunderDownloadDialog();
        }
    }

    /**
     * Two chained REST calls run on the io scheduler, and the result is handled on the main
     * thread. The first call registers this device to get a device id, and the second checks
     * whether that id is bound to the current access token. Any exception in the chain goes to
     * onError, which shows the retry message.
     */
    private void checkBind() {
        Observable.fromCallable(new Callable<String>() {
            @Override
            public String call() throws Exception {
                // Registers the device using OkHttpUtils.device_type and OkHttpUtils.mac, then
                // stores the returned device_id in OkHttpUtils for the next step. An exception
                // here, such as JSON that cannot be parsed, ends in onError.
                String responseStr = OkHttpUtils.getSync(OkHttpUtils.url + "/rest/2.0/xpan/device?method=register&clienttype=111&channel=airdisk&device_type=" + OkHttpUtils.device_type + "&device_addr=" + OkHttpUtils.mac);
                String deviceId = JSON.parseObject(responseStr).getString("device_id");
                OkHttpUtils.device_id = deviceId;
                XLog.e("BaiduDisk device_id = " + OkHttpUtils.device_id);
                return deviceId;
            }
        })
                .map(new Func1<String, String>() {
                    @Override
                    public String call(String deviceId) {
                        // The checkbind request reads device_id from OkHttpUtils instead of using
                        // its argument; both hold the value stored one step earlier.
                        return OkHttpUtils.getSync(OkHttpUtils.url + "/rest/2.0/xpan/device?method=checkbind&clienttype=111&channel=airdisk&access_token=" + OkHttpUtils.access_token + "&device_id=" + OkHttpUtils.device_id);
                    }
                })
                .map(new Func1<String, String>() {
                    @Override
                    public String call(String s) {
                        // On devices with the second API, a bound status of 1 without errno -6
                        // sends the access token, device id and refresh token to the device
                        // through DMSdk. The response string passes on unchanged in every case.
                        if (s != null && DMSupportFunction.isSupportBaiduNetDisk2(BaseValue.supportFucntionList2)) {
                            String errno = JSON.parseObject(s).getString("errno");
                            String status = JSON.parseObject(s).getString("status");
                            if ("-6".equals(errno)) {
                            } else if ("1".equals(status)) {
                                int ret = DMSdk.getInstance().setBaiduNetDiskAccessTokenAndDeviceIdAndRefreshToken(OkHttpUtils.access_token, OkHttpUtils.device_id, OkHttpUtils.refresh_token);
                                System.out.println("更新后台RefreshToken== " + ret);
                            }
                        }
                        return s;
                    }
                }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<String>() {
                    @Override
                    public void onCompleted() {

                    }

                    // Any exception in the chain, such as a failed request or unparsable JSON,
                    // ends here and shows the retry message.
                    @Override
                    public void onError(Throwable e) {
                        Toast.makeText(getContext(), "检查绑定超时，请稍后重试！", Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onNext(String responseStr) {
                        // Runs on the main thread, and errno is checked before status. Expired
                        // authorization (errno -6) and an unbound status 0 both clear the web
                        // login data and restart OAuth, status 1 opens the net-disk screen for the
                        // device's API version, and other statuses do nothing.
                        XLog.e("BaiduDisk checkBind responseStr: " + responseStr);
                        if (responseStr == null) {
                            Toast.makeText(getContext(), "检查绑定超时，请稍后重试！", Toast.LENGTH_SHORT).show();
                        } else {
                            String errno = JSON.parseObject(responseStr).getString("errno");
                            String status = JSON.parseObject(responseStr).getString("status");
                            if ("-6".equals(errno)) {
                                Toast.makeText(getContext(), "授权过期，请重新登录百度网盘！", Toast.LENGTH_SHORT).show();
                                cleanCache();
                                gotoOauthAct();
                            } else if ("1".equals(status)) {
                                if (DMSupportFunction.isSupportBaiduNetDisk2(BaseValue.supportFucntionList2)) {
                                    mActivity.startActivity(new Intent(mActivity, BaiduNetdiskActivity2.class));
                                } else {
                                    mActivity.startActivity(new Intent(mActivity, BaiduNetdiskActivity.class));
                                }
                            } else if ("0".equals(status)) {
                                Toast.makeText(getContext(), "设备未绑定,请绑定设备！", Toast.LENGTH_SHORT).show();
                                cleanCache();
                                gotoOauthAct();
                            }
                        }
                    }
                });
    }

    /**
     * Picks the OAuth screen with the same second-API flag used in checkBind, so the login screen
     * and the file screen belong to the same API version.
     */
    private void gotoOauthAct() {
        if (DMSupportFunction.isSupportBaiduNetDisk2(BaseValue.supportFucntionList2)) {
            mActivity.startActivity(new Intent(mActivity, OauthActivity2.class));
        } else {
            mActivity.startActivity(new Intent(mActivity, OauthActivity.class));
        }
    }

    @SuppressWarnings("deprecation")
    private void cleanCache() {
        CookieSyncManager.createInstance(getActivity().getApplicationContext());
        CookieManager cookieManager = CookieManager.getInstance();
        if (Build.VERSION.SDK_INT >= 21) {
            cookieManager.removeSessionCookies(null);
            cookieManager.removeAllCookie();
            cookieManager.flush();
        } else {
            if (Build.VERSION.SDK_INT >= 21) {
                cookieManager.removeSessionCookies(null);
            }
            cookieManager.removeAllCookie();
            CookieSyncManager.getInstance().sync();
        }
        WebStorage.getInstance().deleteAllData();
    }

    /**
     * One-shot AsyncTask for a single request code. doInBackground runs the matching SDK call off
     * the main thread, and onPostExecute applies the result on it. A null result or a detached
     * fragment skips the update, so each branch can cast the result to the type its SDK call
     * returns.
     */
    class RequestTask extends AsyncTask<Void, Void, Object> {

        private int request;

        public RequestTask(int type) {
            this.request = type;
        }

        @Override
        protected Object doInBackground(Void... params) {
            Object result = null;
            switch (this.request) {
                case REQUEST_VERSION:// 版本
                    result = DMSdk.getInstance().getFWVersion();
                    break;
                case REQUEST_REMOTEAP:// 获取ap配置
                    break;
                case REQUEST_WIFISETTING:// 获取网络配置
                    result = DMSdk.getInstance().getDeviceWifiSettingInfo();
                    break;
                case REQUEST_STORAGE:
                    result = DMSdk.getInstance().getStorageInfo();
                    break;
                case REQUEST_POWER:
                    result = DMSdk.getInstance().getPowerInfo();
                    break;
                case REQUEST_SYNCTIME:
                    result = DMSdk.getInstance().syncTime();
                    break;
                case REQUEST_PRIVATEVERSION:
                    // The private version is stored straight into the field and the result stays
                    // null, so onPostExecute does nothing for this code; judgeDevelopMode reads
                    // the field later.
                    privateVersion = DMSdk.getInstance().getPrivateVersion();
                    break;
                case REQUEST_GET_SAFETYEXIT:
                    result = DMSdk.getInstance().getSafetyExit();
                    break;
                case REQUEST_SET_SAFETYEXIT:
                    result = DMSdk.getInstance().safetyExit();
                    break;
                case REQUEST_DropBox_STATE:
                    // The result here is a Boolean from pinging the host, and onPostExecute turns
                    // it into the visibility of rlyt_layout_menu_dropbox.
                    result = new NetWorkUtil().ping("www.dropbox.com");
                    break;
                case REQUEST_DB_SCAN_STATUE:
                    result = DMSdk.getInstance().getDbScanStatus();
                    break;
            }
            return result;
        }

        @Override
        protected void onPostExecute(Object result) {
            if (!(result == null || !isAdded())) {
                String fw;
                switch (this.request) {
                    case REQUEST_VERSION:
                        // The firmware version string is inserted into the localized label text.
                        fw = (String) result;
                        System.out.println("FW_VERSION:" + fw);
                        String fwVerShow = String.format(mActivity.getResources().getString(R.string.DM_Sidebar_FW_Version), fw);
                        if (isAdded()) {
                            tv_set_fw_ver.setText(fwVerShow);
                        }
                        break;
                    case REQUEST_WIFISETTING:// 获取当前连接的设备
                        DMWifiSetting wifi = (DMWifiSetting) result;
                        if (isAdded() && (wifi != null || !TextUtils.isEmpty(BaseValue.DeviceName))) {
                            String s;
                            if (wifi != null) {
                                // A Wi-Fi reply shows its SSID without quotes; with no reply, the
                                // stored device name is used instead.
                                s = wifi.getSsid().replace("\"", "");
                            } else {
                                s = BaseValue.DeviceName;
                            }
                            text_curDevice.setText(s);
                            text_curDevice.setVisibility(View.VISIBLE);
                            tv_layout_menu_no_devive.setVisibility(View.GONE);
                            layout_device_info.setVisibility(View.VISIBLE);
                            Toast.makeText(mActivity, String.format(getString(R.string.DM_Device_Connected_To), s), Toast.LENGTH_SHORT).show();
                        }
                        break;
                    case REQUEST_STORAGE:// 获取硬盘空间
                        // The reply is kept in mStorage even when the fragment cannot show it, so
                        // the backup taps see the latest state. Mount status 1 with storages shows
                        // the bar, status 0 hides it, and any other state leaves the views as they
                        // were.
                        DMStorageInfo info = mStorage = (DMStorageInfo) result;
                        if (info != null && info.getMountStatus() == 1 && info.getStorages() != null && info.getStorages().size() > 0 && isAdded()) {
                            storageProgressBar.setVisibility(View.VISIBLE);
                            layout_info.setVisibility(View.VISIBLE);
                            refreshStorageInfo(info.getStorages());
                        } else if (info != null && info.getMountStatus() == 0) {
                            storageProgressBar.setVisibility(View.INVISIBLE);
                            layout_info.setVisibility(View.INVISIBLE);
                        }
                        break;
                    case REQUEST_POWER:// 获取电量
                        // The power reply is logged and then mapped to an icon by
                        // refreshPowerInfo.
                        DMPower power = (DMPower) result;
                        System.out.println("power:" + power.getPower());
                        System.out.println("status:" + power.getStatus());
                        if (isAdded()) {
                            refreshPowerInfo(power);
                        }
                        break;
                    case REQUEST_SET_SAFETYEXIT:
                        // A return value of 0 shows the success toast; any other value shows the
                        // failure toast.
                        int ret = (Integer) result;
                        if (ret == 0) {
                            Toast.makeText(mActivity, "success", Toast.LENGTH_SHORT).show();
                        } else {
                            Toast.makeText(mActivity, "fail", Toast.LENGTH_SHORT).show();
                        }
                        break;
                    case REQUEST_DropBox_STATE:
                        if (result != null) {
                            if ((Boolean) result) {
                                rlyt_layout_menu_dropbox.setVisibility(View.VISIBLE);
                            } else {
                                rlyt_layout_menu_dropbox.setVisibility(View.GONE);
                            }
                        }
                        break;
                    case REQUEST_DB_SCAN_STATUE:
                        if (result != null) {
                            DMDbScanStatus tmp = (DMDbScanStatus) result;
                            // A scan status of 1 with no error shows the scanning spinner in place
                            // of the rescan icon. An error or any other status brings the icon
                            // back.
                            if (tmp.errorCode == 0 && tmp.status == 1) {
                                pb_scaning.setVisibility(View.VISIBLE);
                                iv_icon.setVisibility(View.GONE);
                            } else {
                                pb_scaning.setVisibility(View.GONE);
                                iv_icon.setVisibility(View.VISIBLE);
                            }
                        } else {
                            pb_scaning.setVisibility(View.GONE);
                            iv_icon.setVisibility(View.VISIBLE);
                        }
                        break;
                }
            }
        }
    }

    /**
     * Receives the REFRESH_REMOTEAP broadcasts registered in initBrocastReceiver.
     */
    public class ReceiveBroadCast extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            System.out.println("receive broadcast");
            getExtNetWorkConfig();
        }
    }

    @Override
    public void onDestroy() {
        getP().stop();
        super.onDestroy();
        DMSdk.getInstance().removeListener(mStateCookie);
        getActivity().unregisterReceiver(receiver);
        privateVersion = null;
        if (mWakeLock != null) {
            mWakeLock.release();
            mWakeLock = null;
        }
    }

}
