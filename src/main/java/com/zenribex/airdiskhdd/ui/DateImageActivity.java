/*
 * Shows a folder's pictures as ImageFolder groups in a sticky-header list with pull-to-refresh and
 * load-more, and runs delete, download, copy and vault-encrypt operations on the user's selection.
 * Data comes from a DataImageActivityP that getP() creates on first use: the activity asks it to
 * loadData, and results arrive through onLoadData or onNotifyItemDelete, which refill the shared
 * mPicsUnitList that the FolderImageAdapter draws. The Edit menu item or the adapter's mode
 * callback switches to edit mode. In edit mode, adapter callbacks and select-all keep
 * mSelectedList in step, and the title shows the count. File operations finish in onOperationEnd,
 * which leaves edit mode and removes the files that succeeded; the total removed is sent on RxBus
 * when the activity is destroyed.
 */
package com.zenribex.airdiskhdd.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.andview.refreshview.XRefreshView;
import com.dm.xunlei.udisk.Network.Dialog.AlertDmDialogDefault;
import com.zenribex.airdiskhdd.AttributeTask;
import com.zenribex.airdiskhdd.BaseValue;
import com.zenribex.airdiskhdd.BaseView;
import com.zenribex.airdiskhdd.R;
import com.zenribex.airdiskhdd.adapter.FolderImageAdapter;
import com.zenribex.airdiskhdd.adapter.PopupAdapter;
import com.zenribex.airdiskhdd.event.DelectedDataEvent;
import com.zenribex.airdiskhdd.filemanager.FileOperationService;
import com.zenribex.airdiskhdd.model.ImageFolder;
import com.zenribex.airdiskhdd.model.ImagePagerStatu;
import com.zenribex.airdiskhdd.present.DataImageActivityP;
import com.zenribex.airdiskhdd.setting.VaultSettingActivity;
import com.zenribex.airdiskhdd.ui.imagereader.ImagePagerDialogFragment;
import com.zenribex.airdiskhdd.utils.FileUtil;
import com.zenribex.airdiskhdd.utils.GlideApp;
import com.zenribex.airdiskhdd.utils.SPUtils;
import com.zenribex.airdiskhdd.view.DMPopup;
import com.zenribex.airdiskhdd.view.DMSortDialog;
import com.zenribex.airdiskhdd.view.IFileExplorer;
import com.zenribex.airdiskhdd.view.MessageDialog;
import com.zenribex.dmsdk.RxBus;
import com.zenribex.dmsdk.model.DMFile;
import com.zenribex.dmsdk.model.DMFileCategoryType;
import com.zenribex.dmsdk.model.DMFileSort;
import com.zenribex.dmsdk.model.DMIsOpeningVault;
import com.zenribex.dmsdk.model.DMSupportFunction;
import com.tbruyelle.rxpermissions.RxPermissions;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import rx.functions.Action1;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

public class DateImageActivity extends BaseActionActivity implements IFileExplorer, View.OnClickListener, FolderImageAdapter.OnSelectOrModeChangeListener, ImagePagerDialogFragment.OnImagePagerDialogListener, BaseView<DataImageActivityP> {
    /**
     * Null until getP() first runs; the class reads it only through getP(), which creates and
     * starts it.
     */
    DataImageActivityP mPresenter;
    /**
     * Folder path from the PATH intent extra; initTitleBar takes its last segment as the title, so
     * it must be non-null by the time initViews runs.
     */
    public String mFolderPath;
    private StickyListHeadersListView mList;

    private RelativeLayout normalLayout;
    private TextView mainText;
    private TextView downloadText;
    private TextView copyText;
    private TextView deleteText;
    private View moreImage;
    private RelativeLayout layout_title_more;
    private  View bottomView ;
    private ImageView titlebar_left;
    private TextView selectAllText;
    private FolderImageAdapter mAdapter;
    public XRefreshView swipe_refresh;
    private WindowManager mWindowManager;
    private PopupAdapter mPopupAdapter;
    private DMPopup mPopup;
    private View mLoadingView;
    private View mEmptyLayout;

    /**
     * Current mode, MODE_NORMAL or MODE_EDIT; switchMode(int) returns early when the value already
     * matches, so the adapter and refresh changes happen once per transition.
     */
    private int mMode = MODE_NORMAL;
    protected final static int MODE_NORMAL = 1;
    protected final static int MODE_EDIT = 3;
    /**
     * The same list instance is handed to FolderImageAdapter, so it is changed in place and
     * followed by notifyDataSetChanged, never reassigned.
     */
    public ArrayList<ImageFolder> mPicsUnitList = new ArrayList<ImageFolder>();
    /**
     * Selection kept as a set, so repeated select callbacks for one file count it once;
     * getSelectedFiles copies it into a list.
     */
    public HashSet<DMFile> mSelectedList = new  HashSet<DMFile>();
    /**
     * Running total of files removed by delete or encrypt results during this activity's life,
     * reported once in onDestroy.
     */
    public int deletedCount = 0;

    private Context mContext;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_folder_image);
        // Read before initViews because the title bar is built from this path.
        mFolderPath = getIntent().getStringExtra("PATH");
        initViews();
        // The first load always uses newest-first order, not the stored sort preference that
        // refresh and load-more read.
        reloadItems();
    }

    @Override
    public UploadBaseActivity.UploadType getCurFilrType(){
        // Reports Picture as this screen's upload type.
        return UploadBaseActivity.UploadType.Picture;
    }

    /**
     * Re-runs vault encryption of the current selection; does nothing outside edit mode or when
     * nothing is selected.
     */
    public void reOpera(){
        if (mMode == MODE_EDIT) {
            List<DMFile> files = getSelectedFiles();
            if (files.size() > 0) {
                doFileOperation(FileOperationService.OP_ENCRYPT, files, BaseValue.ValutPath);
            }
        }
    }

    /**
     * Clears the refresh view's load-complete flag so load-more can fire again; onLoadData sets
     * that flag when the presenter reports isComplete.
     */
    public void setLoadUnComplete(){
        if(swipe_refresh.hasLoadCompleted()){
            swipe_refresh.setLoadComplete(false);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Paired with init(this) in onStart, so the two run once per start and stop cycle.
        unInit();
    }

    @Override
    protected void onStart() {
        super.onStart();
        init(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Page analytics start here and end in onPause under the same page name.
        MobclickAgent.onPageStart("DateImageScreen");
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("DateImageScreen");
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onDestroy() {
        // Stops the presenter before the base teardown; if none existed yet, getP() creates and
        // starts one only to stop it.
        getP().stop();
        super.onDestroy();
        // Listeners on RxBus learn how many files left this folder; for example, deletes of 3
        // files and then 1 file send a count of 4.
        if(deletedCount > 0){
            RxBus.getDefault().send(new DelectedDataEvent(DelectedDataEvent.DATA_DELETE, mFolderPath, deletedCount));
        }
        // Dismisses any open vault prompt so it does not outlive the activity's window.
        closePromptDialog();
    }

    private void initViews() {
        mContext = this;
        initListViewConfig();
        mPopupAdapter = new PopupAdapter(this);
        mWindowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        initTitleBar();
        initBottomBar();
        getP().initFunctionListButton();;
    }

    private void initListViewConfig() {
        mList = (StickyListHeadersListView) findViewById(R.id.folder_image_list);
        mLoadingView = findViewById(R.id.loading);
        swipe_refresh = (XRefreshView) findViewById(R.id.swipe_refresh);

        mAdapter = new FolderImageAdapter(this, mPicsUnitList);
        mAdapter.setOnSelectChangeListener(this);
        mList.setAdapter(mAdapter);

        // Pauses Glide requests while a finger drags the list and resumes them on any other state,
        // fling and idle included; sIsScrolling makes each change call Glide only once.
        mList.setOnScrollListener(new AbsListView.OnScrollListener() {
            private volatile boolean sIsScrolling = false;

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                if (scrollState == OnScrollListener.SCROLL_STATE_TOUCH_SCROLL) {
                    if (!sIsScrolling) {
                        //此时开始滚动操作
                        //暂停Glide加载任务

                        GlideApp.with(mContext).pauseRequests();
                        System.out.println("tsettset pauseRequests");
                    }
                    sIsScrolling = true;
                } else {
                    if (sIsScrolling) {
                        //此时停止滚动操作
                        //恢复Glide加载任务
                        GlideApp.with(mContext).resumeRequests();
                        System.out.println("tsettset resumeRequests");
                    }
                    sIsScrolling = false;
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            }
        });

        swipe_refresh.setXRefreshViewListener(new XRefreshView.SimpleXRefreshListener() {
            @Override
            public void onRefresh(boolean isPullDown) {
                // A pull-down refresh reloads the first page using the stored sort preference,
                // with newest-first as the fallback.
                int sortValue = SPUtils.get(DateImageActivity.this, "DMFILE_SORT_KEY", DMFileSort.SORT_TYPE_TIME_DESC);
                getP().loadData(false, sortValue);
            }

            @Override
            public void onLoadMore(boolean isSilence) {
                int sortValue = SPUtils.get(DateImageActivity.this, "DMFILE_SORT_KEY", DMFileSort.SORT_TYPE_TIME_DESC);
                // Same sort lookup as refresh, with the first argument set to mark a load-more
                // request.
                getP().loadData(true, sortValue);
            }
        });
        swipe_refresh.setPullRefreshEnable(true);
        swipe_refresh.setPullLoadEnable(true);
        swipe_refresh.setAutoLoadMore(true);
        swipe_refresh.setMoveForHorizontal(false);
        swipe_refresh.setPinnedTime(800);
        swipe_refresh.setHideFooterWhenComplete(false);
        // Inflated without a parent; the refresh view shows it through enableEmptyView when there
        // are no groups.
        mEmptyLayout = ((LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.filemanager_typer_dir_empty, null);
        swipe_refresh.setEmptyView(mEmptyLayout);
    }

    private void initTitleBar() {
        FrameLayout back = (FrameLayout) findViewById(R.id.layout_back);
        titlebar_left =  (ImageView) findViewById(R.id.titlebar_left);
        titlebar_left.setImageResource(R.drawable.dm_lib_wifi_back_btn_bg_selector);
        back.setOnClickListener(this);
        normalLayout = (RelativeLayout) findViewById(R.id.layout_normal);
        normalLayout.setVisibility(View.VISIBLE);
        selectAllText = (TextView) findViewById(R.id.text_selectall);
        selectAllText.setOnClickListener(this);
        mainText = (TextView) findViewById(R.id.titlebar_title);
        // The title is the last path segment, so a path of /data/Photos gives Photos; a path with
        // no slash gives lastIndexOf -1, and the whole path is shown.
        mainText.setText(mFolderPath.substring(mFolderPath.lastIndexOf("/") + 1));
        // Search is not offered on this screen.
        findViewById(R.id.layout_search).setVisibility(View.GONE);
        layout_title_more = (RelativeLayout) findViewById(R.id.layout_title_more);
        layout_title_more.setOnClickListener(this);
    }

    private void initBottomBar() {
        bottomView = findViewById(R.id.bottom);
        downloadText = (TextView) findViewById(R.id.op_download);
        downloadText.setOnClickListener(this);
        copyText = (TextView) findViewById(R.id.op_encryed);
        copyText.setOnClickListener(this);
        deleteText = (TextView) findViewById(R.id.op_delete);
        deleteText.setOnClickListener(this);
        moreImage = findViewById(R.id.op_more);
        moreImage.setOnClickListener(this);
    }

    /**
     * Shows or hides the encrypt button in the bottom bar.
     */
    public void onCopyTxtShow(boolean show){
        copyText.setVisibility(show?View.VISIBLE:View.GONE);
    }
    @Override
    public void onOperationEnd(int opt, Object object) {
        switchMode(false);
        if (opt == FileOperationService.DELETE_FINISHED
                || opt == FileOperationService.ENCRYPTED_FINISHED) {
            // For these two results the object is cast to OperationResult; its successList holds
            // the files reported as succeeded.
            FileOperationService.OperationResult operationResult = (FileOperationService.OperationResult) object;
            removeItems(operationResult.successList, opt);
        }
    }

    @Override
    public void removeItems(List<DMFile> list, int operation) {
        // Null or empty input changes nothing, not even the deleted count.
        if (list != null && list.size() > 0) {
            deletedCount +=list.size();
            // A single file goes to the path-based presenter call; several files go to the
            // list-based one.
            if (list.size() == 1) {
                getP().notifyItemDelete(list.get(0).mPath);
            }else{
                getP().notifyItemDelete(list);
            }
            // If the full-screen image pager opened from the adapter is showing, it is told to
            // redraw so it stops showing the removed images.
            if(mAdapter.imagePagerDialogFragment != null && mAdapter.imagePagerDialogFragment.getDialog() != null && mAdapter.imagePagerDialogFragment.getDialog().isShowing()){
                mAdapter.imagePagerDialogFragment.updateView();
            }
        }
    }

    /**
     * Replaces the groups with the presenter's post-delete result; a null or empty result clears
     * the list.
     */
    public void onNotifyItemDelete(ArrayList<ImageFolder> ret) {
        mPicsUnitList.clear();
        if (ret != null && ret.size() > 0) {
            mPicsUnitList.addAll(ret);
        }
        mAdapter.notifyDataSetChanged();
        if(mPicsUnitList != null && mPicsUnitList.size() > 0){
            swipe_refresh.enableEmptyView(false);
        }else{
            // When the last image is gone, the empty view is shown and a refresh is started.
            swipe_refresh.enableEmptyView(true);
            swipe_refresh.startRefresh();
        }
    }

    @Override
    public void switchMode(int mode) {
        if (mMode == mode)
            return;
        mMode = mode;
        if (mMode == MODE_NORMAL) {
            swipe_refresh.setPullRefreshEnable(true);
        } else if (mMode == MODE_EDIT) {
            swipe_refresh.setPullRefreshEnable(false);
        }
        mAdapter.setmMode(mMode == MODE_EDIT ? FolderImageAdapter.Mode.MODE_EDIT : FolderImageAdapter.Mode.MODE_NORMAL);
        // Resets the select-all toggle label, which onClick compares against to decide between
        // selecting and unselecting.
        selectAllText.setText(R.string.DM_Control_Select);
        unselectAll();
    }

    @Override
    public void selectAll() {
        // Marks every file in every group and rebuilds mSelectedList from them, then shows the
        // count; groups of 4 and 6 images show 10.
        setListSelected(true);
        mAdapter.notifyDataSetChanged();
        mainText.setText(String.format(getResources().getString(R.string.DM_Navigation_Upload_Num), String.valueOf(getSelectedFiles().size())));
    }

    @Override
    public void unselectAll() {
        // Clears the per-file selected flags and mSelectedList together, and shows a count of 0.
        setListSelected(false);
        mAdapter.notifyDataSetChanged();
        mainText.setText(String.format(getResources().getString(R.string.DM_Navigation_Upload_Num), "0"));
    }

    /**
     * Keeps the per-file selected flags, which the adapter draws, in step with mSelectedList: the
     * set is emptied first and is refilled with every file only when selecting.
     */
    private void setListSelected(boolean isChoose) {
        if (mPicsUnitList != null || mPicsUnitList.size() > 0) {
            System.out.println("test removeAll");
            mSelectedList.clear();
            for (int i = 0; i < mPicsUnitList.size(); i++) {
                ImageFolder mPictrueGroup = mPicsUnitList.get(i);
                for (int j = 0; j < mPictrueGroup.list.size(); j++) {
                    mPictrueGroup.list.get(j).selected = isChoose;
                }
                if(isChoose){
                    mSelectedList.addAll(mPictrueGroup.list);
                }
            }
        }
    }

    @Override
    public List<DMFile> getSelectedFiles() {
        // Returns a copy, so callers can keep or change it without affecting the live selection.
        return new ArrayList<DMFile>(mSelectedList);
    }

    @Override
    public void reloadItems() {
        // The loading view stays visible until onLoadData hides it.
        mLoadingView.setVisibility(View.VISIBLE);
        getP().loadData(false, DMFileSort.SORT_TYPE_TIME_DESC);
    }

    public void reloadItems(int sortType) {
        mLoadingView.setVisibility(View.VISIBLE);
        getP().loadData(false, sortType);
    }

    @Override
    public void OnSelectChange(List<DMFile> selectedList, boolean isSelected) {
        if(isSelected){
            mSelectedList.addAll(selectedList);
        }else{
            mSelectedList.removeAll(selectedList);
        }
        setSelectedNumber(mSelectedList.size());
    }

    @Override
    public void OnModeChange(FolderImageAdapter.Mode mode) {
        // The adapter can enter edit mode itself; going through switchMode(boolean) also updates
        // the title bar and the bottom bar.
        switchMode(mode == FolderImageAdapter.Mode.MODE_EDIT);
    }

    public void setSelectedNumber(int number) {
        mainText.setText(String.format(getResources().getString(R.string.DM_Navigation_Upload_Num), String.valueOf(number)));
    }

    @Override
    public void OnImagePagerClick(ImagePagerStatu statu) {
        if (statu.op == ImagePagerStatu.OP_DELETE) {
            doFileOperation(FileOperationService.OP_DELETE, statu.selectList);
        } else if (statu.op == ImagePagerStatu.OP_DOWNLOAD) {
            doFileOperation(FileOperationService.OP_DOWNLOAD, statu.selectList);
        } else if (statu.op == ImagePagerStatu.OP_UPLOAD) {
            doFileOperation(FileOperationService.OP_COPY, statu.selectList, statu.dest);
        } else if (statu.op == ImagePagerStatu.OP_SHARE) {
            shareFile(statu.selectList.get(0));
        } else if (statu.op == ImagePagerStatu.OP_DELETE_NO_REFRESH) {
            doFileOperation(FileOperationService.OP_PRIVATE_DELETE, statu.selectList);
        }
    }

    @Override
    public DataImageActivityP newP() {
        return new DataImageActivityP();
    }

    /**
     * Creates and starts the presenter on the first call and returns the same instance afterwards.
     */
    protected DataImageActivityP getP() {
        if(mPresenter == null){
            mPresenter = newP();
            if(mPresenter != null){
                mPresenter.start(this);
            }
        }
        return mPresenter;
    }

    public void onLoadData(DataImageActivityP.DataList dataList){
        // A null or empty page keeps the groups already shown; otherwise the list is replaced, not
        // appended to, even when isAdd is set.
        if(dataList.list != null && dataList.list.size() > 0){
            mPicsUnitList.clear();
            mPicsUnitList.addAll(dataList.list);
        }

        // Once the presenter reports completion, the footer stops asking for more pages until
        // setLoadUnComplete clears the flag.
        if(dataList.isComplete){
            swipe_refresh.setLoadComplete(true);
        }
        // A load-more result stops the footer animation only while more data remains; a first-page
        // result always ends the pull-down refresh.
        if(dataList.isAdd){
            if(!dataList.isComplete){
                swipe_refresh.stopLoadMore();
            }
        }else{
            swipe_refresh.stopRefresh();
        }
        mAdapter.notifyDataSetChanged();
        mLoadingView.setVisibility(View.GONE);
        if(mPicsUnitList != null && mPicsUnitList.size() > 0){
            swipe_refresh.enableEmptyView(false);
        }else{
            swipe_refresh.enableEmptyView(true);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.item_edit:
                // Edit and sort come from the title popup, which is dismissed before acting.
                titlePopup.dismiss();
                switchMode(true);
                break;
            case R.id.item_sort:
                titlePopup.dismiss();
                showSortDialog();
                break;
            case R.id.layout_back:
                // Back closes the screen only in normal mode; in edit mode it only leaves editing,
                // the same as onKeyDown.
                if (mMode == MODE_NORMAL) {
                    finish();
                } else {
                    switchMode(false);
                }
                break;
            case R.id.layout_title_more:
                showTitleDialog();
                break;
            case R.id.op_delete:
                doFileOperation(FileOperationService.OP_DELETE);
                break;
            case R.id.op_download:
                // Downloading writes to local storage, so storage permissions are requested first;
                // if they are denied, only a toast is shown.
                new RxPermissions(this).request("android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.READ_EXTERNAL_STORAGE").subscribe(new Action1<Boolean>(){
                    @Override
                    public void call(Boolean aBoolean) {
                        if(aBoolean){
                            doFileOperation(FileOperationService.OP_DOWNLOAD);
                        }else{
                            Toast.makeText(DateImageActivity.this,R.string.DM_No_Permission_On_Android_6,Toast.LENGTH_LONG).show();
                        }
                    }
                });
                break;
            case R.id.op_encryed:
                // This button opens the destination picker through onCopyTo with the current
                // selection.
                List<DMFile> files = getSelectedFiles();
                onCopyTo(files);
                break;
            case R.id.op_more:
                showMoreDialog();
                break;
            case R.id.text_selectall:
                // The toggle's state is its label: while it reads Select, a tap selects everything
                // and flips the label to Uncheck All.
                if (selectAllText.getText().equals(getString(R.string.DM_Control_Select))) {
                    selectAllText.setText(R.string.DM_Control_Uncheck_All);
                    selectAll();
                } else {
                    selectAllText.setText(R.string.DM_Control_Select);
                    unselectAll();
                }
                break;
        }
    }

    private DMPopup titlePopup;
    private void showTitleDialog() {
        // A second tap closes the open title popup instead of stacking another one.
        if(titlePopup!=null&&titlePopup.isShowing()){
            titlePopup.dismiss();
        }else{
            titlePopup = new DMPopup(this, 1);
            View contentView = LayoutInflater.from(this).inflate(R.layout.popup_operation, null);
            TextView editText = (TextView) contentView.findViewById(R.id.item_edit);
            TextView newText = (TextView) contentView.findViewById(R.id.item_newfolder);
            TextView sortText = (TextView) contentView.findViewById(R.id.item_sort);
            editText.setOnClickListener(this);
            sortText.setOnClickListener(this);

            // New folder is never offered here, and sort is offered only when the device reports
            // classify support.
            newText.setVisibility(View.GONE);
            if(!DMSupportFunction.isSupportClassify(BaseValue.supportFucntion)){
                sortText.setVisibility(View.GONE);
            }

            ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT);
            contentView.setLayoutParams(params);
            titlePopup.addView(contentView);
            titlePopup.show(layout_title_more);
        }
    }

    private void showSortDialog() {
        // Name and size sorting are hidden, so only the remaining sort choices are offered.
        DMSortDialog sortDialog = new DMSortDialog(new DMSortDialog.Builder(this).showName(false).showSize(false).setType(DMSortDialog.TYPE_TWO_BUTTON));
        sortDialog.setTitleContent(getString(R.string.DM_File_Sort));
        sortDialog.setLeftBtn(getString(R.string.DM_SetUI_Cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });

        sortDialog.setRightBtn(getString(R.string.DM_SetUI_Confirm), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Confirm reloads with the value stored under DMFILE_SORT_KEY, the same key that
                // refresh and load-more read.
                int sortValue = SPUtils.get(DateImageActivity.this, "DMFILE_SORT_KEY", DMFileSort.SORT_TYPE_TIME_DESC);
                reloadItems(sortValue);
            }
        });
        sortDialog.show();
    }

    /**
     * 文件操作
     */
    public void doFileOperation(int op) {
        // The selection is copied here, so the delete confirm button acts on the files that were
        // selected when the delete button was tapped, even if the selection changes while the
        // dialog is open.
        List<DMFile> list = getSelectedFiles();
        if (op != 5 && list.size() == 0) {
            Toast.makeText(this, R.string.DM_FileOP_Warn_Select_File, Toast.LENGTH_SHORT).show();
        } else {
            // Only delete asks for confirmation; every other operation starts at once through the
            // two-argument doFileOperation.
            if(op==FileOperationService.OP_DELETE){
                MessageDialog builder = new MessageDialog(this);
                builder.setTitleContent(getString(R.string.DM_Task_Delete));
                builder.setMessage(getString(R.string.DM_Remind_Operate_Delete_File));
                builder.setLeftBtn(getString(R.string.DM_Control_Cancel), new DialogInterface.OnClickListener(){
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                });
                builder.setRightBtn(getString(R.string.DM_Update_Sure), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        doFileOperation(op, list);
                    }
                });
                builder.show();
            }else{
                doFileOperation(op, list);
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean result;
        // Hardware back leaves edit mode instead of closing the activity; other keys, and back in
        // normal mode, go to the base class.
        if (keyCode == KeyEvent.KEYCODE_BACK && mMode == MODE_EDIT) {
            switchMode(false);
            result = true;
        } else {
            result = super.onKeyDown(keyCode, event);
        }
        return result;
    }

    public void switchMode(boolean bEdit) {
        // Sets the views, then delegates to switchMode(int); the title text is set afterwards
        // because unselectAll, called inside it, writes a count into the same view.
        if (bEdit) {
            bottomView.setVisibility(View.VISIBLE);
            selectAllText.setVisibility(View.VISIBLE);
            titlebar_left.setImageResource(R.drawable.sel_upload_close);
            normalLayout.setVisibility(View.GONE);
            switchMode(MODE_EDIT);
            mainText.setText(String.format(getResources().getString(R.string.DM_Navigation_Upload_Num), "0"));
        } else {
            bottomView.setVisibility(View.GONE);
            selectAllText.setVisibility(View.GONE);
            titlebar_left.setImageResource(R.drawable.dm_lib_wifi_back_btn_bg_selector);
            normalLayout.setVisibility(View.VISIBLE);
            switchMode(MODE_NORMAL);
            mainText.setText(mFolderPath.substring(mFolderPath.lastIndexOf("/") + 1));
        }
    }

    private void showMoreDialog() {
        // Toggles like the title popup; with nothing selected it only shows a warning.
        if(mPopup!=null&&mPopup.isShowing()){
            mPopup.dismiss();
        }else{
            final List<DMFile> files = getSelectedFiles();
            if(files.size() == 0){
                Toast.makeText(this, R.string.DM_FileOP_Warn_Select_File, Toast.LENGTH_SHORT).show();
            }else{
                mPopup = new DMPopup(this, 1);
                View contentView = LayoutInflater.from(this).inflate(R.layout.popup_content, null);
                ListView listView = (ListView) contentView.findViewById(R.id.pop_list);
                // Menu entries are matched back by their localized text, so the labels built in
                // getPopData and the comparisons below must use the same string resources.
                final List<String> mdata = getPopData(files);
                mPopupAdapter.setData(mdata);
                listView.setAdapter(mPopupAdapter);
                listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        // Open, share and rename act on the first selected file; getPopData offers
                        // them only when exactly one file is selected.
                        if(mdata.get(position).equals(getString(R.string.DM_Task_Open_By))){
                            onClickThirdParty(files.get(0));
                        }else if(mdata.get(position).equals(getString(R.string.DM_Task_Share))){
                            onClickShare(files.get(0));
                        }else if(mdata.get(position).equals(getString(R.string.DM_Task_Rename))){
                            onClickRename(files.get(0));
                        }else if(mdata.get(position).equals(getString(R.string.DM_Task_Details))){
                            onClickDetail(files);
                        }else if(mdata.get(position).equals(getString(R.string.DM_Task_File_Hide))||mdata.get(position).equals(getString(R.string.DM_Task_File_Unhide))){
                        }else if(mdata.get(position).equals(getString(R.string.DM_Task_Copy))){
                            onCopyTo(files);
                        }else if(mdata.get(position).equals(getString(R.string.DM_Task_File_Encrypted))){
                            if (files.size() == 0) {
                                Toast.makeText(DateImageActivity.this, R.string.DM_FileOP_Warn_Select_File, Toast.LENGTH_SHORT).show();
                                return;
                            } else {
                                getP().encryptedFiles(files);
                            }
                        }
                        mPopup.dismiss();
                    }
                });
                // The popup is half the display width, for example 540 px on a screen 1080 px
                // wide; integer division drops the half pixel on odd widths.
                ViewGroup.LayoutParams params = new ViewGroup.LayoutParams((mWindowManager.getDefaultDisplay().getWidth()*1/2),ViewGroup.LayoutParams.WRAP_CONTENT);
                contentView.setLayoutParams(params);
                mPopup.addView(contentView);
                mPopup.show(findViewById(R.id.bottom));
            }
        }
    }

    private void onCopyTo(List<DMFile> files) {
        // The files reach the picker through a static field on FileOperationService rather than
        // through the intent, so only one pending selection exists at a time.
        FileOperationService.selectedList = files;
        Intent cpintent = new Intent(this, PathSelectActivity.class);
        cpintent.putExtra("OP", 0);
        startActivity(cpintent);
    }

    protected void onClickThirdParty(DMFile file) {
        // Files with mLocation 1 that are pictures, or e-books other than .txt, are downloaded
        // first with DOWN_TO_OPEN; anything else goes straight to FileUtil.thirdPartOpen.
        if(file.getType() == DMFileCategoryType.E_BOOK_CATEGORY && file.mLocation == 1 && !file.mPath.toLowerCase().endsWith(".txt")){
            downloadFileToDO(this, file, DOWN_TO_OPEN);
        }else if(file.getType() == DMFileCategoryType.E_PICTURE_CATEGORY && file.mLocation == 1){
            downloadFileToDO(this, file, DOWN_TO_OPEN);
        }else{
            FileUtil.thirdPartOpen(file, this);
        }
    }

    protected void onClickShare(DMFile file) {
        shareFile(file);
    }

    private void onClickRename(DMFile file) {
        renameFile(file);
    }

    protected void onClickDetail(List<DMFile> files) {
        AttributeTask mAttributeTask = null;
        // One file uses the single-file AttributeTask constructor and several files use the list
        // constructor; either task runs on the shared AttributeTask executor.
        if (files.size() == 1)
            mAttributeTask = new AttributeTask(this, files.get(0));
        else
            mAttributeTask = new AttributeTask(this, files);
        mAttributeTask.executeOnExecutor(AttributeTask.threadPoolExecutor);
    }

    /**
     * 获取pop数据
     */
    private List<String> getPopData(List<DMFile> files) {
        // Builds the more-menu labels in display order; one non-hidden picture on a model other
        // than Q1 or Q2 with file-hide support yields Copy, Encrypt, Hide, Open By, Share, Rename,
        // Details, while several files yield three entries ending in Details.
        List<String> data = new ArrayList<>();
        data.add(getString(R.string.DM_Task_Copy));
        if(BaseValue.model.equals("Q1")||BaseValue.model.equals("Q2")){
            data.add(getString(R.string.DM_Task_Copy));
        }else{
            data.add(getString(R.string.DM_Task_File_Encrypted));
        }
        if (files.size() == 1) {
            if(DMSupportFunction.isSupportFileHide(BaseValue.supportFucntion)){
                if(files.get(0).mHidden){
                    data.add(getString(R.string.DM_Task_File_Unhide));
                }else{
                    data.add(getString(R.string.DM_Task_File_Hide));
                }
            }
            if (files.get(0).isDir) {
                data.add(getString(R.string.DM_Task_Rename));
                data.add(getString(R.string.DM_Task_Details));
            } else {
                data.add(getString(R.string.DM_Task_Open_By));
                data.add(getString(R.string.DM_Task_Share));
                data.add(getString(R.string.DM_Task_Rename));
                data.add(getString(R.string.DM_Task_Details));
            }
        } else if (files.size() > 1) {
            data.add(getString(R.string.DM_Task_Details));
        }
        return data;
    }

    /**
     * A null result shows the unsupported-vault prompt; a result with errorCode 0 and isOpen
     * encrypts the files into BaseValue.ValutPath; any other result asks the user to open the
     * vault settings.
     */
    public void onEncryptedFiles(DMIsOpeningVault ret,List<DMFile> files){
        if(ret!=null){
            if(ret.errorCode == 0 && ret.isOpen){
                doFileOperation(FileOperationService.OP_ENCRYPT, files, BaseValue.ValutPath);
            }else{
                showVaultSwitchDialog();//加密箱已关闭
            }
        }else{
            showUnSupportVaultDialog();//不支持加密箱
        }
    }

    /**
     * Holds the vault prompt currently shown, so onDestroy can close it through closePromptDialog.
     */
    private Dialog promptDialog;
    public void showUnSupportVaultDialog(){
        // Closes any earlier prompt first so that only one is referenced.
        closePromptDialog();
        String midStr = getString(R.string.DM_Control_Know);
        String []array = {midStr};
        String content = getString(R.string.DM_Set_SecureVault_FW_Not_Available);
        // One-button prompt; only the negative callback does anything, and it cancels the dialog.
        promptDialog = AlertDmDialogDefault.prompt(this, content, null, new AlertDmDialogDefault.OnPromptListener(){

            @Override
            public void onPromptPositive() {}

            @Override
            public void onPromptNegative() {
                promptDialog.cancel();
            }

            @Override
            public void onPromptMid() {}

        }, array, 1);
    }

    protected void showVaultSwitchDialog() {
        String rightStr = getString(R.string.DM_Access_Vault_Notset_Open_Toset);
        String leftStr = getString(R.string.DM_Access_Vault_Notset_Open_Giveup);
        String[]array = {leftStr, rightStr};
        String content = getString(R.string.DM_Access_Vault_Notset_Open);
        // Two-button prompt: the positive callback cancels it and opens VaultSettingActivity, and
        // the negative callback only cancels.
        promptDialog = AlertDmDialogDefault.prompt(this, content, null, new AlertDmDialogDefault.OnPromptListener() {

            @Override
            public void onPromptPositive() {
                promptDialog.cancel();
                Intent mIntent = new Intent(mContext, VaultSettingActivity.class);
                mContext.startActivity(mIntent);
            }

            @Override
            public void onPromptNegative() {
                promptDialog.cancel();
            }

            @Override
            public void onPromptMid() {}

        }, array, 2);
    }

    public void closePromptDialog() {
        // The field is cleared only when the dialog is showing; a hidden or cancelled dialog keeps
        // its reference until the next prompt replaces it.
        if (promptDialog != null && promptDialog.isShowing()) {
            promptDialog.dismiss();
            promptDialog = null;
        }
    }

}
