/*
 * Shows a confirmation screen for logging a PC client in from a scanned code. Startup shows the
 * loading panel and asks the presenter to set up PC auth. pcAuthLoginInited then either finishes
 * or hands the "bcCode" extra to the presenter for parsing. onParseBcCodeJson stores the auth URL
 * and fills the info panel with either an error or the client's OS. The label on the main button
 * decides whether a tap rescans or calls authPC, whose outcome comes to onAuthPC.
 */
package com.zenribex.airdiskhdd.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.zenribex.airdiskhdd.BaseValue;
import com.zenribex.airdiskhdd.R;
import com.zenribex.airdiskhdd.present.QRScanPcLoginActivityP;
import com.zenribex.dmsdk.model.DMPCLoginInfo;
import com.gyf.immersionbar.ImmersionBar;
import com.umeng.analytics.MobclickAgent;

import me.yokeyword.fragmentation.SupportActivity;

public class QRScanPcLoginActivity extends SupportActivity<QRScanPcLoginActivityP>{
    @BindView(R.id.device_model)
    TextView device_model;
    @BindView(R.id.btn_device_connect)
    Button btn_device_connect;
    @BindView(R.id.btn_device_connect_cancle)
    Button connectCancleBtn;
    @BindView(R.id.rtly_device_info)
    RelativeLayout rtly_device_info;
    @BindView(R.id.loading)
    LinearLayout loading;
    @BindView(R.id.nodevice)
    RelativeLayout nodevice;
    @BindView(R.id.tv_auth_tips)
    TextView tv_auth_tips;
    /**
     * Set by onParseBcCodeJson and sent to authPC when confirm is tapped.
     */
    String authUrl;

    public static void startActivity(Context context, Bundle bundle) {
        Intent mIntent = new Intent(context, QRScanPcLoginActivity.class);
        if (bundle != null) {
            mIntent.putExtras(bundle);
        }
        // FLAG_ACTIVITY_NEW_TASK lets callers pass a context that is not an activity.
        mIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(mIntent);
    }

    @Override
    public boolean useDefaultImmersion() {
        return false;
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        initViews();
        // Status bar styling is applied here because useDefaultImmersion returns false.
        mImmersionBar = ImmersionBar.with(this);
        mImmersionBar.statusBarColor(R.color.file_view_bkg_color).fitsSystemWindows(true).statusBarDarkFont(true).init();

        getP().initPcAuthLogin();
        // This check runs after initViews has enabled the button, so with no BaseValue.Host the
        // button ends up disabled and a fixed prompt is shown.
        if (TextUtils.isEmpty(BaseValue.Host)){
            device_model.setText("请先连接设备");
            btn_device_connect.setEnabled(false);
        }
    }

    private void initViews() {
        btn_device_connect.setEnabled(true);
        showLoading();
    }

    private void showLoading(){
        loading.setVisibility(View.VISIBLE);
        rtly_device_info.setVisibility(View.GONE);
        nodevice.setVisibility(View.GONE);
    }

    private void showAuthInfo (){
        loading.setVisibility(View.GONE);
        rtly_device_info.setVisibility(View.VISIBLE);
        nodevice.setVisibility(View.GONE);
    }

    /**
     * Gate for the rest of startup: a failed init closes the screen, and success goes on to read
     * the scanned code.
     */
    public void pcAuthLoginInited (boolean isInited){
        if (isInited){
            processIntent();
        } else {
            finish();
        }
    }

    private void processIntent(){
        // An empty or absent extra goes straight to the error panel without calling the presenter.
        String bcCode = getIntent().getStringExtra("bcCode");
        if (TextUtils.isEmpty(bcCode)){
            showErrorBcCode(getString(R.string.DM_Operate_Options_Scan_QR_Illegal));
        }else{
            getP().parseBcCodeJson(bcCode);
        }
    }

    /**
     * An empty authUrl or a null platform both give the illegal-code error. Otherwise the platform
     * is named and formatted into the confirm text; for example CLIENT_OS_MAC puts "MAC" into
     * DM_Operate_Options_Scan_Login_Confirm_Type. Any other platform leaves the name empty.
     * Without a host, the fixed prompt replaces the text.
     */
    public void onParseBcCodeJson (DMPCLoginInfo mDMPCLoginInfo, final String authUrl){
        this.authUrl = authUrl;
        DMPCLoginInfo.OsType osType = DMPCLoginInfo.getPlatForm(mDMPCLoginInfo);

        if (TextUtils.isEmpty(authUrl) || osType == null){//未获取到聚合体转换的链接和客户端类型信息
            showErrorBcCode(getString(R.string.DM_Operate_Options_Scan_QR_Illegal));
        }else {
            String osTypeString = "";
            switch (osType){
            case CLIENT_OS_WINDOWS:
                osTypeString = "Windows";
                break;
            case CLIENT_OS_ANDROID:
                osTypeString = "Android";
                break;
            case CLIENT_OS_IOS:
                osTypeString = "IOS";
                break;
            case CLIENT_OS_MAC:
                osTypeString = "MAC";
                break;
            default:
                break;
            }
            if (!TextUtils.isEmpty(BaseValue.Host)){
                showCorrentBcCode(String.format(getString(R.string.DM_Operate_Options_Scan_Login_Confirm_Type), osTypeString));
            } else {
                showCorrentBcCode("请先连接设备");
            }

        }
    }

    /**
     * errorCode 0 closes the screen. Any other code re-enables the button that the tap disabled
     * and shows the failure text with the rescan label, so the next tap rescans instead of
     * retrying.
     */
    public void onAuthPC (int errorCode){
        if (errorCode == 0){
            finish();
        } else {
            btn_device_connect.setEnabled(true);
            showErrorBcCode(getString(R.string.DM_Operate_Options_Scan_QR_Login_Fail));
        }
    }

    /**
     * Error layout: the tip shows and the button gets the rescan label, while device_model keeps
     * its earlier text.
     */
    private void showErrorBcCode (String tipString){
        device_model.setVisibility(View.VISIBLE);
        tv_auth_tips.setVisibility(View.VISIBLE);
        tv_auth_tips.setText(tipString);
        btn_device_connect.setText(getString(R.string.DM_Operate_Options_Scan_Login_Rescan_Button));
        showAuthInfo();
    }

    /**
     * Success layout: the tip is hidden and the button gets the confirm label.
     */
    private void showCorrentBcCode (String tipString){
        device_model.setVisibility(View.VISIBLE);
        device_model.setText(tipString);
        tv_auth_tips.setVisibility(View.GONE);
        btn_device_connect.setText(getString(R.string.DM_Operate_Options_Scan_Login_Confirm_Button));
        showAuthInfo();
    }


    @Override
    public int getLayoutId() {
        return R.layout.fragment_qr_pc_login;
    }

    @Override
    public QRScanPcLoginActivityP newP() {
        return new QRScanPcLoginActivityP();
    }

    @OnClick({R.id.tv_close,R.id.btn_device_connect, R.id.btn_device_connect_cancle})
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_close://关闭的时候
            case R.id.btn_device_connect_cancle:
                finish();
                break;
            case R.id.btn_device_connect:
                // The button's current label chooses the action, so the labels set by
                // showErrorBcCode and showCorrentBcCode act as this screen's state. Rescan reopens
                // the scanner with flag 1, the PC-scan layout in QRScanFragment, and closes this
                // screen.
                if (btn_device_connect.getText().equals(getString(R.string.DM_Operate_Options_Scan_Login_Rescan_Button))) {
                    Bundle bundle = new Bundle();
                    bundle.putInt("flag",1);
                    QRScanActivity.startActivity(this,bundle);
                    finish();
                } else {
                    // Disabled while authPC runs, which blocks repeat submissions; onAuthPC
                    // enables it again on failure.
                    btn_device_connect.setEnabled(false);
                    getP().authPC(authUrl);
                }
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("QRScanPcLoginScreen");
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("QRScanPcLoginScreen");
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onDestroy() {
        // Stops presenter work before the activity is torn down.
        getP().stop();
        super.onDestroy();
    }
}
