/*
 * Shows the devices found by a scan as a list and drives connecting to one of them. The presenter
 * from getP() does the network work and calls back into onAddLocalDevice and onAddRemoteDevice
 * with batches, then into onScanFailOrNoDevice or onConnectToDevice. The fragment drops duplicate
 * rows, updates each row's statu and the status text, and reports results to the hosting
 * MainActivity. State shared across these calls: the isScaning, isConnecting and
 * waiting-for-online flags, showType, connectType, and the label on btn_cancle, which also records
 * what the button will do. When the last batch arrives, scanComplete may connect on its own if
 * every listed row has the same mac.
 */
package com.zenribex.airdiskhdd.ui;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.OnClick;

import com.zenribex.airdiskhdd.BaseValue;
import com.zenribex.airdiskhdd.BrothersApplication;
import com.zenribex.airdiskhdd.R;
import com.zenribex.airdiskhdd.adapter.DeviceListAdapter;
import com.zenribex.airdiskhdd.model.DMAllDevice;
import com.zenribex.airdiskhdd.present.ConnectFragmentP;
import com.zenribex.airdiskhdd.server.OkHttpUtils;
import com.zenribex.airdiskhdd.utils.NpaLinearLayoutManager;
import com.zenribex.airdiskhdd.view.CircleProgressDialog;
import com.zenribex.airdiskhdd.view.CommonWarningTip;
import com.zenribex.airdiskhdd.view.MessageDialog;
import com.zenribex.airdiskhdd.view.ProgressDialog;
import com.zenribex.airdiskhdd.view.UDiskPasswordInputDialog;
import com.orhanobut.logger.Logger;
import com.tbruyelle.rxpermissions.RxPermissions;
import com.umeng.analytics.MobclickAgent;

import java.util.Iterator;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.locks.ReentrantLock;

import me.yokeyword.fragmentation.SupportFragment;
import me.yokeyword.fragmentation.base.RecyclerItemCallback;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;
import rx.subscriptions.CompositeSubscription;

/**
 * The type argument ties this fragment to the presenter made in newP. Every getP() call below
 * reaches that one presenter.
 */
public class ConnectFragment extends SupportFragment<ConnectFragmentP> implements View.OnClickListener {

    /**
     * Its label also stores state: the rescan label, the confirm label, or the cancel label.
     * onClick picks its action by which label is showing, and scanComplete leaves the confirm
     * label in place.
     */
    @BindView(R.id.btn_cancle)
    public Button btn_cancle;

    @BindView(R.id.btn_qr_scan_enter)
    Button btn_qr_scan_enter;

    @BindView(R.id.pb_scaning)
    ProgressBar pb_scaning;

    @BindView(R.id.tv_select_device)
    TextView tv_select_device;

    @BindView(R.id.lv_content)
    public RecyclerView recyclerView;

    /**
     * The code reads and changes mAdapter.data directly. A row's statu is set to 1 while a connect
     * request is pending, to 2 for the row marked connected in deviceConncted, and to 0 otherwise.
     */
    DeviceListAdapter mAdapter;

    /**
     * Assigned in onAttach only when the host is a MainActivity. The click, scan and connect paths
     * call through it, so they need that kind of host.
     */
    public MainActivity activity;

    private View parent;

    @BindView(R.id.layout_back)
    FrameLayout layout_back;

    @BindView(R.id.layout_search)
    RelativeLayout layoutSearch;

    @BindView(R.id.layout_refresh_scan)
    RelativeLayout layoutRefreshScan;

    @BindView(R.id.layout_title_more)
    RelativeLayout layoutTitleMore;

    @BindView(R.id.iv_titlebar_scan)
    TextView ivTitleScan;

    @BindView(R.id.titlebar_title)
    TextView titlebar_title;

    @BindView(R.id.layout_warning)
    public CommonWarningTip warningTip;

    @BindView(R.id.iv_error_send)
    public ImageView ivErrorSend;

    @BindView(R.id.titlebar_left)
    public ImageView backButton;

    @BindView(R.id.nodevice)
    public LinearLayout layout_noDevice;

    @BindView(R.id.layout_normal)
    RelativeLayout layoutNormal;

    @BindView(R.id.img_guide)
    public ImageView img_guide;

    @BindView(R.id.iv_troubleshooting)
    public ImageView iv_troubleshooting;


    /**
     * -1 until a show method runs, 0 after showCheckingView, 1 after showNoDeviceView. It is
     * recorded even before the view is added, so initData can apply whichever view was requested
     * earlier.
     */
    public int showType = -1;

    /**
     * Held only while a batch is filtered against mAdapter.data. The addData call that follows
     * runs outside the lock.
     */
    ReentrantLock lock = new ReentrantLock();


    /**
     * Collects the subscriptions for the add batches and the progress timer. onDestroyView clears
     * them all at once.
     */
    public CompositeSubscription mSubscriptions = new CompositeSubscription();

    ProgressDialog mProgressDialog;
    CircleProgressDialog mCircleDialog;
    UDiskPasswordInputDialog mUDiskPasswordInputDialog;

    /**
     * The progress-timer subscription of the latest CreateProgressWindow call. Each new call
     * replaces it.
     */
    Subscription intervalS;

    private RxPermissions rxPermissions;

    public static ConnectFragment newInstance() {

        Bundle args = new Bundle();

        ConnectFragment fragment = new ConnectFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Checking the type first keeps the cast from failing when the host is some other
        // activity.
        if (MainActivity.class.isInstance(getActivity())) {
            activity = (MainActivity) getActivity();
        }
    }

    @Override
    public void initData(Bundle savedInstanceState) {

        parent = rootView;

        rxPermissions = new RxPermissions(getActivity());

        // initView has to run before the show methods below, because showCheckingView uses
        // mAdapter, which initView creates.
        initView();

        getP().init();

        // Nothing requested yet (-1) or checking requested (0) both open the scanning view. Any
        // other value opens the no-device view.
        if (showType == 0 || showType == -1) {
            showCheckingView();
        } else {
            showNoDeviceView();
        }

    }

    @Override
    public void onStart() {
        super.onStart();
    }

    private void initView() {

        btn_cancle.setOnClickListener(this);

        ivTitleScan.setVisibility(View.VISIBLE);
        backButton.setVisibility(View.GONE);
        layoutNormal.setVisibility(View.VISIBLE);
        layoutTitleMore.setVisibility(View.GONE);
        layoutSearch.setVisibility(View.GONE);
        layoutRefreshScan.setVisibility(View.VISIBLE);
        titlebar_title.setText(R.string.DM_MDNS_Scan_Ing_Title);
        tv_select_device.setText(R.string.DM_MDNS_Scan_Ing);


        // Rows come only from the adapter's data list. The two add methods fill it, and
        // showCheckingView empties it.
        NpaLinearLayoutManager llm = new NpaLinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(llm);
        mAdapter = new DeviceListAdapter(getActivity());
        recyclerView.setAdapter(mAdapter);
        mAdapter.setRecItemClick(new RecyclerItemCallback<DMAllDevice, DeviceListAdapter.ViewHolder>() {
            @Override
            public void onItemClick(int position, DMAllDevice model, int tag, DeviceListAdapter.ViewHolder holder) {

                // Already connected to this device
                if(BaseValue.Host.startsWith(model.ip) && model.mac.equals(BaseValue.mac)){
                    return;
                }


                // Offline rows are refused with a toast, so no connect request goes out for them.
                if (model.onLine == DMAllDevice.OnLineStatu.OUTLINE) {
                    Toast.makeText(ConnectFragment.this.getActivity(), ConnectFragment.this.getString(R.string.DM_MDNS_Device_Status_Offline_Tip), Toast.LENGTH_SHORT).show();
                    return;
                }

                // Every row is reset to 0 first, so only the clicked row ends up marked as
                // connecting.
                for (DMAllDevice d : mAdapter.data) {
                    d.statu = 0;
                }

                // The spinner is shown directly on the clicked row's holder, so it appears without
                // rebinding the list.
                View d = holder.itemView.findViewById(R.id.pb_device_statu);
                d.setVisibility(View.VISIBLE);

                // LAN rows and remote rows go to different presenter calls. The same split appears
                // in onReConnect and scanComplete.
                if (model.type == DMAllDevice.LAN) {
                    getP().connectDevice(model);
                } else {
                    getP().connectRemoteDevice(model);
                }

                model.statu = 1;
                // All rows stay disabled until onConnectToDevice enables them again, so a second
                // connect cannot start in the meantime.
                mAdapter.setAllItemsEnabled(false);
                tv_select_device.setText(getString(R.string.DM_MDNS_Connecting));

            }
        });

        mAdapter.setOnSwipeListener(new DeviceListAdapter.onSwipeListener() {
            @Override
            public void onDel(int pos, DMAllDevice model) {

                // The position is checked against the current list, so a stale position from an
                // older list is ignored.
                if (pos >= 0 && pos < mAdapter.data.size()) {
                    mAdapter.removeElement(pos);
                    getP().removeDeviceFromDB(model);
                }
            }

            @Override
            public void onRestart(int pos, DMAllDevice model) {
                // A restart asks for a password first. The presenter receives the model together
                // with the text the user entered.
                showUDiskPasswordInputDialog(new UDiskPasswordInputDialog.PasswordInputDialogListener() {
                    @Override
                    public void onclick(String pw) {
                        getP().reStartDevice(model, pw);
                    }
                });
            }

            @Override
            public void onReConnect(int pos, DMAllDevice model) {

                if (model.type == DMAllDevice.LAN) {
                    getP().connectDevice(model);
                } else {
                    getP().connectRemoteDevice(model);
                }

                model.statu = 1;
                mAdapter.setAllItemsEnabled(false);
                tv_select_device.setText(getString(R.string.DM_MDNS_Connecting));
            }

            @Override
            public void onGetOnline(int pos, DMAllDevice model) {
                // Only handled when auto-connect is waiting for the single device's online status
                if(isOnlyOneDeviceAndWaitGetOnLineCallBack.compareAndSet(true, false)){
                    if (model.onLine == DMAllDevice.OnLineStatu.ONLINE) {
                        getP().connectRemoteDevice(model);
                        model.statu = 1;
                        mAdapter.setAllItemsEnabled(false);
                        tv_select_device.setText(getString(R.string.DM_MDNS_Connecting));
                    }else {
                        Toast.makeText(ConnectFragment.this.getActivity(), ConnectFragment.this.getString(R.string.DM_MDNS_Device_Status_Offline_Tip), Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });

        // Closing the warning tip also hides ivErrorSend.
        warningTip.setCloseBtnListener(() -> {
            warningTip.closeAnim();
            ivErrorSend.setVisibility(View.GONE);
        });
        // Passes the ordinal of the connect-failure trouble type under "TYPE", the same as the
        // troubleshooting button in onClick.
        warningTip.setTipLayoutClickListenert(() -> {
            Intent intent = new Intent(getActivity(), TroubleShootingActivity.class);
            intent.putExtra("TYPE", TroubleShootingActivity.TroubleType.Connect_Device_Fail_Help.ordinal());
            startActivity(intent);
        });

    }

    /**
     * fromCallable returns the caller's own list. The filter below therefore prunes that list in
     * place, and it does so on the main thread because of observeOn.
     */
    public void onAddRemoteDevice(List<DMAllDevice> devices, boolean isComplete) {
        Observable<List<DMAllDevice>> observable = Observable.fromCallable(new Callable<List<DMAllDevice>>() {
            @Override
            public List<DMAllDevice> call() throws Exception {
                return devices;
            }
        });
        Observable<List<DMAllDevice>> observableBg = observable.subscribeOn(Schedulers.computation());
        Observable<List<DMAllDevice>> observableUi = observableBg.observeOn(AndroidSchedulers.mainThread());
        Subscription subscription = observableUi.subscribe(new Action1<List<DMAllDevice>>() {

            @Override
            public void call(List<DMAllDevice> ret) {

                // Both add paths filter against mAdapter.data on the main thread just before
                // adding, so each batch sees the rows added by earlier batches.
                lock.lock();
                try {
                    // Drop remote devices that are already listed
                    Iterator<DMAllDevice> it = ret.iterator();
                    while (it.hasNext()) {
                        DMAllDevice addDevice = it.next();

                        for (DMAllDevice curDevice : mAdapter.data) {
                            if (curDevice.type == DMAllDevice.REMOTE && curDevice.mac.equals(addDevice.mac)) {
                                it.remove();
                                break;
                            }
                        }
                    }
                } finally {
                    lock.unlock();
                }

                if (ret.size() > 0) {
                    // Remote devices are appended at the end. Local devices are inserted at the
                    // front.
                    mAdapter.addData(ret);
                }

                // isComplete marks the last batch of a scan, and only that batch triggers
                // scanComplete.
                if (isComplete) {
                    scanComplete();
                }
            }
        });
        // Added so onDestroyView can drop the callback if it has not run yet.
        mSubscriptions.add(subscription);

    }

    public void onAddLocalDevice(List<DMAllDevice> devices, boolean isComplete) {

        // While a share flow runs (connectType is ShareDevice), LAN batches are ignored entirely,
        // including their isComplete flag.
        if (connectType == ConnectType.ShareDevice) {
            return;
        }

        Observable<List<DMAllDevice>> observable = Observable.fromCallable(new Callable<List<DMAllDevice>>() {
            @Override
            public List<DMAllDevice> call() throws Exception {
                return devices;
            }
        });
        Observable<List<DMAllDevice>> observableBg = observable.subscribeOn(Schedulers.computation());
        Observable<List<DMAllDevice>> observableUi = observableBg.observeOn(AndroidSchedulers.mainThread());
        Subscription subscription = observableUi.subscribe(new Action1<List<DMAllDevice>>() {

            @Override
            public void call(List<DMAllDevice> ret) {

                lock.lock();
                try {
                    // Drop local devices already listed with the same mac or ip
                    Iterator<DMAllDevice> it = ret.iterator();
                    while (it.hasNext()) {
                        DMAllDevice addDevice = it.next();

                        for (DMAllDevice curDevice : mAdapter.data) {
                            // A LAN row counts as already listed when it matches an existing LAN
                            // row by mac or by ip. For example, a new device with a different mac
                            // but an ip already listed is dropped.
                            if (curDevice.type == DMAllDevice.LAN && (curDevice.mac.equals(addDevice.mac) || curDevice.ip.equals(addDevice.ip))) {
                                it.remove();
                                break;
                            }
                        }
                    }
                } finally {
                    lock.unlock();
                }

                if (ret.size() > 0) {
                    // Inserting at index 0 puts LAN devices before the remote ones.
                    mAdapter.addData(0, ret);
                }

                if (isComplete) {
                    scanComplete();
                }
            }
        });
        mSubscriptions.add(subscription);

    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_connect;
    }

    @Override
    public ConnectFragmentP newP() {
        return new ConnectFragmentP();
    }

    public void showNoDeviceView() {
        showType = 1;
        if (isAdded()) {
            // Clearing isScaning here lets the next manualCheckDevice call start a scan.
            setIsScaning(false);
            layout_noDevice.setVisibility(View.VISIBLE);
        }
    }

    public void showCheckingView() {

        showType = 0;
        if (isAdded()) {
            pb_scaning.setVisibility(View.VISIBLE);
            // Empties the list, so isOnlyOnDevice and the duplicate filters start fresh for the
            // new scan.
            mAdapter.data.clear();
            mAdapter.setAllItemsEnabled(true);
            tv_select_device.setText(getString(R.string.DM_MDNS_Scaning));
            // While this cancel label shows, the button takes the else branch in onClick: it stops
            // the connect and switches to the no-device view.
            btn_cancle.setText(getString(R.string.DM_Control_Cancel));
            layout_noDevice.setVisibility(View.GONE);
        }
    }

    @OnClick({R.id.btn_cancle, R.id.btn_rescan_device, R.id.layout_refresh_scan,
            R.id.iv_troubleshooting,
            R.id.btn_qr_scan_enter, R.id.btn_scan_qr, R.id.iv_titlebar_scan})
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_cancle:
                // The rescan label asks the activity to check again. The confirm label means a
                // device is connected: it stops the presenter's callback and reports code 0 to the
                // activity. Any other label cancels the scan.
                if (btn_cancle.getText().equals(getString(R.string.DM_MDNS_rescan_Button))) {
                    activity.showCheckingView(false, true);
                } else if (btn_cancle.getText().equals(getString(R.string.DM_Bottom_Bar_Button_Confirm))) {
                    setIsScaning(false);
                    getP().stopCurCallback();
                    activity.onConnectToDevice(0);
                } else {
                    closeDeviceConnect();
                    Logger.e("showNoDeviceView 1");
                    activity.showNoDeviceView();
                }
                break;
            case R.id.iv_titlebar_scan:
            case R.id.btn_qr_scan_enter:
            case R.id.btn_scan_qr:

                // Camera permission is requested on each click. If granted, the scanner starts
                // with flag 0 in its bundle; if denied, a toast is shown.
                rxPermissions.request(Manifest.permission.CAMERA)
                        .subscribe(new Action1<Boolean>() {
                            @Override
                            public void call(Boolean aBoolean) {
                                if (aBoolean) {
                                    Bundle bundle = new Bundle();
                                    bundle.putInt("flag", 0);
                                    QRScanActivity.startActivity(getActivity(), bundle);
                                } else {
                                    Toast.makeText(getContext(), R.string.DM_No_Permission_On_Android_6, Toast.LENGTH_LONG).show();
                                }
                            }
                        });
                break;
            case R.id.btn_rescan_device:
                activity.showCheckingView(false, true);
                break;
            case R.id.iv_troubleshooting:
                Intent intent = new Intent(getActivity(), TroubleShootingActivity.class);
                intent.putExtra("TYPE",TroubleShootingActivity.TroubleType.Connect_Device_Fail_Help.ordinal());
                startActivity(intent);
                break;
            case R.id.layout_refresh_scan:
                activity.showCheckingView(false, true);
                break;
        }
    }


    /**
     * Both flags are cleared before the presenter closes the connection, so a new scan can start
     * right away.
     */
    public void closeDeviceConnect() {
        isScaning.set(false);
        setIsConnecting(false);
        getP().closeDeviceConnect();
    }

    /**
     * isAutoConnect defaults to true.
     */
    public void manualCheckDevice(boolean isConnected) {
        manualCheckDevice(isConnected, true);
    }

    /**
     * ScanDevice is normal discovery. ShareDevice is set by showShareDeviceAndInitService and
     * makes onAddLocalDevice drop LAN batches.
     */
    enum ConnectType {
        ShareDevice,
        ScanDevice,
    }

    /**
     * These constants match the values showCheckingView and showNoDeviceView store in showType.
     */
    public static final int showCheckingView = 0;
    public static final int showNoDevice = 1;
    /**
     * Set by manualCheckDevice. Cleared by setIsScaning(false), closeDeviceConnect, scanComplete,
     * showNoDeviceView and deviceConncted.
     */
    AtomicBoolean isScaning = new AtomicBoolean(false);
    /**
     * While true, scanComplete does not start an automatic connect.
     */
    AtomicBoolean isConnecting = new AtomicBoolean(false);
    /**
     * Set by scanComplete when a lone remote device's online status is still unknown. onGetOnline
     * consumes it.
     */
    private AtomicBoolean isOnlyOneDeviceAndWaitGetOnLineCallBack = new AtomicBoolean(false);
    /**
     * Read only by scanComplete, to decide whether a single found device is connected without a
     * tap.
     */
    boolean isAutoConnect = true;
    public ConnectType connectType = ConnectType.ScanDevice;

    public void manualCheckDevice(boolean isConnected, boolean isAutoConnect) {
        // If a scan is already running, compareAndSet fails and the call does nothing.
        if (isScaning.compareAndSet(false, true)) {
            BrothersApplication.getInstance().checkInternet();

            this.isAutoConnect = isAutoConnect;

            // Removes any wait for an online status left over from the previous scan.
            isOnlyOneDeviceAndWaitGetOnLineCallBack.set(false);

            connectType = ConnectType.ScanDevice;
            // Stops the presenter's current callback before the list is cleared and a new scan
            // starts.
            getP().stopCurCallback();
            showCheckingView();

            getP().manualCheckDevice(isConnected);

        }
    }

    /**
     * Unlike manualCheckDevice, this does not check isScaning. It always restarts the flow, clears
     * the stored device info and passes the mac to the presenter.
     */
    public void showShareDeviceAndInitService(String mac) {

        connectType = ConnectType.ShareDevice;
        isOnlyOneDeviceAndWaitGetOnLineCallBack.set(false);

        isAutoConnect = true;
        getP().stopCurCallback();
        showCheckingView();
        BaseValue.cleanDeviceInfo();
        getP().initTask(mac);
    }

    /**
     * Rows are enabled again and the connecting flag is cleared for both outcomes. An errorCode of
     * 0 means success.
     */
    public void onConnectToDevice(int errorCode, DMAllDevice d) {

        mAdapter.setAllItemsEnabled(true);
        setIsConnecting(false);

        if (errorCode == 0) {
            // The confirm label makes onClick report the connection, and scanComplete leaves this
            // label in place.
            btn_cancle.setText(getString(R.string.DM_Bottom_Bar_Button_Confirm));
            deviceConncted(d);
        } else {
            deviceDisConncted();
            debugLog(errorCode);
        }

    }

    public void onErrorSendTip() {
        // The left button's handler does nothing. The right button opens ErrorSendActivity.
        MessageDialog dialog = new MessageDialog(getActivity(), MessageDialog.TYPE_TWO_BUTTON);
        dialog.setTitleContent(getString(R.string.DM_setting_getotaupgrade_successful_tips));
        dialog.setMessage(getString(R.string.DM_Send_Error_Reminds));
        dialog.setLeftBtn(getString(R.string.DM_Send_Error_Reminds_Cancel), (dialogInterface, i) -> {
        });
        dialog.setRightBtn(getString(R.string.DM_Send_Error_Title), (dialogInterface, i) -> {
            Intent intent = new Intent(getActivity(), ErrorSendActivity.class);
            startActivity(intent);
        });
        dialog.show();
    }


    private void debugLog(int errorCode) {
    }


    public void setIsConnecting(boolean isConnect) {
        isConnecting.set(isConnect);
    }

    public void setIsScaning(boolean isScan) {
        isScaning.set(isScan);
    }


    /**
     * The error goes to the activity only when no rows were found, so rows from other batches keep
     * the list on screen.
     */
    public void onScanFailOrNoDevice(int errorCode) {

        if (mAdapter.data.size() <= 0) {
           activity.onConnectToDevice(errorCode);
        }

        scanComplete();

        debugLog(errorCode);
    }

    public void scanComplete() {
        setIsScaning(false);

        pb_scaning.setVisibility(View.GONE);

        // The text is replaced only if it still says scanning, so a connecting or connected
        // message stays.
        if (tv_select_device.getText().equals(getString(R.string.DM_MDNS_Scaning))) {
            tv_select_device.setText(getString(R.string.DM_MDNS_Scan_Done));
        }

        if (!btn_cancle.getText().equals(getString(R.string.DM_Bottom_Bar_Button_Confirm))) {
            btn_cancle.setText(getString(R.string.DM_MDNS_rescan_Button));
        }

        // No automatic connect is started while a connect request is already pending.
        if (!isConnecting.get()) {

            DMAllDevice model;
            boolean isOnlyOneDevie = isOnlyOnDevice();

            // A non-empty Host means a connection already exists. With a single device listed,
            // success is reported straight away.
            if (!TextUtils.isEmpty(BaseValue.Host)) {
                if (isOnlyOneDevie) {
                    getP().stopCurCallback();
                    activity.onConnectToDevice(0);
                }
            } else if (mAdapter.data != null && mAdapter.data.size() > 0) {
                // The first row is used; when isOnlyOnDevice is true, every row shares its mac.
                model = mAdapter.data.get(0);
                // Auto-connect when only a single device was found
                if (isOnlyOneDevie && isAutoConnect) {

                    if (model.type == DMAllDevice.LAN) {
                        getP().connectDevice(model);
                    } else {

                        // Remote T2 and Q1 models connect without looking at their online status.
                        if (model.model.equalsIgnoreCase("T2") ||
                                model.model.equalsIgnoreCase("Q1")) {
                            getP().connectRemoteDevice(model);
                        } else {
                            if (model.onLine == DMAllDevice.OnLineStatu.ONLINE) {
                                getP().connectRemoteDevice(model);
                            } else if (model.onLine == DMAllDevice.OnLineStatu.OUTLINE){
                                Toast.makeText(getActivity(), getString(R.string.DM_MDNS_Device_Status_Offline_Tip), Toast.LENGTH_SHORT).show();
                                return;
                            }else {
                                // Online status unknown yet; connect in onGetOnline
                                isOnlyOneDeviceAndWaitGetOnLineCallBack.set(true);
                                return;
                            }
                        }
                    }
                    // Marks the row and disables the list, the same as a manual tap does.
                    model.statu = 1;
                    mAdapter.setAllItemsEnabled(false);
                    tv_select_device.setText(getString(R.string.DM_MDNS_Connecting));
                }
            }
        }

    }

    /**
     * Returns true when the list is not empty and every row's mac equals the first row's mac,
     * ignoring case. For example, [LAN aa:bb, REMOTE AA:BB] gives true, [aa, cc] gives false, and
     * an empty list gives false.
     */
    public boolean isOnlyOnDevice() {
        boolean isOnlyOneDevice = true;
        if (mAdapter.data != null && mAdapter.data.size() > 0) {
            DMAllDevice model = mAdapter.data.get(0);
            for (DMAllDevice device : mAdapter.data) {
                if (!device.mac.equalsIgnoreCase(model.mac)) {
                    isOnlyOneDevice = false;
                    break;
                }
            }
        } else {
            isOnlyOneDevice = false;
        }
        return isOnlyOneDevice;
    }

    /**
     * Sets statu to 2 on the first row with the same type and mac as curDevice, and to 0 on all
     * others. It stores the upper-cased mac in OkHttpUtils before reporting success to the
     * activity.
     */
    public void deviceConncted(DMAllDevice curDevice) {
        List<DMAllDevice> list = mAdapter.data;
        boolean isSetTag = false;
        for (int i = 0; i < list.size(); ++i) {
            list.get(i).statu = 0;
            if (!isSetTag && list.get(i).type == curDevice.type &&
                    (list.get(i).mac.equals(curDevice.mac))) {
                list.get(i).statu = 2;
                isSetTag = true;
            }
        }
        OkHttpUtils.mac = curDevice.mac.toUpperCase();
        mAdapter.notifyDataSetChanged();
        tv_select_device.setText(getString(R.string.DM_MDNS_Connection));
        getP().stopCurCallback();
        activity.onConnectToDevice(0);
        setIsScaning(false);
    }

    /**
     * Resets every row to 0, so no row shows connecting or connected after a failure.
     */
    public void deviceDisConncted() {

        Iterator<DMAllDevice> iterator = mAdapter.data.iterator();
        while (iterator.hasNext()) {
            iterator.next().statu = 0;
        }

        mAdapter.notifyDataSetChanged();
        tv_select_device.setText(getString(R.string.DM_SetUI_Connect_Failed));

    }

    /**
     * Any open password dialog is closed first, so only one exists at a time. The cancel button
     * gets a null listener.
     */
    private void showUDiskPasswordInputDialog(UDiskPasswordInputDialog.PasswordInputDialogListener listener) {

        closeUDiskPasswordInputDialog();
        mUDiskPasswordInputDialog = new UDiskPasswordInputDialog(getActivity());
        mUDiskPasswordInputDialog.setTitleContent(getString(R.string.DM_Setting_Secure_Access_Passsword));
        mUDiskPasswordInputDialog.setRightBtn(getString(R.string.DM_SetUI_Confirm), listener);
        mUDiskPasswordInputDialog.setLeftBtn(getString(R.string.DM_SetUI_Cancel),
                null);
        mUDiskPasswordInputDialog.show();
    }


    private void closeUDiskPasswordInputDialog() {
        if (mUDiskPasswordInputDialog != null) {
            if (mUDiskPasswordInputDialog.isShowing()) mUDiskPasswordInputDialog.dismiss();
        }
        mUDiskPasswordInputDialog = null;
    }

    protected void cancelProgressDialog() {
        if (mProgressDialog != null) {
            if (mProgressDialog.isShowing())
                mProgressDialog.dismiss();
            mProgressDialog = null;
        }
    }

    public void CreateProgressWindow(int seconds) {
        cancelProgressDialog();
        // CompositeSubscription.remove also unsubscribes the earlier timer, so two timers never
        // drive one dialog.
        if (intervalS != null) {
            mSubscriptions.remove(intervalS);
        }
        mProgressDialog = new ProgressDialog.Builder(getActivity()).setStyle(ProgressDialog.TYPE_NO_BUTTON).setTitler(getString(R.string.DM_Setings_More_Reboot_Ing)).build();
        mProgressDialog.setBackGroundColor(R.drawable.progress_roundcornor_down_wirte);
        mProgressDialog.setProgress(0);
        mProgressDialog.show();

        // Advance the progress by one percent per tick, so 100 ticks span the given seconds
        intervalS = Observable.interval(seconds * 10, TimeUnit.MILLISECONDS)
                .subscribeOn(Schedulers.computation())
                .observeOn(AndroidSchedulers.mainThread())
                .takeUntil(new Func1<Long, Boolean>() {
                    @Override
                    public Boolean call(Long aLong) {
                        return aLong > 100;
                    }
                }).distinct().subscribe(new Action1<Long>() {
                    @Override
                    public void call(Long aLong) {
                        if (aLong > 100) {
                            mSubscriptions.remove(intervalS);
                            cancelProgressDialog();
                            activity.showCheckingView(false, true);
                        } else {
                            mProgressDialog.setProgress(aLong.intValue());
                        }
                    }
                });
        mSubscriptions.add(intervalS);
    }

    public void showLoadingDialog() {
        // A new dialog is made only when none is showing. It cannot be cancelled by the user.
        if (mCircleDialog == null || !mCircleDialog.isShowing()) {
            mCircleDialog = new CircleProgressDialog(getActivity(), R.style.Progress_Dialog);
            mCircleDialog.setContentText(getString(R.string.DM_MDNS_Connecting));
            mCircleDialog.setUnCancelable();
            mCircleDialog.show();
        }
    }

    public void dissmissLoadingDialog() {
        // The field is cleared only after a showing dialog is dismissed.
        if (mCircleDialog != null && mCircleDialog.isShowing()) {
            mCircleDialog.dismiss();
            mCircleDialog = null;
        }
    }


    @Override
    public void onResume() {
        super.onResume();
        // The page start and end calls are paired through onResume and onPause under the same
        // "ConnectScreen" name.
        MobclickAgent.onPageStart("ConnectScreen");
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("ConnectScreen");
    }


    @Override
    public void onDestroyView() {

        // The presenter is stopped and the pending batch and timer subscriptions are cleared
        // before the views go away. The dialogs are closed, and super runs last.
        getP().stop();
        mSubscriptions.clear();
        cancelProgressDialog();
        dissmissLoadingDialog();
        closeUDiskPasswordInputDialog();
        super.onDestroyView();
    }
}
