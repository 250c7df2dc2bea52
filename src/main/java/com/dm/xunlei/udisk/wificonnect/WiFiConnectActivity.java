/*
 * Shows the nearby Wi-Fi access points, lets the user switch Wi-Fi on or off and connects to, or
 * forgets, a chosen network. Scans run through ScanDeviceService; their results go to
 * showScanResult, which keeps the strongest entry per SSID, drops blank names, sorts by signal and
 * rebuilds the list adapter. A tap goes to handlerWiFiConnect, which either offers to forget the
 * current network, connects an open network directly, or opens an info or password dialog. Those
 * dialogs act on curWifiAPData, which getAPInfoView sets, so it must run before any dialog
 * callback fires. Connection results come back through dialogHandler messages that mark the
 * connected row or start a new scan. The isRun and refreshQueueNum fields make sure only one scan
 * runs at a time and keep scan requests that arrive meanwhile.
 */
package com.dm.xunlei.udisk.wificonnect;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.dm.NetWork.NetWorkUtils;
import com.dm.NetWork.WiFi.ScanDevice.ConnectToAPAsyncTask;
import com.dm.NetWork.WiFi.ScanDevice.ScanDeviceService;
import com.dm.NetWork.WiFi.Service.Connect.WiFiConnectManage;
import com.dm.NetWork.WiFi.Service.Connect.WifiConnectState;
import com.dm.NetWork.WiFi.Utils.AccessPointUtil;
import com.dm.NetWork.WiFi.Utils.WiFiUtils;
import com.dm.NetWork.WiFi.VO.WifiAPData;
import com.dm.NetWork.android.utils.MLog;
import com.dm.NetWork.android.utils.ViewUtils;
import com.dm.xunlei.udisk.Network.Adapter.AirDeviceListAdapter;
import com.dm.xunlei.udisk.Network.Dialog.AlertDmDialogDefault;
import com.dm.xunlei.udisk.Network.Dialog.WaitProgressDialog;
import com.dm.xunlei.udisk.Network.View.CustomButtonView1;
import com.dm.xunlei.udisk.Network.View.EditTextButtonView;
import com.dm.xunlei.udisk.Network.View.UpDownTextView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * 无线设置
 */
public class WiFiConnectActivity extends BaseActivity 
	implements DialogInterface.OnClickListener, View.OnClickListener {

	public static final String TAG = WiFiConnectActivity.class.getSimpleName();

	//连接无线网络
	public static final String ACTION_WIFI_SETTING_CONNECTING = "ACTION_WIFI_SETTING_CONNECTING";
	
	public static final String PARAMETER_SCAN_FALG = "ScanFlag";
	
	private ListView apListView;

	/**
	 * Current filtered, sorted scan list; both the adapter and the connectedWIFIUI handler read
	 * it.
	 */
	private List<WifiAPData> mWifiAPDataList;

	private ScanDeviceService mScanDeviceService;

	/**
	 * The access point the info and password dialog callbacks act on; getAPInfoView sets it when a
	 * dialog's view is built.
	 */
	private WifiAPData curWifiAPData;

	private EditText mPassword;

	private CustomButtonView1 cbv_top;
	private ImageView ibRefresh;

	private View failedView;
	private View successedView;

	private TextView tvDavInfoMessage;
	private TextView tvPromptMessage;
	private TextView tvErrorMessage;

	/**
	 * Created on the thread that builds the activity; view and toast updates are posted through
	 * it.
	 */
	Handler mHandler = new Handler();

	/**
	 * At most one connection task is kept; connectToAp destroys the old one before starting
	 * another.
	 */
	private ConnectToAPAsyncTask mConnectToAPAsyncTask;

	/**
	 * True from the moment a scan is started until the scan service reports a result, an error or
	 * its destruction; StartScanTask queues requests while it is set.
	 */
	private boolean isRun = false;

	private NetworkConnectChangedReceiver wifiReceiver;

	/**
	 * The password dialog; onClick(DialogInterface) recognises it by equality.
	 */
	private Dialog adPassword;

	private Dialog promptDialog;

	private Button okButton;

	private EditTextButtonView mETBV;
	private Handler dialogHandler;

	/**
	 * Message codes for dialogHandler: focus the password field and show the keyboard, mark a
	 * connected row, or rescan after a failed connection.
	 */
	private static final int showUpKeyBoard = 0;
	private static final int connectedWIFIUI = 1;
	private static final int disConnectedWIFIUI = 2;

	private WifiAPData mClickedWifiAPData;
	private int mClickPosition;

	// 创建 和 更新
	private boolean onCreateTime = false;

	private boolean connectedDevice = false;

	// 刷新列队
	private int refreshQueueNum = 0;
	
	// 只扫描设备
	private boolean onlyDeviceScan;
	
	AlertDialog mAlertDialog;

	
	public boolean isRun() {
		return isRun;
	}

	public void setRun(boolean isRun) {
		this.isRun = isRun;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.dm_lib_wifi_setting);
		// The layout is set before the base class onCreate runs. Views are found before the
		// handler is built and the receiver is registered last; onDestroy unregisters it.
		super.onCreate(savedInstanceState);
		initPara();
		initView();
		initHandler();

		initReceiver();
	}
	 
	private void initReceiver() {
		onCreateTime = true;
		wifiReceiver = new NetworkConnectChangedReceiver();
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
		registerReceiver(wifiReceiver, intentFilter);
	}

	
	private void initPara() {
		onlyDeviceScan = false;
	}
	
	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}
	
	
	private void initView() {
		setTitleText(getString(R.string.DM_SetUI_Title_Wifi_Connect));
		apListView = (ListView) findViewById(R.id.lvWiFiList);
		// The refresh button only triggers a scan while the Wi-Fi toggle is on.
		ibRefresh = getRefreshButton(); 
		if (ibRefresh != null) {
			ibRefresh.setVisibility(View.VISIBLE);
			ibRefresh.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (cbv_top.isToogle_on()) {
						Log.d("", "ibRefresh");
						StartScanTask();
					}
				}
			});
		}

		tvDavInfoMessage = (TextView) findViewById(R.id.tvDavInfoMessage);
		tvPromptMessage = (TextView) findViewById(R.id.tvPromptMessage);
		tvErrorMessage = (TextView) findViewById(R.id.tvErrorMessage);

		tvDavInfoMessage.setText(R.string.DM_SetUI_Wifi_Connect_Above_Summary);
		tvPromptMessage.setText(R.string.DM_Remind_Please_Connect);
		tvErrorMessage.setText(R.string.DM_SetUI_Wifi_Ap_Error);
		failedView = findViewById(R.id.failedLayout);
		successedView = findViewById(R.id.successedLayout);

		// 打开关闭按钮
		cbv_top = (CustomButtonView1) findViewById(R.id.cbv_top);
		// Turning the toggle on starts a scan. Turning it off closes Wi-Fi, empties the list,
		// hides refresh and hides the loading indicator.
		cbv_top.setToToogle();
		cbv_top.setOnToogleClickListener(new CustomButtonView1.onToogleClickListener() {

			@Override
			public void onClick(boolean On) {
				if (On) {
					StartScanTask();
				} else {
					WiFiConnectManage.closeWiFi(WiFiConnectActivity.this);
					apListView.setAdapter(null);
				}
				if (cbv_top.isToogle_on()) {
					ibRefresh.setVisibility(View.VISIBLE);
				} else {
					ibRefresh.setVisibility(View.INVISIBLE);
					if (getLoadingProgress() != null) {
						getLoadingProgress().setVisibility(View.GONE);
					}
				}
			}
		});
		cbv_top.setTitle(getResources().getString(R.string.DM_SetUI_Open_Wifi));
		// The toggle starts out matching the current Wi-Fi state, so onStart decides whether to
		// scan.
		cbv_top.setToogleState(NetWorkUtils.isWiFiOpen(this), true);
		failedView.setVisibility(View.GONE);
		successedView.setVisibility(View.VISIBLE);
	}

	@Override
	protected void onStart() {
		super.onStart();
		// A scan runs on every start while Wi-Fi is on and is stopped again in onStop.
		if (cbv_top.isToogle_on()) {
			ibRefresh.setVisibility(View.VISIBLE);
			StartScanTask();
		} else {
			ibRefresh.setVisibility(View.INVISIBLE);
			apListView.setAdapter(null);
		}
	}

	private void initHandler() {
		dialogHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
				case showUpKeyBoard:
					// 显示密码输入框，弹出软键盘
					mETBV.beFocus();
					mETBV.pullUpKeyboard();

					break;
				// Only the rows whose SSID matches the connected AP passed in msg.obj are marked
				// connected. The adapter is rebuilt so the list view redraws.
				case connectedWIFIUI:
					WifiAPData connectedData = (WifiAPData) msg.obj;
					for (WifiAPData data : mWifiAPDataList) {
						// 将所有连接过的设置为disconnected
						data.setConnected(false);
					}
					// 将当前点击的设为connected
					for (WifiAPData data : mWifiAPDataList) {
						if (connectedData != null && TextUtils.equals(data.getSSID(), connectedData.getSSID())) {
							data.setConnected(true);
						}
					}
					// 重写Adaperter，重绘ListView
					AirDeviceListAdapter deviceListAdapter = new AirDeviceListAdapter(
							WiFiConnectActivity.this, mWifiAPDataList);
					apListView.setAdapter(deviceListAdapter);
					break;
				case disConnectedWIFIUI:
					// A failed connection refreshes the list through a new scan.
					StartScanTask();
					break;
				}

			}
		};
	}

	@Override
	protected void onStop() {
		super.onStop();
		StopScanTask();
	}

	@Override
	protected void onDestroy() {
		// Clears the running flag, then destroys any pending connection task and dismisses its
		// progress dialog so it does not outlive the activity.
		setRun(false);
		if (mConnectToAPAsyncTask != null) {
			mConnectToAPAsyncTask.destory();
			if (mConnectToAPAsyncTask.getDialog() != null) {
				mConnectToAPAsyncTask.getDialog().dismiss();
			}
			mConnectToAPAsyncTask = null;
		}

		unregisterReceiver(wifiReceiver);
		super.onDestroy();
	}

	protected void StartScanTask() {
		// While a scan is running, the request is only counted. For example, two refresh taps
		// during a scan make refreshQueueNum 2, and each onDestory then consumes one and starts a
		// new scan.
		if (isRun()) {
			refreshQueueNum++;
		} else {

			// Empties the list straight away, so old results are not shown while the new scan
			// runs.
			handler.post(new Runnable() {
				
				@Override
				public void run() {
					apListView.setAdapter(null);
				}
			});

			ScanDeviceService.IScanDeviceService mIScanDeviceService = new ScanDeviceService.IScanDeviceService() {

				@Override
				public void onResult(List<ScanResult> scanResult) {
					// A null result changes nothing on screen, but the running flag is still
					// cleared.
					if (scanResult != null) {
						MLog.d(this, "ScanDeviceService scanResult size="
								+ scanResult.size());
						// 处理刷新
						showScanResult(scanResult);
					}
					setRun(false);
				}

				@Override
				public boolean onError(int count) {
					MLog.e(this, "StartScanTask onError count = " + count);
					setRun(false);
					// Returning true after any error count; the flag is cleared so later requests
					// start new scans.
					return true;
				}

				@Override
				public void onDestory() {
					MLog.d(this, "StartScanTask onDestory");
					setRun(false);
					if (refreshQueueNum > 0) {
						refreshQueueNum--;
						StartScanTask();
					}
				}

			};
			// Destroys any previous service before the new one is created; the flag is set only
			// after execute has been called.
			StopScanTask();
			mScanDeviceService = new ScanDeviceService(this, mIScanDeviceService, onlyDeviceScan, true,
					handler, getLoadingProgress());
			mScanDeviceService.execute();
			setRun(true);
		}
	}

	protected void StopScanTask() {
		if (mScanDeviceService != null) {
			mScanDeviceService.destory();
			mScanDeviceService = null;
		}
	}

	private void handlerWiFiConnect(WifiAPData mWifiAPData, boolean autoConnect) {
		// Compares the tapped SSID with the one currently connected. On a match, only a forget
		// prompt is offered, and confirming it forgets the network and rescans.
		String curSSID = NetWorkUtils.getGatewaySSID(this);
		if (TextUtils.equals(curSSID, mWifiAPData.getSSID())) {
			String connectStr = getString(R.string.DM_SetUI_Ap_Info_Connect);
			String forgetStr = getString(R.string.DM_SetUI_Ap_Info_Forget);
			String cancelStr = getString(R.string.DM_SetUI_Ap_Info_Cancel);
			String[] array = new String[] { cancelStr, forgetStr };
			String message = String.format(
					getString(R.string.DM_SetUI_Device_Wireless_Remoteap_Connected),
					mWifiAPData.getSSID());
			promptDialog = AlertDmDialogDefault.prompt(this, message, null,
					new AlertDmDialogDefault.OnPromptListener() {
						public void onPromptPositive() {
							promptDialog.cancel();
							forgetAP(mWifiAPData);
							StartScanTask();
						}

						public void onPromptNegative() {
							promptDialog.cancel();
						}

						public void onPromptMid() {
						}
					}, array, 2);
			return;
		}
		// A tap (autoConnect true) on a network without security connects at once. A long press or
		// a secured network opens the info or password dialog.
		if (autoConnect && mWifiAPData != null && !mWifiAPData.getSecurity()) {
			connectToAp(mWifiAPData);
		} else {
			showAPInfoDialog(mWifiAPData);
		}
	}

	/**
	 * Keeps one entry per SSID, the one with the highest level. For example, "Home" at -70 then
	 * "Home" at -50: the first is added, then replaced by the stronger one, which is appended at
	 * the end. The order this leaves is reset by the later sort.
	 */
	protected List<WifiAPData> filterSameSSID(List<WifiAPData> list) {
		ArrayList<WifiAPData> res = new ArrayList<WifiAPData>();
		for (int i = 0; i < list.size(); i++) {
			WifiAPData curData = list.get(i);
			WifiAPData obInRes = getSameSSIDObject(res, curData);
			if (obInRes != null) {
				if (obInRes.getScanResult().level < curData.getScanResult().level) {
					res.remove(obInRes);
					res.add(curData);
				}
			} else {
				res.add(curData);
			}
		}
		return res;
	}

	/**
	 * Returns the first entry whose SSID equals the given one, or null when there is none.
	 */
	protected WifiAPData getSameSSIDObject(ArrayList<WifiAPData> list,
			WifiAPData data) {
		WifiAPData data1 = null;
		for (int i = 0; i < list.size(); i++) {
			if (list.get(i).getSSID().equals(data.getSSID())) {
				data1 = list.get(i);
				break;
			}
		}
		return data1;
	}

	protected void showScanResult(List<ScanResult> scanResult) {
		// The steps run in order: convert, keep the strongest per SSID, drop blank names, then
		// sort strongest first.
		List<WifiAPData> list = WiFiUtils.getWifiListData(this, scanResult, true);
		list = filterSameSSID(list);
		// 过滤掉ssid 为 ""
		list = filterNoNameSSID(list);
		Collections.sort(list, new ComparatorValues());
		mWifiAPDataList = list;

		final AirDeviceListAdapter deviceListAdapter = new AirDeviceListAdapter(
				this, mWifiAPDataList);

		if (deviceListAdapter != null) {
			// An empty list shows the failure layout instead of the list, and no item listeners
			// are set.
			if(deviceListAdapter.getCount() > 0){
				apListView
				.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
					@Override
					public boolean onItemLongClick(AdapterView<?> parent,
							View view, int position, long id) {
						WifiAPData mWifiAPData = deviceListAdapter
								.getItem(position);
						// A long press never auto-connects, so even open networks get the info
						// dialog.
						handlerWiFiConnect(mWifiAPData, false);
						return true;
					}
				});

		apListView
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id){
						WifiAPData wifiAPData = deviceListAdapter.getItem(position);
						// Records the tapped row and its data before handling the tap.
						mClickPosition = position;
						mClickedWifiAPData = wifiAPData;
						handlerWiFiConnect(wifiAPData, true);
					}
				});
		
		mHandler.post(new Runnable() {
			
			@Override
			public void run() {
		// Shows the success layout and the new adapter together, through mHandler.
		failedView.setVisibility(View.GONE);
		successedView.setVisibility(View.VISIBLE);
		apListView.setAdapter(deviceListAdapter);
			}
		});
			} else{
				mHandler.post(new Runnable() {
					
					@Override
					public void run() {
				failedView.setVisibility(View.VISIBLE);
				successedView.setVisibility(View.GONE);				
					}
				});
			}
		} else {
			
			mHandler.post(new Runnable() {
				
				@Override
				public void run() {
			failedView.setVisibility(View.VISIBLE);
			successedView.setVisibility(View.GONE);
				}
			});
		}
	}

	/**
	 * Drops entries whose SSID is null or only whitespace; for example "  " trims to length 0 and
	 * is skipped.
	 */
	private List<WifiAPData> filterNoNameSSID(List<WifiAPData> list) {
		List<WifiAPData> mList = new ArrayList<WifiAPData>();
		for(WifiAPData ap: list){
			if(ap.getSSID() == null || ap.getSSID().trim().length() <= 0) {
				continue; 
			} else {
				mList.add(ap);
			}
		}
		return mList;
	}

	// 排序
	public static final class ComparatorValues implements
			Comparator<WifiAPData> {

		@Override
		public int compare(WifiAPData object1, WifiAPData object2) {
			// Sorts by level from highest to lowest. For example, levels -40 and -70 give -1, so
			// -40 comes first; equal levels give 0.
			int l1 = object1.getScanResult().level;
			int l2 = object2.getScanResult().level;
			int result = 0;
			if (l1 > l2) {
				result = -1;
			}
			if (l1 < l2) {
				result = 1;
			}
			return result;
		}
	}

	private void showAPInfoDialog(final WifiAPData mWifiAPData) {
		String connectStr = getString(R.string.DM_SetUI_Ap_Info_Connect);
		String forgetStr = getString(R.string.DM_SetUI_Ap_Info_Forget);
		String cancelStr = getString(R.string.DM_SetUI_Ap_Info_Cancel);

		// 密码未设置
		if (!WiFiUtils.checkWiFiAPDataPassword(mWifiAPData)) {
			popPasswordWindos(mWifiAPData);
		} else {
			// Building this view also sets curWifiAPData, which every callback below connects to
			// or forgets.
			View view = getAPInfoView(mWifiAPData);

			// A remembered network gets a third button. Its mid action forgets the network and
			// rescans.
			if (mWifiAPData.getRemember()) {
				String[] array = new String[] { cancelStr, forgetStr,
						connectStr };
				String message = String.format(
						getString(R.string.DM_SetUI_Device_Wireless_Remoteap_Connect_Ask),
						mWifiAPData.getSSID());
				promptDialog = AlertDmDialogDefault.prompt(this, message, null,
						new AlertDmDialogDefault.OnPromptListener() {
							public void onPromptPositive() {
								promptDialog.cancel();
								connectToAp(curWifiAPData);
							}

							public void onPromptNegative() {
								promptDialog.cancel();
							}

							public void onPromptMid() {
								promptDialog.cancel();
								forgetAP(curWifiAPData);
								StartScanTask();
							}
						}, array, 3, view);
			} else {
				String[] array = new String[] { cancelStr, connectStr };
				String message = String.format(
						getString(R.string.DM_SetUI_Device_Wireless_Remoteap_Connect_Ask),
						mWifiAPData.getSSID());
				promptDialog = AlertDmDialogDefault.prompt(this, message, null,
						new AlertDmDialogDefault.OnPromptListener() {
							public void onPromptPositive() {
								promptDialog.cancel();
								connectToAp(curWifiAPData);
							}

							public void onPromptNegative() {
								promptDialog.cancel();
							}

							public void onPromptMid() {
							}
						}, array, 2, view);
			}

		}
	}
	

	private View getAPInfoView(WifiAPData mWifiAPData) {
		final View view = ViewUtils.getLayoutFromRes(this,
				R.layout.dm_lib_wifi_ap_info);

		final UpDownTextView udtvSecurity = (UpDownTextView) view
				.findViewById(R.id.udtvSecurity);
		final UpDownTextView udtvMac = (UpDownTextView) view
				.findViewById(R.id.udtvMac);

		
		// 加密方式： 
		udtvSecurity.setTitle(getString(R.string.DM_SetUI_Ap_Info_Security));
		// Shows the security type from the scan result and the BSSID as the MAC.
		udtvSecurity.setSummary(AccessPointUtil.getSecurityStr(mWifiAPData
								.getScanResult()));
		
		udtvMac.setTitle(getString(R.string.DM_SetUI_Ap_Info_Mac));
		udtvMac.setSummary(mWifiAPData.getScanResult().BSSID);

		view.setTag(mWifiAPData);
		// This side effect is what ties the dialog callbacks to this access point.
		curWifiAPData = mWifiAPData;
		return view;
	}

	// 密码
	public void popPasswordWindos(final WifiAPData mWifiAPData) {
		LayoutInflater phoneChooseInflater = getLayoutInflater();
		View passwordView = phoneChooseInflater.inflate(
				R.layout.dm_lib_wifi_password_alertdialog, null);

		String message = String.format(
				getString(R.string.DM_SetUI_Input_Password_Dialog),
				mWifiAPData.getSSID());
		// Passing getAPInfoView here also sets curWifiAPData to this network before the user can
		// press OK.
		adPassword = AlertDmDialogDefault.popPasswordWindos2(this, message,
				new AlertDmDialogDefault.OnInputListener() {

					@Override
					public void onInputPositive(DialogInterface dialog,
							String content) {
						EditTextButtonView mETBV = (EditTextButtonView) adPassword
								.findViewById(R.id.etbv_dialog_password);
						String mPassword = mETBV.getContentText().toString();
			
						try {
							// Hides the soft keyboard before connecting; any exception while doing
							// so is ignored.
							InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
							imm.hideSoftInputFromWindow(mETBV.getWindowToken(),
									0);
						} catch (Exception e) {
						}

						// The entered password is stored on curWifiAPData, so the connection task
						// receives it with the access point.
						curWifiAPData.setPassword(mPassword);
						connectToAp(curWifiAPData);
						adPassword.cancel();

					}

					@Override
					public void onInputNegative(DialogInterface dialog) {
						adPassword.cancel();
					}

				}, getAPInfoView(mWifiAPData));

		okButton = (Button) (adPassword.findViewById(R.id.dialog_ok_two));
		// OK starts disabled until validate sees a long enough password; mETBV is stored in the
		// field for the keyboard message.
		okButton.setEnabled(false);
		mETBV = (EditTextButtonView) adPassword
				.findViewById(R.id.etbv_dialog_password);

		dialogHandler.sendEmptyMessage(showUpKeyBoard);

		// The input is capped at 63 characters, and validate needs at least 8, so OK is enabled
		// only for lengths 8 to 63.
		mETBV.getEditTextView().setFilters(
				new InputFilter[] { new InputFilter.LengthFilter(63) });
		mETBV.setOnEditTextContentListener(new EditTextButtonView.onEditTextContentListener() {
			public void onChange(String curContent) {
				validate(mETBV.getContentText().toString());
			}
		});
	}

	private void validate(String str) {
		// OK is enabled only for text of 8 or more characters. For example, "abc12345" (8) enables
		// it and "abc1234" (7) does not.
		if ((str != null && str.length() == 0) || str.length() < 8) {
			okButton.setEnabled(false);
		} else {
			okButton.setEnabled(true);
		}
	}

	// 忘记SSID
	public boolean forgetAP(WifiAPData mWifiAPData) {
		if (mWifiAPData != null) {
			WiFiUtils.forget(this, mWifiAPData);
		}
		return true;
	}

	/**
	 * 选中wifi ，并连接wifi
	 * 
	 * @param mWifiAPData
	 */
	private void connectToAp(final WifiAPData mWifiAPData) {
		// Only one connection attempt runs: a pending task is destroyed before the new one starts.
		if (mConnectToAPAsyncTask != null) {
			mConnectToAPAsyncTask.destory();
			mConnectToAPAsyncTask = null;
		}
		
		ConnectToAPAsyncTask.ConnectToAPAsyncTaskListener mConnectToAPAsyncTaskListener = new ConnectToAPAsyncTask.ConnectToAPAsyncTaskListener() {

			public void onResult(boolean result, WifiAPData WifiAPData) {

			}

			@Override
			public void onError(int count) {

			}

			// 连接结果
			public boolean onResult(boolean result, WifiAPData mWifiAPData,
					WifiConnectState errorType) {
				// Results that arrive while the activity is finishing are ignored.
				if (isFinishing()) {
					return true;
				}
				if (result) {
					if (mWifiAPData != null) {
							// On success, the connected access point is sent to dialogHandler so
							// only rows with its SSID are marked, and a success toast follows.
							dialogHandler.obtainMessage(connectedWIFIUI, mWifiAPData).sendToTarget();
							
							showToastMessage(mWifiAPData.getSSID()
									+ " "
									+ getString(R.string.DM_SetUI_Connect_Successed));
					}
				} else {
					dialogHandler.sendEmptyMessage(disConnectedWIFIUI);
					// An authentication error gets its own message; any other failure shows the
					// general failure toast.
					if (WifiConnectState.ERROR_AUTHENTICATING
							.equals(errorType)) {
						showToastMessage(R.string.DM_SetUI_Connect_Error_Authenticating);
					} else {
						showToastMessage(R.string.DM_SetUI_Connect_Failed);
					}
				}
				return true;
			}
		};

		Intent intent = new Intent(ACTION_WIFI_SETTING_CONNECTING);
		this.sendBroadcast(intent);
		// The task shows a WaitProgressDialog while it runs; onDestroy dismisses it through
		// getDialog.
		mConnectToAPAsyncTask = new ConnectToAPAsyncTask(this,
				mConnectToAPAsyncTaskListener,
				new WaitProgressDialog(this));
		mConnectToAPAsyncTask.execute(mWifiAPData);

	}

	/**
	 * Both toast helpers post through mHandler, so they can be called from the connection
	 * callbacks.
	 */
	private void showToastMessage(final int resId) {
		if (mHandler != null) {
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					Toast.makeText(WiFiConnectActivity.this,
							getString(resId), Toast.LENGTH_SHORT).show();
				}
			});
		}
	}

	private void showToastMessage(final String msg) {
		if (mHandler != null) {
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					Toast.makeText(WiFiConnectActivity.this, msg,
							Toast.LENGTH_SHORT).show();
				}
			});
		}
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		
		// Routes by which dialog was clicked. The password dialog's positive button connects using
		// the entered password. The other dialog's buttons connect, do nothing, or forget the
		// network and rescan.
		if (dialog.equals(adPassword)) {
			MLog.d(this, "mPosswordAlertDialog onClick which = " + which);
			switch (which) {
			case DialogInterface.BUTTON_POSITIVE:
				EditTextButtonView mETBV = (EditTextButtonView) adPassword
						.findViewById(R.id.etbv_dialog_password);
				String mPassword = mETBV.getContentText().toString();

				curWifiAPData.setPassword(mPassword);
				connectToAp(curWifiAPData);
				break;
			case DialogInterface.BUTTON_NEGATIVE:
				break;
			}
		} else if (dialog.equals(mAlertDialog)) {
			MLog.d(this, "mAlertDialog onClick which = " + which);
			switch (which) {
			case DialogInterface.BUTTON_POSITIVE:
				connectToAp(curWifiAPData);
				break;
			case DialogInterface.BUTTON_NEGATIVE:
				break;
			case DialogInterface.BUTTON_NEUTRAL:
				forgetAP(curWifiAPData);
				StartScanTask();
				break;
			}

		}
	}

	// 点击密码明文显示
	@Override
	public void onClick(View v) {
		// Switches the password field to the plain text input class, so the characters are shown.
		mPassword.setInputType(InputType.TYPE_CLASS_TEXT);
	}

	private class NetworkConnectChangedReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();

			// Only a CONNECTED state has an effect here: it clears onCreateTime. Broadcasts
			// without network info are ignored.
			if (WifiManager.NETWORK_STATE_CHANGED_ACTION.equals(action)) {
				Parcelable parcelableExtra = intent
						.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
				if (null != parcelableExtra) {
					NetworkInfo networkInfo = (NetworkInfo) parcelableExtra;
					NetworkInfo.State state = networkInfo.getState();
					boolean isConnected = state == NetworkInfo.State.CONNECTED;
					if (isConnected) {
						//WiFi连接成功
						if (onCreateTime) {
							onCreateTime = false;
						}

					}
				}
			}
		}

	}

}
