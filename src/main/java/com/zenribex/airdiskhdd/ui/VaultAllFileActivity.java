/*
 * Screen for the device's private vault. It first shows a login panel while the password hint is
 * fetched in the background. Only after a successful vault login does it add a MainFragment in
 * vault mode at "/". The hint fetch, the login calls and the RxBus listener all live in one
 * CompositeSubscription, which onDestroy unsubscribes. onAttachFragment sets mMainFragment for
 * both new and restored fragments and hooks the edit-mode listener. Together with
 * DirViewStateChangeEvent, that listener keeps the delete bar visible only while editing with a
 * selection.
 */
package com.zenribex.airdiskhdd.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.zenribex.airdiskhdd.BaseValue;
import com.zenribex.airdiskhdd.R;
import com.zenribex.airdiskhdd.event.DisconnectEvent;
import com.zenribex.airdiskhdd.filemanager.FileOperationService;
import com.zenribex.airdiskhdd.model.DirViewStateChangeEvent;
import com.zenribex.airdiskhdd.utils.MD5Tools;
import com.zenribex.dmsdk.DMSdk;
import com.zenribex.dmsdk.RxBus;
import com.zenribex.dmsdk.model.DMLoginVault;
import com.zenribex.dmsdk.model.DMRet;
import com.zenribex.dmsdk.model.DMVaultPath;
import com.zenribex.dmsdk.model.DMVaultPwTips;

import me.yokeyword.fragmentation.SupportActivity;
import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;
import rx.subscriptions.CompositeSubscription;

/**
 * The vault's files: asks for the vault password (showing its hint), logs into the vault, then
 * hosts MainFragment with FILE_TYPE_VAULT; in edit mode a bar deletes the selected files.
 */
public class VaultAllFileActivity extends SupportActivity {
    /**
     * Null until a MainFragment is attached (onAttachFragment sets it); the bus handler and the
     * back key check for null before using it.
     */
    MainFragment mMainFragment;
    /**
     * Edit-mode state reported by the fragment; updateBottom combines it with the selection count.
     */
    private boolean isEdit;
    private View mLoginPanel;
    private View mBottom;
    private TextView mError;
    private final CompositeSubscription mCompositeSubscription = new CompositeSubscription();

    @Override
    public int getLayoutId() {
        return R.layout.addons_activity_vault_all_file;
    }

    @Override
    public Object newP() {
        return null;
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        mLoginPanel = findViewById(R.id.addons_vault_login_panel);
        mBottom = findViewById(R.id.addons_vault_bottom);
        mError = (TextView) findViewById(R.id.addons_vault_error);
        ((TextView) findViewById(R.id.titlebar_title)).setText(R.string.addons_vault_title);
        findViewById(R.id.layout_back).setOnClickListener(v -> finish());
        findViewById(R.id.addons_vault_open).setOnClickListener(v -> login());
        // Finishes this screen too, so Back from the reset screen does not return to this login
        // panel.
        findViewById(R.id.addons_vault_forgot).setOnClickListener(v -> {
            startActivity(new Intent(this, ReSetValutActivity.class));
            finish();
        });
        // Deletes the fragment's current selection with OP_PRIVATE_DELETE; the other arguments are
        // passed as null.
        findViewById(R.id.addons_vault_delete).setOnClickListener(v -> mMainFragment.doFileOperation(
                FileOperationService.OP_PRIVATE_DELETE, null, null, null, mMainFragment.getSelectedFiles()));
        // onBackpressureLatest keeps only the newest event if the main thread falls behind; events
        // are handled on the main thread because both branches touch views.
        mCompositeSubscription.add(RxBus.getDefault().toObservable().onBackpressureLatest()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(obj -> {
                    if (obj instanceof DisconnectEvent) {
                        finish();
                    } else if (obj instanceof DirViewStateChangeEvent && mMainFragment != null) {
                        updateBottom();
                    }
                }));
        // The hint is fetched on an io thread; errors are swallowed, so a failed fetch leaves the
        // hint hidden.
        mCompositeSubscription.add(Observable.fromCallable(() -> DMSdk.getInstance().getPwTips())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::showTips, e -> { }));
    }

    private void showTips(DMVaultPwTips tips) {
        // The hint is shown only for a non-null reply with errorCode 0 and non-empty text.
        if (tips != null && tips.errorCode == 0 && !TextUtils.isEmpty(tips.tips)) {
            TextView hint = (TextView) findViewById(R.id.addons_vault_hint);
            hint.setText(getString(R.string.addons_vault_hint, tips.tips));
            hint.setVisibility(View.VISIBLE);
        }
    }

    private void login() {
        String password = ((EditText) findViewById(R.id.addons_vault_password)).getText().toString();
        // An empty password is rejected locally with the wrong-password message, without calling
        // the device.
        if (password.isEmpty()) {
            showError(R.string.addons_vault_wrong_password);
            return;
        }
        // Hides any earlier error while the new attempt runs.
        mError.setVisibility(View.GONE);
        mCompositeSubscription.add(Observable.fromCallable(() -> {
            // The device receives the MD5 of the password. On success the vault path is read in
            // the same background call and stored with every "/tmp/mnt/" removed, e.g.
            // "/tmp/mnt/USB/vault" becomes "USB/vault". A failed path lookup leaves ValutPath
            // unchanged, but the login still succeeds.
            DMLoginVault ret = DMSdk.getInstance().loginVault(MD5Tools.toMD5(password));
            if (ret.errorCode == 0) {
                DMVaultPath path = DMSdk.getInstance().getVaultPath();
                if (path != null && path.errorCode == 0 && !TextUtils.isEmpty(path.path)) {
                    BaseValue.ValutPath = path.path.replace("/tmp/mnt/", "");
                }
            }
            return ret.errorCode;
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(ret -> {
                    // Only ERROR_VAULT_PASSWORD shows the wrong-password text; any other non-zero
                    // code, or a thrown exception, shows the generic failure text.
                    if (ret == 0) {
                        showFiles();
                    } else {
                        showError(ret == DMRet.ERROR_VAULT_PASSWORD ? R.string.addons_vault_wrong_password : R.string.DM_SetUI_Failed_Operation);
                    }
                }, e -> showError(R.string.DM_SetUI_Failed_Operation)));
    }

    private void showError(int res) {
        mError.setText(res);
        mError.setVisibility(View.VISIBLE);
    }

    /**
     * Swaps the login panel for the content container. The fragment is added only if the container
     * is empty, so a second successful login does not stack another MainFragment.
     */
    private void showFiles() {
        mLoginPanel.setVisibility(View.GONE);
        findViewById(R.id.addons_vault_content).setVisibility(View.VISIBLE);
        FragmentManager fm = getSupportFragmentManager();
        if (fm.findFragmentById(R.id.addons_vault_content) == null) {
            mMainFragment = MainFragment.newInstance(MainFragment.FILE_TYPE_VAULT, "/", null);
            // commitAllowingStateLoss lets the add go through even if the login result arrives
            // after the activity state was saved.
            fm.beginTransaction().add(R.id.addons_vault_content, mMainFragment).commitAllowingStateLoss();
        }
    }

    @Override
    public void onAttachFragment(Fragment fragment) {
        super.onAttachFragment(fragment);
        // Runs for the fragment added in showFiles and for one restored after recreation, so the
        // title and the edit listener are set in both cases.
        if (fragment instanceof MainFragment) {
            MainFragment main = (MainFragment) fragment;
            mMainFragment = main;
            main.setTitle(getString(R.string.addons_vault_title));
            main.setOnEditModeChangeListener(edit -> {
                isEdit = edit;
                updateBottom();
            });
        }
    }

    private void updateBottom() {
        // Visible only while editing with at least one file selected; edit on with 0 selected
        // hides it.
        mBottom.setVisibility(isEdit && mMainFragment.getSelectedFiles().size() > 0 ? View.VISIBLE : View.GONE);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The fragment gets Back first; the activity handles it only when the fragment returns
        // false or no fragment exists.
        if (keyCode == KeyEvent.KEYCODE_BACK && mMainFragment != null && mMainFragment.onBackPressed()) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancels the pending hint and login requests and the bus subscription together.
        mCompositeSubscription.unsubscribe();
    }
}
