/*
 * Checks manual backup on a Q1 device. Three JPEGs go into two phone folders, only Camera is
 * chosen in ManualBackupActivity, and the backup must copy exactly its two files into
 * airdisk/<phone model> on the disk. A second run must copy nothing. Robolectric only records
 * service starts, so the private until helper builds and drives AutoBackupService from each
 * recorded intent while polling. The service and startId fields carry that controller and the
 * rising start ids between calls, and stopBackupService uses them after each test.
 */
package com.zenribex.airdiskhdd.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Build;
import android.os.Environment;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.zenribex.airdiskhdd.AppRun;
import com.zenribex.airdiskhdd.R;
import com.zenribex.airdiskhdd.service.AutoBackupService;

import java.io.File;
import java.util.Arrays;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowToast;

import standin.device.AirDisk;

/** Manual backup, shown for the Q1 and Q2 models. */
@RunWith(RobolectricTestRunner.class)
public class ManualBackupTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Built from the first AutoBackupService intent and reused for later ones; it stays null when
     * no backup was started.
     */
    private ServiceController<AutoBackupService> service;
    /**
     * Pre-incremented before each startCommand, so ids run 1, 2, 3 and are never reused within a
     * test.
     */
    private int startId;

    @BeforeClass
    public static void q1() {
        // Set before the app reads the device, so the side menu shows the manual backup row used
        // below.
        System.setProperty("airdisk.device.model", "Q1");
    }

    @After
    public void stopBackupService() {
        AutoBackupService.stopService();
        // When a backup service was built, it gets one more empty command with a fresh id after
        // the stop request; otherwise nothing is sent.
        if (service != null) {
            service.withIntent(new Intent()).startCommand(0, ++startId);
        }
    }

    @Test
    public void manualBackupCopiesTheChosenFolderOnce() throws Exception {
        File ext = Environment.getExternalStorageDirectory();
        BackupTest.jpeg(new File(ext, "DCIM/Camera/MAN_1.jpg"), 31);
        BackupTest.jpeg(new File(ext, "DCIM/Camera/MAN_2.jpg"), 32);
        // A picture outside Camera, so the result shows that only the chosen folder is copied.
        BackupTest.jpeg(new File(ext, "Pictures/Other/MAN_3.jpg"), 33);
        // Storage permissions are granted up front, because the activity reads the phone's
        // pictures.
        shadowOf(app).grantPermissions("android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE");
        AppRun.phoneOnWifi(AirDisk.get().name());
        MainActivity main = (MainActivity) AppRun.launch(2000);
        assertTrue(AppRun.until(() -> !main.checkViewIsShow(), 30000));
        View row = main.findViewById(R.id.rlyt_layout_menu_backup_manual);
        assertTrue(AppRun.until(() -> row.getVisibility() == View.VISIBLE, 10000));
        row.performClick();
        Activity next = AppRun.follow(main, 1500);
        assertEquals(ManualBackupActivity.class, next.getClass());
        ManualBackupActivity manual = (ManualBackupActivity) next;
        ListView list = manual.findViewById(R.id.backup_list);
        // Two folders are listed, Camera and Other. Only the row whose name is Camera is clicked,
        // which selects it.
        assertTrue(AppRun.until(() -> list.getChildCount() == 2, 5000));
        for (int i = 0; i < 2; i++) {
            if ("Camera".contentEquals(((TextView) list.getChildAt(i).findViewById(R.id.backup_folder_name)).getText())) {
                list.performItemClick(list.getChildAt(i), i, i);
            }
        }
        TextView button = manual.findViewById(R.id.backup_ok);
        button.performClick();
        // While the backup runs, the button reads stop; once the success toast appears it reads
        // start again.
        assertEquals(manual.getString(R.string.DM_Backup_Stop_Button), button.getText().toString());
        String done = manual.getString(R.string.DM_Disk_backup_success_Picture);
        // The class's own until is used rather than AppRun.until, because the backup only
        // progresses while its service intents are driven.
        assertTrue(until(() -> ShadowToast.showedToast(done), 20000));
        assertEquals(manual.getString(R.string.DM_Backup_Start_Button), button.getText().toString());
        File dest = new File(AirDisk.get().disk.dir, "airdisk/" + Build.MODEL);
        // Exactly MAN_1 and MAN_2 arrive, and MAN_3 from the unchosen folder does not.
        assertEquals(Arrays.asList("MAN_1.jpg", "MAN_2.jpg"), BackupTest.names(dest, ""));

        // the same folder again: nothing is copied twice
        button.performClick();
        String already = manual.getString(R.string.DM_Disk_the_selected_file_has_been_backup);
        assertTrue(until(() -> ShadowToast.showedToast(already), 20000));
        // Still two entries: the rerun reported the files as already backed up and added no copy.
        assertEquals(2, dest.list().length);
    }

    /**
     * Polls like AppRun.until, but before each check it drains every service start the app
     * recorded. An AutoBackupService intent creates the controller on first use, or is passed to
     * the existing one, and then gets a start command with the next id. Intents for other services
     * are dropped.
     */
    private boolean until(java.util.function.BooleanSupplier cond, long ms) {
        return AppRun.until(() -> {
            for (Intent i; (i = shadowOf(app).getNextStartedService()) != null; ) {
                if (AutoBackupService.class.getName().equals(i.getComponent().getClassName())) {
                    service = service == null ? Robolectric.buildService(AutoBackupService.class, i).create() : service.withIntent(i);
                    service.startCommand(0, ++startId);
                }
            }
            return cond.getAsBoolean();
        }, ms);
    }
}
