/*
 * Tests the file screens end to end. put() writes files directly into the device's disk directory,
 * and connect() launches the app and waits for disk1. Each test then taps, long-presses and types
 * through the visible views, then checks files on the disk or in the phone's download folder. Rows
 * are found by their shown text, with row() climbing from a matching TextView to its RecyclerView
 * item. Every wait is a polling AppRun.until with a time limit. The dialog and popup helpers act
 * on the latest dialog or popup Robolectric recorded, so they must follow the step that opens it.
 */
package com.zenribex.airdiskhdd.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.zenribex.airdiskhdd.AppRun;
import com.zenribex.airdiskhdd.R;
import com.zenribex.airdiskhdd.filemanager.FileOperationHelper;
import com.zenribex.airdiskhdd.view.GlobalPasswordDialog;
import com.zenribex.airdiskhdd.view.UDiskPasswordInputDialog;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;
import standin.device.AirDisk;

/** Files on the device: browse, open, download, copy, delete, details, share, rename, upload, My downloads. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h2000dp") // a tall screen: every row of a test's folder is in view
public class FilesTest {
    /**
     * Directory behind the device's disk1: files written here appear in the app's listings, and
     * the app's writes to the device land here.
     */
    private static final File DISK = AirDisk.get().disk.dir;

    @Test
    public void browseFoldersAndCategories() throws Exception {
        put("Browse/Sub/deep.txt", "x");
        put("Browse/report.pdf", "pdf");
        Activity main = connect();
        // Each open() taps a row and then waits for a row of the next screen, here disk1 into the
        // disk and Browse into that folder.
        open(main, "disk1", "Browse");
        open(main, "Browse", "report.pdf");
        assertNotNull(row(main, "Sub"));
        // Inside a folder the top row shows the folder's full device path; tapping it goes up, so
        // Browse shows again.
        open(main, "/tmp/mnt/disk1/Browse", "Browse");
        // The documents tab lists the documents of the whole disk.
        LinearLayout tabs = (LinearLayout) main.findViewById(R.id.main_tabs);
        // deep.txt, two levels down, must show in this tab too.
        tabs.getChildAt(4).performClick();
        assertTrue(AppRun.until(() -> row(main, "deep.txt") != null && row(main, "report.pdf") != null, 10000));
        // A document is fetched to the phone, then offered to the apps that open it.
        row(main, "report.pdf").performClick();
        Intent open = chooser();
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        assertEquals("application/pdf", open.getType());
        // The chooser's VIEW intent points at the copy fetched to the phone, whose bytes must
        // match the disk file.
        assertEquals("pdf", read(new File(open.getData().getPath())));
    }

    @Test
    public void downloadToPhone() throws Exception {
        put("dl.txt", "downloaded bytes");
        Activity main = connect();
        open(main, "disk1", "dl.txt");
        // The long-press puts the browser in edit mode with dl.txt selected, which the bottom
        // operation bar acts on.
        select(main, "dl.txt");
        main.findViewById(R.id.main_op_download).performClick();
        File got = new File(FileOperationHelper.getInstance().getDownloadPath(), "dl.txt");
        // holds() is polled because the file can exist before all its bytes are written.
        assertTrue(AppRun.until(() -> holds(got, "downloaded bytes"), 10000));
    }

    @Test
    public void copyToChosenFolder() throws Exception {
        put("cp.txt", "copy me");
        new File(DISK, "CopyDest").mkdirs();
        Activity main = connect();
        open(main, "disk1", "cp.txt");
        select(main, "cp.txt");
        main.findViewById(R.id.main_op_copy).performClick();
        Activity pick = AppRun.next();
        assertTrue(pick instanceof PathSelectActivity);
        AppRun.until(() -> row(pick, "disk1") != null, 5000);
        open(pick, "disk1", "CopyDest");
        assertEquals(null, row(pick, "cp.txt")); // folders only
        // CopyDest has no subfolders, so entering it shows only its own path row.
        open(pick, "CopyDest", "/tmp/mnt/disk1/CopyDest");
        pick.findViewById(R.id.files_btn_ok).performClick();
        assertTrue(AppRun.until(() -> holds(new File(DISK, "CopyDest/cp.txt"), "copy me"), 10000));
        // A copy leaves the source in place.
        assertTrue(new File(DISK, "cp.txt").exists());
    }

    @Test
    public void deleteAfterConfirming() throws Exception {
        put("Trash/gone.txt", "bye");
        Activity main = connect();
        open(main, "disk1", "Trash");
        select(main, "Trash");
        main.findViewById(R.id.main_op_delete).performClick();
        button(R.id.udlg_btn_right);
        // Both the folder on disk and its row must be gone, so the list was refreshed after the
        // delete.
        assertTrue(AppRun.until(() -> !new File(DISK, "Trash").exists() && row(main, "Trash") == null, 10000));
    }

    @Test
    public void detailsShareAndRenameFromAlbum() throws Exception {
        put("Album/a.jpg", "jpeg bytes");
        Activity album = album("Album");
        album.findViewById(R.id.layout_title_more).performClick();
        // The title's more popup switches the album to edit mode; select all then picks its single
        // picture.
        popup().findViewById(R.id.item_edit).performClick();
        album.findViewById(R.id.text_selectall).performClick();
        more(album, R.string.DM_Task_Details);
        assertTrue(AppRun.until(() -> dialogText().contains(album.getString(R.string.files_attr_name, "a.jpg")), 5000));
        // "jpeg bytes" is 10 bytes long, so the size line reads 10 B.
        assertTrue(dialogText(), dialogText().contains(album.getString(R.string.files_attr_size, "10 B")));
        button(R.id.udlg_btn_left);
        more(album, R.string.DM_Task_Share);
        Intent send = chooser();
        assertEquals(Intent.ACTION_SEND, send.getAction());
        // The shared stream URI must point at a phone-side file with the picture's bytes.
        assertEquals("jpeg bytes", read(new File(((Uri) send.getParcelableExtra(Intent.EXTRA_STREAM)).getPath())));
        more(album, R.string.DM_Task_Rename);
        type(ShadowDialog.getLatestDialog(), "renamed.jpg");
        button(R.id.udlg_btn_right);
        assertTrue(AppRun.until(() -> new File(DISK, "Album/renamed.jpg").exists(), 10000));
        // A rename, not a copy: the old name is gone.
        assertFalse(new File(DISK, "Album/a.jpg").exists());
    }

    @Test
    public void myDownloadsListsAndDeletes() throws Exception {
        File phone = new File(FileOperationHelper.getInstance().getDownloadPath(), "mine.txt");
        phone.getParentFile().mkdirs();
        // Written straight into the phone's download folder, so My downloads lists it without any
        // transfer.
        Files.write(phone.toPath(), "on the phone".getBytes());
        Activity downloads = myDownloads(connect());
        assertTrue(AppRun.until(() -> row(downloads, "mine.txt") != null, 5000));
        select(downloads, "mine.txt");
        downloads.findViewById(R.id.files_op_delete).performClick();
        button(R.id.udlg_btn_right);
        assertTrue(AppRun.until(() -> !phone.exists() && row(downloads, "mine.txt") == null, 5000));
    }

    @Test
    public void uploadPhonePictureFromMyDownloads() throws Exception {
        File phone = new File(FileOperationHelper.getInstance().getDownloadPath(), "up.jpg");
        phone.getParentFile().mkdirs();
        Files.write(phone.toPath(), "phone picture".getBytes());
        Activity downloads = myDownloads(connect());
        assertTrue(AppRun.until(() -> row(downloads, "up.jpg") != null, 5000));
        row(downloads, "up.jpg").performClick();
        AppRun.run(500);
        ShadowDialog.getLatestDialog().findViewById(R.id.iv_copy).performClick(); // picture viewer: to the device
        File onDisk = new File(DISK, "up.jpg");
        // The upload lands in the disk root.
        assertTrue(AppRun.until(() -> holds(onDisk, "phone picture"), 10000));
    }

    @Test
    public void nameClashesAskFirstAndRootIsNoTarget() throws Exception {
        put("same.txt", "device copy");
        put("Clash/same.txt", "old");
        File phone = new File(FileOperationHelper.getInstance().getDownloadPath(), "same.txt");
        phone.getParentFile().mkdirs();
        Files.write(phone.toPath(), "phone copy".getBytes());
        Activity main = connect();
        open(main, "disk1", "same.txt");
        select(main, "same.txt");
        main.findViewById(R.id.main_op_download).performClick();
        // Downloading onto an existing phone file asks first, with a dialog that names the file.
        assertTrue(AppRun.until(() -> ShadowDialog.getLatestDialog() != null && dialogText().contains("same.txt"), 5000));
        button(R.id.udlg_btn_left); // keep both
        File both = new File(phone.getParentFile(), "same(1).txt");
        // Keeping both gives the new file a (1) before the extension, while the phone's own file
        // keeps its content.
        assertTrue(AppRun.until(() -> holds(both, "device copy"), 10000));
        assertEquals("phone copy", read(phone));
        // Copy: the list of disks is no folder; into Clash, skipping leaves its file alone.
        select(main, "same.txt");
        main.findViewById(R.id.main_op_copy).performClick();
        Activity pick = AppRun.next();
        AppRun.until(() -> row(pick, "disk1") != null, 5000);
        pick.findViewById(R.id.files_btn_ok).performClick();
        // OK on the list of disks is refused with a toast, as that list is no folder.
        assertEquals(pick.getString(R.string.files_choose_folder), ShadowToast.getTextOfLatestToast());
        open(pick, "disk1", "Clash");
        open(pick, "Clash", "/tmp/mnt/disk1/Clash");
        pick.findViewById(R.id.files_btn_ok).performClick();
        // The clash dialog must still be showing before skip is pressed.
        assertTrue(AppRun.until(() -> dialogText().contains("same.txt") && ShadowDialog.getLatestDialog().isShowing(), 5000));
        button(R.id.udlg_btn_right); // skip
        AppRun.run(1000);
        assertEquals("old", read(new File(DISK, "Clash/same.txt")));
        // Skipping neither overwrote nor added anything: Clash still holds only its original file.
        assertEquals(1, new File(DISK, "Clash").list().length);
    }

    @Test
    public void renameRefusesTakenAndIllegalNames() throws Exception {
        put("Album2/p.jpg", "jpeg");
        put("Album2/taken.txt", "other");
        Activity album = album("Album2");
        album.findViewById(R.id.layout_title_more).performClick();
        popup().findViewById(R.id.item_edit).performClick();
        album.findViewById(R.id.text_selectall).performClick();
        more(album, R.string.DM_Task_Rename);
        type(ShadowDialog.getLatestDialog(), "taken.txt");
        button(R.id.udlg_btn_right);
        // A taken name is refused with a toast, and taken.txt keeps its content.
        assertTrue(AppRun.until(() -> album.getString(R.string.files_name_exists).equals(ShadowToast.getTextOfLatestToast()), 5000));
        more(album, R.string.DM_Task_Rename);
        Dialog dialog = ShadowDialog.getLatestDialog();
        type(dialog, "bad:name.jpg");
        button(R.id.udlg_btn_right);
        // An illegal character keeps the rename dialog open, with the error text inside it.
        assertTrue(dialog.isShowing());
        assertTrue(dialogText().contains(album.getString(R.string.DM_SetUI_Char_Illegal)));
        assertEquals("other", read(new File(DISK, "Album2/taken.txt")));
        assertTrue(new File(DISK, "Album2/p.jpg").exists());
    }

    @Test
    public void pagingStopsAtTheEmptyLastPage() throws Exception {
        // 205 files make the folder longer than one page; %03d names them f000 to f204 at equal
        // width.
        for (int i = 0; i < 205; i++) {
            put(String.format("Many/f%03d.txt", i), "x");
        }
        Activity main = connect();
        open(main, "disk1", "Many");
        open(main, "Many", "/tmp/mnt/disk1/Many");
        // The path row sits in the same RecyclerView as the files, so its parent is the list under
        // test.
        RecyclerView list = (RecyclerView) row(main, "/tmp/mnt/disk1/Many").getParent();
        assertEquals(201, list.getAdapter().getItemCount()); // the up row and one page of 200
        // Scrolling to the last loaded row fetches the next page with the remaining 5 files: 1 +
        // 205 = 206 items.
        list.scrollToPosition(200);
        assertTrue(AppRun.until(() -> list.getAdapter().getItemCount() == 206, 5000));
        // Reaching the end again asks for a page that is empty, and the count must stay at 206.
        list.scrollToPosition(205);
        AppRun.run(1500);
        assertEquals(206, list.getAdapter().getItemCount());
    }

    /** The browser's sort, by name, size and time, each both ways, reorders the list. */
    @Test
    public void sortByNameSizeAndTime() throws Exception {
        put("Sort/a.txt", "xxx");
        put("Sort/b.txt", "x");
        put("Sort/c.txt", "xx");
        // Modification times run c, a, b from oldest to newest, while the sizes are a 3, b 1 and c
        // 2 bytes.
        new File(DISK, "Sort/c.txt").setLastModified(1_000_000_000_000L);
        new File(DISK, "Sort/a.txt").setLastModified(1_100_000_000_000L);
        new File(DISK, "Sort/b.txt").setLastModified(1_200_000_000_000L);
        Activity main = connect();
        open(main, "disk1", "Sort");
        open(main, "Sort", "a.txt");
        int[] choices = {R.id.cb_name_aesc, R.id.cb_name_desc, R.id.cb_size_aesc, R.id.cb_size_desc, R.id.cb_time_aesc, R.id.cb_time_desc};
        // Expected first letters for each choice, e.g. size ascending is b(1) c(2) a(3) = bca, and
        // time descending is b, a, c = bac.
        String[] orders = {"abc", "cba", "bca", "acb", "cab", "bac"};
        for (int i = 0; i < choices.length; i++) {
            // The sort dialog is reopened for each choice and confirmed with its right button.
            main.findViewById(R.id.main_sort).performClick();
            Dialog sort = ShadowDialog.getLatestDialog();
            sort.findViewById(choices[i]).performClick();
            sort.findViewById(R.id.udlg_btn_right).performClick();
            String expect = orders[i];
            assertTrue(expect, AppRun.until(() -> expect.equals(order(main, "a.txt", "b.txt", "c.txt")), 5000));
        }
    }

    // ---- helpers ----

    /** The first letters of the named rows, in the order the list shows them. */
    private static String order(Activity a, String... names) {
        // TreeMap keys are adapter positions, so values come out in list order, e.g. positions
        // a=3, b=1, c=2 give "bca".
        java.util.TreeMap<Integer, String> byPosition = new java.util.TreeMap<>();
        for (String name : names) {
            View row = row(a, name);
            if (row == null) {
                // A row missing, as while the list reloads, yields an empty string so the caller's
                // wait keeps polling.
                return "";
            }
            byPosition.put(((RecyclerView) row.getParent()).getChildAdapterPosition(row), name.substring(0, 1));
        }
        return String.join("", byPosition.values());
    }

    static void put(String path, String text) throws Exception {
        File f = new File(DISK, path);
        f.getParentFile().mkdirs();
        Files.write(f.toPath(), text.getBytes());
    }

    static String read(File f) throws Exception {
        return new String(Files.readAllBytes(f.toPath()));
    }

    /** Whether f holds text yet: the device creates a file before it writes it. */
    static boolean holds(File f, String text) {
        try {
            return text.equals(read(f));
        } catch (Exception e) {
            // A missing or unreadable file counts as not yet holding the text.
            return false;
        }
    }

    /**
     * Phone on the device's Wi-Fi, app started from the launcher, disk shown. A device without
     * access password first gets one through the app's gate, then the app logs in with it again
     * (and remembers it).
     */
    static Activity connect() {
        AppRun.phoneOnWifi(AirDisk.get().name());
        Activity main = AppRun.launch(2000);
        assertTrue(AppRun.until(() -> row(main, "disk1") != null, 20000));
        // The extra half second lets a password gate that opens after the disk appears become the
        // latest dialog.
        AppRun.run(500);
        Dialog gate = ShadowDialog.getLatestDialog();
        // Only a showing UDiskPasswordInputDialog takes this path; otherwise the app is already
        // past the gate.
        if (gate instanceof UDiskPasswordInputDialog && gate.isShowing()) {
            type(gate, "files123");
            button(R.id.udlg_btn_right);
            // A one-slot array lets the lambda keep the activity it saw.
            Activity[] login = new Activity[1];
            // After the gate the app opens its password login screen, which must be a
            // GlobalPasswordDialog activity.
            assertTrue(AppRun.until(() -> (login[0] = AppRun.next()) instanceof GlobalPasswordDialog, 5000));
            ((EditText) login[0].findViewById(R.id.gpd_password)).setText("files123");
            login[0].findViewById(R.id.gpd_ok).performClick();
            // The login is done once that screen is finishing.
            assertTrue(AppRun.until(login[0]::isFinishing, 5000));
            AppRun.run(500);
        }
        return main;
    }

    /** Side menu, "My download" (the user allows storage access). */
    private static Activity myDownloads(Activity main) {
        // Storage permissions are granted beforehand so the download screen opens without a
        // request.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                "android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.READ_EXTERNAL_STORAGE");
        main.findViewById(R.id.layout_back).performClick();
        main.findViewById(R.id.rlyt_layout_menu_download).performClick();
        Activity downloads = AppRun.next();
        assertTrue(downloads instanceof MyDownloadActivity);
        return downloads;
    }

    /** The intent inside the app chooser the app opened last. */
    private static Intent chooser() {
        // getNextStartedActivity takes the intent off Robolectric's queue, so each call sees a
        // newer start.
        Intent[] started = new Intent[1];
        assertTrue(AppRun.until(() -> (started[0] = shadowOf(RuntimeEnvironment.getApplication())
                .getNextStartedActivity()) != null, 10000));
        assertEquals(Intent.ACTION_CHOOSER, started[0].getAction());
        // The intent the app wrapped inside the chooser.
        return started[0].getParcelableExtra(Intent.EXTRA_INTENT);
    }

    /** The album screen the picture tab opens (same Intent) for the folder Album. */
    private static Activity album(String folder) {
        connect();
        // The album screen is built directly with a PATH extra of the disk root plus the folder,
        // after connect() has set up the session.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DateImageActivity.class)
                .putExtra("PATH", AirDisk.get().disk.root + "/" + folder);
        Activity album = Robolectric.buildActivity(DateImageActivity.class, intent).setup().get();
        StickyListHeadersListView list = (StickyListHeadersListView) album.findViewById(R.id.folder_image_list);
        // Waits for at least one picture so the edit actions have something to select.
        assertTrue(AppRun.until(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0, 10000));
        return album;
    }

    static View popup() {
        // The latest PopupWindow Robolectric recorded, so call this after the click that shows it.
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
    }

    /** Bottom bar "more", then the popup's item with the given text. */
    private static void more(Activity a, int item) {
        a.findViewById(R.id.op_more).performClick();
        AppRun.run(200);
        View hit = find(popup(), a.getString(item));
        // Popup items are ListView rows; performItemClick reaches the list's item listener, which
        // a plain click on the row would not.
        ListView list = (ListView) hit.getParent();
        int pos = list.getPositionForView(hit);
        list.performItemClick(hit, pos, list.getItemIdAtPosition(pos));
        AppRun.run(300);
    }

    /** Taps the row named name, then waits until a row named expect shows. */
    static void open(Activity a, String name, String expect) {
        row(a, name).performClick();
        assertTrue(expect, AppRun.until(() -> row(a, expect) != null, 10000));
    }

    /** Long-press: edit mode with the row selected. */
    static void select(Activity a, String name) {
        assertTrue(AppRun.until(() -> row(a, name) != null, 5000));
        View row = row(a, name);
        // performLongClick returns false when no long-click listener handled it; a tap is used
        // instead.
        if (!row.performLongClick()) {
            row.performClick();
        }
        AppRun.run(200);
    }

    static void button(int id) {
        Dialog d = ShadowDialog.getLatestDialog();
        // Fails the test if the latest dialog was already dismissed, instead of clicking a hidden
        // view.
        assertTrue(d.isShowing());
        d.findViewById(id).performClick();
        AppRun.run(300);
    }

    static void type(Dialog d, String text) {
        // Takes the first EditText in the dialog's view tree, the name or password field in these
        // dialogs.
        EditText edit = AppRun.first(d.getWindow().getDecorView(), EditText.class);
        edit.setText(text);
    }

    static String dialogText() {
        Dialog d = ShadowDialog.getLatestDialog();
        StringBuilder sb = new StringBuilder();
        // Collects all TextView texts in tree order, one per line, so contains() checks can find
        // any label or message.
        texts(d.getWindow().getDecorView(), sb);
        return sb.toString();
    }

    private static void texts(View v, StringBuilder sb) {
        if (v instanceof TextView) {
            sb.append(((TextView) v).getText()).append('\n');
        }
        // The instanceof test in the loop condition ends the loop at once for views that are not
        // groups.
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            texts(((ViewGroup) v).getChildAt(i), sb);
        }
    }

    /** The list row showing name (in any file list of the screen), or null. */
    static View row(Activity a, String name) {
        View hit = find(a.getWindow().getDecorView(), name);
        // Climbs from the matching text to the view whose parent is a RecyclerView, the list item;
        // text outside any RecyclerView yields null.
        while (hit != null && !(hit.getParent() instanceof RecyclerView)) {
            hit = hit.getParent() instanceof View ? (View) hit.getParent() : null;
        }
        return hit;
    }

    private static View find(View v, String text) {
        // Hidden subtrees are skipped, so rows of closed menus or covered screens do not match.
        if (!v.isShown()) {
            return null;
        }
        // The main title can show a folder name and would match instead of the row, so it is
        // skipped; contentEquals compares styled text by its characters.
        if (v instanceof TextView && v.getId() != R.id.main_title && text.contentEquals(((TextView) v).getText())) {
            return v;
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View hit = find(((ViewGroup) v).getChildAt(i), text);
            if (hit != null) {
                return hit;
            }
        }
        return null;
    }
}
