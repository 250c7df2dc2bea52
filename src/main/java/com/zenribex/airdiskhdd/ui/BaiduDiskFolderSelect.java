/*
 * Lets the user browse the folders under a fixed base path on a remote netdisk and pick one,
 * returning its full path under the extra "folderPath" with RESULT_OK. Each listing request runs
 * on an IO thread. Its result is handled on the main thread, where only directories are kept for
 * the list. The same handler rebuilds mFolderArray, the current folder's path segments below
 * basePath. Pull-to-refresh, breadcrumb taps, back, folder creation and the final selection all
 * rebuild paths from those segments. A FinishEvent posted on EventBus also closes the screen.
 */
package com.zenribex.airdiskhdd.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.andview.refreshview.XRefreshView;
import com.zenribex.airdiskhdd.R;
import com.zenribex.airdiskhdd.adapter.BaiduNetdiskFolderAdaper;
import com.zenribex.airdiskhdd.event.FinishEvent;
import com.zenribex.airdiskhdd.model.BaiduNetdiskFile;
import com.zenribex.airdiskhdd.server.OkHttpUtils;
import com.zenribex.airdiskhdd.view.FolderSelector;
import com.zenribex.airdiskhdd.view.UDiskEditTextDialog;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import me.yokeyword.fragmentation.SupportActivity;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * Implements OnClickListener so the create-folder, back and select views share one onClick switch.
 */
public class BaiduDiskFolderSelect extends SupportActivity implements View.OnClickListener{

    private RecyclerView recyclerView;
    private XRefreshView swipeRefresh;
    private FrameLayout back;
    private ViewGroup mLoadingView;
    private BaiduNetdiskFolderAdaper adaper;
    private Button btnSelect;
    /**
     * Holds every entry of the last parsed response, files and folders alike.
     */
    private List<BaiduNetdiskFile> tempData = new ArrayList<>();
    /**
     * Holds only the directories from tempData. It is what the adapter shows, so item click
     * positions index into it.
     */
    private List<BaiduNetdiskFile> data = new ArrayList<>();
    /**
     * order and desc are written by setOrder and read by every list request.
     */
    private String order;
    private String desc;
    private LayoutInflater mInflater;
    private LinearLayout mEmptyLayout;
    private TextView mEmptyText;
    private ImageView mEmptyImageView;
    private ImageView titlebar_left;
    /**
     * Prefix of every path requested or returned; the segments in mFolderArray are appended to it.
     */
    private String basePath = "/来自：AirDisk";



    private String mRootName;
    /**
     * Segments of the current folder below basePath; empty at the root. For example, basePath +
     * "/a/b" is held as {"a","b"}.
     */
    private String[] mFolderArray;
    private FolderSelector mPathView;

    private TextView createFolder;

    /**
     * Written only by getFolderPath, which must run before the select button or createFolder's
     * success handler reads it.
     */
    String folderPath;
    @Override
    public void initData(Bundle savedInstanceState) {
        mInflater = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        adaper = new BaiduNetdiskFolderAdaper(this);
        // Opening a folder is just a new listing of the clicked directory's path; the segments are
        // rebuilt when the response arrives.
        adaper.setItemClickListener(new BaiduNetdiskFolderAdaper.OnItemClickListener() {
            @Override
            public void onItemClick(View v, int position, BaiduNetdiskFolderAdaper.FileViewHolder holder) {
                BaiduNetdiskFile netdiskFile = data.get(position);
                getFiles(netdiskFile.getPath(),false);


            }
        });

        TextView title_txt = (TextView) findViewById(R.id.titlebar_title);
        title_txt.setText("来自：AirDisk");
        back = (FrameLayout) findViewById(R.id.layout_back);
        titlebar_left = (ImageView) findViewById(R.id.titlebar_left);
        titlebar_left.setImageResource(R.drawable.dm_lib_wifi_back_btn_bg_selector);
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        recyclerView = (RecyclerView) findViewById(R.id.list);
        mLoadingView = (ViewGroup) findViewById(R.id.loading);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adaper);


        swipeRefresh = (XRefreshView) findViewById(R.id.swipe_refresh);
        createFolder = (TextView) findViewById(R.id.tv_baidu_create_folder_btn);
        createFolder.setOnClickListener(this);
        btnSelect = (Button) findViewById(R.id.btn_baidu_select);
        btnSelect.setOnClickListener(this);
        swipeRefresh.setXRefreshViewListener(new XRefreshView.SimpleXRefreshListener() {
            @Override
            public void onRefresh(boolean isPullDown) {
                // Rebuilds the current path from the segments, so {"a","b"} reloads basePath +
                // "/a/b". isRefresh true means the pull header, not the loading overlay, is
                // cleared afterwards.
                if (mFolderArray != null && mFolderArray.length > 0){
                    StringBuilder sb = new StringBuilder();
                    for (int i = 0; i < mFolderArray.length;i++){
                        sb.append("/");
                        sb.append(mFolderArray[i]);
                    }
                    getFiles(basePath+sb.toString(),true);
                }else if (mFolderArray.length == 0){
                    getFiles(basePath,true);
                }
            }
            @Override
            public void onLoadMore(boolean isSlience) {
            }
        });
        // Only pull-down refresh is used; load-more is off, so onLoadMore has nothing to do.
        swipeRefresh.setPullRefreshEnable(true);
        swipeRefresh.setMoveForHorizontal(true);
        swipeRefresh.setPinnedTime(800);
        swipeRefresh.setPullLoadEnable(false);
        back.setOnClickListener(this);

        mRootName = "已选择：来自：AirDisk";

        mPathView = (FolderSelector) findViewById(R.id.et_navigate);

        mPathView.setOnClickListener(new FolderSelector.ItemOnClickListener() {
            @Override
            public void onClick(int idx) {
                // idx -1 is the root entry, other values index mFolderArray. Tapping the last
                // segment, the folder already shown, does nothing.
                if (mFolderArray == null || mFolderArray.length -1 == idx) {
                    return;
                }

                if (idx == -1 && mFolderArray.length != 0){
                    getFiles(basePath,false);
                    return;
                }

                // Joins segments 0 through idx inclusive, so idx 0 with {"a","b"} lists basePath +
                // "/a".
                if (idx != -1 && mFolderArray.length - 1 > idx) {
                    String tempPath = "";
                    for (int i = 0;i <= idx;i++){
                        tempPath = tempPath + "/" + mFolderArray[i];
                    }
                    getFiles(basePath + tempPath,false);
                }
            }
        });

        // Starts at the root with an empty segment array, so the breadcrumb shows only the root
        // name until the first response arrives.
        mFolderArray = new String[]{};
        mPathView.setFoder(mRootName, mFolderArray);

        // These calls must come before the first getFiles. The response handler uses the empty
        // view, and the request reads order and desc.
        initEmptyConfig();
        setOrder();
        getFiles(basePath,false);
        // Registration lets handleFinish close this screen; onDestroy undoes it.
        EventBus.getDefault().register(this);
    }

    public void initEmptyConfig() {

        // Inflated once. Each response only toggles it and resets its icon and text.
        mEmptyLayout = (LinearLayout) mInflater.inflate(R.layout.filemanager_typer_dir_empty, null);
        mEmptyText = (TextView)mEmptyLayout.findViewById(R.id.emptyTextView);
        mEmptyImageView = (ImageView)mEmptyLayout.findViewById(R.id.emptyImageView);

        swipeRefresh.setEmptyView(mEmptyLayout);
    }

    // An empty desc makes the list request ask for descending order
    private void setOrder(){
        // baiduSort values 1, 3 and 5 choose name, size and time with desc left empty. Values 2, 4
        // and 6 choose the same fields with desc set non-empty. Any other value falls back to name
        // with an empty desc.
        switch (OkHttpUtils.baiduSort){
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
     * Lists path on an IO thread. On the main thread it then keeps the folders, updates
     * mFolderArray and the breadcrumb, and hands the folders to the adapter. isRefresh decides
     * whether the loading overlay is shown here or the pull-refresh header is the indicator to
     * clear.
     */
    private void getFiles(final String path, final boolean isRefresh) {
        if(!isRefresh) {
            mLoadingView.setVisibility(View.VISIBLE);
        }
       Observable.create(new Observable.OnSubscribe<String>() {
            @Override
            public void call(Subscriber<? super String> subscriber) {
                String encodePath = null;
                try {
                    // Encoding keeps slashes and non-ASCII names intact inside the dir query
                    // value. If encoding throws, encodePath stays null and is sent as such.
                    encodePath = URLEncoder.encode(path,"UTF-8");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                String responseStr;
                Date nowTime = new Date(System.currentTimeMillis());
                // Current time in whole seconds, converted to an int for the time parameter.
                String timestamp = String.valueOf(nowTime.getTime() / 1000);
                int timeStamp =  Integer.valueOf(timestamp).intValue();
                // The two requests differ only in whether desc=1 is appended.
                if ("".equals(desc)) {
                    responseStr = OkHttpUtils.getSync(OkHttpUtils.url +
                            "/rest/2.0/xpan/file?method=list&clienttype=111&channel=airdisk&access_token=" + OkHttpUtils.access_token + "&dir=" + encodePath +
                            "&order="+order+"&desc=1"+"&device_id=" + OkHttpUtils.device_id+"&time="+timeStamp);
                } else {
                    responseStr = OkHttpUtils.getSync(OkHttpUtils.url +
                            "/rest/2.0/xpan/file?method=list&clienttype=111&channel=airdisk&access_token=" + OkHttpUtils.access_token + "&dir=" + encodePath +
                            "&order="+order+"&device_id=" + OkHttpUtils.device_id+"&time="+timeStamp);

                }
                // Emits exactly one response string, then completes. An exception thrown in call
                // is delivered to onError instead.
                subscriber.onNext(responseStr);
                subscriber.onCompleted();
            }
        }).observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers.io()).subscribe(new Subscriber<String>() {
            @Override
            public void onCompleted() {
            }

           @Override
           public void onError(Throwable e) {
               // Clears whichever indicator this request started, then reports the failure.
               if (isRefresh){
                   swipeRefresh.stopRefresh();
               }else {
                   mLoadingView.setVisibility(View.GONE);
               }
               Toast.makeText(BaiduDiskFolderSelect.this, "加载失败", Toast.LENGTH_SHORT).show();
           }

           @Override
            public void onNext(String s) {
                if (isRefresh){
                    swipeRefresh.stopRefresh();
                }else {
                    mLoadingView.setVisibility(View.GONE);
                }
                JSONObject jsonObject = JSON.parseObject(s);
                // The listing is read from the response's "list" array.
                JSONArray jsonArray = jsonObject.getJSONArray("list");

                if (jsonArray.size() > 0){
                    data.clear();
                    tempData.clear();
                    // Parses every entry. Only those whose isdir is "1" are copied into data.
                    tempData = JSONObject.parseArray(jsonArray.toJSONString(),BaiduNetdiskFile.class);
                    for (BaiduNetdiskFile file:tempData) {
                        if (file.getIsdir().equals("1")){
                            data.add(file);
                        }
                    }

                    if (data.size() > 0){
                        swipeRefresh.enableEmptyView(false);
                        // Segments come from the first entry's path. For example, basePath +
                        // "/a/b/c" becomes "/a/b/c", which splits to {"","a","b","c"}.
                        // copyOfRange(1, length-1) then drops the leading empty string and the
                        // entry's own name, leaving {"a","b"}.
                        String[] array = (tempData.get(0).getPath().replace(basePath,"")).split("/");
                        mFolderArray = Arrays.copyOfRange(array,1,array.length-1);
                    }else {
                        swipeRefresh.enableEmptyView(true);
                        mEmptyImageView.setImageResource(R.drawable.list_empty_icon);
                        mEmptyText.setText(R.string.DM_No_File);

                        // With no folders, the segments come from the requested path. basePath +
                        // "/a" splits to {"","a"} and gives {"a"}. At the root the remainder is
                        // "", which splits to {""}, so the range is empty.
                        String[] array = path.replace(basePath,"").split("/");
                        mFolderArray = Arrays.copyOfRange(array,1,array.length);

                    }


                }else {
                    // An empty list clears data, so the adapter shows nothing and the empty view
                    // appears.
                    data.clear();
                    swipeRefresh.enableEmptyView(true);
                    mEmptyImageView.setImageResource(R.drawable.list_empty_icon);
                    mEmptyText.setText(R.string.DM_No_File);
                    String[] array = path.replace(basePath,"").split("/");
                    mFolderArray = Arrays.copyOfRange(array,1,array.length);
                }

                // The breadcrumb and the list are updated together from the state built above.
                mPathView.setFoder(mRootName, mFolderArray);



                adaper.setData(data);
            }
        });

    }
    @Override
    public int getLayoutId() {
        return R.layout.activity_baidu_disk_select;
    }


    @Override
    public void onBackPressedSupport() {
        // Goes to the parent by joining all but the last segment. One level deep that join is
        // empty, so the root is reloaded; at the root the activity finishes.
        if (mFolderArray != null && mFolderArray.length>0) {
                StringBuilder sb = new StringBuilder();
                for (int i = 0; i < mFolderArray.length -1;i++){
                    sb.append("/");
                    sb.append(mFolderArray[i]);
                }
                if (sb.toString().equals("")){
                    getFiles(basePath,false);
                }else {

                    getFiles(basePath+sb.toString(),false);
                }
        }else {
            finish();
        }
    }

    @Override
    public Object newP() {
        return null;
    }

    UDiskEditTextDialog mUDiskEditTextDialog;
    @Override
    public void onClick(View v) {
        // Back finishes without a result. Select computes folderPath first and returns it with
        // RESULT_OK.
        switch (v.getId()){
            case R.id.tv_baidu_create_folder_btn:
                showCreateFolderDialog();
                break;
            case R.id.layout_back:
                finish();
                break;
            case R.id.btn_baidu_select:
                getFolderPath();
                System.out.println("BaiduDiskFolderSelect folderPath== " +folderPath);
                Intent intent = new Intent();
                intent.putExtra("folderPath",folderPath);
                setResult(RESULT_OK,intent);
                finish();
                break;
        }
    }


    /**
     * Joins every segment under basePath, so {"a","b"} gives basePath + "/a/b" and an empty array
     * gives basePath.
     */
    private void getFolderPath(){
        StringBuilder sb = new StringBuilder();
        if (mFolderArray != null && mFolderArray.length > 0) {

            for (int i = 0; i<=mFolderArray.length - 1;i++){
                sb.append("/");
                sb.append(mFolderArray[i]);
            }
            folderPath = basePath+sb.toString();
        }else {
            folderPath = basePath ;
        }
    }

    private void showCreateFolderDialog() {

        // Any dialog still showing is dismissed before a new one replaces the reference.
        if (mUDiskEditTextDialog != null && mUDiskEditTextDialog.isShowing()) {
            mUDiskEditTextDialog.dismiss();
            mUDiskEditTextDialog = null;
        }
        mUDiskEditTextDialog = new UDiskEditTextDialog(this, UDiskEditTextDialog.TYPE_TWO_BUTTON);
        mUDiskEditTextDialog.setTitleContent(getString(R.string.DM_Task_Build_NewFolder));
        mUDiskEditTextDialog.setLeftBtn(getString(R.string.DM_Control_Cancel), null);
        // Names are trimmed; a blank name shows a warning and keeps the dialog open. Otherwise the
        // new path is built under the current folder.
        mUDiskEditTextDialog.setRightBtn(getString(R.string.DM_Update_Sure), (dialog, which) -> {
            String name = mUDiskEditTextDialog.getEditContent().trim();
            if (TextUtils.isEmpty(name)) {
                mUDiskEditTextDialog.showWarnText(R.string.DM_More_Rename_No_Enpty);
            } else {
                StringBuilder sb = new StringBuilder();
                String createFolderPath;
                if (mFolderArray != null && mFolderArray.length > 0) {

                    for (int i = 0; i<=mFolderArray.length - 1;i++){
                        sb.append("/");
                        sb.append(mFolderArray[i]);
                    }
                    // Guarantees one separator before the name, so segments {"a"} and name "x"
                    // give basePath + "/a/x".
                    if (!sb.toString().endsWith("/")){
                        sb.append("/");
                    }

                     createFolderPath = basePath+sb.toString()+name;
                }else {
                    createFolderPath = basePath + "/" + name;
                }
                createFolder(createFolderPath);
            }
        });
        mUDiskEditTextDialog.show();
        // The edit field is focused and the keyboard raised only after show, once the dialog's
        // views are on screen.
        mUDiskEditTextDialog.getEditTextView().setFocusable(true);
        mUDiskEditTextDialog.getEditTextView().setFocusableInTouchMode(true);
        mUDiskEditTextDialog.getEditTextView().requestFocus();
        mUDiskEditTextDialog.getEditTextView().pullUpKeyboard();
    }

    private void createFolder(String path) {
        System.out.println("BaiduDiskFolderSelect createFolderPath== " +path);
        // Form fields sent to the create call: size 0 and isdir 1 describe an empty directory at
        // path.
        Map<String, String> formParams = new HashMap<String, String>();
        formParams.put("path",path);
        formParams.put("size","0");
        formParams.put("isdir","1");
        Observable.create(new Observable.OnSubscribe<String>() {
            @Override
            public void call(Subscriber<? super String> subscriber) {
                // Blocking POST on the IO thread; the callbacks below run on the main thread.
                String responseStr = OkHttpUtils.postSync(OkHttpUtils.url +
                        "/rest/2.0/xpan/file?method=create&access_token=" + OkHttpUtils.access_token,formParams);
                subscriber.onNext(responseStr);
            }
        }).observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers.io()).subscribe(new Subscriber<String>() {
            @Override
            public void onCompleted() {
            }

            @Override
            public void onError(Throwable e) {
                Toast.makeText(BaiduDiskFolderSelect.this,getString(R.string.DM_Task_Build_Failed),Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onNext(String s) {
                Toast.makeText(BaiduDiskFolderSelect.this,getString(R.string.DM_Fileexplore_Operation_NewFolder_Success),Toast.LENGTH_SHORT).show();
                // After success the current folder is listed again so the new folder appears.
                // getFolderPath refreshes folderPath from mFolderArray first.
                getFolderPath();
                getFiles(folderPath,false);
            }
        });
    }

    /**
     * Runs on the main thread whenever any FinishEvent is posted, closing this screen.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleFinish(FinishEvent finishEvent){
        finish();
    }

    @Override
    protected void onDestroy() {
        // Unregisters to match the registration in initData. The create-folder dialog is dismissed
        // if it is still showing.
        EventBus.getDefault().unregister(this);
        super.onDestroy();

        if (mUDiskEditTextDialog != null && mUDiskEditTextDialog.isShowing()) {
            mUDiskEditTextDialog.dismiss();
            mUDiskEditTextDialog = null;
        }
    }
}
