/*
 * Runs the firmware upgrade and the app update check through the RemoteRun harness, with the
 * device and cloud versions set by system properties. Properties set once for the class make the
 * device offer firmware 1.1.0, spend 2 s upgrading and reboot at once. Each test starts RemoteRun
 * with storage permissions granted and closes it afterwards, clearing the cloud version the update
 * test sets. Steps poll with await, and dialogText returns an empty string when no dialog shows,
 * so those polls keep waiting instead of throwing.
 */
package com.zenribex.airdiskhdd.setting;

import static com.zenribex.airdiskhdd.RemoteRun.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.galmevia.util.SoftwareDownloadTask;
import com.zenribex.airdiskhdd.R;
import com.zenribex.airdiskhdd.RemoteRun;
import com.zenribex.airdiskhdd.ui.MainActivity;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.zip.ZipFile;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Firmware upgrade from Settings, and the app update check. */
@RunWith(RobolectricTestRunner.class)
public class FirmwareTest {

    @BeforeClass
    public static void device() {
        System.setProperty("airdisk.device.fw.new", "1.1.0");
        System.setProperty("airdisk.device.fw.seconds", "2");
        // Zero reboot delay keeps the reconnection after the upgrade inside the test's 40 s wait.
        System.setProperty("airdisk.device.reboot.seconds", "0");
    }

    @Before
    public void setUp() {
        RemoteRun.start();
        shadowOf(RemoteRun.app()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    @After
    public void tearDown() {
        RemoteRun.close();
        // Only the update test sets it; clearing it keeps it from reaching other tests.
        System.clearProperty("airdisk.cloud.version");
    }

    private static SettingsActivity openSettings() {
        RemoteRun.menu(R.id.rlyt_layout_menu_setting).performClick();
        // RemoteRun.screen holds the current screen, so the wait ends once Settings is on top.
        assertTrue(await(() -> RemoteRun.screen instanceof SettingsActivity, 5000));
        return (SettingsActivity) RemoteRun.screen;
    }

    private static String dialogText(int id) {
        Dialog d = ShadowDialog.getLatestDialog();
        // Empty when the latest dialog is missing, hidden or lacks the view, so the equals and
        // contains checks in the waits just stay false.
        TextView t = d == null || !d.isShowing() ? null : (TextView) d.findViewById(id);
        return t == null ? "" : t.getText().toString();
    }

    private static String menuFirmware() {
        return ((TextView) RemoteRun.menu(R.id.tv_set_fw_ver)).getText().toString();
    }

    @Test
    public void firmwareUpgradedFromSettings() {
        MainActivity main = RemoteRun.connectOnWifi();
        // Before the upgrade the side menu shows firmware 1.0.0 and the new-version tip.
        assertTrue(await(() -> menuFirmware().equals(main.getString(R.string.DM_Sidebar_FW_Version, "1.0.0"))
                && RemoteRun.menu(R.id.iv_layout_new_tips).getVisibility() == View.VISIBLE, 10000));
        SettingsActivity s = openSettings();
        assertTrue(await(() -> s.iv_setting_fw_new_version_notify.getVisibility() == View.VISIBLE, 10000));
        s.findViewById(R.id.sett_fw_update).performClick();
        // The offer names 1.1.0; its right button starts the upgrade, whose progress must rise
        // above 0.
        assertTrue(await(() -> dialogText(R.id.dialog_msg).contains("1.1.0"), 10000));
        ShadowDialog.getLatestDialog().findViewById(R.id.udlg_btn_right).performClick();
        assertTrue(await(() -> ShadowDialog.getLatestDialog().findViewById(R.id.dialog_progress) != null
                && ((ProgressBar) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_progress)).getProgress() > 0, 10000));
        String done = s.getString(R.string.DM_setting_getotaupgrade_successful_tips_content);
        assertTrue(await(() -> done.equals(dialogText(R.id.dialog_msg)), 20000));
        // Accepting the success dialog lets the device reboot. The app must reconnect and show
        // 1.1.0 within 40 s, and the tip then disappears.
        ShadowDialog.getLatestDialog().findViewById(R.id.udlg_btn_left).performClick();
        assertTrue(await(() -> !main.checkViewIsShow()
                && menuFirmware().equals(main.getString(R.string.DM_Sidebar_FW_Version, "1.1.0")), 40000));
        assertEquals(View.GONE, RemoteRun.menu(R.id.iv_layout_new_tips).getVisibility());
    }

    @Test
    public void appUpdateCheckedDownloadedAndHandedToTheInstaller() throws Exception {
        RemoteRun.connectOnWifi();
        SettingsActivity s = openSettings();
        // A cloud version of 1.0.0 yields the no-update toast.
        System.setProperty("airdisk.cloud.version", "1.0.0");
        s.findViewById(R.id.bt_sett_about_check_update_layout).performClick();
        String latest = s.getString(R.string.DM_Remind_Set_NoUpdate);
        assertTrue(await(() -> latest.equals(ShadowToast.getTextOfLatestToast()), 15000));

        System.setProperty("airdisk.cloud.version", "1.2.0");
        s.findViewById(R.id.bt_sett_about_check_update_layout).performClick();
        // A newer cloud version brings the update dialog, whose texts must include the version and
        // its notes.
        String notes = s.getString(R.string.DM_Update_Info, "1.2.0", "Version 1.2.0");
        assertTrue(await(() -> RemoteRun.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains(notes), 15000));
        ShadowDialog.getLatestDialog().findViewById(R.id.udlg_btn_right).performClick();
        // RemoteRun.OUTSIDE collects intents sent out of the app; the install is the ACTION_VIEW
        // among them.
        assertTrue(await(() -> RemoteRun.OUTSIDE.stream().anyMatch(i -> Intent.ACTION_VIEW.equals(i.getAction())), 15000));
        Intent install = RemoteRun.OUTSIDE.stream().filter(i -> Intent.ACTION_VIEW.equals(i.getAction())).findFirst().get();
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertTrue(install.getData().toString().endsWith("AirDisk-1.2.0.apk"));
        // The downloaded APK is opened as a zip, and its version.txt must read 1.2.0.
        File apk = new File(SoftwareDownloadTask.OTAUPGRADE_FILEPATH, "AirDisk-1.2.0.apk");
        try (ZipFile zip = new ZipFile(apk)) {
            assertEquals("1.2.0", new String(readAll(zip.getInputStream(zip.getEntry("version.txt"))), StandardCharsets.UTF_8));
        }
    }

    private static byte[] readAll(java.io.InputStream in) throws java.io.IOException {
        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
        byte[] b = new byte[4096];
        // read returns -1 at the end of the stream, which ends the loop; each chunk is appended as
        // it is read.
        for (int n; (n = in.read(b)) > 0; ) {
            out.write(b, 0, n);
        }
        return out.toByteArray();
    }
}
