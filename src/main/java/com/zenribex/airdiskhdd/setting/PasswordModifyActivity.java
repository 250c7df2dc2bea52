/*
 * Lets the user set a device access password, or change one that is already set. initData works
 * out from the pwd_state extra whether a password exists and hides the old-password field if it
 * does not. onClick checks the fields, then calls the SDK's set or modify method on the io
 * scheduler with MD5 hashes and handles the result on the main thread. On success the plain new
 * password is saved under BaseValue.mac in DMDevicePasswordDB.
 */
package com.zenribex.airdiskhdd.setting;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.zenribex.airdiskhdd.BaseValue;
import com.zenribex.airdiskhdd.R;
import com.zenribex.airdiskhdd.db.DMDevicePasswordDB;
import com.zenribex.airdiskhdd.model.DMDevicePasswordBean;
import com.zenribex.airdiskhdd.utils.MD5Tools;
import com.zenribex.dmsdk.DMSdk;
import com.zenribex.dmsdk.model.DMRet;

import me.yokeyword.fragmentation.SupportActivity;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * Sets the device access password, or changes it when one is set ("pwd_state" is the Set label
 * of the settings row). The device takes MD5s; the phone keeps the new password for its logins.
 */
public class PasswordModifyActivity extends SupportActivity<Object> implements View.OnClickListener {
    /**
     * True only when pwd_state equals the localized Set label.
     */
    private boolean hasPassword;
    private EditText etOld;
    private EditText etNew;
    private EditText etConfirm;
    private TextView tvError;

    @Override
    public int getLayoutId() {
        return R.layout.settings_activity_password_modify;
    }

    @Override
    public Object newP() {
        return null;
    }

    @Override
    public void bindUI(View rootView) {
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        ((ImageView) findViewById(R.id.titlebar_left)).setImageResource(R.drawable.dm_lib_wifi_back_btn_bg_selector);
        ((TextView) findViewById(R.id.titlebar_title)).setText(R.string.DM_Setting_Secure_Access_Passsword);
        findViewById(R.id.layout_back).setOnClickListener(v -> finish());
        // equals is called on the resource string, so a missing extra gives false and the screen
        // acts as if no password were set.
        hasPassword = getString(R.string.DM_Setting_Access_Password_Set).equals(getIntent().getStringExtra("pwd_state"));
        etOld = (EditText) findViewById(R.id.settings_pwd_old);
        etNew = (EditText) findViewById(R.id.settings_pwd_new);
        etConfirm = (EditText) findViewById(R.id.settings_pwd_confirm);
        tvError = (TextView) findViewById(R.id.settings_pwd_error);
        etOld.setVisibility(hasPassword ? View.VISIBLE : View.GONE);
        findViewById(R.id.settings_pwd_ok).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        String oldPwd = etOld.getText().toString();
        String newPwd = etNew.getText().toString();
        // The checks run in this order: old password (only if one is set), empty new password,
        // then the confirmation. The first failure is shown and nothing is sent.
        if (hasPassword && oldPwd.isEmpty()) {
            showError(R.string.settings_pwd_old_empty);
        } else if (newPwd.isEmpty()) {
            showError(R.string.DM_Error_PWD_Short);
        } else if (!newPwd.equals(etConfirm.getText().toString())) {
            showError(R.string.DM_SetUI_Password_Unmatched);
        } else {
            tvError.setVisibility(View.GONE);
            // Disabled while the request runs so a second tap cannot start another one; it is
            // enabled again when the result arrives.
            v.setEnabled(false);
            // hasPassword chooses between modifyPassword with both hashes and setPassword with the
            // new hash. The call runs on io, and bindToLifecycle ties the stream to the activity's
            // lifecycle.
            Observable.fromCallable(() -> hasPassword
                    ? DMSdk.getInstance().modifyPassword(MD5Tools.toMD5(oldPwd), MD5Tools.toMD5(newPwd))
                    : DMSdk.getInstance().setPassword(MD5Tools.toMD5(newPwd)))
                    .subscribeOn(Schedulers.io())
                    .compose(this.<Integer>bindToLifecycle())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(ret -> {
                        v.setEnabled(true);
                        // 0 means success. The plain password, not its hash, is stored against the
                        // current device's MAC.
                        if (ret == 0) {
                            DMDevicePasswordDB.getInstance().addDevicePasswordBean(new DMDevicePasswordBean(BaseValue.mac, newPwd));
                            Toast.makeText(this, R.string.DM_SetUI_Success_Operation, Toast.LENGTH_SHORT).show();
                            finish();
                        } else if (ret == DMRet.ERROR_UNAUTHORIZED) {
                            // An unauthorized answer means the old password was wrong, so it is
                            // shown inline instead of as a toast.
                            showError(R.string.DM_Access_Password_Wrong);
                        } else {
                            Toast.makeText(this, R.string.DM_SetUI_Failed_Operation, Toast.LENGTH_SHORT).show();
                        }
                    });
        }
    }

    /**
     * Shows the error line, which stays visible until a valid submit hides it.
     */
    private void showError(int resId) {
        tvError.setText(resId);
        tvError.setVisibility(View.VISIBLE);
    }
}
