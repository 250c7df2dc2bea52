/*
 * Lists the device's storage disks and lets the user either check a disk or eject it, depending on
 * the show_type extra. The presenter loads the disk list, and notifyLoadData refills mFileList,
 * which the adapter draws from. A row click goes through OnOperationClick to showDialog, which
 * opens a bottom dialog. Confirming a check opens CheckDiskFixActivity. Confirming an eject leads
 * to a second dialog and then to setSafetyExit. setSafetyExit ejects the disk on an executor
 * thread and shows or hides the spinner through mHandler. On success it reloads the list and posts
 * a ReSetAllViewEvent on RxBus.
 */
package com.zenribex.airdiskhdd.setting;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.OnClick;

import com.minolix.aodplayer.util.CommonAsync;
import com.zenribex.airdiskhdd.R;
import com.zenribex.airdiskhdd.adapter.MyDiskListAdapter;
import com.zenribex.airdiskhdd.event.ReSetAllViewEvent;
import com.zenribex.airdiskhdd.present.CheckDiskActivityP;
import com.zenribex.airdiskhdd.ui.CheckDiskFixActivity;
import com.zenribex.airdiskhdd.utils.FileInfoUtils;
import com.zenribex.airdiskhdd.utils.NpaLinearLayoutManager;
import com.zenribex.airdiskhdd.view.ButtomDialogView;
import com.zenribex.airdiskhdd.view.EmptyRecyclerView;
import com.zenribex.dmsdk.DMSdk;
import com.zenribex.dmsdk.RxBus;
import com.zenribex.dmsdk.model.DMFile;
import com.zenribex.dmsdk.model.DMStorage;
import com.zenribex.dmsdk.model.DMStorageInfo;
import com.orhanobut.logger.Logger;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import me.yokeyword.fragmentation.SupportActivity;
import me.yokeyword.fragmentation.base.RecyclerItemCallback;
import me.zhanghai.android.materialprogressbar.MaterialProgressBar;

import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.subscriptions.CompositeSubscription;

public class CheckDiskActivity extends SupportActivity<CheckDiskActivityP> {
    @BindView(R.id.rv_check_disk_list)
    EmptyRecyclerView rvCheckDiskList;
    @BindView(R.id.titlebar_left)
    ImageView titlebarLeft;
    @BindView(R.id.titlebar_title)
    TextView titlebarTitle;
    @BindView(R.id.mpb_loading)
    MaterialProgressBar mpbLoading;
    @BindView(R.id.emptyRl)
    LinearLayout mEmptyLayout;

    /**
     * Intent extra key for the screen mode. CHECK_DISK (0) gives the disk-check title, and any
     * other value gives the remove-drive title. A missing extra defaults to 0.
     */
    public static final String TYPE = "show_type";
    public static final int CHECK_DISK = 0;
    public static final int SAFE_EXIT = 1;
    int type;
    ButtomDialogView dialogView;
    MyDiskListAdapter adapter;

    /**
     * The adapter receives this same list object. This class therefore only clears and refills it
     * in place and never assigns a new list.
     */
    public volatile List<DMFile> mFileList = new ArrayList<>();
    public CompositeSubscription mCompositeSubscription = new CompositeSubscription();

    /**
     * The handler is built on the thread that constructs the activity, which is the main thread.
     * The background eject task posts 0 to show the spinner and 1 to hide it, so it never touches
     * views off the UI thread.
     */
    Handler mHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    mpbLoading.setVisibility(View.VISIBLE);
                    break;
                case 1:
                    mpbLoading.setVisibility(View.GONE);
                    break;
            }
            return true;
        }
    });

    @Override
    public int getLayoutId() {
        return R.layout.activity_check_disk;
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        type = getIntent().getIntExtra(TYPE, 0);
        titlebarLeft.setImageResource(R.drawable.dm_lib_wifi_back_btn_bg_selector);
        titlebarTitle.setText(type == 0 ? R.string.DM_Settings_More_Settings_Disk_Check : R.string.DM_Settings_More_Remove_Hdd);

        initView();

        Subscription sub = RxBus.getDefault()
                .toObservable()
                .onBackpressureLatest()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<Object>() {
                    @Override
                    public void call(Object event) {
                    }
                });
        // Adding the subscription to the composite lets onDestroy release it together with any
        // others.
        mCompositeSubscription.add(sub);
    }

    @Override
    public CheckDiskActivityP newP() {
        return new CheckDiskActivityP();
    }

    private void initView() {
        rvCheckDiskList.setLayoutManager(new NpaLinearLayoutManager(this));
        adapter = new MyDiskListAdapter(this, mFileList, type);
        rvCheckDiskList.setAdapter(adapter);
        rvCheckDiskList.setEmptyView(mEmptyLayout);
        adapter.setRecItemClick(new OnOperationClick());

        // The spinner stays visible until notifyLoadData hides it.
        mpbLoading.setVisibility(View.VISIBLE);

        getP().getDiskListData();
    }

    /**
     * A null info or null storages still clears the list, so the adapter shows the empty view
     * instead of stale disks.
     */
    public void notifyLoadData(DMStorageInfo info) {
        mpbLoading.setVisibility(View.GONE);
        mFileList.clear();
        if(info!=null&&info.storages!=null){
            mFileList.addAll(info.getStorages());
        }
        adapter.notifyDataSetChanged();
    }

    private void showDialog(DMStorage model, int tag, boolean isWorking) {
        if (dialogView != null && dialogView.isShowing()) {
            dialogView.dismiss();
            dialogView = null;
        }

        View view = View.inflate(CheckDiskActivity.this, R.layout.dialog_check_fix_disk, null);
        LinearLayout llTitle = (LinearLayout) view.findViewById(R.id.ll_title);
        TextView tvName = (TextView) view.findViewById(R.id.tv_disk_name);
        TextView tvSize = (TextView) view.findViewById(R.id.tv_disk_size);
        TextView tvContent = (TextView) view.findViewById(R.id.tv_dialog_content);
        TextView tvConfirmBtn = (TextView) view.findViewById(R.id.tv_dialog_confirm);
        TextView tvCancelBtn = (TextView) view.findViewById(R.id.tv_dialog_cancel);

        // The title row is hidden only on the second, final eject dialog.
        llTitle.setVisibility(isWorking ? View.GONE : View.VISIBLE);
        tvName.setText(model.mName);
        // The long literal makes each product a long. For example, 4194304 times 1024 gives
        // 4294967296 instead of wrapping at the int limit.
        tvSize.setText(FileInfoUtils.getLegibilityFileSize((model.free * 1024L))
                + "/"
                + FileInfoUtils.getLegibilityFileSize((model.total * 1024L)));

        // Tag 0 is the check action. Any other tag is eject, which gets a red confirm button.
        if (tag == 0) {
            tvContent.setText(R.string.DM_Settings_More_Settings_Disk_Check_Warming);
            tvConfirmBtn.setText(R.string.DM_Settings_More_Settings_Disk_Check_Btn);
            tvConfirmBtn.setTextColor(getResources().getColor(R.color.black_333333));
            tvCancelBtn.setText(R.string.DM_Settings_More_Settings_Disk_Check_Cancel);
        } else {
            tvContent.setText(isWorking ? R.string.DM_Settings_More_Settings_Disk_Eject_Working : R.string.DM_Settings_More_Settings_Disk_Eject_Warming);
            tvConfirmBtn.setText(R.string.DM_Settings_More_Settings_Disk_Eject_Btn);
            tvConfirmBtn.setTextColor(getResources().getColor(R.color.dm_lib_red));
            tvCancelBtn.setText(R.string.DM_Settings_More_Settings_Disk_Eject_Cancel);
        }

        tvConfirmBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // dialogView still refers to this dialog when the click arrives, because the field
                // is assigned right after these listeners are set.
                dialogView.dismiss();

                if (tag == 0) {
                    Bundle mBundle = new Bundle();
                    mBundle.putInt("STATU", 1);
                    mBundle.putSerializable("model", model);
                    CheckDiskFixActivity.startActivity(CheckDiskActivity.this, mBundle);
                } else {
                    // Ejecting asks for a second confirmation before it is carried out
                    if (isWorking) {
                        // The path sent to the SDK is the storage path with a leading slash; for
                        // example, an mPath of sda1 becomes /sda1.
                        setSafetyExit("/" + model.mPath);
                    } else {
                        showDialog(model, tag, true);
                    }
                }
            }
        });
        tvCancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialogView.dismiss();
            }
        });

        dialogView = new ButtomDialogView(this, view, true, true);
        dialogView.show();
    }

    @OnClick({R.id.layout_back})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.layout_back:
                finish();
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Dismissing the dialog here keeps a showing dialog from outliving the activity's window.
        // The composite is then unsubscribed, so the RxBus subscription ends with the screen.
        if (dialogView != null && dialogView.isShowing()) {
            dialogView.dismiss();
            dialogView = null;
        }
        mCompositeSubscription.unsubscribe();
    }

    class OnOperationClick extends RecyclerItemCallback<DMFile, RecyclerView.ViewHolder> {
        @Override
        public void onItemClick(int position, DMFile model, int tag, RecyclerView.ViewHolder holder) {
            // Rows are filled from DMStorageInfo.getStorages, which is why each model is cast to
            // DMStorage. The adapter supplies the tag that picks check or eject.
            showDialog((DMStorage) model, tag, false);
        }
    }

    protected void setSafetyExit(String path) {
        CommonAsync.Runnable runnable = new CommonAsync.Runnable() {
            @Override
            public Object run() {
                System.out.println("setSafetyExit");
                // run executes on the executor thread, so the spinner is shown by a message to the
                // handler rather than set directly.
                mHandler.sendEmptyMessage(0);
                return DMSdk.getInstance().setDiskEject(path);
            }

            @Override
            public void stop() {

            }
        };
        CommonAsync.CommonAsyncListener listener = new CommonAsync.CommonAsyncListener() {
            @Override
            public void onResult(Object rst) {
                mHandler.sendEmptyMessage(1);
                // The SDK result is unboxed to an int, and 0 counts as success.
                int result = (int) rst;
                Logger.e("setSafetyExit code : " + result);
                if (result == 0) {
                    getP().getDiskListData();
                    Toast.makeText(CheckDiskActivity.this, R.string.DM_SetUI_Success_Operation, Toast.LENGTH_SHORT).show();
                    // On success the disk list is reloaded, and a ReSetAllViewEvent is broadcast
                    // on RxBus so other subscribers can react.
                    RxBus.getDefault().send(new ReSetAllViewEvent());
                } else {
                    Toast.makeText(CheckDiskActivity.this, R.string.DM_SetUI_Failed_Operation, Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onError() {

            }

            @Override
            public void onDestory() {

            }
        };

        CommonAsync task = new CommonAsync(runnable, listener);
        // Each call builds its own cached thread pool to run the task.
        ExecutorService FULL_TASK_EXECUTOR = Executors.newCachedThreadPool();
        task.executeOnExecutor(FULL_TASK_EXECUTOR);
    }
}
