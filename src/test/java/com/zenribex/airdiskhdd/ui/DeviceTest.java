/*
 * Drives the app under Robolectric against the device AirDisk.get() returns. Each test starts from
 * the splash screen and MainActivity, then waits for the connect view to go away. It then checks
 * the values the app stored, the side menu and the device's HTTP file access. The device reads the
 * static system properties once, so they are set at class load, before any test reaches it.
 */
package com.zenribex.airdiskhdd.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.zenribex.airdiskhdd.AppRun;
import com.zenribex.airdiskhdd.BaseValue;
import com.zenribex.airdiskhdd.R;
import com.zenribex.airdiskhdd.server.OkHttpUtils;
import com.zenribex.airdiskhdd.utils.FileInfoUtils;
import com.zenribex.dmsdk.DMSdk;

import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.FileStore;
import java.nio.file.Files;
import java.time.Duration;
import java.util.TimeZone;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import standin.device.AirDisk;

/** Finding and connecting to the device, the side-menu dashboard, rescanning. */
@RunWith(RobolectricTestRunner.class)
public class DeviceTest {
    static {
        // read once, when the device is created
        System.setProperty("airdisk.device.battery", "40");
        System.setProperty("airdisk.device.fw", "2.3.1");
        System.setProperty("airdisk.device.wired", "192.168.7.20|255.255.255.0|192.168.7.1|192.168.7.1|");
    }

    /**
     * Set in start() from the activity AppRun.next() reports after the splash; each test and
     * close() work on that one MainActivity.
     */
    private MainActivity main;

    @Before
    public void start() {
        AppRun.phoneOnWifi(AirDisk.get().name());
        // the splash, then the main screen right away, before its first search ends
        Robolectric.buildActivity(WelcomeActivity.class).setup();
        // Advances the main looper by 1.6 s of clock time so the splash's delayed switch has run
        // before AppRun.next() is asked for the started activity.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1600));
        main = (MainActivity) AppRun.next();
    }

    @After
    public void close() {
        // The connection is closed first. finish() only marks the activity finishing, so the
        // pause, stop and destroy callbacks are driven by hand to run its teardown before the next
        // test builds a new one.
        main.closeDeviceConnect();
        main.finish();
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(main);
        InstrumentationRegistry.getInstrumentation().callActivityOnStop(main);
        InstrumentationRegistry.getInstrumentation().callActivityOnDestroy(main);
        AppRun.run(300);
    }

    @Test
    public void findsTheDeviceAndConnectsWithAToken() throws Exception {
        AirDisk d = AirDisk.get();
        // checkViewIsShow() turning false means the connect view is gone; 20 s covers the search
        // started in start().
        assertTrue(AppRun.until(() -> !main.checkViewIsShow(), 20000));
        assertEquals(d.ip, BaseValue.Host);
        assertEquals(d.mac, BaseValue.mac);
        assertEquals(d.model, BaseValue.model);
        assertEquals(d.name(), BaseValue.DeviceName);
        // OkHttpUtils keeps the MAC upper-cased, while BaseValue keeps it as the device gives it.
        assertEquals(d.mac.toUpperCase(), OkHttpUtils.mac);
        ConnectFragment connect = connect();
        assertEquals(1, connect.mAdapter.data.stream().filter(x -> x.type == 0 && x.statu == 2).count());
        // capability bits: the side menu shows the Bluetooth download and auto backup rows
        assertTrue(AppRun.until(() -> menu().findViewById(R.id.rlyt_layout_bt).getVisibility() == View.VISIBLE
                && menu().findViewById(R.id.rlyt_layout_menu_backup_auto).getVisibility() == View.VISIBLE, 5000));

        // A file written straight into the disk directory is served under d.disk.root, with
        // DMSdk's session token as a query parameter.
        Files.write(new File(d.disk.dir, "hello.txt").toPath(), "hi there".getBytes(StandardCharsets.UTF_8));
        String url = "http://" + BaseValue.Host + ":80/" + d.disk.root + "/hello.txt?token=";
        // Each get() opens a new connection, so this status check and the body read below are two
        // requests with the same token.
        assertEquals(200, get(url + DMSdk.getInstance().token).getResponseCode());
        try (InputStream in = get(url + DMSdk.getInstance().token).getInputStream()) {
            assertEquals("hi there", new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }
        // A made-up token must be refused; any status other than 200 passes.
        assertNotEquals(200, get(url + "1234").getResponseCode());
    }

    @Test
    public void sideMenuShowsTheDeviceState() throws Exception {
        TimeZone zone = TimeZone.getDefault();
        // A half-hour offset makes the zone text the device receives checkable; finally restores
        // the default for later tests.
        TimeZone.setDefault(TimeZone.getTimeZone("GMT+05:30"));
        try {
            assertTrue(AppRun.until(() -> !main.checkViewIsShow(), 20000));
            main.slidingRootNav.openMenu();
            AirDisk d = AirDisk.get();
            FileStore store = Files.getFileStore(d.disk.dir.toPath());
            // Integer division then multiplication rounds down to whole KiB before formatting,
            // e.g. 10000 bytes gives 9 × 1024 = 9216.
            String total = " / " + FileInfoUtils.getLegibilityFileSize(store.getTotalSpace() / 1024 * 1024);
            String fw = main.getString(R.string.DM_Sidebar_FW_Version, "2.3.1");
            String ip = main.getString(R.string.DM_Device_ip, "192.168.7.20");
            // This wait's result is not asserted; the asserts below repeat each check so a failure
            // names the field that differs.
            AppRun.until(() -> text(R.id.device_storage_info).endsWith(total) && text(R.id.tv_set_fw_ver).equals(fw)
                    && text(R.id.tv_set_device_ip).equals(ip), 5000);
            assertTrue(text(R.id.device_storage_info), text(R.id.device_storage_info).endsWith(total));
            assertEquals(fw, text(R.id.tv_set_fw_ver));
            assertEquals(ip, text(R.id.tv_set_device_ip));
            assertEquals(d.name(), text(R.id.device_ssid));
            assertEquals(View.VISIBLE, menu().findViewById(R.id.iv_wired_statu).getVisibility());
            // Constant states are compared because each getDrawable call returns a new Drawable;
            // power_2 is the icon expected with the battery property at 40.
            assertEquals(main.getDrawable(R.drawable.power_2).getConstantState(),
                    ((ImageView) menu().findViewById(R.id.device_power)).getDrawable().getConstantState());
            // The device must hold the zone with the hour unpadded, unlike the id set above.
            assertEquals("GMT+5:30", ReflectionHelpers.getField(d, "zone"));
        } finally {
            TimeZone.setDefault(zone);
        }
    }

    @Test
    public void cancelledScanThenRescanFindsTheDeviceAgain() {
        ConnectFragment connect = connect();
        // While the first search runs the button reads Cancel; tapping it stops the search.
        assertEquals(main.getString(R.string.DM_Control_Cancel), connect.btn_cancle.getText().toString());
        connect.btn_cancle.performClick();
        assertEquals(View.VISIBLE, connect.layout_noDevice.getVisibility());
        AppRun.run(6000);
        assertTrue("a cancelled scan connects nothing", main.checkViewIsShow());
        assertEquals("", BaseValue.Host);
        // Refresh starts a new search, which must reach the same device again.
        connect.getView().findViewById(R.id.layout_refresh_scan).performClick();
        assertTrue(AppRun.until(() -> !main.checkViewIsShow(), 20000));
        assertEquals(AirDisk.get().ip, BaseValue.Host);
    }

    private ConnectFragment connect() {
        return (ConnectFragment) main.getSupportFragmentManager().findFragmentByTag("connect");
    }

    private View menu() {
        return main.getSupportFragmentManager().findFragmentByTag("menu").getView();
    }

    private String text(int id) {
        return ((TextView) menu().findViewById(id)).getText().toString();
    }

    /**
     * openConnection sends nothing itself; the request goes out on getResponseCode or
     * getInputStream.
     */
    private static HttpURLConnection get(String url) throws Exception {
        return (HttpURLConnection) new URL(url).openConnection();
    }
}
