/*
 * Lists a folder fetched over HTTP, lets the user pick entries in it, and submits the picked paths
 * through DMSdk as an upload task to a Baidu netdisk folder. getFiles loads a folder off the main
 * thread, then replaces data and derives mFolderArray, which drives the breadcrumb selector, back
 * navigation and pull-to-refresh. The selection is kept in two places that the handlers update
 * together: the selected flag on each LocaldiskFile and the fs_ids list of path/filesize maps.
 * refreshUI switches the screen into selection mode whenever fs_ids is non-empty. Pending work
 * sits in mCompositeSubscription and is cancelled in onDestroy, along with the EventBus
 * registration.
 */
package com.zenribex.airdiskhdd.ui;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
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
import com.zenribex.airdiskhdd.adapter.LocaldiskFileAdaper;
import com.zenribex.airdiskhdd.event.FinishEvent;
import com.zenribex.airdiskhdd.model.LocaldiskFile;
import com.zenribex.airdiskhdd.server.OkHttpUtils;
import com.zenribex.airdiskhdd.view.CommonWarningTip;
import com.zenribex.airdiskhdd.view.FolderSelector;
import com.zenribex.dmsdk.DMSdk;
import com.zenribex.dmsdk.model.DMBaidu;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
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
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;
import rx.subscriptions.CompositeSubscription;

/**
 * Every handler below reads views and listeners assigned in initData, so initData must have run
 * before any click, refresh or back press is handled.
 */
public class LocalDiskActivity2 extends SupportActivity implements View.OnClickListener {
    private FrameLayout back;
    private ImageView titlebar_left;
    private RelativeLayout selectLayout;
    /*
     * 创建任务到百度网盘
     */
    private LinearLayout bottom;
    private Button upload_baidu;
    private TextView tvAll;
    /**********************************/
    private LocaldiskFileAdaper adaper;
    private RecyclerView recyclerView;
    /**
     * Holds the entries of the folder on screen; getFiles replaces it with a newly parsed list, so
     * the adapter has to be handed it again through setData after every change.
     */
    private List<LocaldiskFile> data = new ArrayList<>();
    private LayoutInflater mInflater;
    private ViewGroup mLoadingView;
    /**********************************/
    private LinearLayout mEmptyLayout;
    private TextView mEmptyText;
    private ImageView mEmptyImageView;
    private CommonWarningTip warningTip;
    private ImageView ivErrorSend;
    /**********************************/
    //XRefreshView的引用
    private XRefreshView swipeRefresh;
    //XRefreshView的FrameLayout.LayoutPrams
    private FrameLayout.LayoutParams lp;
    //该集合用来存储path & filesize
    private List<Map<String, Object>> fs_ids = new ArrayList<>();
    //路径选择器的引用
    private FolderSelector mPathView;
    private String mRootName;
    /**
     * Holds the path segments of the folder on screen without the leading empty segment, e.g.
     * "/a/b" is {"a","b"}. An empty array means the root.
     */
    private String[] mFolderArray;

    /**
     * Request code passed to startActivityForResult and checked again in onActivityResult.
     */
    public static final int BAIDU_DISK_FOLDER_SELECT = 1001;
    private TextView baiduPath, opType;
    /**
     * Destination folder for the upload task. It keeps this default until onActivityResult stores
     * the folder picked in BaiduDiskFolderSelect.
     */
    private String desPtah="/来自：AirDisk";

    /**
     * Collects the folder-list and upload subscriptions so that onDestroy can cancel them
     * together.
     */
    public CompositeSubscription mCompositeSubscription = new CompositeSubscription();

    @Override
    public Object newP() {
        return null;
    }

    @Override
    public void onBackPressedSupport() {
        // In selection mode, back only clears the selection. Otherwise it goes up one level by
        // joining all but the last segment, e.g. {"a","b"} gives "/a" and {"a"} gives "" and so
        // "/". At the root it closes the activity.
        if(bottom.getVisibility()==View.VISIBLE){
            //取消选择
            fs_ids.clear();
            refreshUI();
            for (LocaldiskFile netdiskFile : data) netdiskFile.setSelected(false);
            adaper.setData(data);
        }else {
            if (mFolderArray != null && mFolderArray.length > 0) {
                StringBuilder pathBuilder = new StringBuilder();
                for (int i = 0; i < mFolderArray.length - 1; i++) {
                    pathBuilder.append("/").append(mFolderArray[i]);
                }
                //判断上一级路径是否为根目录
                if (pathBuilder.toString().equals(""))
                    getFiles("/", false);
                else
                    getFiles(pathBuilder.toString(), false);
            } else finish();
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_local_disk2;
    }

    @SuppressLint("NewApi")
    @Override
    public void initData(Bundle savedInstanceState) {
        /*
         * 比较特殊的设置
         */
        mInflater = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        adaper = new LocaldiskFileAdaper(this, true);
        adaper.setItemClickListener(new LocaldiskFileAdaper.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position, LocaldiskFileAdaper.FileViewHolder holder) {
                // position indexes data directly, so data must match the list the adapter was last
                // given.
                LocaldiskFile netdiskFile = data.get(position);
                // Folders (isdir "1") open only outside selection mode. In selection mode a tap
                // toggles any row, folders included. Outside it, a tap on a file only shows a
                // toast.
                if("1".equals(netdiskFile.getIsdir()) && bottom.getVisibility()==View.GONE) {
                    //获取文件夹内容
                    getFiles(netdiskFile.getPath(), false);
                }else {
                    //选择文件布局
                    if(bottom.getVisibility()==View.VISIBLE) {
                        //如果点击选中条目，中间位置选中按钮，将选中List修改、列表条目修改
                        if (netdiskFile.isSelected()) {
                            //如果已经选中，则将其从选中List删除
                            for (int i = 0; i < fs_ids.size(); i++) {
                                // The maps carry no id, so the entry is found by its stored path
                                // value.
                                if (fs_ids.get(i).containsValue(netdiskFile.getPath())) {
                                    fs_ids.remove(i);
                                }
                            }
                        } else {
                            //如果未被选中，则将其添加到选中List
                            Map<String, Object> tempMap = new HashMap<>();
                            // selectionPath returns its argument unchanged, so the stored path is
                            // the row's own path and the containsValue lookup above can find it
                            // again.
                            tempMap.put("path", selectionPath(netdiskFile.getPath()));
                            tempMap.put("filesize", netdiskFile.getSize());
                            fs_ids.add(tempMap);
                        }
                        //条目被选中状态取反
                        netdiskFile.setSelected(!netdiskFile.isSelected());
                        //将选中状态添加到条目
                        adaper.setData(data);
                        // Besides setData, the tapped row's button is set directly so that it
                        // shows the new state.
                        holder.mSelectedButton.setSelected(netdiskFile.isSelected());
                        // The bar is refreshed on every toggle, so selection mode ends once nothing is selected.
                        refreshUI();
                        //更新已选
                        if (fs_ids.size() != 0) ((TextView) findViewById(R.id.titlebar_title)).setText("已选"+fs_ids.size());
                    }else
                        Toast.makeText(LocalDiskActivity2.this, getString(R.string.DM_Netdisk_File_Net_Surpport_View), Toast.LENGTH_SHORT).show();

                }
            }
        });
        adaper.setItemLongClickListener(new LocaldiskFileAdaper.OnItemLongClickListener() {
            @Override
            public void onItemLongClick(View view, int position, LocaldiskFileAdaper.FileViewHolder holder) {
                // A long press only starts selection mode: it is ignored once anything is
                // selected, otherwise it adds the pressed row and refreshUI then shows the bottom
                // bar.
                if (fs_ids.size() == 0) {
                    LocaldiskFile netdiskFile = data.get(position);
                    Map<String, Object> tempMap = new HashMap<>();
                    tempMap.put("path", selectionPath(netdiskFile.getPath()));
                    tempMap.put("filesize", netdiskFile.getSize());
                    fs_ids.add(tempMap);
                    netdiskFile.setSelected(!netdiskFile.isSelected());
                    adaper.setData(data);
                    view.setSelected(netdiskFile.isSelected());
                    refreshUI();
                }
            }
        });
        // The row's select button toggles whether or not selection mode is on, so it can also
        // start selection from the first row picked. It uses the same add/remove logic as a tap in
        // selection mode.
        adaper.setSelectedButtonClickListener(new LocaldiskFileAdaper.OnSelectedButtonClickListener() {
            @Override
            public void onSelectedButtonClick(View view, int position) {
                LocaldiskFile netdiskFile = data.get(position);
                if (netdiskFile.isSelected()) {
                    //如果已经选中，则将其从选中List删除
                    for (int i = 0; i < fs_ids.size(); i++) {
                        if (fs_ids.get(i).containsValue(netdiskFile.getPath())) {
                            fs_ids.remove(i);
                        }
                    }
                } else {
                    //如果未被选中，则将其添加到选中List
                    Map<String, Object> tempMap = new HashMap<>();
                    tempMap.put("path", selectionPath(netdiskFile.getPath()));
                    tempMap.put("filesize", netdiskFile.getSize());
                    fs_ids.add(tempMap);
                }
                //条目被选中状态取反
                netdiskFile.setSelected(!netdiskFile.isSelected());
                //将选中状态添加到条目
                adaper.setData(data);
                view.setSelected(netdiskFile.isSelected());
                //更新按钮
                refreshUI();
                //更新已选
                if (fs_ids.size() != 0) ((TextView) findViewById(R.id.titlebar_title)).setText("已选"+fs_ids.size());
            }
        });

        /*
         * 通用的设置
         */
        ((TextView) findViewById(R.id.titlebar_title)).setText(getString(R.string.DM_Netdisk_Task_Upload));
        back = (FrameLayout) findViewById(R.id.layout_back);
        titlebar_left = (ImageView) findViewById(R.id.titlebar_left);
        titlebar_left.setImageResource(R.drawable.dm_lib_wifi_back_btn_bg_selector);
        selectLayout = (RelativeLayout) findViewById(R.id.layout_refresh_scan);

        bottom = (LinearLayout) findViewById(R.id.bottom_up_bar);
        upload_baidu = (Button) findViewById(R.id.btn_upload_baidu);
        // The destination picker starts with the default folder name, and tapping it opens
        // BaiduDiskFolderSelect through onClick.
        findViewById(R.id.baidu_text_path).setVisibility(View.GONE);
        baiduPath = (TextView) findViewById(R.id.tv_baidu_upload_path);
        baiduPath.setText("来自：AirDisk");
        baiduPath.setVisibility(View.VISIBLE);
        baiduPath.setOnClickListener(this);
        opType=(TextView)findViewById(R.id.tv_update_or_download);
        opType.setText("上传至：");
        upload_baidu.setText(getString(R.string.DM_Netdisk_Task_Upload));
        selectLayout.setVisibility(View.GONE);

        // The label itself is the select-all state: onClick compares it with the Select and
        // Uncheck All strings to decide what to do.
        tvAll = (TextView) findViewById(R.id.text_selectall);
        tvAll.setText(getString(R.string.DM_Control_Select));
        tvAll.setOnClickListener(this);

        /*********************************/

        selectLayout.setOnClickListener(this);
        upload_baidu.setOnClickListener(this);

        //创建recyclerView的LayoutManager
        LinearLayoutManager layoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        recyclerView = (RecyclerView) findViewById(R.id.list);
        mLoadingView = (ViewGroup) findViewById(R.id.loading);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adaper);

        //获取下拉刷新控件XRefreshView
        swipeRefresh = (XRefreshView) findViewById(R.id.swipe_refresh);
        // Copy of the refresh view's layout params. refreshUI reuses it to add or remove a 300 px
        // bottom margin so the bottom bar does not cover the list.
        lp = new FrameLayout.LayoutParams(swipeRefresh.getLayoutParams());

        //实现默认下拉刷新的监听
        swipeRefresh.setXRefreshViewListener(new XRefreshView.SimpleXRefreshListener() {
            @Override
            public void onRefresh(boolean isPullDown) {
                //只需要调用getFiles（）刷新就可以了
                if (mFolderArray != null && mFolderArray.length > 0) {
                    StringBuilder pathBuilder = new StringBuilder();
                    for (int i = 0; i < mFolderArray.length; i++) {
                        pathBuilder.append("/").append(mFolderArray[i]);
                    }
                    getFiles(pathBuilder.toString(), true);
                } else if (mFolderArray.length == 0) {
                    getFiles("/", true);
                }
            }

            @Override
            public void onLoadMore(boolean isSilence) {
            }

        });

        //设置可以下拉
        swipeRefresh.setPullRefreshEnable(true);
        swipeRefresh.setMoveForHorizontal(true);
        swipeRefresh.setPinnedTime(800);
        // Load-more is off, which is why onLoadMore above is empty.
        swipeRefresh.setPullLoadEnable(false);
        back.setOnClickListener(this);

        //路径选择器初始化
        mRootName = getString(R.string.DM_Control_Wireless_Resource);
        mPathView = (FolderSelector) findViewById(R.id.et_navigate);
        // Starts as an empty array, so refresh, back and the breadcrumb treat the screen as the
        // root before the first load returns.
        mFolderArray = new String[0];
        mPathView.setFoder(mRootName, mFolderArray);
        mPathView.setOnClickListener(new FolderSelector.ItemOnClickListener() {
            @Override
            public void onClick(int idx) {
                // idx -1 is the root label; other values are segment positions. Tapping the
                // current (last) folder does nothing, and so does the root label at the root,
                // since length - 1 is -1 there. A parent at idx is rebuilt from segments 0..idx,
                // e.g. idx 0 in {"a","b"} gives "/a".
                if (mFolderArray == null || mFolderArray.length - 1 == idx) {
                    return;
                } else if (idx == -1 && mFolderArray.length != 0) {
                    getFiles("/", false);
                } else if (idx != -1 && mFolderArray.length - 1 > idx) {
                    String pathBuilder = "";
                    for (int i = 0; i <= idx; i++) {
                        pathBuilder += ("/" + mFolderArray[i]);
                    }
                    getFiles(pathBuilder, false);
                }
            }
        });
        //构造空文件布局
        initEmptyConfig();
        //********************
        //获取文件列表，默认根目录
        getFiles("/", false);
        //********************
        //注册事件
        EventBus.getDefault().register(this);
    }
    //构造空文件布局
    public void initEmptyConfig() {
        // Inflated without a parent and handed to XRefreshView as its empty view. getFiles shows
        // or hides it with enableEmptyView.
        mEmptyLayout = (LinearLayout)mInflater.inflate(R.layout.filemanager_typer_dir_empty, null);
        mEmptyText = (TextView) mEmptyLayout.findViewById(R.id.emptyTextView);
        mEmptyImageView = (ImageView)mEmptyLayout.findViewById(R.id.emptyImageView);
        warningTip = (CommonWarningTip)mEmptyLayout.findViewById(R.id.filemanager_warning_tip);
        ivErrorSend = (ImageView)mEmptyLayout.findViewById(R.id.iv_error_send);
        swipeRefresh.setEmptyView(mEmptyLayout);
    }

    /**
     * Returns the path unchanged. Every path stored into fs_ids goes through it.
     */
    private String selectionPath(String s){
        return s;
    }

    /**
     * Loads the folder at path ("/" for the root) and, on the main thread, replaces data,
     * mFolderArray and the breadcrumb. isRefresh picks which progress indicator is shown and later
     * hidden: the pull-to-refresh header or mLoadingView.
     */
    private void getFiles(final String path, final boolean isRefresh) {
        //如果是刷新动作，则可以显示刷新进度盘，否则使用默认的加载动画，如果这里使用刷新进度盘需要做相应的调整。
        if (!isRefresh) {
            mLoadingView.setVisibility(View.VISIBLE);
        }
        mCompositeSubscription.add(Observable.create(new Observable.OnSubscribe<String>() {
            @Override
            public void call(Subscriber<? super String> subscriber) {
                String pathEncode = null;
                try {
                    // Encodes the whole path as one query value, e.g. "/a b" becomes "%2Fa+b".
                    pathEncode = URLEncoder.encode(path, "UTF-8");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                // Blocking request. Its access token and device id come from static fields of
                // OkHttpUtils.
                String listplusStr = OkHttpUtils.getSync(OkHttpUtils.url + "/rest/2.0/xpan/nas?method=list&access_token=" + OkHttpUtils.access_token + "&path=" + pathEncode + "&fs_id=1&clienttype=111&channel=airdisk&device_id=" + OkHttpUtils.device_id);
                subscriber.onNext(listplusStr);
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
                        // Both callbacks hide the same indicator that getFiles showed, chosen
                        // again by isRefresh.
                        if (isRefresh)
                            swipeRefresh.stopRefresh();
                        else
                            mLoadingView.setVisibility(View.GONE);
                        Toast.makeText(LocalDiskActivity2.this, "获取文件列表失败", Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onNext(String s) {
                        if (isRefresh)
                            swipeRefresh.stopRefresh();
                        else
                            mLoadingView.setVisibility(View.GONE);
                        com.alibaba.fastjson.JSONObject result = JSON.parseObject(s);
                        // The response must be a JSON object with a "list" array of entries that
                        // map onto LocaldiskFile.
                        JSONArray jsonArray = result.getJSONArray("list");
                        if (jsonArray.size() > 0) {
                            data = JSONObject.parseArray(jsonArray.toJSONString(), LocaldiskFile.class);
                            swipeRefresh.enableEmptyView(false);
                            //更改path路径
                            String[] strings = data.get(0).getPath().split("/");
                            mFolderArray = Arrays.copyOfRange(strings, 1, strings.length - 1);
                        } else {
                            data.clear();
                            swipeRefresh.enableEmptyView(true);
                            mEmptyImageView.setImageResource(R.drawable.list_empty_icon);
                            mEmptyText.setText(R.string.DM_No_File);
                            //更改path路径
                            String[] strings = path.split("/");
                            // An empty folder has no entry to derive from, so the requested path
                            // is split instead and keeps its last segment: "/a/b" gives {"a","b"}.
                            // "/" splits into an empty array, so Math.min turns the start into 0
                            // and the result is {}.
                            mFolderArray = Arrays.copyOfRange(strings, Math.min(1, strings.length), strings.length);
                        }
                        //更改路径选择器路径
                        mPathView.setFoder(mRootName, mFolderArray);
                        //更新适配器数据
                        adaper.setData(data);
                    }
                }));
    }

    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_baidu_upload_path:
                Intent intent=new Intent(this,BaiduDiskFolderSelect.class);
                startActivityForResult(intent,BAIDU_DISK_FOLDER_SELECT);
                break;
            case R.id.btn_upload_baidu:
                createUploadTask();
                break;
            case R.id.text_selectall:
                //预先的全选，或者取消所有选择
                if (tvAll.getText().equals(getString(R.string.DM_Control_Select))) {
                    fs_ids.clear();
                    for (LocaldiskFile netdiskFile : data) {
                        netdiskFile.setSelected(true);
                        //将选中状态添加到选中List
                        Map<String, Object> tempMap = new HashMap<>();
                        tempMap.put("path", selectionPath(netdiskFile.getPath()));
                        tempMap.put("filesize", netdiskFile.getSize());
                        fs_ids.add(tempMap);
                    }
                    tvAll.setText(getString(R.string.DM_Control_Uncheck_All));
                } else if (tvAll.getText().equals(getString(R.string.DM_Control_Uncheck_All))) {
                    fs_ids.clear();
                    for (LocaldiskFile netdiskFile : data) {
                        netdiskFile.setSelected(false);
                    }
                    tvAll.setText(getString(R.string.DM_Control_Select));
                }
                //更新已选
                ((TextView) findViewById(R.id.titlebar_title)).setText("已选"+fs_ids.size());
                //将选中状态添加到条目
                adaper.setData(data);
                refreshUI();
                break;
            case R.id.layout_back:
                //根据状态判断操作，确定是取消选择操作，还是返回操作
                if(bottom.getVisibility()==View.VISIBLE){
                    fs_ids.clear();
                    refreshUI();
                    for (LocaldiskFile netdiskFile : data) netdiskFile.setSelected(false);
                    adaper.setData(data);
                }else {
                    finish();
                }
                break;
            default:
                break;
        }
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if(resultCode == RESULT_OK && requestCode == BAIDU_DISK_FOLDER_SELECT){
            String folderPath = data.getStringExtra("folderPath");
            if(!TextUtils.isEmpty(folderPath)){
                desPtah = folderPath;
                // Shows only the last segment, e.g. "/apps/photos" shows "photos", while desPtah
                // keeps the full path.
                baiduPath.setText(folderPath.substring(folderPath.lastIndexOf("/")+1));
            }
        }
    }
    //***************************************************************
    //加载dialog_task_prograss布局
    Dialog progressDialog;
    private void showProgessDialog(){
        // A fixed 600 by 600 pixel dialog. It is not cancelable, so it stays until the upload
        // callback dismisses it.
        progressDialog=new Dialog(this);//定义dialog
        progressDialog.setContentView(R.layout.dialog_task_prograss);
        progressDialog.setCancelable(false);
        Window dialogWindow = progressDialog.getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        lp.width = 600;
        lp.height = 600;
        lp.alpha = (float) 0.9;
        dialogWindow.setAttributes(lp);
        progressDialog.show();
    }
    //根据选中的path创建上传到百度网盘的任务
    private void createUploadTask(){
        // Builds one DMBaiduFile per fs_ids entry, using only the "path" value, and submits them
        // with desPtah as the destination on the io scheduler.
        showProgessDialog();
        List<DMBaidu.DMBaiduFile> fileList= new ArrayList<>();
        for (Map<String, Object> map : fs_ids) {
            String path = (String)map.get("path");
            // DMBaiduFile is an inner class, so it needs an enclosing DMBaidu instance.
            DMBaidu.DMBaiduFile baiduDiskFile=new DMBaidu().new DMBaiduFile();
            baiduDiskFile.setPath(path);
            fileList.add(baiduDiskFile);
        }
        final DMBaidu dmBaidu=new  DMBaidu(desPtah,fileList);
        Subscription s= Observable.fromCallable(new Callable<Integer>() {
            @Override
            public Integer call() throws Exception {
                return DMSdk.getInstance().baiduUploadTask(dmBaidu);
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<Integer>() {
                    @Override
                    public void call(Integer integer) {

                        progressDialog.dismiss();
                        // An SDK result of 0 counts as success: the selection is cleared,
                        // RESULT_OK goes back to the caller and the screen closes. Any other code
                        // keeps the selection so the user can try again.
                        if(integer==0){
                            Toast.makeText(LocalDiskActivity2.this,getString(R.string.DM_Upload_To_Baidu_Add_Task_Ok),Toast.LENGTH_SHORT).show();
                            fs_ids.clear();
                            refreshUI();
                            for (LocaldiskFile netdiskFile : data) {
                                netdiskFile.setSelected(false);
                            }
                            //将选中状态添加到条目
                            adaper.setData(data);
                            Intent data = new Intent();
                            setResult(RESULT_OK, data);
                            finish();
                        }else {
                            Toast.makeText(LocalDiskActivity2.this,getString(R.string.DM_Upload_To_Baidu_Add_Task_Fail),Toast.LENGTH_SHORT).show();
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        // The dialog is dismissed on the error path too, since the user cannot
                        // cancel it.
                        progressDialog.dismiss();
                        Toast.makeText(LocalDiskActivity2.this,getString(R.string.DM_Upload_To_Baidu_Add_Task_Fail),Toast.LENGTH_SHORT).show();
                    }
                });
        mCompositeSubscription.add(s);
    }
    //***************************************************************
    //***************************************************************
    private void refreshUI() {
        // The size of fs_ids decides the mode. Non-empty shows the bottom bar and the select-all
        // label, turns off pull-to-refresh so the list cannot reload under a selection, and shows
        // the count in the title. Empty restores all of these.
        if (fs_ids.size() > 0) {
            //上下工具条
            bottom.setVisibility(View.VISIBLE);
            // Margins are in pixels and match the space the bottom bar takes.
            lp.setMargins(0, 0, 0, 300);
            swipeRefresh.setLayoutParams(lp);
            swipeRefresh.setPullRefreshEnable(false);
            tvAll.setVisibility(View.VISIBLE);
            //左上角closebtn
            titlebar_left.setImageResource(R.drawable.sel_upload_close);
            ((TextView) findViewById(R.id.titlebar_title)).setText("已选"+fs_ids.size());
        } else {
            bottom.setVisibility(View.GONE);
            tvAll.setVisibility(View.GONE);
            // Resets the label so the next select-all tap selects rather than clears.
            tvAll.setText(getString(R.string.DM_Control_Select));
            lp.setMargins(0, 0, 0, 0);
            swipeRefresh.setLayoutParams(lp);
            swipeRefresh.setPullRefreshEnable(true);
            titlebar_left.setImageResource(R.drawable.dm_lib_wifi_back_btn_bg_selector);
            ((TextView) findViewById(R.id.titlebar_title)).setText(getString(R.string.DM_Netdisk_Task_Upload));
        }
    }
    //***************************************************************
    //***************************************************************
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleFinish(FinishEvent finishEvent) {
        // Any FinishEvent posted on the default bus closes this screen, delivered on the main
        // thread.
        finish();
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        // Cancelling here stops pending list and upload callbacks from touching views after
        // destroy, and dismissing the dialog keeps its window from outliving the activity.
        mCompositeSubscription.unsubscribe();
        if (progressDialog != null) progressDialog.dismiss();
        super.onDestroy();
    }


}
