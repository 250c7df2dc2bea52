/*
 * Shows the wireless networks that a connected device can see, and lets the user switch the
 * device's client mode, join or forget a network, and add a hidden one. Device calls run in
 * ClientTask and ForgerRemoteApTask, and scanning runs through ScanApListService; their results
 * come back to the UI through onPostExecute or through runnables posted to mHandler. onStart asks
 * for the client status, and a result of 0 turns the toggle on and starts a scan. Tapping a list
 * row opens a chain of dialogs that ends in connectRemoteAp. The dialogs share mSelectRemoteAP,
 * connectRemoteAp, add_ssid/add_password, okButton and mETBV, so each dialog must fill these
 * fields before its task reads them.
 */
package com.dm.xunlei.udisk.wificonnect;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputFilter;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dm.NetWork.NetWorkUtils;
import com.dm.NetWork.airdevice.ScanApList.ScanApListService;
import com.dm.xunlei.udisk.Network.Adapter.APListAdapter;
import com.dm.xunlei.udisk.Network.Dialog.AlertDmDialogDefault;
import com.dm.xunlei.udisk.Network.Dialog.WaitProgressDialog;
import com.dm.xunlei.udisk.Network.View.CustomButtonView1;
import com.dm.xunlei.udisk.Network.View.EditTextButtonView;
import com.zenribex.dmsdk.DMSdk;
import com.zenribex.dmsdk.model.DMAP;
import com.zenribex.dmsdk.model.DMRemoteAP;
import com.zenribex.dmsdk.model.DMSupportFunction;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;

/**
 * The title, refresh button, loading indicator, restart-wait dialogs, `handler` and
 * sendRemoteApBrocast come from BaseActivity; refreshUI and onClick(DialogInterface, int) override
 * members it declares.
 */
public class UDiskWiFiInternetSettingsActivity extends BaseActivity 
{
	/**
	 * SharedPreferences file and key that hold the last SSID typed into the add-hidden-network
	 * dialog, read back to prefill that dialog.
	 */
	private static final String KEY_PREFERENCE = "ADD_HIDE_NETWORK";
	private static final String KEY_SSID = "SSID";
	private CustomButtonView1 cbv_top;
	/**
	 * Intent extra read in initPara, defaulting to true, and passed to ScanApListService as its
	 * scan flag.
	 */
	public static final String PARAMETER_SCAN_FALG = "ScanFlag";
	/**
	 * The `what` value for dialogHandler that focuses mETBV and raises the keyboard.
	 */
	private static final int showUpKeyBoard = 0;

	private ListView	   apListView;
	private View 		   failedView;
	private View           successedView;
	private ImageView      ibRefresh;
	private Dialog         promptDialog;
	private Dialog         adPassword;
	private Dialog         addNetWorkDialog;
	/**
	 * Non-null only while a scan is running; StartScanTask refuses to start another scan while it
	 * is set, and every scan callback clears it.
	 */
	private ScanApListService mScanApListService = null;
	private WaitProgressDialog waitDialog;
	private boolean 	   onlyDeviceScan;
	/**
	 * Created while the activity is constructed on the main thread, so runnables posted here from
	 * scan callbacks update views on that thread.
	 */
	Handler                mHandler              = new Handler();
	/**
	 * Built from the tapped DMAP; the password dialog writes the password into it and
	 * connectRemoteAp later sends it.
	 */
	DMRemoteAP 	           mSelectRemoteAP;
	private Handler        dialogHandler;		
	/**
	 * Points at the edit field of whichever dialog was opened last, either the password dialog or
	 * the add-network dialog.
	 */
	private EditTextButtonView mETBV = null;	
	/**
	 * Set by connectRemoteAp and read by ClientTask on its background thread for
	 * REQUEST_SET_REMOTEAP.
	 */
	private DMRemoteAP     connectRemoteAp;
	private Button       okButton;                               // 连接WiFi对话框(输入密码)上的OK按钮
	private String         curRequestSSID;                         // 当前正在网络切换中的SSID
	private LinearLayout   footView;
	private String         add_ssid                   = "";        // 输入添加隐藏网络的网络名称
	private String         add_password               = "";        // 输入添加隐藏网络的密码
	/**
	 * Each of these request codes selects one SDK call in ClientTask.doInBackground and one branch
	 * in onPostExecute.
	 */
	private static int     REQUEST_GET_CLIENT_STATUS  = 0;         // 获取handle，网络直连功能是否开启
	private static int     REQUEST_OPEN_CLIENT        = 1;         // 打开handle，网络直连功能是否开启
	private static int     REQUEST_CLOSE_CLIENT       = 2;         // 关闭handle，网络直连功能是否开启
	private static int     REQUEST_SET_REMOTEAP       = 3;         // 设置记住网络(自动连接网络)
	private static int     REQUEST_GET_SUPPORT_FUCNTION = 4;       // 获取网关支持的功能
	private static int     REQUEST_ADD_HIDDENAP       = 5;         // 添加隐藏网络
	/**
	 * The AP the device is connected to, taken out of the list and shown in the header row; null
	 * when the last scan found no connected AP.
	 */
	private DMAP		   mAP;
	private TextView       tvDavInfoMessage;				        
	private TextView       tvPromptMessage;					   
	private TextView       tvErrorMessage;					   
	private RelativeLayout rlyt_wifi_connected_name;
	private TextView       tv_connected_name;

	private ImageView      wifi_rssi_icon;
	
	/**
	 * Icons for encrypted networks, indexed by signal level 0 to 3 as returned by
	 * calculateSignalLevel with 4 levels.
	 */
	private int[] ic_wifi_lock_signal = new int[] { 
			R.drawable.dm_lib_wifi_ic_lock_signal_0, 
			R.drawable.dm_lib_wifi_ic_lock_signal_1, 
			R.drawable.dm_lib_wifi_ic_lock_signal_2, 
			R.drawable.dm_lib_wifi_ic_lock_signal_3 
		};
		/**
		 * The same four levels, used for networks whose encryption is "NONE".
		 */
		private int[] ic_wifi_signal = new int[] { 
			R.drawable.dm_lib_wifi_ic_signal_0, 
			R.drawable.dm_lib_wifi_ic_signal_1, 
			R.drawable.dm_lib_wifi_ic_signal_2, 
			R.drawable.dm_lib_wifi_ic_signal_3 
		};	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		// The layout is set before super.onCreate, so BaseActivity's onCreate already runs with
		// these views in place.
		setContentView(R.layout.dm_lib_wifi_setting);
		super.onCreate(savedInstanceState);
		
		// initView must run before any task result arrives, because onPostExecute and the scan
		// callbacks touch the views it looks up.
		initPara();
		initView();
		initHandler();
	}

	private void initPara()
	{
		onlyDeviceScan   = true;
		mScanApListService = null;
		
		Intent intent = getIntent();
		if(intent != null)
		{
			onlyDeviceScan = intent.getBooleanExtra(PARAMETER_SCAN_FALG, true);
		}
	}
	
	private void initView()
 	{
 		setTitleText(getString(R.string.DM_Wi_FiSet_Section_Row_1));
 		
 		apListView    = (ListView) findViewById(R.id.lvWiFiList);
 		// The refresh button may be null. A tap while a scan is running does nothing, because
 		// StartScanTask is guarded.
 		ibRefresh = getRefreshButton();
		if (ibRefresh != null) {
			ibRefresh.setVisibility(View.VISIBLE);
			ibRefresh.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					StartScanTask();
				}
			});
		}
		tvDavInfoMessage = (TextView) this.findViewById(R.id.tvDavInfoMessage);
		tvPromptMessage  = (TextView) this.findViewById(R.id.tvPromptMessage);
		tvErrorMessage   = (TextView) this.findViewById(R.id.tvErrorMessage);
		tvDavInfoMessage.setText(R.string.DM_Connect_Internet);
		tvErrorMessage.setText(R.string.DM_Connect_No_AP);
		tvPromptMessage.setVisibility(View.GONE);
		failedView = findViewById(R.id.failedLayout);
		successedView = findViewById(R.id.successedLayout);
		failedView.setVisibility(View.GONE);
		
		successedView.setVisibility(View.VISIBLE);

		cbv_top = (CustomButtonView1) findViewById(R.id.cbv_top);
		cbv_top.setToToogle();
		cbv_top.setOnToogleClickListener(new CustomButtonView1.onToogleClickListener() {
			
			@Override
			public void onClick(boolean toogleOn) {
				// 先恢复开关状态，待用户在对话框中确认后再切换
				if (toogleOn) {
					cbv_top.setToogleState(false, false);
					showDMClientDialog(true);
				} else {
					cbv_top.setToogleState(true, false);
					showDMClientDialog(false);
				}
			}
		});
		rlyt_wifi_connected_name = (RelativeLayout) findViewById(R.id.rlyt_wifi_connected_name);
		wifi_rssi_icon          = (ImageView) findViewById(R.id.wifi_switch_listadapter_info);
		tv_connected_name        = (TextView) findViewById(R.id.wifi_switch_listadapter_name);
		// A tap on the connected-network row does nothing until a scan has found a connected AP
		// and set mAP.
		rlyt_wifi_connected_name.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (mAP != null)
				{
					showForgetApInfoDialog(mAP);
				}
			}
		});
		
		cbv_top.setTitle(getResources().getString(R.string.DM_Wi_FiSet_Section_Row_1));
 		// The real state arrives later from the client-status request started in onStart.
 		cbv_top.setToogleState(false, false); //先默认关闭。
 		
		// Inflated once and reused; the support-function result adds it to the list or removes it.
		footView = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.dm_lib_add_network_bottom, null);
 	}

	@Override
 	protected void onStart() 
 	{
 		super.onStart();
 		// A new cached thread pool is created for each request; setDMClientUI applies the result
 		// on the main thread.
 		new ClientTask(REQUEST_GET_CLIENT_STATUS).executeOnExecutor(Executors.newCachedThreadPool());
 	}
	
	@Override
	protected void onStop() {
		super.onStop();
		StopScanTask();
	}
 	
	protected void StartScanTask()
	{
		// Only one scan can run at a time; later calls return without doing anything until a
		// callback clears the field.
		if(mScanApListService == null)
		{
			ScanApListService.IScanApListService mIScanApListService = new ScanApListService.IScanApListService() 
			{
				@Override
				public void onResult(List<DMAP> apList,DMRemoteAP remoteAP) 
				{
					// A null list or a null remoteAP is ignored and the screen keeps what it
					// showed before; showScanResult calls remoteAP.getIsConnect without a null
					// check, so this guard matters.
					if(apList != null && remoteAP != null)
					{
						showScanResult(apList,remoteAP);
					}
					
					mScanApListService = null;
				}

				@Override
				public void onError(int count) 
				{
					// The error state is posted through mHandler, so the views change on the main
					// thread.
					mHandler.post(new Runnable() 
					{
						public void run() 
						{
							failedView.setVisibility(View.VISIBLE);
							successedView.setVisibility(View.GONE);
							rlyt_wifi_connected_name.setVisibility(View.GONE);
						}
					});
					
					mScanApListService = null;					
				}

				@Override
				public void onDestory()
				{
					mScanApListService = null;
				}
			};
			
			// mScanApListService is already null here, so this call only hides any old loading
			// indicator before a new one is shown.
			StopScanTask();						
			mScanApListService = new ScanApListService(this,mIScanApListService,onlyDeviceScan,true,handler,getLoadingProgress());
			mScanApListService.execute();
			showLoading();
		}
	}

	/**
	 * Runs on mHandler; a null ap hides the connected row, any other ap fills it with its SSID and
	 * signal icon.
	 */
	protected void showConnectedSsid(final DMAP ap) {
		mHandler.post(new Runnable() 
		{
			public void run() 
			{
				if (ap == null)
				{
					rlyt_wifi_connected_name.setVisibility(View.GONE);
				}
				else
				{					
					int lever = -1;
					int[] wifi_signal;
					
					// Encryption "NONE" picks the open-network icons; any other value picks the
					// lock icons.
					if (ap.getEncryptInfo().equals("NONE")){
						wifi_signal = ic_wifi_signal;
					}else{
						wifi_signal = ic_wifi_lock_signal;
					}
					try {
						// The RSSI is mapped to 0 to 3; for example -50 dBm gives 3 and -100 dBm
						// gives 0. If the call throws, lever stays -1 and the icon is hidden.
						lever = WifiManager.calculateSignalLevel(ap.getWifiSignal(), 4);
					} catch (Exception e) {
					}
					
					if (lever != -1) {
						wifi_rssi_icon.setImageResource(wifi_signal[lever]);
						wifi_rssi_icon.setVisibility(View.VISIBLE);
					} else {
						wifi_rssi_icon.setVisibility(View.GONE);
					}
					
					tv_connected_name.setText(ap.getSsid());
					rlyt_wifi_connected_name.setVisibility(View.VISIBLE);
				}
				
				
			}
		});
	}
	protected void StopScanTask()
	{
		if(mScanApListService != null)
		{
			mScanApListService.destory();
			mScanApListService = null;
		}
		
		hideLoading();		
	}
	
	protected void showScanResult(List<DMAP> apList,final DMRemoteAP remoteAP)
	{
		// The header is cleared first, so a scan that finds no connected AP removes the one shown
		// before.
		mAP = null;
		showConnectedSsid(null);
		if(apList != null && apList.size() > 0)
		{
			//去掉已经连接的网关信息
			for (final DMAP dmap : apList) {
				// The first AP whose SSID exactly matches the connected remote AP moves to the
				// header row. The break ends the loop right after the removal, so the iteration
				// never moves on over the changed list.
				if (remoteAP.getIsConnect() && remoteAP.getSsid() != null
						&& remoteAP.getSsid().equals(dmap.getSsid())) {
					mAP= dmap;
					showConnectedSsid(mAP);
					apList.remove(dmap);
					break;
				}
			}
			
			//显示列表
			final APListAdapter mAPListAdapter = new APListAdapter(this,apList,remoteAP);

			//给列表绑定响应
			apListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) 
				{
					DMAP dmap = (DMAP) mAPListAdapter.getItem(position);
					try {
						// Rows whose SSID equals the connected one ignoring case, such as a second
						// entry with the same name, open the forget dialog. If this check throws,
						// the normal connect dialog opens instead.
						if(remoteAP != null && remoteAP.getIsConnect() && remoteAP.getSsid() != null && remoteAP.getSsid().equalsIgnoreCase(dmap.getSsid()))
						{
							// 连接上了，询问是否需要忽略该wifi，还是取消
							showForgetApInfoDialog(dmap);
							
							return;
						}
						
					} catch (Exception e) {
						e.printStackTrace();
					}

					showAPInfoDialog(dmap);
				}
			});
			
			// 显示列表
			mHandler.post(new Runnable() {
				public void run() 
				{
					failedView.setVisibility(View.GONE);
					successedView.setVisibility(View.VISIBLE);
					apListView.setAdapter(mAPListAdapter);
					
				}
			});
		}
		else
		{
			// 未扫描到任何wifi，则显示不找到任何wifi
			mHandler.post(new Runnable() {
				public void run() 
				{
					failedView.setVisibility(View.VISIBLE);
					successedView.setVisibility(View.GONE);
				}
			});
		}
		
	}
	
	protected void showAPInfoDialog(DMAP mAP)
	{
		// The copy is kept in a field because the dialog callbacks read it after this method
		// returns.
		mSelectRemoteAP = new DMRemoteAP();
		mSelectRemoteAP.setSsid(mAP.getSsid());
		mSelectRemoteAP.setChannel(mAP.getChannel());
		mSelectRemoteAP.setEncrypt(mAP.getEncryptInfo());
		mSelectRemoteAP.setTkipAes(mAP.getTkipAes());
		mSelectRemoteAP.setMac(mAP.getMac());
		// If the encryption info is null, no dialog is shown at all.
		if(mAP.getEncryptInfo() != null)
		{
			// "WPA2-1X" networks get a toast and no dialog.
			if(mAP.getEncryptInfo().equalsIgnoreCase("WPA2-1X"))
			{
				Toast.makeText(this, R.string.DM_SetUI_Wireless_Connect_Nonsupport, Toast.LENGTH_SHORT).show();
				return ;
			}
			
			//"1"表明已经记住了此网关，将提示连接或忽略此网络
			if(mAP.getRecord() == 1) 
			{
				popRememberAPAskWindow(mAP);
			}
			else
			{
				// Open networks get an empty password and a confirm dialog; any other encryption
				// asks for a password first.
				if (mAP.getEncryptInfo().equals("NONE"))
				{
					mSelectRemoteAP.setPassword("");
					popRemoteAPAskWindow(mSelectRemoteAP);
				}
				else
				{
					popPasswordWindos(mSelectRemoteAP);
				}
			}
		}
		
	}

	/**
	 * 弹出当前连接AP的忽略网络提示框
	 * @param mAP
	 * 		当前正在网络连接的AP
	 */
	protected void showForgetApInfoDialog(final DMAP mAP)
	{
		// Buttons are cancel and forget; the positive callback runs the forget task.
		String forgetStr = getString(R.string.DM_SetUI_Ap_Info_Forget);
		String cancelStr = getString(R.string.DM_SetUI_Ap_Info_Cancel);

		String[] array = { cancelStr, forgetStr};
		
		String message = String.format(getString(R.string.DM_SetUI_Device_Wireless_Remoteap_Connected), mAP.getSsid());
		promptDialog = AlertDmDialogDefault.prompt(this, message, null, 
				new AlertDmDialogDefault.OnPromptListener() 
				{
					@Override
					public void onPromptPositive() 
					{
						promptDialog.cancel();
						
						// ForgerRemoteApTask reads the MAC as arg[0] and the SSID as arg[1], so
						// this order must be kept.
						new ForgerRemoteApTask().execute(new String[]{mAP.getMac(),mAP.getSsid()});
					}

					@Override
					public void onPromptNegative() 
					{
						promptDialog.cancel();
					}

					@Override
					public void onPromptMid() 
					{

					}

				}, array, 2);
	}
	private void popRememberAPAskWindow(final DMAP mAP) {
		// Unlike showAPInfoDialog, this copies the stored password too, so connecting reuses the
		// remembered one without asking.
		mSelectRemoteAP = new DMRemoteAP();
		mSelectRemoteAP.setSsid(mAP.getSsid());
		mSelectRemoteAP.setChannel(mAP.getChannel());
		mSelectRemoteAP.setEncrypt(mAP.getEncryptInfo());
		mSelectRemoteAP.setTkipAes(mAP.getTkipAes());
		mSelectRemoteAP.setMac(mAP.getMac());
		mSelectRemoteAP.setPassword(mAP.getPassword());
		
		String connectStr = getString(R.string.DM_SetUI_Ap_Info_Connect);
		String forgetStr = getString(R.string.DM_SetUI_Ap_Info_Forget);
		String cancelStr = getString(R.string.DM_SetUI_Ap_Info_Cancel);

		String[] array = { cancelStr, forgetStr, connectStr };

		
		String message = String.format(getString(R.string.DM_SetUI_Device_Wireless_Remoteap_Connect_Ask), mAP.getSsid());
				// onPromptPositive connects, onPromptMid forgets the network and onPromptNegative
				// only closes the dialog.
				promptDialog = AlertDmDialogDefault.prompt(this, message, null, new AlertDmDialogDefault.OnPromptListener() 
		{

			@Override
			public void onPromptPositive() {
				promptDialog.cancel();
				// Connects with the field mSelectRemoteAP, which was set at the top of this
				// method.
				connectRemoteAp(mSelectRemoteAP);
			}

			@Override
			public void onPromptNegative() {
				promptDialog.cancel();
			}

			@Override
			public void onPromptMid() {
				promptDialog.cancel();

				new ForgerRemoteApTask().execute(new String[] { mAP.getMac(),
						mAP.getSsid() });
			}

		}, array, 3, null);
	}
	private void popRemoteAPAskWindow(DMRemoteAP remoteAp)
	{
		
		String connectStr = getString(R.string.DM_SetUI_Ap_Info_Connect);
		String forgetStr = getString(R.string.DM_SetUI_Ap_Info_Forget);
		String cancelStr = getString(R.string.DM_SetUI_Ap_Info_Cancel);

		String[] array = { cancelStr, connectStr};
		
		String message = String.format(getString(R.string.DM_SetUI_Device_Wireless_Remoteap_Connect_Ask), remoteAp.getSsid());
		promptDialog = AlertDmDialogDefault.prompt(this, message, null, new AlertDmDialogDefault.OnPromptListener() 
		{
				@Override
				public void onPromptPositive() {
					promptDialog.cancel();
					// Connects with the field mSelectRemoteAP, the copy showAPInfoDialog made with
					// an empty password; remoteAp is used only for the message.
					connectRemoteAp(mSelectRemoteAP);
				}
	
				@Override
				public void onPromptNegative() {
					promptDialog.cancel();
				}
	
				@Override
				public void onPromptMid() {
					
				}
		}, array, 2, null);
	}

	/**
	 * The AP must be stored before the task starts, because doInBackground reads connectRemoteAp.
	 */
	protected void connectRemoteAp(DMRemoteAP mSelectRemoteAP2) {
		this.connectRemoteAp = mSelectRemoteAP2;
		new ClientTask(REQUEST_SET_REMOTEAP).executeOnExecutor(Executors.newCachedThreadPool());
	}

	private void initHandler() {
		// Sending a message instead of calling directly delays the focus and keyboard request
		// until the code that built the dialog has returned.
		dialogHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
				case showUpKeyBoard:
					// 输入框获取焦点
					mETBV.beFocus();
					mETBV.pullUpKeyboard();
					break;
				default:
					break;
				}
			}
		};

	}

	private void popPasswordWindos(DMRemoteAP mRemoteAP) {
		String message = String.format(getString(R.string.DM_SetUI_Input_Password_Dialog), mRemoteAP.getSsid());
		adPassword = AlertDmDialogDefault.popPasswordWindos2(this, message, new AlertDmDialogDefault.OnInputListener() 
		{
				@Override
				public void onInputPositive(DialogInterface dialog,String content) {
					// Passwords shorter than 8 characters, for example a 7-character "abc1234",
					// close the dialog with error toast 2 and do not connect.
					if(content == null || content.length() < 8)
					{
						//提示密码太短了，低于8个字符
						showErrorToast(2);
						adPassword.cancel();
						return;
					}
					
					// 设置关联网络的密码
					mSelectRemoteAP.setPassword(content);
					connectRemoteAp(mSelectRemoteAP);
					adPassword.cancel();
				}

				@Override
				public void onInputNegative(DialogInterface dialog) {
					adPassword.cancel();
				}
		}, null);
		// OK starts disabled; validate enables it once the text reaches 8 characters.
		okButton = (Button) adPassword.findViewById(R.id.dialog_ok_two);
		okButton.setEnabled(false);
		mETBV = (EditTextButtonView) adPassword
				.findViewById(R.id.etbv_dialog_password);
		dialogHandler.sendEmptyMessage(showUpKeyBoard);
		// Input is limited to 32 characters.
		mETBV.getEditTextView().setFilters(
				new InputFilter[] { new InputFilter.LengthFilter(32) });
		mETBV.setOnEditTextContentListener(new EditTextButtonView.onEditTextContentListener() {
			@Override
			public void onChange(String curContent) {
				validate(mETBV.getContentText().toString());
			}
		});
	}

	private void validate(String str) {
		// Under 8 characters OK stays disabled; for example 7 characters disable it and 8 enable
		// it.
		if ((str != null && str.length() == 0) || str.length() < 8) {
			okButton.setEnabled(false);
		} else {
			okButton.setEnabled(true);
		}
	}
	
	/**
	 * One task is created per request; type chooses the SDK call and the result branch.
	 */
	class ClientTask extends AsyncTask<Void, Void, Object> {

		private int type = -1;

		public ClientTask(int type) {
			this.type = type;
		}

		@Override
		protected Object doInBackground(Void... params) {
			// -1 is returned when no branch sets o. For example, REQUEST_ADD_HIDDENAP with a null
			// add_ssid returns -1, and onPostExecute shows error toast 0.
			Object o = -1;
			if (type == REQUEST_GET_CLIENT_STATUS) {
				o = DMSdk.getInstance().getClientStatus();
			} else {
				if (type == REQUEST_OPEN_CLIENT) {
					o = DMSdk.getInstance().setClientStatus(
							true);
				} else if (type == REQUEST_CLOSE_CLIENT) {
					o = DMSdk.getInstance().setClientStatus(
							false);
				} else if (type == REQUEST_SET_REMOTEAP) {
					o = DMSdk.getInstance()
							.setDeviceRemoteAP(connectRemoteAp);
				} else if (type == REQUEST_GET_SUPPORT_FUCNTION) {
					// The value passed on is only getType1 of the support-function result, which
					// the result branch checks with isSupportAPHide.
					o = DMSdk.getInstance().getSupportFunction().getType1();
				} else if (type == REQUEST_ADD_HIDDENAP) {
					if (add_ssid != null) {
						o = DMSdk.getInstance()
								.addHiddenAP(add_ssid, add_password);
					}
				}
			}
			return o;
		}

		@Override
		protected void onPostExecute(Object result) {
			super.onPostExecute(result);
			if(type == REQUEST_GET_CLIENT_STATUS)
			{
				// The device's client status: 0 means client mode is on.
				Integer ret = (Integer) result;
				setDMClientUI(ret);				
			}
			else if(type == REQUEST_OPEN_CLIENT)
			{
				Integer ret = (Integer) result;
				// On success the refresh button comes back and a scan starts; on failure the
				// toggle is forced off.
				if (ret == 0) {
					ibRefresh.setVisibility(View.VISIBLE);
					StartScanTask();
				} else {
					showErrorToast(0);
					ibRefresh.setVisibility(View.GONE);
					cbv_top.setToogleState(false, false);
				}
			}
			else if(type == REQUEST_CLOSE_CLIENT)
			{
				Integer ret = (Integer) result;
				// On failure the device is still in client mode, so the on state is restored.
				if (ret != 0) {
					showErrorToast(0);
					cbv_top.setToogleState(true, false);
					ibRefresh.setVisibility(View.VISIBLE);
					StartScanTask();
				}
			}
			else if(type == REQUEST_SET_REMOTEAP)
			{
				Integer ret = (Integer) result;

				if (ret == 0) 
				{
					// The current gateway SSID is read before the device switches and passed with
					// the target AP to showWaitRestartDialog; this path passes 40, and the
					// hidden-network path passes 20.
					curRequestSSID = NetWorkUtils.getGatewaySSID(UDiskWiFiInternetSettingsActivity.this);
			
					showWaitRestartDialog(curRequestSSID, connectRemoteAp,40);
				}
				else
				{
					showErrorToast(0);
				}
			}
			else if(type == REQUEST_GET_SUPPORT_FUCNTION)
			{
				Integer ret = (Integer) result;
				// The footer is removed before it is added, so repeated onResume calls never add
				// it twice. isSelectable is false, so clicks go to the footer's own listener.
				if (ret > 0
						&& DMSupportFunction.isSupportAPHide(ret)) {
					apListView.removeFooterView(footView);
					apListView.addFooterView(footView,null,false);
					footView
							.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									popAddNetworkWindos();
								}
							});
				} else {
					apListView.removeFooterView(footView);
				}
			}
			else if(type == REQUEST_ADD_HIDDENAP)
			{
				Integer ret = (Integer) result;
				System.out.println("addhide:" + ret);
				if (ret == 0) {
					curRequestSSID = NetWorkUtils.getGatewaySSID(UDiskWiFiInternetSettingsActivity.this);
					DMRemoteAP remoteAp = new DMRemoteAP();
					remoteAp.setSsid(add_ssid);
					remoteAp.setPassword(add_password);
					
					showWaitRestartDialog(curRequestSSID, remoteAp,20);
				} else if (ret == 10261) {
					Toast.makeText(UDiskWiFiInternetSettingsActivity.this, String.format(getString(R.string.DM_Add_Network_Not_Find), add_ssid), Toast.LENGTH_SHORT).show();
				} else {
					showErrorToast(0);
				}
			}
		}
	}
	
	@Override
	public void onClick(DialogInterface dialog, int which) {

	}

	@Override
	protected void refreshUI() {
		APListAdapter mAPListAdapter = new APListAdapter(this,
				new ArrayList<DMAP>(),null);
		if (apListView != null)
			apListView.setAdapter(mAPListAdapter);
		
		if (ibRefresh.getVisibility() == View.VISIBLE ) {
			StartScanTask();
		}
	}
	
	protected void onResume() {
		// The support functions are asked for again on each resume, so the add-network footer
		// follows the device.
		super.onResume();
		
		// 获取网关支持的功能
		new ClientTask(REQUEST_GET_SUPPORT_FUCNTION).executeOnExecutor(Executors.newCachedThreadPool());
	}
	
	protected void onPause() {
		super.onPause();
	}
	
	private void popAddNetworkWindos() {

		// The dialog is prefilled with the last SSID saved in preferences. The positive callback
		// saves the new SSID, stores both values in fields and then starts the task that reads
		// them.
		addNetWorkDialog = AlertDmDialogDefault.popAddNetWorkWindos(this, new AlertDmDialogDefault.OnInputListener2() {

					@Override
					public void onInputPositive(DialogInterface dialog,String ssid,String password) {
						// 设置pref中关联网络的SSID
						setSsid(ssid);
						add_ssid = ssid;
						add_password = password;
						addNetWorkDialog.cancel();
						new ClientTask(REQUEST_ADD_HIDDENAP).executeOnExecutor(Executors.newCachedThreadPool());
					}

					@Override
					public void onInputNegative(DialogInterface dialog) {
						addNetWorkDialog.cancel();
					}
				}, getLastSsid());
		// okButton and mETBV now point at this dialog's views, replacing any earlier password
		// dialog's.
		okButton = (Button) addNetWorkDialog.findViewById(R.id.dialog_ok_two);
		mETBV = (EditTextButtonView) addNetWorkDialog
				.findViewById(R.id.etbv_dialog_ssid);
		// OK starts enabled only if the prefilled SSID has non-whitespace text; the listener below
		// applies the same rule as the user types.
		final String contentText = mETBV.getContentText().toString();
		if (contentText == null || contentText.trim().length() == 0) {
			okButton.setEnabled(false);
		} else {
			okButton.setEnabled(true);
		}
		dialogHandler.sendEmptyMessage(showUpKeyBoard);
		mETBV.getEditTextView().setFilters(
				new InputFilter[] { new InputFilter.LengthFilter(32) });
		mETBV.setOnEditTextContentListener(new EditTextButtonView.onEditTextContentListener() {
			@Override
			public void onChange(String content) {
				if (content == null || content.trim().length() == 0) {
					okButton.setEnabled(false);
				} else {
					okButton.setEnabled(true);
				}
			}
		});
	}
	
	/**
	 * 通过获取的DMClient状态设置UI层
	 * @param ret
	 * 		返回值
	 */
	private void setDMClientUI(int ret)
	{
		// 0 means client mode is on: the toggle goes on and a scan starts. Any other value turns
		// the toggle off, clears the list and hides refresh.
		if (ret == 0) {
			cbv_top.setToogleState(true, false);
			StartScanTask();
			ibRefresh.setVisibility(View.VISIBLE);
		} else {
			cbv_top.setToogleState(false, false);
			apListView.setAdapter(null);
			ibRefresh.setVisibility(View.INVISIBLE);
		}
	}
	
	/**
	 * 显示DMClient网络设置对话框
	 */
	protected void showDMClientDialog(final boolean flag) 
	{
		String continueStr = getString(R.string.DM_SetUI_Ap_Info_Continue);
		String cancelStr = getString(R.string.DM_SetUI_Ap_Info_Cancel);

		String[] array = { cancelStr, continueStr};
		
		// The warning and the continue question are joined with a blank line.
		String message = getString(R.string.DM_SetUI_Device_Wireless_Closed_Tips) + "\n\n" + getString(R.string.DM_SetUI_Ap_Info_If_Continue);
		promptDialog = AlertDmDialogDefault.prompt(this, message, null, new AlertDmDialogDefault.OnPromptListener() 
		{
				@Override
				public void onPromptPositive() {
					promptDialog.cancel();
					// The list and refresh button are cleared before the request; the ClientTask
					// result restores them on success of open or on failure of close.
					apListView.setAdapter(null);
					ibRefresh.setVisibility(View.INVISIBLE);
					successedView.setVisibility(View.GONE);
					if (flag) {				// POSITIVE-开
						// The toggle is set on right away; a failed open resets it to off in
						// onPostExecute.
						cbv_top.setToogleState(true, false);
						new ClientTask(REQUEST_OPEN_CLIENT).executeOnExecutor(Executors.newCachedThreadPool());
					} else {
						cbv_top.setToogleState(false, false);
						// The scan is stopped before closing client mode, so no scan result lands
						// after the list is cleared.
						StopScanTask();
						new ClientTask(REQUEST_CLOSE_CLIENT).executeOnExecutor(Executors.newCachedThreadPool());
					}
					// The gateway SSID is captured before the switch and the waiting dialog is
					// shown with 10.
					curRequestSSID = NetWorkUtils.getGatewaySSID(UDiskWiFiInternetSettingsActivity.this);
					showWaitingRestartDialog(UDiskWiFiInternetSettingsActivity.this, UDiskWiFiInternetSettingsActivity.this, 10,
							R.style.dm_lib_wifi_Dialog);
				}
	
				@Override
				public void onPromptNegative() {
					promptDialog.cancel();
					// Cancel puts the toggle back in the state it had before the tap.
					if (flag) {				// NEGATIVE-开
						cbv_top.setToogleState(false, false);
					} else {
						cbv_top.setToogleState(true, false);
					}
				}
	
				@Override
				public void onPromptMid() {
					
				}
		}, array, 2);
	}
	
	public String getLastSsid() {
		// Mode 0 is MODE_PRIVATE; an empty string is returned when no SSID was saved.
		return getSharedPreferences(KEY_PREFERENCE, 0).getString(KEY_SSID, "");
	}
	
	public void setSsid(String ssid) {
		SharedPreferences pref = getSharedPreferences(KEY_PREFERENCE, 0);
		SharedPreferences.Editor editor = pref.edit();
		editor.putString(KEY_SSID, ssid);
		// commit writes synchronously on the calling thread.
		editor.commit();
	}

	/**
	 * Asks the device to forget an AP given by MAC and SSID, showing one shared wait dialog while
	 * the request runs.
	 */
	class ForgerRemoteApTask extends AsyncTask<String, Void, Integer> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// One wait dialog is reused; if it is already showing, it is dismissed and shown
			// again.
			if (waitDialog == null) {
				waitDialog = new WaitProgressDialog(
						UDiskWiFiInternetSettingsActivity.this);
			} else if (waitDialog.isShowing()) {
				waitDialog.dismiss();
			}
			waitDialog.show();
		}

		@Override
		protected Integer doInBackground(String... arg) {
			int ret = DMSdk.getInstance().forgetRemoteAp(arg[0], arg[1]);

			return ret;
		}

		@Override
		protected void onPostExecute(Integer result) {
			super.onPostExecute(result);
			// On success the list is cleared and rescanned through refreshUI, the connected row is
			// hidden and sendRemoteApBrocast is called.
			if (result == 0) {
				Toast.makeText(UDiskWiFiInternetSettingsActivity.this,
						R.string.DM_SetUI_Success_Operation, Toast.LENGTH_SHORT).show();
				refreshUI();
				rlyt_wifi_connected_name.setVisibility(View.GONE);
				sendRemoteApBrocast();
			} else {
				Toast.makeText(UDiskWiFiInternetSettingsActivity.this,
						R.string.DM_SetUI_Failed_Operation, Toast.LENGTH_SHORT)
						.show();
			}
			// The wait dialog is dismissed for both success and failure.
			waitDialog.dismiss();
		}

	}
	
}
