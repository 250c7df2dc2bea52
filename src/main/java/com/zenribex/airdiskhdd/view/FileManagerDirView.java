/*
 * One page of the file browser. init wires up the adapter, scroll paging, pull-to-refresh, player
 * listeners and an RxBus subscription, and creates the presenter, so it must run before loadFiles
 * or any other call. Loads go through mP.fillDataToList and come back through onFillDataToList or
 * deviceHasPassword. Vault lookups return through onGetVaultPath and archive checks through
 * onHasCompressedPwd. mLoading and mComplete gate further paging. Selection is kept in each
 * DMFile's selected flag inside mFileList, and every change is broadcast as a
 * DirViewStateChangeEvent.
 */
package com.zenribex.airdiskhdd.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.andview.refreshview.XRefreshView;
import com.minolix.aodplayer.api.AodPlayer;
import com.minolix.aodplayer.dialog.MusicPlayerDialog;
import com.minolix.aodplayer.impl.MediaPlayerImpl;
import com.zenribex.airdiskhdd.BaseValue;
import com.zenribex.airdiskhdd.BaseView;
import com.zenribex.airdiskhdd.R;
import com.zenribex.airdiskhdd.utils.MD5Tools;
import com.zenribex.airdiskhdd.adapter.MyFileAdaper;
import com.zenribex.airdiskhdd.db.DMDevicePasswordDB;
import com.zenribex.airdiskhdd.event.MainEditStatu;
import com.zenribex.airdiskhdd.event.PasswordChangeEvent;
import com.zenribex.airdiskhdd.event.PathSelectEventResult;
import com.zenribex.airdiskhdd.event.ReSetAllViewEvent;
import com.zenribex.airdiskhdd.event.SearchEndEvent;
import com.zenribex.airdiskhdd.event.UploadEndEvent;
import com.zenribex.airdiskhdd.event.ZipOperationRefreshEvent;
import com.zenribex.airdiskhdd.filemanager.EditState;
import com.zenribex.airdiskhdd.filemanager.FileManager;
import com.zenribex.airdiskhdd.filemanager.FileOperationHelper;
import com.zenribex.airdiskhdd.filemanager.FileOperationService;
import com.zenribex.airdiskhdd.model.DMDevicePasswordBean;
import com.zenribex.airdiskhdd.model.DirViewStateChangeEvent;
import com.zenribex.airdiskhdd.present.FileManagerDirViewP;
import com.zenribex.airdiskhdd.setting.CheckDiskActivity;
import com.zenribex.airdiskhdd.ui.DiskFixActivity;
import com.zenribex.airdiskhdd.ui.DiskInitActivity;
import com.zenribex.airdiskhdd.ui.FilePager;
import com.zenribex.airdiskhdd.ui.MainFragment;
import com.zenribex.airdiskhdd.ui.ZipAllFileActivity;
import com.zenribex.airdiskhdd.ui.imagereader.ImagePagerDialogFragment;
import com.zenribex.airdiskhdd.utils.NpaLinearLayoutManager;
import com.zenribex.dmsdk.DMSdk;
import com.zenribex.dmsdk.RxBus;
import com.zenribex.dmsdk.model.DMFile;
import com.zenribex.dmsdk.model.DMFileCategoryType;
import com.zenribex.dmsdk.model.DMFilePage;
import com.zenribex.dmsdk.model.DMRet;
import com.zenribex.dmsdk.model.DMStorage;
import com.zenribex.dmsdk.model.DMVaultPath;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import me.yokeyword.fragmentation.base.RecyclerItemCallback;
import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;
import rx.subscriptions.CompositeSubscription;

/**
 * One page of the file browser: a folder listing of the device (root "/" lists the disks and
 * shows the disk status), of the phone's download folder, of an archive, of the vault, or a
 * category listing (videos, music, ...). Pages through the presenter, opens folders and files,
 * keeps the selection of edit mode, and in path-select mode shows folders only.
 */
public class FileManagerDirView extends FrameLayout implements IFileExplorer, BaseView<FileManagerDirViewP>, MyFileAdaper.OnEditStatuListenter {
    /** Folder shown by the dir view that loaded last. */
    public static String curStaticPath = "/";
    /**
     * Bundle key under which the picture viewer receives where it was opened from.
     */
    private static final String IMAGE_FROM = "cn.dm.longsys.library.imagereader.universalimageloader.IMAGE_FROM";

    public String archivePath;
    public String decompressionPwd;
    /**
     * This same list instance is handed to MyFileAdaper. When the page is below its root, the
     * first entry is a synthetic E_XLFILE_UPPER item.
     */
    public final List<DMFile> mFileList = new ArrayList<>();

    private FileManagerDirViewP mP;
    /**
     * Owned by the caller. The RxBus subscription is added to it, so it ends when the caller
     * unsubscribes.
     */
    private CompositeSubscription mSubscriptions;
    private FilePager mPager;
    private int mType;
    private String mRootPath = "/";
    private String mCurPath = "/";
    private int mState = EditState.STATE_NORMAL;
    private boolean mLoading;
    private boolean mComplete;
    private long mAodId;
    private long mPlayerCookie;
    /**
     * Starts at 4, the only value for which showDiskStatus and openDiskStatus show no set-up
     * prompt.
     */
    private int mDiskStatus = 4;
    private int mDiskRepair;
    /**
     * Trimmed paths of the entries listed at the disk root. toUpper jumps straight to "/" from any
     * of them.
     */
    private final Set<String> mStorages = new HashSet<>();
    private Onload mOnload;
    private MyFileAdaper mAdapter;
    private final RecyclerView mList;
    private final XRefreshView mRefresh;
    private final View mEmpty;
    private final TextView mStatus;
    private final CommonWarningTip mTip;
    private UDiskPasswordInputDialog mForcePwdDialog;
    private DecompressionPasswordInputDialog mPwdDialog;
    private final RefreshHeader mHeader = new RefreshHeader();

    public interface Onload {
        void begin();

        void end();
    }

    /** The header above the list: the tip shown while the device's media scan is off. */
    public class RefreshHeader {
        public void showFreshHeaderWarningTip() {
            mTip.alphaShow(getContext().getString(R.string.files_db_scan_off));
        }

        public void hideFreshHeaderWarningTip() {
            mTip.setVisibility(GONE);
        }
    }

    public FileManagerDirView(Context context) {
        this(context, null);
    }

    public FileManagerDirView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.files_dir_view, this, true);
        mList = (RecyclerView) findViewById(R.id.files_list);
        mRefresh = (XRefreshView) findViewById(R.id.files_refresh);
        mEmpty = findViewById(R.id.files_empty);
        mStatus = (TextView) findViewById(R.id.files_status);
        mTip = (CommonWarningTip) findViewById(R.id.files_warning_tip);
        mTip.setCloseBtnListener(() -> mTip.setVisibility(GONE));
        mStatus.setOnClickListener(v -> openDiskStatus());
    }

    @Override
    public FileManagerDirViewP newP() {
        // The presenter takes mType and mSubscriptions, which is why init assigns both before
        // calling newP.
        return new FileManagerDirViewP(mType, mSubscriptions);
    }

    /**
     * rootPath: the folder to start in; null for the type's own root (device "/", the download
     * folder, the archive's top, or the vault folder asked from the device).
     */
    public void init(FilePager pager, int type, CompositeSubscription subscriptions, String rootPath) {
        mPager = pager;
        mType = type;
        mSubscriptions = subscriptions;
        // For archive pages, the archive path and password come from the hosting activity's
        // intent.
        if (type == MainFragment.FILE_TYPE_ZIP) {
            Intent intent = pager.getActivity().getIntent();
            archivePath = intent.getStringExtra(ZipAllFileActivity.DecompressionZipPath);
            decompressionPwd = intent.getStringExtra(ZipAllFileActivity.DecompressionPwd);
        }
        // Example: a download page with a null rootPath starts in the download path. An archive
        // page with archivePath "/d/a.zip" starts at "/d/a.zip/". Every other type starts at "/".
        mRootPath = rootPath != null ? rootPath : type == MainFragment.FILE_TYPE_DOWNLOAD ? FileOperationHelper.getInstance().getDownloadPath()
                : type == MainFragment.FILE_TYPE_ZIP ? archivePath + "/" : "/";
        mCurPath = mRootPath;
        mP = newP();
        mP.start(this);
        mAdapter = new MyFileAdaper(getContext(), this, mFileList, pager, type);
        mAdapter.setRecItemClick(new RecyclerItemCallback<DMFile, RecyclerView.ViewHolder>() {
            @Override
            public void onItemClick(int position, DMFile file, int tag, RecyclerView.ViewHolder holder) {
                onFileClick(file);
            }

            @Override
            public void onItemLongClick(int position, DMFile file, int tag, RecyclerView.ViewHolder holder) {
                onFileLongClick(file);
            }
        });
        mAdapter.setDiskOperationClick(this::onDiskOperation);
        LinearLayoutManager lm = new NpaLinearLayoutManager(getContext());
        mList.setLayoutManager(lm);
        mList.setAdapter(mAdapter);
        // Infinite paging. With 30 items, once the last visible position reaches 29 the next page
        // is requested. This happens only when no load is running, paging is not complete, the
        // page is in normal mode and the list is not empty.
        mList.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                if (!mLoading && !mComplete && mState == EditState.STATE_NORMAL && !mFileList.isEmpty()
                        && lm.findLastVisibleItemPosition() >= mAdapter.getItemCount() - 1) {
                    load(true);
                }
            }
        });
        // Pull-down reloads the first page. Pull-up loading stays off because the scroll listener
        // does the paging.
        mRefresh.setPullRefreshEnable(true);
        mRefresh.setPullLoadEnable(false);
        mRefresh.setXRefreshViewListener(new XRefreshView.SimpleXRefreshListener() {
            @Override
            public void onRefresh(boolean isPullDown) {
                load(false);
            }
        });
        // post queues the adapter refresh on the view's UI thread.
        mAodId = AodPlayer.getInstance().addAodPlayerStatusListener(status -> post(mAdapter::notifyDataSetChanged));
        // The "now playing" mark follows the player: a new song, play and pause.
        mPlayerCookie = AodPlayer.getInstance().attachListener(new MediaPlayerImpl.MusicPlayerListener() {
            @Override
            public void onProgressChanged(String filePath, int totalTime, int curTime) {
            }

            @Override
            public void onPlayFileChanged(String filePath) {
                mAdapter.notifyDataSetChanged();
            }

            @Override
            public void onPlayStateChanged(int playState) {
                mAdapter.notifyDataSetChanged();
            }
        });
        // Events are handled on the main thread.
        subscriptions.add(RxBus.getDefault().toObservable().observeOn(AndroidSchedulers.mainThread()).subscribe(this::onEvent));
    }

    private void onEvent(Object event) {
        // Only device, download and vault pages react. Category, path-select and archive pages
        // ignore bus events.
        boolean folders = mType == MainFragment.FILE_TYPE_AIRDISK || mType == MainFragment.FILE_TYPE_DOWNLOAD || mType == MainFragment.FILE_TYPE_VAULT;
        if (!folders || mP == null) {
            return;
        }
        if (event instanceof ZipOperationRefreshEvent || event instanceof PathSelectEventResult || event instanceof UploadEndEvent) {
            // In edit mode the reload is skipped so the current selection is not wiped.
            if (mState == EditState.STATE_NORMAL) {
                load(false);
            }
        } else if (event instanceof ReSetAllViewEvent) {
            switchMode(EditState.STATE_NORMAL);
            enter(mRootPath);
        } else if (event instanceof SearchEndEvent && mType == MainFragment.FILE_TYPE_AIRDISK) {
            // A finished search jumps to the found folder, but only on the device page.
            switchMode(EditState.STATE_NORMAL);
            enter(((SearchEndEvent) event).folderPath);
        }
    }

    public void setOnloadListener(Onload onload) {
        mOnload = onload;
    }

    public RefreshHeader getSwipeRefresh() {
        return mHeader;
    }

    /**
     * Must be called when the page is discarded, because init registered both listeners on the
     * player singleton.
     */
    public void removeAvodListener() {
        AodPlayer.getInstance().removeAodPlayerStatusListener(mAodId);
        AodPlayer.getInstance().removeListener(mPlayerCookie);
    }

    public void loadFiles() {
        // A vault page rooted at "/" first asks the device for the vault folder. onGetVaultPath
        // then sets that folder as the root and loads it.
        if (mType == MainFragment.FILE_TYPE_VAULT && "/".equals(mRootPath)) {
            mLoading = true;
            if (mOnload != null) {
                mOnload.begin();
            }
            mP.getVaultPath();
        } else {
            load(false);
        }
    }

    /**
     * isAdd true appends the next page. Only a first-page load calls Onload.begin. mLoading stays
     * true until deviceHasPassword, or a failed onGetVaultPath, clears it.
     */
    private void load(boolean isAdd) {
        mLoading = true;
        if (!isAdd && mOnload != null) {
            mOnload.begin();
        }
        // Updated on each load, so the static field holds the folder requested last by any dir
        // view.
        curStaticPath = mCurPath;
        mP.fillDataToList(mCurPath, isAdd);
    }

    private void enter(String path) {
        mCurPath = path;
        // The list jumps back to the top before the new folder is loaded.
        mList.scrollToPosition(0);
        load(false);
    }

    public String getCurPath() {
        return mCurPath;
    }

    private boolean isFolderType() {
        return mType == MainFragment.FILE_TYPE_AIRDISK || mType == MainFragment.FILE_TYPE_PATHSELECT
                || mType == MainFragment.FILE_TYPE_DOWNLOAD || mType == MainFragment.FILE_TYPE_ZIP || mType == MainFragment.FILE_TYPE_VAULT;
    }

    private boolean isDiskRoot() {
        return (mType == MainFragment.FILE_TYPE_AIRDISK || mType == MainFragment.FILE_TYPE_PATHSELECT) && "/".equals(mCurPath);
    }

    /**
     * Drops one trailing slash: "/a/b/" becomes "/a/b", while "/" is left as it is.
     */
    private static String trim(String path) {
        return path.length() > 1 && path.endsWith("/") ? path.substring(0, path.length() - 1) : path;
    }

    public boolean isCanToUpper() {
        // Both sides are trimmed, so "/x/" and "/x" count as the same folder.
        return isFolderType() && !trim(mCurPath).equals(trim(mRootPath));
    }

    public void toUpper() {
        if (!isCanToUpper()) {
            return;
        }
        String cur = trim(mCurPath);
        int slash = cur.lastIndexOf('/');
        // Examples: "/sda1/photos" goes up to "/sda1". "/sda1", when it is in mStorages, goes to
        // "/". "/x" has its slash at index 0 and also goes to "/". On archive pages the parent
        // gets its trailing slash back, so "/d/a.zip/dir/" goes up to "/d/a.zip/".
        String parent = mStorages.contains(cur) || slash <= 0 ? "/" : cur.substring(0, slash);
        if (mType == MainFragment.FILE_TYPE_ZIP) {
            parent += "/";
        }
        // A parent shorter than the root is replaced by the root, so navigation never climbs above
        // it.
        enter(parent.length() < mRootPath.length() ? mRootPath : parent);
    }

    public void onFillDataToList(FileManagerDirViewP.DataList d) {
        // Disk status is read only from a first page at the device root. The password state is
        // requested only on the device page and only when the listing succeeded.
        if (isDiskRoot() && !d.isAdd) {
            showDiskStatus(d);
            if (mType == MainFragment.FILE_TYPE_AIRDISK && d.list != null) {
                mP.getPasswordState(null);
            }
        } else {
            mStatus.setVisibility(GONE);
        }
        deviceHasPassword(d);
    }

    /**
     * Shows a listing result: replaces the list, or appends a further page.
     */
    public void deviceHasPassword(FileManagerDirViewP.DataList d) {
        // Loading state is cleared and Onload.end is called for every result, including appended
        // pages.
        mLoading = false;
        if (mOnload != null) {
            mOnload.end();
        }
        mRefresh.stopRefresh();
        // A failed first page is one whose list is null and not complete; only that case shows a
        // toast.
        if (d.list == null && !d.isComplete && !d.isAdd) {
            Toast.makeText(getContext(), R.string.files_load_failed, Toast.LENGTH_SHORT).show();
        }
        List<DMFile> list = new ArrayList<>();
        if (d.list != null) {
            for (DMFile f : d.list) {
                // Path-select pages keep folders only.
                if (mType != MainFragment.FILE_TYPE_PATHSELECT || f.isDir) {
                    list.add(f);
                }
            }
        }
        // At the disk root, mStorages is refilled from this result's entries.
        if (isDiskRoot()) {
            mStorages.clear();
            for (DMFile f : list) {
                mStorages.add(trim(f.mPath));
            }
        }
        if (d.isAdd) {
            mAdapter.addData(list);
        } else {
            mFileList.clear();
            // The "up" entry is added whenever this page is below its root. On archive pages its
            // path shows the archive's file name in place of its full path: archivePath "/d/a.zip"
            // with current path "/d/a.zip/x/" shows "a.zip/x/".
            if (isCanToUpper()) {
                DMFile upper = new DMFile();
                upper.mType = DMFileCategoryType.E_XLFILE_UPPER;
                upper.mPath = mType == MainFragment.FILE_TYPE_ZIP ? mCurPath.replace(archivePath, archivePath.substring(archivePath.lastIndexOf('/') + 1)) : mCurPath;
                upper.mName = upper.mPath;
                mFileList.add(upper);
            }
            mFileList.addAll(list);
            mAdapter.notifyDataSetChanged();
        }
        // A null list also counts as complete, so the scroll listener stops paging after a failure
        // until a later load succeeds.
        mComplete = d.isComplete || d.list == null;
        updateEmpty();
    }

    private void updateEmpty() {
        // The "up" entry is not counted, and the empty view stays hidden while a disk status text
        // is showing.
        boolean empty = getFiles().isEmpty();
        mEmpty.setVisibility(empty && mStatus.getVisibility() != VISIBLE ? VISIBLE : GONE);
    }

    private void showDiskStatus(FileManagerDirViewP.DataList d) {
        mDiskStatus = d.initStatus;
        mDiskRepair = d.diskRepair;
        int text = 0;
        // The first matching case wins, in this order: not initialised, repairing, repair failed,
        // connected to a PC, read-only.
        if (d.initStatus != 4) {
            text = R.string.DM_Disk_Not_Init_Title;
        } else if (d.diskRepair == 1) {
            text = R.string.DM_MDNS_Repair_Disk_Ing;
        } else if (d.diskRepair == 3) {
            text = R.string.DM_MDNS_Repair_Disk_Fail;
        } else if (d.mountPc) {
            text = R.string.DM_MDNS_Disk_Connect_PC_2;
        } else if (d.rw == 0) {
            text = R.string.files_disk_read_only;
        }
        mStatus.setVisibility(text == 0 ? GONE : VISIBLE);
        if (text != 0) {
            mStatus.setText(text);
        }
    }

    /** A tap on the status opens the disk's set-up screen or its repair screen. */
    private void openDiskStatus() {
        Context c = getContext();
        // Mirrors the first checks of showDiskStatus. For the PC and read-only states, a tap does
        // nothing.
        if (mDiskStatus != 4) {
            Intent intent = new Intent(c, DiskInitActivity.class);
            intent.putExtra(DiskInitActivity.DiskStatuFlag, mDiskStatus);
            c.startActivity(intent);
        } else if (mDiskRepair == 1 || mDiskRepair == 3) {
            Bundle b = new Bundle();
            b.putInt(DiskFixActivity.STATU, mDiskRepair);
            DiskFixActivity.startActivity(c, b);
        }
    }

    private void onDiskOperation(DMStorage storage) {
        String[] items = {getContext().getString(R.string.DM_Settings_More_Settings_Disk_Check_Btn),
                getContext().getString(R.string.DM_Settings_More_Settings_Disk_Eject_Btn)};
        new AlertDialog.Builder(getContext()).setTitle(storage.mName).setItems(items, (d, which) -> {
            Intent intent = new Intent(getContext(), CheckDiskActivity.class);
            // Item 0 starts a disk check; item 1 starts a safe eject.
            intent.putExtra(CheckDiskActivity.TYPE, which == 0 ? CheckDiskActivity.CHECK_DISK : CheckDiskActivity.SAFE_EXIT);
            getContext().startActivity(intent);
        }).show();
    }

    private void onFileClick(DMFile file) {
        boolean upper = file.mType == DMFileCategoryType.E_XLFILE_UPPER;
        // In edit mode a tap toggles the selection, and the "up" entry ignores taps.
        if (mState == EditState.STATE_EDIT) {
            if (upper) {
                return;
            }
            file.selected = !file.selected;
            mAdapter.notifyDataSetChanged();
            sendState();
            return;
        }
        if (upper) {
            toUpper();
            return;
        }
        if (file.isDir) {
            enter(file.mPath);
            return;
        }
        // Path-select and archive pages only navigate folders, so taps on files are ignored.
        if (mType == MainFragment.FILE_TYPE_PATHSELECT || mType == MainFragment.FILE_TYPE_ZIP) {
            return;
        }
        Activity activity = mPager.getActivity();
        // An archive on the device goes through the presenter's password check first, and the
        // answer comes back in onHasCompressedPwd.
        if (file.getType() == DMFileCategoryType.E_ZIP_CATEGORY && file.mLocation == DMFile.LOCATION_UDISK) {
            mP.hasCompressedPwd(file, null);
        } else if (file.getType() == DMFileCategoryType.E_PICTURE_CATEGORY) {
            openPictures(file);
        } else if (file.getType() == DMFileCategoryType.E_MUSIC_CATEGORY && file.mLocation == DMFile.LOCATION_UDISK) {
            playMusic(activity, file);
        } else {
            FileOperationService.openFile(activity, file);
        }
    }

    private void onFileLongClick(DMFile file) {
        if (mType == MainFragment.FILE_TYPE_PATHSELECT || file.mType == DMFileCategoryType.E_XLFILE_UPPER) {
            return;
        }
        // The first long click enters edit mode and announces it with MainEditStatu. Each long
        // click then selects the pressed file.
        if (mState != EditState.STATE_EDIT) {
            switchMode(EditState.STATE_EDIT);
            RxBus.getDefault().send(new MainEditStatu(true));
        }
        file.selected = true;
        mAdapter.notifyDataSetChanged();
        sendState();
    }

    /** The picture viewer opens on the pictures of this listing. */
    private void openPictures(DMFile file) {
        // The tapped picture is found by identity. Example: for [folder, a.jpg, song, b.jpg],
        // tapping b.jpg gives index 1.
        ArrayList<DMFile> pictures = new ArrayList<>();
        int index = 0;
        for (DMFile f : mFileList) {
            if (!f.isDir && f.getType() == DMFileCategoryType.E_PICTURE_CATEGORY) {
                if (f == file) {
                    index = pictures.size();
                }
                pictures.add(f);
            }
        }
        // The viewer reads its pictures and start index from these static fields, so they must be
        // set before it opens.
        FileOperationHelper.mGroupDatas = pictures;
        FileOperationHelper.imgPostionInAll = index;
        Bundle b = new Bundle();
        b.putInt(IMAGE_FROM, mType == MainFragment.FILE_TYPE_DOWNLOAD ? ImagePagerDialogFragment.IS_FROM_FileExplorerDirView
                : mType == MainFragment.FILE_TYPE_VAULT ? ImagePagerDialogFragment.IS_FROM_Vault : ImagePagerDialogFragment.IS_FROM_FileExplorerView);
        ImagePagerDialogFragment.newInstance(b).show(mPager.getFragmentManager(), "image_pager");
    }

    /** Plays the device songs of this listing, from the one tapped, with the player panel. */
    private void playMusic(Activity activity, DMFile file) {
        // The SDK token is appended to every song URL, including the one that starts playing.
        String token = "?token=" + DMSdk.getInstance().token;
        ArrayList<String> songs = new ArrayList<>();
        for (DMFile f : mFileList) {
            // Only device songs join the playlist; songs on the phone are skipped.
            if (!f.isDir && f.getType() == DMFileCategoryType.E_MUSIC_CATEGORY && f.mLocation == DMFile.LOCATION_UDISK) {
                songs.add(FileOperationHelper.getInstance().getFullPath(f) + token);
            }
        }
        AodPlayer.getInstance().setIntent(new Intent(activity, activity.getClass()));
        AodPlayer.getInstance().setPlayList(songs);
        AodPlayer.getInstance().startPlay(FileOperationHelper.getInstance().getFullPath(file) + token);
        MusicPlayerDialog player = new MusicPlayerDialog(activity);
        player.setOnDismissListener(d -> { });
        player.show();
    }

    private void sendState() {
        // Sends the mode, the current folder and the selected files after each mode or selection
        // change.
        RxBus.getDefault().send(new DirViewStateChangeEvent(mState, mCurPath, getSelectedFiles()));
    }

    private List<DMFile> getFiles() {
        List<DMFile> files = new ArrayList<>();
        for (DMFile f : mFileList) {
            // The synthetic "up" entry is never returned as a file.
            if (f.mType != DMFileCategoryType.E_XLFILE_UPPER) {
                files.add(f);
            }
        }
        return files;
    }

    @Override
    public int getStatu() {
        return mState;
    }

    @Override
    public void switchMode(int mode) {
        // Switching to the mode already active does nothing, so the selection is kept. A real
        // switch in either direction clears the selection, and pull-to-refresh is off while in
        // edit mode.
        if (mState == mode) {
            return;
        }
        mState = mode;
        FileManager.unselectAll(mFileList);
        mRefresh.setPullRefreshEnable(mode != EditState.STATE_EDIT);
        mAdapter.notifyDataSetChanged();
        sendState();
    }

    @Override
    public List<DMFile> getSelectedFiles() {
        List<DMFile> selected = new ArrayList<>();
        for (DMFile f : getFiles()) {
            if (f.selected) {
                selected.add(f);
            }
        }
        return selected;
    }

    @Override
    public void selectAll() {
        FileManager.selectAll(mFileList, null);
        mAdapter.notifyDataSetChanged();
        sendState();
    }

    @Override
    public void unselectAll() {
        FileManager.unselectAll(mFileList);
        mAdapter.notifyDataSetChanged();
        sendState();
    }

    @Override
    public void removeItems(List<DMFile> list, int direction) {
        if (list == null || list.isEmpty()) {
            return;
        }
        // One file goes through the presenter's single-path overload; several go through the list
        // overload.
        if (list.size() == 1) {
            mP.notifyItemDelete(list.get(0).mPath);
        } else {
            mP.notifyItemDelete(list);
        }
    }

    @Override
    public void reloadItems() {
        load(false);
    }

    public void notifyItemAdd(List<DMFile> list) {
        mAdapter.addData(list);
        updateEmpty();
    }

    /**
     * The position is ignored; the whole list is refreshed.
     */
    public void notifyItemDelete(Integer position) {
        notifyDataSetByDeleteWapper();
    }

    public void notifyDataSetByDeleteWapper() {
        mAdapter.notifyDataSetChanged();
        updateEmpty();
        sendState();
    }

    public void onErrorToast(int errorCode) {
        Toast.makeText(getContext(), errorCode == DMRet.ERROR_FILE_OVER_COUNT ? R.string.files_too_many_files : R.string.files_load_failed, Toast.LENGTH_SHORT).show();
    }

    public void onGetVaultPath(DMVaultPath ret) {
        // Success needs error code 0 and a non-empty path. That path becomes the new root, so
        // toUpper stops there.
        if (ret != null && ret.errorCode == 0 && !TextUtils.isEmpty(ret.path)) {
            mRootPath = ret.path;
            enter(ret.path);
        } else {
            // Clears the loading state that loadFiles set before asking for the vault path.
            mLoading = false;
            if (mOnload != null) {
                mOnload.end();
            }
            Toast.makeText(getContext(), R.string.DM_Get_EncryptedSpace_Status_Network_Error, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Answer to opening an archive: a readable list opens the archive view; ERROR_UNAUTHORIZED
     * (password missing or wrong) asks for the password, with the error note after a wrong one.
     */
    public void onHasCompressedPwd(DMFilePage page, DMFile file, String pwd) {
        if (page == null) {
            Toast.makeText(getContext(), R.string.files_load_failed, Toast.LENGTH_SHORT).show();
            return;
        }
        // On success the password dialog is dismissed and the archive page opens with the
        // archive's path, name and parent folder. pwd is passed along too, and is null when no
        // password was needed.
        if (page.errorCode == 0) {
            if (mPwdDialog != null && mPwdDialog.isShowing()) {
                mPwdDialog.dismiss();
            }
            Intent intent = new Intent(getContext(), ZipAllFileActivity.class);
            intent.putExtra(ZipAllFileActivity.DecompressionZipPath, file.mPath);
            intent.putExtra(ZipAllFileActivity.DecompressionPwd, pwd);
            intent.putExtra(ZipAllFileActivity.DecompressionZipName, file.mName);
            intent.putExtra(ZipAllFileActivity.DesPath, trim(file.getParent()));
            getContext().startActivity(intent);
            return;
        }
        if (page.errorCode != DMRet.ERROR_UNAUTHORIZED) {
            Toast.makeText(getContext(), R.string.files_archive_failed, Toast.LENGTH_SHORT).show();
            return;
        }
        // A dialog already showing is reused. Each confirm calls hasCompressedPwd again with the
        // typed password, so the next answer returns here.
        if (mPwdDialog == null || !mPwdDialog.isShowing()) {
            mPwdDialog = new DecompressionPasswordInputDialog(getContext());
            mPwdDialog.setTitleContent(getContext().getString(R.string.files_archive_password));
            mPwdDialog.setCompressContent(file.mName);
            mPwdDialog.setLeftBtn(getContext().getString(R.string.DM_Control_Cancel), (d, w) -> { });
            mPwdDialog.setRightBtn(getContext().getString(R.string.DM_Update_Sure), p -> mP.hasCompressedPwd(file, p));
            mPwdDialog.show();
        }
        // The first unauthorised answer comes with a null pwd and shows no error note; a rejected
        // typed password shows it.
        mPwdDialog.showErrorNote(pwd != null);
    }

    /**
     * The device supports an access password and has none: one must be set before going on.
     */
    public void showForceSetPasswordDialog() {
        // Only one of these dialogs is shown at a time.
        if (mForcePwdDialog != null && mForcePwdDialog.isShowing()) {
            return;
        }
        mForcePwdDialog = new UDiskPasswordInputDialog(getContext());
        mForcePwdDialog.setCancelable(false);
        mForcePwdDialog.setTitleContent(getContext().getString(R.string.files_set_device_password));
        mForcePwdDialog.getLeftBtn().setVisibility(GONE);
        // The password is sent to the device as its MD5 digest from MD5Tools, on an io thread, and
        // the result is handled on the main thread.
        mForcePwdDialog.setRightBtn(getContext().getString(R.string.DM_Update_Sure), password ->
                Observable.fromCallable(() -> DMSdk.getInstance().setPassword(MD5Tools.toMD5(password)))
                        .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                        .subscribe(ret -> {
                            // Return code 0 means success: the password is saved locally under
                            // BaseValue.mac and a PasswordChangeEvent is sent. Any other code
                            // shows a toast and asks again, but only if the dialog is no longer
                            // showing.
                            if (ret == 0) {
                                DMDevicePasswordDB.getInstance().addDevicePasswordBean(new DMDevicePasswordBean(BaseValue.mac, password));
                                RxBus.getDefault().send(new PasswordChangeEvent());
                            } else {
                                Toast.makeText(getContext(), R.string.DM_SetUI_Failed_Operation, Toast.LENGTH_SHORT).show();
                                showForceSetPasswordDialog();
                            }
                        }));
        mForcePwdDialog.show();
    }

    public void closeForceSetPasswordDialog() {
        if (mForcePwdDialog != null && mForcePwdDialog.isShowing()) {
            mForcePwdDialog.dismiss();
        }
    }

    /** First dir view shown under root, e.g. the one of a path-select or download screen. */
    public static FileManagerDirView find(View root) {
        // Depth-first search in child order. Only a view that is shown counts, and null is
        // returned when none is found.
        if (root instanceof FileManagerDirView && root.isShown()) {
            return (FileManagerDirView) root;
        }
        if (root instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) root;
            for (int i = 0; i < group.getChildCount(); i++) {
                FileManagerDirView v = find(group.getChildAt(i));
                if (v != null) {
                    return v;
                }
            }
        }
        return null;
    }
}
