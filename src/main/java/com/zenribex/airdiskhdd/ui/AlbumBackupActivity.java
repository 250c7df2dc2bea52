/*
 * Once both storage permissions are granted, scans external storage on an io thread into a sorted
 * list of MediaFolder entries and shows them with a checkbox each. mSelected holds the chosen
 * paths; it starts from the paths saved for BaseValue.mac and is pruned to the folders actually
 * found. Row taps and select all change mSelected, and refresh redraws. OK saves the photo and
 * video flags into the existing backup setting, then passes the chosen paths, in list order, to
 * onConfirm. onConfirm replaces the device's stored folder list.
 */
package com.zenribex.airdiskhdd.ui;

import android.Manifest;
import android.app.Activity;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.tbruyelle.rxpermissions.RxPermissions;
import com.zenribex.airdiskhdd.BaseValue;
import com.zenribex.airdiskhdd.R;
import com.zenribex.airdiskhdd.db.BackupSelectFolderRecordByMacDB;
import com.zenribex.airdiskhdd.db.BackupSettingDB;
import com.zenribex.airdiskhdd.model.BakSetBean;
import com.zenribex.dmsdk.model.DMFileCategoryType;
import com.zenribex.dmsdk.util.DMFileTypeUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;
import rx.subscriptions.CompositeSubscription;

/**
 * Picks the phone folders (albums) with photos or videos whose new files the automatic backup
 * takes, and whether it takes photos, videos or both; the choice is stored for the current device.
 */
public class AlbumBackupActivity extends Activity implements View.OnClickListener {
    /**
     * scan enters subfolders only while depth < 8, so the root (depth 0) and eight levels below it
     * are scanned.
     */
    private static final int MAX_DEPTH = 8;

    /** A phone folder with photos or videos directly in it. */
    public static class MediaFolder {
        public final String path;
        public final String name;
        /**
         * Counts photos and videos directly in this folder, not in its subfolders.
         */
        public int images;
        public int videos;
        /**
         * Path of the first photo or video met in listFiles order; shown as the row thumbnail.
         */
        public String cover;

        MediaFolder(File dir) {
            path = dir.getPath();
            name = dir.getName();
        }
    }

    protected final List<MediaFolder> mFolders = new ArrayList<>();
    /**
     * A set, so that toggling and select all never hold one path twice.
     */
    protected final Set<String> mSelected = new HashSet<>();
    protected final CompositeSubscription mSubscriptions = new CompositeSubscription();
    protected CheckBox mCbImage;
    protected CheckBox mCbVideo;
    protected Button mOk;
    protected View mProgressLayout;
    private TextView mSelectAll;
    private TextView mEmpty;
    private FolderAdapter mAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.backup_activity_album);
        ((TextView) findViewById(R.id.titlebar_title)).setText(R.string.backup_select_album);
        findViewById(R.id.layout_back).setOnClickListener(this);
        mSelectAll = (TextView) findViewById(R.id.backup_select_all);
        mSelectAll.setOnClickListener(this);
        mCbImage = (CheckBox) findViewById(R.id.backup_cb_image);
        mCbVideo = (CheckBox) findViewById(R.id.backup_cb_video);
        mEmpty = (TextView) findViewById(R.id.backup_empty);
        mProgressLayout = findViewById(R.id.backup_progress_layout);
        mOk = (Button) findViewById(R.id.backup_ok);
        mOk.setOnClickListener(this);
        BakSetBean bean = BackupSettingDB.getInstance().getDiskBakSetting(BaseValue.mac);
        // With no saved setting, photos default to on and videos to off.
        mCbImage.setChecked(bean == null || bean.bakImage == 1);
        mCbVideo.setChecked(bean != null && bean.bakVideo == 1);
        // Saved paths load before the scan; loadFolders drops any that are no longer found.
        mSelected.addAll(BackupSelectFolderRecordByMacDB.getInstance().getBackupFodlersByMac(BaseValue.mac));

        mAdapter = new FolderAdapter();
        ListView list = (ListView) findViewById(R.id.backup_list);
        list.setAdapter(mAdapter);
        list.setOnItemClickListener((parent, view, position, id) -> {
            String path = mFolders.get(position).path;
            // remove returns false when the path was not chosen; in that case it is added, so one
            // tap toggles it.
            if (!mSelected.remove(path)) {
                mSelected.add(path);
            }
            refresh();
        });
        // The scan runs only after both permissions are granted; a refusal closes the screen.
        mSubscriptions.add(new RxPermissions(this)
                .request(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE)
                .subscribe(granted -> {
                    if (granted) {
                        loadFolders();
                    } else {
                        Toast.makeText(this, R.string.DM_No_Permission_On_Android_6, Toast.LENGTH_LONG).show();
                        finish();
                    }
                }));
    }

    private void loadFolders() {
        mSubscriptions.add(Observable.fromCallable(() -> scanFolders(Environment.getExternalStorageDirectory()))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(folders -> {
                    mFolders.clear();
                    mFolders.addAll(folders);
                    Set<String> present = new HashSet<>();
                    for (MediaFolder folder : folders) {
                        present.add(folder.path);
                    }
                    // Drops saved paths whose folder no longer has media, so the size comparison
                    // used for select all stays meaningful.
                    mSelected.retainAll(present);
                    mEmpty.setVisibility(folders.isEmpty() ? View.VISIBLE : View.GONE);
                    refresh();
                }, Throwable::printStackTrace));
    }

    /** The folders under root (hidden ones and Android/ left out) with photos or videos in them. */
    static List<MediaFolder> scanFolders(File root) {
        List<MediaFolder> ret = new ArrayList<>();
        scan(root, ret, 0);
        // Case-insensitive path order; selectedFolders also returns paths in this order.
        Collections.sort(ret, (a, b) -> a.path.compareToIgnoreCase(b.path));
        return ret;
    }

    private static void scan(File dir, List<MediaFolder> out, int depth) {
        File[] files = dir.listFiles();
        // listFiles returns null for unreadable entries or non-folders; these add nothing.
        if (files == null) {
            return;
        }
        MediaFolder folder = new MediaFolder(dir);
        for (File f : files) {
            // Names starting with a dot are skipped at every level, both files and folders.
            if (f.getName().startsWith(".")) {
                continue;
            }
            if (f.isDirectory()) {
                // Only the top-level Android folder is skipped; an Android folder deeper down is
                // still scanned.
                if (depth < MAX_DEPTH && !(depth == 0 && f.getName().equals("Android"))) {
                    scan(f, out, depth + 1);
                }
                continue;
            }
            // Only files classed by name as picture or video count; any other file is skipped and
            // never becomes the cover.
            DMFileCategoryType type = DMFileTypeUtil.getFileCategoryTypeByName(f.getName());
            if (type == DMFileCategoryType.E_PICTURE_CATEGORY) {
                folder.images++;
            } else if (type == DMFileCategoryType.E_VIDEO_CATEGORY) {
                folder.videos++;
            } else {
                continue;
            }
            if (folder.cover == null) {
                folder.cover = f.getPath();
            }
        }
        // Folders holding only subfolders or other files are left out, though their subfolders
        // were already added during the loop.
        if (folder.images + folder.videos > 0) {
            out.add(folder);
        }
    }

    /** The chosen folders, in list order. */
    protected List<String> selectedFolders() {
        // Walks mFolders rather than mSelected, so the result follows the displayed order, not
        // hash order.
        List<String> ret = new ArrayList<>();
        for (MediaFolder folder : mFolders) {
            if (mSelected.contains(folder.path)) {
                ret.add(folder.path);
            }
        }
        return ret;
    }

    protected void refresh() {
        // The label reads uncheck all only when every listed folder is chosen; with an empty list
        // it stays on select.
        mSelectAll.setText(!mFolders.isEmpty() && mSelected.size() == mFolders.size()
                ? R.string.DM_Control_Uncheck_All : R.string.DM_Control_Select);
        mAdapter.notifyDataSetChanged();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.layout_back) {
            finish();
        } else if (id == R.id.backup_select_all) {
            // If all folders are chosen, the set is cleared; otherwise every listed path is added.
            // With no folders both sizes are 0, so clear runs.
            if (mSelected.size() == mFolders.size()) {
                mSelected.clear();
            } else {
                for (MediaFolder folder : mFolders) {
                    mSelected.add(folder.path);
                }
            }
            refresh();
        } else if (id == R.id.backup_ok) {
            // At least one of photo or video must be checked before anything is saved.
            if (!mCbImage.isChecked() && !mCbVideo.isChecked()) {
                Toast.makeText(this, R.string.backup_choose_type, Toast.LENGTH_SHORT).show();
                return;
            }
            BakSetBean bean = BackupSettingDB.getInstance().getDiskBakSetting(BaseValue.mac);
            // The type flags are saved only when a setting already exists for this device; none is
            // created here.
            if (bean != null) {
                bean.bakImage = mCbImage.isChecked() ? 1 : 0;
                bean.bakVideo = mCbVideo.isChecked() ? 1 : 0;
                BackupSettingDB.getInstance().updateDiskMac(bean);
            }
            onConfirm(selectedFolders());
        }
    }

    /** Stores the chosen folders as the current device's automatic backup folders. */
    protected void onConfirm(List<String> folders) {
        // An empty choice keeps the screen open with a prompt and leaves the stored folders
        // unchanged.
        if (folders.isEmpty()) {
            Toast.makeText(this, R.string.backup_choose_album, Toast.LENGTH_SHORT).show();
            return;
        }
        BackupSelectFolderRecordByMacDB db = BackupSelectFolderRecordByMacDB.getInstance();
        // Delete then add replaces the device's folder list instead of merging with it.
        db.deleteBackupFoldersByMac(BaseValue.mac);
        db.addFoldersByMac(folders, BaseValue.mac);
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mSubscriptions.unsubscribe();
    }

    private class FolderAdapter extends BaseAdapter {
        /**
         * Thumbnails are loaded at 200x200 and center-cropped; a failed load shows
         * filemanager_photo_fail.
         */
        private final RequestOptions mOptions = new RequestOptions().centerCrop().dontAnimate()
                .override(200, 200).error(R.drawable.filemanager_photo_fail);

        @Override
        public int getCount() {
            return mFolders.size();
        }

        @Override
        public MediaFolder getItem(int position) {
            return mFolders.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Reuses a recycled row when one is given and inflates only for new rows.
            View view = convertView != null ? convertView
                    : getLayoutInflater().inflate(R.layout.backup_item_folder, parent, false);
            MediaFolder folder = getItem(position);
            ((TextView) view.findViewById(R.id.backup_folder_name)).setText(folder.name);
            ((TextView) view.findViewById(R.id.backup_folder_count)).setText(String.format(
                    getString(R.string.DM_Disk_Backup_Media_Folder_Num), String.valueOf(folder.images + folder.videos)));
            ((CheckBox) view.findViewById(R.id.backup_folder_check)).setChecked(mSelected.contains(folder.path));
            ImageView cover = (ImageView) view.findViewById(R.id.backup_folder_cover);
            // cover is set for every listed folder, because scan only adds folders with at least
            // one media file.
            Glide.with(AlbumBackupActivity.this).load(new File(folder.cover)).apply(mOptions).into(cover);
            return view;
        }
    }
}
