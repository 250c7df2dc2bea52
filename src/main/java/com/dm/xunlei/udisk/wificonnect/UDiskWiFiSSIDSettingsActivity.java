/*
 * Loads the device's current WiFi settings in a background task, shows the SSID and password in
 * two edit fields, checks the user's edits and writes them back through the SDK singleton.
 * onCreate starts GetWifiSettingTask. Its result is stored in the shared mWifiSettings field and
 * fills the fields, and either the success or the failed layout is shown. The save button runs
 * checkParameter, changes mWifiSettings in place and starts SetWifiSettingTask. On success that
 * task passes the new SSID to forgetSSID and opens the restart wait dialog; on failure it rolls
 * back the old values. Spaces typed into the password are stripped after a 500 ms delay.
 */
package com.dm.xunlei.udisk.wificonnect;

import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dm.NetWork.WiFi.Service.Connect.WifiAdmin;
import com.dm.NetWork.common.StringUtil;
import com.dm.xunlei.udisk.Network.View.EditTextButtonView;
import com.zenribex.dmsdk.DMSdk;
import com.zenribex.dmsdk.model.DMWifiSetting;

import java.util.Timer;
import java.util.TimerTask;

public class UDiskWiFiSSIDSettingsActivity extends BaseActivity implements DialogInterface.OnClickListener {

    /**
     * Message code sent by setSSIDInfo once the fields are filled; mHandler then focuses the SSID
     * field and raises the keyboard.
     */
    private static final int gotSSIDName = 0;

    private EditTextButtonView etbv_password;
    private RelativeLayout rl_errornote;
    private TextView tv_errornote;
    private boolean isShowPassword = false;
    private InputMethodManager imm;
    private Handler mHandler;
    private EditTextButtonView etbv_edittext;
    private ETBVSsidTextChangeListener ssidChangeListener;
    private ETBVPasswordTextChangeListener passwordChangeListener;
    private DMWifiSetting mWifiSettings;
    private Timer deleteSpaceTimer;
    private TimerTask deleteSpaceTimerTask;
    private View successedView;
    private View failedView;
    private final static String SECURITY_WPA = "WPA";
    private final static String SECURITY_WPA2_MIXED = "WPA/WPA2";
    private final static String SECURITY_WPA2 = "WPA2";
    private final static String SECURITY_NONE = "NONE";
    private final static String SECURITY_WEP = "WEP";
    private final static String LegalChar = "0123456789abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLIMNOPQRSTUVWXYZ(`-=[]\\;',./~!@#$%^&*()_+{}|:<>?\")";

    private Handler handler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.dm_lib_wifi_device_wifi_ssid);
        super.onCreate(savedInstanceState);
        imm = (InputMethodManager) getSystemService("input_method");
        initView();
        // initHandler must run before the load task, because that task's onPostExecute reaches
        // setSSIDInfo, which sends through mHandler.
        initHandler();
        GetWifiSettingTask task = new GetWifiSettingTask();
        task.execute();
    }

    private void initHandler() {
        // Created in onCreate, so it is bound to the main looper; focus and keyboard calls run on
        // the UI thread after the current message ends.
        mHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                switch (msg.what) {
                    case gotSSIDName:
                        etbv_edittext.beFocus();
                        etbv_edittext.pullUpKeyboard();
                        break;
                    default:
                        break;
                }
            }

        };
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    private void initView() {
        setTitleText(getString(R.string.DM_Set_WiFi_Setting));

        tv_errornote = (TextView) findViewById(R.id.tv_errornote);
        rl_errornote = (RelativeLayout) findViewById(R.id.rl_errornote);

        etbv_password = (EditTextButtonView) findViewById(R.id.etbv_password);
        etbv_password.setStyle(EditTextButtonView.OptionalPasswordStyle);
        etbv_password.setEditTextHint(getResources().getString(R.string.DM_SetUI_Wifi_Ssid_Passwrod));
        passwordChangeListener = new ETBVPasswordTextChangeListener();
        etbv_password.setOnEditTextContentListener(passwordChangeListener);

        etbv_edittext = (EditTextButtonView) findViewById(R.id.etbv_edittext);
        etbv_edittext.setStyle(EditTextButtonView.EditTextStyle);
        ssidChangeListener = new ETBVSsidTextChangeListener();
        etbv_edittext.setOnEditTextContentListener(ssidChangeListener );// 增加文本监听，文字变化时自动隐藏错误提示
        etbv_edittext.setEditTextHint(getResources().getString(R.string.DM_SetUI_Wifi_Ssid_Name));

        failedView = findViewById(R.id.failedLayout);
        successedView = findViewById(R.id.successedLayout);
        failedView.setVisibility(View.GONE);
        successedView.setVisibility(View.GONE);
        showSaveButton();
        getSaveButton().setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The click does nothing until a load has succeeded, since mWifiSettings is null
                // before the load result arrives or when the load fails.
                if (mWifiSettings != null) {
                    String ssid = etbv_edittext.getContentText();
                    String password = etbv_password.getContentText();
                    if (!checkParameter(ssid, password)) {
                        return;
                    } else {
                        // The old values are kept so SetWifiSettingTask can restore the shared
                        // mWifiSettings if the device rejects the change.
                        String oldSsid = mWifiSettings.getSsid();
                        String oldPassword = mWifiSettings.getWifiPassword();
                        String oldEncrypt = mWifiSettings.getEncrypt();
                        // mWifiSettings is changed before the request because SetWifiSettingTask
                        // sends that same object, not the entered strings.
                        mWifiSettings.setSsid(ssid);
                        // An empty password saves an open network (encrypt NONE, password ""); any
                        // other password saves it as WPA/WPA2 mixed.
                        if (TextUtils.isEmpty(password)) {
                            mWifiSettings.setWifiPassword("");
                            mWifiSettings.setEncrypt(SECURITY_NONE);
                        } else {
                            mWifiSettings.setWifiPassword(password);
                            mWifiSettings.setEncrypt(SECURITY_WPA2_MIXED);
                        }
                        SetWifiSettingTask task = new SetWifiSettingTask();
                        task.oldSsid = oldSsid;
                        task.oldPassword = oldPassword;
                        task.oldEncrypt = oldEncrypt;
                        task.execute();
                    }
                }
            }
        });
    }


    /**
     * Each call cancels the pending write, so only the last edit within 500 ms is applied. For
     * example, typing "ab c" sets the field to "abc" half a second later.
     */
    private void initDeleteSpaceTimer(final String curContent) {
        cancelDeleteSpaceTimer();

        deleteSpaceTimerTask = new TimerTask() {

            @Override
            public void run() {
                // TimerTask.run executes on the Timer's own thread, so the view update is posted
                // to the UI thread.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        etbv_password.setContentText(curContent);
                        etbv_password.pullUpKeyboard();
                    }
                });
            }

        };
        deleteSpaceTimer = new Timer();
        deleteSpaceTimer.schedule(deleteSpaceTimerTask, 500);
    }

    /**
     * Both the task and its Timer thread are stopped. This runs before every reschedule and in
     * onDestroy, so no write lands after the screen is gone.
     */
    private void cancelDeleteSpaceTimer() {
        if (deleteSpaceTimerTask != null) {
            deleteSpaceTimerTask.cancel();
            deleteSpaceTimerTask = null;
        }
        if (deleteSpaceTimer != null) {
            deleteSpaceTimer.cancel();
            deleteSpaceTimer = null;
        }
    }

    private void disappearErrorNote() {
        if (rl_errornote.getVisibility() == View.VISIBLE) {
            // INVISIBLE, not GONE, keeps the note's space in the layout so the fields below do not
            // shift when it hides.
            rl_errornote.setVisibility(View.INVISIBLE);
        }
    }

    private void setSSIDInfo(String ssid, String password) {
        etbv_edittext.setContentText(ssid);
        etbv_password.setContentText(password);
        mHandler.sendEmptyMessage(gotSSIDName);
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }


    /**
     * Posts to the Handler created with the activity, so it can be called from any thread; the
     * failed and success layouts are toggled together so only one shows.
     */
    private void showFailedView() {
        handler.post(new Runnable() {

            @Override
            public void run() {
                failedView.setVisibility(View.VISIBLE);
                successedView.setVisibility(View.GONE);
            }
        });
    }

    private void showSuccessedView() {
        handler.post(new Runnable() {

            @Override
            public void run() {
                failedView.setVisibility(View.GONE);
                successedView.setVisibility(View.VISIBLE);
            }
        });
    }

    /**
     * Only the double-quote character is rejected in an SSID; every other character passes. For
     * example, my"net returns true.
     */
    private boolean hasIllegalChar(String text) {
        boolean Illegal = false;
        for (int i = 0; i < text.length(); i++) {
            if ("\"".indexOf(text.charAt(i)) >= 0) {
                Illegal = true;
                break;
            }
        }
        return Illegal;
    }

    /**
     * Whitelist check: each character must appear in pwdLegalChar. A space or any non-ASCII letter
     * such as ä makes the password illegal.
     */
    private boolean pwdHasIllegalChar(String text) {
        boolean Illegal = false;
        String pwdLegalChar = "0123456789abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLIMNOPQRSTUVWXYZ(`-=[]\\;',./~!@#$%^&*()_+{}|:<>?)";
        for (int i = 0; i < text.length(); i++) {
            if (pwdLegalChar.indexOf(text.charAt(i)) < 0) {
                Illegal = true;
                break;
            }
        }
        return Illegal;
    }

    /**
     * The checks run in a fixed order, and only the first failure is shown: unchanged pair (5),
     * empty or over-long SSID (3), quote in SSID (8), short password (2), long password (7),
     * character outside the set (6).
     */
    private boolean checkParameter(String newSsid, String password) {
        boolean result = true;
        if (StringUtil.compareSafe(newSsid, mWifiSettings.getSsid())
                && StringUtil.compareSafe(password, mWifiSettings.getWifiPassword())) {
            showErrorNote(5);
            result = false;
        } else {
            // The SSID limit counts bytes in the default charset, not characters. For example, 11
            // CJK characters are 33 UTF-8 bytes and are rejected.
            if (newSsid == null || newSsid.length() <= 0 || newSsid.getBytes().length > 32) {
                result = false;
                showErrorNote(3);
            } else if (hasIllegalChar(newSsid)) {
                showErrorNote(8);
                result = false;
            } else {
                // An empty password passes with no further checks. The save handler then stores
                // the network as open.
                if (TextUtils.isEmpty(password)) {
                    result = true;
                } else {
                    // Password length is measured in chars, so the accepted range is 8 to 32
                    // characters inclusive.
                    if (password == null || password.length() < 8 || password.length() > 32) {
                        result = false;
                        if (password == null || password.length() < 8) {
                            showErrorNote(2);
                        } else if (password == null || password.length() > 32) {
                            showErrorNote(7);
                        }
                    } else {
                        if (pwdHasIllegalChar(password)) {
                            showErrorNote(6);
                            result = false;
                        }
                    }
                }
            }
        }
        return result;
    }

    /**
     * Maps a type code to a message and makes the note visible. Codes outside 0–8 leave the note
     * unchanged.
     */
    private void showErrorNote(int type) {
        switch (type) {
            case 0:
                tv_errornote.setText(R.string.DM_SetUI_Failed_Operation);
                rl_errornote.setVisibility(View.VISIBLE);
                break;
            case 1:
                tv_errornote.setText(R.string.DM_SetUI_Password_Unmatched);
                rl_errornote.setVisibility(View.VISIBLE);
                break;
            case 2:
                tv_errornote.setText(R.string.DM_Error_PWD_Short);
                rl_errornote.setVisibility(View.VISIBLE);
                break;

            case 3:
                tv_errornote.setText(R.string.DM_Error_SSID_Short);
                rl_errornote.setVisibility(View.VISIBLE);
                break;

            case 4:
                tv_errornote.setText(R.string.DM_SetUI_Error_Paramater);
                rl_errornote.setVisibility(View.VISIBLE);
                break;
            case 5:
                tv_errornote.setText(R.string.DM_Error_No_Change);
                rl_errornote.setVisibility(View.VISIBLE);
                break;
            case 6:
                tv_errornote.setText(R.string.DM_SetUI_Char_Illegal);
                rl_errornote.setVisibility(View.VISIBLE);
                break;
            case 7:
                tv_errornote.setText(R.string.DM_SetUI_Credentials_Password_Too_Long);
                rl_errornote.setVisibility(View.VISIBLE);
                break;
            case 8:
                tv_errornote.setText(R.string.DM_SetUI_Ssid_Illegal);
                rl_errornote.setVisibility(View.VISIBLE);
                break;
            default:
                break;
        }

    }

    private boolean forgetSSID(String ssid) {
        WifiAdmin mWifiAdmin = new WifiAdmin(this);
        return mWifiAdmin.Forget(ssid);
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Only the restart wait dialog reacts; clicks from any other dialog that uses this
        // listener are ignored.
        if (dialog.equals(mWaitRestartDialog)) {
            showToast(100);
            etbv_edittext.hideKeyboard();
            gotoWiFiConnectActivity();
        }
    }

    @Override
    public void setExitAnimation() {
        etbv_edittext.hideKeyboard();
    }

    @Override
    protected void onDestroy() {
        // Stops a pending space-strip write so it cannot touch the password view after
        // destruction.
        cancelDeleteSpaceTimer();
        super.onDestroy();
    }


    /**
     * Sends the already changed mWifiSettings. A return of 0 is treated as success; any other
     * value triggers the rollback.
     */
    class SetWifiSettingTask extends AsyncTask<Void, Void, Integer> {

        private String oldSsid;
        private String oldPassword;
        private String oldEncrypt;

        @Override
        protected Integer doInBackground(Void... params) {
            return DMSdk.getInstance().setDeviceWifiSetting(mWifiSettings);
        }

        @Override
        protected void onPostExecute(Integer ret) {
            super.onPostExecute(ret);
            System.out.println("setDeviceWifiSetting qqqq");
            if (ret.intValue() == 0) {
                // After the device accepts the change, the new SSID is passed to forgetSSID before
                // the restart wait dialog opens.
                forgetSSID(mWifiSettings.getSsid());
                showWaitRestartDialog(null, 40);
                System.out.println("setDeviceWifiSetting tttt");
            } else {
                // Restoring the old values keeps the next checkParameter "no change" comparison in
                // line with what the device actually holds.
                mWifiSettings.setSsid(oldSsid);
                mWifiSettings.setWifiPassword(oldPassword);
                mWifiSettings.setEncrypt(oldEncrypt);
                showErrorToast(0);
                System.out.println("setDeviceWifiSetting eeeee");
            }
        }

    }

    /**
     * Fetches the settings off the UI thread. The result is stored even when null, which leaves
     * the save button inert and shows the failed layout.
     */
    class GetWifiSettingTask extends AsyncTask<Void, Void, DMWifiSetting> {

        @Override
        protected DMWifiSetting doInBackground(Void... arg0) {
            return DMSdk.getInstance().getDeviceWifiSettingInfo();
        }

        @Override
        protected void onPostExecute(DMWifiSetting wifi) {
            super.onPostExecute(wifi);
            mWifiSettings = wifi;
            if (wifi == null) {
                showFailedView();
            } else {
                // For an open network the password is blanked, so the field shows empty and later
                // comparisons use "".
                if (SECURITY_NONE.equalsIgnoreCase(wifi.getEncrypt())) {
                    mWifiSettings.setWifiPassword("");
                }
                setSSIDInfo(wifi.getSsid(), wifi.getWifiPassword());
                showSuccessedView();
            }
        }
    }

    private class ETBVPasswordTextChangeListener implements EditTextButtonView.onEditTextContentListener {

        @Override
        public void onChange(String curContent) {
            // Spaces are not kept. The stripped text is written back after the timer delay rather
            // than at once.
            if (curContent.contains(" ")) {
                initDeleteSpaceTimer(curContent.replace(" ", ""));
            }
            // Any password edit hides the current error note.
            disappearErrorNote();
        }

    }

    private class ETBVSsidTextChangeListener implements EditTextButtonView.onEditTextContentListener {

        @Override
        public void onChange(String curContent) {
            // Any SSID edit hides the current error note.
            disappearErrorNote();
        }

    }
}
