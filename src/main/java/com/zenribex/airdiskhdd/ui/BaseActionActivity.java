/*
 * Sends each file operation through a new FileOperationService whose completion callback is
 * deliver. deliver either calls onOperationEnd at once or queues the op code and result in
 * mPending while unbound. init sets the flag again, replays the queue on the activity it is given,
 * then empties it. The default onOperationEnd acts only when the screen implements IFileExplorer.
 */
package com.zenribex.airdiskhdd.ui;

import android.app.Activity;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.widget.Toast;

import com.zenribex.airdiskhdd.R;
import com.zenribex.airdiskhdd.filemanager.EditState;
import com.zenribex.airdiskhdd.filemanager.FileOperationService;
import com.zenribex.airdiskhdd.model.ImagePagerStatu;
import com.zenribex.airdiskhdd.ui.imagereader.ImagePagerDialogFragment;
import com.zenribex.airdiskhdd.view.IFileExplorer;
import com.zenribex.airdiskhdd.view.UDiskEditTextDialog;
import com.zenribex.dmsdk.model.DMFile;

import java.util.ArrayList;
import java.util.List;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * Base of the screens that act on files: doFileOperation(op, ...) with the ops of
 * FileOperationService, rename, share, open. Results reach onOperationEnd while the screen is
 * between init (onStart) and unInit (onStop); results that end in between wait for the next init.
 */
public class BaseActionActivity extends AppCompatActivity implements ImagePagerDialogFragment.OnImagePagerDialogListener {
    public static final int DOWN_TO_OPEN = FileOperationService.DOWN_TO_OPEN;
    public static final int DOWN_TO_SHARE = FileOperationService.DOWN_TO_SHARE;

    /**
     * Starts true, so results are delivered directly until unInit is first called.
     */
    private boolean mBound = true;
    /**
     * Each entry is {Integer op, Object result}, queued by deliver while unbound.
     */
    private final List<Object[]> mPending = new ArrayList<>();

    public void init(BaseActionActivity activity) {
        mBound = true;
        // Replays queued results in arrival order on the given activity, then clears the queue so
        // none is replayed twice.
        for (Object[] p : mPending) {
            activity.onOperationEnd((Integer) p[0], p[1]);
        }
        mPending.clear();
    }

    public void unInit() {
        mBound = false;
    }

    /**
     * Results from the service and from rename both enter here.
     */
    private void deliver(int op, Object result) {
        if (mBound) {
            onOperationEnd(op, result);
        } else {
            mPending.add(new Object[]{op, result});
        }
    }

    public void doFileOperation(int op, List<DMFile> files) {
        doFileOperation(op, files, null);
    }

    public void doFileOperation(int op, List<DMFile> files, String des) {
        // Plain operations pass no archive name and no password.
        doFileOperation(op, null, des, null, files);
    }

    public void doFileOperation(int op, String archive, String des, String pwd, List<DMFile> files) {
        // A new FileOperationService is made for each call and reports back through deliver.
        new FileOperationService(this, this::deliver).start(op, files, des, archive, pwd);
    }

    /**
     * Kind of phone files this screen uploads; null for screens that upload nothing.
     */
    public UploadBaseActivity.UploadType getCurFilrType() {
        return null;
    }

    /**
     * Default for file lists: leave edit mode and drop deleted or encrypted files from the list.
     */
    public void onOperationEnd(int op, Object result) {
        if (this instanceof IFileExplorer) {
            IFileExplorer explorer = (IFileExplorer) this;
            explorer.switchMode(EditState.STATE_NORMAL);
            // Only delete and encrypt results remove rows. The result is cast to OperationResult,
            // and its successList names the files to drop.
            if (op == FileOperationService.DELETE_FINISHED || op == FileOperationService.ENCRYPTED_FINISHED) {
                explorer.removeItems(((FileOperationService.OperationResult) result).successList, op);
            }
        }
    }

    /**
     * The picture viewer's buttons: 3 delete, 1 download, 2 copy to dest, 0 share, 4 delete
     * outside the disk (op 11).
     */
    @Override
    public void OnImagePagerClick(ImagePagerStatu statu) {
        if (statu.op == ImagePagerStatu.OP_DELETE) {
            doFileOperation(FileOperationService.OP_DELETE, statu.selectList);
        } else if (statu.op == ImagePagerStatu.OP_DOWNLOAD) {
            doFileOperation(FileOperationService.OP_DOWNLOAD, statu.selectList);
        } else if (statu.op == ImagePagerStatu.OP_UPLOAD) {
            doFileOperation(FileOperationService.OP_COPY, statu.selectList, statu.dest);
        } else if (statu.op == ImagePagerStatu.OP_SHARE) {
            // Share acts only on the first selected file.
            shareFile(statu.selectList.get(0));
        } else if (statu.op == ImagePagerStatu.OP_DELETE_NO_REFRESH) {
            doFileOperation(FileOperationService.OP_PRIVATE_DELETE, statu.selectList);
        }
    }

    public void shareFile(DMFile file) {
        FileOperationService.share(this, file);
    }

    public void downloadFileToDO(Activity activity, DMFile file, int what) {
        FileOperationService.downloadToDo(activity, file, what);
    }

    public void renameFile(DMFile file) {
        UDiskEditTextDialog dialog = new UDiskEditTextDialog(this, UDiskEditTextDialog.TYPE_TWO_BUTTON);
        dialog.setTitleContent(getString(R.string.DM_Task_Rename));
        dialog.setEditContent(file.mName);
        dialog.setLeftBtn(getString(R.string.DM_Control_Cancel), (d, w) -> { });
        dialog.setRightBtn(getString(R.string.DM_Update_Sure), (d, w) -> {
            // Trimmed before the checks, so "  a.txt " is compared as "a.txt".
            String name = dialog.getEditContent().trim();
            if (TextUtils.isEmpty(name)) {
                warn(dialog, R.string.DM_More_Rename_No_Enpty);
            } else if (name.equals(file.mName)) {
                warn(dialog, R.string.DM_Error_No_Change);
            } else if (name.matches(".*[\\\\/:*?\"<>|].*")) {
                warn(dialog, R.string.DM_SetUI_Char_Illegal);
            } else {
                // getParent() is joined to the name with no separator added, so it must already
                // end with one.
                String target = file.getParent() + name;
                Observable.fromCallable(() -> FileOperationService.rename(file, target))
                        .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                        .subscribe(ret -> {
                            // On success the DMFile is updated in place before delivery, so
                            // receivers see the new path and name.
                            if (ret == 0) {
                                dialog.dismiss();
                                file.mPath = target;
                                file.mName = name;
                                deliver(FileOperationService.RENAME_FINISHED, file);
                                if (this instanceof IFileExplorer) {
                                    ((IFileExplorer) this).reloadItems();
                                }
                            } else {
                                // The dialog stays open on failure so the name can be edited;
                                // NAME_EXISTS gets its own text.
                                warn(dialog, ret == FileOperationService.NAME_EXISTS ? R.string.files_name_exists : R.string.DM_SetUI_Failed_Operation);
                            }
                        });
            }
        });
        dialog.show();
    }

    /**
     * Writes the warning into the dialog; if the dialog is no longer showing, a toast carries the
     * text instead.
     */
    private void warn(UDiskEditTextDialog dialog, int text) {
        dialog.showWarnText(text);
        if (!dialog.isShowing()) {
            Toast.makeText(this, text, Toast.LENGTH_SHORT).show();
        }
    }
}
