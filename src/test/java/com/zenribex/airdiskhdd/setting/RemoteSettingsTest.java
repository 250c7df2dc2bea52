/*
 * Drives the settings screens end to end under Robolectric to check remote access, sharing the
 * device and accepting a share. Every test runs between RemoteRun.start and RemoteRun.close. Each
 * test reads its results from three places: the screen RemoteRun tracks, the device's own state
 * through AirDisk.get(), and the cloud service, queried over HTTP with the code from bc(). The
 * share tests pass data through ObeserverHelper's temp-data calls: one reads a payload back by the
 * code found in a link, the other stores a payload and gives its code to the app through the
 * clipboard. Waits go through await with millisecond timeouts because screens and network replies
 * arrive asynchronously.
 */
package com.zenribex.airdiskhdd.setting;

import static com.zenribex.airdiskhdd.RemoteRun.await;
import static com.zenribex.airdiskhdd.RemoteRun.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;

import com.google.gson.Gson;
import com.zenribex.airdiskhdd.AppRun;
import com.zenribex.airdiskhdd.BaseValue;
import com.zenribex.airdiskhdd.R;
import com.zenribex.airdiskhdd.RemoteRun;
import com.zenribex.airdiskhdd.db.DMDeviceDB;
import com.zenribex.airdiskhdd.model.ShareDeviceBean;
import com.zenribex.airdiskhdd.model.ShareDeviceInfo;
import com.zenribex.airdiskhdd.server.ObeserverHelper;
import com.zenribex.airdiskhdd.ui.MainActivity;
import com.zenribex.airdiskhdd.ui.QRScanConnectActivity;

import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import standin.cloud.Cloud;
import standin.device.AirDisk;

/** Remote access on and off, sharing the device, accepting a share. */
@RunWith(RobolectricTestRunner.class)
public class RemoteSettingsTest {

    /**
     * Starts the harness before each test; tearDown closes it after each one.
     */
    @Before
    public void setUp() {
        RemoteRun.start();
    }

    @After
    public void tearDown() {
        RemoteRun.close();
    }

    /**
     * The device's code as Cloud.bcOf computes it from the current device; shown and stored codes
     * are compared with it.
     */
    private static String bc() {
        return Cloud.bcOf(AirDisk.get());
    }

    /**
     * Waits up to 10 s for Settings and also for its remote row to be visible, so callers can read
     * or tap that row right away.
     */
    private static SettingsActivity openSettings() {
        RemoteRun.menu(R.id.rlyt_layout_menu_setting).performClick();
        assertTrue(await(() -> RemoteRun.screen instanceof SettingsActivity
                && RemoteRun.screen.findViewById(R.id.layout_remote).getVisibility() == View.VISIBLE, 10000));
        return (SettingsActivity) RemoteRun.screen;
    }

    /**
     * Asks the cloud for the device record by its code; callers only search the reply text for the
     * online flag.
     */
    private static String cloudDeviceInfo() throws Exception {
        return RemoteRun.get("http://a.vendor.example/AirdiskHDD/getDeviceInfoByBC?BC=" + bc());
    }

    @Test
    public void remoteAccessSwitchedOffAndOn() throws Exception {
        RemoteRun.connectOnWifi();
        SettingsActivity s = openSettings();
        String on = s.getString(R.string.DM_Settins_Ancillary_Functions_Bt_Status_On);
        // Remote access starts on, so the Settings row shows the On status string.
        assertTrue(await(() -> on.equals(text(s, R.id.tv_remote_status)), 10000));
        s.findViewById(R.id.layout_remote).performClick();
        assertTrue(await(() -> RemoteRun.screen instanceof RemoteSettingActivity, 5000));
        Activity r = RemoteRun.screen;
        String switchOn = r.getString(R.string.DM_Settings_Remote_Access_Btn_On);
        String switchOff = r.getString(R.string.DM_Settings_Remote_Access_Btn_Off);
        // On the remote screen the toggle's label names the action it would take, so while access
        // is on it shows the Off string.
        assertTrue(await(() -> switchOff.equals(text(r, R.id.ib_toogle)), 10000));

        r.findViewById(R.id.ib_toogle).performClick();
        assertTrue(await(() -> switchOn.equals(text(r, R.id.ib_toogle)), 10000));
        // The off state is checked on both sides: the device flag and the online field of the
        // cloud record.
        assertFalse(AirDisk.get().isRemoteEnabled());
        assertTrue(cloudDeviceInfo().contains("\"online\":false"));

        DMDeviceDB.getInstance().deleteDeviceBean(AirDisk.get().mac); // not registered yet
        // With the device record deleted, turning access back on has to register it again; the
        // last assertion checks this through the stored bcCode.
        r.findViewById(R.id.ib_toogle).performClick();
        assertTrue(await(() -> switchOff.equals(text(r, R.id.ib_toogle)), 10000));
        assertTrue(AirDisk.get().isRemoteEnabled());
        assertTrue(cloudDeviceInfo().contains("\"online\":true"));
        assertEquals(bc(), DMDeviceDB.getInstance().getDeviceBeanByMac(AirDisk.get().mac).bcCode);
    }

    @Test
    public void shareLinkCreatedAndSent() throws Exception {
        RemoteRun.connectOnWifi();
        openSettings().findViewById(R.id.bt_sett_share_layout).performClick();
        assertTrue(await(() -> RemoteRun.screen instanceof ShareAirDiskActivity, 5000));
        ShareAirDiskActivity a = (ShareAirDiskActivity) RemoteRun.screen;
        a.findViewById(R.id.btn_create_link).performClick();
        // A one-element array lets the await lambda hand out the fragment it found, since a lambda
        // can only capture effectively final locals.
        Fragment[] shown = new Fragment[1];
        assertTrue(await(() -> (shown[0] = a.getSupportFragmentManager()
                .findFragmentByTag(ShareAirDiskFragment.class.getName())) != null, 10000));
        // Lets the app run 200 ms more before the link text is read.
        AppRun.run(200);
        String link = ((android.widget.TextView) shown[0].getView().findViewById(R.id.tv_link)).getText().toString();
        // The link holds the share code between double dashes, then the device name and MAC; for
        // example param=--ab12--&name=N&mac=M gives the groups ab12, N and M.
        Matcher m = Pattern.compile("guide\\.jsp\\?param=--(\\w+)--&name=(.*)&mac=(.*)").matcher(link);
        assertTrue(link, m.find());
        assertEquals(AirDisk.get().name(), m.group(2));
        assertEquals(AirDisk.get().mac, m.group(3));
        // The code in the link resolves to Base64 of a JSON ShareDeviceBean; undoing both layers
        // must give back this device's code.
        String shared = new String(Base64.getDecoder().decode(ObeserverHelper.getObeserverOnGetTempData(m.group(1))
                .toBlocking().first().getData().getData()), StandardCharsets.UTF_8);
        assertEquals(bc(), new Gson().fromJson(shared, ShareDeviceBean.class).info.bc);

        shown[0].getView().findViewById(R.id.btn_share_link).performClick();
        // The share tap hands an intent out of the app, and RemoteRun.OUTSIDE records it; its
        // EXTRA_INTENT is the send intent, whose text must end with the link.
        assertTrue(await(() -> !RemoteRun.OUTSIDE.isEmpty(), 5000));
        Intent send = RemoteRun.OUTSIDE.get(0).getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).endsWith(link));
    }

    /**
     * Puts plain text with no label on the system clipboard, where the launch in the share tests
     * finds the code.
     */
    private static void copy(String text) {
        RemoteRun.app().getSystemService(ClipboardManager.class)
                .setPrimaryClip(ClipData.newPlainText(null, text));
    }

    @Test
    public void sharedDeviceAcceptedFromTheClipboard() throws Exception {
        // Builds the payload in the same layers the share-link test reads back: Gson JSON of the
        // bean, encoded as UTF-8 bytes, then Base64.
        ShareDeviceBean bean = new ShareDeviceBean();
        bean.info = new ShareDeviceInfo();
        bean.info.bc = bc();
        bean.info.name = AirDisk.get().name();
        bean.info.mac = AirDisk.get().mac;
        bean.info.model = AirDisk.get().model;
        String data = Base64.getEncoder().encodeToString(new Gson().toJson(bean).getBytes(StandardCharsets.UTF_8));
        // Stores the payload on the cloud, passing 1800 as the second argument, and keeps the code
        // the call returns.
        String code = ObeserverHelper.getObeserverOnSetTempData(data, 1800L).toBlocking().first().getData().getCode();
        // The device record is removed, so accepting the share must recreate it with the shared
        // code; the final assertion checks that.
        DMDeviceDB.getInstance().deleteDeviceBean(AirDisk.get().mac);
        // The phone is on mobile data, not on the device's Wi-Fi, when the app starts.
        RemoteRun.phoneOnMobileData();
        // The code is wrapped in double dashes, the same form the share link's param uses.
        copy("--" + code + "--");
        MainActivity main = RemoteRun.launch();
        QRScanConnectActivity c = RemoteRun.last(QRScanConnectActivity.class);
        assertTrue(await(() -> c.findViewById(R.id.rtly_device_info).getVisibility() == View.VISIBLE, 15000));
        c.findViewById(R.id.btn_device_connect).performClick();
        assertTrue(await(() -> "127.0.0.1".equals(BaseValue.Host) && !main.checkViewIsShow(), 40000));
        assertEquals(bc(), DMDeviceDB.getInstance().getDeviceBeanByMac(AirDisk.get().mac).bcCode);
    }

    @Test
    public void expiredShareCodeRefused() {
        RemoteRun.phoneOnMobileData();
        // A code the cloud does not know, so the share has to be refused.
        copy("--unknown1--");
        RemoteRun.launch();
        QRScanConnectActivity c = RemoteRun.last(QRScanConnectActivity.class);
        String expired = c.getString(R.string.DM_Lanch_Sharelink_Timeout_Or_Invalid);
        // the app may connect the saved device meanwhile and say so after
        assertTrue(await(() -> c.isFinishing() && ShadowToast.showedToast(expired), 15000));
        // After the refusal, the clipboard's first item must have no text left.
        ClipData left = RemoteRun.app().getSystemService(ClipboardManager.class).getPrimaryClip();
        assertNull(left.getItemAt(0).getText());
    }
}
