/*
 * Works out the total size of the chosen files and shows it in a dialog. When exactly one file is
 * chosen, the dialog also shows its name, location and modified time. doInBackground walks every
 * chosen folder: count() lists a folder's entries and add() tallies each one, with add() calling
 * count() again for every subfolder. Local folders are read through java.io.File, and other
 * folders are read page by page from DMSdk. The three counters collect the results, and
 * onPostExecute turns the finished text into a MessageDialog.
 */
package com.zenribex.airdiskhdd;

import android.app.Activity;
import android.os.AsyncTask;

import com.zenribex.airdiskhdd.utils.ConvertUtil;
import com.zenribex.airdiskhdd.view.MessageDialog;
import com.zenribex.dmsdk.DMSdk;
import com.zenribex.dmsdk.model.DMFile;
import com.zenribex.dmsdk.model.DMFilePage;

import java.io.File;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Executor;

/**
 * Works out the details of one or more files (size, and for folders the files and folders they
 * hold, counted through the whole tree) and shows them in a dialog.
 */
public class AttributeTask extends AsyncTask<Void, Void, String> {
    /**
     * AsyncTask's shared thread pool, exposed as a public constant.
     */
    public static final Executor threadPoolExecutor = AsyncTask.THREAD_POOL_EXECUTOR;
    /**
     * Entries asked for in each remote page request; a page shorter than this ends the listing.
     */
    private static final int PAGE = 200;

    private final Activity mActivity;
    private final List<DMFile> mFiles;
    /**
     * Sum of the file sizes in bytes; folders add only the sizes of the files inside them.
     */
    private long mSize;
    /**
     * Counts only entries found inside folders, never the chosen files themselves.
     */
    private int mFileCount;
    private int mDirCount;

    public AttributeTask(Activity activity, DMFile file) {
        this(activity, Collections.singletonList(file));
    }

    public AttributeTask(Activity activity, List<DMFile> files) {
        mActivity = activity;
        mFiles = files;
    }

    @Override
    protected String doInBackground(Void... params) {
        for (DMFile f : mFiles) {
            // A chosen folder's own mSize is never added; only the files below it are.
            if (f.isDir) {
                count(f);
            } else {
                mSize += f.mSize;
            }
        }
        StringBuilder sb = new StringBuilder();
        if (mFiles.size() == 1) {
            DMFile f = mFiles.get(0);
            sb.append(mActivity.getString(R.string.files_attr_name, f.mName)).append('\n');
            sb.append(mActivity.getString(R.string.files_attr_location, f.getParent())).append('\n');
        } else {
            sb.append(mActivity.getString(R.string.files_attr_count, mFiles.size())).append('\n');
        }
        sb.append(mActivity.getString(R.string.files_attr_size, ConvertUtil.convertFileSize(mSize, 2)));
        // The "contains" line appears only when a chosen folder held something; a single plain
        // file, or only empty folders, leaves both counts at zero.
        if (mFileCount + mDirCount > 0) {
            sb.append('\n').append(mActivity.getString(R.string.files_attr_contains, mFileCount, mDirCount));
        }
        if (mFiles.size() == 1) {
            sb.append('\n').append(mActivity.getString(R.string.files_attr_modified, mFiles.get(0).getLastModified()));
        }
        return sb.toString();
    }

    private void count(DMFile dir) {
        // Local folders are listed in a single call with no cancel check; each entry is wrapped as
        // a DMFile so that add() treats both sources alike.
        if (dir.mLocation == DMFile.LOCATION_LOCAL) {
            File[] files = new File(dir.mPath).listFiles();
            // listFiles returns null for an unreadable folder, which then counts as empty.
            if (files != null) {
                for (File f : files) {
                    DMFile d = new DMFile(f.getName(), f.getAbsolutePath(), f.isDirectory(), f.length(), f.lastModified(), null);
                    add(d);
                }
            }
            return;
        }
        // Pages go offset 0, 200, 400…; a folder of 450 entries gets pages of 200, 200 and 50, and
        // the 50 ends the loop. Cancelling stops the walk before the next page.
        for (int offset = 0; !isCancelled(); offset += PAGE) {
            DMFilePage page = DMSdk.getInstance().getFileListByPage(dir.mPath, offset, PAGE, 0);
            List<DMFile> files = page == null ? null : page.getFiles();
            // A null answer or an empty page also ends the listing, so a failed request shortens
            // the count instead of throwing.
            if (files == null || files.isEmpty()) {
                return;
            }
            for (DMFile f : files) {
                add(f);
            }
            if (files.size() < PAGE) {
                return;
            }
        }
    }

    private void add(DMFile f) {
        if (f.isDir) {
            mDirCount++;
            count(f);
        } else {
            mFileCount++;
            mSize += f.mSize;
        }
    }

    @Override
    protected void onPostExecute(String text) {
        // No dialog is shown once the activity is closing.
        if (mActivity.isFinishing()) {
            return;
        }
        MessageDialog dialog = new MessageDialog(mActivity, MessageDialog.TYPE_ONE_BUTTON);
        dialog.setTitleContent(mActivity.getString(R.string.DM_Task_Details));
        dialog.setMessage(text);
        // The handler is empty, so the button has no action of its own.
        dialog.setLeftBtn(mActivity.getString(R.string.DM_Control_Definite), (d, w) -> { });
        dialog.show();
    }
}
