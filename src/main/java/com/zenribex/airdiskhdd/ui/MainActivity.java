/*
 * Hosts the drawer menu and swaps the content area between ConnectFragment and MainFragment.
 * isCheckViewShow records which one is visible. initData reuses fragments restored by tag, and it
 * drops any restored MainFragment, so a file view exists only after a connect. Connection results
 * and presenter answers arrive as onConnectToDevice, onSupportFunction, onSupportEncryed and
 * onCheckEncryConfig. Device state is shared through BaseValue (mac, Host, supportFucntion,
 * dmota), which closeDeviceConnect clears and checkNewFirmware fills with the OTA answer.
 */
package com.zenribex.airdiskhdd.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.widget.Toast;

import com.zenribex.airdiskhdd.BaseValue;
import com.zenribex.airdiskhdd.BaseView;
import com.zenribex.airdiskhdd.R;
import com.zenribex.airdiskhdd.event.DisconnectEvent;
import com.zenribex.airdiskhdd.event.GlobalPasswordDismissEvent;
import com.zenribex.airdiskhdd.event.NewFwEvent;
import com.zenribex.airdiskhdd.event.PasswordChangeEvent;
import com.zenribex.airdiskhdd.filemanager.EditState;
import com.zenribex.airdiskhdd.filemanager.FileOperationService;
import com.zenribex.airdiskhdd.model.ImagePagerStatu;
import com.zenribex.airdiskhdd.present.MainActivityP;
import com.zenribex.airdiskhdd.service.DeviceStatuService;
import com.zenribex.airdiskhdd.ui.imagereader.ImagePagerDialogFragment;
import com.zenribex.dmsdk.DMSdk;
import com.zenribex.dmsdk.RxBus;
import com.zenribex.dmsdk.model.DMFile;
import com.zenribex.dmsdk.model.DMOTAV2;
import com.zenribex.dmsdk.model.DMSupportFunction;
import com.zenribex.dmsdk.model.IDMOTA;

import java.util.List;
import java.util.Locale;

import me.yokeyword.fragmentation.SupportActivity;

/**
 * Main shell: the side menu (MenuFragment) in a drawer, and in the content area either the device
 * search (ConnectFragment, the "check view") or the file browser (MainFragment), switched as
 * MainActivityP and the fragments report the connection. Re-entered (singleTask) with the extras
 * exit, reScan(+isAutoConnect), reLoad, qrScanComplete and shareMac. Runs DeviceStatuService.
 */
public class MainActivity extends SupportActivity<MainActivityP> implements BaseView<MainActivityP>,
        ImagePagerDialogFragment.OnImagePagerDialogListener {
    /**
     * Tags let initData find fragments that the fragment manager restored after recreation,
     * instead of adding duplicates.
     */
    private static final String TAG_MENU = "menu";
    private static final String TAG_CONNECT = "connect";
    private static final String TAG_MAIN = "main";

    /** Posting one on RxBus closes the side menu. */
    public static class Toggle {
    }

    /**
     * Menu control that hides the drawer; MainFragment opens the menu through the public
     * slidingRootNav field.
     */
    public interface SlidingRootNav {
        void openMenu();

        void closeMenu();

        boolean isMenuOpened();
    }

    public SlidingRootNav slidingRootNav;
    private MenuFragment mMenuFragment;
    private ConnectFragment mConnectFragment;
    private MainFragment mMainFragment;
    /**
     * MAC of the device the current MainFragment was built for; showMainFragment compares it with
     * BaseValue.mac.
     */
    private String mMainFragmentMac;
    /**
     * Starts true because initData adds ConnectFragment as the visible content.
     */
    private boolean isCheckViewShow = true;
    /**
     * Time of the back press that showed the quit toast; a second press within 2000 ms exits.
     */
    private long mExitTime;

    @Override
    public int getLayoutId() {
        return R.layout.activity_main_shell;
    }

    @Override
    public MainActivityP newP() {
        return new MainActivityP(this);
    }

    @Override
    public boolean useDefaultImmersion() {
        return false;
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.main_drawer);
        // Every call acts on the drawer's START side.
        slidingRootNav = new SlidingRootNav() {
            @Override
            public void openMenu() {
                drawer.openDrawer(GravityCompat.START);
            }

            @Override
            public void closeMenu() {
                drawer.closeDrawer(GravityCompat.START);
            }

            @Override
            public boolean isMenuOpened() {
                return drawer.isDrawerOpen(GravityCompat.START);
            }
        };
        FragmentManager fm = getSupportFragmentManager();
        // After recreation the restored fragments are reused, so initData never adds a second copy
        // under the same tag.
        mMenuFragment = (MenuFragment) fm.findFragmentByTag(TAG_MENU);
        mConnectFragment = (ConnectFragment) fm.findFragmentByTag(TAG_CONNECT);
        mMainFragment = (MainFragment) fm.findFragmentByTag(TAG_MAIN);
        FragmentTransaction ft = fm.beginTransaction();
        if (mMenuFragment == null) {
            mMenuFragment = new MenuFragment();
            ft.add(R.id.main_menu, mMenuFragment, TAG_MENU);
        }
        if (mConnectFragment == null) {
            mConnectFragment = ConnectFragment.newInstance();
            ft.add(R.id.main_content, mConnectFragment, TAG_CONNECT);
        }
        // A restored file view is removed because it may belong to a device that is no longer
        // connected; showMainFragment builds a new one after a connect.
        if (mMainFragment != null) {
            ft.remove(mMainFragment);
            mMainFragment = null;
        }
        // commitNow runs the transaction at once, so the fragments are attached before the
        // presenter starts and before any intent is handled.
        ft.commitNow();
        // The service runs for the whole activity; onDestroy stops it only when the activity is
        // finishing.
        startService(new Intent(this, DeviceStatuService.class));
        getP().init();
        Intent intent = getIntent();
        // The connect fragment gets its views in onStart; the extras act once it has them.
        getWindow().getDecorView().post(() -> handleIntent(intent));
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent makes later getIntent calls see these extras instead of the launch intent's.
        setIntent(intent);
        handleIntent(intent);
    }

    /**
     * Only one extra acts, in this order: exit, shareMac, qrScanComplete, reScan, reLoad.
     */
    private void handleIntent(Intent intent) {
        if (intent == null || isFinishing()) {
            return;
        }
        String shareMac = intent.getStringExtra("shareMac");
        if (intent.getBooleanExtra("exit", false)) {
            exitApp();
        } else if (shareMac != null) {
            switchContent(true);
            mConnectFragment.showShareDeviceAndInitService(shareMac);
        } else if (intent.getBooleanExtra("qrScanComplete", false)) {
            onConnectToDevice(0);
        } else if (intent.getBooleanExtra("reScan", false)) {
            reScan(intent.getBooleanExtra("isAutoConnect", true));
        } else if (intent.getBooleanExtra("reLoad", false)) {
            // When the file view is showing, reLoad refreshes all its pages; otherwise it runs the
            // device check again with auto-connect.
            if (!isCheckViewShow && mMainFragment != null) {
                mMainFragment.reloadAllPages();
            } else {
                showCheckingView(false, true);
            }
        }
    }

    /**
     * Drops the current device and searches again.
     */
    public void reScan(boolean isAutoConnect) {
        // Order: close the menu, dismiss password prompts, announce the disconnect, forget the
        // device, then search.
        slidingRootNav.closeMenu();
        RxBus.getDefault().send(new GlobalPasswordDismissEvent());
        RxBus.getDefault().send(new DisconnectEvent());
        closeDeviceConnect();
        showCheckingView(false, isAutoConnect);
    }

    /**
     * Result of a search or connect: 0 shows the files of the connected device, anything else the
     * no-device view.
     */
    public void onConnectToDevice(int errorCode) {
        if (errorCode == 0) {
            showMainFragment();
        } else {
            showNoDeviceView();
        }
    }

    /**
     * Shows one content fragment and hides the other. commitNowAllowingStateLoss lets this run
     * even after the state has been saved, e.g. when a connect result arrives in the background.
     */
    private void switchContent(boolean checkView) {
        isCheckViewShow = checkView;
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        if (checkView) {
            ft.show(mConnectFragment);
            if (mMainFragment != null) {
                ft.hide(mMainFragment);
            }
        } else {
            ft.hide(mConnectFragment);
            if (mMainFragment != null) {
                ft.show(mMainFragment);
            }
        }
        ft.commitNowAllowingStateLoss();
    }

    public boolean checkViewIsShow() {
        return isCheckViewShow;
    }

    public void showCheckingView(boolean isConnected, boolean isAutoConnect) {
        switchContent(true);
        mMenuFragment.resetUI();
        // The check needs the fragment's views; before they exist this call does nothing.
        if (mConnectFragment.getView() != null) {
            mConnectFragment.manualCheckDevice(isConnected, isAutoConnect);
        }
    }

    public void showNoDeviceView() {
        switchContent(true);
        mMenuFragment.resetUI();
        mConnectFragment.showNoDeviceView();
    }

    /**
     * Shows the files of the device in BaseValue. Another device than the one the file view was
     * built for gets a new file view.
     */
    public void showMainFragment() {
        // Example: a file view built for MAC A with BaseValue.mac now B is removed and rebuilt;
        // with the same MAC the existing view only reloads.
        if (mMainFragment != null && !BaseValue.mac.equals(mMainFragmentMac)) {
            getSupportFragmentManager().beginTransaction().remove(mMainFragment).commitNowAllowingStateLoss();
            mMainFragment = null;
        }
        if (mMainFragment == null) {
            // The device file type takes no archive path or password.
            mMainFragment = MainFragment.newInstance(MainFragment.FILE_TYPE_AIRDISK, null, null);
            mMainFragmentMac = BaseValue.mac;
            getSupportFragmentManager().beginTransaction().add(R.id.main_content, mMainFragment, TAG_MAIN)
                    .commitNowAllowingStateLoss();
        } else {
            mMainFragment.reLoadItems();
        }
        switchContent(false);
        mMenuFragment.refreshConnectInfo();
        // The presenter refreshes the device's features and saves its info on each connect shown.
        getP().getSupportFunctions();
        getP().checkAndSaveDeviceInfo();
    }

    /**
     * Ends the session with the device and forgets it.
     */
    public void closeDeviceConnect() {
        // Device info and the OTA answer are cleared at once. The disconnect runs on its own
        // thread, so the UI thread never waits on the device.
        BaseValue.cleanDeviceInfo();
        BaseValue.dmota = null;
        new Thread(() -> DMSdk.getInstance().disConnectDevice()).start();
    }

    /**
     * Runs once the supported functions are known; the firmware check needs them to choose the V2
     * call.
     */
    public void onSupportFunction() {
        if (mMainFragment != null) {
            mMainFragment.onSupportFunction();
        }
        checkNewFirmware();
    }

    /**
     * Asks the connected device for newer firmware: Settings reuses the answer (BaseValue.dmota),
     * the side menu shows its dot (NewFwEvent).
     */
    private void checkNewFirmware() {
        // Host is captured before the thread starts. If BaseValue.Host has changed by the time the
        // answer arrives, the answer is discarded. Example: checking host X, the app switches to
        // Y, and X's reply is dropped.
        String host = BaseValue.Host;
        boolean v2 = DMSupportFunction.isSupportOtaV2(BaseValue.supportFucntion);
        new Thread(() -> {
            IDMOTA ota;
            if (v2) {
                // The first argument is 0 for a Chinese locale and 1 for any other.
                DMOTAV2 current = DMSdk.getInstance().checkNewFwV2("zh".equals(Locale.getDefault().getLanguage()) ? 0 : 1, host);
                if (current != null) {
                    current.deviceIp = host;
                }
                ota = current;
            } else {
                ota = DMSdk.getInstance().checkNewFw();
            }
            if (ota != null && ota.errorCode == 0 && host.equals(BaseValue.Host)) {
                BaseValue.dmota = ota;
                // The event carries the OTA answer only when a newer version exists; otherwise it
                // carries null.
                RxBus.getDefault().send(new NewFwEvent(ota.hasLastVersion() ? ota : null));
            }
        }).start();
    }

    public void onSupportEncryed(boolean isSupport) {
        // With no file view the value is not kept: a new MainFragment starts with the vault button
        // hidden until this is called again.
        if (mMainFragment != null) {
            mMainFragment.setSupportVault(isSupport);
        }
    }

    public void onPasswordChangeEvent(PasswordChangeEvent event) {
        // A password change closes the menu and takes the file view out of edit mode.
        slidingRootNav.closeMenu();
        if (mMainFragment != null) {
            mMainFragment.setEditState(EditState.STATE_NORMAL);
        }
    }

    /**
     * Result of MainActivityP.checkEncryConfig: the files go into the vault unless one of them is
     * a folder that holds the vault (errorPath).
     */
    public void onCheckEncryConfig(boolean isLegal, List<DMFile> files, String errorPath) {
        if (isLegal) {
            if (mMainFragment != null) {
                mMainFragment.encryptFiles(files);
            }
        } else {
            Toast.makeText(this, getString(R.string.main_vault_path_conflict, errorPath), Toast.LENGTH_SHORT).show();
        }
    }

    /** The buttons of the picture viewer opened from the file browser. */
    @Override
    public void OnImagePagerClick(ImagePagerStatu statu) {
        if (statu.op == ImagePagerStatu.OP_SHARE) {
            // Share uses only the first selected picture.
            FileOperationService.share(this, statu.selectList.get(0));
        } else if (mMainFragment != null) {
            // Delete, download and upload map to OP_DELETE, OP_DOWNLOAD and OP_COPY (the upload
            // goes to statu.dest); any other op becomes OP_PRIVATE_DELETE.
            int op = statu.op == ImagePagerStatu.OP_DELETE ? FileOperationService.OP_DELETE
                    : statu.op == ImagePagerStatu.OP_DOWNLOAD ? FileOperationService.OP_DOWNLOAD
                    : statu.op == ImagePagerStatu.OP_UPLOAD ? FileOperationService.OP_COPY : FileOperationService.OP_PRIVATE_DELETE;
            mMainFragment.doFileOperation(op, null, statu.dest, null, statu.selectList);
        }
    }

    public void onRequestValutFail() {
        Toast.makeText(this, R.string.DM_Get_EncryptedSpace_Status_Network_Error, Toast.LENGTH_SHORT).show();
    }

    public void showUnSupportVaultDialog() {
        mMenuFragment.showUnSupportVaultDialog();
    }

    public void showVaultSwitchDialog() {
        mMenuFragment.showVaultSwitchDialog();
    }

    @Override
    public void onBackPressedSupport() {
        // Back first closes the menu, then lets the file view leave edit mode or go up a folder,
        // then needs two presses within 2000 ms to exit. Example: a press at t shows the toast;
        // another before t+2000 exits; a later one shows the toast again.
        if (slidingRootNav.isMenuOpened()) {
            slidingRootNav.closeMenu();
        } else if (!isCheckViewShow && mMainFragment != null && mMainFragment.onBackPressed()) {
            return;
        } else if (System.currentTimeMillis() - mExitTime > 2000) {
            Toast.makeText(this, R.string.DM_MainAc_Toast_Key_Back_Quit, Toast.LENGTH_SHORT).show();
            mExitTime = System.currentTimeMillis();
        } else {
            exitApp();
        }
    }

    private void exitApp() {
        // The disconnect is announced before the connection is closed and the activity finishes;
        // onDestroy then stops the service, since isFinishing is true.
        RxBus.getDefault().send(new DisconnectEvent());
        closeDeviceConnect();
        finish();
    }

    @Override
    protected void onDestroy() {
        // The presenter is released on every destroy; the service is stopped only when the
        // activity is really finishing, not on recreation.
        getP().unInit();
        if (isFinishing()) {
            stopService(new Intent(this, DeviceStatuService.class));
        }
        super.onDestroy();
    }
}
