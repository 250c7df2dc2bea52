/*
 * Drives disk operations through settings screens and device events, checking both the screens the
 * app opens by itself and the state DMSdk reports. Tests start from SettingsTest.connected();
 * those that react to device events use connectedWithMonitor(), which also runs
 * DeviceStatuService. Faults are injected by setting airdisk.device.disk.fault before connecting,
 * and disk states by AirDisk.diskChanged. next() and nextIntent() poll for the screen or intent
 * the app starts. restoreDevice() resets the fault setting, monitor, PC link, mount and scan
 * flags, disk state and power after every test, so each test begins from the same device state.
 */
package com.zenribex.airdiskhdd.setting;

import static com.zenribex.airdiskhdd.setting.SettingsTest.button;
import static com.zenribex.airdiskhdd.setting.SettingsTest.connected;
import static com.zenribex.airdiskhdd.setting.SettingsTest.open;
import static com.zenribex.airdiskhdd.setting.SettingsTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.dm.xunlei.udisk.Network.View.SwitchButton;
import com.zenribex.airdiskhdd.AppRun;
import com.zenribex.airdiskhdd.R;
import com.zenribex.airdiskhdd.service.DeviceStatuService;
import com.zenribex.airdiskhdd.ui.CheckDiskFixActivity;
import com.zenribex.airdiskhdd.ui.DiskFixActivity;
import com.zenribex.airdiskhdd.ui.DiskInitActivity;
import com.zenribex.airdiskhdd.ui.ErrorSendActivity;
import com.zenribex.airdiskhdd.ui.MainActivity;
import com.zenribex.airdiskhdd.ui.MountPcActivity;
import com.zenribex.airdiskhdd.ui.TroubleShootingActivity;
import com.zenribex.airdiskhdd.view.FileManagerDirView;
import com.zenribex.dmsdk.DMSdk;

import java.io.File;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowToast;

import standin.device.AirDisk;

/** PC mount, smart classification, reboot, eject, check and repair, format. */
@RunWith(RobolectricTestRunner.class)
public class DiskTest {
    /**
     * Set only by connectedWithMonitor(), and destroyed after the test so the service does not
     * outlive it.
     */
    private ServiceController<DeviceStatuService> monitor;

    @After
    public void restoreDevice() {
        System.clearProperty("airdisk.device.disk.fault");
        if (monitor != null) {
            monitor.destroy();
        }
        AirDisk d = AirDisk.get();
        d.plugPc(false);
        DMSdk.getInstance().setMountPcEnable(true);
        DMSdk.getInstance().setDbScanEnable(1);
        // Back to status 4, which a formatted disk reports in newDiskIsFormattedAndTheFilesReload.
        // The second value 0 clears the repair stages 1, 2 and 3 used below.
        d.diskChanged(4, 0);
        // A reboot, a check or an eject can leave the device off.
        if (!d.isOnline()) {
            d.powerOn();
        }
    }

    /** Connected, with the device monitor MainActivity started running as Android would run it. */
    private MainActivity connectedWithMonitor() {
        MainActivity main = connected();
        Intent started;
        // Drains every service the app asked to start. Only DeviceStatuService is built and run,
        // with start id 1, and the loop runs on so none is left queued.
        while ((started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
            if (DeviceStatuService.class.getName().equals(started.getComponent().getClassName())) {
                monitor = Robolectric.buildService(DeviceStatuService.class, started).create().startCommand(0, 1);
            }
        }
        // Fails if the app never started the monitor while connecting.
        assertNotNull(monitor);
        return main;
    }

    private static Activity settings(MainActivity main) {
        return open(main, R.id.rlyt_layout_menu_setting);
    }

    private static View menu(MainActivity main, int id) {
        // The side menu is the fragment tagged menu, so its views are found through that fragment.
        return main.getSupportFragmentManager().findFragmentByTag("menu").getView().findViewById(id);
    }

    /** The next screen the app opens by itself. */
    private static Activity next(long ms) {
        Activity[] next = {null};
        // The array lets the lambda keep the screen it found; the message names what did not
        // happen in time.
        assertTrue("screen opened", AppRun.until(() -> (next[0] = AppRun.next()) != null, ms));
        return next[0];
    }

    private static Intent nextIntent(long ms) {
        Intent[] next = {null};
        assertTrue("screen started", AppRun.until(
                () -> (next[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null, ms));
        return next[0];
    }

    /** Settings -> More -> a disk row -> the first disk's button -> its confirmation. */
    private static CheckDiskActivity diskList(MainActivity main, int row) {
        // open is applied twice: Settings to More, then More to the given row.
        CheckDiskActivity list = (CheckDiskActivity) open(open(settings(main), R.id.sett_more_layout), row);
        RecyclerView disks = list.findViewById(R.id.rv_check_disk_list);
        // Exactly one disk is expected in the list.
        assertTrue(AppRun.until(() -> disks.getAdapter().getItemCount() == 1, 5000));
        // Rows exist only after layout, so the list is measured and laid out before its first
        // child is read.
        disks.measure(1080, 1920);
        disks.layout(0, 0, 1080, 1920);
        disks.getChildAt(0).findViewById(R.id.iv_disk_operation).performClick();
        return list;
    }

    @Test
    public void pcUsbModeMovesTheDiskToThePc() {
        MainActivity main = connectedWithMonitor();
        Activity usb = open(settings(main), R.id.sett_udisk_layout);
        SwitchButton toggle = usb.findViewById(R.id.ib_toogle);
        String on = usb.getString(R.string.DM_Setting_PC_USB_Settings_On);
        // Starts from PC USB mode on, shown by both the switch and the status text.
        assertTrue(AppRun.until(() -> toggle.isChecked() && text(usb, R.id.tv_remote_statu).equals(on), 5000));
        toggle.performClick();
        // The click turns mounting to a PC off in DMSdk and unchecks the switch.
        assertTrue(AppRun.until(() -> !DMSdk.getInstance().getMountPcEnable() && !toggle.isChecked(), 5000));
        assertEquals(usb.getString(R.string.DM_Setting_PC_USB_Settings_Off), text(usb, R.id.tv_remote_statu));
        // With the mode off, plugging in a PC leaves the disk mounted on the device, at mount
        // status 1.
        AirDisk.get().plugPc(true);
        assertEquals(1, DMSdk.getInstance().getStorageInfo().getMountStatus());
        // Turning the mode on with a PC attached hands the disk over: the app opens
        // MountPcActivity itself and the status drops to 0.
        toggle.performClick();
        MountPcActivity pc = (MountPcActivity) next(5000);
        assertEquals(0, DMSdk.getInstance().getStorageInfo().getMountStatus());
        // the user turns PC USB mode off again: the disk comes back and the files reload
        toggle.performClick();
        Intent back = nextIntent(5000);
        assertEquals(MainActivity.class.getName(), back.getComponent().getClassName());
        // MainActivity is started again with reLoad set, and the PC screen closes.
        assertTrue(back.getBooleanExtra("reLoad", false));
        assertTrue(pc.isFinishing());
        assertEquals(1, DMSdk.getInstance().getStorageInfo().getMountStatus());
    }

    @Test
    public void smartClassificationSwitchesTheScan() {
        MainActivity main = connected();
        Activity ic = open(settings(main), R.id.bt_intelligent_sett_layout);
        String turnOff = ic.getString(R.string.DM_Settings_Classification_Settings_Off);
        String turnOn = ic.getString(R.string.DM_Settings_Classification_Settings_On);
        // The button names the action it offers, so while scanning is on it shows the Off string.
        // The click turns scanning off (enable 0) and the label to On.
        assertTrue(AppRun.until(() -> turnOff.equals(text(ic, R.id.switch_bt_setting_btn)), 5000));
        ic.findViewById(R.id.switch_bt_setting_btn).performClick();
        assertTrue(AppRun.until(() -> turnOn.equals(text(ic, R.id.switch_bt_setting_btn)), 5000));
        assertEquals(0, DMSdk.getInstance().getDbScanEnable().enable);
        // turning it on makes the device index the disk; the side menu's spinner follows
        View scanning = menu(main, R.id.pb_scaning);
        ic.findViewById(R.id.switch_bt_setting_btn).performClick();
        assertTrue(AppRun.until(() -> turnOff.equals(text(ic, R.id.switch_bt_setting_btn)), 5000));
        assertEquals(1, DMSdk.getInstance().getDbScanEnable().enable);
        // The spinner must appear within 3 s and then hide within 10 s.
        assertTrue(AppRun.until(() -> scanning.getVisibility() == View.VISIBLE, 3000));
        assertTrue(AppRun.until(() -> scanning.getVisibility() == View.GONE, 10000));
    }

    @Test
    public void rebootShowsProgressThenSearchesAgain() {
        MainActivity main = connected();
        Activity more = open(settings(main), R.id.sett_more_layout);
        more.findViewById(R.id.rlty_restart_hdd).performClick();
        // Confirms the restart in the dialog.
        button(R.id.udlg_btn_right).performClick();
        assertTrue(AppRun.until(() -> !AirDisk.get().isOnline(), 5000));
        // The app returns to MainActivity with reScan set within 20 s, and the device is back
        // online within 10 s more.
        Intent again = nextIntent(20000);
        assertEquals(MainActivity.class.getName(), again.getComponent().getClassName());
        assertTrue(again.getBooleanExtra("reScan", false));
        assertTrue(AppRun.until(() -> AirDisk.get().isOnline(), 10000));
    }

    @Test
    public void ejectRemovesTheDiskFromTheFileView() {
        MainActivity main = connected();
        FileManagerDirView files = main.findViewById(R.id.lv_file_list);
        // Before the eject, the file view lists one entry, the disk.
        assertTrue(AppRun.until(() -> files.mFileList.size() == 1, 5000));
        CheckDiskActivity list = diskList(main, R.id.safe_exit_device_layout);
        // Two confirmation dialogs in turn, each accepted with its confirm button.
        button(R.id.tv_dialog_confirm).performClick();
        button(R.id.tv_dialog_confirm).performClick();
        RecyclerView disks = list.findViewById(R.id.rv_check_disk_list);
        // The disk leaves both the list and the file view, and DMSdk then reports safety exit 1.
        assertTrue(AppRun.until(() -> disks.getAdapter().getItemCount() == 0, 5000));
        assertTrue(AppRun.until(files.mFileList::isEmpty, 5000));
        assertEquals(1, DMSdk.getInstance().getSafetyExit());
        // the disk is back once the device restarts
        AirDisk.get().powerOff();
        AirDisk.get().powerOn();
    }

    @Test
    public void checkRepairsTheDiskAndOffersAReboot() {
        MainActivity main = connected();
        // The returned list is not needed here; the disk's button was pressed and its confirmation
        // is accepted next.
        diskList(main, R.id.llyt_check_disk);
        button(R.id.tv_dialog_confirm).performClick();
        Activity fix = next(5000);
        assertTrue(fix instanceof CheckDiskFixActivity);
        String done = fix.getString(R.string.DM_MDNS_Repair_Disk_Done);
        assertTrue(AppRun.until(() -> text(fix, R.id.tv_fix_disk_name).equals(done), 5000));
        // The left button of the reboot offer restarts the device, which then goes offline.
        button(R.id.udlg_btn_left).performClick();
        assertTrue(AppRun.until(() -> !AirDisk.get().isOnline(), 5000));
    }

    @Test
    public void failedRepairSaysSoAndReturnsToTheFiles() {
        // Set before connecting so the device fails the repair; restoreDevice clears it.
        System.setProperty("airdisk.device.disk.fault", "repair");
        MainActivity main = connected();
        diskList(main, R.id.llyt_check_disk);
        button(R.id.tv_dialog_confirm).performClick();
        Activity fix = next(5000);
        String failed = fix.getString(R.string.DM_MDNS_Repair_Disk_Fail);
        // startsWith, as the failure text may be followed by more.
        assertTrue(AppRun.until(() -> text(fix, R.id.tv_fix_disk_name).startsWith(failed), 5000));
        assertEquals(fix.getString(R.string.DM_SetUI_Failed_Operation), ShadowToast.getTextOfLatestToast());
        // After the failure the app goes back to MainActivity with reLoad set.
        Intent back = nextIntent(5000);
        assertTrue(back.getBooleanExtra("reLoad", false));
    }

    @Test
    public void deviceRepairEventOpensTheRepairScreen() {
        // Uses connectedWithMonitor so DeviceStatuService is running when the disk event arrives.
        connectedWithMonitor();
        // Repair stage 1 makes the app open CheckDiskFixActivity by itself with the in-progress
        // text; stage 2 switches it to done.
        AirDisk.get().diskChanged(4, 1);
        Activity fix = next(5000);
        assertTrue(fix instanceof CheckDiskFixActivity);
        assertTrue(AppRun.until(() -> text(fix, R.id.tv_fix_disk_name).equals(fix.getString(R.string.DM_MDNS_Repair_Disk_Ing)), 5000));
        AirDisk.get().diskChanged(4, 2);
        String done = fix.getString(R.string.DM_MDNS_Repair_Disk_Done);
        assertTrue(AppRun.until(() -> text(fix, R.id.tv_fix_disk_name).equals(done), 5000));
        // The done state also brings the dialog with a left button, as in the check test.
        assertNotNull(button(R.id.udlg_btn_left));
    }

    @Test
    public void diskStatusFollowsARepairThatFails() {
        // The repair is already under way when the app connects, so the file view shows it in its
        // status line.
        AirDisk.get().diskChanged(4, 1);
        MainActivity main = connected();
        View status = main.findViewById(R.id.files_status);
        String repairing = main.getString(R.string.DM_MDNS_Repair_Disk_Ing);
        assertTrue(AppRun.until(() -> status.getVisibility() == View.VISIBLE
                && repairing.equals(((TextView) status).getText().toString()), 5000));
        // Tapping the status opens DiskFixActivity, a different screen from the one the repair
        // event opens.
        Activity fix = open(status);
        assertTrue(fix instanceof DiskFixActivity);
        assertEquals(repairing, text(fix, R.id.tv_fix_disk_name));
        // Stage 3 is the failed repair.
        AirDisk.get().diskChanged(4, 3);
        String failed = fix.getString(R.string.DM_MDNS_Repair_Disk_Fail);
        assertTrue(AppRun.until(() -> text(fix, R.id.tv_fix_disk_name).equals(failed), 5000));
        // After a failure, the error report and the help text each lead to their own screen.
        fix.findViewById(R.id.iv_error_send).performClick();
        assertEquals(ErrorSendActivity.class.getName(), nextIntent(1000).getComponent().getClassName());
        fix.findViewById(R.id.tv_warning_text).performClick();
        assertEquals(TroubleShootingActivity.class.getName(), nextIntent(1000).getComponent().getClassName());
    }

    /** A new disk: the file view's status opens the set-up screen, whose button formats it. */
    private static DiskInitActivity formatNewDisk() throws Exception {
        // Status 0 marks a disk that was never set up.
        AirDisk.get().diskChanged(0, 0);
        // A file left on the disk shows whether formatting wipes it.
        new File(AirDisk.get().disk.dir, "old.txt").createNewFile();
        MainActivity main = connected();
        View status = main.findViewById(R.id.files_status);
        assertTrue(AppRun.until(() -> status.getVisibility() == View.VISIBLE, 5000));
        assertEquals(main.getString(R.string.DM_Disk_Not_Init_Title), ((TextView) status).getText().toString());
        DiskInitActivity init = (DiskInitActivity) open(status);
        // Starts the format and returns at once; each caller waits for its own outcome.
        init.findViewById(R.id.next_step).performClick();
        return init;
    }

    @Test
    public void newDiskIsFormattedAndTheFilesReload() throws Exception {
        DiskInitActivity init = formatNewDisk();
        // Waits up to 10 s for MainActivity with reLoad. The set-up screen finishes, the old file
        // is gone and the disk reports status 4.
        Intent back = nextIntent(10000);
        assertTrue(back.getBooleanExtra("reLoad", false));
        assertTrue(init.isFinishing());
        assertFalse(new File(AirDisk.get().disk.dir, "old.txt").exists());
        assertEquals(4, DMSdk.getInstance().getStorageInfo().diskStatus);
    }

    @Test
    public void failedFormatOffersHelpAndAnErrorReport() throws Exception {
        System.setProperty("airdisk.device.disk.fault", "format");
        DiskInitActivity init = formatNewDisk();
        // The help text is the resource with argument 5 filled in, and after the failure the
        // button is relabelled to retry.
        String help = String.format(init.getString(R.string.DM_MDNS_Disk_Initialize_Fail_Help), "5");
        assertTrue(AppRun.until(() -> text(init, R.id.tv_warning_text).equals(help), 10000));
        assertEquals(init.getString(R.string.DM_Disk_Init_Fail_Retry), text(init, R.id.next_step));
        init.findViewById(R.id.tv_warning_text).performClick();
        assertEquals(TroubleShootingActivity.class.getName(), nextIntent(1000).getComponent().getClassName());
        init.findViewById(R.id.iv_error_send).performClick();
        assertEquals(ErrorSendActivity.class.getName(), nextIntent(1000).getComponent().getClassName());
    }
}
