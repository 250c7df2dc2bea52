/*
 * Robolectric tests that drive the app's netdisk screens against a local netdisk whose files live
 * in a temporary folder and against a local device disk. The class setup fills that folder before
 * any test runs. Most tests go through signIn, which enables the service, completes the web
 * sign-in by hand and returns the netdisk screen. The tests then act on views and poll with
 * AppRun.until, checking files on both sides, the netdisk's task list and its xpan responses.
 * After each test every screen is closed.
 */
package com.zenribex.airdiskhdd.ui;

import static com.zenribex.airdiskhdd.setting.SettingsTest.button;
import static com.zenribex.airdiskhdd.setting.AddonsTest.ready;
import static com.zenribex.airdiskhdd.setting.SettingsTest.open;
import static com.zenribex.airdiskhdd.setting.SettingsTest.text;
import static com.zenribex.airdiskhdd.ui.FilesTest.popup;
import static com.zenribex.airdiskhdd.ui.FilesTest.row;
import static com.zenribex.airdiskhdd.ui.FilesTest.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.zenribex.airdiskhdd.AppRun;
import com.zenribex.airdiskhdd.BaseValue;
import com.zenribex.airdiskhdd.R;
import com.zenribex.airdiskhdd.server.OkHttpUtils;
import com.zenribex.airdiskhdd.setting.AddonsTest;
import com.zenribex.airdiskhdd.setting.BaiduNetDiskSettingActivity;
import com.zenribex.dmsdk.DMSdk;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.baidu.Baidu;
import standin.baidu.Pan;
import standin.device.AirDisk;

/** Baidu netdisk on the device, its screens started by their intents. */
@RunWith(RobolectricTestRunner.class)
public class BaiduTest {
    static {
        // Static initializers run in textual order, so the password property is set before
        // AirDisk.get() is first called for DISK below.
        System.setProperty("airdisk.device.password", AddonsTest.PASSWORD);
    }

    private static final File DISK = AirDisk.get().disk.dir;
    /**
     * FROM_PAN and TO_PAN are folder names taken as they stand: downloads land under FROM_PAN on
     * the device disk, and uploads land under TO_PAN on the netdisk.
     */
    private static final String FROM_PAN = "\u6765\u81ea\uff1a\u767e\u5ea6\u7f51\u76d8";
    private static final String TO_PAN = "\u6765\u81ea\uff1aAirDisk";
    /**
     * The clip's size and content; it is filled with 7s in setup, so a file of zeros of the right
     * length would still fail the Arrays.equals check.
     */
    private static final byte[] CLIP = new byte[300_000];

    @BeforeClass
    public static void netdisk() throws Exception {
        // Runs once per class, so every test sees the same netdisk folder, and files uploaded by
        // one test stay for the next.
        File pan = Files.createTempDirectory("airdisk-pan").toFile();
        System.setProperty("airdisk.baidu.dir", pan.getPath());
        // The transfer speed is capped through a system property so that transfers take measurable
        // time.
        System.setProperty("airdisk.baidu.speed", "200000");
        new File(pan, "movies").mkdirs();
        Arrays.fill(CLIP, (byte) 7);
        Files.write(new File(pan, "movies/clip.mp4").toPath(), CLIP);
        // The series file is 4,000,000 bytes, far larger than the 300,000-byte clip, so its
        // transfer is still running when the pause test clicks.
        Files.write(new File(pan, "movies/series.mkv").toPath(), new byte[4_000_000]);
    }

    /** A screen left open would log the next test's sign-in out on this test's expired token. */
    @After
    public void leaveScreens() {
        AppRun.closeAll();
    }

    @Test
    public void serviceSwitchIsKeptOnTheDevice() {
        Activity main = ready();
        // Forces the device setting off first, so the toggle's starting state does not depend on
        // earlier tests.
        DMSdk.getInstance().setBaiduNetDiskEnabled(0);
        Activity s = start(main, BaiduNetDiskSettingActivity.class);
        AppRun.run(500);
        assertFalse(((android.widget.CompoundButton) s.findViewById(R.id.verysync_ib_toogle)).isChecked());
        s.findViewById(R.id.verysync_ib_toogle).performClick();
        assertTrue(AppRun.until(() -> DMSdk.getInstance().getBaiduNetDiskEnabled() == 1, 5000));
        // A fresh screen must read the value back from the device, which shows the click was
        // stored there and not only in the first screen's view.
        Activity again = start(main, BaiduNetDiskSettingActivity.class);
        assertTrue(AppRun.until(() -> ((android.widget.CompoundButton) again.findViewById(R.id.verysync_ib_toogle)).isChecked(), 5000));
    }

    @Test
    public void signInBindsTheDeviceAndListsTheNetdisk() throws Exception {
        Activity disk = signIn(OauthActivity2.class);
        assertTrue(disk instanceof BaiduNetdiskActivity2);
        String token = DMSdk.getInstance().getBaiduNetDiskAccessToken();
        assertTrue(Baidu.get().pan.valid(token));
        assertEquals(OkHttpUtils.access_token, token);
        assertEquals(OkHttpUtils.device_id, DMSdk.getInstance().getBaiduNetDiskDeviceId());
        // The xpan checkbind call must report status "1" for the token and device id that the app
        // stored.
        assertEquals("1", xpan("device?method=checkbind&access_token=" + token + "&device_id=" + OkHttpUtils.device_id, "status"));
        assertTrue(AppRun.until(() -> row(disk, "movies") != null, 10000));
    }

    @Test
    public void netdiskFileIsDownloadedToTheDevice() throws Exception {
        Activity disk = signIn(OauthActivity2.class);
        pick(disk, "clip.mp4");
        disk.findViewById(R.id.btn_upload_baidu).performClick();
        // A downloaded file is expected under the FROM_PAN folder of the device disk, at the same
        // relative name.
        File got = new File(DISK, FROM_PAN + "/clip.mp4");
        assertTrue(AppRun.until(() -> got.length() == CLIP.length, 20000));
        assertTrue(Arrays.equals(CLIP, Files.readAllBytes(got.toPath())));
    }

    @Test
    public void deviceFileIsUploadedToANewNetdiskFolder() throws Exception {
        Files.write(new File(DISK, "photo.jpg").toPath(), "jpeg".getBytes());
        Activity local = open(signIn(OauthActivity2.class), R.id.ibtn_netdisk_upload);
        assertTrue(AppRun.until(() -> row(local, "photo.jpg") != null, 10000));
        // A long press selects the row, which is what the upload button then acts on.
        row(local, "photo.jpg").performLongClick();
        Activity folders = open(local, R.id.tv_baidu_upload_path);
        AppRun.run(1000);
        folders.findViewById(R.id.tv_baidu_create_folder_btn).performClick();
        // The folder name is typed into the latest dialog, and its right button confirms it.
        type(org.robolectric.shadows.ShadowDialog.getLatestDialog(), "Backup");
        button(R.id.udlg_btn_right).performClick();
        assertTrue(AppRun.until(() -> row(folders, "Backup") != null, 10000));
        row(folders, "Backup").performClick();
        AppRun.run(1000);
        folders.findViewById(R.id.btn_baidu_select).performClick();
        // Robolectric does not deliver activity results by itself, so the folder screen's result
        // code and intent are handed to the local screen by hand.
        shadowOf(local).receiveResult(folders.getIntent(), shadowOf(folders).getResultCode(), shadowOf(folders).getResultIntent());
        assertEquals("Backup", text(local, R.id.tv_baidu_upload_path));
        local.findViewById(R.id.btn_upload_baidu).performClick();
        File up = new File(Baidu.get().pan.dir, TO_PAN + "/Backup/photo.jpg");
        // "jpeg" is 4 bytes, so a length of 4 means the whole file arrived under TO_PAN/Backup.
        assertTrue(AppRun.until(() -> up.length() == 4, 20000));
    }

    @Test
    public void transferIsPausedResumedAndDeleted() throws Exception {
        Activity disk = signIn(OauthActivity2.class);
        pick(disk, "series.mkv");
        disk.findViewById(R.id.btn_upload_baidu).performClick();
        Activity tasks = open(disk, R.id.layout_task);
        // The netdisk's own task object; its status and done count are read directly to confirm
        // what the screen's buttons did.
        Pan.Task t = task("series.mkv");
        // the row acts on the status it shows: wait until it shows the transfer running (its speed)
        assertTrue(AppRun.until(() -> t.status == Pan.RUNNING && listRow(tasks, "series.mkv") != null
                && ((TextView) listRow(tasks, "series.mkv").findViewById(R.id.tv_file_speed)).getText().toString().endsWith("/s"), 10000));
        listRow(tasks, "series.mkv").findViewById(R.id.img_arrow).performClick();
        assertTrue(AppRun.until(() -> t.status == Pan.PAUSED, 5000));
        String paused = tasks.getString(R.string.DM_Netdisk_Task_Transfer_Pause);
        assertTrue(AppRun.until(() -> paused.contentEquals(((TextView) listRow(tasks, "series.mkv").findViewById(R.id.tv_file_size)).getText()), 5000));
        // done is captured while paused; after another second of running it must be unchanged, and
        // after resuming it must grow.
        long done = t.done;
        AppRun.run(1000);
        assertEquals(done, t.done);
        listRow(tasks, "series.mkv").findViewById(R.id.img_arrow).performClick();
        assertTrue(AppRun.until(() -> t.done > done, 5000));
        // edit mode from the menu: select the row and delete it
        tasks.findViewById(R.id.img_more).performClick();
        popup().findViewById(R.id.baidu_task_multiselect).performClick();
        View row = listRow(tasks, "series.mkv");
        // The row's parent is the ListView, because listRow climbs until the next parent is one;
        // its position is needed for performItemClick.
        ListView list = (ListView) row.getParent();
        list.performItemClick(row, list.getPositionForView(row), 0);
        ((View) list.getParent()).findViewById(R.id.btn_delect_baidu).performClick();
        button(R.id.udlg_btn_right).performClick();
        // Deletion must remove both the netdisk task and the visible row.
        assertTrue(AppRun.until(() -> task("series.mkv") == null && listRow(tasks, "series.mkv") == null, 10000));
    }

    @Test
    public void speedTrialThenTheVipPage() throws Exception {
        Activity tasks = open(signIn(OauthActivity2.class), R.id.layout_task);
        String trial = tasks.getString(R.string.DM_Netdisk_Task_Vip_Free_Trial_Icon);
        assertTrue(AppRun.until(() -> text(tasks, R.id.baidu_vip_open_ing).equals(trial), 10000));
        String left = xpan("nas?method=speedstatus&access_token=" + OkHttpUtils.access_token, "freq_cnt");
        tasks.findViewById(R.id.baidu_vip_open_ing).performClick();
        String buy = tasks.getString(R.string.DM_Netdisk_Task_Vip_Free_Trial_Icon2);
        assertTrue(AppRun.until(() -> text(tasks, R.id.baidu_vip_open_ing).equals(buy), 5000));
        // Using the trial must lower freq_cnt by exactly one, for example from 3 to 2.
        assertEquals(String.valueOf(Integer.parseInt(left) - 1),
                xpan("nas?method=speedstatus&access_token=" + OkHttpUtils.access_token, "freq_cnt"));
        Activity vip = open(tasks, R.id.baidu_vip_open_ing);
        assertTrue(vip instanceof OpenBaiduVipActivity);
        assertTrue(shadowOf((WebView) vip.findViewById(R.id.webView)).getLastLoadedUrl().startsWith("https://pan.baidu.com/wap/buy/center"));
    }

    @Test
    public void expiredSignInLeadsBackToSignIn() throws Exception {
        Activity disk = signIn(OauthActivity2.class);
        assertTrue(AppRun.until(() -> row(disk, "movies") != null, 10000));
        Baidu.get().pan.expire();
        row(disk, "movies").performClick();
        Activity[] next = {null};
        // next is a one-element array because a lambda can only capture effectively final
        // variables; the condition stores the screen it finds.
        assertTrue(AppRun.until(() -> (next[0] = AppRun.next()) != null, 10000));
        assertTrue(String.valueOf(next[0]), next[0] instanceof OauthActivity);
        // After the token expires, the app resets its stored access token to "0" and finishes the
        // netdisk screen.
        assertEquals("0", OkHttpUtils.access_token);
        assertTrue(disk.isFinishing());
    }

    @Test
    public void firstVersionScreensDownloadUploadAndListTasks() throws Exception {
        Files.write(new File(DISK, "notes.txt").toPath(), "v1".getBytes());
        Activity disk = signIn(OauthActivity.class);
        assertTrue(String.valueOf(disk), disk instanceof BaiduNetdiskActivity);
        pick(disk, "clip.mp4");
        disk.findViewById(R.id.btn_upload_baidu).performClick();
        File got = new File(DISK, FROM_PAN + "/clip.mp4");
        assertTrue(AppRun.until(() -> got.length() == CLIP.length, 20000));
        Activity tasks = open(disk, R.id.layout_task);
        assertTrue(tasks instanceof TaskListActivity);
        assertTrue(AppRun.until(() -> listRow(tasks, "clip.mp4") != null, 10000));
        Activity local = open(disk, R.id.ibtn_netdisk_upload);
        assertTrue(local instanceof LocalDiskActivity);
        assertTrue(AppRun.until(() -> row(local, "notes.txt") != null, 10000));
        row(local, "notes.txt").performLongClick();
        local.findViewById(R.id.btn_upload_baidu).performClick();
        File up = new File(Baidu.get().pan.dir, TO_PAN + "/notes.txt");
        // "v1" is 2 bytes; with the first-version screens the upload goes straight under TO_PAN
        // with no chosen folder.
        assertTrue(AppRun.until(() -> up.length() == 2, 20000));
    }

    // ---- helpers ----

    private static Activity start(Activity from, Class<? extends Activity> screen) {
        from.startActivity(new Intent(from, screen));
        // Starts the screen and returns AppRun.next(), which the tests use as the screen just
        // started.
        return AppRun.next();
    }

    /**
     * Connected, service on, then the sign-in screen the side menu opens (v1 for a device without
     * the netdisk-2 capability); the browser signs in and follows the redirect. The netdisk screen.
     */
    private static Activity signIn(Class<? extends Activity> oauth) throws Exception {
        Activity main = ready();
        if (oauth == OauthActivity.class) {
            // Clears bit 2 (value 4) of the capability flags, for example 7 becomes 3, so the side
            // menu picks the first-version sign-in.
            BaseValue.supportFucntionList2 &= ~(1 << 2);
        }
        // Enabling the service must return 0 before sign-in starts.
        assertEquals(0, DMSdk.getInstance().setBaiduNetDiskEnabled(1));
        Activity o = start(main, oauth);
        WebView w = o.findViewById(R.id.webView);
        // The URL the sign-in page loaded is fetched directly with redirects turned off, so the
        // 302 and its Location header can be read.
        HttpURLConnection c = (HttpURLConnection) new URL(shadowOf(w).getLastLoadedUrl()).openConnection();
        c.setInstanceFollowRedirects(false);
        assertEquals(302, c.getResponseCode());
        // The redirect target is passed to the WebView's client, as a browser would on redirect,
        // so the app can finish sign-in and open the netdisk screen.
        shadowOf(w).getWebViewClient().shouldOverrideUrlLoading(w, c.getHeaderField("Location"));
        Activity[] next = {null};
        assertTrue(AppRun.until(() -> (next[0] = AppRun.next()) != null, 10000));
        return next[0];
    }

    /** Opens movies and long-presses the file: selected. */
    private static void pick(Activity disk, String name) {
        // Waits for the folder row and then for the file row, because each listing loads
        // asynchronously.
        assertTrue(AppRun.until(() -> row(disk, "movies") != null, 10000));
        row(disk, "movies").performClick();
        assertTrue(AppRun.until(() -> row(disk, name) != null, 10000));
        row(disk, name).performLongClick();
        // A short run lets the selection settle before the caller presses the transfer button.
        AppRun.run(200);
    }

    private static Pan.Task task(String name) {
        // Searches only the netdisk's download tasks and returns the first match by exact name, or
        // null when there is none.
        return Baidu.get().pan.tasks(Pan.DOWNLOAD).stream().filter(t -> t.name.equals(name)).findFirst().orElse(null);
    }

    private static String xpan(String call, String field) throws Exception {
        // Sends a synchronous GET to the xpan path and returns one field of the JSON reply as a
        // string, or null if the field is absent.
        return com.alibaba.fastjson.JSON.parseObject(OkHttpUtils.getSync("https://pan.baidu.com/rest/2.0/xpan/" + call)).getString(field);
    }

    /** The task list row showing name, or null. */
    private static View listRow(Activity a, String name) {
        // From the first visible text match, climbs parents until the next parent is a ListView;
        // it returns null if none is found before the top.
        View hit = find(a.getWindow().getDecorView(), name);
        while (hit != null && !(hit.getParent() instanceof ListView)) {
            hit = hit.getParent() instanceof View ? (View) hit.getParent() : null;
        }
        return hit;
    }

    private static View find(View v, String text) {
        // A depth-first search for a shown TextView whose text equals the given text exactly; the
        // first match in child order wins.
        if (v instanceof TextView && v.isShown() && text.contentEquals(((TextView) v).getText())) {
            return v;
        }
        // The loop condition re-checks that v is a ViewGroup, so a leaf view skips the loop and
        // the method returns null.
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View hit = find(((ViewGroup) v).getChildAt(i), text);
            if (hit != null) {
                return hit;
            }
        }
        return null;
    }
}
