/*
 * Shows the files downloaded to the phone through a MainFragment in download mode, with a bottom
 * bar for delete and share. The bar is visible only while the fragment is in edit mode, which it
 * reports through a listener. Deleting runs through the base class's doFileOperation, and
 * onOperationEnd leaves edit mode and reloads the list. Back first leaves edit mode, then goes up
 * a folder, and only then closes the screen.
 */
package com.zenribex.airdiskhdd.ui;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Toast;

import com.zenribex.airdiskhdd.R;
import com.zenribex.airdiskhdd.filemanager.FileOperationService;
import com.zenribex.airdiskhdd.view.MessageDialog;
import com.zenribex.dmsdk.model.DMFile;

import java.util.List;

/**
 * The files downloaded to the phone (MainFragment in download mode over the download folder),
 * with delete and share for the selected files.
 */
public class MyDownloadActivity extends BaseActionActivity implements View.OnClickListener {
    private MainFragment mMainFragment;
    private View mBottom;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.files_activity_my_download);
        mBottom = findViewById(R.id.files_bottom);
        mBottom.setVisibility(View.GONE);
        findViewById(R.id.files_op_delete).setOnClickListener(this);
        findViewById(R.id.files_op_share).setOnClickListener(this);
        FragmentManager fm = getSupportFragmentManager();
        // After recreation the fragment manager has already restored the fragment, so it is reused
        // instead of adding a second one into the container.
        Fragment f = fm.findFragmentById(R.id.files_container);
        if (f instanceof MainFragment) {
            mMainFragment = (MainFragment) f;
        } else {
            mMainFragment = MainFragment.newInstance(MainFragment.FILE_TYPE_DOWNLOAD, null, null);
            fm.beginTransaction().add(R.id.files_container, mMainFragment).commitAllowingStateLoss();
        }
    }

    @Override
    public void onAttachFragment(Fragment fragment) {
        super.onAttachFragment(fragment);
        // Set on every attaching MainFragment, restored or new, so the bottom bar follows edit
        // mode either way.
        if (fragment instanceof MainFragment) {
            ((MainFragment) fragment).setOnEditModeChangeListener(new MainFragment.OnEditModeChangeListener() {
                @Override
                public void onEditModeChange(boolean isEdit) {
                    mBottom.setVisibility(isEdit ? View.VISIBLE : View.GONE);
                }
            });
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // init and unInit are paired with onStart and onStop, so they run once per visible period.
        init(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        unInit();
    }

    @Override
    protected void onResume() {
        super.onResume();
        mMainFragment.setTitle(getString(R.string.files_my_download));
        // Reloads on every resume so the list reflects files added or removed while the screen was
        // hidden.
        mMainFragment.reLoadItems();
    }

    @Override
    public void onClick(View v) {
        // With no selection both buttons only show a hint. Share uses just the first selected
        // file; delete asks for confirmation before running OP_PRIVATE_DELETE on the whole
        // selection.
        List<DMFile> files = mMainFragment.getSelectedFiles();
        if (files.isEmpty()) {
            Toast.makeText(this, R.string.DM_FileOP_Warn_Select_File, Toast.LENGTH_SHORT).show();
        } else if (v.getId() == R.id.files_op_share) {
            shareFile(files.get(0));
        } else {
            MessageDialog dialog = new MessageDialog(this);
            dialog.setTitleContent(getString(R.string.DM_Task_Delete));
            dialog.setMessage(getString(R.string.DM_Remind_Operate_Delete_File));
            dialog.setLeftBtn(getString(R.string.DM_Control_Cancel), (DialogInterface d, int w) -> { });
            dialog.setRightBtn(getString(R.string.DM_Update_Sure), (DialogInterface d, int w) ->
                    doFileOperation(FileOperationService.OP_PRIVATE_DELETE, files));
            dialog.show();
        }
    }

    @Override
    public void onOperationEnd(int op, Object result) {
        // State 1 is the same call the back key uses to leave edit mode; the list is then reloaded
        // to drop deleted files.
        mMainFragment.setEditState(1);
        mMainFragment.reLoadItems();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is used in order: it leaves edit mode, then moves to the parent folder, and
        // otherwise falls to the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (mMainFragment.isEditMode()) {
                mMainFragment.setEditState(1);
                return true;
            }
            if (mMainFragment.isCanToUpper()) {
                mMainFragment.toUpper();
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }
}
