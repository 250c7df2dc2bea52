/*
 * backup() runs on the caller's thread from start to finish. It finds the backup disk, keys each
 * file by a generated id, and lets the subclass filter() drop files. It then removes files too big
 * for a FAT disk and checks free space once for the whole batch before copying. The copy loop
 * calls backupFile once per file, and the transfer callback reports progress and blocks while the
 * backup is paused. pause, resume and cancel come from other threads and share the object's
 * monitor with waitWhilePaused. The listener must be set before backup(), since it is called
 * without a null check.
 */
package com.zenribex.airdiskhdd.backup;

import android.content.Context;

import com.zenribex.airdiskhdd.BaseValue;
import com.zenribex.airdiskhdd.db.BackupFileRecordDBHelper;
import com.zenribex.airdiskhdd.filemanager.FileOperationHelper;
import com.zenribex.airdiskhdd.model.BackupDMFile;
import com.zenribex.airdiskhdd.model.DMBackupRecordDBBean;
import com.zenribex.airdiskhdd.service.AutoBackupService;
import com.zenribex.airdiskhdd.utils.GetBakLocationTools;
import com.zenribex.dmsdk.DMSdk;
import com.zenribex.dmsdk.model.DMBackup;
import com.zenribex.dmsdk.model.DMRet;
import com.zenribex.dmsdk.model.DMStorage;
import com.zenribex.dmsdk.model.DMStorageInfo;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Backs up phone photos and videos into this phone's folder on the device's backup disk, one file
 * at a time with backupFile, and records each backed-up file in BackupFileRecordDBHelper.
 * Completion codes (onCompleted): 0 no disk, 13 some files failed, 14 device error, 16 no new
 * file, 17 stopped, 18 all already backed up, 25 not enough space, 26 no answer, 27 disk on a PC.
 */
public abstract class AbstractBackupFile implements IBackupFile {
    /** backup() result when the user stopped it. */
    public static final int STOPPED = -2;
    /** Largest file a FAT32 disk takes; bigger ones are skipped and listed in BaseValue.bigFiles. */
    static final long FAT_MAX_FILE = 4L * 1024 * 1024 * 1024 - 1;
    /**
     * Compared with the lowercased fsType.
     */
    private static final HashSet<String> FAT = new HashSet<>(Arrays.asList("vfat", "fat", "fat32", "msdos"));

    protected final Context mContext;
    private AutoBackupService.BackupFileListener mListener;
    /**
     * A copy, so the caller's list can change while a backup runs.
     */
    private List<BackupDMFile> mFiles = new ArrayList<>();
    /**
     * volatile because the copy loop and the transfer callback read it while cancel() writes it
     * from another thread.
     */
    private volatile boolean mCancelled;
    private volatile boolean mPaused;

    protected AbstractBackupFile(Context context) {
        mContext = context;
    }

    /** The files (id -> file) that still need backing up. */
    protected abstract LinkedHashMap<String, BackupDMFile> filter(LinkedHashMap<String, BackupDMFile> files);

    /** Completion code when nothing is left to back up. */
    protected abstract int nothingToBackup();

    @Override
    public void setBackupFileListener(AutoBackupService.BackupFileListener backupFileListener) {
        mListener = backupFileListener;
    }

    public void setBackupFilesList(ArrayList<BackupDMFile> files) {
        mFiles = new ArrayList<>(files);
    }

    /** Drops the files the device already holds, and records them so later runs skip them. */
    protected LinkedHashMap<String, BackupDMFile> filterOnDevice(LinkedHashMap<String, BackupDMFile> files) {
        // An empty map makes no device call.
        if (files.isEmpty()) {
            return files;
        }
        List<String> left = DMSdk.getInstance().filterBackupFiles(files.keySet().toArray(new String[0]));
        // Null means the device gave no answer, so everything is kept.
        if (left == null) {
            return files;
        }
        HashSet<String> keep = new HashSet<>(left);
        LinkedHashMap<String, BackupDMFile> ret = new LinkedHashMap<>();
        for (Map.Entry<String, BackupDMFile> e : files.entrySet()) {
            if (keep.contains(e.getKey())) {
                ret.put(e.getKey(), e.getValue());
            } else {
                // Ids missing from the answer are already on the device. For ids a, b and c with
                // answer [a, c], b is recorded and a, c come back in their original order.
                record(e.getKey(), e.getValue());
            }
        }
        return ret;
    }

    private void record(String uuid, BackupDMFile file) {
        BackupFileRecordDBHelper.getInstance().addBackupFileRecord(new DMBackupRecordDBBean(file.mName, uuid, BaseValue.mac));
    }

    @Override
    public int backup() {
        // Cleared at the start of each run, so it lists only this run's skipped files.
        BaseValue.bigFiles.clear();
        DMStorageInfo info = DMSdk.getInstance().getStorageInfo();
        DMStorage storage = GetBakLocationTools.getBakStorage(info);
        if (storage == null) {
            // With no backup disk, diskError picks the code. Its 0 case gives onCompleted(false,
            // 0, 0) and a return of 0.
            return complete(false, diskError(info), 0);
        }
        LinkedHashMap<String, BackupDMFile> todo = new LinkedHashMap<>();
        for (BackupDMFile file : mFiles) {
            // Files that produce the same id collapse into one entry: the later file replaces the
            // earlier one but keeps its position.
            todo.put(FileOperationHelper.getInstance().generateFileId(mContext, file), file);
        }
        todo = filter(todo);
        // A null fsType is treated as not FAT.
        boolean fat = storage.fsType != null && FAT.contains(storage.fsType.toLowerCase());
        long totalBytes = 0;
        for (Iterator<BackupDMFile> it = todo.values().iterator(); it.hasNext(); ) {
            BackupDMFile file = it.next();
            // For example, a 5 GiB video on a FAT32 disk is named in bigFiles, removed, and left
            // out of totalBytes.
            if (fat && file.mSize > FAT_MAX_FILE) {
                BaseValue.bigFiles.add(file.mName);
                it.remove();
            } else {
                totalBytes += file.mSize;
            }
        }
        if (todo.isEmpty()) {
            // If only oversized files were left, the run counts as a success with bigFiles listed.
            // If nothing was left at all, the subclass's code is used.
            return BaseValue.bigFiles.isEmpty() ? complete(false, nothingToBackup(), 0) : complete(true, 0, 0);
        }
        BaseValue.taskTotalSize = totalBytes;
        // storage.free is multiplied by 1024 so that it can be compared with byte sizes.
        BaseValue.diskFreeSize = storage.free * 1024;
        // The whole batch must fit before anything is copied; 3 GiB to copy with 2 GiB free
        // returns 25 at once.
        if (totalBytes > BaseValue.diskFreeSize) {
            return complete(false, 25, 0);
        }

        String dir = storage.mPath + GetBakLocationTools.getMediaBakFolder();
        final int count = todo.size();
        final long max = totalBytes;
        int done = 0;
        int failed = 0;
        long doneBytes = 0;
        for (Map.Entry<String, BackupDMFile> e : todo.entrySet()) {
            // Checked before each file, so a stop takes effect between files as well as inside the
            // callback.
            if (mCancelled || Thread.currentThread().isInterrupted()) {
                return stopped(done);
            }
            final BackupDMFile file = e.getValue();
            final int index = done;
            // With files of 10 MB and 20 MB, 5 MB into the second gives base + current = 15 MB of
            // max 30 MB.
            final long base = doneBytes;
            mListener.onFileChanged(file.mPath, file.mSize, index, count);
            DMBackup task = new DMBackup(e.getKey(), dir, file.mPath, (uid, total, current) -> {
                // Blocks the SDK's transfer while paused, so pausing holds the copy in mid-file.
                waitWhilePaused();
                boolean stop = mCancelled || mListener.onProgress(current, total, index, base + current, max, count, file.mPath);
                // -1 asks the SDK to stop; a cancel or a true answer from onProgress both give it.
                return stop ? -1 : 0;
            });
            int ret = DMSdk.getInstance().backupFile(task);
            if (ret == DMRet.ACTION_SUCCESS) {
                // A file is recorded only after success, so a failed file is tried again on the
                // next run.
                record(e.getKey(), file);
                done++;
                doneBytes += file.mSize;
            } else if (mCancelled || ret == -1) {
                return stopped(done);
            } else if (ret == DMRet.ERROR_FILE_OUT_OF_SPACE) {
                return complete(false, 25, done);
            } else if (ret == DMRet.ERROR_NETWORK || ret == DMRet.ERROR_TIMEOUT) {
                return complete(false, 26, done);
            } else {
                // Other errors skip the file and continue; any such failure makes the final code
                // 13.
                failed++;
            }
        }
        return failed > 0 ? complete(false, 13, done) : complete(true, 0, done);
    }

    private static int diskError(DMStorageInfo info) {
        if (info == null || info.errorCode == DMRet.ERROR_NETWORK || info.errorCode == DMRet.ERROR_TIMEOUT) {
            return 26;
        }
        if (info.errorCode != 0) {
            return 14;
        }
        // With no error, mount status 0 gives 27, and any other status gives 0.
        return info.getMountStatus() == 0 ? 27 : 0;
    }

    private int stopped(int done) {
        mListener.onCompleted(false, 17, done);
        // The listener receives 17, but the caller receives -2.
        return STOPPED;
    }

    private int complete(boolean ok, int errorCode, int done) {
        mListener.onCompleted(ok, errorCode, done);
        // Returns 0 on success, otherwise the same code passed to the listener.
        return ok ? 0 : errorCode;
    }

    private synchronized void waitWhilePaused() {
        // Loops so that every wake-up checks both flags again; cancel ends the wait even while
        // paused.
        while (mPaused && !mCancelled) {
            try {
                wait();
            } catch (InterruptedException e) {
                // An interrupt while paused is turned into a cancel, so the loop stops before the
                // next file.
                mCancelled = true;
            }
        }
    }

    @Override
    public synchronized void pause() {
        mPaused = true;
    }

    @Override
    public synchronized void resume() {
        mPaused = false;
        // Wakes a transfer callback that is blocked in waitWhilePaused.
        notifyAll();
    }

    @Override
    public synchronized void cancel() {
        mCancelled = true;
        // Wakes a paused callback so it can see the cancel and return -1.
        notifyAll();
    }
}
