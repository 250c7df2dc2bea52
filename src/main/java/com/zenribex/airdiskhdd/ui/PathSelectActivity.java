/*
 * Lets the user browse the device in a MainFragment set to path-select mode, then copies the files
 * in FileOperationService.selectedList into the folder shown when OK is pressed. onCreate reuses a
 * MainFragment already in the container or adds a new one. onStart and onStop pair the base
 * class's init and unInit calls with the visible lifetime. The OK click reads the current path
 * from the FileManagerDirView in the window and starts a copy through doFileOperation.
 * onOperationEnd then publishes a PathSelectEventResult on RxBus and finishes.
 */
package com.zenribex.airdiskhdd.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Toast;

import com.zenribex.airdiskhdd.R;
import com.zenribex.airdiskhdd.event.PathSelectEventResult;
import com.zenribex.airdiskhdd.filemanager.FileOperationService;
import com.zenribex.airdiskhdd.view.FileManagerDirView;
import com.zenribex.dmsdk.RxBus;
import com.zenribex.dmsdk.model.DMFile;

import java.util.List;

/**
 * Lets the user pick a device folder (MainFragment in path-select mode: folders only) and copies
 * FileOperationService.selectedList there. The result goes out as a PathSelectEventResult.
 */
public class PathSelectActivity extends BaseActionActivity implements View.OnClickListener {
    private MainFragment mMainFragment;
    /**
     * Operation code from the "OP" extra, defaulting to OP_COPY; it is only echoed back in the
     * result event, while onClick runs FileOperationService.OP_COPY whatever it holds.
     */
    private int mOp;
    private List<DMFile> mFiles;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.files_activity_path_select);
        mOp = getIntent().getIntExtra("OP", PathSelectEventResult.OP_COPY);
        // Read once here; the OK click passes this reference rather than reading the static field
        // again.
        mFiles = FileOperationService.selectedList;
        findViewById(R.id.files_btn_ok).setOnClickListener(this);
        findViewById(R.id.files_btn_cancel).setOnClickListener(this);
        FragmentManager fm = getSupportFragmentManager();
        Fragment f = fm.findFragmentById(R.id.files_container);
        // After recreation the fragment manager has already restored the fragment, so reusing it
        // keeps a second MainFragment from being stacked in the container.
        if (f instanceof MainFragment) {
            mMainFragment = (MainFragment) f;
        } else {
            mMainFragment = MainFragment.newInstance(MainFragment.FILE_TYPE_PATHSELECT, null, null);
            fm.beginTransaction().add(R.id.files_container, mMainFragment).commitAllowingStateLoss();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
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
        mMainFragment.setTitle(getString(R.string.files_select_folder));
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.files_btn_cancel) {
            finish();
            return;
        }
        // Any click other than cancel counts as OK. The dir view is searched for in the whole
        // window because it sits inside the fragment. A missing view or the root "/" both count as
        // no folder chosen: nothing is copied and a toast asks for a folder.
        FileManagerDirView view = FileManagerDirView.find(getWindow().getDecorView());
        String dest = view == null ? null : view.getCurPath();
        if (dest == null || "/".equals(dest)) {
            Toast.makeText(this, R.string.files_choose_folder, Toast.LENGTH_SHORT).show();
            return;
        }
        doFileOperation(FileOperationService.OP_COPY, mFiles, dest);
    }

    @Override
    public void onOperationEnd(int op, Object result) {
        // The cast relies on the base class delivering a FileOperationService.OperationResult for
        // the copy started in onClick.
        FileOperationService.OperationResult r = (FileOperationService.OperationResult) result;
        RxBus.getDefault().send(new PathSelectEventResult(r.errorCode, mOp, r.successList));
        finish();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back first climbs one folder level while the fragment can go up; only at the top does it
        // fall through and close the screen.
        if (keyCode == KeyEvent.KEYCODE_BACK && mMainFragment.isCanToUpper()) {
            mMainFragment.toUpper();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
