/*
 * Provides the common base for the settings screens: it finds the shared title-bar widgets,
 * switches between the save button, refresh button and progress bar, and maps error and info codes
 * to short toasts. It also runs the wait-for-restart flow, which shows a WaitRestartDialog,
 * optionally with a CheckIntenetTask started later. When the dialog is dismissed, the task is
 * stopped, a refresh broadcast is sent and the refreshUI hook runs. The class is abstract and does
 * not define onClick, so subclasses supply it, because this activity passes itself as the dialog's
 * button listener.
 */
package com.dm.xunlei.udisk.wificonnect;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.dm.NetWork.CheckIntenetTask;
import com.dm.NetWork.airdevice.WebSetting.datastructures.Return;
import com.dm.xunlei.udisk.Network.Dialog.WaitRestartDialog;
import com.zenribex.dmsdk.model.DMRemoteAP;
import com.gyf.immersionbar.ImmersionBar;

public abstract class BaseActivity extends Activity implements DialogInterface.OnClickListener{
	
	ImageView backButton;
	ImageView ibRefresh;
	ProgressBar pbLoading;
	TextView mTextTitle;
	Button setting_title_save_button;
	protected static final int REQUESTCODE_SSID = 1;
	protected static final int REQUESTCODE_SERVICE = 2;
	protected static final int REQUESTCODE_FIRMWARE = 3;
	protected static final int REQUESTCODE_NETWORK = 4;
	protected static final int REQUESTCODE_DISPLAY = 11;
	protected static final int REQUESTCODE_HELP = 17;
	protected static final int REQUESTCODE_STATUS = 16;
	protected static final int REQUESTCODE_APP = 19;
	protected static final int REQUESTCODE_REMOTEDOWNLOAD = 18;
	/**
	 * Codes accepted by showErrorToast; ERROR_PASSWORD_TOOLONG and ERROR_SSID_ILLEGAL have no case
	 * there and show nothing.
	 */
	protected static final int ERROR_GETPARAMETER = 0;
	protected static final int ERROR_PASSWORD_UNMATCHED = 1;
	protected static final int ERROR_PASSWORD_TOOSHORT = 2;
	protected static final int ERROR_SSID = 3;
	protected static final int ERROR_PATAMATER = 4;
	protected static final int ERROR_NOT_CHANGED = 5;
	protected static final int ERROR_CHAR_ILLEGAL = 6;
	protected static final int ERROR_PASSWORD_TOOLONG = 7;
	protected static final int ERROR_SSID_ILLEGAL = 8;
	protected static final int ERROR_NOTFOUNT_HIDE = 9;
	/**
	 * Codes for showToast, starting at 100 and kept apart from the 0–9 error codes.
	 */
	protected static final int INFO_CONNECT_WIFI = 100;
	protected static final int INFO_CONNECT_SUCCESSED = 101;
	protected static final int INFO_CONNECT_FAILED = 102;
	protected static final String ACTION_GOTO_WIFI_ACTIVITY = "ACTION.GOTO.WIFI.ACTIVITY";
	WaitRestartDialog mWaitRestartDialog;
	/**
	 * Created while the activity is constructed, so posted runnables run on that thread's Looper.
	 */
	Handler handler = new Handler();
	CheckIntenetTask mCheckIntenetTask = null;

	ImmersionBar mImmersionBar;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// init runs before super.onCreate and before this class sets any content view. Any failed
		// lookup leaves its field null, and the first exception, such as a null backButton, skips
		// the rest; the show, hide and loading helpers null-check each widget.
		init();
		super.onCreate(savedInstanceState);
		mImmersionBar = ImmersionBar.with(this);
		// Colours the status bar main_green and lets the content fit inside the system windows.
		mImmersionBar.statusBarColor(R.color.main_green).fitsSystemWindows(true).init();
	}
	
	public void init(){		
		try {
			backButton = (ImageView) findViewById(R.id.setting_title_button);
			backButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View view) {
					// The back button reports RESULT_CANCELED and leaves through activityExit, so
					// the exit animation hook runs.
					setResult(Activity.RESULT_CANCELED);
					activityExit();
				}
			});
			mTextTitle = (TextView) findViewById(R.id.setting_title_text);
			setting_title_save_button = (Button)findViewById(R.id.setting_title_save_button);
			ibRefresh = (ImageView) findViewById(R.id.ibRefresh);
			pbLoading = (ProgressBar) findViewById(R.id.pbLoading);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	protected ImageView getRefreshButton(){
		return ibRefresh;
	}
	protected ProgressBar getLoadingProgress(){
		return pbLoading;
	}
	
	protected void showSaveButton(){
		if(pbLoading != null){
			pbLoading.setVisibility(View.GONE);
		}
		if(setting_title_save_button != null){
			setting_title_save_button.setVisibility(View.VISIBLE);
		}
		if(ibRefresh != null){
			// INVISIBLE keeps the refresh button's space in the title bar while the save button
			// shows.
			ibRefresh.setVisibility(View.INVISIBLE);
		}
		
	}
	protected void hideSaveButton(){
		if(setting_title_save_button != null){
			setting_title_save_button.setVisibility(View.GONE);
		}
	}
	protected void showLoading(){
		if(pbLoading != null){
			pbLoading.setVisibility(View.VISIBLE);
		}
		if(setting_title_save_button != null){
			setting_title_save_button.setVisibility(View.GONE);
		}
	}
	protected void hideLoading(){
		if(pbLoading != null){
			pbLoading.setVisibility(View.GONE);
		}
	}
	protected Button getSaveButton(){
		return setting_title_save_button;
	}
	
	/**
	 * Always calls the setExitAnimation hook before finish; that hook and setEntryAnimation are
	 * empty here, and subclasses can override them.
	 */
	public void activityExit() {
		setExitAnimation();
		finish();
	}
	public void setExitAnimation() {
		
	}
	
	public void setEntryAnimation() {
		
	}
	/**
	 * Takes a raw Class; the entry animation hook runs right after the launch.
	 */
	public void startActivity(Class mClass) {
		Intent mIntent = new Intent(this, mClass);
		startActivity(mIntent);
		setEntryAnimation();
	}
	@Override
	public void startActivityForResult(Intent intent, int requestCode) {
		super.startActivityForResult(intent, requestCode);
		setEntryAnimation();
	}
	/**
	 *  Activity返回，退出Activity
	 */
	protected void activityResultExit(Bundle mBundle) {
		// Reuses the intent that started this activity as the result, adding the bundle under the
		// key "Bundle", and returns RESULT_OK.
		Intent mIntent = getIntent();
		mIntent.putExtra("Bundle",mBundle);
		setResult(Activity.RESULT_OK,mIntent);
		activityExit();
	}

	@Override
	public void onBackPressed() {
		
		super.onBackPressed();
		setResult(Activity.RESULT_CANCELED);
		setExitAnimation();
	}
	
	
	/**
	 * 	Toast
	 */
	protected void showErrorToast(int type) {
		switch (type) {
		case ERROR_GETPARAMETER:
			Toast.makeText(BaseActivity.this, R.string.DM_SetUI_Failed_Operation, Toast.LENGTH_SHORT).show();
			break;

		case ERROR_PASSWORD_UNMATCHED:
			Toast.makeText(BaseActivity.this, R.string.DM_SetUI_Password_Unmatched, Toast.LENGTH_SHORT).show();
			break;

		case ERROR_PASSWORD_TOOSHORT:
			Toast.makeText(BaseActivity.this, R.string.DM_Error_PWD_Short, Toast.LENGTH_SHORT).show();
			break;

		case ERROR_SSID:
			Toast.makeText(BaseActivity.this, R.string.DM_Error_SSID_Short, Toast.LENGTH_SHORT).show();
			break;

		case ERROR_PATAMATER:
			Toast.makeText(BaseActivity.this, R.string.DM_SetUI_Error_Paramater, Toast.LENGTH_SHORT).show();
			break;

		case ERROR_NOT_CHANGED:
			Toast.makeText(BaseActivity.this, R.string.DM_Error_No_Change, Toast.LENGTH_SHORT).show();
			break;

		case ERROR_CHAR_ILLEGAL:
			Toast.makeText(BaseActivity.this, R.string.DM_SetUI_Char_Illegal, Toast.LENGTH_SHORT).show();
			break;

		case ERROR_NOTFOUNT_HIDE:
			Toast.makeText(BaseActivity.this, R.string.DM_SetUI_Char_Illegal, Toast.LENGTH_SHORT).show();
			break;

		default:
			break;
		}
	}
	protected void showToast(int type) {
		switch (type) {
		case INFO_CONNECT_WIFI:
			Toast.makeText(BaseActivity.this, R.string.DM_SetUI_Reconnect, Toast.LENGTH_SHORT).show();
			break;
		
		case INFO_CONNECT_SUCCESSED:
			Toast.makeText(BaseActivity.this, R.string.DM_SetUI_Connect_Successed, Toast.LENGTH_SHORT).show();
			break;
			
		case INFO_CONNECT_FAILED:
			Toast.makeText(BaseActivity.this, R.string.DM_SetUI_Connect_Failed, Toast.LENGTH_SHORT).show();
			break;

		default:
			break;
		}
	}

	public WaitRestartDialog getWaitDialog(){
		return mWaitRestartDialog;
	}
	/**
	 * 提示等待WiFi Ap重启
	 */
	protected void showWaitRestartDialog(Return ret, int defaultTime) {
		// Uses the device-reported delay when present, otherwise defaultTime; for example, a delay
		// of "30" passes 30. A non-numeric delay makes Integer.parseInt throw, and that call is
		// outside any try.
		if(ret != null && ret.delay != null) {
			showWaitingRestartDialog(this, this, Integer.parseInt(ret.delay), R.style.dm_lib_wifi_Dialog);
		}
		else {
			showWaitingRestartDialog(this, this, defaultTime, R.style.dm_lib_wifi_Dialog);
		}
	}
	/**
	 * 	显示重启提示
	 */
	protected void showWaitingRestartDialog(Context context, DialogInterface.OnClickListener listener, int time, int style) {
		try {
			// Each call replaces mWaitRestartDialog, and any exception while building or showing
			// it is ignored.
			mWaitRestartDialog = new WaitRestartDialog(context, listener, time, style);
			mWaitRestartDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
				@Override
				public void onDismiss(DialogInterface dialog) {
					// On dismiss, the internet check is stopped if one was created, then the
					// refresh broadcast is sent and the refreshUI hook runs, in that order.
					if(mCheckIntenetTask != null){
						mCheckIntenetTask.stop();
					}
					sendRemoteApBrocast();
					refreshUI();
				}
			});
			mWaitRestartDialog.show();
		} catch (Exception e) { }
	}
	private enum CheckState{
		ToDisconnect,DisConnected,Connected
	}


	protected void showWaitRestartDialog(final String curSSID,final DMRemoteAP connectRemoteAp, int defaultTime) {
		// The dialog appears first, with this activity as its button listener; the check task is
		// created at once but only started 8000 ms later through the handler.
		showWaitingRestartDialog(this, this, defaultTime, R.style.dm_lib_wifi_Dialog);

		// The result callback does nothing here.
		mCheckIntenetTask = new CheckIntenetTask(this, curSSID, connectRemoteAp, new CheckIntenetTask.CheckIntenetTaskListener() {
			@Override
			public void onResult(boolean result, CheckIntenetTask.Detail detail) {}
		});
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				System.out.println("start to check!");
				mCheckIntenetTask.start();
			}
		},8000);
	}

	protected void sendRemoteApBrocast() {
		System.out.println("sssssend");
		//通知刷新
		Intent intent = new Intent();
		// Sends an implicit broadcast with the refresh action through the base context, so any
		// receiver registered for that action is notified.
		intent.setAction("com.zenribex.REFRESH_REMOTEAP");
		getBaseContext().sendBroadcast(intent);

	}

	/**
	 * 	隐藏重启提示
	 */
	private void hismissWaitRestarDialog() {
		try{
			if(mWaitRestartDialog != null) {
				mWaitRestartDialog.dismiss();
				// Nulling the field makes getWaitDialog return null afterward.
				mWaitRestartDialog = null;
			}
		}
		catch(Exception e) {
			
		}
	}
	protected void setTitleText(String text){
		// Requires init to have found the title view, because mTextTitle is used without a null
		// check.
		mTextTitle.setText(text);
	}
	
	
	protected void gotoWiFiConnectActivity() {
		// Starts the Wi-Fi connect screen, broadcasts ACTION_GOTO_WIFI_ACTIVITY so that registered
		// receivers learn of the switch, then finishes this screen.
		startActivity(WiFiConnectActivity.class);
		Intent intent = new Intent();
		intent.setAction(ACTION_GOTO_WIFI_ACTIVITY);
		sendBroadcast(intent);
		finish();
	}
	
	/**
	 * Empty hook called after the restart dialog is dismissed; subclasses can override it to
	 * reload their views.
	 */
	protected void refreshUI(){

	}
}
