/*
 * Browses the contents of an archive and extracts the selected entries. The intent supplies the
 * archive path, its password, its display name and the extraction target, and initData reads these
 * before building the views. A MainFragment placed in the content frame lists the archive. Its
 * edit-mode listener, together with bus events, shows the bottom bar only while editing with at
 * least one selection. The bar's extract button sends the selected files to the fragment for
 * decompression into the target path. A disconnect event from the bus closes the screen, and the
 * subscription is ended in onDestroy.
 */
package com.zenribex.airdiskhdd.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenribex.airdiskhdd.R;
import com.zenribex.airdiskhdd.event.DisconnectEvent;
import com.zenribex.airdiskhdd.filemanager.FileOperationService;
import com.zenribex.airdiskhdd.model.DirViewStateChangeEvent;
import com.zenribex.dmsdk.RxBus;
import com.zenribex.dmsdk.model.DMFile;
import com.umeng.analytics.MobclickAgent;

import java.util.List;

import me.yokeyword.fragmentation.SupportActivity;

import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.subscriptions.CompositeSubscription;

public class ZipAllFileActivity extends SupportActivity implements View.OnClickListener {

    private LinearLayout bottom;
    MainFragment mMainFragment;
    /**
     * Mirrors the fragment's edit mode. The listener set in onAttachFragment updates it, and both
     * visibility checks for the bottom bar read it.
     */
    private boolean isEdit = false ;
    private String pwd ;
    private String archivePath ;
    private String desPath ;
    private String zipName ;
    private TextView tv_zip_op_extract_to ;
    public CompositeSubscription mCompositeSubscription = new CompositeSubscription();
    /**
     * Intent extra keys that callers use to pass the archive password, archive path, display name
     * and extraction target.
     */
    public static final String DecompressionPwd = "decompressionPwd" ;
    public static final String DecompressionZipPath = "decompressionZipPath" ;
    public static final String DecompressionZipName = "DecompressionZipName" ;
    public static final String DesPath = "desPath" ;
    @Override
    public void initData(Bundle savedInstanceState) {
        // initVars must run first, because setZipAllFileView, called from initViews, passes
        // archivePath and pwd to the new fragment.
        initVars();
        initViews();
        // onBackpressureLatest keeps only the newest event if the main thread falls behind, which
        // is enough since each handled event just closes the screen or recomputes the bar.
        Subscription sub = RxBus.getDefault().toObservable().onBackpressureLatest()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<Object>() {
                    @Override
                    public void call(Object obj) {
                        if (obj != null) {
                            if (obj instanceof DisconnectEvent) {
                                finish();
                            } else if (obj instanceof DirViewStateChangeEvent) {
                                // The bar shows only in edit mode with one or more selected files.
                                // For example, editing with 0 selected hides it, and editing with
                                // 2 selected shows it.
                                bottom.setVisibility(isEdit && mMainFragment.getSelectedFiles().size()>0?View.VISIBLE:View.GONE);
                            }
                        }
                    }
                });
        mCompositeSubscription.add(sub);
    }
    @Override
    protected void onStart() {
        super.onStart();
        System.out.println("test onactivity create1");
    }
    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
        // Sets the title and reloads the listing on every resume, so the view is refreshed after
        // returning from another screen.
        mMainFragment.setTitle(zipName);
        mMainFragment.reLoadItems();
    }
    @Override
    public int getLayoutId() {
        return R.layout.activity_all_file_zip;
    }

    @Override
    public Object newP() {
        return null;
    }

    private void initVars() {
        pwd = getIntent().getStringExtra(DecompressionPwd);
        desPath = getIntent().getStringExtra(DesPath);
        zipName = getIntent().getStringExtra(DecompressionZipName);
        archivePath = getIntent().getStringExtra(DecompressionZipPath);

    }

    private void initViews() {
        tv_zip_op_extract_to = (TextView) findViewById(R.id.tv_zip_extract_to);
        bottom = (LinearLayout) findViewById(com.zenribex.airdiskhdd.R.id.llyt_zip_bottom);
        bottom.setVisibility(View.GONE);
        tv_zip_op_extract_to.setOnClickListener(this);
        setZipAllFileView();
    }


    @Override
    public void onAttachFragment(Fragment fragment) {
        super.onAttachFragment(fragment);
        // Attaches the edit-mode listener to any MainFragment added to this activity. Entering or
        // leaving edit mode then recomputes the bottom bar the same way the bus handler does.
        if (MainFragment.class.isInstance(fragment)) {
            ((MainFragment) fragment).setOnEditModeChangeListener(
                    new MainFragment.OnEditModeChangeListener(){
                        @Override
                        public void onEditModeChange(boolean isEdit) {
                            ZipAllFileActivity.this.isEdit = isEdit;
                            bottom.setVisibility(isEdit && mMainFragment.getSelectedFiles().size()>0?View.VISIBLE:View.GONE);
                        }
                    }
            );
        }
    }

    private void setZipAllFileView(){
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction transaction = fm.beginTransaction();
        // After the activity is recreated, the fragment manager already holds the fragment, so it
        // is looked up again instead of being added a second time.
        if(fm.findFragmentById(R.id.flyt_zip_content) == null){
            mMainFragment = MainFragment.newInstance(MainFragment.FILE_TYPE_ZIP, archivePath
                    , pwd);
            transaction.add(R.id.flyt_zip_content, mMainFragment);
            if(!fm.isDestroyed()){
                // The commit may run after state is saved, and it is skipped entirely if the
                // fragment manager is already destroyed.
                transaction.commitAllowingStateLoss();
            }
        }else{
            mMainFragment = (MainFragment) fm.findFragmentById(R.id.flyt_zip_content);
        }

    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean flag = true ;
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Back first leaves edit mode, then moves up one folder inside the archive, and only
            // then falls through to the default handling.
            if(mMainFragment!=null&& !mMainFragment.isHidden()&&mMainFragment.isEditMode()){
                //退出编辑状态
                mMainFragment.setEditState(1);
            }else if(null!=mMainFragment&& !mMainFragment.isHidden()&&mMainFragment.isCanToUpper()){
                mMainFragment.toUpper();

            }else{
              flag =   super.onKeyDown(keyCode, event);
            }
        } else{
            flag =    super.onKeyDown(keyCode, event);
        }

        return flag;
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()){
            case R.id.tv_zip_extract_to:
                // Extracts only the selected entries from archivePath into desPath, using the
                // password supplied by the intent.
                List<DMFile> files = mMainFragment.getSelectedFiles();
                // 12: 解压所选文件
                mMainFragment.doFileOperation(FileOperationService.OP_DECOMPRESS,archivePath,desPath,pwd,files);
                break;
        }
    }
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Ends the bus subscription so no events reach this activity after it is destroyed.
        mCompositeSubscription.unsubscribe();
    }
}
