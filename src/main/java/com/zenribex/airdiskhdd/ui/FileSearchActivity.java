/*
 * Runs a name search on the connected device and lists the hits as they stream in. reloadItems
 * starts DMSdk.search on an io thread; the search callback posts each batch to the UI thread, and
 * a generation counter keeps batches from an older search out of the list. mData is the one list
 * the adapter shows, and the selection lives in each DMFile's selected flag. Clicks go through
 * onResultClick when browsing, or toggle that flag in edit mode, and the bottom buttons act on
 * getSelectedFiles. The presenter is made lazily by getP and reports the vault state back through
 * onEncryptedFiles.
 */
package com.zenribex.airdiskhdd.ui;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.tbruyelle.rxpermissions.RxPermissions;
import com.zenribex.airdiskhdd.BaseValue;
import com.zenribex.airdiskhdd.BaseView;
import com.zenribex.airdiskhdd.R;
import com.zenribex.airdiskhdd.adapter.FileSearchAdapter;
import com.zenribex.airdiskhdd.event.DeviceValutEvent;
import com.zenribex.airdiskhdd.event.SearchEndEvent;
import com.zenribex.airdiskhdd.filemanager.EditState;
import com.zenribex.airdiskhdd.filemanager.FileOperationHelper;
import com.zenribex.airdiskhdd.filemanager.FileOperationService;
import com.zenribex.airdiskhdd.present.FileSearchActivityP;
import com.zenribex.airdiskhdd.ui.imagereader.ImagePagerDialogFragment;
import com.zenribex.airdiskhdd.utils.NpaLinearLayoutManager;
import com.zenribex.airdiskhdd.view.EmptyRecyclerView;
import com.zenribex.airdiskhdd.view.IFileExplorer;
import com.zenribex.airdiskhdd.view.MessageDialog;
import com.zenribex.dmsdk.DMSdk;
import com.zenribex.dmsdk.RxBus;
import com.zenribex.dmsdk.model.DMFile;
import com.zenribex.dmsdk.model.DMFileCategoryType;
import com.zenribex.dmsdk.model.DMIsOpeningVault;
import com.zenribex.dmsdk.model.DMSearch;

import java.util.ArrayList;
import java.util.List;

import me.yokeyword.fragmentation.base.RecyclerItemCallback;
import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * Searches the device's files by part of their name (under the folder given as extra PATH, else
 * everywhere), opens results, jumps to a found folder in the browser, and acts on selected
 * results: download, copy, delete, move into the vault.
 */
public class FileSearchActivity extends BaseActionActivity implements IFileExplorer, BaseView<FileSearchActivityP>, View.OnClickListener {
    /**
     * Extra key for the folder to search under; without it the search starts at "/".
     */
    public static final String PATH = "PATH";
    /**
     * Shared with FileSearchAdapter, which reads this same list, so every change must be followed
     * by a notify call on the adapter.
     */
    private final List<DMFile> mData = new ArrayList<>();
    private FileSearchAdapter mAdapter;
    private EditText mInput;
    private View mLoading;
    private View mBottom;
    private TextView mEdit;
    private TextView mSelectAll;
    private FileSearchActivityP mPresenter;
    /**
     * Subscription of the running search; it is replaced on each new search and dropped on
     * destroy.
     */
    private Subscription mSearch;
    /**
     * Incremented for each search; a batch whose captured value differs is ignored. Example:
     * search 1 runs with generation 1, the user searches again (generation 2), and a late batch
     * from search 1 compares 1 != 2 and is dropped.
     */
    private int mSearchGeneration;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.files_activity_search);
        mInput = (EditText) findViewById(R.id.files_search_edit);
        mLoading = findViewById(R.id.files_loading);
        mBottom = findViewById(R.id.files_bottom);
        mEdit = (TextView) findViewById(R.id.files_edit_btn);
        mSelectAll = (TextView) findViewById(R.id.files_select_all);
        EmptyRecyclerView list = (EmptyRecyclerView) findViewById(R.id.files_list);
        mAdapter = new FileSearchAdapter(this, mData);
        // Every click on an item row, whatever its tag, goes to onResultClick.
        mAdapter.setRecItemClick(new RecyclerItemCallback<DMFile, FileSearchAdapter.ViewHolder>() {
            @Override
            public void onItemClick(int position, DMFile file, int tag, FileSearchAdapter.ViewHolder holder) {
                onResultClick(file);
            }
        });
        list.setLayoutManager(new NpaLinearLayoutManager(this));
        list.setAdapter(mAdapter);
        list.setEmptyView(findViewById(R.id.files_empty));
        // The keyboard's search key starts the search; returning true consumes the action.
        mInput.setOnEditorActionListener((v, actionId, event) -> {
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                reloadItems();
                return true;
            }
            return false;
        });
        // Every button on this screen is routed to onClick, which tells them apart by id.
        for (int id : new int[]{R.id.files_back, R.id.files_search_btn, R.id.files_edit_btn, R.id.files_select_all,
                R.id.files_op_download, R.id.files_op_copy, R.id.files_op_delete, R.id.files_op_encrypt}) {
            findViewById(id).setOnClickListener(this);
        }
        // A move to the vault that stopped on the closed vault is repeated after the vault login.
        getP().mSubscriptions.add(RxBus.getDefault().toObservable().observeOn(AndroidSchedulers.mainThread()).subscribe(o -> {
            // The retry happens only on a successful vault password (ret 0) while still in edit
            // mode. Calling onClick with the encrypt button's view reads the current selection
            // again.
            if (o instanceof DeviceValutEvent && ((DeviceValutEvent) o).type == DeviceValutEvent.VAULT_PASSWORD
                    && ((DeviceValutEvent) o).ret == 0 && mAdapter.isEditState()) {
                onClick(findViewById(R.id.files_op_encrypt));
            }
        }));
    }

    @Override
    protected void onStart() {
        super.onStart();
        // init here pairs with unInit in onStop.
        init(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        unInit();
    }

    @Override
    protected void onDestroy() {
        // Stops observing the running search's final result, so it cannot touch this finished
        // screen.
        if (mSearch != null) {
            mSearch.unsubscribe();
        }
        getP().stop();
        super.onDestroy();
    }

    @Override
    public FileSearchActivityP newP() {
        return new FileSearchActivityP();
    }

    /**
     * Created and started with this view on first use; later calls return the same presenter.
     */
    protected FileSearchActivityP getP() {
        if (mPresenter == null) {
            mPresenter = newP();
            mPresenter.start(this);
        }
        return mPresenter;
    }

    /**
     * Runs the search for the typed text; hits arrive in batches while the device searches.
     */
    @Override
    public void reloadItems() {
        // Text that is empty after trimming starts nothing and leaves the previous results on
        // screen.
        String text = mInput.getText().toString().trim();
        if (TextUtils.isEmpty(text)) {
            return;
        }
        // The previous search's result subscription is dropped before a new one starts.
        if (mSearch != null) {
            mSearch.unsubscribe();
        }
        // Edit mode is left before the list is cleared, so no selection count refers to results
        // that are gone.
        switchMode(EditState.STATE_NORMAL);
        mData.clear();
        mAdapter.notifyDataSetChanged();
        mLoading.setVisibility(View.VISIBLE);
        String path = getIntent().getStringExtra(PATH);
        final int generation = ++mSearchGeneration;
        // The callback copies found into a new list on the calling thread, so the posted batch
        // does not change if the caller reuses its list.
        DMSearch search = new DMSearch(path == null ? "/" : path, text, found -> {
            List<DMFile> batch = new ArrayList<>(found);
            runOnUiThread(() -> {
                if (generation != mSearchGeneration) {
                    return;
                }
                mData.addAll(batch);
                mAdapter.notifyDataSetChanged();
            });
        });
        // The search call blocks on an io thread and returns a code; anything but 0, or an
        // exception, shows the load-failed toast. The spinner hides in both cases.
        mSearch = Observable.fromCallable(() -> DMSdk.getInstance().search(search))
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(ret -> {
                    // Batches already added stay in the list even when the final code reports
                    // failure.
                    mLoading.setVisibility(View.GONE);
                    if (ret != 0) {
                        Toast.makeText(this, R.string.files_load_failed, Toast.LENGTH_SHORT).show();
                    }
                }, e -> {
                    mLoading.setVisibility(View.GONE);
                    Toast.makeText(this, R.string.files_load_failed, Toast.LENGTH_SHORT).show();
                });
    }

    /**
     * The order of checks matters: edit mode only toggles the selection; a folder hands its path
     * on through SearchEndEvent and closes this screen; a picture opens the picture viewer; any
     * other file is opened by FileOperationService.
     */
    private void onResultClick(DMFile file) {
        if (mAdapter.isEditState()) {
            file.selected = !file.selected;
            mAdapter.notifyDataSetChanged();
            updateTitle();
        } else if (file.isDir) {
            RxBus.getDefault().send(new SearchEndEvent(file.mPath));
            finish();
        } else if (file.getType() == DMFileCategoryType.E_PICTURE_CATEGORY) {
            // Collects every picture among the results, in list order, and records the clicked
            // one's index by identity. Example: with mData = [folder, a.jpg, b.mp3, c.jpg] and
            // c.jpg clicked, pictures = [a.jpg, c.jpg] and imgPostionInAll = 1.
            ArrayList<DMFile> pictures = new ArrayList<>();
            FileOperationHelper.imgPostionInAll = 0;
            for (DMFile f : mData) {
                if (!f.isDir && f.getType() == DMFileCategoryType.E_PICTURE_CATEGORY) {
                    if (f == file) {
                        FileOperationHelper.imgPostionInAll = pictures.size();
                    }
                    pictures.add(f);
                }
            }
            // The picture list and start index reach the viewer through static fields of
            // FileOperationHelper, not through the bundle.
            FileOperationHelper.mGroupDatas = pictures;
            Bundle b = new Bundle();
            b.putInt("cn.dm.longsys.library.imagereader.universalimageloader.IMAGE_FROM", ImagePagerDialogFragment.IS_FROM_Search);
            ImagePagerDialogFragment.newInstance(b).show(getSupportFragmentManager(), "image_pager");
        } else {
            FileOperationService.openFile(this, file);
        }
    }

    private void updateTitle() {
        // In edit mode the button reads "done" plus the count, e.g. "Done (3)"; otherwise it reads
        // "edit".
        mEdit.setText(mAdapter.isEditState() ? getString(R.string.files_done) + " (" + getSelectedFiles().size() + ")" : getString(R.string.files_edit));
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // The selection is read once here. The download and delete lambdas use this snapshot after
        // the permission answer or the confirmation.
        List<DMFile> files = getSelectedFiles();
        if (id == R.id.files_back) {
            finish();
        } else if (id == R.id.files_search_btn) {
            reloadItems();
        } else if (id == R.id.files_edit_btn) {
            switchMode(mAdapter.isEditState() ? EditState.STATE_NORMAL : EditState.STATE_EDIT);
        } else if (id == R.id.files_select_all) {
            // Pressed when every result is selected, it clears the selection; otherwise it selects
            // all. With no results, 0 == 0 leads to unselectAll.
            if (files.size() == mData.size()) {
                unselectAll();
            } else {
                selectAll();
            }
        } else if (files.isEmpty()) {
            Toast.makeText(this, R.string.DM_FileOP_Warn_Select_File, Toast.LENGTH_SHORT).show();
        } else if (id == R.id.files_op_download) {
            // Storage permissions are asked first; the download starts only when they are granted.
            new RxPermissions(this).request("android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.READ_EXTERNAL_STORAGE")
                    .subscribe(granted -> {
                        if (granted) {
                            doFileOperation(FileOperationService.OP_DOWNLOAD, files);
                        } else {
                            Toast.makeText(this, R.string.DM_No_Permission_On_Android_6, Toast.LENGTH_LONG).show();
                        }
                    });
        } else if (id == R.id.files_op_copy) {
            // The selection reaches PathSelectActivity through the static
            // FileOperationService.selectedList.
            FileOperationService.selectedList = files;
            Intent intent = new Intent(this, PathSelectActivity.class);
            intent.putExtra("OP", 0);
            startActivity(intent);
        } else if (id == R.id.files_op_delete) {
            MessageDialog dialog = new MessageDialog(this);
            dialog.setTitleContent(getString(R.string.DM_Task_Delete));
            dialog.setMessage(getString(R.string.DM_Remind_Operate_Delete_File));
            dialog.setLeftBtn(getString(R.string.DM_Control_Cancel), (DialogInterface d, int w) -> { });
            dialog.setRightBtn(getString(R.string.DM_Update_Sure), (DialogInterface d, int w) -> doFileOperation(FileOperationService.OP_DELETE, files));
            dialog.show();
        } else if (id == R.id.files_op_encrypt) {
            // The presenter asks for the vault state and answers through onEncryptedFiles.
            getP().encryptedFiles(files);
        }
    }

    /**
     * Moves the files into the vault when it is open; otherwise says why not.
     */
    public void onEncryptedFiles(DMIsOpeningVault ret, List<DMFile> files) {
        // A null answer means the vault state could not be read; it shows the
        // firmware-not-available message.
        if (ret == null) {
            Toast.makeText(this, R.string.DM_Set_SecureVault_FW_Not_Available, Toast.LENGTH_SHORT).show();
        } else if (ret.errorCode == 0 && ret.isOpen) {
            // The destination is BaseValue.ValutPath.
            doFileOperation(FileOperationService.OP_ENCRYPT, files, BaseValue.ValutPath);
        } else {
            Toast.makeText(this, R.string.DM_Access_Vault_Notset_Open, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void switchMode(int mode) {
        // The bottom bar and the select-all button show only in edit mode.
        mAdapter.switchMode(mode);
        boolean edit = mode == EditState.STATE_EDIT;
        mBottom.setVisibility(edit ? View.VISIBLE : View.GONE);
        mSelectAll.setVisibility(edit ? View.VISIBLE : View.GONE);
        updateTitle();
    }

    @Override
    public List<DMFile> getSelectedFiles() {
        // Builds a new list on each call, in result order, from the selected flags.
        List<DMFile> selected = new ArrayList<>();
        for (DMFile f : mData) {
            if (f.selected) {
                selected.add(f);
            }
        }
        return selected;
    }

    @Override
    public void selectAll() {
        mAdapter.selectAll();
        updateTitle();
    }

    @Override
    public void unselectAll() {
        mAdapter.unSelectAll();
        updateTitle();
    }

    @Override
    public void removeItems(List<DMFile> list, int direction) {
        // A null list changes nothing.
        if (list == null) {
            return;
        }
        for (DMFile removed : list) {
            for (int i = 0; i < mData.size(); i++) {
                // Matches by mPath and removes only the first match for each removed file.
                if (mData.get(i).mPath.equals(removed.mPath)) {
                    mData.remove(i);
                    break;
                }
            }
        }
        mAdapter.notifyDataSetChanged();
    }
}
