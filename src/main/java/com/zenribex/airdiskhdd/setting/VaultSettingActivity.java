/*
 * Asks the device on an io thread whether a vault exists, then shows either the set-up panel or
 * the change panel. Both forms check input locally and send their request off the main thread.
 * Each request ends in onDone with an integer code, which either closes the screen or shows an
 * error text. All requests share one CompositeSubscription, so onDestroy cancels whatever is still
 * running.
 */
package com.zenribex.airdiskhdd.setting;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.zenribex.airdiskhdd.BaseValue;
import com.zenribex.airdiskhdd.R;
import com.zenribex.airdiskhdd.ui.ReSetValutActivity;
import com.zenribex.airdiskhdd.utils.MD5Tools;
import com.zenribex.dmsdk.DMSdk;
import com.zenribex.dmsdk.model.DMIsOpeningVault;
import com.zenribex.dmsdk.model.DMOpenVault;
import com.zenribex.dmsdk.model.DMRet;
import com.zenribex.dmsdk.model.DMVaultPath;

import me.yokeyword.fragmentation.SupportActivity;
import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;
import rx.subscriptions.CompositeSubscription;

/**
 * Vault settings: sets the vault up (password, confirmation and hint) when the device has none,
 * otherwise changes its password, with a way to ReSetValutActivity for a forgotten one. Extra
 * TYPE 1 (after a reset) goes straight to the set-up form. Passwords go to the device as MD5.
 */
public class VaultSettingActivity extends SupportActivity {
    /**
     * Shortest accepted new password; a 5-character entry gets addons_vault_too_short.
     */
    private static final int MIN_LENGTH = 6;

    private View mSetupPanel;
    private View mChangePanel;
    private TextView mError;
    /**
     * Holds every request this screen starts; onDestroy unsubscribes it, so later results are not
     * delivered.
     */
    private final CompositeSubscription mSubscriptions = new CompositeSubscription();

    @Override
    public int getLayoutId() {
        return R.layout.addons_activity_vault_setting;
    }

    @Override
    public Object newP() {
        // No presenter is used by this screen.
        return null;
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        ((TextView) findViewById(R.id.titlebar_title)).setText(R.string.addons_vault_title);
        findViewById(R.id.layout_back).setOnClickListener(v -> finish());
        mSetupPanel = findViewById(R.id.addons_vault_setup_panel);
        mChangePanel = findViewById(R.id.addons_vault_change_panel);
        mError = (TextView) findViewById(R.id.addons_vault_error);
        findViewById(R.id.addons_vault_setup).setOnClickListener(v -> setUp());
        findViewById(R.id.addons_vault_change).setOnClickListener(v -> change());
        findViewById(R.id.addons_vault_forgot).setOnClickListener(v -> {
            startActivity(new Intent(this, ReSetValutActivity.class));
            finish();
        });
        // Returns before the status query, so no network call is made in this case.
        if (getIntent().getIntExtra("TYPE", 0) == 1) {
            showPanel(false);
            return;
        }
        // isOpeningVault runs on the io scheduler and its reply is handled on the main thread;
        // isOpen true shows the change form.
        mSubscriptions.add(Observable.fromCallable(() -> DMSdk.getInstance().isOpeningVault())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(ret -> {
                    // A null reply or nonzero errorCode closes the screen after a toast; a thrown
                    // error also closes it, with no toast.
                    if (ret == null || ret.errorCode != 0) {
                        Toast.makeText(this, R.string.DM_Get_EncryptedSpace_Status_Network_Error, Toast.LENGTH_SHORT).show();
                        finish();
                    } else {
                        showPanel(ret.isOpen);
                    }
                }, e -> finish()));
    }

    /**
     * Exactly one panel is visible: isSetUp true shows the change form, false shows the set-up
     * form.
     */
    private void showPanel(boolean isSetUp) {
        mSetupPanel.setVisibility(isSetUp ? View.GONE : View.VISIBLE);
        mChangePanel.setVisibility(isSetUp ? View.VISIBLE : View.GONE);
    }

    private String text(int id) {
        return ((EditText) findViewById(id)).getText().toString();
    }

    /** The check of a new password and its confirmation; null when they are fine. */
    private Integer checkNew(String password, String again) {
        // Length is checked first, so "abc" against "abd" reports too_short, not mismatch.
        if (password.length() < MIN_LENGTH) {
            return R.string.addons_vault_too_short;
        }
        return password.equals(again) ? null : R.string.addons_vault_mismatch;
    }

    private void showError(int res) {
        mError.setText(res);
        mError.setVisibility(View.VISIBLE);
    }

    private void setUp() {
        String password = text(R.id.addons_vault_password);
        Integer error = checkNew(password, text(R.id.addons_vault_password_again));
        if (error != null) {
            showError(error);
            return;
        }
        // Hides any earlier error once the input passes the checks.
        mError.setVisibility(View.GONE);
        String tips = text(R.id.addons_vault_tips);
        // The password and tips are read on the main thread above; only the SDK calls run on io.
        mSubscriptions.add(Observable.fromCallable(() -> {
            // The password is sent as the result of MD5Tools.toMD5, not as typed.
            DMOpenVault ret = DMSdk.getInstance().openVault(MD5Tools.toMD5(password), tips);
            if (ret != null && ret.errorCode == 0) {
                // The vault path is fetched only after a successful open. It is stored without the
                // /tmp/mnt/ prefix, e.g. /tmp/mnt/USB/v becomes USB/v.
                DMVaultPath path = DMSdk.getInstance().getVaultPath();
                if (path != null && path.errorCode == 0 && !TextUtils.isEmpty(path.path)) {
                    BaseValue.ValutPath = path.path.replace("/tmp/mnt/", "");
                }
            }
            // A null reply maps to DMRet.ERROR_NETWORK, so onDone always receives an int code.
            return ret == null ? DMRet.ERROR_NETWORK : ret.errorCode;
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::onDone, e -> showError(R.string.DM_SetUI_Failed_Operation)));
    }

    private void change() {
        String old = text(R.id.addons_vault_old_password);
        String password = text(R.id.addons_vault_new_password);
        Integer error = checkNew(password, text(R.id.addons_vault_new_password_again));
        if (error != null) {
            showError(error);
            return;
        }
        mError.setVisibility(View.GONE);
        String tips = text(R.id.addons_vault_new_tips);
        // The old and new passwords are both hashed the same way as at set-up.
        mSubscriptions.add(Observable.fromCallable(() -> DMSdk.getInstance().reSetVaultSetting(MD5Tools.toMD5(old), MD5Tools.toMD5(password), tips))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::onDone, e -> showError(R.string.DM_SetUI_Failed_Operation)));
    }

    /**
     * Code 0 closes the screen with a success toast. DMRet.ERROR_VAULT_PASSWORD shows the
     * wrong-password text, and any other code shows the generic failure.
     */
    private void onDone(int ret) {
        if (ret == 0) {
            Toast.makeText(this, R.string.DM_SetUI_Success_Operation, Toast.LENGTH_SHORT).show();
            finish();
        } else {
            showError(ret == DMRet.ERROR_VAULT_PASSWORD ? R.string.addons_vault_wrong_password : R.string.DM_SetUI_Failed_Operation);
        }
    }

    @Override
    protected void onDestroy() {
        // Cancels pending requests before the activity is torn down.
        mSubscriptions.unsubscribe();
        super.onDestroy();
    }
}
