/*
 * This Android service links device SDK callbacks to the app's UI and its event bus. In onCreate
 * it registers four listeners: LAN device list changes, session disconnects, P2P connection loss,
 * and disk mount and repair status. Session errors may trigger a silent re-login, a password
 * dialog or one of the firmware update screens. Disk events stop playback, backups and file
 * operations before opening a mount or repair screen. The shared BaseValue host, mac, model and
 * dmota fields are read and cleared here. onDestroy unregisters every listener.
 */
package com.zenribex.airdiskhdd.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.minolix.aodplayer.api.AodPlayer;
import com.zenribex.airdiskhdd.BaseValue;
import com.zenribex.airdiskhdd.db.DMDevicePasswordDB;
import com.zenribex.airdiskhdd.event.BackupStateEvent;
import com.zenribex.airdiskhdd.event.DeviceOnChangeEvent;
import com.zenribex.airdiskhdd.event.RemoteDeviceStatuEvent;
import com.zenribex.airdiskhdd.filemanager.FileOperationService;
import com.zenribex.airdiskhdd.model.DMAllDevice;
import com.zenribex.airdiskhdd.model.DMDevicePasswordBean;
import com.zenribex.airdiskhdd.ui.CheckDiskFixActivity;
import com.zenribex.airdiskhdd.ui.FWOTAFocusUpdateActivity;
import com.zenribex.airdiskhdd.ui.FWOTAUpdateStatusActivity;
import com.zenribex.airdiskhdd.ui.MountPcActivity;
import com.zenribex.airdiskhdd.utils.AndroidConfig;
import com.zenribex.airdiskhdd.view.GlobalPasswordDialog;
import com.zenribex.dmsdk.DMSdk;
import com.zenribex.dmsdk.RxBus;
import com.zenribex.dmsdk.model.CommonOutPut;
import com.zenribex.dmsdk.model.DMDevice;
import com.zenribex.dmsdk.model.DMOTAV2;
import com.zenribex.dmsdk.model.DMRet;
import com.tutk.IOTC.P2PInitTask;

import java.util.Locale;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

import me.yokeyword.fragmentation.log.XLog;

public class DeviceStatuService extends Service {
    /**
     * Handle returned by attachListener for the device-list listener, kept so onDestroy can remove
     * exactly that listener.
     */
    long deviceCookie;
    /**
     * Handle for the disk status listener, removed in onDestroy in the same way as deviceCookie.
     */
    long cookie_disk;
    Context mInstance;
    /**
     * Bound to the main looper, so activity launches posted here run on the main thread whatever
     * thread the SDK callback arrives on.
     */
    public Handler mHandler = new Handler(Looper.getMainLooper());
    @Override
    public void onCreate() {
        super.onCreate();
        mInstance = this;
        // The SDK reports LAN device additions and removals here, and each report is wrapped as a
        // LAN-typed DMAllDevice before being broadcast.
        deviceCookie = DMSdk.getInstance().attachListener(new DMSdk.DMDeviceListChangeListener() {
            @Override
            public void onDeviceListChanged(int i, DMDevice dmDevice) {
                DMAllDevice d = new DMAllDevice(dmDevice.getIp(), dmDevice.getMac(), dmDevice.getName(), DMAllDevice.LAN, 0, dmDevice.getModel());
                // 0: device added, 1: device removed
                if (i == 0) {
                    // A newly found device is announced only while no host is selected, that is
                    // when Host is null or empty, so discovery does not disturb an active
                    // connection.
                    if (BaseValue.Host == null || BaseValue.Host.equals("")) {
                        RxBus.getDefault().send(new DeviceOnChangeEvent(true, d));
                    }
                } else if (i == 1) {
                    // A removal matters only when it is the current host: the cached OTA info is
                    // dropped and the session is disconnected before listeners are told the device
                    // went away.
                    if (BaseValue.Host != null && dmDevice.getIp().equals(BaseValue.Host)) {
                        BaseValue.dmota = null;
                        DMSdk.getInstance().disConnectDevice();
                        RxBus.getDefault().send(new DeviceOnChangeEvent(false, d));
                        System.out.println("test DeviceOnChangeEvent");
                    }
                }
            }
        });
        // The session listener is set through attachListtener, which returns no handle, so
        // onDestroy clears it by passing null.
        DMSdk.getInstance().attachListtener(new DMSdk.DMSessionConnectListener() {
            @Override
            public int onDisConnect(CommonOutPut commonOutPut) {
                int i = 0;
                // When no device name is set there is no session to recover, so the callback
                // returns 0 and does nothing.
                if (BaseValue.DeviceName == null) {
                    return i;
                }
                System.out.println("test outPut" + commonOutPut.opCode + "--" + commonOutPut.errorCode);
                // An AtomicInteger lets the anonymous Runnable below read a value that is still
                // being set here, which a plain local variable captured by the Runnable could not
                // allow. A value of -1 means no dialog, 1 means re-login failed and 0 means a
                // vault token error.
                AtomicInteger type = new AtomicInteger(-1);
                // An invalid session first tries a silent re-login with the stored password, and
                // the result 1 is returned only if that succeeds. For example, with no stored
                // password the login is skipped, type becomes 1 and the password dialog opens.
                if (commonOutPut.errorCode == DMRet.ERROR_SESSTION_INVALID) {
                    if (loginDevice()) {
                        i = 1;
                    } else {
                        type.set(1);
                    }
                } else if (commonOutPut.errorCode == DMRet.ERROR_VAULT_TOKEN) {
                    type.set(0);
                } else if (commonOutPut.errorCode == DMRet.ERROR_OTA_FOCUS_UPDATE) {
                    fwOTANeedToFocusUpdate(BaseValue.Host);
                } else if (commonOutPut.errorCode == DMRet.ERROR_OTA_UPDATING) {
                    fwOTAUpdating(BaseValue.Host);
                }
                if (type.get() != -1) {
                    // The password dialog is started from the service context, which is why
                    // FLAG_ACTIVITY_NEW_TASK is added. Its extras carry the dialog type and the
                    // current host's IP, MAC, model and name, and the name falls back to "airdisk"
                    // when it is null.
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            XLog.e("globle dialog", "dEVICEsTATUS");
                            Intent mIntent = new Intent(mInstance, GlobalPasswordDialog.class);
                            mIntent.putExtra("VaultPasswordDialogFlag", type.get());
                            mIntent.putExtra("VaultPasswordDialogDeviceIpFlag", BaseValue.Host);
                            mIntent.putExtra("VaultPasswordDialogDeviceMacFlag", BaseValue.mac);
                            mIntent.putExtra("VaultPasswordDialogDeviceModelFlag", BaseValue.model);
                            mIntent.putExtra("VaultPasswordDialogDeviceNameFlag", (null == BaseValue.DeviceName ? "airdisk" : BaseValue.DeviceName));
                            mIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            mInstance.startActivity(mIntent);
                        }
                    });
                }
                return i;
            }

            @Override
            public void test(int a) {

            }
        });
        // On P2P loss, a non-null dmota means a remote device was connected, so the event is
        // DISCONNECTED and dmota is cleared. Otherwise the event is TUTK_DISCONNECTED.
        P2PInitTask.getInstance().setTutkStatuChangeListener(new P2PInitTask.StatuListenter() {
            @Override
            public void disConnect() {
                if (BaseValue.dmota != null) {
                    BaseValue.dmota = null;
                    RxBus.getDefault().send(new RemoteDeviceStatuEvent(RemoteDeviceStatuEvent.Statu.DISCONNECTED));
                } else {
                    RxBus.getDefault().send(new RemoteDeviceStatuEvent(RemoteDeviceStatuEvent.Statu.TUTK_DISCONNECTED));
                }

            }
        });

        cookie_disk = DMSdk.getInstance().attachListener(new DMSdk.DMDeviceStatusChangeListener() {
            // Set to true once an unmount has been handled, so repeated unmounted reports do
            // nothing until a mounted report resets it.
            AtomicBoolean distinctFlag = new AtomicBoolean(false);
            // Starts true so that the first report needing repair triggers the repair screen. It
            // becomes false after that and is set back to true by a report that needs no repair.
            AtomicBoolean distinctFlag1 = new AtomicBoolean(true);
            @Override
            public void onDiskMountChanged(boolean isMounted) {
                // compareAndSet(isMounted, !isMounted) acts only on a change of state. Starting
                // from false, an unmounted report flips the flag to true and opens
                // MountPcActivity, and a second unmounted report fails the swap. A mounted report
                // moves the flag back to false.
                if (distinctFlag.compareAndSet(isMounted, !isMounted)) {
                    if (!isMounted) {
                        mHandler.post(() -> {
                            Intent intent = new Intent(DeviceStatuService.this, MountPcActivity.class);
                            intent.putExtra("Flag", 1);
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            startActivity(intent);
                            AodPlayer.getInstance().pause();
                            RxBus.getDefault().send(new BackupStateEvent(BackupStateEvent.CANCLE));
                            FileOperationService.stopAllOp(DeviceStatuService.this);
                        });
                    }
                }
            }

            @Override
            public void onDiskRepair(int statu) {
                // Only statuses 1 and 3 count as needing repair, so for example a status of 2
                // re-arms distinctFlag1 instead of opening the screen.
                boolean isNeedToRepair = statu == 1 ||
                        statu == 3;
                System.out.println("test 1234567 repairStatu" + statu);
                if (distinctFlag1.compareAndSet(isNeedToRepair, !isNeedToRepair)) {
                    if (isNeedToRepair) {
                        System.out.println("test 1234 distinctFlag1");
                        Bundle mBundle = new Bundle();
                        mBundle.putInt("STATU",statu);
                        // Unlike the unmount path, this work runs directly on the callback's
                        // thread and is not posted to mHandler.
                        CheckDiskFixActivity.startActivity(DeviceStatuService.this,mBundle);
                        AodPlayer.getInstance().pause();
                        RxBus.getDefault().send(new BackupStateEvent(BackupStateEvent.CANCLE));
                        FileOperationService.stopAllOp(DeviceStatuService.this);
                    }
                }
            }
        });
    }


    /**
     * Asks the SDK for firmware info, with language code 0 for Chinese and 1 otherwise. If the
     * returned info requires a forced update, the forced update screen opens and true is returned.
     * An empty IP or a null reply returns false.
     */
    private boolean fwOTANeedToFocusUpdate(String deviceIp) {
        boolean needToFocusUpdate = false;
        if (!TextUtils.isEmpty(deviceIp)) {
            String language = Locale.getDefault().getLanguage();
            DMOTAV2 dmota = null;

            dmota = DMSdk.getInstance().checkNewFwV2(("zh".equals(language) ? 0 : 1), deviceIp);

            if (dmota != null) {
                dmota.deviceIp = deviceIp;
                needToFocusUpdate = dmota.needToForceUpdate();
                if (needToFocusUpdate) {
                    FWOTAFocusUpdateActivity.startActivity(this, dmota);
                }
            }

        }
        return needToFocusUpdate;
    }

    /**
     * With a non-empty IP, opens the update status screen and passes the IP under DEVICE_IP.
     */
    private void fwOTAUpdating(String deviceIp) {
        if (!TextUtils.isEmpty(deviceIp)) {
            Bundle mBundle = new Bundle();
            mBundle.putString("DEVICE_IP", deviceIp);
            FWOTAUpdateStatusActivity.startActivity(this, mBundle);
        }
    }

    /**
     * Uses the stored password for the current MAC, and SDK result 0 means success. If there is no
     * stored entry, the password is empty or the login fails, the stored entry for that MAC is
     * deleted and false is returned.
     */
    private boolean loginDevice() {
        boolean isLoginSuccess = false;
        DMDevicePasswordBean info = DMDevicePasswordDB.getInstance().getDevicePasswordBeanByMac(BaseValue.mac);
        if (info != null && !TextUtils.isEmpty(info.password)) {
            if (DMSdk.getInstance().loginDevice(info.password, AndroidConfig.getPhoneModel(), AndroidConfig.getDeviceUuid(this)) == 0) {
                isLoginSuccess = true;
            } else {
                isLoginSuccess = false;
            }
        }
        if(!isLoginSuccess){
            DMDevicePasswordDB.getInstance().deleteDeviceBean(BaseValue.mac);
        }
        return isLoginSuccess;
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
    @Override
    public void onDestroy() {
        DMSdk.getInstance().removeListener(deviceCookie);
        DMSdk.getInstance().removeListener(cookie_disk);
        DMSdk.getInstance().attachListtener(null);
        P2PInitTask.getInstance().setTutkStatuChangeListener(null);
        super.onDestroy();
    }
    @Override
    public void onTaskRemoved(Intent rootIntent) {
        super.onTaskRemoved(rootIntent);
        stopSelf();
    }
}
