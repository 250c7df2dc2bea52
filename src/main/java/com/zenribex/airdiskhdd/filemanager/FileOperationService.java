/*
 * Turns a screen's request into a file operation. For download and copy, start first checks on an
 * io thread which names already exist at the destination, then asks about each clash through
 * dialogs on the main thread. After that, execute shows a progress dialog and hands run to an io
 * thread. run sends progress to the dialog through mHandler and returns an OperationResult, which
 * finish turns into a toast or dialog, event-bus messages and the listener call. Cancel and
 * stopAllOp only set mCancelled; the SDK progress callbacks turn that flag into a -1 answer.
 */
package com.zenribex.airdiskhdd.filemanager;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.zenribex.airdiskhdd.BaseValue;
import com.zenribex.airdiskhdd.R;
import com.zenribex.airdiskhdd.event.UploadEndEvent;
import com.zenribex.airdiskhdd.event.ZipOperationRefreshEvent;
import com.zenribex.airdiskhdd.ui.BaseActionActivity;
import com.zenribex.airdiskhdd.ui.UploadBaseActivity;
import com.zenribex.airdiskhdd.utils.FileUtil;
import com.zenribex.airdiskhdd.utils.IntentShare;
import com.zenribex.airdiskhdd.view.DecompressionMessageDialog;
import com.zenribex.airdiskhdd.view.MsgWidthCheckBoxDialog;
import com.zenribex.airdiskhdd.view.ProgressDialog;
import com.zenribex.dmsdk.DMSdk;
import com.zenribex.dmsdk.RxBus;
import com.zenribex.dmsdk.model.DMCopy;
import com.zenribex.dmsdk.model.DMDownload;
import com.zenribex.dmsdk.model.DMFile;
import com.zenribex.dmsdk.model.DMFileCategoryType;
import com.zenribex.dmsdk.model.DMMultiDecompression;
import com.zenribex.dmsdk.model.DMMultiDelete;
import com.zenribex.dmsdk.model.DMRet;
import com.zenribex.dmsdk.model.DMUpload;
import com.zenribex.dmsdk.model.DMVaultEncrypt;
import com.zenribex.dmsdk.model.Request;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * Runs the file operations of the file screens on the device (or the phone) off the main thread,
 * with a progress dialog that can stop them, the same-name prompt before download and copy, and
 * the result handed to the screen. Ops: 0 download to the phone, 1 copy to a device folder (upload
 * for phone files), 2 delete, 8 move into the vault, 11 delete from the picture viewer (phone
 * files, vault files or device files), 12 extract archive entries.
 */
public class FileOperationService {
    public static final int OP_DOWNLOAD = 0;
    public static final int OP_COPY = 1;
    public static final int OP_DELETE = 2;
    public static final int OP_ENCRYPT = 8;
    public static final int OP_PRIVATE_DELETE = 11;
    public static final int OP_DECOMPRESS = 12;
    /**
     * The finish codes equal the op numbers, so finish passes r.op on unchanged, except
     * OP_PRIVATE_DELETE, which it reports as DELETE_FINISHED.
     */
    public static final int DOWNLOAD_FINISHED = OP_DOWNLOAD;
    public static final int COPY_FINISHED = OP_COPY;
    public static final int DELETE_FINISHED = OP_DELETE;
    public static final int ENCRYPTED_FINISHED = OP_ENCRYPT;
    public static final int DECOMPRESSION_FINISHED = OP_DECOMPRESS;
    public static final int RENAME_FINISHED = 13;
    /**
     * downloadToDo shares the fetched copy when given DOWN_TO_SHARE and opens it for any other
     * value.
     */
    public static final int DOWN_TO_OPEN = 0;
    public static final int DOWN_TO_SHARE = 1;
    /** Result of rename when the new name is taken. */
    public static final int NAME_EXISTS = -2;

    /** Files handed from a screen to PathSelectActivity. */
    public static List<DMFile> selectedList;

    /**
     * Holds each service from the start of its work in execute until finish. stopAllOp locks the
     * set while looping, which iterating a synchronized set requires.
     */
    private static final Set<FileOperationService> sRunning = Collections.synchronizedSet(new HashSet<FileOperationService>());

    /**
     * Built by run, or by the error path of execute. Each file ends up in successList or failList.
     * errorCode holds the return of the last failing SDK call, or -1 when run threw; a failed
     * phone delete leaves it unchanged.
     */
    public static class OperationResult {
        public int op;
        public int errorCode;
        public boolean cancelled;
        public String dest;
        public List<DMFile> successList = new ArrayList<>();
        public List<DMFile> failList = new ArrayList<>();
    }

    /**
     * result is always an OperationResult. finish skips this call when errorCode is
     * DMRet.ERROR_VAULT_TOKEN.
     */
    public interface OnOperationEndListener {
        void onOperationEnd(int op, Object result);
    }

    private final Activity mActivity;
    private final OnOperationEndListener mListener;
    /**
     * Carries progress reports from the io thread to the dialog on the main thread.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    /**
     * Written on the main thread (Cancel button, stopAllOp) and read on the io thread, hence
     * volatile. Nothing ever resets it.
     */
    private volatile boolean mCancelled;
    /**
     * Set only by downloadToDo. It hides the success toast; stop and failure toasts still show.
     */
    private boolean mQuiet;
    private ProgressDialog mProgress;
    private String mTitle;

    public FileOperationService(Activity activity, OnOperationEndListener listener) {
        mActivity = activity;
        mListener = listener;
    }

    /**
     * Stops every running operation: their next progress report tells the device to stop.
     */
    public static void stopAllOp(Context context) {
        synchronized (sRunning) {
            for (FileOperationService s : sRunning) {
                s.mCancelled = true;
            }
        }
    }

    /**
     * Entry for screens that are not a BaseActionActivity (e.g. the archive view).
     */
    public static void doFileOperation(Activity activity, int op, String archive, String des, String pwd, List<DMFile> files) {
        if (activity instanceof BaseActionActivity) {
            ((BaseActionActivity) activity).doFileOperation(op, archive, des, pwd, files);
        } else {
            new FileOperationService(activity, null).start(op, files, des, archive, pwd);
        }
    }

    public void start(int op, List<DMFile> files, String des, String archive, String pwd) {
        // Works on a copy, so skipping a clash never changes the caller's list.
        List<DMFile> list = files == null ? new ArrayList<DMFile>() : new ArrayList<>(files);
        if (list.isEmpty()) {
            toast(mActivity.getString(R.string.DM_FileOP_Warn_Select_File));
            return;
        }
        // A download with no destination goes to the phone download folder.
        String dest = op == OP_DOWNLOAD && des == null ? FileOperationHelper.getInstance().getDownloadPath() : des;
        // Delete, vault move and extract write no new names, so they skip the clash check.
        if (op != OP_DOWNLOAD && op != OP_COPY) {
            execute(op, list, new HashSet<DMFile>(), dest, archive, pwd);
            return;
        }
        // Only a copy can get here without a destination, since a download always falls back to
        // the download folder.
        if (dest == null) {
            toast(mActivity.getString(R.string.DM_Remind_Operate_No_Disk));
            return;
        }
        // Which names are already taken at the destination is asked off the main thread.
        Observable.fromCallable(() -> {
            List<DMFile> clashes = new ArrayList<>();
            for (DMFile f : list) {
                // Looks on the phone for a download and on the device for a copy.
                if (exists(op, dest, f.mName)) {
                    clashes.add(f);
                }
            }
            return clashes;
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(clashes -> askClashes(list, clashes, 0, null, new HashSet<DMFile>(),
                        renames -> execute(op, list, renames, dest, archive, pwd)),
                        e -> toast(mActivity.getString(R.string.DM_SetUI_Failed_Operation)));
    }

    /**
     * Called once, after the last clash is settled, with the files that are to be written under a
     * free name.
     */
    private interface OnAsked {
        void done(Set<DMFile> renames);
    }

    /**
     * Asks for each clash whether to keep both (the copy gets a free name) or to skip the file;
     * a ticked "apply to all" answers the remaining clashes the same way.
     */
    private void askClashes(List<DMFile> list, List<DMFile> clashes, int i, Boolean all, Set<DMFile> renames, OnAsked done) {
        // Recursion ends here. By now list has lost every file the user skipped.
        if (i >= clashes.size()) {
            done.done(renames);
            return;
        }
        DMFile f = clashes.get(i);
        // all is null while the user answers one clash at a time, and TRUE or FALSE once "apply to
        // all" was ticked. Example: with three clashes, Rename ticked on the first puts the second
        // and third into renames with no further dialog.
        if (all != null) {
            decide(f, all, list, renames);
            askClashes(list, clashes, i + 1, all, renames, done);
            return;
        }
        // Each button moves on to the next clash from inside its own callback, so the dialogs show
        // one after another.
        MsgWidthCheckBoxDialog dialog = new MsgWidthCheckBoxDialog(mActivity);
        dialog.setTitleContent(mActivity.getString(R.string.DM_Public_Tips));
        dialog.setMessage(String.format(mActivity.getString(R.string.DM_Remind_Operate_SameFile), f.mName));
        dialog.setCheckText(mActivity.getString(R.string.DM_Task_Confirm_Operate));
        dialog.setLeftBtn(mActivity.getString(R.string.DM_Task_Confirm_Rename), (d, w) -> {
            decide(f, true, list, renames);
            askClashes(list, clashes, i + 1, dialog.getChecked() ? Boolean.TRUE : null, renames, done);
        });
        dialog.setRightBtn(mActivity.getString(R.string.DM_Task_Confirm_Jump), (d, w) -> {
            decide(f, false, list, renames);
            askClashes(list, clashes, i + 1, dialog.getChecked() ? Boolean.FALSE : null, renames, done);
        });
        dialog.show();
    }

    /**
     * Keeping both adds the file to renames, so run gives it a free name. Skipping drops it from
     * list, so it is neither sent nor counted.
     */
    private static void decide(DMFile f, boolean rename, List<DMFile> list, Set<DMFile> renames) {
        if (rename) {
            renames.add(f);
        } else {
            list.remove(f);
        }
    }

    /**
     * Download targets are looked up in the phone file system, and every other op on the device
     * through the SDK.
     */
    private static boolean exists(int op, String dir, String name) {
        String path = join(dir, name);
        return op == OP_DOWNLOAD ? new File(path).exists() : DMSdk.getInstance().isExisted(path);
    }

    /**
     * Avoids a doubled slash: "/a/" and "x" give "/a/x", and so do "/a" and "x".
     */
    private static String join(String dir, String name) {
        return dir.endsWith("/") ? dir + name : dir + "/" + name;
    }

    private void execute(int op, List<DMFile> list, Set<DMFile> renames, String dest, String archive, String pwd) {
        // When every clash was skipped, nothing runs and no dialog, toast or listener call
        // follows.
        if (list.isEmpty()) {
            return;
        }
        if (op == OP_DOWNLOAD) {
            // The summed sizes must fit in the destination's usable space, so two files of 3 GB
            // and 2 GB need 5 GB free. The folder is created first because getUsableSpace reports
            // 0 for a path that does not exist.
            long total = 0;
            for (DMFile f : list) {
                total += f.mSize;
            }
            File dir = new File(dest);
            dir.mkdirs();
            if (total > dir.getUsableSpace()) {
                toast(mActivity.getString(R.string.DM_Remind_Operate_Local_NoSize));
                return;
            }
        }
        // Registered before the dialog shows, so stopAllOp can reach it. finish removes it on both
        // the success path and the error path.
        sRunning.add(this);
        showProgress(op);
        // If run throws, the error handler builds a result with errorCode -1 and every file
        // failed, so finish runs exactly once either way.
        Observable.fromCallable(() -> run(op, list, renames, dest, archive, pwd))
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::finish, e -> {
                    OperationResult r = new OperationResult();
                    r.op = op;
                    r.errorCode = -1;
                    r.dest = dest;
                    r.failList.addAll(list);
                    finish(r);
                });
    }

    /**
     * Delete removes phone files one by one and sends all device files in one SDK batch. Extract
     * is a single batch call. Download, copy and vault move go file by file, checking mCancelled
     * before each file.
     */
    private OperationResult run(int op, List<DMFile> list, Set<DMFile> renames, String dest, String archive, String pwd) throws IOException {
        OperationResult r = new OperationResult();
        r.op = op;
        r.dest = dest;
        DMSdk sdk = DMSdk.getInstance();
        if (op == OP_DELETE || op == OP_PRIVATE_DELETE) {
            List<DMFile> device = new ArrayList<>();
            for (DMFile f : list) {
                // Phone files are deleted right here; only device files go to the SDK.
                if (f.mLocation == DMFile.LOCATION_LOCAL) {
                    (FileOperationHelper.deleteLocal(new File(f.mPath)) ? r.successList : r.failList).add(f);
                } else {
                    device.add(f);
                }
            }
            if (!device.isEmpty()) {
                DMMultiDelete task = new DMMultiDelete(device, multiListener());
                String vault = BaseValue.ValutPath;
                // The first device file decides the whole batch: if its path contains the vault
                // path, the vault delete is used. An empty or null vault path always means a plain
                // delete.
                boolean inVault = vault != null && !vault.isEmpty() && device.get(0).mPath.contains(vault);
                // A batch call returns one code, so all of its files count together as a success
                // or as a failure.
                add(r, device, inVault ? sdk.encryptFileDelete(task) : sdk.delete(task));
            }
        } else if (op == OP_DECOMPRESS) {
            // The chosen archive entries are extracted in one call, and its single return code
            // marks all of them.
            add(r, list, sdk.decompressionFile(new DMMultiDecompression(archive, dest, pwd, list, multiListener())));
        } else {
            for (DMFile f : list) {
                // A stop between files skips all files still waiting. A file already under way is
                // stopped through its listener.
                if (mCancelled) {
                    break;
                }
                progress(f.mName, 0);
                // Reports the percent of the current file: 25 of 100 bytes shows 25, and a total
                // of 0 shows 0 instead of dividing by zero. Returning -1 asks the SDK to stop.
                Request.OnProgressChangeListener listener = (uid, total, already) -> {
                    progress(f.mName, total > 0 ? (int) (already * 100 / total) : 0);
                    return mCancelled ? -1 : 0;
                };
                int ret;
                if (op == OP_ENCRYPT) {
                    ret = sdk.encryptFile(new DMVaultEncrypt(f.mPath, listener));
                } else {
                    // A file marked keep-both gets the first free name at dest, found the same way
                    // as the clash scan, so a.jpg becomes a(1).jpg. The name is chosen just before
                    // the transfer, so files written earlier in the same run already count as
                    // taken.
                    String name = renames.contains(f)
                            ? FileOperationHelper.getInstance().getFileName(dest, f.mName, (d, n) -> exists(op, d, n)) : f.mName;
                    String target = join(dest, name);
                    if (op == OP_DOWNLOAD) {
                        ret = sdk.download(new DMDownload(f.mPath, target, listener));
                        // Only a finished download is passed to the media scanner.
                        if (ret == 0) {
                            mActivity.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(new File(target))));
                        }
                    } else if (f.mLocation == DMFile.LOCATION_LOCAL) {
                        ret = sdk.upload(new DMUpload(f.mPath, target, listener));
                    } else {
                        ret = sdk.copy(new DMCopy(f.mPath, target, listener));
                    }
                }
                add(r, Collections.singletonList(f), ret);
                // A closed vault stops here: the vault password dialog opens and the screen, kept
                // in edit mode with its selection (see finish), repeats the operation after a login.
                if (ret == DMRet.ERROR_VAULT_TOKEN) {
                    break;
                }
            }
        }
        // Set after the work ends, so one result can hold successes and cancelled = true together.
        r.cancelled = mCancelled;
        return r;
    }

    /**
     * ret 0 means success. Any other value fails the files and overwrites errorCode, so after
     * several failures the last code wins.
     */
    private static void add(OperationResult r, List<DMFile> files, int ret) {
        if (ret == 0) {
            r.successList.addAll(files);
        } else {
            r.failList.addAll(files);
            r.errorCode = ret;
        }
    }

    /**
     * Progress for batch calls: the title shows files done out of the total, such as 2/5, and the
     * percent is bytes done out of total bytes.
     */
    private Request.OnProgressChangeListener1 multiListener() {
        return (uid, total, already, alreadyNum, totalNum) -> {
            progress(alreadyNum + "/" + totalNum, total > 0 ? (int) (already * 100 / total) : 0);
            return mCancelled ? -1 : 0;
        };
    }

    private void showProgress(int op) {
        // Delete and picture-viewer delete both fall through to the delete title.
        int title = op == OP_DOWNLOAD ? R.string.files_download : op == OP_COPY ? R.string.DM_Task_Copy
                : op == OP_ENCRYPT ? R.string.DM_Task_File_Encrypted : op == OP_DECOMPRESS ? R.string.files_extract
                : R.string.DM_Task_Delete;
        mTitle = mActivity.getString(title);
        mProgress = new ProgressDialog(mActivity);
        mProgress.setTitleContent(mTitle);
        // Cancel only sets the flag. The work stops at the next progress report or before the next
        // file, and finish closes the dialog.
        mProgress.setLeftBtn(mActivity.getString(R.string.DM_Control_Cancel), (d, w) -> mCancelled = true);
        mProgress.setCancelable(false);
        mProgress.show();
    }

    private void progress(String name, int percent) {
        // Posted because run calls this from the io thread. The isShowing check drops reports that
        // arrive after the dialog is dismissed.
        mHandler.post(() -> {
            if (mProgress != null && mProgress.isShowing()) {
                mProgress.setTitleContent(mTitle + " " + name);
                mProgress.setProgress(percent);
            }
        });
    }

    /**
     * Runs on the main thread. Extract always shows its result dialog and sends a refresh event.
     * For other ops, a stop comes first, then a failure, then success, to choose the toast.
     */
    private void finish(OperationResult r) {
        sRunning.remove(this);
        if (mProgress != null && mProgress.isShowing()) {
            mProgress.dismiss();
        }
        if (r.op == OP_DECOMPRESS) {
            showDecompressResult(r);
            RxBus.getDefault().send(new ZipOperationRefreshEvent(r.errorCode));
        } else if (r.cancelled) {
            toast(mActivity.getString(R.string.DM_Remind_Operate_Stop));
        } else if (!r.failList.isEmpty()) {
            // A closed vault gets no toast. Running out of space has its own message, and other
            // failures report how many files failed.
            if (r.errorCode != DMRet.ERROR_VAULT_TOKEN) {
                toast(r.errorCode == DMRet.ERROR_FILE_OUT_OF_SPACE ? mActivity.getString(R.string.files_no_space)
                        : mActivity.getString(R.string.files_op_failed, r.failList.size()));
            }
        } else if (!mQuiet) {
            toast(r.op == OP_DOWNLOAD ? String.format(mActivity.getString(R.string.DM_Remind_Operate_Download_Done), String.valueOf(r.successList.size()), r.dest)
                    : mActivity.getString(R.string.DM_Settings_Operation_Done));
        }
        // An upload is announced with the screen's upload type, which only a BaseActionActivity
        // provides. The first successful file decides whether the copy was an upload.
        if (r.op == OP_COPY && !r.successList.isEmpty() && r.successList.get(0).mLocation == DMFile.LOCATION_LOCAL
                && mActivity instanceof BaseActionActivity) {
            UploadBaseActivity.UploadType type = ((BaseActionActivity) mActivity).getCurFilrType();
            if (type != null) {
                RxBus.getDefault().send(new UploadEndEvent(type.ordinal(), r.successList, r.dest));
            }
        }
        if (mListener != null && r.errorCode != DMRet.ERROR_VAULT_TOKEN) {
            // Picture-viewer delete reaches the screen as a plain delete.
            mListener.onOperationEnd(r.op == OP_PRIVATE_DELETE ? DELETE_FINISHED : r.op, r);
        }
    }

    private void showDecompressResult(OperationResult r) {
        DecompressionMessageDialog dialog = new DecompressionMessageDialog(mActivity, DecompressionMessageDialog.TYPE_ONE_BUTTON);
        dialog.setTitleContent(mActivity.getString(R.string.files_extract));
        // Success shows how many entries were extracted and where they went; failure shows the SDK
        // code in red.
        if (r.errorCode == 0) {
            dialog.setSuccessMsg(mActivity.getString(R.string.files_extract_done, r.successList.size()));
            dialog.setDesPathMsg(r.dest);
        } else {
            dialog.setFailedMsg(mActivity.getString(R.string.files_extract_failed, r.errorCode));
            dialog.setFailedMsgColor("#E53935");
        }
        dialog.setLeftBtn(mActivity.getString(R.string.DM_Control_Definite), (d, w) -> { });
        dialog.show();
    }

    private void toast(String text) {
        Toast.makeText(mActivity, text, Toast.LENGTH_SHORT).show();
    }

    /**
     * Renames a phone or device file to target (a full path); NAME_EXISTS when target is taken.
     * Blocking: call off the main thread.
     */
    public static int rename(DMFile file, String target) {
        // Returns 0 on success, NAME_EXISTS when target is taken, -1 when a phone rename fails,
        // and the SDK's own code for device files.
        if (file.mLocation == DMFile.LOCATION_LOCAL) {
            File to = new File(target);
            // The target is checked first, so an existing phone file is reported as NAME_EXISTS
            // and never replaced.
            return to.exists() ? NAME_EXISTS : new File(file.mPath).renameTo(to) ? 0 : -1;
        }
        return DMSdk.getInstance().isExisted(target) ? NAME_EXISTS : DMSdk.getInstance().rename(file.mPath, target);
    }

    /**
     * Fetches a device file into the phone's cache folder, then opens or shares it.
     */
    public static void downloadToDo(Activity activity, DMFile file, int what) {
        // The old cached copy is deleted first so the download keeps its plain name. execute is
        // called directly, which skips the empty-selection check and the clash prompts in start.
        String dir = FileOperationHelper.getInstance().getCachePath();
        new File(dir, file.mName).delete();
        FileOperationService s = new FileOperationService(activity, (op, result) -> {
            // Nothing is opened or shared when the single file failed or was stopped. For a closed
            // vault this listener is not called at all.
            if (((OperationResult) result).successList.isEmpty()) {
                return;
            }
            // A phone-side record of the cached copy. Its path is built with join from the same
            // dest and name that run used for the download target.
            DMFile local = new DMFile(file);
            local.mLocation = DMFile.LOCATION_LOCAL;
            local.mPath = join(dir, file.mName);
            if (what == DOWN_TO_SHARE) {
                share(activity, local);
            } else {
                FileUtil.thirdPartOpen(local, activity);
            }
        });
        // Quiet, so no "download done" toast shows before the file opens.
        s.mQuiet = true;
        s.execute(OP_DOWNLOAD, new ArrayList<>(Collections.singletonList(file)), new HashSet<DMFile>(), dir, null, null);
    }

    /**
     * Device files are fetched first; media and archives go to the share sheet.
     */
    public static void share(Activity activity, DMFile file) {
        // Device files go through downloadToDo, which calls share again with the phone copy, so
        // this branch is not taken a second time.
        if (file.mLocation == DMFile.LOCATION_UDISK) {
            downloadToDo(activity, file, DOWN_TO_SHARE);
            return;
        }
        DMFileCategoryType t = file.getType();
        // Video and unsupported video are shared as VIDEO; any category not listed is shared as
        // OTHER.
        int type = t == DMFileCategoryType.E_VIDEO_CATEGORY || t == DMFileCategoryType.E_UNSUPPORT_VIDEO_CATEGORY ? IntentShare.VIDEO
                : t == DMFileCategoryType.E_PICTURE_CATEGORY ? IntentShare.IMAGE
                : t == DMFileCategoryType.E_MUSIC_CATEGORY ? IntentShare.MUSIC
                : t == DMFileCategoryType.E_ZIP_CATEGORY ? IntentShare.ZIP : IntentShare.OTHER;
        IntentShare.shareFile(file.mPath, type, activity);
    }

    /**
     * Video, music and .txt files on the device are opened by address; other device files are
     * fetched first.
     */
    public static void openFile(Activity activity, DMFile file) {
        DMFileCategoryType t = file.getType();
        // Video, music and .txt files (in any letter case) are opened by address. Phone files are
        // opened directly in either case.
        boolean byAddress = t == DMFileCategoryType.E_VIDEO_CATEGORY || t == DMFileCategoryType.E_UNSUPPORT_VIDEO_CATEGORY
                || t == DMFileCategoryType.E_MUSIC_CATEGORY || file.mPath.toLowerCase().endsWith(".txt");
        if (file.mLocation == DMFile.LOCATION_UDISK && !byAddress) {
            downloadToDo(activity, file, DOWN_TO_OPEN);
        } else {
            FileUtil.thirdPartOpen(file, activity);
        }
    }
}
