/*
 * Checks the access-password flow against a simulated device whose password the static block sets
 * before the device is created. Each test clears any password stored for the device's MAC, boots
 * WelcomeActivity, and idles until MainActivity comes up. It then waits for GlobalPasswordDialog.
 * Every activity reached is kept in opened, so close can disconnect and take each one through
 * finish, pause, stop and destroy. The tests cover wrong, right, empty and cancelled passwords,
 * and a remembered password skipping the dialog on reconnect.
 */
package com.zenribex.airdiskhdd.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.zenribex.airdiskhdd.AppRun;
import com.zenribex.airdiskhdd.BaseValue;
import com.zenribex.airdiskhdd.R;
import com.zenribex.airdiskhdd.db.DMDevicePasswordDB;
import com.zenribex.airdiskhdd.view.GlobalPasswordDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import standin.device.AirDisk;

/** The device has an access password; the dialog asks for it. */
@RunWith(RobolectricTestRunner.class)
public class PasswordTest {
    static {
        // read once, when the device is created (DMSdk's class init or the first AirDisk.get())
        System.setProperty("airdisk.device.password", "s3cret");
    }

    /**
     * Every activity a test reaches, kept so that close can end each one.
     */
    private final List<Activity> opened = new ArrayList<>();
    private MainActivity main;

    @Before
    public void start() {
        AppRun.phoneOnWifi(AirDisk.get().name());
        // Without this, a password remembered from an earlier test would log in at once and no
        // dialog would open.
        DMDevicePasswordDB.getInstance().deleteDeviceBean(AirDisk.get().mac);
        Robolectric.buildActivity(WelcomeActivity.class).setup();
        // Idles 1600 ms of main-looper time, so the welcome screen has already started
        // MainActivity when AppRun.next takes it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1600));
        main = (MainActivity) AppRun.next();
        opened.add(main);
    }

    @After
    public void close() {
        // The device connection is closed before the activities are torn down.
        main.closeDeviceConnect();
        for (Activity a : opened) {
            a.finish();
            // finish alone does not take a Robolectric activity through its lifecycle, so pause,
            // stop and destroy are called explicitly. The 300 ms run afterwards lets the work they
            // post run.
            InstrumentationRegistry.getInstrumentation().callActivityOnPause(a);
            InstrumentationRegistry.getInstrumentation().callActivityOnStop(a);
            InstrumentationRegistry.getInstrumentation().callActivityOnDestroy(a);
        }
        AppRun.run(300);
    }

    @Test
    public void wrongPasswordRefusedRightOneLogsInAndIsRememberedPerMac() {
        String mac = AirDisk.get().mac;
        GlobalPasswordDialog dialog = dialog();
        assertEquals(main.getString(R.string.gpd_password_input, AirDisk.get().name()), text(dialog, R.id.dialog_msg));
        // Differs from the set password by one character, so it must be refused.
        submit(dialog, "secret");
        TextView error = dialog.findViewById(R.id.gpd_error);
        assertTrue(AppRun.until(() -> error.getVisibility() == View.VISIBLE, 5000));
        assertEquals(main.getString(R.string.DM_Access_Password_Wrong), error.getText().toString());
        assertFalse(dialog.isFinishing());
        // A refused password is not stored for the MAC.
        assertNull(DMDevicePasswordDB.getInstance().getDevicePasswordBeanByMac(mac));
        assertTrue(main.checkViewIsShow());

        submit(dialog, "s3cret");
        assertTrue(AppRun.until(() -> !main.checkViewIsShow(), 10000));
        assertTrue(dialog.isFinishing());
        // A successful login points BaseValue.Host at the device.
        assertEquals(AirDisk.get().ip, BaseValue.Host);
        assertEquals("s3cret", DMDevicePasswordDB.getInstance().getDevicePasswordBeanByMac(mac).password);

        // the next connect (rescan from the side menu, tap the device) asks nothing
        reconnect(main);
        assertTrue(AppRun.until(() -> !main.checkViewIsShow(), 10000));
        // No activity was started on reconnect, so the stored password was used without asking.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    @Test
    public void emptyOrCancelledPasswordLeavesTheDeviceUnconnected() {
        GlobalPasswordDialog dialog = dialog();
        // An empty password shows the error and keeps the dialog open, like a wrong one.
        submit(dialog, "");
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.gpd_error).getVisibility());
        assertFalse(dialog.isFinishing());
        dialog.findViewById(R.id.gpd_cancel).performClick();
        assertTrue(dialog.isFinishing());
        ConnectFragment connect = (ConnectFragment) main.getSupportFragmentManager().findFragmentByTag("connect");
        String failed = main.getString(R.string.DM_SetUI_Connect_Failed);
        assertTrue(AppRun.until(() -> failed.equals(connect.tv_select_device.getText().toString()), 5000));
        // Two more seconds of running must not connect in the background; Host stays empty and
        // nothing is stored.
        AppRun.run(2000);
        assertTrue(main.checkViewIsShow());
        assertEquals("", BaseValue.Host);
        assertNull(DMDevicePasswordDB.getInstance().getDevicePasswordBeanByMac(AirDisk.get().mac));
    }

    /** A new session: rescan from the side menu, then tap the device found on the LAN (listed first). */
    static void reconnect(MainActivity main) {
        main.getSupportFragmentManager().findFragmentByTag("menu").getView().findViewById(R.id.iv_icon).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.udlg_btn_right).performClick();
        ConnectFragment connect = (ConnectFragment) main.getSupportFragmentManager().findFragmentByTag("connect");
        assertTrue(AppRun.until(() -> connect.mAdapter.data.size() > 0 && connect.mAdapter.data.get(0).type == 0
                && connect.recyclerView.findViewHolderForAdapterPosition(0) != null, 15000));
        connect.recyclerView.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.smContentView).performClick();
    }

    private GlobalPasswordDialog dialog() {
        // A one-element array lets the lambda hand back the activity it polled for. The activity
        // is added to opened, so close ends it too.
        Activity[] next = new Activity[1];
        assertTrue(AppRun.until(() -> (next[0] = AppRun.next()) != null, 20000));
        opened.add(next[0]);
        return (GlobalPasswordDialog) next[0];
    }

    /**
     * Types the text into the field and presses OK; an empty string is passed as it is.
     */
    private static void submit(GlobalPasswordDialog dialog, String password) {
        ((EditText) dialog.findViewById(R.id.gpd_password)).setText(password);
        dialog.findViewById(R.id.gpd_ok).performClick();
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }
}
