/*
 * Asks for a password in one of two modes chosen by an intent extra and logs in with it on an io
 * thread, while the OK button stays disabled during the attempt. Every way of closing goes through
 * finish(), which calls sendResult(-1). resultSent lets only the first result out, so a success
 * (0) sent before finish, or a dismiss event that sets the flag, stops the later -1. The bus
 * listener and each login task are held in one CompositeSubscription that onDestroy releases.
 */
package com.zenribex.airdiskhdd.view;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.zenribex.airdiskhdd.R;
import com.zenribex.airdiskhdd.db.DMDevicePasswordDB;
import com.zenribex.airdiskhdd.event.DeviceValutEvent;
import com.zenribex.airdiskhdd.event.GlobalPasswordDismissEvent;
import com.zenribex.airdiskhdd.model.DMDevicePasswordBean;
import com.zenribex.airdiskhdd.utils.AndroidConfig;
import com.zenribex.airdiskhdd.utils.MD5Tools;
import com.zenribex.airdiskhdd.utils.SPUtils;
import com.zenribex.dmsdk.DMSdk;
import com.zenribex.dmsdk.RxBus;
import com.zenribex.dmsdk.model.DMToken;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;
import rx.subscriptions.CompositeSubscription;

/**
 * Dialog-like screen that asks for a password and logs in with it. Extra VaultPasswordDialogFlag
 * 0 asks for the vault password (the session has no vault token) and logs in to the vault; 1
 * asks for the device access password after a failed login. The result goes out as
 * DeviceValutEvent(VAULT_PASSWORD or DEVICE_PASSWORD, ret): 0 (with the device's ip, name, mac
 * and model) after a login, -1 when the user gives up. GlobalPasswordDismissEvent closes it silently.
 */
public class GlobalPasswordDialog extends Activity implements View.OnClickListener {
    /**
     * Device details from the intent extras; each one is null when its extra is missing, and all
     * of them are passed on in the result event.
     */
    private String ip, mac, model, name;
    private EditText etPassword;
    private TextView tvError;
    private Button btnOk;
    /**
     * resultSent becomes true once a result is sent or a dismiss event arrives; vault is true only
     * when the mode extra is 0.
     */
    private boolean resultSent, vault;
    private final CompositeSubscription mSubscriptions = new CompositeSubscription();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_global_password);
        // Touches outside do not close the screen, so it ends only through the buttons, Back or a
        // dismiss event.
        setFinishOnTouchOutside(false);
        ip = getIntent().getStringExtra("VaultPasswordDialogDeviceIpFlag");
        mac = getIntent().getStringExtra("VaultPasswordDialogDeviceMacFlag");
        model = getIntent().getStringExtra("VaultPasswordDialogDeviceModelFlag");
        name = getIntent().getStringExtra("VaultPasswordDialogDeviceNameFlag");
        // A missing mode extra defaults to 1, which is device password mode.
        vault = getIntent().getIntExtra("VaultPasswordDialogFlag", 1) == 0;
        ((TextView) findViewById(R.id.dialog_title)).setText(vault ? R.string.addons_vault_title : R.string.DM_Setting_Secure_Access_Passsword);
        ((TextView) findViewById(R.id.dialog_msg)).setText(vault
                ? getString(R.string.gpd_vault_password, name) : getString(R.string.gpd_password_input, name));
        etPassword = (EditText) findViewById(R.id.gpd_password);
        tvError = (TextView) findViewById(R.id.gpd_error);
        btnOk = (Button) findViewById(R.id.gpd_ok);
        btnOk.setOnClickListener(this);
        findViewById(R.id.gpd_cancel).setOnClickListener(this);
        mSubscriptions.add(RxBus.getDefault().toObservable()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(o -> {
                    if (o instanceof GlobalPasswordDismissEvent) {
                        // Setting the flag before finish() makes its sendResult(-1) do nothing, so
                        // a dismiss closes the screen without reporting.
                        resultSent = true;
                        finish();
                    }
                }));
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.gpd_cancel) {
            // Cancel goes through finish(), which reports -1.
            finish();
        } else {
            String password = etPassword.getText().toString();
            // Empty input shows the wrong-password message without calling the SDK.
            if (TextUtils.isEmpty(password)) {
                showError();
                return;
            }
            // Disabling OK keeps a second login from starting while one runs; both result paths
            // turn it back on.
            btnOk.setEnabled(false);
            tvError.setVisibility(View.GONE);
            login(password);
        }
    }

    private void login(String password) {
        // The callable returns true only on full success. In vault mode that means an errorCode of
        // 0. In device mode loginDevice must return 0 and getToken must give a non-null token with
        // ret set.
        Subscription s = Observable.fromCallable(() -> {
            if (vault) {
                // The vault login sends the MD5 digest of the password, not the typed text.
                return DMSdk.getInstance().loginVault(MD5Tools.toMD5(password)).errorCode == 0;
            }
            String phone = AndroidConfig.getPhoneModel();
            String uuid = AndroidConfig.getDeviceUuid(getApplicationContext());
            if (DMSdk.getInstance().loginDevice(password, phone, uuid) != 0) {
                return false;
            }
            DMToken token = DMSdk.getInstance().getToken(password, phone, uuid);
            if (token == null || !token.ret) {
                return false;
            }
            // The password is stored under the device mac, and as the last login password, only
            // after a token is obtained, so a rejected password is never stored.
            DMDevicePasswordDB.getInstance().addDevicePasswordBean(new DMDevicePasswordBean(mac, password));
            SPUtils.put(getApplicationContext(), "LAST_LOGIN_PASSWORD", password);
            return true;
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(ok -> {
                    btnOk.setEnabled(true);
                    if (ok) {
                        // The 0 result is sent before finish(), so the -1 that finish() tries to
                        // send is then dropped.
                        sendResult(0);
                        finish();
                    } else {
                        showError();
                    }
                }, e -> {
                    btnOk.setEnabled(true);
                    showError();
                });
        // Adding the subscription lets onDestroy cancel it, so no callback touches the views after
        // the screen is gone.
        mSubscriptions.add(s);
    }

    private void showError() {
        tvError.setText(vault ? R.string.addons_vault_wrong_password : R.string.DM_Access_Password_Wrong);
        tvError.setVisibility(View.VISIBLE);
    }

    private void sendResult(int ret) {
        // This guard lets each screen instance send at most one result event.
        if (!resultSent) {
            resultSent = true;
            RxBus.getDefault().send(new DeviceValutEvent(vault ? DeviceValutEvent.VAULT_PASSWORD : DeviceValutEvent.DEVICE_PASSWORD, ret, ip, name, mac, model));
        }
    }

    @Override
    public void finish() {
        // This runs for Cancel, Back and a successful login, and it sends -1 only if nothing has
        // been sent yet.
        sendResult(-1);
        super.finish();
    }

    @Override
    protected void onDestroy() {
        mSubscriptions.unsubscribe();
        super.onDestroy();
    }
}
