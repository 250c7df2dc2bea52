/*
 * Walks three side-menu add-ons from off to on through the app's own screens. Each test calls
 * ready() to launch from WelcomeActivity and get past the device password. It then switches the
 * add-on off in DMSdk, so the menu entry first shows a dialog leading to its settings screen,
 * turns it on there and polls DMSdk with AppRun.until. Finally it opens the same menu entry again
 * and checks the page it loads. The Verysync test also answers the console's HTTP login through
 * the page's WebViewClient with the Auth handler, and checks each login with a direct request via
 * status().
 */
package com.zenribex.airdiskhdd.setting;

import static com.zenribex.airdiskhdd.setting.SettingsTest.button;
import static com.zenribex.airdiskhdd.setting.SettingsTest.open;
import static com.zenribex.airdiskhdd.setting.SettingsTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;

import com.tencent.smtt.export.external.interfaces.HttpAuthHandler;
import com.tencent.smtt.sdk.WebView;
import com.zenribex.airdiskhdd.AppRun;
import com.zenribex.airdiskhdd.R;
import com.zenribex.airdiskhdd.ui.BtDownloadActivity;
import com.zenribex.airdiskhdd.ui.MainActivity;
import com.zenribex.airdiskhdd.ui.VerysyncActivity;
import com.zenribex.airdiskhdd.ui.WelcomeActivity;
import com.zenribex.dmsdk.DMSdk;
import com.zenribex.dmsdk.model.DMBTEnabled;
import com.zenribex.dmsdk.model.DMThunderInfo;

import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.Base64;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import standin.device.AirDisk;

/** BitTorrent, Verysync and Thunder on the device, from the side menu. */
@RunWith(RobolectricTestRunner.class)
public class AddonsTest {
    /**
     * ready() types this into the password prompt, so it must equal the value published below as
     * the device's password.
     */
    public static final String PASSWORD = "addons1";

    static {
        // Set when the class loads, before any test calls ready(), since the device reads its
        // password when it starts.
        System.setProperty("airdisk.device.password", PASSWORD);
    }

    @Test
    public void bitTorrentOffLeadsToItsSwitchThenTheWebUi() {
        MainActivity main = ready();
        // Starting with BitTorrent off makes the menu click show the dialog whose right button
        // leads to the switch screen.
        DMSdk.getInstance().setBTEnabledStatus(0);
        main.findViewById(R.id.rlyt_layout_bt).performClick();
        Activity bt = open(button(R.id.udlg_btn_right));
        assertTrue(bt instanceof BTSettingActivity);
        String on = bt.getString(R.string.DM_Settings_Bt_Btn_On);
        // The button's label names the action it offers: while BitTorrent is off it reads the On
        // string, and once the status reads 1 it turns to the Off string.
        assertTrue(AppRun.until(() -> text(bt, R.id.switch_bt_setting_btn).equals(on), 5000));
        bt.findViewById(R.id.switch_bt_setting_btn).performClick();
        assertTrue(AppRun.until(() -> DMBTEnabled.getStatus(DMSdk.getInstance().getBTEnabledStatus()) == 1, 5000));
        String off = bt.getString(R.string.DM_Settings_Bt_Btn_Off);
        assertTrue(AppRun.until(() -> text(bt, R.id.switch_bt_setting_btn).equals(off), 5000));
        // With BitTorrent now on, the same menu entry goes straight to the download page.
        Activity web = open(main, R.id.rlyt_layout_bt);
        assertTrue(web instanceof BtDownloadActivity);
        // The URL is passed as the message so a failure shows it. Only the prefix is checked,
        // carrying the device ip and port 16800; the value after t= is left open.
        assertTrue(url(web, R.id.webView), url(web, R.id.webView).startsWith(
                "https://files.vendor.example/aria2/index.html?ip=" + AirDisk.get().ip + "&port=16800&t="));
        // a file chooser's answer with no page waiting for it (the screen was made anew) is dropped
        shadowOf(web).callOnActivityResult(BtDownloadActivity.FILECHOOSER_RESULTCODE_FOR_ANDROID_5, Activity.RESULT_CANCELED, null);
    }

    @Test
    public void verysyncConsoleAsksForItsLoginOnce() throws Exception {
        MainActivity main = ready();
        DMSdk.getInstance().setVerysyncEnabled(0);
        main.findViewById(R.id.rlyt_layout_menu_verysync).performClick();
        Activity setting = open(button(R.id.udlg_btn_right));
        assertTrue(setting instanceof VerysyncSettingActivity);
        AppRun.run(500);
        setting.findViewById(R.id.verysync_ib_toogle).performClick();
        assertTrue(AppRun.until(() -> DMSdk.getInstance().getVerysyncEnabled() == 1, 5000));
        // the notice, not to be shown again
        main.findViewById(R.id.rlyt_layout_menu_verysync).performClick();
        // The result is not clicked here: the call only waits for the notice dialog. Its checkbox
        // is then ticked so the notice is skipped on the next visit, and its right button opens
        // the console.
        button(R.id.udlg_btn_right);
        ((android.widget.CheckBox) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_check)).setChecked(true);
        WebView w = open(button(R.id.udlg_btn_right)).findViewById(R.id.webView);
        // The console page is served by the device on port 8886.
        assertEquals("http://" + AirDisk.get().ip + ":8886", w.getUrl());
        // A request without an Authorization header is refused with 401.
        assertEquals(401, status(w, null));
        // a wrong password is refused and the login asked again
        assertEquals(401, status(w, login(w, true, "admin", "wrong", false)));
        // With reuse false the dialog is shown again; the right login, remembered this time, gets
        // 200.
        assertEquals(200, status(w, login(w, false, "admin", "verysync", true)));
        // next time: no notice, and the remembered login answers
        Activity again = open(main, R.id.rlyt_layout_menu_verysync);
        assertTrue(again instanceof VerysyncActivity);
        // Auth(true) lets the app answer from its stored login with no dialog. If proceed were
        // never called, auth.login would stay null, the request would carry no header and get 401,
        // and the check would fail.
        Auth auth = new Auth(true);
        WebView w2 = again.findViewById(R.id.webView);
        w2.getWebViewClient().onReceivedHttpAuthRequest(w2, auth, AirDisk.get().ip, "Verysync");
        assertEquals(200, status(w2, auth.login));
    }

    @Test
    @Config(qualifiers = "zh-rCN")
    public void thunderTermsFolderSpeedQuotaThenItsPage() {
        MainActivity main = ready();
        DMSdk sdk = DMSdk.getInstance();
        // The current info is read, its status set to 0 and passed back, so the rest of what is
        // passed is as read.
        DMThunderInfo off = sdk.getThunderInfo();
        off.setStatus(0);
        sdk.setThunderInfo(off);
        main.findViewById(R.id.rlyt_layout_menu_thunder).performClick();
        Activity s = open(button(R.id.udlg_btn_right));
        assertTrue(s instanceof ThunderDownloadSettingActivity);
        AppRun.run(500);
        // The agreement link opens a screen whose WebView shows the page bundled in the app's
        // assets.
        assertEquals("file:///android_asset/agreement.html", url(open(s, R.id.tv_thunder_agreement), R.id.thunder_webView));
        s.findViewById(R.id.thunder_ib_toogle).performClick();
        // Turning Thunder on asks for confirmation first; status 1 is expected only after its
        // right button.
        button(R.id.udlg_btn_right).performClick();
        assertTrue(AppRun.until(() -> sdk.getThunderInfo().getStatus() == 1, 5000));
        s.findViewById(R.id.rl_download_info_set).performClick();
        AppRun.run(500);
        s.findViewById(R.id.rl_download_path).performClick();
        AppRun.run(1000);
        // The folder chooser is a bottom dialog expected to list exactly one folder, disk1 under
        // AirDisk.MNT.
        RecyclerView folders = ShadowDialog.getLatestDialog().findViewById(R.id.dialog_bottom_recycle_view);
        assertTrue(AppRun.until(() -> folders.getAdapter().getItemCount() == 1, 5000));
        // A RecyclerView creates its rows only when laid out, so it is measured and laid out at
        // 1080 by 1920 before getChildAt(0) can return the row.
        folders.measure(1080, 1920);
        folders.layout(0, 0, 1080, 1920);
        folders.getChildAt(0).performClick();
        assertEquals(AirDisk.MNT + "disk1", text(s, R.id.tv_download_path));
        // Speed up one step, disk quota down one step, then save; each click gets 100 ms to be
        // handled before the next.
        for (int id : new int[]{R.id.iv_speed_plus, R.id.iv_space_minus, R.id.btn_thunder_setting}) {
            s.findViewById(id).performClick();
            AppRun.run(100);
        }
        // Saving asks for confirmation. The new limits reach DMSdk only after it, seen as an
        // upload speed of 1000 and a quota of 90 GB.
        button(R.id.udlg_btn_right).performClick();
        assertTrue(AppRun.until(() -> sdk.getThunderInfo().getMaxUpSpeed() == 1000, 5000));
        DMThunderInfo info = sdk.getThunderInfo();
        assertEquals(AirDisk.MNT + "disk1", info.getDownloadDir());
        assertEquals(90, info.getMaxDiskUsageGB());
        // With Thunder on, the menu entry opens the page itself. Its address carries the device
        // uid and the version from the saved info, with an empty code.
        Activity page = open(main, R.id.rlyt_layout_menu_thunder);
        assertEquals("https://act-vip-ssl.xunlei.com/remote_wap/?biz=&sn=" + AirDisk.get().uid + "&ver=" + info.getVer() + "&code=",
                url(page, R.id.thunder_webView));
    }

    /**
     * From the launcher to the device's files; the app asks for the device's access password
     * (PASSWORD, read when the device starts) unless it remembers it.
     */
    public static MainActivity ready() {
        // The phone joins the Wi-Fi network named after the device before the app starts.
        AppRun.phoneOnWifi(AirDisk.get().name());
        Robolectric.buildActivity(WelcomeActivity.class).setup();
        // Runs the main looper 1600 ms ahead so the welcome screen moves on to MainActivity, which
        // AppRun.next then returns.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1600));
        MainActivity main = (MainActivity) AppRun.next();
        // A one-slot array, since the lambda below cannot assign a local variable.
        Activity[] login = {null};
        // Waits up to 30 s for either outcome: the main screen stops showing its check view
        // (connected with no prompt), or a new screen opens, taken as the password prompt. The
        // second test runs only while the view still shows.
        assertTrue(AppRun.until(() -> !main.checkViewIsShow() || (login[0] = AppRun.next()) != null, 30000));
        if (login[0] != null) {
            ((EditText) login[0].findViewById(R.id.gpd_password)).setText(PASSWORD);
            login[0].findViewById(R.id.gpd_ok).performClick();
            // After OK the main screen must leave its checking state within 10 s.
            assertTrue(AppRun.until(() -> !main.checkViewIsShow(), 10000));
        }
        return main;
    }

    private static String url(Activity a, int id) {
        return ((WebView) a.findViewById(id)).getUrl();
    }

    /** The browser asks the app for the console's login; the login dialog is filled in and confirmed. */
    private static String[] login(WebView w, boolean reuse, String user, String password, boolean remember) {
        // reuse is what the handler tells the WebViewClient about answering from stored
        // credentials.
        Auth auth = new Auth(reuse);
        w.getWebViewClient().onReceivedHttpAuthRequest(w, auth, AirDisk.get().ip, "Verysync");
        // Waiting for the dialog's right button first makes sure the login dialog exists before
        // its fields are read from the latest dialog.
        View ok = button(R.id.udlg_btn_right);
        Dialog d = ShadowDialog.getLatestDialog();
        ((EditText) d.findViewById(R.id.etbv_dialog_username).findViewById(R.id.et_input)).setText(user);
        ((EditText) d.findViewById(R.id.etbv_dialog_password).findViewById(R.id.et_input)).setText(password);
        ((android.widget.CheckBox) d.findViewById(R.id.dialog_verysync_check)).setChecked(remember);
        // Nothing may be sent before OK, so the login returned comes from what was typed.
        assertNull(auth.login);
        ok.performClick();
        // Holds {user, password} as given to proceed, or null if the app never called it.
        return auth.login;
    }

    /** The console's answer to the page request, with the login the app gave (or none). */
    private static int status(WebView w, String[] login) throws Exception {
        // A fresh connection to the page's current URL, made outside the WebView, so the status
        // shows what the console itself accepts.
        HttpURLConnection c = (HttpURLConnection) new URL(w.getUrl()).openConnection();
        if (login != null) {
            // Basic scheme: user and password joined by a colon (for example admin:verysync),
            // encoded as UTF-8, then Base64.
            c.setRequestProperty("Authorization", "Basic " + Base64.getEncoder().encodeToString(
                    (login[0] + ":" + login[1]).getBytes(StandardCharsets.UTF_8)));
        }
        return c.getResponseCode();
    }

    /** The browser's side of an HTTP login request. */
    private static class Auth implements HttpAuthHandler {
        private final boolean reuse;
        /**
         * Set by proceed; stays null if the app never answers with a login.
         */
        String[] login;

        Auth(boolean reuse) {
            this.reuse = reuse;
        }

        @Override
        public void proceed(String user, String password) {
            login = new String[]{user, password};
        }

        @Override
        public void cancel() {
            // Cancelling a login fails the test at once.
            assertFalse("cancelled", true);
        }

        @Override
        public boolean useHttpAuthUsernamePassword() {
            // Tells the client whether it may answer from remembered credentials.
            return reuse;
        }
    }
}
