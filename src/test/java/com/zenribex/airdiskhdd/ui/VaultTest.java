/*
 * Runs the app's vault flows under Robolectric against the AirDisk device. The flows are setting a
 * password from the side menu, changing it in Settings, moving picked files in from the file list,
 * logging in through the password dialog after a reconnect, and resetting with the safety code.
 * Each test starts with freshVault, which connects through FilesTest, answers a re-login dialog if
 * one is up, and resets any vault through DMSdk, so no test sees a vault left by another. The
 * helpers click real views and then poll with AppRun.until for the result. AppRun.follow and
 * AppRun.next supply the activity a click opened, which the tests cast to the screen they expect.
 */
package com.zenribex.airdiskhdd.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.zenribex.airdiskhdd.AppRun;
import com.zenribex.airdiskhdd.R;
import com.zenribex.airdiskhdd.service.DeviceStatuService;
import com.zenribex.airdiskhdd.setting.SettingsActivity;
import com.zenribex.airdiskhdd.setting.VaultSettingActivity;
import com.zenribex.airdiskhdd.view.GlobalPasswordDialog;
import com.zenribex.dmsdk.DMSdk;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import standin.device.AirDisk;

/** The vault (encrypted space): set up, change, open, move files in, reset. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h2000dp")
public class VaultTest {
    /**
     * Folder holding the device's disk; moves are checked by paths under it, such as
     * Trip/beach.jpg disappearing and .vault/sea.jpg appearing.
     */
    private static final File DISK = AirDisk.get().disk.dir;
    /** The device's safety code: the last six digits of its MAC. */
    private static final String SAFE_CODE = AirDisk.get().mac.replace(":", "").substring(6);

    /** The side menu offers the set-up; a vault set up with a hint, then its password changed in Settings. */
    @Test
    public void setUpThenChangePassword() {
        Activity main = freshVault();
        VaultSettingActivity setup = openSetUp(main);
        // Both entries match, so only the length rule can reject "abc".
        type(setup, R.id.addons_vault_password, "abc");
        type(setup, R.id.addons_vault_password_again, "abc");
        setup.findViewById(R.id.addons_vault_setup).performClick();
        assertEquals(setup.getString(R.string.addons_vault_too_short), error(setup));
        // The length now passes but the entries differ, so the mismatch error must replace the
        // too-short one.
        type(setup, R.id.addons_vault_password, "secret1");
        type(setup, R.id.addons_vault_password_again, "secret2");
        setup.findViewById(R.id.addons_vault_setup).performClick();
        assertEquals(setup.getString(R.string.addons_vault_mismatch), error(setup));
        // Only the repeat field is retyped; the first field still holds secret1 from the attempt
        // above.
        type(setup, R.id.addons_vault_password_again, "secret1");
        type(setup, R.id.addons_vault_tips, "first pet");
        setup.findViewById(R.id.addons_vault_setup).performClick();
        // Finishing the form is the only sign of success checked here; the password itself is
        // proven later by logging in to the vault.
        assertTrue(AppRun.until(setup::isFinishing, 5000));

        main.findViewById(R.id.rlyt_layout_menu_setting).performClick();
        // The cast makes the test fail with ClassCastException if the menu click opened some other
        // screen.
        SettingsActivity settings = (SettingsActivity) AppRun.follow(main, 2000);
        TextView state = settings.findViewById(R.id.tv_vault_statu);
        // The vault row must show the "password set" text, which confirms that Settings sees the
        // vault just created.
        assertTrue(AppRun.until(() -> settings.getString(R.string.DM_Setting_Access_Password_Set).contentEquals(state.getText()), 5000));
        settings.findViewById(R.id.layout_vault).performClick();
        VaultSettingActivity change = (VaultSettingActivity) AppRun.follow(settings, 1500);
        assertTrue(AppRun.until(() -> change.findViewById(R.id.addons_vault_change_panel).isShown(), 5000));
        // The old password secret9 is wrong on purpose, so the change must be refused; the retry
        // below retypes only the old password and relies on the new fields keeping their text.
        type(change, R.id.addons_vault_old_password, "secret9");
        type(change, R.id.addons_vault_new_password, "newpass1");
        type(change, R.id.addons_vault_new_password_again, "newpass1");
        type(change, R.id.addons_vault_new_tips, "street");
        change.findViewById(R.id.addons_vault_change).performClick();
        String wrong = change.getString(R.string.addons_vault_wrong_password);
        assertTrue(AppRun.until(() -> wrong.equals(error(change)), 5000));
        type(change, R.id.addons_vault_old_password, "secret1");
        change.findViewById(R.id.addons_vault_change).performClick();
        assertTrue(AppRun.until(change::isFinishing, 5000));

        // read back: the vault shows the new hint, refuses the old password and opens with the new one
        VaultAllFileActivity vault = openVault(main);
        TextView hint = vault.findViewById(R.id.addons_vault_hint);
        assertTrue(AppRun.until(() -> hint.getText().toString().contains("street"), 5000));
        // After the change, the old password must be refused with the same wrong-password text the
        // change form used.
        login(vault, "secret1");
        assertTrue(AppRun.until(() -> wrong.equals(error(vault)), 5000));
        login(vault, "newpass1");
        assertTrue(AppRun.until(() -> vault.findViewById(R.id.addons_vault_content).isShown(), 5000));
    }

    /** Chosen pictures move into the vault, leave the disk's view, and are listed inside it. */
    @Test
    public void moveFilesInThenBrowseTheVault() throws Exception {
        // stay.jpg is never picked, so it must stay both on disk and in the list while the other
        // two move.
        FilesTest.put("Trip/beach.jpg", "beach");
        FilesTest.put("Trip/hill.jpg", "hill");
        FilesTest.put("Trip/stay.jpg", "stay");
        Activity main = freshVault();
        FilesTest.open(main, "disk1", "Trip");
        FilesTest.open(main, "Trip", "beach.jpg");
        // no vault yet: moving in asks to set it up first
        FilesTest.select(main, "beach.jpg");
        main.findViewById(R.id.main_op_vault).performClick();
        // With no vault yet, the vault button raises the two-button prompt; cancelling leaves the
        // vault unset, so setUp below still meets the same prompt.
        assertTrue(AppRun.until(() -> prompt() != null, 5000));
        prompt().findViewById(R.id.dialog_cancel_two).performClick();

        setUp(main, "secret1");
        // The checks below expect both beach.jpg and hill.jpg to move, so the earlier selection of
        // beach.jpg must outlive the set-up round trip, and this click adds hill.jpg.
        FilesTest.row(main, "hill.jpg").performClick();
        main.findViewById(R.id.main_op_vault).performClick();
        // Moves touch the disk, so they get 10000 ms, longer than the 5000 ms given to screen
        // changes.
        assertTrue(AppRun.until(() -> !new File(DISK, "Trip/beach.jpg").exists() && !new File(DISK, "Trip/hill.jpg").exists(), 10000));
        assertTrue(AppRun.until(() -> FilesTest.row(main, "beach.jpg") == null && FilesTest.row(main, "hill.jpg") == null, 5000));
        assertTrue(FilesTest.row(main, "stay.jpg") != null);

        VaultAllFileActivity vault = openVault(main);
        login(vault, "secret1");
        assertTrue(AppRun.until(() -> FilesTest.row(vault, "beach.jpg") != null && FilesTest.row(vault, "hill.jpg") != null, 10000));
        assertEquals(null, FilesTest.row(vault, "stay.jpg"));
    }

    /** Moving files in, in a new session: the move stops on the closed vault, its password dialog logs in, the move is repeated. */
    @Test
    public void moveInANewSessionAsksTheVaultPassword() throws Exception {
        FilesTest.put("Later/sea.jpg", "sea");
        MainActivity main = (MainActivity) freshVault();
        // The service is created here and destroyed at the end of the test, so it does not outlive
        // this test.
        ServiceController<DeviceStatuService> monitor = Robolectric.buildService(DeviceStatuService.class).create();
        setUp(main, "secret1");
        // The reconnect starts a new session in which the vault is closed again; that is why the
        // move must ask for the vault password.
        PasswordTest.reconnect(main);
        assertTrue(AppRun.until(() -> FilesTest.row(main, "disk1") != null, 10000));
        FilesTest.open(main, "disk1", "Later");
        FilesTest.open(main, "Later", "sea.jpg");
        FilesTest.select(main, "sea.jpg");
        main.findViewById(R.id.main_op_vault).performClick();
        Activity[] next = new Activity[1];
        // A lambda cannot assign a local variable, so the one-slot array keeps the activity from
        // the last poll; the wait ends when that activity is the password dialog.
        assertTrue(AppRun.until(() -> (next[0] = AppRun.next()) instanceof GlobalPasswordDialog, 10000));
        Activity dialog = next[0];
        type(dialog, R.id.gpd_password, "wrong99");
        dialog.findViewById(R.id.gpd_ok).performClick();
        TextView error = dialog.findViewById(R.id.gpd_error);
        assertTrue(AppRun.until(() -> error.isShown() && dialog.getString(R.string.addons_vault_wrong_password).contentEquals(error.getText()), 5000));
        // A wrong password must show the error and keep the dialog open for another try.
        assertFalse(dialog.isFinishing());
        type(dialog, R.id.gpd_password, "secret1");
        dialog.findViewById(R.id.gpd_ok).performClick();
        assertTrue(AppRun.until(dialog::isFinishing, 5000));
        assertTrue(AppRun.until(() -> !new File(DISK, "Later/sea.jpg").exists(), 10000));
        // The file must reappear under .vault with its name unchanged.
        assertTrue(new File(DISK, ".vault/sea.jpg").exists());
        assertFalse(main.checkViewIsShow());
        monitor.destroy();
    }

    /** A forgotten vault password is reset with the device's safety code (the vault emptied), then a new one set. */
    @Test
    public void resetWithTheSafetyCode() throws Exception {
        Activity main = freshVault();
        setUp(main, "secret1");
        // The file is written straight into .vault after set-up, so the reset below must delete
        // it.
        FilesTest.put(".vault/old.jpg", "old");
        VaultAllFileActivity vault = openVault(main);
        vault.findViewById(R.id.addons_vault_forgot).performClick();
        ReSetValutActivity reset = (ReSetValutActivity) AppRun.follow(vault, 1500);
        // The reset field is a container view, so the first EditText inside it is the one typed
        // into.
        EditText pin = AppRun.first(reset.findViewById(R.id.etbv_reset_password), EditText.class);
        View go = reset.findViewById(R.id.btn_reset_valut);
        // Five digits must leave the button disabled; run(200) gives the screen time to react to
        // the text before the check.
        pin.setText("12345");
        AppRun.run(200);
        assertFalse(go.isEnabled());
        // 999999 has the right length but is not the safety code, so the confirmed reset must show
        // the error note; this assumes the device's code is not 999999.
        pin.setText("999999");
        go.performClick();
        option(reset.getString(R.string.DM_vault_reset));
        assertTrue(AppRun.until(() -> reset.findViewById(R.id.rl_errornote).getVisibility() == View.VISIBLE, 5000));

        // SAFE_CODE drops the colons from the MAC and keeps the last six of its twelve hex digits,
        // e.g. 00:11:22:33:44:55 gives 334455.
        pin.setText(SAFE_CODE);
        go.performClick();
        option(reset.getString(R.string.DM_vault_reset));
        assertTrue(AppRun.until(reset::isFinishing, 5000));
        assertFalse(new File(DISK, ".vault/old.jpg").exists());
        // A successful reset must lead straight to a fresh set-up form rather than back to the
        // vault.
        VaultSettingActivity setup = (VaultSettingActivity) AppRun.follow(reset, 1000);
        assertTrue(setup.findViewById(R.id.addons_vault_setup_panel).isShown());
        type(setup, R.id.addons_vault_password, "fresh12");
        type(setup, R.id.addons_vault_password_again, "fresh12");
        setup.findViewById(R.id.addons_vault_setup).performClick();
        assertTrue(AppRun.until(setup::isFinishing, 5000));

        VaultAllFileActivity again = openVault(main);
        // After the reset, the earlier password secret1 must no longer open the vault.
        login(again, "secret1");
        String wrong = again.getString(R.string.addons_vault_wrong_password);
        assertTrue(AppRun.until(() -> wrong.equals(error(again)), 5000));
        login(again, "fresh12");
        assertTrue(AppRun.until(() -> again.findViewById(R.id.addons_vault_content).isShown(), 5000));
    }

    /** The app connected (a device without password gets one, then asks it again), its vault not set up. */
    private static Activity freshVault() {
        Activity main = FilesTest.connect();
        AppRun.run(500);
        // The dialog is looked for only once, after 500 ms; if the connection asks for the
        // password later, this step misses it.
        Activity relogin = AppRun.next();
        if (relogin instanceof GlobalPasswordDialog) {
            type(relogin, R.id.gpd_password, "files123");
            relogin.findViewById(R.id.gpd_ok).performClick();
            assertTrue(AppRun.until(relogin::isFinishing, 10000));
        }
        // Resetting with the safety code clears any vault left by an earlier test; the call's
        // result is not checked.
        DMSdk.getInstance().vaultResetBySafeCode(SAFE_CODE);
        return main;
    }

    /** Side menu "vault" on a device without one: the dialog's "set it up" opens the set-up form. */
    private static VaultSettingActivity openSetUp(Activity main) {
        main.findViewById(R.id.rlyt_layout_menu_vault).performClick();
        assertTrue(AppRun.until(() -> prompt() != null, 5000));
        // dialog_ok_two is the prompt's "set it up" button; the cast below fails if any other
        // screen opens.
        prompt().findViewById(R.id.dialog_ok_two).performClick();
        VaultSettingActivity setup = (VaultSettingActivity) AppRun.follow(main, 1500);
        assertTrue(AppRun.until(() -> setup.findViewById(R.id.addons_vault_setup_panel).isShown(), 5000));
        return setup;
    }

    /**
     * Sets up the vault with a password and no hint, then requires the success toast. It goes
     * through openSetUp, so it works only while no vault exists.
     */
    private static void setUp(Activity main, String password) {
        VaultSettingActivity setup = openSetUp(main);
        type(setup, R.id.addons_vault_password, password);
        type(setup, R.id.addons_vault_password_again, password);
        setup.findViewById(R.id.addons_vault_setup).performClick();
        assertTrue(AppRun.until(setup::isFinishing, 5000));
        assertTrue(ShadowToast.showedToast(setup.getString(R.string.DM_SetUI_Success_Operation)));
    }

    /** Side menu "vault" on a device with one: the vault screen. */
    private static VaultAllFileActivity openVault(Activity main) {
        // Unlike openSetUp, no prompt is expected here; the polled activity is cast directly, so a
        // vault screen must be the next activity to open.
        main.findViewById(R.id.rlyt_layout_menu_vault).performClick();
        Activity[] next = new Activity[1];
        assertTrue(AppRun.until(() -> (next[0] = AppRun.next()) != null, 5000));
        return (VaultAllFileActivity) next[0];
    }

    /**
     * Only types and taps; callers poll for the outcome, because the result can appear after this
     * returns.
     */
    private static void login(VaultAllFileActivity vault, String password) {
        type(vault, R.id.addons_vault_password, password);
        vault.findViewById(R.id.addons_vault_open).performClick();
    }

    /**
     * Throws ClassCastException if the id does not name an EditText.
     */
    private static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    private static String error(Activity a) {
        TextView error = a.findViewById(R.id.addons_vault_error);
        // Returns null while the error view is hidden, so a comparison with an expected message
        // keeps failing until the error is actually shown.
        return error.isShown() ? error.getText().toString() : null;
    }

    /** The showing two-button prompt of the side menu, or null. */
    private static Dialog prompt() {
        Dialog d = ShadowDialog.getLatestDialog();
        // The dialog_ok_two check keeps other dialogs, such as a bottom sheet, from being taken
        // for the prompt; only the most recent dialog is examined.
        return d != null && d.isShowing() && d.findViewById(R.id.dialog_ok_two) != null ? d : null;
    }

    /** Taps the option with this text in the showing bottom sheet. */
    private static void option(String text) {
        Dialog d = ShadowDialog.getLatestDialog();
        assertTrue(d.isShowing());
        // If no view in the sheet carries this exact text, find returns null and performClick
        // throws NullPointerException.
        find(d.getWindow().getDecorView(), text).performClick();
    }

    /**
     * Searches depth first in child order and returns the first TextView whose text equals the
     * argument exactly; a view that is not a ViewGroup skips the loop.
     */
    private static View find(View v, String text) {
        if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) {
            return v;
        }
        for (int i = 0; v instanceof android.view.ViewGroup && i < ((android.view.ViewGroup) v).getChildCount(); i++) {
            View hit = find(((android.view.ViewGroup) v).getChildAt(i), text);
            if (hit != null) {
                return hit;
            }
        }
        return null;
    }
}
