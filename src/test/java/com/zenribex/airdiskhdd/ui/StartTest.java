/*
 * Robolectric tests of app start and the connection shell, run with a simulated disk device. They
 * cover the splash into MainActivity, the search screen turning into the file view after a rescan,
 * rescans from the side menu and from more settings that list the device without connecting, the
 * Wi-Fi settings row, DeviceStatuService dropping a device that powers off, and Wi-Fi and USB
 * broadcasts. Each test starts with the phone on the device's Wi-Fi, and every activity it opens
 * is recorded and taken through its lifecycle in close, which also powers the device back on.
 * AppRun advances the app and polls conditions with timeouts.
 */
package com.zenribex.airdiskhdd.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.hardware.usb.IUsbSerialReader;
import android.hardware.usb.UsbConfiguration;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.zenribex.airdiskhdd.AppRun;
import com.zenribex.airdiskhdd.BaseValue;
import com.zenribex.airdiskhdd.R;
import com.zenribex.airdiskhdd.service.DeviceStatuService;
import com.zenribex.airdiskhdd.setting.MoreSettingActivity;
import com.zenribex.airdiskhdd.utils.SDCardUtil;
import com.zenribex.dmsdk.util.DMSDCardUtil;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import standin.device.AirDisk;

/** Splash, main shell, rescan, the side menu's Wi-Fi row, the device monitor, the receivers. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {
    /**
     * Every activity a test opens, so close can finish, pause, stop and destroy each one.
     */
    private final List<Activity> opened = new ArrayList<>();
    /**
     * Set only by the monitor test; close skips it while null.
     */
    private ServiceController<DeviceStatuService> service;

    @Before
    public void wifi() {
        AppRun.phoneOnWifi(AirDisk.get().name());
    }

    @After
    public void close() {
        if (service != null) {
            service.destroy();
        }
        for (Activity a : opened) {
            // The device connection is closed before the lifecycle calls run.
            if (a instanceof MainActivity) {
                ((MainActivity) a).closeDeviceConnect();
            }
            a.finish();
            InstrumentationRegistry.getInstrumentation().callActivityOnPause(a);
            InstrumentationRegistry.getInstrumentation().callActivityOnStop(a);
            InstrumentationRegistry.getInstrumentation().callActivityOnDestroy(a);
        }
        // Undoes any powerOff from a test, then gives the app 300 ms before the next test.
        AirDisk.get().powerOn();
        AppRun.run(300);
    }

    @Test
    public void launcherShowsSplashThenMainShellSearching() {
        Application app = RuntimeEnvironment.getApplication();
        // The launcher entry must point at WelcomeActivity.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertEquals(WelcomeActivity.class.getName(), launch.getComponent().getClassName());
        Activity splash = Robolectric.buildActivity(WelcomeActivity.class, launch).setup().get();
        opened.add(splash);
        // After 1400 ms no next screen exists, and after 200 ms more (1600 in all) MainActivity
        // follows, so the splash ends between the two.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1400));
        assertNull("no screen before the splash ends", AppRun.next());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        MainActivity main = open(AppRun.next());
        assertTrue(splash.isFinishing());
        // The shell starts with the menu fragment added, the search fragment visible with its
        // scanning text, and DeviceStatuService started.
        assertTrue(main.getSupportFragmentManager().findFragmentByTag("menu").isAdded());
        ConnectFragment connect = connect(main);
        assertTrue(connect.isVisible() && main.checkViewIsShow());
        assertEquals(main.getString(R.string.DM_MDNS_Scaning), connect.tv_select_device.getText().toString());
        assertEquals(DeviceStatuService.class.getName(),
                shadowOf(app).getNextStartedService().getComponent().getClassName());
    }

    @Test
    public void shellSwitchesFromNoDeviceToFilesAfterRescan() {
        // The device is off at launch, so the search ends on the no-device layout. After powering
        // on and rescanning, the file view "main" must show disk1.
        AirDisk.get().powerOff();
        MainActivity main = open(AppRun.launch(2500));
        ConnectFragment connect = connect(main);
        assertTrue(AppRun.until(() -> connect.layout_noDevice.getVisibility() == View.VISIBLE, 15000));
        assertTrue(main.checkViewIsShow());
        AirDisk.get().powerOn();
        connect.getView().findViewById(R.id.btn_rescan_device).performClick();
        assertTrue(AppRun.until(() -> !main.checkViewIsShow(), 20000));
        assertFalse(connect.isVisible());
        assertTrue(main.getSupportFragmentManager().findFragmentByTag("main").isVisible());
        assertTrue(shows(main, "disk1"));
    }

    @Test
    public void rescanFromSideMenuAndMoreSettingsListsWithoutAutoConnect() {
        MainActivity main = connected();
        ConnectFragment connect = connect(main);
        // A rescan from the side menu lists the LAN device but must keep the search screen and an
        // empty host even 1.5 s later, so it does not connect on its own. Tapping the row connects
        // to the device's IP.
        menu(main).findViewById(R.id.iv_icon).performClick();
        clickRight();
        assertTrue(main.checkViewIsShow());
        // The cancel button changing to the rescan label marks the search as finished.
        assertTrue(AppRun.until(() -> local(connect) >= 0
                && connect.btn_cancle.getText().toString().equals(main.getString(R.string.DM_MDNS_rescan_Button)), 15000));
        AppRun.run(1500);
        assertTrue(main.checkViewIsShow());
        assertEquals("", BaseValue.Host);
        tapDevice(connect);
        assertTrue(AppRun.until(() -> !main.checkViewIsShow(), 15000));
        assertEquals(AirDisk.get().ip, BaseValue.Host);

        // From more settings, switching device and confirming sends a MainActivity intent. That
        // intent is delivered to the existing main, which must behave the same way and list the
        // device under its name.
        Activity more = Robolectric.buildActivity(MoreSettingActivity.class,
                new Intent(main, MoreSettingActivity.class)).setup().get();
        opened.add(more);
        more.findViewById(R.id.more_switch_device_layout).performClick();
        clickRight();
        Intent back = shadowOf(more).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), back.getComponent().getClassName());
        InstrumentationRegistry.getInstrumentation().callActivityOnNewIntent(main, back);
        assertTrue(main.checkViewIsShow());
        assertTrue(AppRun.until(() -> local(connect) >= 0, 15000));
        AppRun.run(1000);
        assertTrue(main.checkViewIsShow());
        assertEquals(AirDisk.get().name(), connect.mAdapter.data.get(local(connect)).ssid);
    }

    @Test
    public void sideMenuWifiRowOpensPhoneWifiSettings() {
        MainActivity main = connected();
        // The menu is opened first, then the Wi-Fi row must start the phone's Wi-Fi settings.
        main.slidingRootNav.openMenu();
        menu(main).findViewById(R.id.rlyt_layout_menu_wifi).performClick();
        Intent wifi = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Settings.ACTION_WIFI_SETTINGS, wifi.getAction());
    }

    @Test
    public void monitorServiceDropsTheDeviceThatGoesAway() {
        MainActivity main = connected();
        // Builds the service from the intent recorded at launch and only creates it. Powering the
        // device off must then clear the host, show no device and hide the menu's device info.
        service = Robolectric.buildService(DeviceStatuService.class,
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()).create();
        AirDisk.get().powerOff();
        ConnectFragment connect = connect(main);
        assertTrue(AppRun.until(() -> main.checkViewIsShow()
                && connect.layout_noDevice.getVisibility() == View.VISIBLE, 10000));
        assertEquals("", BaseValue.Host);
        assertEquals(View.GONE, menu(main).findViewById(R.id.layout_device_info).getVisibility());
    }

    @Test
    public void wifiAndUsbBroadcastsReachTheApp() {
        MainActivity main = connected();
        // A repeated "connected" broadcast must leave the connection and host unchanged.
        AppRun.phoneOnWifi(AirDisk.get().name()); // a repeated "connected" changes nothing
        AppRun.run(1500);
        assertFalse(main.checkViewIsShow());
        assertEquals(AirDisk.get().ip, BaseValue.Host);

        Application app = RuntimeEnvironment.getApplication();
        // A disconnected Wi-Fi state with no active network must clear the host and mark the menu
        // unconnected. Joining Wi-Fi again must reconnect.
        NetworkInfo off = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, false, NetworkInfo.State.DISCONNECTED);
        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        app.sendBroadcast(new Intent(WifiManager.NETWORK_STATE_CHANGED_ACTION).putExtra(WifiManager.EXTRA_NETWORK_INFO, off));
        ConnectFragment connect = connect(main);
        assertTrue(AppRun.until(() -> connect.layout_noDevice.getVisibility() == View.VISIBLE, 10000));
        assertEquals("", BaseValue.Host);
        assertEquals(main.getString(R.string.DM_Sidebar_Unconnect),
                ((TextView) menu(main).findViewById(R.id.tv_layout_menu_wifi_status)).getText().toString());
        AppRun.phoneOnWifi(AirDisk.get().name());
        assertTrue(AppRun.until(() -> !main.checkViewIsShow(), 20000));
        assertEquals(AirDisk.get().ip, BaseValue.Host);

        // UsbDevice is built through its Builder constructor by reflection, with a serial reader
        // that returns a fixed serial.
        UsbDevice usb = ReflectionHelpers.callConstructor(UsbDevice.Builder.class,
                ClassParameter.from(String.class, "/dev/bus/usb/001/002"), ClassParameter.from(int.class, 1),
                ClassParameter.from(int.class, 2), ClassParameter.from(int.class, 8), ClassParameter.from(int.class, 6),
                ClassParameter.from(int.class, 80), ClassParameter.from(String.class, "maker"),
                ClassParameter.from(String.class, "stick"), ClassParameter.from(String.class, "1.0"),
                ClassParameter.from(UsbConfiguration[].class, new UsbConfiguration[0]),
                ClassParameter.from(String.class, "0001"), ClassParameter.from(boolean.class, false),
                ClassParameter.from(boolean.class, false), ClassParameter.from(boolean.class, false),
                ClassParameter.from(boolean.class, false), ClassParameter.from(boolean.class, false))
                .build(new IUsbSerialReader.Stub() {
                    @Override
                    public String getSerial(String packageName) {
                        return "0001";
                    }
                });
        // Registered with permission granted. Attach must set SDCardUtil's inner path to
        // DMSDCardUtil's slaver card, and detach must clear it.
        shadowOf(app.getSystemService(UsbManager.class)).addOrUpdateUsbDevice(usb, true);
        app.sendBroadcast(new Intent(UsbManager.ACTION_USB_DEVICE_ATTACHED).putExtra(UsbManager.EXTRA_DEVICE, usb));
        AppRun.run(200);
        assertEquals(DMSDCardUtil.getSlaverSDCard(), ReflectionHelpers.getStaticField(SDCardUtil.class, "sInnerSdCardPath"));
        app.sendBroadcast(new Intent(UsbManager.ACTION_USB_DEVICE_DETACHED).putExtra(UsbManager.EXTRA_DEVICE, usb));
        AppRun.run(200);
        assertNull(ReflectionHelpers.getStaticField(SDCardUtil.class, "sInnerSdCardPath"));
    }

    /**
     * Records the activity for close and casts it, so anything other than a MainActivity fails
     * here.
     */
    private MainActivity open(Activity a) {
        opened.add(a);
        return (MainActivity) a;
    }

    /**
     * Launches and waits up to 20 s until the search screen is hidden, that is, until the app has
     * connected.
     */
    private MainActivity connected() {
        MainActivity main = open(AppRun.launch(2500));
        assertTrue(AppRun.until(() -> !main.checkViewIsShow(), 20000));
        return main;
    }

    private static ConnectFragment connect(MainActivity main) {
        return (ConnectFragment) main.getSupportFragmentManager().findFragmentByTag("connect");
    }

    private static View menu(MainActivity main) {
        return main.getSupportFragmentManager().findFragmentByTag("menu").getView();
    }

    /** Position of the device found on the LAN in the device list, -1 while there is none. */
    private static int local(ConnectFragment connect) {
        for (int i = 0; i < connect.mAdapter.data.size(); i++) {
            if (connect.mAdapter.data.get(i).type == 0) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Confirms the latest dialog, then lets the app run 200 ms.
     */
    private static void clickRight() {
        ShadowDialog.getLatestDialog().findViewById(R.id.udlg_btn_right).performClick();
        AppRun.run(200);
    }

    private static void tapDevice(ConnectFragment connect) {
        // Waits up to 3 s for the LAN row to be laid out, then taps its content view.
        AppRun.until(() -> connect.recyclerView.findViewHolderForAdapterPosition(local(connect)) != null, 3000);
        connect.recyclerView.findViewHolderForAdapterPosition(local(connect)).itemView
                .findViewById(R.id.smContentView).performClick();
    }

    private static boolean shows(Activity a, String text) {
        return shows(a.getWindow().getDecorView(), text);
    }

    /**
     * Depth-first search that skips any view not shown and matches a TextView's text exactly.
     */
    private static boolean shows(View v, String text) {
        if (!v.isShown()) {
            return false;
        }
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) {
            return true;
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            if (shows(((ViewGroup) v).getChildAt(i), text)) {
                return true;
            }
        }
        return false;
    }
}
