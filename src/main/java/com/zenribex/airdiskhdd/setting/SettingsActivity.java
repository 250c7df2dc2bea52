/*
 * Settings screen that shows rows for device features and app actions, plus an On/Off or
 * Set/Not-set label for several of them. On each resume it reads the capability values in
 * BaseValue and shows or hides rows with the DMSupportFunction predicates. For shown features it
 * asks the presenter (getP()) for their status, and the answers come back through the public
 * onGet... and update...View callbacks. Every row click goes through one onClick switch, which
 * opens a sub-screen or starts work: a firmware check (cached BaseValue.dmota or a presenter
 * request), an app update check gated by storage permission and a ping test, feedback, or cache
 * clearing. Cache work runs on plain threads and reports through mHandler, which initViews
 * creates, so initViews must run before getCacheSize.
 */
package com.zenribex.airdiskhdd.setting;

import android.Manifest;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;

import com.bumptech.glide.Glide;
import com.dm.xunlei.udisk.wificonnect.UDiskWiFiSSIDSettingsActivity;
import com.minolix.aodplayer.util.CommonAsync;
import com.galmevia.api.GalmeVia;
import com.galmevia.util.SoftwareDownloadTask;
import com.zenribex.airdiskhdd.BaseValue;
import com.zenribex.airdiskhdd.R;
import com.zenribex.airdiskhdd.db.BackupFileRecordDBHelper;
import com.zenribex.airdiskhdd.filemanager.FileOperationHelper;
import com.zenribex.airdiskhdd.present.SettingActivityP;
import com.zenribex.airdiskhdd.ui.IntelligentClassActivity;
import com.zenribex.airdiskhdd.utils.ConvertUtil;
import com.zenribex.airdiskhdd.utils.HandlerUtil;
import com.zenribex.airdiskhdd.utils.NetHelper;
import com.zenribex.airdiskhdd.utils.NetWorkUtil;
import com.zenribex.airdiskhdd.utils.OTAFwUpgradeHepler;
import com.zenribex.airdiskhdd.view.CircleProgressDialog;
import com.zenribex.airdiskhdd.view.MessageDialog;
import com.zenribex.dmsdk.model.DMBTEnabled;
import com.zenribex.dmsdk.model.DMDbScanStatusEnable;
import com.zenribex.dmsdk.model.DMP2pKey;
import com.zenribex.dmsdk.model.DMSambaInfo;
import com.zenribex.dmsdk.model.DMSupportFunction;
import com.zenribex.dmsdk.model.IDMOTA;
import com.tbruyelle.rxpermissions.RxPermissions;
import com.umeng.analytics.MobclickAgent;
import com.umeng.update.UmengUpdateListener;
import com.umeng.update.UpdateResponse;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.Executors;

import me.yokeyword.fragmentation.SupportActivity;

import rx.functions.Action1;

/**
 * The activity is its own View.OnClickListener, so every row registered in initViews shares the
 * single onClick dispatcher, which branches on the clicked view's id.
 */
public class SettingsActivity extends SupportActivity<SettingActivityP> implements View.OnClickListener {
	@BindView(R.id.thunder_sett_layout)
	RelativeLayout layoutThunderSett;
	@BindView(R.id.baidunetdisk_sett_layout)
	RelativeLayout layoutBaiduNetDiskSett;
	@BindView(R.id.verysync_sett_layout) RelativeLayout layoutVerysynctSett;
	@BindView(R.id.bt_sett_share_layout) RelativeLayout bt_sett_share_layout;
	@BindView(R.id.bt_sett_info_layout) RelativeLayout bt_sett_info_layout;
	@BindView(R.id.layout_wifi) LinearLayout layout_wifi;
	@BindView(R.id.layout_device)
	public LinearLayout layout_device;
	@BindView(R.id.sett_cacheclear_layout) RelativeLayout sett_cacheclear_layout;
	@BindView(R.id.bt_sett_faq_layout) RelativeLayout bt_sett_faq_layout;
	@BindView(R.id.sett_fw_update)
	public RelativeLayout sett_fw_update;
	@BindView(R.id.iv_setting_fw_new_version_notify)
	public ImageView iv_setting_fw_new_version_notify;
	@BindView(R.id.bt_sett_about_check_update_layout) LinearLayout bt_sett_about_check_update_layout;
	@BindView(R.id.sett_more_layout) RelativeLayout layout_more;
	@BindView(R.id.tv_device_statu) TextView tv_device_statu;
	@BindView(R.id.rlty_sett_password) RelativeLayout rlty_sett_password;
	@BindView(R.id.layout_vault) public RelativeLayout layout_vault;
	@BindView(R.id.tv_vault_statu) TextView tv_vault_statu;
	@BindView(R.id.layout_remote)
	public RelativeLayout layout_remote;
	@BindView(R.id.bt_sett_feedback_layout) RelativeLayout bt_sett_feedback_layout;
	@BindView(R.id.sett_udisk_layout) RelativeLayout sett_udisk_layout;
	@BindView(R.id.bt_sett_about_airdisk_layout) RelativeLayout layout_about_airdisk;
	@BindView(R.id.layout_samba) RelativeLayout layout_samba;
	@BindView(R.id.sett_bt_layout) RelativeLayout layout_bt;
	@BindView(R.id.bt_intelligent_sett_layout) RelativeLayout layoutIntelligentSett;
	@BindView(R.id.tv_samba_status) TextView tvSambaStatus;
	@BindView(R.id.tv_bt_status) TextView tvBTStatus;
	@BindView(R.id.tv_intelligent_status) TextView tvIntelligentStatus;
	@BindView(R.id.tv_remote_status) TextView tvRemoteStatus;
	@BindView(R.id.tv_verysync_status) TextView tvVerysyncStatus;

	@BindView(R.id.tv_baidunetdisk_status) TextView tvBaiduNetDiskStatus;

	@BindView(R.id.tv_thunder_status) TextView tvThunderStatus;

	@BindView(R.id.rl_sett_connected_device_info)
	RelativeLayout rlConnectDeviceInfo;

	/**
	 * Request codes passed to getP().getOTA and echoed back in onGetOTA: code 0 only drives the
	 * new-version badge, code 1 ends the progress dialog and opens the upgrade dialog or a toast.
	 */
	public static final int REQUEST_CODE_OTA_CHECK_VERSION = 0;
	public static final int REQUEST_CODE_OTA_UPDATE = 1;
	@Override
	public int getLayoutId() {
		return R.layout.activity_settings;
	}

	@Override
	public void initData(Bundle savedInstanceState) {
		// mActivity is set first because dialogs, toasts and the update check later use it as
		// their context.
		mActivity = this;
		initViews();
		// Must follow initViews: the worker thread started here posts to mHandler, which initViews
		// assigns last.
		getCacheSize();
		// Created before any click can arrive, since two onClick branches request permissions
		// through it.
		rxPermissions = new RxPermissions(this);
		getP().init();
	}

	@Override
	public SettingActivityP newP() {
		return new SettingActivityP();
	}

	@Override
	protected void onResume() {
		// Row visibility and status requests are rebuilt from the current BaseValue values each
		// time the screen returns to the foreground, not only at creation.
		super.onResume();
		onSupportFunctionEvent(BaseValue.supportFucntion);
		onSupportFunctionEvent2(BaseValue.supportFucntionList2);
	}

	/**
	 * funtionList is tested by the DMSupportFunction predicates. Any value above zero counts as a
	 * connected device: the device section and firmware row appear, then each feature row is shown
	 * or hidden by its own predicate. Zero or a negative value hides the device rows and passes
	 * false to the vault and password updaters, which hides both rows. The password row is not set
	 * in the positive branch.
	 */
	public void onSupportFunctionEvent(int funtionList){
		if(funtionList>0){
			layout_device.setVisibility(View.VISIBLE);
			sett_fw_update.setVisibility(View.VISIBLE);
			if (DMSupportFunction.isSupportVault(funtionList)){
				layout_vault.setVisibility(View.VISIBLE);
			}else {
				layout_vault.setVisibility(View.GONE);
			}
			if(DMSupportFunction.isSupportWifi(funtionList)){
				layout_wifi.setVisibility(View.VISIBLE);
			}else {
				layout_wifi.setVisibility(View.GONE);
			}
			if(DMSupportFunction.isSupportRemoteApWithIp(funtionList)){
				bt_sett_info_layout.setVisibility(View.VISIBLE);
			}else {
				bt_sett_info_layout.setVisibility(View.GONE);
			}
			if(DMSupportFunction.isSupportRemoteAccess(funtionList)){
				layout_remote.setVisibility(View.VISIBLE);
				bt_sett_share_layout.setVisibility(View.VISIBLE);
				// Status requests are made only for features whose rows are visible; each answer
				// arrives later through the matching onGet... callback.
				getP().getRemoteEnable();
			}else {
				layout_remote.setVisibility(View.GONE);
				bt_sett_share_layout.setVisibility(View.GONE);
			}
			if(DMSupportFunction.isSupportControlMount(funtionList)){
				sett_udisk_layout.setVisibility(View.VISIBLE);
			}else {
				sett_udisk_layout.setVisibility(View.GONE);
			}
			if(DMSupportFunction.isSupportBt(funtionList)){
				layout_bt.setVisibility(View.VISIBLE);
				getP().getBTEnabledSatus();
			}else {
				layout_bt.setVisibility(View.GONE);
			}
			if(DMSupportFunction.isSupportDbScanEnable(funtionList)){
				layoutIntelligentSett.setVisibility(View.VISIBLE);
				getP().getDbScanEnable();
			}else {
				layoutIntelligentSett.setVisibility(View.GONE);
			}

			if (DMSupportFunction.isSupportVerysync(funtionList)) {
				layoutVerysynctSett.setVisibility(View.VISIBLE);
				getP().getVerysyncEnabled();
			} else {
				layoutVerysynctSett.setVisibility(View.GONE);
			}

			if(DMSupportFunction.isSupportBaiduNetDisk(funtionList)){
				// In both branches this row is set to GONE; only the status request depends on the
				// predicate.
				layoutBaiduNetDiskSett.setVisibility(View.GONE);
				getP().getBaiduNetDiskEnabled();
			}else {
				layoutBaiduNetDiskSett.setVisibility(View.GONE);
			}
			// The connected-client predicate gates the connected-device row and also the request
			// for the thunder status shown on layoutThunderSett.
			if(DMSupportFunction.isSupportConnectClient(funtionList)){
				rlConnectDeviceInfo.setVisibility(View.VISIBLE);
				getP().getThunderEnabled();
			}else {
				rlConnectDeviceInfo.setVisibility(View.GONE);
			}
			// Samba status and the config check are requested for every positive function list,
			// whatever the flags; layout_samba is never hidden in this method.
			getP().getSambaEnable();
			getP().checkAllConfig();
		}else{
			layout_device.setVisibility(View.GONE);
			sett_fw_update.setVisibility(View.GONE);
			layout_remote.setVisibility(View.GONE);
			bt_sett_share_layout.setVisibility(View.GONE);
			layout_wifi.setVisibility(View.GONE);
			updatePasswordModifyView(false, false);
			updateVaultView(false, false);
		}
	}

	/**
	 * The thunder row needs both its flag in the second list and a UI language other than "en".
	 * For example, language "en" with the flag set hides it, while "zh" with the flag set shows
	 * it. The language comes from the resources configuration, not from Locale.getDefault as in
	 * initViews.
	 */
	public void onSupportFunctionEvent2(int funtionList){
		Locale locale = mActivity.getResources().getConfiguration().locale;
		String language = locale.getLanguage();
		if(DMSupportFunction.isSupportThunder(funtionList) && (!"en".equals(language))) {
			layoutThunderSett.setVisibility(View.VISIBLE);
		}else {
			layoutThunderSett.setVisibility(View.GONE);
		}
	}

	public void onGetBTEnabledStatusEvent(DMBTEnabled dmbtEnabled){
		// 0 shows Off, 1 shows On; any other status leaves the label as it was.
		switch (DMBTEnabled.getStatus(dmbtEnabled)){
			case 0:
				tvBTStatus.setText(getText(R.string.DM_Settins_Ancillary_Functions_Bt_Status_Off));
				break;
			case 1:
				tvBTStatus.setText(getText(R.string.DM_Settins_Ancillary_Functions_Bt_Status_On));
				break;
		}
	}
	public void onGetDbScanEnableEvent(DMDbScanStatusEnable dmDbScanEnable){
		// A nonzero errorCode leaves the label unchanged. Otherwise enable==1 shows On and any
		// other value shows Off.
		if(dmDbScanEnable.errorCode==0){
			if(dmDbScanEnable.enable==1){
				tvIntelligentStatus.setText(R.string.DM_Settins_Ancillary_Functions_Bt_Status_On);
			}else {
				tvIntelligentStatus.setText(R.string.DM_Settins_Ancillary_Functions_Bt_Status_Off);
			}
		}
	}
	public void onGetRemoteEnable(DMP2pKey dmp2pKey){
		// A null result or an error code shows Off. On needs both isEnable and a non-empty key, so
		// an enabled result with key "" still shows Off.
		if(dmp2pKey!=null && dmp2pKey.errorCode==0){
			if(dmp2pKey.isEnable && !TextUtils.isEmpty(dmp2pKey.key)){
				tvRemoteStatus.setText(R.string.DM_Settins_Ancillary_Functions_Bt_Status_On);
			}else {
				tvRemoteStatus.setText(R.string.DM_Settins_Ancillary_Functions_Bt_Status_Off);
			}
		}else {
			tvRemoteStatus.setText(R.string.DM_Settins_Ancillary_Functions_Bt_Status_Off);
		}
	}
	public void onGetSambaEnable(DMSambaInfo dmSambaInfo){
		// Null or an error shows Off. Otherwise status 0 is Off and any nonzero status is On, so a
		// status of 2 reads On.
		if(dmSambaInfo != null && dmSambaInfo.errorCode==0) {
			if (dmSambaInfo.status == 0) {
				tvSambaStatus.setText(R.string.DM_Settins_Ancillary_Functions_Bt_Status_Off);
			} else {
				tvSambaStatus.setText(R.string.DM_Settins_Ancillary_Functions_Bt_Status_On);
			}
		}else{
			tvSambaStatus.setText(R.string.DM_Settins_Ancillary_Functions_Bt_Status_Off);
		}
	}

	public void onGetVerysyncEnable(int status) {
		// Only 1 and 0 change the label; any other status, such as -1, keeps the previous text.
		// onGetBaiduNetDiskEnable and onGetThunderEnable below follow the same rule.
		if (status == 1) {
			tvVerysyncStatus.setText(R.string.DM_Settins_Ancillary_Functions_Bt_Status_On);
		} else if (status == 0) {
			tvVerysyncStatus.setText(R.string.DM_Settins_Ancillary_Functions_Bt_Status_Off);
		}
	}
	public void onGetBaiduNetDiskEnable(int status) {
		if (status == 1) {
			tvBaiduNetDiskStatus.setText(R.string.DM_Settins_Ancillary_Functions_Bt_Status_On);
		}else if (status == 0) {
			tvBaiduNetDiskStatus.setText(R.string.DM_Settins_Ancillary_Functions_Bt_Status_Off);
		}

	}

    public void onGetThunderEnable(int status) {
        if (status == 1) {
            tvThunderStatus.setText(R.string.DM_Settins_Ancillary_Functions_Bt_Status_On);
        }else if (status == 0) {
            tvThunderStatus.setText(R.string.DM_Settins_Ancillary_Functions_Bt_Status_Off);
        }

    }
	/**
	 * When isSupport is false the row is hidden and isSetting is ignored; the label is set only
	 * for a visible row.
	 */
	public void updateVaultView(boolean isSupport, boolean isSetting){
		if (isSupport){
			layout_vault.setVisibility(View.VISIBLE);
			if (isSetting){
				tv_vault_statu.setText(R.string.DM_Setting_Access_Password_Set);
			}else {
				tv_vault_statu.setText(R.string.DM_Setting_Access_Password_Notset);
			}
		}else {
			layout_vault.setVisibility(View.GONE);
		}
	}

	/**
	 * tv_device_statu's text set here is later passed as the "pwd_state" extra when the row is
	 * clicked, so this label also feeds the next screen.
	 */
	public void updatePasswordModifyView(boolean isSupport, boolean isSetting){
		if (isSupport){
			rlty_sett_password.setVisibility(View.VISIBLE);
			if (isSetting){
				tv_device_statu.setText(R.string.DM_Setting_Access_Password_Set);
			}else {
				tv_device_statu.setText(R.string.DM_Setting_Access_Password_Notset);
			}
		}else {
			rlty_sett_password.setVisibility(View.GONE);
		}
	}

	public void onGetOTA(int requestCode, IDMOTA ret){
		if(requestCode==REQUEST_CODE_OTA_CHECK_VERSION){
			// A null result hides the badge, the same as a result with no newer version.
			if(ret!=null) {
				if (ret.hasLastVersion()) {
					iv_setting_fw_new_version_notify.setVisibility(View.VISIBLE);
				} else {
					iv_setting_fw_new_version_notify.setVisibility(View.GONE);
				}
			}else {
				iv_setting_fw_new_version_notify.setVisibility(View.GONE);
			}
		}else if(requestCode==REQUEST_CODE_OTA_UPDATE){
			// The progress dialog was shown in onClick before getUpdateInfo sent this request, so
			// it is closed here before either outcome.
			closeCircleDialog();
			if (ret!=null && ret.hasLastVersion()) {
				boolean isSupportOtaV2 = DMSupportFunction.isSupportOtaV2(BaseValue.supportFucntion);
				// V2 is chosen when the main function list supports it, otherwise V1;
				// getUpdateInfo builds the dialog the same way from the cached value.
				OTAFwUpgradeHepler taskDialog = new OTAFwUpgradeHepler(mActivity,
						2,
						ret,
						isSupportOtaV2 ? OTAFwUpgradeHepler.OTAVersion.V2 : OTAFwUpgradeHepler.OTAVersion.V1);
				taskDialog.show();
			}else {
				Toast.makeText(getBaseContext(), getBaseContext().getString(com.zenribex.airdiskhdd.R.string.DM_setting_getotaupgrade_is_the_latest_version), Toast.LENGTH_LONG).show();
			}
		}
	}

	private Activity mActivity;
	/**
	 * Guards clearCache against starting a second worker. It is set when a clear starts and reset
	 * only by MSG_CLEAR_CACHE_FINISHED.
	 */
	private boolean mClearCacheRunning = false;
	/**
	 * Created lazily by showCircleDialog and set back to null by closeCircleDialog, so each show
	 * after a close builds a new dialog.
	 */
	private CircleProgressDialog mCircleDialog = null;
	/**
	 * Singleton update client. doUpdateChk sets its listener and onDestroy clears it.
	 */
	private GalmeVia mGalmeVia = GalmeVia.getInstance();
	private void initViews(){
		((TextView)this.findViewById(R.id.titlebar_title)).setText(R.string.DM_Sidebar_Set);
		String languageCode = Locale.getDefault().getLanguage();
		// The default language is trimmed and lowercased before comparing, so only a "zh" default
		// hides the FAQ row. Its click listener is still registered.
		if(languageCode.trim().toLowerCase().equals("zh")) {
			bt_sett_faq_layout.setVisibility(View.GONE);
		}

		FrameLayout back = (FrameLayout) findViewById(R.id.layout_back);
		((ImageView)findViewById(R.id.titlebar_left)).setImageResource(R.drawable.dm_lib_wifi_back_btn_bg_selector);
		back.setOnClickListener(this);
		bt_sett_info_layout.setOnClickListener(this);
		bt_sett_share_layout.setOnClickListener(this);
		layout_wifi.setOnClickListener(this);
		bt_sett_feedback_layout.setOnClickListener(this);
		bt_sett_about_check_update_layout.setOnClickListener(this);
		sett_cacheclear_layout.setOnClickListener(this);
		bt_sett_faq_layout.setOnClickListener(this);
		sett_fw_update.setOnClickListener(this);
		layout_vault.setOnClickListener(this);
		layout_more.setOnClickListener(this);
		layout_remote.setOnClickListener(this);
		sett_udisk_layout.setOnClickListener(this);
		layout_about_airdisk.setOnClickListener(this);
		rlty_sett_password.setOnClickListener(this);
		layout_samba.setOnClickListener(this);
		layout_bt.setOnClickListener(this);
		layoutIntelligentSett.setOnClickListener(this);
		layoutVerysynctSett.setOnClickListener(this);
		layoutBaiduNetDiskSett.setOnClickListener(this);
		rlConnectDeviceInfo.setOnClickListener(this);
		layoutThunderSett.setOnClickListener(this);
		// mMessageListener is a field initializer, so it already exists when this runs; the
		// handler is created last, and getCacheSize must be called only after it.
		mHandler = new HandlerUtil.StaticHandler(mMessageListener);
	}
	public void startInstall(Context context) {
		File mFile = new File(SoftwareDownloadTask.OTAUPGRADE_FILEPATH+ File.separator + "test.apk");
		if (mFile.exists()){
			System.out.println("sdfsd");
		}
		Intent intent = new Intent(Intent.ACTION_VIEW);
		// 由于没有在Activity环境下启动Activity,设置下面的标签
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		// The data is a file Uri paired with the package-archive MIME type, so a view handler for
		// installable packages is chosen.
		intent.setDataAndType(Uri.fromFile(mFile),
				"application/vnd.android.package-archive");
		context.startActivity(intent);
	}
	@Override
	public void onClick(View v) {
		// Dispatch is by view id only; a clicked view with no case here does nothing.
		switch(v.getId()){
			case R.id.layout_back:
				finish();
				break;
			case R.id.sett_fw_update:
				// The spinner must be closed on every path getUpdateInfo takes: directly for a
				// cached result, in onGetOTA for a presenter request, or in the checkInternet(2)
				// result.
				showCircleDialog();
				getUpdateInfo();
				MobclickAgent.onEvent(this, "Settings_FW_Upgrade");
				break;
			case R.id.sett_cacheclear_layout:
				clearCache();
				MobclickAgent.onEvent(this, "Settings_Clear_Cache");
				break;

			case R.id.bt_sett_about_check_update_layout:
				// RxPermissions emits one Boolean, true only if both permissions are granted; the
				// spinner and connectivity check start only then.
				rxPermissions.request(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE)
						.subscribe(new Action1<Boolean>() {
							@Override
							public void call(Boolean aBoolean) {
								if (aBoolean) {
									showCircleDialog();
									checkInternet(1);
								} else {
									Toast.makeText(SettingsActivity.this, R.string.DM_No_Permission_On_Android_6, Toast.LENGTH_LONG).show();
								}
							}
						});
				break;


			case R.id.bt_sett_feedback_layout:
				String languageCode = Locale.getDefault().getLanguage();
				// For a "zh" default language, feedback needs three permissions and a passing
				// ping, then opens FeedBackActivity through position 3. Other languages get the
				// email dialog straight away. The analytics event fires in both cases.
				if(languageCode.trim().toLowerCase().equals("zh")) {
					rxPermissions.request(Manifest.permission.WRITE_EXTERNAL_STORAGE,Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE)
							.subscribe(new Action1<Boolean>() {
								@Override
								public void call(Boolean aBoolean) {
									if (aBoolean) {
										SettingsActivity.this.checkInternet(3);
									} else {
										Toast.makeText(SettingsActivity.this, R.string.DM_No_Permission_On_Android_6, Toast.LENGTH_LONG).show();
									}
								}
							});
				}else {
					showFeedBackDialog();
				}
				MobclickAgent.onEvent(this, "Settings_Feedback");
				break;

			case R.id.bt_sett_info_layout:
				Intent intent = new Intent(this, DeviceInfoActivity.class);
				startActivity(intent);
				MobclickAgent.onEvent(this, "Settings_Clear_DeviceInformation");
				break;
			case R.id.bt_sett_share_layout:
				Intent intent1 = new Intent(this, ShareAirDiskActivity.class);
				startActivity(intent1);
				break;
			case R.id.bt_sett_about_airdisk_layout:
				Intent intent3 = new Intent(this, AboutAirDiskActivity.class);
				startActivity(intent3);
				break;
			case R.id.bt_sett_faq_layout:
				Intent i = new Intent(this, HelpCenterActivity.class);
				startActivity(i);

				MobclickAgent.onEvent(this, "Settings_HelpCenter");
				break;
			case R.id.layout_wifi:
				Intent intentSS = new Intent(this, UDiskWiFiSSIDSettingsActivity.class);
				startActivity(intentSS);
				break;
			case R.id.layout_vault:
				Intent intent5 = new Intent(this, VaultSettingActivity.class);
				startActivity(intent5);
				break;
			case R.id.sett_more_layout:
				Intent intent6 = new Intent(this, MoreSettingActivity.class);
				startActivity(intent6);
				MobclickAgent.onEvent(this, "Settings_AdvancedSettings");
				break;
			case R.id.layout_remote:
				Intent intent7 = new Intent(this, RemoteSettingActivity.class);
				startActivity(intent7);
				break;
			case R.id.sett_udisk_layout:
				Intent intent8 = new Intent(this, UdiskSettingActivity.class);
				startActivity(intent8);
				break;
			case R.id.rlty_sett_password:
				Intent intent9 = new Intent(this, PasswordModifyActivity.class);
				// The password screen receives the label text as shown, for example the Set or
				// Not-set string, not a boolean.
				intent9.putExtra("pwd_state",tv_device_statu.getText().toString());
				startActivity(intent9);
				break;
			case R.id.layout_samba:
				Intent intent10 = new Intent(this, SambaActivity.class);
				startActivity(intent10);
				break;
			case R.id.sett_bt_layout:
				Intent intent11 = new Intent(this, BTSettingActivity.class);
				startActivity(intent11);
				break;
			case R.id.bt_intelligent_sett_layout:
				Intent intent12 = new Intent(this, IntelligentClassActivity.class);
				startActivity(intent12);
				break;
			case R.id.verysync_sett_layout:
				Intent intent13 = new Intent(this, VerysyncSettingActivity.class);
				startActivity(intent13);
				break;

			case R.id.baidunetdisk_sett_layout:
				Intent intent14 = new Intent(this, BaiduNetDiskSettingActivity.class);
				startActivity(intent14);
				break;
			case R.id.thunder_sett_layout:
				Intent intent15 = new Intent(this, ThunderDownloadSettingActivity.class);
				startActivity(intent15);
				break;
			case R.id.rl_sett_connected_device_info:
				Intent intent16= new Intent(this, ConnectedDeviceUserActivity.class);
				startActivity(intent16);
				break;
		}
	}

	MessageDialog feedBackDialog;
	/**
	 * The field is cleared only when the dialog is still showing; a dialog already dismissed
	 * another way keeps its reference until the next showFeedBackDialog overwrites it.
	 */
	private void closeFeedBackDialog() {
		if (feedBackDialog != null && feedBackDialog.isShowing()) {
			feedBackDialog.dismiss();
			feedBackDialog = null;
		}
	}

	/**
	 * Each call builds a new dialog and overwrites feedBackDialog. The only button closes it, and
	 * tapping the message opens a mail chooser addressed to the string resource shown as
	 * sub-content.
	 */
	private void showFeedBackDialog() {
		feedBackDialog = new MessageDialog(mActivity, MessageDialog.TYPE_ONE_BUTTON);
		feedBackDialog.setTitleContent(getString(R.string.DM_Settings_Feedback_Title));
		String message   = getString(R.string.DM_Settings_Feedback_Txt_Tip);
		final String emailAddress = getString(R.string.DM_Settings_Feedback_Email);

		feedBackDialog.setMessage(message);
		feedBackDialog.setSubContent(emailAddress);
		feedBackDialog.setSubContentColor(R.color.main_green_sub);
		feedBackDialog.setSubContentUnderLine();
		feedBackDialog.setLeftBtn(getString(R.string.DM_Control_Definite), new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dlg, int which) {
				closeFeedBackDialog();
			}
		});
		feedBackDialog.setMessageListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent i = new Intent(Intent.ACTION_SEND);
				// This MIME type narrows the chooser to apps that handle mail messages.
				i.setType("message/rfc822");
				i.putExtra(Intent.EXTRA_EMAIL  , new String[]{emailAddress});
				i.putExtra(Intent.EXTRA_SUBJECT, "");
				i.putExtra(Intent.EXTRA_TEXT   , "");
				try {
					Intent tmp = Intent.createChooser(i, "Send mail...");
					tmp.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					startActivity(tmp);
				} catch (ActivityNotFoundException ex) {
					Toast.makeText(SettingsActivity.this, "There are no email clients installed.", Toast.LENGTH_SHORT).show();
				}
			}
		});

		feedBackDialog.show();
	}

	private void updateCacheSize(long size) {
		((TextView) findViewById(R.id.sett_cacheclear_size)).setText(ConvertUtil.byteConvert(size, false));
	}

	/**
	 * The size is computed off the UI thread and sent as a Long in msg.obj. handleMessage then
	 * updates the TextView, so the worker never touches views.
	 */
	private void getCacheSize() {
		new Thread(){
			public void run() {
				long size = FileOperationHelper.getInstance().getCacheSize();
				mHandler.obtainMessage(MSG_GET_CACHE_FINISHED, 0, 0, Long.valueOf(size)).sendToTarget();
			};
		}.start();
	}

	/**
	 * Clicks while a clear is running are ignored. Glide's memory cache is cleared on the calling
	 * thread and its disk cache on the worker, as Glide requires. The worker also clears the file
	 * cache and drops the backup record table, then posts MSG_CLEAR_CACHE_FINISHED.
	 */
	private void clearCache() {
		if( !mClearCacheRunning ) {
			mClearCacheRunning = true;
			((TextView) findViewById(R.id.sett_cacheclear_size)).setText(R.string.DM_Remind_Clear_Wait);
			Glide.get(getApplicationContext()).clearMemory();
			new Thread(){
				public void run() {
					Glide.get(getApplicationContext()).clearDiskCache();
					FileOperationHelper.getInstance().clearCache();
					BackupFileRecordDBHelper.getInstance().dropTable();
					mHandler.obtainMessage(MSG_CLEAR_CACHE_FINISHED).sendToTarget();
				};
			}.start();
		}
	}

	private CommonAsync task;
	private RxPermissions rxPermissions;

	/**
	 * position selects the follow-up after a successful ping: 1 runs the app update check, 2 shows
	 * the firmware "latest version" toast, and 3 opens FeedBackActivity. A failed ping closes the
	 * spinner and shows the no-network dialog; an error only closes the spinner.
	 */
	private void checkInternet(int position) {
		CommonAsync.Runnable mRunnable = new CommonAsync.Runnable() {
			@Override
			public void stop() {
			}

			@Override
			public Object run() {
				NetWorkUtil mNetWorkUtil = new NetWorkUtil();
				// Built with an instance-initializer block on an anonymous ArrayList. manyPing's
				// result is returned as the task's Object and cast back to Boolean in onResult.
				List<String> list = new ArrayList<String>() {
					{
						this.add("114.114.114.114");
						this.add("www.microsoft.com");
						this.add("www.baidu.com");
					}
				};
				return mNetWorkUtil.manyPing(list);
			}
		};
		CommonAsync.CommonAsyncListener mCommonAsyncListener = new CommonAsync.CommonAsyncListener() {
			@Override
			public void onResult(Object _ret) {
				if (((Boolean) _ret).booleanValue()) {
					if (position == 1) {
						doUpdateChk(mActivity);
					} else if (position == 2) {
						closeCircleDialog();
						Toast.makeText(getBaseContext(), getString(R.string.DM_setting_getotaupgrade_is_the_latest_version), Toast.LENGTH_LONG).show();
					} else if (position == 3) {
						startActivity(new Intent(mActivity, FeedBackActivity.class));
					}
				} else {
					closeCircleDialog();
					showHaveNoNetDialog();
				}
			}

			@Override
			public void onError() {
				closeCircleDialog();
			}

			@Override
			public void onDestory() {
			}
		};

		// Any earlier task is destroyed and dropped before the new one starts, so internetTask
		// refers only to the latest check.
		if (internetTask != null){
			internetTask.destory();
			internetTask = null;
		}
		internetTask = new CommonAsync(mRunnable, mCommonAsyncListener);
		// A new cached thread pool is created for every call rather than shared.
		internetTask.executeOnExecutor(Executors.newCachedThreadPool());
	}

	private MessageDialog dialog;

	/**
	 * Replaces the dialog field on each call; its single button closes it through
	 * closeHaveNoNetDialog.
	 */
	private void showHaveNoNetDialog() {
		dialog = new MessageDialog(mActivity, MessageDialog.TYPE_ONE_BUTTON);
		dialog.setTitleContent(getString(R.string.DM_Seeting_no_connected_network));
		String message = getString(R.string.DM_Seeting_no_connected_network_tips);
		dialog.setMessage(message);
		dialog.setLeftBtn(getString(R.string.DM_Update_Sure), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dlg, int which) {
				closeHaveNoNetDialog();

			}
		});
		dialog.show();
	}

	private void closeHaveNoNetDialog() {
		// As with the feedback dialog, the reference is cleared only when the dialog is still
		// showing.
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
			dialog = null;
		}
	}

	/**
	 * A cached BaseValue.dmota is used without a new request. If it has a newer version, the
	 * upgrade dialog opens. If not, a ping decides between the "latest version" toast and the
	 * no-network dialog. With no cache, the presenter is asked with REQUEST_CODE_OTA_UPDATE and
	 * onGetOTA finishes the flow.
	 */
	private void getUpdateInfo(){
		IDMOTA ota = BaseValue.dmota;
		if(ota!=null){
			closeCircleDialog();
			if(ota.hasLastVersion()){
				boolean isSupportOtaV2 = DMSupportFunction.isSupportOtaV2(BaseValue.supportFucntion);
				OTAFwUpgradeHepler.OTAVersion version = isSupportOtaV2 ? OTAFwUpgradeHepler.OTAVersion.V2 : OTAFwUpgradeHepler.OTAVersion.V1;
				OTAFwUpgradeHepler taskDialog = new OTAFwUpgradeHepler(SettingsActivity.this,
						2,
						ota,
						version);
				taskDialog.show();
			}else {
				checkInternet(2);
			}
		}else {
			getP().getOTA(REQUEST_CODE_OTA_UPDATE);
		}
	}

	private CommonAsync internetTask;
	private void showCircleDialog(){
		if(mCircleDialog==null){
			mCircleDialog = new CircleProgressDialog(this, R.style.Progress_Dialog);
			// The spinner cannot be dismissed by the user, so it stays up until a result path
			// calls closeCircleDialog.
			mCircleDialog.setUnCancelable();
		}
		mCircleDialog.show();
	}

	private void closeCircleDialog(){
		if(mCircleDialog!=null && mCircleDialog.isShowing()){
			mCircleDialog.dismiss();
			mCircleDialog = null;
		}
	}

	/**
	 * The singleton is reconfigured on every call before update starts: DM mode, not limited to
	 * Wi-Fi, a fresh listener and no automatic popup. The listener first closes the spinner, then
	 * acts on the status: 0 shows the force-update dialog and 6 the normal one. Statuses 1 and 3
	 * show the no-update toast, 2 shows the disconnect string, and any other status does nothing.
	 */
	public void doUpdateChk(final Activity aty) {

		// Network availability is checked again here even after a passing ping; without a network
		// the spinner is closed and a toast is shown.
		if (NetHelper.isNetworkAvailable(aty)) {
			mGalmeVia.setmUpdateModeType(GalmeVia.UpdateModeType.DM);
			mGalmeVia.setUpdateOnlyWifi(false);
			mGalmeVia.setUpdateListener(new UmengUpdateListener() {
				@Override
				public void onUpdateReturned(int updateStatus, UpdateResponse updateInfo) {
					closeCircleDialog();
					switch (updateStatus) {
						case 0:
							mGalmeVia.showForceUpdateDialog(aty, updateInfo);
							break;
						case 1:
							Toast.makeText(aty, aty.getString(R.string.DM_Remind_Set_NoUpdate), Toast.LENGTH_SHORT).show();
							break;
						case 2:
							Toast.makeText(aty, aty.getString(R.string.DM_MDNS_Disconect_WiFi), Toast.LENGTH_SHORT).show();
							break;
						case 3:
							Toast.makeText(aty, aty.getString(R.string.DM_Remind_Set_NoUpdate), Toast.LENGTH_SHORT).show();
							break;
						case 6:
							mGalmeVia.showUpdateDialog(aty, updateInfo);
							break;
						default:
							break;

					}
				}
			});
			mGalmeVia.setUpdateAutoPopup(false);
			mGalmeVia.update(aty);
		} else {
			closeCircleDialog();
			Toast.makeText(aty, aty.getString(R.string.DM_Seeting_no_connected_network), Toast.LENGTH_SHORT).show();
		}
	}
	@Override
	protected void onDestroy() {
		// Only dialogs still showing are dismissed. Clearing the listener removes this activity's
		// callback from the singleton, so later update results do not reach this instance.
		super.onDestroy();
		closeHaveNoNetDialog();
		closeCircleDialog();
		closeFeedBackDialog();
		mGalmeVia.setUpdateListener(null);
	}

	private HandlerUtil.StaticHandler mHandler;
	/**
	 * Ids come from HandlerUtil.generateId, so the two message kinds get the values that
	 * handleMessage compares against.
	 */
	private static final int MSG_GET_CACHE_FINISHED   = HandlerUtil.generateId();
	private static final int MSG_CLEAR_CACHE_FINISHED = HandlerUtil.generateId();

	private HandlerUtil.MessageListener mMessageListener = new HandlerUtil.MessageListener() {

		@Override
		public void handleMessage(Message msg) {
			// msg.obj carries the Long posted by getCacheSize. The clear-finished message resets
			// mClearCacheRunning, shows a size of 0 and a success toast.
			if(msg.what==MSG_GET_CACHE_FINISHED){
				updateCacheSize((Long) msg.obj);
			}else if(msg.what==MSG_CLEAR_CACHE_FINISHED) {
				mClearCacheRunning = false;
				updateCacheSize(0);
				Toast.makeText(mActivity, getString(R.string.DM_Remind_Clear_Success), Toast.LENGTH_LONG).show();
			}
		}
	};

}
