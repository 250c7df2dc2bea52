/*
 * Shows a Baidu netdisk folder listing from the xpan REST API and lets the user pick files and
 * queue them as device download tasks. initData wires the views and listeners, then loads "/"
 * through getFiles. getFiles fetches on an io thread, then on the main thread replaces data,
 * rebuilds mFolderArray and updates the breadcrumb and adapter. Selection state is kept twice, in
 * fs_ids and in each BaiduNetdiskFile's selected flag, and refreshUI switches the toolbar, bottom
 * bar and list margin between browse and selection mode by whether fs_ids is empty. Logout posts a
 * FinishEvent through EventBus, which handleFinish turns into clearing stored credentials and web
 * data before opening OauthActivity.
 */
package com.zenribex.airdiskhdd.ui;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebStorage;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.andview.refreshview.XRefreshView;
import com.zenribex.airdiskhdd.R;
import com.zenribex.airdiskhdd.adapter.BaiduNetdiskFileAdaper;
import com.zenribex.airdiskhdd.event.FinishEvent;
import com.zenribex.airdiskhdd.model.BaiduNetdiskFile;
import com.zenribex.airdiskhdd.server.OkHttpUtils;
import com.zenribex.airdiskhdd.utils.SPUtils;
import com.zenribex.airdiskhdd.view.BaiduFileSortDialog;
import com.zenribex.airdiskhdd.view.CommonWarningTip;
import com.zenribex.airdiskhdd.view.FolderSelector;
import com.zenribex.airdiskhdd.view.MessageDialog;
import com.zenribex.dmsdk.DMSdk;
import com.zenribex.dmsdk.model.BaiduNasStorage;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import me.yokeyword.fragmentation.SupportActivity;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class BaiduNetdiskActivity extends SupportActivity implements View.OnClickListener {
    private FrameLayout back;

    private RelativeLayout logoutLayout;

    private RelativeLayout upAnddownlLayout;

    private FrameLayout taskFrameLayout;

    private RelativeLayout selectLayout;

    private RecyclerView recyclerView;

    /**
     * Shared by all three row listeners; every selection change hands the whole data list back
     * through setData so the rows redraw their flags.
     */
    private BaiduNetdiskFileAdaper adaper;

    //记录选中的文件
    private List<Long> fs_ids = new ArrayList<>();

    /**
     * Listing of the folder on screen; getFiles replaces it with a freshly parsed list when the
     * folder has entries and clears it in place when it is empty, so listeners read it by position
     * at click time.
     */
    private List<BaiduNetdiskFile> data = new ArrayList<>();

    private ImageView titlebar_left;
    private LinearLayout bottom;
    private Button upload_baidu;
    private TextView tvAll;

    /**
     * Sort key sent as the order parameter of the list request; only setOrder assigns it.
     */
    private String order;
    /**
     * An empty string makes getFiles add desc=1 to the list request; any other value leaves the
     * desc parameter out entirely.
     */
    private String desc;
    private LayoutInflater mInflater;
    private LinearLayout mEmptyLayout;
    private ViewGroup mLoadingView; //页面加载
    private ImageView mEmptyImageView;
    private TextView mEmptyText;
    private CommonWarningTip warningTip;
    private ImageView ivErrorSend;
    private String mRootName;
    /**
     * Path segments of the shown folder below the root, e.g. {"a","b"} for /a/b and an empty array
     * at the root; pull refresh, the breadcrumb, the back key and the sort dialog all rebuild a
     * path from it.
     */
    private String[] mFolderArray;
    private FolderSelector mPathView;
    private XRefreshView swipeRefresh;

    /**
     * Copy of the refresh view's layout params that refreshUI mutates to add or remove a bottom
     * margin before reapplying it.
     */
    private FrameLayout.LayoutParams lp;
    private ImageButton upLoad;
    /**
     * New-task badge, shown after a download task is queued or an upload screen returns OK, and
     * hidden when the task list is opened.
     */
    private ImageView taskNewTip;

    private ImageView baiduFileSort;

    /**
     * 初始化数据视图和事件监听器
     */
    @SuppressLint("NewApi")
    @Override
    public void initData(Bundle savedInstanceState) {
        // Needed by initEmptyConfig, which runs near the end of this method and inflates the empty
        // view with it.
        mInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        adaper = new BaiduNetdiskFileAdaper(this);
        adaper.setItemClickListener(new BaiduNetdiskFileAdaper.OnItemClickListener() {
            @Override
            public void onItemClick(View v, int position, BaiduNetdiskFileAdaper.FileViewHolder holder) {
                // Folders open only outside selection mode (bottom bar hidden); files toggle only
                // inside it and otherwise show a not-supported toast, so tapping a folder during
                // selection does nothing.
                final BaiduNetdiskFile netdiskFile = data.get(position);
                if ("1".equals(netdiskFile.getIsdir()) && bottom.getVisibility() == View.GONE) {
                    getFiles(netdiskFile.getPath(), false);
                } else if ("0".equals(netdiskFile.getIsdir())) {
                    if (bottom.getVisibility() == View.VISIBLE) {
                        if (netdiskFile.isSelected()) {
                            // Finds the file's fs_id by equals, since the list holds boxed Long
                            // values and identity comparison would not match.
                            for (int i = 0; i < fs_ids.size(); i++) {
                                if (fs_ids.get(i).equals(netdiskFile.getFs_id())) {
                                    fs_ids.remove(i);
                                }
                            }
                        } else {
                            fs_ids.add(netdiskFile.getFs_id());
                        }
                        // The flag is flipped after fs_ids is updated, so the branch above reads
                        // the state from before the tap.
                        netdiskFile.setSelected(!netdiskFile.isSelected());
                        adaper.setData(data);
                        holder.mSelectedButton.setSelected(netdiskFile.isSelected());
                        // refreshUI runs only while at least one file stays selected; the title
                        // count is updated either way.
                        if (fs_ids.size() != 0) {
                            refreshUI();
                        }
                        ((TextView) findViewById(R.id.titlebar_title)).setText("已选" + fs_ids.size());
                    } else {
                        Toast.makeText(BaiduNetdiskActivity.this, getString(R.string.DM_Netdisk_File_Net_Surpport_View), Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });
        adaper.setItemLongClickListener(new BaiduNetdiskFileAdaper.OnItemLongClickListener() {
            @Override
            public void onItemLongClick(View v, int position, BaiduNetdiskFileAdaper.FileViewHolder holder) {
                // A long press enters selection mode only when nothing is selected yet and only on
                // a file (isdir "0"); it selects that one file and refreshUI then brings up the
                // bottom bar.
                if (fs_ids.size() == 0) {
                    final BaiduNetdiskFile netdiskFile = data.get(position);
                    if ("0".equals(netdiskFile.getIsdir())) {
                        fs_ids.add(netdiskFile.getFs_id());
                        netdiskFile.setSelected(!netdiskFile.isSelected());
                        adaper.setData(data);
                        v.setSelected(netdiskFile.isSelected());
                        refreshUI();
                    }
                }
            }
        });
        adaper.setSelectedButtonClickListener(new BaiduNetdiskFileAdaper.OnSelectedButtonClickListener() {
            @Override
            public void onSelectedButtonClick(View view, int position) {
                // Same toggle as the row click, driven by the row's select button, but without
                // checking the entry type or whether selection mode is active.
                final BaiduNetdiskFile netdiskFile = data.get(position);
                if (netdiskFile.isSelected()) {
                    for (int i = 0; i < fs_ids.size(); i++) {
                        if (fs_ids.get(i).equals(netdiskFile.getFs_id())) {
                            fs_ids.remove(i);
                        }
                    }
                } else {
                    fs_ids.add(netdiskFile.getFs_id());
                }
                netdiskFile.setSelected(!netdiskFile.isSelected());
                adaper.setData(data);
                view.setSelected(netdiskFile.isSelected());
                if (fs_ids.size() != 0) {
                    refreshUI();
                }
                ((TextView) findViewById(R.id.titlebar_title)).setText("已选" + fs_ids.size());
            }
        });
        ((TextView) findViewById(R.id.titlebar_title)).setText(OkHttpUtils.baidu_name);

        back = findViewById(R.id.layout_back);
        titlebar_left = findViewById(R.id.titlebar_left);
        titlebar_left.setImageResource(R.drawable.dm_lib_wifi_back_btn_bg_selector); // 设置返回按钮背景
        findViewById(R.id.layout_normal).setVisibility(View.VISIBLE);
        logoutLayout = findViewById(R.id.layout_title_more);
        upAnddownlLayout = findViewById(R.id.layout_search);
        taskFrameLayout = findViewById(R.id.layout_task);
        taskNewTip = findViewById(R.id.iv_task_new_tips);
        selectLayout = findViewById(R.id.layout_refresh_scan);
        bottom = findViewById(R.id.bottom_up_bar);
        upload_baidu = findViewById(R.id.btn_upload_baidu);

        logoutLayout.setVisibility(View.VISIBLE);
        taskFrameLayout.setVisibility(View.VISIBLE);
        upAnddownlLayout.setVisibility(View.INVISIBLE);
        selectLayout.setVisibility(View.GONE);

        ImageView logoutImage = findViewById(R.id.img_more);
        ImageView upAnddownImage = findViewById(R.id.img_search);
        tvAll = findViewById(R.id.text_selectall);

        logoutImage.setBackground(getDrawable(R.drawable.netdisk_logout));
        upAnddownImage.setBackground(getDrawable(R.drawable.netdisk_tranfer_list));
        tvAll.setText(getString(R.string.DM_Control_Select));

        tvAll.setOnClickListener(this);
        logoutLayout.setOnClickListener(this);
        selectLayout.setOnClickListener(this);
        upload_baidu.setOnClickListener(this);
        taskFrameLayout.setOnClickListener(this);

        upLoad = findViewById(R.id.ibtn_netdisk_upload);
        upLoad.setOnClickListener(this);

        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(this, RecyclerView.VERTICAL, false);
        recyclerView = findViewById(R.id.list);
        mLoadingView = findViewById(R.id.loading);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adaper);

        swipeRefresh = (XRefreshView) findViewById(R.id.swipe_refresh);
         lp = new FrameLayout.LayoutParams(swipeRefresh.getLayoutParams());
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // The upload button hides while the list scrolls and returns when scrolling stops,
                // but only when no file is selected, because selection mode keeps it hidden.
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    if (fs_ids.size() == 0) {
                        upLoad.setVisibility(View.VISIBLE);
                    }
                } else {
                    upLoad.setVisibility(View.GONE);
                }
            }
        });
        swipeRefresh.setXRefreshViewListener(new XRefreshView.SimpleXRefreshListener() {
            @Override
            public void onRefresh(boolean isPullDown) {
                // Pull-down reloads the folder on screen: segments {"a","b"} give /a/b and an
                // empty array gives "/"; isRefresh true makes getFiles end the pull animation
                // rather than the loading overlay.
                if (mFolderArray != null && mFolderArray.length > 0) {
                    StringBuilder sb = new StringBuilder();
                    for (int i = 0; i < mFolderArray.length; i++) {
                        sb.append("/").append(mFolderArray[i]);
                    }
                    getFiles(sb.toString(), true);
                } else if (mFolderArray.length == 0) {
                    getFiles("/", true);
                }
            }

            @Override
            public void onLoadMore(boolean isSilence) {
            }
        });
        swipeRefresh.setPullRefreshEnable(true);
        swipeRefresh.setMoveForHorizontal(true);
        swipeRefresh.setPinnedTime(800);
        // Only pull-down refresh is used; load-more is disabled and onLoadMore is empty.
        swipeRefresh.setPullLoadEnable(false);

        //返回按钮点击监听
        back.setOnClickListener(this);
        mRootName = getString(R.string.DM_Siderbar_Netdisk);
        mPathView = (FolderSelector) findViewById(R.id.et_navigate);
        // idx -1 stands for the root label and idx i for segment i; tapping the segment already
        // shown does nothing. Example: with {"a","b","c"}, idx 1 loads /a/b and idx -1 loads "/".
        mPathView.setOnClickListener(new FolderSelector.ItemOnClickListener() {
            @Override
            public void onClick(int idx) {
                if (mFolderArray != null && mFolderArray.length - 1 != idx) {
                    if (idx == -1 && mFolderArray.length != 0) {
                        getFiles("/", false);
                    } else if (idx != -1 && mFolderArray.length - 1 > idx) {
                        String tempPath = "";
                        for (int i = 0; i <= idx; i++) {
                            tempPath = tempPath + "/" + mFolderArray[i];
                        }
                        getFiles(tempPath, false);
                    }
                }

            }
        });
        baiduFileSort = findViewById(R.id.iv_baidu_file_sort);
        baiduFileSort.setOnClickListener(this);

        // Starts at the root with an empty, non-null segment array so the breadcrumb, refresh and
        // back key work before the first response arrives.
        mFolderArray = new String[0];
        mPathView.setFoder(mRootName, mFolderArray);
        initEmptyConfig();
        // setOrder must run before the first getFiles so that request already carries the stored
        // sort choice.
        setOrder();
        getFiles("/", false);
        // Reports the device storage to the server once each time this screen is created.
        monitor();
        // Receives FinishEvent from here until the unregister in onDestroy.
        EventBus.getDefault().register(this);
    }

    /**
     * 初始化空视图
     */
    public void initEmptyConfig() {
        // Inflated without a parent and handed to the refresh view, which shows it once getFiles
        // enables the empty view for a folder with no entries.
        mEmptyLayout = (LinearLayout) mInflater.inflate(R.layout.filemanager_typer_dir_empty, null);
        mEmptyText = mEmptyLayout.findViewById(R.id.emptyTextView);
        mEmptyImageView = mEmptyLayout.findViewById(R.id.emptyImageView);
        warningTip = mEmptyLayout.findViewById(R.id.filemanager_warning_tip);
        ivErrorSend = mEmptyLayout.findViewById(R.id.iv_error_send);

        swipeRefresh.setEmptyView(mEmptyLayout);
    }

    /**
     * Lists one folder: the request runs on an io thread and its result is applied on the main
     * thread. A normal load shows the loading overlay, a refresh relies on the pull animation, and
     * onNext or onError ends whichever one is active.
     */
    private void getFiles(final String path, final boolean isRefresh) {
        if (!isRefresh) {
            mLoadingView.setVisibility(View.VISIBLE);
        }
        Observable.create(new Observable.OnSubscribe<String>() {
            @Override
            public void call(Subscriber<? super String> subscriber) {
                Date nowTime = new Date(System.currentTimeMillis());
                // Seconds since the epoch, e.g. 12345678 ms gives "12345", parsed into an int and
                // sent as the time parameter.
                String timestamp = String.valueOf(nowTime.getTime() / 1000);
                int timeStamp = Integer.valueOf(timestamp);
                String encodePath = null;
                try {
                    // Encodes the whole path, slashes included, so "/a b" becomes "%2Fa+b" in the
                    // dir parameter.
                    encodePath = URLEncoder.encode(path, "UTF-8");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                String responseStr;
                // With desc empty the request carries desc=1; otherwise the two URLs are identical
                // and desc is simply omitted.
                if ("".equals(desc)) {
                    responseStr = OkHttpUtils.getSync(
                            OkHttpUtils.url + "/rest/2.0/xpan/file?method=list&clienttype=111"
                                    + "&channel=airdisk"
                                    + "&access_token=" + OkHttpUtils.access_token
                                    + "&dir=" + encodePath
                                    + "&order=" + order + "&desc=" + 1
                                    + "&device_id=" + OkHttpUtils.device_id
                                    + "&time=" + timeStamp);
                } else {
                    responseStr = OkHttpUtils.getSync(OkHttpUtils.url + "/rest/2.0/xpan/file?method=list&clienttype=111"
                            + "&channel=airdisk"
                            + "&access_token=" + OkHttpUtils.access_token
                            + "&dir=" + encodePath
                            + "&order=" + order
                            + "&device_id=" + OkHttpUtils.device_id
                            + "&time=" + timeStamp);
                }
                subscriber.onNext(responseStr);
                subscriber.onCompleted();
            }
        }).observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io()).subscribe(new Subscriber<String>() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {
                if (isRefresh) {
                    swipeRefresh.stopRefresh();
                } else {
                    mLoadingView.setVisibility(View.GONE);
                }
                Toast.makeText(BaiduNetdiskActivity.this, "加载失败", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onNext(String s) {
                if (isRefresh) {
                    swipeRefresh.stopRefresh();
                } else {
                    mLoadingView.setVisibility(View.GONE);
                }
                // Expects a JSON object holding a list array; an empty array switches to the empty
                // view instead of the file rows.
                com.alibaba.fastjson.JSONArray jsonArray = JSON.parseObject(s).getJSONArray("list");
                if (jsonArray.size() > 0) {
                    data = JSONObject.parseArray(jsonArray.toJSONString(), BaiduNetdiskFile.class);
                    swipeRefresh.enableEmptyView(false);
                    // Segments come from the first entry's path without its last part: /a/b/x.txt
                    // splits into {"", "a", "b", "x.txt"} and keeps {"a","b"}; a root entry /x.txt
                    // leaves an empty array.
                    String[] array = data.get(0).getPath().split("/");
                    mFolderArray = Arrays.copyOfRange(array, 1, array.length - 1);
                } else {
                    data.clear();
                    swipeRefresh.enableEmptyView(true);
                    mEmptyImageView.setImageResource(R.drawable.list_empty_icon);
                    mEmptyText.setText(R.string.DM_No_File);
                    // With no entry to read, the requested path is used instead: /a/b gives
                    // {"a","b"}, while "/" splits into an empty array and yields no segments.
                    String[] array = path.split("/");
                    mFolderArray = array.length > 1 ? Arrays.copyOfRange(array, 1, array.length) : new String[0];
                }
                // Breadcrumb and adapter are updated after both branches so they always match the
                // new mFolderArray and data.
                mPathView.setFoder(mRootName, mFolderArray);
                adaper.setData(data);
            }
        });

    }

    /**
     * Shared by the download and logout requests; showProgessDialog replaces it on every call and
     * the matching request callbacks dismiss it.
     */
    Dialog progressDialog;

    //选中文件下载
    private void creatDownloadTask() {

        // Asks the server to queue a type 2 download task for every fs_id in fs_ids; the dialog
        // blocks the screen until the request ends.
        showProgessDialog();

        Map<String, String> formParams = new HashMap<>();
        formParams.put("access_token", OkHttpUtils.access_token);
        formParams.put("clienttype", OkHttpUtils.clienttype);
        formParams.put("channel", OkHttpUtils.channel);
        formParams.put("device_id", OkHttpUtils.device_id);
        formParams.put("type", "2");
        //将list转化为json数组，进而转化为字符串传到服务器
        formParams.put("fs_ids", com.alibaba.fastjson.JSONArray.parseArray(JSON.toJSONString(fs_ids)).toJSONString());
        Observable.create(new Observable.OnSubscribe<String>() {
            @Override
            public void call(Subscriber<? super String> subscriber) {
                // Runs on the io thread; only the response string is passed on to the main thread.
                String responseStr = OkHttpUtils.postSync(OkHttpUtils.url + "/rest/2.0/xpan/nas?method=download", formParams);
                subscriber.onNext(responseStr);
                subscriber.onCompleted();
            }
        }).observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io()).subscribe(new Subscriber<String>() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {
                progressDialog.dismiss();
                Toast.makeText(BaiduNetdiskActivity.this, "添加任务失败", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onNext(String s) {
                // The progress dialog cannot be cancelled, so it is dismissed here or in onError
                // when the request fails.
                progressDialog.dismiss();
                JSONObject jsonObject = JSON.parseObject(s);
                String succCount = jsonObject.getString("succ_count");
                // A missing or "0" succ_count counts as failure and leaves the current selection
                // in place.
                if (succCount == null || "0".equals(succCount)) {
                    Toast.makeText(BaiduNetdiskActivity.this, "添加任务失败", Toast.LENGTH_SHORT).show();
                    return;
                }

                Toast.makeText(BaiduNetdiskActivity.this, getString(R.string.DM_Upload_To_Baidu_Add_Task_Ok), Toast.LENGTH_SHORT).show();
                // fs_ids is emptied before refreshUI so it switches back to browse mode, then
                // every entry's flag is cleared so the adapter shows no checked rows.
                fs_ids.clear();
                refreshUI();
                for (BaiduNetdiskFile netdiskFile : data
                ) {
                    netdiskFile.setSelected(false);
                }
                adaper.setData(data);
                taskNewTip.setVisibility(View.VISIBLE);
            }
        });
    }

    /**
     * Reads the device quota from DMSdk on an io thread and posts it to the monitor endpoint as a
     * usbIn message with path, total and used, the last two as strings; the response and any error
     * are ignored.
     */
    private void monitor() {
        Observable.fromCallable(new Callable<BaiduNasStorage>() {
            @Override
            public BaiduNasStorage call() throws Exception {
                return DMSdk.getInstance().getDeviceQuota();
            }
        }).map(new Func1<BaiduNasStorage, String>() {
            @Override
            public String call(BaiduNasStorage baiduNasStorage) {
                Map<String, String> formParams = new HashMap<>();
                formParams.put("access_token", OkHttpUtils.access_token);
                formParams.put("clienttype", OkHttpUtils.clienttype);
                formParams.put("channel", OkHttpUtils.channel);
                formParams.put("device_id", OkHttpUtils.device_id);
                formParams.put("type", "usb");
                JSONObject message = new JSONObject();
                message.put("deviceId", OkHttpUtils.device_id);
                message.put("action", "usbIn");
                message.put("path", baiduNasStorage.getPath());
                message.put("total", "" + baiduNasStorage.getTotal());
                message.put("used", "" + baiduNasStorage.getUsed());
                formParams.put("message", message.toJSONString());
                return OkHttpUtils.postSync(OkHttpUtils.url + "/rest/2.0/xpan/nas?method=monitor", formParams);
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Subscriber<String>() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {

            }

            @Override
            public void onNext(String s) {

            }
        });
    }

    /**
     * Picks selection mode or browse mode purely from whether fs_ids is empty, so callers update
     * fs_ids first. Selection mode hides the upload, logout and task buttons, shows the bottom bar
     * and select-all, turns off pull refresh and swaps in a close icon; browse mode reverses all
     * of it and resets the select-all label.
     */
    private void refreshUI() {
        if (fs_ids.size() > 0) {
            upLoad.setVisibility(View.GONE);
            logoutLayout.setVisibility(View.GONE);
            taskFrameLayout.setVisibility(View.GONE);
            bottom.setVisibility(View.VISIBLE);
            // Leaves 300 pixels under the list while the bottom bar is shown; setLayoutParams must
            // be called again for the changed margin to apply.
            lp.setMargins(0, 0, 0, 300);
            swipeRefresh.setLayoutParams( lp);
            swipeRefresh.setPullRefreshEnable(false);
            tvAll.setVisibility(View.VISIBLE);
            titlebar_left.setImageResource(R.drawable.sel_upload_close);
            ((TextView) findViewById(R.id.titlebar_title)).setText("已选" + fs_ids.size());
        } else {
            upLoad.setVisibility(View.VISIBLE);
            logoutLayout.setVisibility(View.VISIBLE);
            taskFrameLayout.setVisibility(View.VISIBLE);
            bottom.setVisibility(View.GONE);
            tvAll.setVisibility(View.GONE);
            tvAll.setText(getString(R.string.DM_Control_Select));
            lp.setMargins(0, 0, 0, 0);
            swipeRefresh.setLayoutParams(lp);
            swipeRefresh.setPullRefreshEnable(true);
            titlebar_left.setImageResource(R.drawable.dm_lib_wifi_back_btn_bg_selector);
            ((TextView) findViewById(R.id.titlebar_title)).setText("百度网盘");
        }
    }

    /**
     * Runs on the main thread for each FinishEvent, whatever thread posted it. Resets the stored
     * and in-memory token to "0", clears the account name and VIP close time, wipes web session
     * data, then opens OauthActivity and closes this screen.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleFinish(FinishEvent finishEvent) {
        SPUtils.put(BaiduNetdiskActivity.this, "access_token", "0");
        OkHttpUtils.access_token = "0";
        SPUtils.put(BaiduNetdiskActivity.this, "baidu_name", "");
        OkHttpUtils.baidu_name = "";
        SPUtils.put(BaiduNetdiskActivity.this, "baidu_vip_close_time", 0L);
        Toast.makeText(BaiduNetdiskActivity.this,
                "授权过期，请重新登录百度网盘！",
                Toast.LENGTH_SHORT).show();
        cleanCache();
        startActivity(new Intent(BaiduNetdiskActivity.this, OauthActivity.class));
        finish();
    }

    /**
     * Clears WebView cookies and web storage; from Lollipop on the cookie changes are flushed
     * directly, while older versions sync them through the CookieSyncManager created first.
     */
    private void cleanCache() {
        android.webkit.CookieSyncManager.createInstance(BaiduNetdiskActivity.this.getApplicationContext());
        android.webkit.CookieManager cookieManager = CookieManager.getInstance();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            cookieManager.removeSessionCookies(null);
            cookieManager.removeAllCookie();
            cookieManager.flush();
        } else {
            cookieManager.removeAllCookie();
            CookieSyncManager.getInstance().sync();
        }
        WebStorage.getInstance().deleteAllData();
    }

    @Override
    protected void onDestroy() {
        // Pairs with the register call at the end of initData so events stop reaching a destroyed
        // screen.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Override
    public void onBackPressedSupport() {
        // The back key first leaves selection mode, then climbs one folder, and closes the screen
        // only when already at the root.
        if (bottom.getVisibility() == View.VISIBLE) {
            fs_ids.clear();
            refreshUI();
            for (BaiduNetdiskFile netdiskFile : data
                    ) {
                netdiskFile.setSelected(false);
            }
            adaper.setData(data);
        } else if (mFolderArray != null && mFolderArray.length > 0) {
            StringBuilder sb = new StringBuilder();
            // Drops the last segment: {"a","b"} gives /a, while {"a"} leaves an empty string that
            // is replaced with "/".
            for (int i = 0; i < mFolderArray.length - 1; i++) {
                sb.append("/").append(mFolderArray[i]);
            }
            if (sb.toString().equals("")) {
                getFiles("/", false);
            }else{
            getFiles(sb.toString(), false);
            }
        } else {
            finish();
        }
    }


    /**
     * Builds a new dialog on each call, not cancelable by the user, sized 600 by 600 pixels at 0.9
     * alpha through its window attributes, and stores it in progressDialog for the request
     * callbacks to dismiss.
     */
    private void showProgessDialog() {
        progressDialog = new Dialog(this);
        progressDialog.setContentView(R.layout.dialog_task_prograss);
        progressDialog.setCancelable(false);
        Window dialogWindow = progressDialog.getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        lp.width = 600;
        lp.height = 600;
        lp.alpha = 0.9f;
        dialogWindow.setAttributes(lp);
        progressDialog.show();
    }

    /**
     * Asks for confirmation before logging out; the cancel button does nothing beyond closing the
     * dialog.
     */
    private void exitBaiduId() {
        MessageDialog builder = new MessageDialog(this);
        builder.setTitleContent(getString(R.string.DM_Netdisk_Id_Logout_Title));
        builder.setMessage(getString(R.string.DM_Netdisk_Id_Logout_Tips));
        builder.setLeftBtn(getString(R.string.DM_Verysync_Notset_Tip_Cancel),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {

                    }
                });
        builder.setRightBtn(getString(R.string.DM_Update_Sure),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        showProgessDialog();
                        // Logout first sets the device token to "0" through DMSdk, then calls
                        // unbind with OkHttpUtils.access_token, which still holds the old token
                        // because handleFinish resets it only after the event.
                        Observable.fromCallable(new Callable<Integer>() {
                            @Override
                            public Integer call() throws Exception {
                                return DMSdk.getInstance().setBaiduNetDiskAccessTokenAndDeviceId("0",
                                        OkHttpUtils.device_id);
                            }
                        }).map(new Func1<Integer, String>() {
                            @Override
                            public String call(Integer integer) {
                                String responseStr = OkHttpUtils.getSync(OkHttpUtils.url
                                        + "/rest/2.0/xpan/device?method=unbind"
                                        + "&clienttype=111"
                                        + "&channel=airdisk"
                                        + "&access_token=" + OkHttpUtils.access_token
                                        + "&device_id=" + OkHttpUtils.device_id);
                                return responseStr;
                            }
                        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                                .subscribe(new Subscriber<String>() {
                                    @Override
                                    public void onCompleted() {

                                    }

                                    @Override
                                    public void onError(Throwable e) {
                                        // Both success and failure post FinishEvent, so the local
                                        // logout in handleFinish happens even when the SDK call or
                                        // the unbind request fails.
                                        progressDialog.dismiss();
                                        EventBus.getDefault().post(new FinishEvent("finish"));
                                    }

                                    @Override
                                    public void onNext(String s) {
                                        progressDialog.dismiss();
                                        EventBus.getDefault().post(new FinishEvent("finish"));
                                    }
                                });
                    }
                });
        builder.show();
    }

    /**
     * Offers date, size and name sorting; on confirm setOrder re-reads OkHttpUtils.baiduSort and
     * the folder on screen reloads with the loading overlay, using the same path rebuild as pull
     * refresh.
     */
    private void showSortDialog(){
        boolean isShowSizeItem =true;
        boolean isShowNameItem = true;
        boolean isShowDateItem = true;
        boolean isOnlyTimeSort = false;
        BaiduFileSortDialog sortDialog = new BaiduFileSortDialog.Builder(this)
                .setType(2)
                .showDate(isShowDateItem)
                .showSize(isShowSizeItem)
                .showName(isShowNameItem)
                .setTitleContent(getString(R.string.DM_File_Sort))
                .setLeftBtn(getString(R.string.DM_SetUI_Cancel), null)
                .isOnlyTimeSort(isOnlyTimeSort).setRightBtn(getString(R.string.DM_SetUI_Confirm),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                setOrder();
                                if (mFolderArray != null && mFolderArray.length > 0) {
                                    StringBuilder sb = new StringBuilder();
                                    for (int i = 0; i < mFolderArray.length; i++) {
                                        sb.append("/").append(mFolderArray[i]);
                                    }
                                    getFiles(sb.toString(), false);
                                } else if (mFolderArray.length == 0) {
                                    getFiles("/", false);
                                }
                            }
                        }).build();
        sortDialog.show();
    }

    /**
     * Maps OkHttpUtils.baiduSort to order and desc: 1 and 2 sort by name, 3 and 4 by size, 5 and 6
     * by time, anything else by name. Odd values and the default leave desc empty, so getFiles
     * sends desc=1; even values set a non-empty desc and the parameter is dropped. Example: 4
     * gives order=size with no desc.
     */
    private void setOrder(){
        int sortValue = OkHttpUtils.baiduSort;
        switch (sortValue) {
            case 1:
                order = "name";
                desc = "";
                break;
            case 2:
                order = "name";
                desc = "aesc";
                break;
            case 3:
                order = "size";
                desc = "";
                break;
            case 4:
                order = "size";
                desc = "aesc";
                break;
            case 5:
                order = "time";
                desc = "";
                break;
            case 6:
                order = "time";
                desc = "aesc";
                break;
            default:
                order = "name";
                desc = "";
                break;
        }
    }

    /**
     * 获取布局文件ID
     */
    @Override
    public int getLayoutId() {
        return R.layout.activity_baidu_netdisk;
    }

    /**
     * P层绑定   若无需与V层绑定，可不理会
     */
    @Override
    public Object newP() {
        return null;
    }

    @Override
    public void onClick(View v) {
        // One handler for every toolbar and bottom bar click, dispatched on the view id.
        switch (v.getId()) {
            case R.id.layout_back:
                // The back arrow leaves selection mode like the back key does, but outside
                // selection it closes the screen directly instead of climbing folders.
                if (bottom.getVisibility() == View.VISIBLE) {
                    fs_ids.clear();
                    refreshUI();
                    for (BaiduNetdiskFile netdiskFile : data
                            ) {
                        netdiskFile.setSelected(false);
                    }
                    adaper.setData(data);
                } else {
                    finish();
                }
                break;
            case R.id.layout_title_more:
                exitBaiduId();
                break;
            case R.id.text_selectall:
                // The select-all label itself holds the toggle state: when it shows the select
                // text, every entry in data is flagged and its fs_id collected; when it shows the
                // uncheck text, all flags and fs_ids are cleared.
                if (tvAll.getText().equals(getString(R.string.DM_Control_Select))) {
                    fs_ids.clear();
                    for (BaiduNetdiskFile netdiskFile : data) {
                        netdiskFile.setSelected(true);
                        fs_ids.add(netdiskFile.getFs_id());
                    }
                    tvAll.setText(getString(R.string.DM_Control_Uncheck_All));
                } else if (tvAll.getText().equals(getString(R.string.DM_Control_Uncheck_All))) {
                    fs_ids.clear();
                    for (BaiduNetdiskFile netdiskFile : data) {
                        netdiskFile.setSelected(false);
                    }
                    tvAll.setText(getString(R.string.DM_Control_Select));
                }
                ((TextView) findViewById(R.id.titlebar_title)).setText("已选" + fs_ids.size());
                adaper.setData(data);
                break;
            case R.id.btn_upload_baidu:
                // Queues a download task for the files currently in fs_ids.
                creatDownloadTask();
                break;
            case R.id.layout_task:
                startActivity(new Intent(this,TaskListActivity.class));
                // Opening the task list clears the new-task badge.
                taskNewTip.setVisibility(View.GONE);
                break;
            case R.id.ibtn_netdisk_upload:
                // Request code 1; onActivityResult checks only the result code.
                startActivityForResult(new Intent(this,LocalDiskActivity.class),1);
                break;
            case R.id.iv_baidu_file_sort:
                showSortDialog();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // -1 is Activity.RESULT_OK, so any started activity returning OK shows the new-task badge.
        if(resultCode == -1){
            taskNewTip.setVisibility(View.VISIBLE);
        }
    }
}
