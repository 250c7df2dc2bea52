/*
 * Tests the Settings hub and the device screens it opens, and provides helpers that other tests
 * import statically. connected puts the phone on the device's Wi-Fi and launches the app.
 * settings, open and button then move through the UI: each one taps or waits through AppRun.until
 * for the next activity or dialog, and hands the found object out through a one-element array.
 * Tests change the device through DMSdk and check it through AirDisk.get(). restoreDevice runs
 * after each test to clear the password and turn Samba off, so later tests meet both reset.
 */
package com.zenribex.airdiskhdd.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.zenribex.airdiskhdd.AppRun;
import com.zenribex.airdiskhdd.BaseValue;
import com.zenribex.airdiskhdd.R;
import com.zenribex.airdiskhdd.db.DMDevicePasswordDB;
import com.zenribex.airdiskhdd.filemanager.FileOperationHelper;
import com.zenribex.airdiskhdd.ui.MainActivity;
import com.zenribex.airdiskhdd.utils.AndroidConfig;
import com.zenribex.airdiskhdd.utils.MD5Tools;
import com.zenribex.dmsdk.DMSdk;
import com.zenribex.dmsdk.model.DMSetSambaInfo;

import java.io.File;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import standin.cloud.Cloud;
import standin.device.AirDisk;

/** The Settings hub and the device screens it opens. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    /** The phone joins the device's Wi-Fi and the app, started from the launcher, connects. */
    public static MainActivity connected() {
        // The phone joins the Wi-Fi network named after the device.
        AppRun.phoneOnWifi(AirDisk.get().name());
        MainActivity main = (MainActivity) AppRun.launch(1000);
        // The main screen's connect view hides once the app is connected; up to 30 s is allowed.
        assertTrue("connected", AppRun.until(() -> !main.checkViewIsShow(), 30000));
        return main;
    }

    /** Settings, opened from the side menu. */
    public static SettingsActivity settings() {
        // Each call connects again before opening Settings, so tests that use it need no separate
        // connection step.
        return (SettingsActivity) open(connected(), R.id.rlyt_layout_menu_setting);
    }

    /**
     * Looks the view up by id in the given screen, then taps it through the View overload.
     */
    public static Activity open(Activity from, int id) {
        return open(from.findViewById(id));
    }

    /** Taps the view and returns the screen it starts. */
    public static Activity open(View tap) {
        // The tap comes first, then AppRun.next is polled for up to 10 s; the first non-null
        // activity is the screen the tap started, and if none arrives the assertion fails.
        tap.performClick();
        Activity[] next = {null};
        assertTrue("opened", AppRun.until(() -> (next[0] = AppRun.next()) != null, 10000));
        return next[0];
    }

    /**
     * The view must be a TextView, or the cast throws.
     */
    public static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /**
     * Sets the EditText's text directly, with no key events.
     */
    public static void type(Activity a, int id, String s) {
        ((EditText) a.findViewById(id)).setText(s);
    }

    /** The dialog on screen that has this button. */
    public static View button(int id) {
        // Polls the latest dialog for up to 5 s. It must be showing and must contain the id, so a
        // dismissed earlier dialog with the same button does not count.
        View[] b = {null};
        assertTrue(AppRun.until(() -> {
            Dialog d = ShadowDialog.getLatestDialog();
            return d != null && d.isShowing() && (b[0] = d.findViewById(id)) != null;
        }, 5000));
        return b[0];
    }

    @After
    public void restoreDevice() {
        // Clears the device password and disables Samba through the SDK after every test, undoing
        // what the password and Samba tests change.
        DMSdk sdk = DMSdk.getInstance();
        sdk.setPassword("");
        DMSetSambaInfo off = new DMSetSambaInfo();
        off.enable = 0;
        sdk.setSambaInfo(off);
    }

    @Test
    public void hubShowsTheDeviceSettings() {
        MainActivity main = connected();
        // Samba is switched on through the SDK before Settings opens; the SDK call must return 0.
        DMSetSambaInfo on = new DMSetSambaInfo();
        on.enable = 1;
        assertEquals(0, DMSdk.getInstance().setSambaInfo(on));
        SettingsActivity s = (SettingsActivity) open(main, R.id.rlyt_layout_menu_setting);
        String onText = s.getString(R.string.DM_Settins_Ancillary_Functions_Bt_Status_On);
        // The Samba row fills in after the screen opens, so it is awaited; the rows read after it
        // are checked at once.
        assertTrue(AppRun.until(() -> text(s, R.id.tv_samba_status).equals(onText), 5000));
        // No password has been set on the device, so the password row shows the Not set string.
        assertEquals(s.getString(R.string.DM_Setting_Access_Password_Notset), text(s, R.id.tv_device_statu));
        assertEquals(onText, text(s, R.id.tv_intelligent_status));
        // These rows must all be visible, while the two rows after the loop must be gone.
        for (int row : new int[]{R.id.layout_wifi, R.id.bt_sett_info_layout, R.id.rl_sett_connected_device_info,
                R.id.sett_udisk_layout, R.id.rlty_sett_password, R.id.bt_sett_faq_layout}) {
            assertEquals(View.VISIBLE, s.findViewById(row).getVisibility());
        }
        assertEquals(View.GONE, s.findViewById(R.id.baidunetdisk_sett_layout).getVisibility());
        assertEquals(View.GONE, s.findViewById(R.id.thunder_sett_layout).getVisibility());
    }

    @Test
    public void clearCacheEmptiesTheCacheFolder() throws Exception {
        // A 1536-byte file in the app's cache folder: 1536 / 1024 = 1.5, shown with two decimals
        // as 1.50 KB.
        File cached = new File(FileOperationHelper.getInstance().getCachePath(), "photo.jpg");
        // Creates the cache folder if it is missing, so the write has a parent directory.
        cached.getParentFile().mkdirs();
        Files.write(cached.toPath(), new byte[1536]);
        SettingsActivity s = settings();
        assertTrue(AppRun.until(() -> text(s, R.id.sett_cacheclear_size).equals("1.50 KB"), 5000));
        s.findViewById(R.id.sett_cacheclear_layout).performClick();
        // After clearing, the size reads 0 B, the file is gone and a success toast was the last
        // one shown.
        assertTrue(AppRun.until(() -> text(s, R.id.sett_cacheclear_size).equals("0 B"), 10000));
        assertFalse(cached.exists());
        assertEquals(s.getString(R.string.DM_Remind_Clear_Success), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void deviceInfoShowsAndCopiesTheCode() {
        Activity info = open(settings(), R.id.bt_sett_info_layout);
        // Cloud.bcOf gives the code the Device Info screen is expected to show.
        String bc = Cloud.bcOf(AirDisk.get());
        assertTrue(AppRun.until(() -> text(info, R.id.text_wifi_ssid).equals(AirDisk.get().name()), 5000));
        assertTrue(AppRun.until(() -> text(info, R.id.tv_bc_code).equals(bc), 5000));
        // The copy button must put exactly that code on the clipboard as its first item.
        info.findViewById(R.id.tv_bc_code_copy_btn).performClick();
        ClipboardManager cm = RuntimeEnvironment.getApplication().getSystemService(ClipboardManager.class);
        assertEquals(bc, cm.getPrimaryClip().getItemAt(0).getText().toString());
    }

    @Test
    public void connectedClientsListThePhone() {
        Activity users = open(settings(), R.id.rl_sett_connected_device_info);
        RecyclerView list = users.findViewById(R.id.device_user_recyclerView);
        // Only the phone is connected, so the list holds exactly one item.
        assertTrue(AppRun.until(() -> list.getAdapter().getItemCount() == 1, 5000));
        // A RecyclerView creates no child views until it is measured and laid out; 1080 x 1920
        // gives the single row room.
        list.measure(1080, 1920);
        list.layout(0, 0, 1080, 1920);
        // The row's name must match the phone model that AndroidConfig reports.
        assertEquals(AndroidConfig.getPhoneModel(), ((TextView) list.getChildAt(0).findViewById(R.id.settings_client_name)).getText().toString());
    }

    @Test
    public void setPasswordIsNeededForTheNextLogin() {
        // With no old password set, the new and confirm fields are enough, and the screen finishes
        // once the change succeeds.
        Activity p = open(settings(), R.id.rlty_sett_password);
        type(p, R.id.settings_pwd_new, "secret1");
        type(p, R.id.settings_pwd_confirm, "secret1");
        p.findViewById(R.id.settings_pwd_ok).performClick();
        assertTrue(AppRun.until(p::isFinishing, 5000));
        // The device now refuses the empty password and accepts the new one.
        assertFalse(AirDisk.get().passwordOk(""));
        assertTrue(AirDisk.get().passwordOk("secret1"));
        // the phone keeps it for its next login
        assertEquals("secret1", DMDevicePasswordDB.getInstance().getDevicePasswordBeanByMac(BaseValue.mac).password);
    }

    @Test
    public void passwordChangeRulesAreEnforced() {
        MainActivity main = connected();
        // The password is set through the SDK as the MD5 of old-pw, while the screen's fields
        // below take it as plain text.
        assertEquals(0, DMSdk.getInstance().setPassword(MD5Tools.toMD5("old-pw")));
        SettingsActivity s = (SettingsActivity) open(main, R.id.rlyt_layout_menu_setting);
        String set = s.getString(R.string.DM_Setting_Access_Password_Set);
        assertTrue(AppRun.until(() -> text(s, R.id.tv_device_statu).equals(set), 5000));
        Activity p = open(s, R.id.rlty_sett_password);
        // Because a password is now set, the old-password field is shown.
        assertEquals(View.VISIBLE, p.findViewById(R.id.settings_pwd_old).getVisibility());
        type(p, R.id.settings_pwd_old, "old-pw");
        type(p, R.id.settings_pwd_new, "new-pw");
        // Confirm differs from new by one letter, so the mismatch error appears right after the
        // tap, with no wait.
        type(p, R.id.settings_pwd_confirm, "new-px");
        p.findViewById(R.id.settings_pwd_ok).performClick();
        assertEquals(p.getString(R.string.DM_SetUI_Password_Unmatched), text(p, R.id.settings_pwd_error));
        // With confirm corrected but the old password wrong, the device refuses; the error comes
        // back asynchronously and old-pw still works afterwards.
        type(p, R.id.settings_pwd_old, "wrong");
        type(p, R.id.settings_pwd_confirm, "new-pw");
        p.findViewById(R.id.settings_pwd_ok).performClick();
        String wrong = p.getString(R.string.DM_Access_Password_Wrong);
        assertTrue(AppRun.until(() -> text(p, R.id.settings_pwd_error).equals(wrong), 5000));
        assertTrue(AirDisk.get().passwordOk("old-pw"));
        // Only with the right old password and matching new fields does the screen finish and the
        // device accept new-pw.
        type(p, R.id.settings_pwd_old, "old-pw");
        p.findViewById(R.id.settings_pwd_ok).performClick();
        assertTrue(AppRun.until(p::isFinishing, 5000));
        assertTrue(AirDisk.get().passwordOk("new-pw"));
    }

    @Test
    public void sambaAsksForAPasswordFirst() {
        Activity samba = open(settings(), R.id.layout_samba);
        String on = samba.getString(R.string.DM_Settings_Samba_Btn_On);
        // Samba starts off, so the switch label names the On action.
        assertTrue(AppRun.until(() -> text(samba, R.id.samba_setting_switch_btn).equals(on), 5000));
        samba.findViewById(R.id.samba_setting_switch_btn).performClick();
        // Switching on while no password is set opens a dialog; its dialog_ok_two button leads to
        // the password screen, and Samba stays off (status 0) in the meantime.
        Activity p = open(button(R.id.dialog_ok_two));
        assertEquals(0, DMSdk.getInstance().getSambaInfo().status);
        type(p, R.id.settings_pwd_new, "smb-pw");
        type(p, R.id.settings_pwd_confirm, "smb-pw");
        p.findViewById(R.id.settings_pwd_ok).performClick();
        assertTrue(AppRun.until(p::isFinishing, 5000));
        // With a password now set, the same tap turns Samba on: status 1, the label switches to
        // Off, and the server info block is shown.
        samba.findViewById(R.id.samba_setting_switch_btn).performClick();
        String off = samba.getString(R.string.DM_Settings_Samba_Btn_Off);
        assertTrue(AppRun.until(() -> text(samba, R.id.samba_setting_switch_btn).equals(off), 5000));
        assertEquals(1, DMSdk.getInstance().getSambaInfo().status);
        assertEquals(View.VISIBLE, samba.findViewById(R.id.llyt_server_info).getVisibility());
        // A third tap turns Samba off again, back to status 0.
        samba.findViewById(R.id.samba_setting_switch_btn).performClick();
        assertTrue(AppRun.until(() -> text(samba, R.id.samba_setting_switch_btn).equals(on), 5000));
        assertEquals(0, DMSdk.getInstance().getSambaInfo().status);
    }
}
