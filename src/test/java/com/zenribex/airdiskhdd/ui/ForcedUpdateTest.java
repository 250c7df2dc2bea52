/*
 * Drives the app against the simulated AirDisk, which the system properties set up to offer a
 * forced firmware update. The test checks three things: Back cannot leave the forced screen,
 * confirming it starts a progress dialog, and a relaunch during the install waits on a status
 * screen until the device returns with the new version. The properties are set once for the class,
 * before any test touches the device. Each test runs inside its own RemoteRun session, started and
 * closed around it.
 */
package com.zenribex.airdiskhdd.ui;

import static com.zenribex.airdiskhdd.RemoteRun.await;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.zenribex.airdiskhdd.AppRun;
import com.zenribex.airdiskhdd.R;
import com.zenribex.airdiskhdd.RemoteRun;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import standin.device.AirDisk;

/** A mandatory firmware update (10284), and a device that is updating (10285). */
@RunWith(RobolectricTestRunner.class)
public class ForcedUpdateTest {

    @BeforeClass
    public static void device() {
        // The offered version; it is later expected in the forced screen's text and in the
        // sidebar's firmware label.
        System.setProperty("airdisk.device.fw.new", "1.1.0");
        System.setProperty("airdisk.device.fw.force", "true");
        // A 15-second install leaves time for the relaunch below to meet the device still
        // updating. A reboot time of 0 lets it come back right after the install.
        System.setProperty("airdisk.device.fw.seconds", "15");
        System.setProperty("airdisk.device.reboot.seconds", "0");
    }

    @Before
    public void setUp() {
        RemoteRun.start();
    }

    @After
    public void tearDown() {
        RemoteRun.close();
    }

    @Test
    public void forcedUpdateHoldsTheUserAndAnUpdatingDeviceIsWaitedFor() {
        AppRun.phoneOnWifi(AirDisk.get().name());
        MainActivity main = RemoteRun.launch();
        assertTrue(await(() -> RemoteRun.screen instanceof FWOTAFocusUpdateActivity, 30000));
        FWOTAFocusUpdateActivity forced = (FWOTAFocusUpdateActivity) RemoteRun.screen;
        assertTrue(((TextView) forced.findViewById(R.id.tv_content)).getText().toString().contains("1.1.0"));
        // A full Back press, down then up. The forced screen must absorb it, so it stays
        // unfinished and the main connect view is still shown.
        forced.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        forced.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertFalse(forced.isFinishing());
        assertTrue(main.checkViewIsShow());

        forced.findViewById(R.id.next_step).performClick();
        // Progress above zero in the dialog shows the update has started. A dialog with no
        // progress bar, or one still at 0, keeps the wait going.
        assertTrue(await(() -> ShadowDialog.getLatestDialog().findViewById(R.id.dialog_progress) != null
                && ((ProgressBar) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_progress)).getProgress() > 0, 10000));

        // The app is opened again while the device installs: it waits for the device, then finds it.
        RemoteRun.close();
        // The first session is closed mid-install, so this launch meets a device that is still
        // updating.
        MainActivity again = RemoteRun.launch();
        assertTrue(await(() -> RemoteRun.screen instanceof FWOTAUpdateStatusActivity, 30000));
        FWOTAUpdateStatusActivity status = (FWOTAUpdateStatusActivity) RemoteRun.screen;
        // The status screen finishes by itself once the device answers again. Only then does the
        // connect view hide and the sidebar show 1.1.0.
        assertTrue(await(status::isFinishing, 30000));
        assertTrue(await(() -> !again.checkViewIsShow(), 40000));
        String fw = again.getString(R.string.DM_Sidebar_FW_Version, "1.1.0");
        assertTrue(await(() -> fw.equals(((TextView) RemoteRun.menu(R.id.tv_set_fw_ver)).getText().toString()), 10000));
        // The forced screen must not reappear, now that the device already runs the offered
        // version.
        assertTrue(RemoteRun.last(FWOTAFocusUpdateActivity.class) == null);
    }
}
