/*
 * Shows the device behind a scanned or typed BC code or a share link, and connects to it.
 * parseIntentDataAndInit reads the intent bundle into backClass and bcCodeJson and hands the code
 * to getP(). The public on… methods take the results and pick one of three panels: loading, device
 * details, or a no-device panel. Connecting runs on a two-second delay, and result codes come back
 * through onConnetDevice and onConnectToDevice. connectStatu gates the connect button, and
 * warningTipIntent carries the TYPE of whichever warning was shown last.
 */
package com.zenribex.airdiskhdd.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.OnClick;

import com.zenribex.airdiskhdd.BaseValue;
import com.zenribex.airdiskhdd.R;
import com.zenribex.airdiskhdd.event.DeviceOnChangeEvent;
import com.zenribex.airdiskhdd.model.DMAllDevice;
import com.zenribex.airdiskhdd.model.QRScanDeviceInfo;
import com.zenribex.airdiskhdd.present.QRScanConnectFragmnetP;
import com.zenribex.airdiskhdd.view.CircleProgressDialog;
import com.zenribex.airdiskhdd.view.CommonWarningTip;
import com.zenribex.dmsdk.RxBus;
import com.umeng.analytics.MobclickAgent;

import me.yokeyword.fragmentation.SupportActivity;

public class QRScanConnectActivity extends SupportActivity<QRScanConnectFragmnetP> {


    /**
     * 进入本页面的来源标记
     * <p>
     * QRScanFragment : 从扫码进入
     * QRManulInputFragment : 从手输BC Code进入
     * SHARED_DEVICE : 从分享通知进入
     */
    public enum BackClass {
        QRScanFragment,
        QRManulInputFragment,
        SHARED_DEVICE
    }

    /**
     * Only normal lets the connect button act. A started task sets conncting, and a failed result
     * sets fail. parseIntentDataAndInit turns fail back into normal.
     */
    public statu connectStatu = statu.normal;
    /**
     * Created with the activity, so it posts to the main thread. onDestroy empties its queue so
     * the delayed connect start cannot fire after the screen is gone.
     */
    private final Handler mHandler = new Handler();

    /**
     * The ids 0 to 3 follow the declaration order.
     */
    enum statu {
        normal(0),
        conncting(1),
        complete(2),
        fail(3);


        public int id;

        statu(int id) {
            this.id = id;
        }
    }

    @BindView(R.id.message)
    TextView message;

    @BindView(R.id.btn_device_connect)
    Button btn_device_connect;

    @BindView(R.id.loading)
    LinearLayout loading;

    @BindView(R.id.rtly_device_info)
    RelativeLayout rtly_device_info;

    @BindView(R.id.nodevice)
    RelativeLayout nodevice;

    @BindView(R.id.titlebar_title)
    TextView titlebar_title;

    @BindView(R.id.titlebar_left)
    ImageView titlebar_left;

    @BindView(R.id.btn_rescan_device)
    Button btn_rescan_device;

    @BindView(R.id.tv_titler)
    TextView tv_titler;

    @BindView(R.id.iv_device_icon)
    ImageView iv_device_icon;

    @BindView(R.id.device_model)
    TextView device_model;

    @BindView(R.id.devide_outLine)
    TextView devide_outLine;


    @BindView(R.id.qr_warning_tip)
    CommonWarningTip warningTip;
    /**
     * Opened when the warning tip is tapped. It is rebuilt by each parseIntentDataAndInit, and
     * each warning shown overwrites its "TYPE" extra with a TroubleType ordinal.
     */
    Intent warningTipIntent;

    /**
     * Created lazily by showCircleDialog and set back to null by closeCircleDialog, so the next
     * show builds a fresh dialog.
     */
    CircleProgressDialog mCircleDialog;

    BackClass backClass = BackClass.QRScanFragment;//来源标记，默认QRScanFragment

    /**
     * The raw "bcCode" string from the bundle. If it is empty or missing, parseIntentDataAndInit
     * closes the screen.
     */
    private String bcCodeJson;
    /**
     * Stored only by onRequestDeviceInfo for an online device with a license. Connecting, retry
     * and showDevice all read it.
     */
    private QRScanDeviceInfo deviceInfo;


    /**
     * 进入本Activity的函数
     *
     * @param context
     * @param bundle  含 "BackClass" 与 "bcCode"
     */
    public static void startActivity(Context context, Bundle bundle) {
        Intent mIntent = new Intent(context, QRScanConnectActivity.class);
        // The caller's bundle is nested under the "bundle" key, which is where parseArg reads it
        // back.
        mIntent.putExtra("bundle", bundle);
        // Needed so a caller that is not an activity can start this screen.
        mIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(mIntent);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Without this, getIntent() in parseArg would keep returning the first launch intent and
        // ignore the new extras.
        setIntent(intent);
        parseIntentDataAndInit();
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        parseIntentDataAndInit();
    }


    /**
     * Re-runs all setup for the current intent: it reads the arguments, resets the view to
     * loading, and then routes the code. It runs on first creation and on every new intent.
     */
    public void parseIntentDataAndInit() {
        parseArg();
        initView();
        // Only fail is reset. A conncting state survives a new intent, so connect clicks stay
        // blocked.
        if (connectStatu == statu.fail)
            connectStatu = statu.normal;

        if (TextUtils.isEmpty(bcCodeJson)) {
            finish();
            return;
        }

        // Share-link codes go through getTmpData first. Scanned or typed codes are parsed
        // directly.
        if (backClass == BackClass.SHARED_DEVICE)
            getP().getTmpData(bcCodeJson);
        else
            getP().parseBcCodeJson(bcCodeJson);

        warningTipIntent = new Intent(QRScanConnectActivity.this, TroubleShootingActivity.class);
        // Close only animates the tip away. Tapping the tip body opens TroubleShootingActivity
        // with the last TYPE that was set.
        warningTip.setCloseBtnListener(() -> {
            warningTip.closeAnim();
        });
        warningTip.setTipLayoutClickListenert(() -> {
            startActivity(warningTipIntent);
        });
    }

    /**
     * An empty code closes the screen with a short "out of date" toast. Otherwise the code is
     * looked up the same way as a parsed one.
     */
    public void onGetTmpData(String bcCode) {
        if (!TextUtils.isEmpty(bcCode))
            getP().getDeviceInfoByBcCode(bcCode);
        else {
            finish();
            Toast.makeText(QRScanConnectActivity.this, "out of date", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Only "20013" is acted on: the screen closes and shows the share timeout/invalid text. Any
     * other code leaves the view unchanged.
     */
    public void onGetErrorCode(String errorCode) {
        if (errorCode.equals("20013")) {
            finish();
            Toast.makeText(QRScanConnectActivity.this,
                    R.string.DM_Lanch_Sharelink_Timeout_Or_Invalid,
                    Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * An empty parse result is treated like an illegal code, so the no-device panel shows with the
     * rescan/re-enter label.
     */
    public void onParseBcCodeJson(String bcCode) {
        if (TextUtils.isEmpty(bcCode)) {
            showNoDevice(true, getString(R.string.DM_Lanch_QR_Scan_Illegal));
        } else {
            getP().getDeviceInfoByBcCode(bcCode);
        }
    }

    /**
     * An offline device goes to onOutOnLine without being stored. An online device with a license
     * is stored and shown. A null device or a missing license falls through to onUnauth.
     */
    public void onRequestDeviceInfo(QRScanDeviceInfo deviceInfo) {

        if (deviceInfo != null) {
            if (deviceInfo.isOnLine == false) {
                onOutOnLine(deviceInfo);
                return;
            }

            if (!TextUtils.isEmpty(deviceInfo.license)) {
                this.deviceInfo = deviceInfo;
                showDevice();
                return;
            }
        }
        onUnauth();

    }

    /**
     * Passing false sets the rescan button to the open-settings label, which onClick turns into
     * launching system Settings. The tip and TYPE set here replace the device-network ones that
     * showNoDevice just set for this message.
     */
    public void onNoNetWork() {
        showNoDevice(false, getString(R.string.DM_Lanch_QR_Scan_No_Internet));

        warningTip.show(String.format(getString(R.string.DM_MDNS_Phone_Network_Error_Help), ""));
        warningTipIntent.putExtra("TYPE", TroubleShootingActivity.TroubleType.Phone_Network_Error_Help.ordinal());
    }

    /**
     * showDevice runs first with the stored deviceInfo and enables connect. This method then
     * reveals the offline label, sets the icon and name from the parameter, and disables connect.
     */
    public void onOutOnLine(QRScanDeviceInfo deviceInfo) {
        showDevice();
        warningTip.show(String.format(getString(R.string.DM_MDNS_Deivce_Offline_Help), ""));
        warningTipIntent.putExtra("TYPE", TroubleShootingActivity.TroubleType.Deivce_Offline_Help.ordinal());

        devide_outLine.setVisibility(View.VISIBLE);


        if (deviceInfo != null) {
            String model = deviceInfo.getModel();

            if (model == null) {
                btn_device_connect.setEnabled(false);
                return;
            }

            // Only T2 and Q1 get their own image here. Every other model, Q2 included, gets the
            // q3c image, and the text is the name alone.
            if (model.toUpperCase().equals("T2")) {
                iv_device_icon.setImageResource(R.drawable.qr_scan_t2_connect);
            } else if (model.toUpperCase().equals("Q1")) {
                iv_device_icon.setImageResource(R.drawable.qr_scan_q1_connect);
            } else
                iv_device_icon.setImageResource(R.drawable.qr_scan_q3c_connect);

            device_model.setText(deviceInfo.name);
        }

        btn_device_connect.setEnabled(false);
    }

    public void onBcCodeIllegal() {
        showNoDevice(true, getString(R.string.DM_Lanch_QR_Scan_Illegal));
    }

    /**
     * The message depends on the entry route. Share entries get the no-internet text, which
     * showNoDevice maps to the device-network warning.
     */
    public void onUnauth() {

        switch (backClass) {
            case QRScanFragment:
                showNoDevice(true, getString(R.string.DM_Lanch_QR_Scan_Device_Not_Authorized_Subtitle));
                break;
            case QRManulInputFragment:
                showNoDevice(true, getString(R.string.DM_Lanch_BC_Device_Not_Authorized_Subtitle));
                break;
            case SHARED_DEVICE:
                showNoDevice(true, getString(R.string.DM_Lanch_QR_Scan_No_Internet));
                break;
            default:
                break;
        }

    }


    /**
     * 解析参数
     */
    private void parseArg() {
        // Without a bundle, both fields keep their previous values. On first launch that means
        // backClass stays QRScanFragment and bcCodeJson stays null, so the screen finishes.
        Bundle bundle = getIntent().getBundleExtra("bundle");
        if (bundle != null) {
            // A missing "BackClass" key reads as 0, which is QRScanFragment. A value outside 0..2
            // throws ArrayIndexOutOfBoundsException.
            backClass = BackClass.values()[bundle.getInt("BackClass")];
            bcCodeJson = bundle.getString("bcCode");
        }

    }

    /**
     * Resets the screen to loading and the connect label to its start text. The title follows
     * backClass, and SHARED_DEVICE takes the final else.
     */
    private void initView() {
        showLoading();
        btn_device_connect.setText(getString(R.string.DM_Lanch_QR_Scan_Start_Connect));
        titlebar_left.setImageResource(R.drawable.dm_lib_wifi_back_btn_bg_selector);

        if (backClass == BackClass.QRManulInputFragment) {
            titlebar_title.setText(R.string.DM_Lanch_BC_Input_Portal_Title);
        } else if (backClass == BackClass.QRScanFragment) {
            titlebar_title.setText(R.string.DM_Lanch_QR_Scan_Title);
        } else {
            titlebar_title.setText(R.string.DM_Settings_Share_Airdisk_Be_Invitated_Bounced_Head);
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_qr_connect;
    }

    @Override
    public QRScanConnectFragmnetP newP() {
        return new QRScanConnectFragmnetP();
    }

    @OnClick({R.id.btn_device_connect, R.id.layout_back, R.id.btn_rescan_device})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_device_connect:
                // Any state other than normal returns here. This blocks a second start while
                // connecting and after a failure; Retry on the rescan button skips this check.
                if (connectStatu == statu.conncting || connectStatu != statu.normal)
                    return;

                // When BaseValue.Host is non-empty, a DeviceOnChangeEvent(false, null) is posted
                // on RxBus before the new connection starts.
                if (!TextUtils.isEmpty(BaseValue.Host)) {
                    RxBus.getDefault().send(new DeviceOnChangeEvent(false, null));
                }

                showCircleDialog();

                // The spinner appears at once, and the task starts 2 * 1000 ms later. The label
                // and connectStatu change only when that runnable runs.
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        getP().initTask(deviceInfo);
                        btn_device_connect.setText(getString(R.string.DM_Lanch_QR_Scan_Start_Connecting));
                        connectStatu = statu.conncting;
                    }
                }, 2 * 1000);

                break;

            case R.id.btn_rescan_device:
                // The action is chosen by comparing the button's current text with the retry label
                // (set by showConnectFailView) and the settings label (set by showNoDevice without
                // network). Any other text, such as rescan or re-enter, just closes the screen.
                if (btn_rescan_device.getText().equals(getString(R.string.DM_Device_Connecting_Retry))) {
                    // Retry restarts at once with the stored deviceInfo, with no delay and no
                    // state check.
                    showDevice();
                    showCircleDialog();
                    getP().initTask(deviceInfo);
                    btn_device_connect.setText(getString(R.string.DM_Lanch_QR_Scan_Start_Connecting));
                    connectStatu = statu.conncting;
                } else if (btn_rescan_device.getText().equals(getString(R.string.DM_Access_Vault_Notset_Open_Toset))) {
                    Intent intent = new Intent(android.provider.Settings.ACTION_SETTINGS);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                } else
                    finish();
                break;
            case R.id.layout_back:
                finish();
                break;
            default:
                break;
        }
    }


    public void onConnetDevice(int errcode) {
        if (errcode == 0) {

            DMAllDevice allDevice = new DMAllDevice("127.0.0.1",
                    deviceInfo.getMac(),
                    deviceInfo.getName(),
                    DMAllDevice.REMOTE,
                    0,
                    deviceInfo.model);
            getP().connectDevice(allDevice);

        } else {
            closeCircleDialog();
            connectStatu = statu.fail;
            btn_device_connect.setText(getString(R.string.DM_Lanch_QR_Scan_Start_Connect));
            showConnectFailView(getString(R.string.DM_Device_Connecting_Not_Found));
        }
    }

    /**
     * Code 0 opens MainActivity with qrScanComplete=true and closes this screen. Any failure
     * closes the spinner and sets fail. Code 20013 shows the share timeout text, and every other
     * code shows not-found.
     */
    public void onConnectToDevice(int errcode) {
        if (errcode == 0) {

            Intent mIntent = new Intent(this, MainActivity.class);
            mIntent.putExtra("qrScanComplete", true);
            startActivity(mIntent);

            finish();
        } else {
            closeCircleDialog();
            connectStatu = statu.fail;
            btn_device_connect.setText(getString(R.string.DM_Lanch_QR_Scan_Start_Connect));
            if (errcode == 20013) {
                showConnectFailView(getString(R.string.DM_Lanch_Sharelink_Timeout_Or_Invalid));
            } else
                showConnectFailView(getString(R.string.DM_Device_Connecting_Not_Found));
        }
    }

    private void showLoading() {
        loading.setVisibility(View.VISIBLE);
        rtly_device_info.setVisibility(View.GONE);
        nodevice.setVisibility(View.GONE);
    }

    /**
     * The warning is chosen by matching the message against three strings. The no-internet text
     * and both not-authorized texts show the caption and the device-network tip. Any other text
     * hides the caption and shows the BC-illegal tip. The haveNetWork flag then picks the button
     * label.
     */
    private void showNoDevice(Boolean haveNetWork, String message) {
        //设备无网络/设备未授权
        if (message.equals(getString(R.string.DM_Lanch_QR_Scan_No_Internet))
                || message.equals(getString(R.string.DM_Lanch_QR_Scan_Device_Not_Authorized_Subtitle))
                || message.equals(getString(R.string.DM_Lanch_BC_Device_Not_Authorized_Subtitle))) {
            tv_titler.setVisibility(View.VISIBLE);
            if (message.equals(getString(R.string.DM_Lanch_QR_Scan_No_Internet)))
                tv_titler.setText(getString(R.string.DM_Lanch_QR_Scan_Device_Not_Authorized_Caption));
            else
                tv_titler.setText(getString(R.string.DM_Lanch_QR_Scan_Device_Not_Authorized_Caption));

            //warning tip
            warningTip.show(String.format(getString(R.string.DM_MDNS_Device_Network_Error_Help), ""));
            warningTipIntent.putExtra("TYPE", TroubleShootingActivity.TroubleType.Device_Network_Error_Help.ordinal());

        }//bc code 错误
        else {
            tv_titler.setVisibility(View.GONE);

            //warning tip
            warningTip.show(String.format(getString(R.string.DM_MDNS_BC_Illeagal_Help), ""));
            warningTipIntent.putExtra("TYPE", TroubleShootingActivity.TroubleType.BC_Illeagal_Help.ordinal());
        }


        loading.setVisibility(View.GONE);
        rtly_device_info.setVisibility(View.GONE);
        nodevice.setVisibility(View.VISIBLE);
        this.message.setText(message);

        if (haveNetWork) {
            switch (backClass) {
                case QRScanFragment:
                    btn_rescan_device.setText(getString(R.string.DM_Lanch_QR_Scan_Rescan));
                    break;
                case QRManulInputFragment:
                    btn_rescan_device.setText(getString(R.string.DM_Lanch_BC_Input_Reenter));
                    break;
                case SHARED_DEVICE:
                    btn_rescan_device.setText(getString(R.string.DM_Control_Know));
                    break;
                default:
                    break;
            }

        } else {
            btn_rescan_device.setText(getString(R.string.DM_Access_Vault_Notset_Open_Toset));
        }


    }


    /**
     * Sets the button label to the retry text, which is the text onClick matches to reconnect.
     */
    private void showConnectFailView(String message) {
        tv_titler.setVisibility(View.GONE);
        loading.setVisibility(View.GONE);
        rtly_device_info.setVisibility(View.GONE);
        nodevice.setVisibility(View.VISIBLE);
        this.message.setText(message);
        btn_rescan_device.setText(getString(R.string.DM_Device_Connecting_Retry));
    }

    /**
     * Shows the panel for the stored deviceInfo. INVISIBLE keeps the offline label's space.
     * Example: model "q2" and name "Home" give the q1 image and the text "q2 (Home)". A null
     * deviceInfo or null model still enables connect but leaves the icon and text as they were.
     */
    private void showDevice() {
        loading.setVisibility(View.GONE);
        rtly_device_info.setVisibility(View.VISIBLE);
        nodevice.setVisibility(View.GONE);
        devide_outLine.setVisibility(View.INVISIBLE);

        if (deviceInfo != null) {
            String model = deviceInfo.getModel();

            if (model == null) {
                btn_device_connect.setEnabled(true);
                return;
            }

            if (model.toUpperCase().equals("T2")) {
                iv_device_icon.setImageResource(R.drawable.qr_scan_t2_connect);
            } else if (model.toUpperCase().equals("Q1")) {
                iv_device_icon.setImageResource(R.drawable.qr_scan_q1_connect);
            } else if (model.toUpperCase().equals("Q2")) {
                iv_device_icon.setImageResource(R.drawable.qr_scan_q1_connect);
            } else
                iv_device_icon.setImageResource(R.drawable.qr_scan_q3c_connect);

            device_model.setText(model + " (" + deviceInfo.getName() + ")");
        }

        btn_device_connect.setEnabled(true);
    }

    /**
     * setUnCancelable is applied once, when the dialog is built. Later calls reuse the same
     * instance until closeCircleDialog drops it.
     */
    private void showCircleDialog() {
        if (mCircleDialog == null) {
            mCircleDialog = new CircleProgressDialog(this, R.style.Progress_Dialog);
            mCircleDialog.setUnCancelable();
        }
        mCircleDialog.show();
    }

    /**
     * The reference is dropped only when the dialog is showing, so a built but hidden dialog is
     * kept and reused.
     */
    private void closeCircleDialog() {
        if (mCircleDialog != null && mCircleDialog.isShowing()) {
            mCircleDialog.dismiss();
            mCircleDialog = null;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Page start and end are reported as a pair under "QRScanConnectScreen", in onResume and
        // onPause.
        MobclickAgent.onPageStart("QRScanConnectScreen");
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("QRScanConnectScreen");
        MobclickAgent.onPause(this);
    }

    @Override
    public void onDestroy() {
        // Pending runnables are removed first, so a queued connect start cannot call initTask
        // after getP().stop(). The dialog is dismissed before super.onDestroy().
        mHandler.removeCallbacksAndMessages(null);
        getP().stop();
        closeCircleDialog();
        super.onDestroy();
    }
}
