/*
 * Bottom-anchored dialog that lists the device's storages in a RecyclerView for the user to pick
 * from. onCreateView builds the list with an adapter over mFileList and attaches any callback set
 * beforehand. onStart styles the window and loads the root path, and onStop cancels the pending
 * load. fillDataToList queries storage info on an io thread and retries network failures. On the
 * main thread it either shows a no-disk toast or hands the storages to the adapter, capping the
 * window at a third of screen height when there are more than three entries.
 */
package com.zenribex.airdiskhdd.ui.widget;

import android.app.DialogFragment;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import com.zenribex.airdiskhdd.R;
import com.zenribex.airdiskhdd.adapter.MyFileAdaper;
import com.zenribex.airdiskhdd.utils.RetryWithDelay;
import com.zenribex.dmsdk.DMSdk;
import com.zenribex.dmsdk.model.DMFile;
import com.zenribex.dmsdk.model.DMRet;
import com.zenribex.dmsdk.model.DMStorage;
import com.zenribex.dmsdk.model.DMStorageInfo;

import java.util.ArrayList;

import me.yokeyword.fragmentation.base.RecyclerItemCallback;

import rx.Emitter;
import rx.Observable;
import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

public class BottomDialogFragment extends DialogFragment {

    private View mFrView;
    /**
     * Assigned in onStart before the first load, and read by onNext to resize the dialog.
     */
    private Window mWindow;
    private ArrayList<DMFile> mFileList = new ArrayList<>();
    private MyFileAdaper mAdapter;
    /**
     * The single in-flight storage query. Each fillDataToList call replaces it, and onStop cancels
     * it.
     */
    private Subscription mSubscription;

    /**
     * Applied only when onCreateView builds the adapter, so setCallback must be called before the
     * view is created.
     */
    private RecyclerItemCallback<DMFile, RecyclerView.ViewHolder> callback;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        // Requesting no title has to happen before the dialog's content is set, which is why it is
        // done while creating the view.
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        mFrView = inflater.inflate(R.layout.fragment_dialog_fr_bottom,null);
        RecyclerView mRecycleView = (RecyclerView) mFrView.findViewById(R.id.dialog_bottom_recycle_view);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
        mRecycleView.setLayoutManager(linearLayoutManager);
        mAdapter = new MyFileAdaper(getActivity(),mFileList);
        if(callback != null){
            mAdapter.setRecItemClick(callback);
        }
        mRecycleView.setAdapter(mAdapter);
        // With no item animator, the full notifyDataSetChanged refresh redraws without per-item
        // animations.
        mRecycleView.setItemAnimator(null);
        return mFrView;
    }

    @Override
    public void onStart() {
        super.onStart();
        mWindow = getDialog().getWindow();
        mWindow.setBackgroundDrawableResource(android.R.color.transparent);
        mWindow.setWindowAnimations(R.style.bottomDialog);
        // Anchors the dialog to the bottom edge at full screen width; the height is changed later
        // only for long lists.
        WindowManager.LayoutParams params =mWindow.getAttributes();
        params.gravity = Gravity.BOTTOM;
        params.width= getResources().getDisplayMetrics().widthPixels;
        mWindow.setAttributes(params);
        // Every start reloads from the root, so coming back to the dialog refreshes the storage
        // list.
        fillDataToList("/");
    }

    @Override
    public void onStop() {
        // Cancelling here keeps a slow or retrying query from delivering results to a stopped
        // fragment.
        if (mSubscription != null) {
            mSubscription.unsubscribe();
            mSubscription = null;
        }
        super.onStop();
    }

    public void setCallback(RecyclerItemCallback<DMFile, RecyclerView.ViewHolder> callback){
        this.callback = callback;
    }

    /**
     * synchronized keeps two callers from interleaving the cancel-and-replace of mSubscription.
     */
    public synchronized void fillDataToList(final String curPath) {
        // Cancels any earlier query, so only the latest call's result reaches the adapter.
        if (mSubscription != null) {
            mSubscription.unsubscribe();
        }
        // The query runs on an io thread and results arrive on the main thread, where the window
        // and adapter can be touched. BUFFER holds emitted items if the subscriber lags.
        mSubscription = Observable.create(new Action1<Emitter<DataList>>() {
            @Override
            public void call(Emitter<DataList> emitter) {
                ArrayList<DMFile> list = new ArrayList<>();
                boolean mountPc = false;
                boolean retry =false;
                boolean error = false;
                // Only the root path is queried; for any other path the emitted list is empty and
                // mountPc is false.
                if ("/".equals(curPath)) {
                    DMStorageInfo dmStorageInfo = DMSdk.getInstance().getStorageInfo();
                    // A null info or a network error code sets retry; any other info is examined
                    // further.
                    if (dmStorageInfo != null && (dmStorageInfo == null || dmStorageInfo.errorCode != DMRet.ERROR_NETWORK)) {
                        // Storages are listed only for disk status 4, repair state 0 or 2, and
                        // mount status 1. Mount status 0 reports mountPc instead, and every other
                        // combination emits an empty list.
                        if (dmStorageInfo != null && dmStorageInfo.diskStatus == 4) {
                            if (dmStorageInfo.diskRepair == 0 || dmStorageInfo.diskRepair == 2) {
                                if (dmStorageInfo.getMountStatus() == 1) {
                                    if (dmStorageInfo != null && dmStorageInfo.getStorages() != null && dmStorageInfo.getStorages().size() > 0) {
                                        for (DMStorage dmStorage : dmStorageInfo.getStorages()) {
                                            // a read-only storage empties the whole list
                                            if(dmStorage.rw == 0){
                                                System.out.println("test DMStorage" + dmStorage.rw);
                                                // Storages added earlier are dropped as well, e.g.
                                                // rw values 1, 1, 0 give an empty list.
                                                list.clear();
                                                break;
                                            }
                                            list.add(dmStorage);
                                        }
                                    }
                                } else if(dmStorageInfo.getMountStatus() == 0){
                                    mountPc = true;
                                }
                            }
                        }
                    } else {
                        retry = true;
                    }
                }
                if(retry){
                    // The error goes to retryWhen with RetryWithDelay(3, 500); anything that gets
                    // past it reaches the empty onError and is dropped.
                    emitter.onError(new RetryWithDelay.RetryException("ERROR_NETWORK"));
                }else {
                    emitter.onNext(new DataList(mountPc, list));
                    if (error) {
                        emitter.onCompleted();
                    }
                }
            }
        }, Emitter.BackpressureMode.BUFFER).retryWhen(new RetryWithDelay(3, 500))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<DataList>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                    }

                    @Override
                    public void onNext(DataList dataList) {
                        // When mount status 0 was reported, the list is left as it is and only a
                        // toast is shown.
                        if (dataList.mountPc) {
                            Toast.makeText(getActivity(), R.string.DM_Settings_Thunder_Download_No_Disk, Toast.LENGTH_SHORT).show();
                        } else {
                            WindowManager.LayoutParams params =mWindow.getAttributes();
                            // More than three entries cap the height at a third of the screen,
                            // e.g. 1920 px gives 640; shorter lists keep the current height.
                            if(dataList.list.size()>3){
                                params.height=getResources().getDisplayMetrics().heightPixels/3;
                                mWindow.setAttributes(params);
                            }
                            mAdapter.setData(dataList.list);
                            mAdapter.notifyDataSetChanged();
                        }
                    }
                });
    }

    /**
     * Result of one storage query: the mount flag that onNext checks and the storages to show.
     */
    public static class DataList {
        public boolean mountPc;
        public ArrayList<DMFile> list;

        public DataList(boolean mountPc, ArrayList<DMFile> list) {
            this.mountPc = mountPc;
            this.list = list;
        }
    }
}
