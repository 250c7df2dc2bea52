/*
 * Shows a remote netdisk's folder listing and lets the user pick entries to send to the device as
 * one download task through DMSdk. initData wires up the list, title bar and breadcrumb, reads the
 * sort order, loads the root folder, reports device storage and registers for events. getFiles
 * fetches a folder on an I/O thread, then replaces data and mFolderArray, which refresh, sorting,
 * the breadcrumb and back navigation all use to rebuild the current path. Selection is held both
 * in fs_ids and in each entry's selected flag; refreshUI switches between browse and selection
 * mode, and the bottom bar's visibility is checked elsewhere as the selection-mode flag. Logout
 * posts a FinishEvent, and handleFinish clears the stored credentials and web cookies before
 * returning to OauthActivity.
 */
package com.zenribex.airdiskhdd.ui;

import android.annotation.SuppressLint;
import android.app.Dialog;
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
import com.zenribex.dmsdk.model.DMBaidu;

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
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

import static com.zenribex.airdiskhdd.server.OkHttpUtils.access_token;
import static com.zenribex.airdiskhdd.server.OkHttpUtils.baidu_name;
import static com.zenribex.airdiskhdd.server.OkHttpUtils.channel;
import static com.zenribex.airdiskhdd.server.OkHttpUtils.clienttype;
import static com.zenribex.airdiskhdd.server.OkHttpUtils.device_id;
import static com.zenribex.airdiskhdd.server.OkHttpUtils.getSync;
import static com.zenribex.airdiskhdd.server.OkHttpUtils.url;

/**
 * Acts as click listener for the title bar, bottom bar, upload and sort controls; onClick
 * dispatches on the view id.
 */
public class BaiduNetdiskActivity2 extends SupportActivity implements View.OnClickListener {
    private RecyclerView recyclerView;
    private BaiduNetdiskFileAdaper adaper;
    /**
     * Listing of the current folder, replaced on each successful getFiles. Its indices match the
     * adapter positions the click listeners receive.
     */
    private List<BaiduNetdiskFile> data = new ArrayList<>();
    /**
     * Ids of the selected entries, in the order they were picked. A non-empty list means selection
     * mode, and createDownloadTask builds one task entry per element.
     */
    private List<Long> fs_ids = new ArrayList<>();
    private FrameLayout back;
    private ImageView titlebar_left;
    private ViewGroup mLoadingView;
    private XRefreshView swipeRefresh;
    private LinearLayout mEmptyLayout;
    private TextView mEmptyText;
    private TextView tvAll;
    private ImageView mEmptyImageView;
    private LayoutInflater mInflater;
    private ImageButton upLoad;
    private RelativeLayout logoutLayout;
    private RelativeLayout upAnddownlLayout;
    private RelativeLayout selectLayout;
    private FolderSelector mPathView;
    private LinearLayout bottom;
    private Button upload_baidu;
    private TextView tvDownloadSource;
    private FrameLayout taskFrameLayout;
    /**
     * Copy of swipeRefresh's layout params taken once in initData; refreshUI reuses it to add or
     * drop the bottom margin for the bottom bar.
     */
    private FrameLayout.LayoutParams lp;
    private String mRootName;
    /**
     * Path segments of the current folder below the root, so "/a/b" is held as ["a","b"] and the
     * root as an empty array.
     */
    private String[] mFolderArray;
    private CommonWarningTip warningTip;
    private ImageView ivErrorSend;
    /**
     * Recreated by each showProgessDialog call and dismissed by the download-task and logout
     * callbacks.
     */
    Dialog progressDialog;
    /**
     * Shown under the title bar and passed as the source label of every DMBaidu task.
     */
    String baseSource = "/来自：百度网盘";
    private ImageView taskNewTip;
    private ImageView baiduFileSort;
    /**
     * Sort field and direction, written by setOrder and read by getFiles when it builds the
     * request.
     */
    private String order;
    private String desc;
    /**
     * 初始化UI
     */
    @SuppressLint("NewApi")
    @Override
    public void initData(Bundle savedInstanceState) {
        // Needed by initEmptyConfig, so it must be set before that call near the end of initData.
        mInflater = (LayoutInflater) this.getSystemService(LAYOUT_INFLATER_SERVICE);
        adaper = new BaiduNetdiskFileAdaper(this, true);
        // Outside selection mode a folder tap opens the folder and a file tap only shows a toast.
        // Inside selection mode any tap toggles the entry.
        adaper.setItemClickListener(new BaiduNetdiskFileAdaper.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position, BaiduNetdiskFileAdaper.FileViewHolder holder) {
                BaiduNetdiskFile netdiskFile = data.get(position);
                if ("1".equals(netdiskFile.getIsdir()) && bottom.getVisibility() == View.GONE) {
                    getFiles(netdiskFile.getPath(), false);
                } else if (bottom.getVisibility() == View.VISIBLE) {
                    if (netdiskFile.isSelected()) {
                        // Takes this entry's id back out of fs_ids by index.
                        for (int i = 0; i < fs_ids.size(); i++) {
                            if (fs_ids.get(i).equals(netdiskFile.getFs_id())) {
                                fs_ids.remove(i);
                            }
                        }
                    } else {
                        fs_ids.add(netdiskFile.getFs_id());
                    }
                    // The flag is flipped after fs_ids is updated, so the list and the flag change
                    // together.
                    netdiskFile.setSelected(!netdiskFile.isSelected());
                    adaper.setData(data);
                    holder.mSelectedButton.setSelected(netdiskFile.isSelected());
                    // With zero entries left, selection mode stays on and the title shows a count
                    // of 0; the back paths are what clear it.
                    if (fs_ids.size() != 0) {
                        refreshUI();
                    }

                    ((TextView) findViewById(R.id.titlebar_title)).setText("已选" + fs_ids.size());
                } else {
                    Toast.makeText(BaiduNetdiskActivity2.this, getString(R.string.DM_Netdisk_File_Net_Surpport_View), Toast.LENGTH_SHORT).show();
                }


            }
        });
        // A long press starts selection mode only when nothing is selected yet; once a selection
        // exists, long presses do nothing.
        adaper.setItemLongClickListener(new BaiduNetdiskFileAdaper.OnItemLongClickListener() {
            @Override
            public void onItemLongClick(View view, int position, BaiduNetdiskFileAdaper.FileViewHolder holder) {
                if (fs_ids.size() == 0) {
                    BaiduNetdiskFile netdiskFile = data.get(position);
                    fs_ids.add(netdiskFile.getFs_id());
                    netdiskFile.setSelected(!netdiskFile.isSelected());
                    adaper.setData(data);
                    view.setSelected(netdiskFile.isSelected());
                    refreshUI();
                }

            }
        });
        // The check button toggles the entry whether it is a file or a folder, and never opens a
        // folder.
        adaper.setSelectedButtonClickListener(new BaiduNetdiskFileAdaper.OnSelectedButtonClickListener() {
            @Override
            public void onSelectedButtonClick(View view, int position) {
                BaiduNetdiskFile netdiskFile = data.get(position);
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
        ((TextView) findViewById(R.id.titlebar_title)).setText(baidu_name);
        back = (FrameLayout) findViewById(R.id.layout_back);
        titlebar_left = (ImageView) findViewById(R.id.titlebar_left);
        titlebar_left.setImageResource(R.drawable.dm_lib_wifi_back_btn_bg_selector);
        // Turns on the normal title bar layout so the buttons found below are visible.
        findViewById(R.id.layout_normal).setVisibility(View.VISIBLE);
        logoutLayout = (RelativeLayout) findViewById(R.id.layout_title_more);
        upAnddownlLayout = (RelativeLayout) findViewById(R.id.layout_search);
        taskFrameLayout = (FrameLayout) findViewById(R.id.layout_task);
        taskNewTip = (ImageView) findViewById(R.id.iv_task_new_tips);
        selectLayout = (RelativeLayout) findViewById(R.id.layout_refresh_scan);
        bottom = (LinearLayout) findViewById(R.id.bottom_up_bar);
        upload_baidu = (Button) findViewById(R.id.btn_upload_baidu);
        tvDownloadSource = findViewById(R.id.baidu_text_path);
        tvDownloadSource.setVisibility(View.VISIBLE);
        tvDownloadSource.setText(baseSource);
        logoutLayout.setVisibility(View.VISIBLE);
        taskFrameLayout.setVisibility(View.VISIBLE);
        // INVISIBLE rather than GONE keeps this view's space in the title bar.
        upAnddownlLayout.setVisibility(View.INVISIBLE);
        selectLayout.setVisibility(View.GONE);
        ImageView logoutImage = (ImageView) findViewById(R.id.img_more);
        ImageView upAnddownImage = (ImageView) findViewById(R.id.img_search);
        tvAll = (TextView) findViewById(R.id.text_selectall);
        // getDrawable(int) needs API 21, which is why the method carries the NewApi suppression.
        logoutImage.setBackground(getDrawable(R.drawable.netdisk_logout));
        upAnddownImage.setBackground(getDrawable(R.drawable.netdisk_tranfer_list));
        tvAll.setText(getString(R.string.DM_Control_Select));
        tvAll.setOnClickListener(this);
        logoutLayout.setOnClickListener(this);
        selectLayout.setOnClickListener(this);

        upload_baidu.setOnClickListener(this);

        taskFrameLayout.setOnClickListener(this);

        upLoad = (ImageButton) findViewById(R.id.ibtn_netdisk_upload);
        upLoad.setOnClickListener(this);

        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        recyclerView = (RecyclerView) findViewById(R.id.list);
        mLoadingView = (ViewGroup) findViewById(R.id.loading);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adaper);
        swipeRefresh = (XRefreshView) findViewById(R.id.swipe_refresh);
        // Captured before any margin changes, so refreshUI starts from the layout's own params.
        lp = new FrameLayout.LayoutParams(swipeRefresh.getLayoutParams());
        // Hides the upload button while the list moves and shows it again when scrolling stops,
        // but not during selection mode.
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    if (fs_ids.size() == 0) {
                        upLoad.setVisibility(View.VISIBLE);
                    }
                } else {
                    upLoad.setVisibility(View.GONE);
                }
            }
        });
        // Pull-to-refresh reloads the current folder. For ["a","b"] it builds "/a/b"; for an empty
        // array it loads "/".
        swipeRefresh.setXRefreshViewListener(new XRefreshView.SimpleXRefreshListener() {
            @Override
            public void onRefresh(boolean isPullDown) {
                if (mFolderArray != null && mFolderArray.length > 0) {
                    StringBuilder sb = new StringBuilder();
                    for (int i = 0; i < mFolderArray.length; i++) {
                        sb.append("/");
                        sb.append(mFolderArray[i]);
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
        // Only pull-down refresh is used, so onLoadMore is left empty.
        swipeRefresh.setPullLoadEnable(false);
        back.setOnClickListener(this);
        mRootName = getString(R.string.DM_Siderbar_Netdisk);
        mPathView = (FolderSelector) findViewById(R.id.et_navigate);
        // idx -1 is taken as the root label and opens "/". Tapping the last segment, the folder
        // already open, does nothing. For ["a","b","c"], idx 1 opens "/a/b".
        mPathView.setOnClickListener(new FolderSelector.ItemOnClickListener() {
            @Override
            public void onClick(int idx) {
                if (mFolderArray == null || mFolderArray.length - 1 == idx) {
                    return;
                } else if (idx == -1 && mFolderArray.length != 0) {
                    getFiles("/", false);
                } else if (idx != -1 && mFolderArray.length - 1 > idx) {
                    String tempPath = "";
                    for (int i = 0; i <= idx; i++) {
                        tempPath += "/" + mFolderArray[i];
                    }
                    getFiles(tempPath, false);
                }
            }
        });

        baiduFileSort = findViewById(R.id.iv_baidu_file_sort);
        baiduFileSort.setOnClickListener(this);

        // Starts at the root with no segments, so refresh and back see an empty array before the
        // first load finishes.
        mFolderArray = new String[]{};
        mPathView.setFoder(mRootName, mFolderArray);
        initEmptyConfig();
        // Must run before the first getFiles so order and desc are set when the request URL is
        // built.
        setOrder();
        getFiles("/", false);
        monitor();
        // Lets handleFinish receive FinishEvent; onDestroy unregisters it.
        EventBus.getDefault().register(this);
    }

    /**
     * Builds the empty-state view, inflated with no parent, and hands it to swipeRefresh; getFiles
     * turns it on or off and sets its icon and text.
     */
    public void initEmptyConfig() {

        mEmptyLayout = (LinearLayout) mInflater.inflate(R.layout.filemanager_typer_dir_empty, null);
        mEmptyText = (TextView) mEmptyLayout.findViewById(R.id.emptyTextView);
        mEmptyImageView = (ImageView) mEmptyLayout.findViewById(R.id.emptyImageView);
        warningTip = (CommonWarningTip) mEmptyLayout.findViewById(R.id.filemanager_warning_tip);
        ivErrorSend = (ImageView) mEmptyLayout.findViewById(R.id.iv_error_send);

        swipeRefresh.setEmptyView(mEmptyLayout);
    }

    /**
     * isRefresh picks which indicator is shown and hidden: the pull spinner for a pull refresh, or
     * the full loading view otherwise.
     */
    private void getFiles(final String path, final boolean isRefresh) {
        if (!isRefresh) {
            mLoadingView.setVisibility(View.VISIBLE);
        }
        Observable.create(new Observable.OnSubscribe<String>() {
            @Override
            public void call(Subscriber<? super String> subscriber) {
                Date nowTime = new Date(System.currentTimeMillis());
                // Whole seconds since the epoch; for example 1234567890123 ms becomes "1234567890"
                // and then int 1234567890.
                String timestamp = String.valueOf(nowTime.getTime() / 1000);
                int time = Integer.valueOf(timestamp);
                String encodePath = null;
                // Encodes the whole path as one query value, so "/a b" becomes "%2Fa+b". Every
                // Java platform must support UTF-8, so the catch branch is not reached in
                // practice.
                try {
                    encodePath = URLEncoder.encode(path, "UTF-8");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                String responseStr;
                // An empty desc adds "&desc=1" to the request. Any other desc value leaves the
                // parameter out.
                if ("".equals(desc)) {
                    responseStr = getSync(url + "/rest/2.0/xpan/file?method=list&clienttype=111"
                            + "&channel=airdisk&access_token=" + access_token
                            + "&dir=" + encodePath + "&order=" + order + "&desc=1" +
                            "&device_id=" + device_id + "&time=" + time);
                } else {
                    responseStr = getSync(url + "/rest/2.0/xpan/file?method=list&clienttype=111"
                            + "&channel=airdisk&access_token=" + access_token
                            + "&dir=" + encodePath + "&order=" + order
                            + "&device_id=" + device_id + "&time=" + time);
                }
                // Emits one response string and completes.
                subscriber.onNext(responseStr);
                subscriber.onCompleted();
            }
        })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(new Subscriber<String>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        // Hides whichever indicator this call showed, then reports the failure.
                        if (isRefresh) {
                            swipeRefresh.stopRefresh();
                        } else {
                            mLoadingView.setVisibility(View.GONE);
                        }
                        Toast.makeText(BaiduNetdiskActivity2.this, "加载失败，请重试", Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onNext(String s) {
                        if (isRefresh) {
                            swipeRefresh.stopRefresh();
                        } else {
                            mLoadingView.setVisibility(View.GONE);
                        }

                        // The response's "list" array holds the folder's entries, and each is
                        // mapped onto BaiduNetdiskFile.
                        JSONArray jsonArray = JSON.parseObject(s).getJSONArray("list");
                        if (jsonArray.size() > 0) {
                            data = JSONObject.parseArray(jsonArray.toJSONString(), BaiduNetdiskFile.class);
                            swipeRefresh.enableEmptyView(false);
                            // With entries present, the folder is taken from the first entry's
                            // path: "/a/b/x.txt" splits to ["","a","b","x.txt"], and range 1 to 3
                            // gives ["a","b"].
                            String[] array = data.get(0).getPath().split("/");
                            mFolderArray = Arrays.copyOfRange(array, 1, array.length - 1);
                        } else {
                            // With no entries, the folder comes from the requested path instead:
                            // "/a/b" gives ["a","b"], while "/" splits to an empty array and stays
                            // empty.
                            data.clear();
                            swipeRefresh.enableEmptyView(true);
                            mEmptyImageView.setImageResource(R.drawable.list_empty_icon);
                            mEmptyText.setText(R.string.DM_No_File);
                            String[] array = path.split("/");
                            mFolderArray = array.length > 0 ? Arrays.copyOfRange(array, 1, array.length) : new String[]{};
                        }
                        // Both branches end by refreshing the breadcrumb and the adapter with the
                        // new state.
                        mPathView.setFoder(mRootName, mFolderArray);
                        adaper.setData(data);
                    }
                });
    }

    /**
     * Builds one DMBaiduFile per selected id and copies path, dir flag and size from the matching
     * entry in data. An id with no match in data keeps only its fs_id.
     */
    private void createDownloadTask() {
        showProgessDialog();
        List<DMBaidu.DMBaiduFile> fileList = new ArrayList<>();
        for (long fs_id : fs_ids) {
            // DMBaiduFile is an inner class, so each entry needs an enclosing DMBaidu instance.
            DMBaidu.DMBaiduFile dmBaiduFile = new DMBaidu().new DMBaiduFile();
            dmBaiduFile.setFs_id(fs_id);
            for (BaiduNetdiskFile file : data) {
                if (file.getFs_id() == fs_id) {
                    dmBaiduFile.setPath(file.getPath());
                    // A null isdir counts as "0", so the entry is sent as a file.
                    dmBaiduFile.setIs_dir(Integer.parseInt(file.getIsdir() != null ? file.getIsdir() : "0"));
                    dmBaiduFile.setTotal_size(file.getSize());
                }
            }
            fileList.add(dmBaiduFile);
        }
        DMBaidu dmBaidu = new DMBaidu(baseSource, fileList);
        Observable.fromCallable(new Callable<Integer>() {
            @Override
            public Integer call() throws Exception {
                // Runs the SDK call on an I/O thread; the handler below treats 0 as success.
                return DMSdk.getInstance().baiduDownloadTask(dmBaidu);
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<Integer>() {
                    @Override
                    public void call(Integer integer) {
                        progressDialog.dismiss();
                        // On success it leaves selection mode, clears every entry's flag and shows
                        // the new-task marker. On a non-zero result the selection is kept.
                        if (integer == 0) {
                            progressDialog.dismiss();
                            Toast.makeText(BaiduNetdiskActivity2.this, getString(R.string.DM_Upload_To_Baidu_Add_Task_Ok), Toast.LENGTH_SHORT).show();
                            fs_ids.clear();
                            refreshUI();
                            for (BaiduNetdiskFile netdiskFile : data) {
                                netdiskFile.setSelected(false);
                            }
                            adaper.setData(data);
                            taskNewTip.setVisibility(View.VISIBLE);
                        } else {
                            Toast.makeText(BaiduNetdiskActivity2.this, getString(R.string.DM_Upload_To_Baidu_Add_Task_Fail), Toast.LENGTH_SHORT).show();
                        }

                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        progressDialog.dismiss();
                        Toast.makeText(BaiduNetdiskActivity2.this, getString(R.string.DM_Upload_To_Baidu_Add_Task_Fail), Toast.LENGTH_SHORT).show();
                    }
                });
    }

    /**
     * Reads the device's storage quota from the SDK, then posts it as a "usbIn" message to the
     * monitor endpoint on an I/O thread. The response and any error are ignored.
     */
    private void monitor() {
        Observable.fromCallable(new Callable<BaiduNasStorage>() {
            @Override
            public BaiduNasStorage call() throws Exception {
                return DMSdk.getInstance().getDeviceQuota();
            }
        })
                .map(new Func1<BaiduNasStorage, String>() {
                    @Override
                    public String call(BaiduNasStorage baiduNasStorage) {
                        Map<String, String> formParams = new HashMap<>();
                        formParams.put("access_token", access_token);
                        formParams.put("clienttype", clienttype);
                        formParams.put("channel", channel);
                        formParams.put("device_id", device_id);
                        formParams.put("type", "usb");
                        JSONObject message = new JSONObject();
                        message.put("deviceId", device_id);
                        message.put("action", "usbIn");
                        message.put("path", baiduNasStorage.getPath());
                        // Total and used are sent as strings built by concatenation.
                        message.put("total", baiduNasStorage.getTotal() + "");
                        message.put("used", baiduNasStorage.getUsed() + "");
                        formParams.put("message", message.toJSONString());
                        return OkHttpUtils.postSync(url + "/rest/2.0/xpan/nas?method=monitor", formParams);
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<String>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {

                    }

                    @Override
                    public void onNext(String responseStr) {

                    }
                });

    }

    /**
     * Chooses the mode from the size of fs_ids. A non-empty list shows the bottom bar and
     * select-all and hides the title actions; an empty one restores browse mode.
     */
    private void refreshUI() {
        if (fs_ids.size() > 0) {
            upLoad.setVisibility(View.GONE);
            logoutLayout.setVisibility(View.GONE);
            taskFrameLayout.setVisibility(View.GONE);
            bottom.setVisibility(View.VISIBLE);
            // A 300 px bottom margin keeps the list above the bottom bar. Pull refresh is turned
            // off so the listing cannot be replaced during a selection.
            lp.setMargins(0, 0, 0, 300);
            swipeRefresh.setLayoutParams(lp);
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
     * Any RESULT_OK, including the one from the upload screen started with request code 1, shows
     * the new-task marker; requestCode is not checked.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            taskNewTip.setVisibility(View.VISIBLE);
        }

    }

    /**
     * Runs on the main thread. Resets the token to "0", the name to "" and the vip close time to
     * 0, both in SharedPreferences and in the static copies. Then it wipes web data and opens
     * OauthActivity in place of this screen.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleFinish(FinishEvent finishEvent) {
        SPUtils.put(this, "access_token", "0");
        access_token = "0";
        SPUtils.put(this, "baidu_name", "");
        baidu_name = "";
        SPUtils.put(this, "baidu_vip_close_time", (long) 0);
        Toast.makeText(this, "授权过期，请重新登录百度网盘！", Toast.LENGTH_SHORT).show();
        cleanCache();
        startActivity(new Intent(this, OauthActivity.class));
        finish();
    }

    /**
     * Clears WebView cookies and web storage. On API 21+ it removes session and all cookies and
     * flushes them to disk; older versions remove all cookies and sync through CookieSyncManager,
     * which createInstance sets up first.
     */
    private void cleanCache() {
        CookieSyncManager.createInstance(getApplicationContext());
        CookieManager cookieManager = CookieManager.getInstance();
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
        // Unregisters before super so no FinishEvent reaches a destroyed activity.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    /**
     * Back has three cases: in selection mode it clears the selection; in a subfolder it loads the
     * parent; at the root it closes the screen.
     */
    @Override
    public void onBackPressedSupport() {
        if (bottom.getVisibility() == View.VISIBLE) {
            fs_ids.clear();
            refreshUI();
            for (BaiduNetdiskFile netdiskFile : data) {
                netdiskFile.setSelected(false);
            }
            adaper.setData(data);
        } else if (mFolderArray != null && mFolderArray.length > 0) {
            StringBuilder sb = new StringBuilder();
            // Drops the last segment: ["a","b"] gives "/a", and ["a"] gives "", which is loaded as
            // "/".
            for (int i = 0; i < mFolderArray.length - 1; i++) {
                sb.append("/");
                sb.append(mFolderArray[i]);
            }
            if (sb.toString().equals("")) {
                getFiles("/", false);
            } else {
                getFiles(sb.toString(), false);
            }

        } else {
            finish();
        }
    }

    /**
     * Shows a non-cancelable 600 by 600 px dialog at 0.9 alpha. Since it cannot be cancelled,
     * every callback that follows must dismiss it.
     */
    private void showProgessDialog() {
        progressDialog = new Dialog(this);
        progressDialog.setContentView(R.layout.dialog_task_prograss);
        progressDialog.setCancelable(false);
        Window dialogWindow = progressDialog.getWindow();
        // This local lp hides the lp field inside this method.
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        lp.width = 600;
        lp.height = 600;
        lp.alpha = 0.9f;
        dialogWindow.setAttributes(lp);
        progressDialog.show();
    }

    /**
     * 取消绑定
     */
    private void exitBaiduId() {
        MessageDialog builder = new MessageDialog(this);
        builder.setTitleContent(getString(R.string.DM_Netdisk_Id_Logout_Title));
        builder.setMessage(getString(R.string.DM_Netdisk_Id_Logout_Tips));
        builder.setLeftBtn(getString(R.string.DM_Verysync_Notset_Tip_Cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });
        builder.setRightBtn(getString(R.string.DM_Update_Sure), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                showProgessDialog();
                Observable.fromCallable(new Callable<Integer>() {
                    @Override
                    public Integer call() throws Exception {
                        // The SDK's integer result is not read by the map step below.
                        return DMSdk.getInstance().setBaiduNetDiskAccessTokenAndDeviceIdAndRefreshToken(
                                "0", device_id, "0");
                    }
                })
                        .map(new Func1<Integer, String>() {
                            @Override
                            public String call(Integer integer) {
                                // The static access_token still holds the old value here, because
                                // handleFinish clears it only after FinishEvent is posted.
                                String responseStr = getSync(url + "/rest/2.0/xpan/device?method=unbind&clienttype=" +
                                        "111&channel=airdisk&access_token=" + access_token + "&device_id=" + device_id);
                                return responseStr;
                            }
                        })
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Subscriber<String>() {
                            @Override
                            public void onCompleted() {

                            }

                            @Override
                            public void onError(Throwable e) {
                                progressDialog.dismiss();
                                Toast.makeText(BaiduNetdiskActivity2.this, "操作失败，请重试", Toast.LENGTH_SHORT).show();
                            }

                            @Override
                            public void onNext(String s) {
                                progressDialog.dismiss();
                                // Received by handleFinish, which clears the local credentials and
                                // opens the login screen.
                                EventBus.getDefault().post(new FinishEvent("finish"));
                            }
                        });
            }
        });
        builder.show();
    }


    /**
     * Offers date, size and name sorting. On confirm it re-reads the sort through setOrder and
     * reloads the current folder with the full loading view.
     */
    private void showSortDialog() {

        boolean isShowSizeItem = true;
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
                .isOnlyTimeSort(isOnlyTimeSort)
                .setRightBtn(getString(R.string.DM_SetUI_Confirm), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        setOrder();
                        if (mFolderArray != null && mFolderArray.length > 0) {
                            StringBuilder sb = new StringBuilder();
                            for (int i = 0; i < mFolderArray.length; i++) {
                                sb.append("/");
                                sb.append(mFolderArray[i]);
                            }
                            getFiles(sb.toString(), false);
                        } else if (mFolderArray.length == 0) {
                            getFiles("/", false);
                        }

                    }
                })
                .build();
        sortDialog.show();
    }

    /**
     * Maps OkHttpUtils.baiduSort to a sort field and direction. Cases 2, 4 and 6 set desc to
     * "aesc", which makes getFiles leave out the desc parameter; 3, 5 and the default set "",
     * which adds desc=1. For example, 3 sends order=size&desc=1.
     */
    private void setOrder() {
        int sortValue = OkHttpUtils.baiduSort;
        switch (sortValue) {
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
            case 6:
                order = "time";
                desc = "aesc";
                break;
            case 5:
                order = "time";
                desc = "";
                break;
            // Any value not listed, including 1, sorts by name with desc=1.
            default:
                order = "name";
                desc = "";
                break;


        }
    }


    @Override
    public int getLayoutId() {
        return R.layout.activity_baidu_netdisk;
    }

    @Override
    public Object newP() {
        return null;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_upload_baidu:
                createDownloadTask();
                break;
            case R.id.ibtn_netdisk_upload:
                // Request code 1; the result is handled in onActivityResult.
                startActivityForResult(new Intent(this, LocalDiskActivity2.class), 1);
                break;
            case R.id.iv_baidu_file_sort:
                showSortDialog();
                break;
            case R.id.layout_back:
                // The title-bar back button matches the selection branch of onBackPressedSupport,
                // but outside selection mode it closes the screen instead of going up a folder.
                if (bottom.getVisibility() == View.VISIBLE) {
                    fs_ids.clear();
                    refreshUI();
                    for (BaiduNetdiskFile netdiskFile : data) {
                        netdiskFile.setSelected(false);
                    }
                    adaper.setData(data);
                } else {
                    finish();
                }
                break;
            case R.id.layout_task:
                startActivity(new Intent(BaiduNetdiskActivity2.this, TaskListActivity2.class));
                // Opening the task list clears the new-task marker.
                taskNewTip.setVisibility(View.GONE);
                break;
            case R.id.layout_title_more:
                exitBaiduId();
                break;
            case R.id.text_selectall:
                // The button's current label decides the action. Select-all refills fs_ids from
                // scratch with every entry's id in data, so no id is counted twice.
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
                // Redraws the list so every entry's check state matches its flag.
                adaper.setData(data);
                break;
            default:
                break;
        }
    }
}
