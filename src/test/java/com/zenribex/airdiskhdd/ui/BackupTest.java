/*
 * Tests automatic photo backup, the album choice, and contacts backup, restore and history against
 * the device's disk. Before each test, freshPhone grants storage and contacts permissions, reports
 * 80 % battery and empties the stored backup settings. RxJava's computation scheduler is replaced
 * by a TestScheduler, so the service's minute timer moves only when a test advances clock.
 * Robolectric records started services without running them, so until and runServices run
 * AutoBackupService through a ServiceController whenever the app starts it, and stopBackupService
 * takes it through its stop request after every test. Backups are expected under airdisk/ and
 * Build.MODEL on the device disk, and contacts come from the nested provider, which keeps them in
 * an in-memory SQLite database.
 */
package com.zenribex.airdiskhdd.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ContentProvider;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Environment;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.provider.ContactsContract.Data;
import android.provider.ContactsContract.RawContacts;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.zenribex.airdiskhdd.AppRun;
import com.zenribex.airdiskhdd.BaseValue;
import com.zenribex.airdiskhdd.R;
import com.zenribex.airdiskhdd.db.BackupSelectFolderRecordByMacDB;
import com.zenribex.airdiskhdd.db.BackupSettingDB;
import com.zenribex.airdiskhdd.model.BakSetBean;
import com.zenribex.airdiskhdd.service.AutoBackupService;
import com.zenribex.airdiskhdd.utils.SPUtils;
import com.zenribex.airdiskhdd.view.MsgWidthCheckBoxDialog;
import com.zenribex.airdiskhdd.view.UDiskBaseDialog;

import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.TestScheduler;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import javax.imageio.ImageIO;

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
import org.robolectric.shadows.ShadowToast;

import standin.device.AirDisk;

/** Automatic photo backup, album choice, contacts backup / restore / history. */
@RunWith(RobolectricTestRunner.class)
public class BackupTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * The phone's external storage, where the test photos and folders are placed.
     */
    private final File ext = Environment.getExternalStorageDirectory();
    /**
     * Where backups must land: airdisk/ plus the phone model, under the device's disk folder.
     */
    private final File dest = new File(AirDisk.get().disk.dir, "airdisk/" + Build.MODEL);
    /** The clock of the service's one-minute timer. */
    private final TestScheduler clock = new TestScheduler();
    /**
     * Built on the first start request and reused afterwards, so every start reaches the same
     * service instance.
     */
    private ServiceController<AutoBackupService> service;
    /**
     * Start ids keep increasing across calls, as Android numbers successive starts of a service.
     */
    private int startId;

    @Before
    public void freshPhone() {
        shadowOf(app).grantPermissions("android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE",
                "android.permission.READ_CONTACTS", "android.permission.WRITE_CONTACTS");
        // 80 is above the 20 % limit, so battery holds nothing back unless a test lowers it.
        battery(80);
        // Every computation scheduler the app asks for becomes clock, so timed work waits for
        // advanceTimeBy.
        RxJavaPlugins.setComputationSchedulerHandler(s -> clock);
        BackupSettingDB.getInstance().deleteDB();
        // Also clears the chosen folders for this device, which that table keys by the MAC in
        // upper case.
        BackupSelectFolderRecordByMacDB.getInstance().deleteBackupFoldersByMac(AirDisk.get().mac.toUpperCase());
    }

    @After
    public void stopBackupService() {
        // After the stop request, queued starts are delivered, and the built service, if any, gets
        // one more start with an empty intent.
        AutoBackupService.stopService();
        runServices();
        if (service != null) {
            service.withIntent(new Intent()).startCommand(0, ++startId);
        }
        // Puts RxJava's default schedulers back so the TestScheduler is not used by later test
        // classes.
        RxJavaPlugins.reset();
    }

    /** Auto backup on, album chosen; the app backs up new photos by itself, each one once. */
    @Test
    public void autoBackupCopiesNewPhotosOnce() throws Exception {
        File cam = new File(ext, "DCIM/Camera");
        jpeg(new File(cam, "AUTO_1.jpg"), 1);
        jpeg(new File(cam, "AUTO_2.jpg"), 2);
        MainActivity main = connect();
        assertEquals(View.GONE, main.findViewById(R.id.rlyt_layout_menu_backup_manual).getVisibility());
        AutoBackupActivity auto = open(main, R.id.rlyt_layout_menu_backup_auto, AutoBackupActivity.class);
        auto.findViewById(R.id.sb_open_auto_backup).performClick();
        // Turning auto backup on asks for confirmation; tapping its right button stores autoBak 1.
        assertTrue(((UDiskBaseDialog) ShadowDialog.getLatestDialog()).getRightBtn().isShown());
        ((UDiskBaseDialog) ShadowDialog.getLatestDialog()).getRightBtn().performClick();
        assertEquals(1, setting().autoBak);
        // With auto backup on, the low-battery option row appears.
        assertEquals(View.VISIBLE, auto.findViewById(R.id.rtly_unbackup_on_lowpower).getVisibility());
        chooseAlbum(auto, "Camera");

        // the phone leaves the device's Wi-Fi and comes back: the app reconnects and backs up by itself
        phoneOffWifi();
        AppRun.phoneOnWifi(AirDisk.get().name());
        // Allows 40 s for reconnecting and copying both photos.
        assertTrue(until(() -> new File(dest, "AUTO_1.jpg").isFile() && new File(dest, "AUTO_2.jpg").isFile(), 40000));
        NotificationManager nm = app.getSystemService(NotificationManager.class);
        // Notification 11231 carries the count in its title: two files here.
        assertTrue(until(() -> shadowOf(nm).getNotification(11231) != null, 5000));
        assertEquals("Backup finished: 2 files", shadowOf(nm).getNotification(11231).extras.getCharSequence(Notification.EXTRA_TITLE).toString());

        // a minute later the service looks again: only the new photo goes
        jpeg(new File(cam, "AUTO_3.jpg"), 3);
        // Advancing the test clock one minute fires the service's timer, which picks up AUTO_3.
        clock.advanceTimeBy(1, TimeUnit.MINUTES);
        assertTrue(until(() -> new File(dest, "AUTO_3.jpg").isFile(), 20000));
        // Another minute with nothing new, then three seconds of running, must still leave exactly
        // three AUTO_ files, so no photo was copied twice.
        clock.advanceTimeBy(1, TimeUnit.MINUTES);
        until(() -> false, 3000);
        assertEquals(Arrays.asList("AUTO_1.jpg", "AUTO_2.jpg", "AUTO_3.jpg"), names(dest, "AUTO_"));
    }

    /** Auto backup gates: below 20 % battery the automatic run waits; on mobile data "start" asks first. */
    @Test
    public void backupHeldBackOnLowBatteryAndMobileData() throws Exception {
        File cam = new File(ext, "DCIM/Camera");
        jpeg(new File(cam, "LOW_1.jpg"), 11);
        // 15 % is below the 20 % limit in this test's description.
        battery(15);
        MainActivity main = connect();
        AutoBackupActivity auto = open(main, R.id.rlyt_layout_menu_backup_auto, AutoBackupActivity.class);
        chooseAlbum(auto, "Camera");
        // Auto backup is switched on after the album is chosen, and its confirmation is accepted.
        auto.findViewById(R.id.sb_open_auto_backup).performClick();
        ((UDiskBaseDialog) ShadowDialog.getLatestDialog()).getRightBtn().performClick();
        phoneOffWifi();
        AppRun.phoneOnWifi(AirDisk.get().name());
        // The service listing LOW_1.jpg shows it ran; two more seconds with no copy show the low
        // battery held the copy back.
        assertTrue(until(() -> AutoBackupService.selectedBackupFilesList != null
                && AutoBackupService.selectedBackupFilesList.stream().anyMatch(f -> f.mName.equals("LOW_1.jpg")), 20000));
        until(() -> false, 2000);
        assertFalse(new File(dest, "LOW_1.jpg").exists());

        // Tapping the low-power switch stores lowPower 0, which lifts the hold, and the next timer
        // tick copies the photo.
        auto.findViewById(R.id.sb_backup_on_lowpower).performClick();
        assertEquals(0, setting().lowPower);
        clock.advanceTimeBy(1, TimeUnit.MINUTES);
        assertTrue(until(() -> new File(dest, "LOW_1.jpg").isFile(), 20000));

        // on mobile data, "start backup" warns; giving up starts nothing, going on backs up
        jpeg(new File(cam, "LOW_2.jpg"), 12);
        // The active network now reports a connected mobile link.
        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED));
        auto.findViewById(R.id.button_start).performClick();
        MsgWidthCheckBoxDialog warn = (MsgWidthCheckBoxDialog) ShadowDialog.getLatestDialog();
        assertEquals(app.getString(R.string.DM_Remotely_Connect_4G_No_Wi_Fi),
                ((TextView) warn.getCustomView().findViewById(R.id.dialog_msg)).getText().toString());
        // The left button gives up: a second later no service has been started.
        warn.getLeftBtn().performClick();
        AppRun.run(1000);
        assertNull(shadowOf(app).getNextStartedService());
        auto.findViewById(R.id.button_start).performClick();
        warn = (MsgWidthCheckBoxDialog) ShadowDialog.getLatestDialog();
        // The dialog's checkbox is ticked before the right button goes on with the backup.
        warn.setChecked(true);
        warn.getRightBtn().performClick();
        assertTrue(until(() -> new File(dest, "LOW_2.jpg").isFile(), 20000));
        // Waits for the button to read Start again before the next tap; the result of this wait is
        // not asserted.
        until(() -> auto.getString(R.string.DM_Backup_Start_Button).contentEquals(
                ((TextView) auto.findViewById(R.id.button_start)).getText()), 5000);
        // A later start tap on mobile data shows no new dialog: the latest dialog is still the
        // same one.
        auto.findViewById(R.id.button_start).performClick();
        assertTrue(ShadowDialog.getLatestDialog() == warn);
        // Each photo was copied exactly once.
        assertEquals(Arrays.asList("LOW_1.jpg", "LOW_2.jpg"), names(dest, "LOW_"));
    }

    /** Only folders with photos or videos are offered; the choice and the kinds are kept and used. */
    @Test
    public void albumChoiceListsMediaFoldersAndIsUsed() throws Exception {
        // Photos and videos in DCIM/Camera and Pictures/Shots, a text-only Download folder, one
        // photo under Android/data and one in the hidden .thumbs folder; only the first two
        // folders may be listed.
        jpeg(new File(ext, "DCIM/Camera/ALB_1.jpg"), 21);
        Files.write(new File(ext, "DCIM/Camera/ALB_2.mp4").toPath(), new byte[5000]);
        jpeg(new File(ext, "Pictures/Shots/ALB_3.jpg"), 23);
        Files.write(new File(ext, "Pictures/Shots/ALB_4.mp4").toPath(), new byte[6000]);
        new File(ext, "Download").mkdirs();
        Files.write(new File(ext, "Download/notes.txt").toPath(), new byte[3000]);
        jpeg(new File(ext, "Android/data/app/ALB_5.jpg"), 25);
        jpeg(new File(ext, ".thumbs/ALB_6.jpg"), 26);
        MainActivity main = connect();
        AutoBackupActivity auto = open(main, R.id.rlyt_layout_menu_backup_auto, AutoBackupActivity.class);
        auto.findViewById(R.id.cb_album).performClick();
        AlbumBackupActivity album = (AlbumBackupActivity) AppRun.follow(auto, 1500);
        ListView list = album.findViewById(R.id.backup_list);
        assertTrue(AppRun.until(() -> list.getChildCount() == 2, 5000));
        // Each row shows the folder name and its count: one photo and one video each.
        assertEquals("Camera 2 items", rowText(list, 0));
        assertEquals("Shots 2 items", rowText(list, 1));

        // The screen starts with images ticked and videos not: unticking images leaves no kind and
        // OK asks for one; ticking videos supplies a kind but no folder, so OK asks for an album
        // and the screen stays open.
        album.findViewById(R.id.backup_cb_image).performClick();
        album.findViewById(R.id.backup_ok).performClick();
        assertEquals(album.getString(R.string.backup_choose_type), ShadowToast.getTextOfLatestToast());
        album.findViewById(R.id.backup_cb_video).performClick();
        album.findViewById(R.id.backup_ok).performClick();
        assertEquals(album.getString(R.string.backup_choose_album), ShadowToast.getTextOfLatestToast());
        assertFalse(album.isFinishing());
        // With all folders chosen, OK closes the screen.
        album.findViewById(R.id.backup_select_all).performClick();
        album.findViewById(R.id.backup_ok).performClick();
        assertTrue(album.isFinishing());

        // read back: the "select album" row shows the stored choice
        AlbumBackupActivity again = open(auto, R.id.layout_select_album, AlbumBackupActivity.class);
        // Reopened through the select-album row, the screen shows both folders ticked and the
        // saved kinds: videos only.
        ListView list2 = again.findViewById(R.id.backup_list);
        assertTrue(AppRun.until(() -> list2.getChildCount() == 2, 5000));
        for (int i = 0; i < 2; i++) {
            assertTrue(((CheckBox) list2.getChildAt(i).findViewById(R.id.backup_folder_check)).isChecked());
        }
        assertFalse(((CheckBox) again.findViewById(R.id.backup_cb_image)).isChecked());
        assertTrue(((CheckBox) again.findViewById(R.id.backup_cb_video)).isChecked());
        again.finish();

        auto.findViewById(R.id.button_start).performClick();
        // Only the two videos are copied, so the run follows the stored kinds and folders.
        assertTrue(until(() -> new File(dest, "ALB_2.mp4").isFile() && new File(dest, "ALB_4.mp4").isFile(), 20000));
        assertEquals(Arrays.asList("ALB_2.mp4", "ALB_4.mp4"), names(dest, "ALB_"));
    }

    /** A tap on the contacts or album row turns its switch on and stores it, as a tap on the switch does. */
    @Test
    public void rowTapStoresTheSwitch() {
        MainActivity main = connect();
        AutoBackupActivity auto = open(main, R.id.rlyt_layout_menu_backup_auto, AutoBackupActivity.class);
        // A tap on the contacts row stores bakContacts 1; a tap on the album row both opens the
        // album screen and stores bakAlum 1.
        auto.findViewById(R.id.layout_contacts_backup).performClick();
        assertTrue(until(() -> setting().bakContacts == 1, 5000));
        assertEquals(AlbumBackupActivity.class, open(auto, R.id.layout_album_backup, AlbumBackupActivity.class).getClass());
        assertEquals(1, setting().bakAlum);
    }

    /** Settings stored by the first database version survive the upgrade; the two new switches start on. */
    @Test
    public void backupSettingsSurviveTheDatabaseUpgrade() {
        // The app's database is closed and its file deleted so a version 1 file can take its
        // place.
        File file = new File(BackupSettingDB.getInstance().getWritableDatabase().getPath());
        BackupSettingDB.getInstance().close();
        SQLiteDatabase.deleteDatabase(file);
        SQLiteDatabase v1 = SQLiteDatabase.openOrCreateDatabase(file, null);
        // Version 1 layout: no onlyWifi or lowPower column, and contacts is stored in a column
        // named contacts.
        v1.execSQL("CREATE TABLE baksetting(_id INTEGER PRIMARY KEY AUTOINCREMENT, ssid TEXT, autoBak INTEGER, image INTEGER,"
                + " video INTEGER, contacts INTEGER, bakDisplay INTEGER, bakAlum INTEGER, disk_name TEXT, media_folder TEXT, all_storage TEXT)");
        // Values in column order: ssid holds an upper-case MAC, then autoBak 1, image 1, video 0,
        // contacts 1, bakDisplay 0, bakAlum 1, disk name, folder and all_storage.
        v1.execSQL("INSERT INTO baksetting VALUES(null, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)",
                new Object[]{"AA:BB:CC:00:11:22", 1, 1, 0, 1, 0, 1, "disk1", "Camera", "1000"});
        // The stored version is 1, so the app's next open meets an older file.
        v1.setVersion(1);
        v1.close();
        // Looked up with the MAC in lower case while the row holds upper case, so the lookup must
        // not depend on case.
        BakSetBean kept = BackupSettingDB.getInstance().getDiskBakSetting("aa:bb:cc:00:11:22");
        assertEquals(1, kept.autoBak);
        // bakContacts comes from the old contacts column; onlyWifi and lowPower, which version 1
        // lacks, read as 1.
        assertEquals(1, kept.bakContacts);
        assertEquals(1, kept.onlyWifi);
        assertEquals(1, kept.lowPower);
    }

    /** Contacts go to the device as a vCard, a deleted contact comes back, the backup can be deleted. */
    @Test
    public void contactsBackedUpRestoredAndDeleted() throws Exception {
        // Registers the nested provider under the contacts authority, so the app's contacts
        // queries reach it.
        Robolectric.setupContentProvider(Contacts.class, ContactsContract.AUTHORITY);
        ContentResolver phone = app.getContentResolver();
        contact(phone, "Ann Lee", "+1 555 0101");
        // Bob's raw contact id is kept so he can be deleted later.
        long bob = contact(phone, "Bob Stone", "+1 555 0202");
        MainActivity main = connect();
        AutoBackupActivity auto = open(main, R.id.rlyt_layout_menu_backup_auto, AutoBackupActivity.class);
        auto.findViewById(R.id.cb_contacts).performClick();
        assertEquals(1, setting().bakContacts);
        auto.findViewById(R.id.button_start).performClick();
        File dir = new File(dest, "Contacts");
        assertTrue(until(() -> ShadowToast.showedToast(app.getString(R.string.DM_Disk_backup_success_Contacts)), 20000));
        String[] cards = dir.list();
        assertEquals(1, cards.length);
        // One vCard file whose name holds 14 digits and ends in _2.vcf for the two contacts.
        assertTrue(cards[0], cards[0].matches("contacts_\\d{14}_2\\.vcf"));
        String vcf = new String(Files.readAllBytes(new File(dir, cards[0]).toPath()), StandardCharsets.UTF_8);
        // Lines end in CRLF, as vCard uses; the check covers one contact's name and the other
        // contact's number.
        assertTrue(vcf, vcf.contains("FN:Ann Lee\r\n") && vcf.contains("TEL;TYPE=CELL:+1 555 0202\r\n"));
        assertTrue(((TextView) auto.findViewById(R.id.text_contacts_time)).getText().toString().startsWith("Last contacts backup: 20"));

        // unchanged contacts are not backed up again
        auto.findViewById(R.id.button_start).performClick();
        assertTrue(until(() -> ShadowToast.showedToast(app.getString(R.string.DM_Disk_contacts_has_been_backup)), 20000));
        // The second run adds no file.
        assertEquals(1, dir.list().length);

        ContactsHistoryRecordActivity history = open(auto, R.id.layout_select_contacts, ContactsHistoryRecordActivity.class);
        ListView list = history.findViewById(R.id.backup_list);
        assertTrue(AppRun.until(() -> list.getChildCount() == 1, 5000));
        View row = list.getChildAt(0);
        // The history row shows the two contacts in that backup.
        assertEquals("2 contacts", ((TextView) row.findViewById(R.id.backup_contacts_count)).getText().toString());

        // The provider's delete also removes the deleted contact's data rows, so only Ann's name
        // is left.
        phone.delete(RawContacts.CONTENT_URI, RawContacts._ID + "=?", new String[]{String.valueOf(bob)});
        assertEquals(Arrays.asList("Ann Lee"), names(phone));
        row.findViewById(R.id.backup_contacts_restore).performClick();
        ((UDiskBaseDialog) ShadowDialog.getLatestDialog()).getRightBtn().performClick();
        // The restore brings back just the missing contact: one.
        assertTrue(until(() -> ShadowToast.showedToast("1 contacts restored"), 20000));
        assertEquals(Arrays.asList("Ann Lee", "Bob Stone"), names(phone));
        // the service's minute timer goes on with the backup, not the restore
        assertEquals(AutoBackupService.BuckupType.BUTYPE_ALL.ordinal(), (int) SPUtils.get(app, "BACKUP_TYPE", -1));

        // Deleting the backup removes the vCard file, empties the list and shows the empty view.
        list.getChildAt(0).findViewById(R.id.backup_contacts_delete).performClick();
        ((UDiskBaseDialog) ShadowDialog.getLatestDialog()).getRightBtn().performClick();
        assertTrue(until(() -> ShadowToast.showedToast(app.getString(R.string.backup_deleted)), 20000));
        assertEquals(0, dir.list().length);
        assertTrue(AppRun.until(() -> list.getChildCount() == 0, 5000));
        assertEquals(View.VISIBLE, history.findViewById(R.id.backup_empty).getVisibility());
    }

    /** The phone's contacts provider: raw contacts and their data rows, as ContactsContract lays them out. */
    public static class Contacts extends ContentProvider {
        /**
         * Created in onCreate; every URI's first path segment names the table it works on.
         */
        private SQLiteDatabase db;

        @Override
        public boolean onCreate() {
            // A null path opens an in-memory database, so contacts last only as long as the
            // provider.
            db = SQLiteDatabase.create(null);
            db.execSQL("CREATE TABLE raw_contacts(_id INTEGER PRIMARY KEY, account_type, account_name)");
            // Data columns have no declared types; data1 to data3 hold whatever each mimetype puts
            // there.
            db.execSQL("CREATE TABLE data(_id INTEGER PRIMARY KEY, raw_contact_id, contact_id, mimetype, data1, data2, data3)");
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // Queries the table named by the URI's first segment directly, with no grouping.
            return db.query(uri.getPathSegments().get(0), projection, selection, args, null, null, order);
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            if (uri.getPathSegments().get(0).equals("data")) {
                // Data rows get contact_id equal to their raw_contact_id, so each raw contact is
                // its own contact.
                values.put(Data.CONTACT_ID, values.getAsLong(Data.RAW_CONTACT_ID));
            }
            // Appends the new row id to the URI; SQLiteDatabase.insert returns -1 when the insert
            // fails.
            return ContentUris.withAppendedId(uri, db.insert(uri.getPathSegments().get(0), null, values));
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            int n = db.delete(uri.getPathSegments().get(0), selection, args);
            // After any delete, data rows whose raw contact is gone are removed too.
            db.delete("data", "raw_contact_id NOT IN (SELECT _id FROM raw_contacts)", null);
            return n;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            // Updates change nothing and report zero rows.
            return 0;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }
    }

    private static long contact(ContentResolver cr, String name, String number) {
        // Inserts one raw contact, then a name row and a mobile-number row.
        // StructuredName.DISPLAY_NAME and Phone.NUMBER are both data1, so in the reused values the
        // number replaces the name and RAW_CONTACT_ID stays.
        ContentValues v = new ContentValues();
        v.putNull(RawContacts.ACCOUNT_TYPE);
        long raw = ContentUris.parseId(cr.insert(RawContacts.CONTENT_URI, v));
        v.clear();
        v.put(Data.RAW_CONTACT_ID, raw);
        v.put(Data.MIMETYPE, StructuredName.CONTENT_ITEM_TYPE);
        v.put(StructuredName.DISPLAY_NAME, name);
        cr.insert(Data.CONTENT_URI, v);
        v.put(Data.MIMETYPE, Phone.CONTENT_ITEM_TYPE);
        v.put(Phone.NUMBER, number);
        v.put(Phone.TYPE, Phone.TYPE_MOBILE);
        cr.insert(Data.CONTENT_URI, v);
        return raw;
    }

    private static List<String> names(ContentResolver cr) {
        List<String> ret = new ArrayList<>();
        // Display names from name rows only, sorted by name.
        try (Cursor c = cr.query(Data.CONTENT_URI, new String[]{StructuredName.DISPLAY_NAME}, Data.MIMETYPE + "=?",
                new String[]{StructuredName.CONTENT_ITEM_TYPE}, StructuredName.DISPLAY_NAME)) {
            while (c.moveToNext()) {
                ret.add(c.getString(0));
            }
        }
        return ret;
    }

    /**
     * File names in dir that start with prefix, sorted in natural order, so lists compare
     * regardless of listing order; a missing folder makes dir.list() return null and the loop
     * throw.
     */
    static List<String> names(File dir, String prefix) {
        List<String> ret = new ArrayList<>();
        for (String name : dir.list()) {
            if (name.startsWith(prefix)) {
                ret.add(name);
            }
        }
        ret.sort(null);
        return ret;
    }

    private MainActivity connect() {
        AppRun.phoneOnWifi(AirDisk.get().name());
        MainActivity main = (MainActivity) AppRun.launch(2000);
        // Besides waiting for the connection, waits for this device's backup setting row to exist,
        // so tests can read it at once.
        assertTrue(AppRun.until(() -> !main.checkViewIsShow(), 30000));
        assertTrue(AppRun.until(() -> setting() != null, 10000));
        return main;
    }

    private static <T extends Activity> T open(Activity from, int id, Class<T> screen) {
        // Taps, follows to the screen started within 1500 ms, and checks its exact class before
        // casting.
        from.findViewById(id).performClick();
        Activity next = AppRun.follow(from, 1500);
        assertEquals(screen, next.getClass());
        return screen.cast(next);
    }

    /** Album switch on for the first time: the album choice opens; the user picks one folder. */
    private static void chooseAlbum(AutoBackupActivity auto, String folder) {
        // Ticks only rows whose name equals folder, using performItemClick so the list's listener
        // sees a tap, then OK must close the screen and store bakAlum 1.
        auto.findViewById(R.id.cb_album).performClick();
        AlbumBackupActivity album = (AlbumBackupActivity) AppRun.follow(auto, 1500);
        ListView list = album.findViewById(R.id.backup_list);
        assertTrue(AppRun.until(() -> list.getChildCount() > 0, 5000));
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (folder.contentEquals(((TextView) row.findViewById(R.id.backup_folder_name)).getText())) {
                list.performItemClick(row, i, i);
            }
        }
        album.findViewById(R.id.backup_ok).performClick();
        assertTrue(album.isFinishing());
        assertEquals(1, setting().bakAlum);
    }

    private static String rowText(ListView list, int i) {
        // Folder name and count joined by a space: Camera and 2 items give Camera 2 items.
        View row = list.getChildAt(i);
        return ((TextView) row.findViewById(R.id.backup_folder_name)).getText() + " "
                + ((TextView) row.findViewById(R.id.backup_folder_count)).getText();
    }

    private static BakSetBean setting() {
        // The setting for the connected device, keyed by BaseValue.mac; null until the app creates
        // it.
        return BackupSettingDB.getInstance().getDiskBakSetting(BaseValue.mac);
    }

    /** Runs the app, and the backup service the way Android runs a started service, until cond holds. */
    private boolean until(BooleanSupplier cond, long ms) {
        // Every poll first delivers pending service starts, so the service runs between the app's
        // steps.
        return AppRun.until(() -> {
            runServices();
            return cond.getAsBoolean();
        }, ms);
    }

    private void runServices() {
        // Takes every intent the app started; only those for AutoBackupService are run, and the
        // rest are dropped.
        for (Intent i; (i = shadowOf(app).getNextStartedService()) != null; ) {
            if (i.getComponent() != null && i.getComponent().getClassName().equals(AutoBackupService.class.getName())) {
                // The first start creates the service; later starts reuse it with the new intent,
                // like a service Android keeps alive.
                service = service == null ? Robolectric.buildService(AutoBackupService.class, i).create() : service.withIntent(i);
                service.startCommand(0, ++startId);
            }
        }
    }

    private void battery(int level) {
        // Sticky, like Android's battery broadcast, so receivers registered later still read the
        // level out of a scale of 100.
        app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra("level", level).putExtra("scale", 100));
    }

    private void phoneOffWifi() {
        // Clears the active network and broadcasts a disconnected Wi-Fi state, then runs the app
        // for a second so it can react.
        NetworkInfo off = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, false, NetworkInfo.State.DISCONNECTED);
        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        app.sendBroadcast(new Intent(WifiManager.NETWORK_STATE_CHANGED_ACTION).putExtra(WifiManager.EXTRA_NETWORK_INFO, off));
        AppRun.run(1000);
    }

    static void jpeg(File f, int seed) throws Exception {
        f.getParentFile().mkdirs();
        // A 64 x 48 JPEG whose colours depend on seed, so different seeds give different files;
        // for example, seed 1 at pixel (0, 0) is colour 997.
        BufferedImage img = new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < 64; x++) {
            for (int y = 0; y < 48; y++) {
                img.setRGB(x, y, seed * 997 + x * 31 + y * 7);
            }
        }
        ImageIO.write(img, "jpg", f);
    }
}
