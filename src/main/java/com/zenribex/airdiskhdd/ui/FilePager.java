/*
 * Shows one file-list page, whose kind comes from the PAGER_TYPE argument, and loads its files
 * lazily. Once the view is built and the page is visible, the list loads one time; it loads again
 * only after resetPage or onDestroyView clears the flag. A loading overlay follows the list's
 * begin and end callbacks. Each of those callbacks also asks the device whether database scanning
 * is enabled, and shows or hides a warning tip in the pull-to-refresh header. The subscription set
 * is handed to the list view and unsubscribed when the view goes away.
 */
package com.zenribex.airdiskhdd.ui;

import android.app.Activity;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zenribex.airdiskhdd.R;
import com.zenribex.airdiskhdd.view.FileManagerDirView;
import com.zenribex.airdiskhdd.view.IFileExplorer;
import com.zenribex.dmsdk.DMSdk;
import com.zenribex.dmsdk.model.DMDbScanStatusEnable;
import com.zenribex.dmsdk.model.DMFunctionlist;
import com.zenribex.dmsdk.model.DMSupportFunction;
import com.orhanobut.logger.Logger;

import java.util.concurrent.Callable;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;
import rx.subscriptions.CompositeSubscription;

public class FilePager extends LazyLoadFragment implements MainFragment.IPager {
    public static final String PAGER_TYPE = "PAGER_TYPE";
    private int mType;
    private FileManagerDirView mFileView;
    private int mScreenWidth = 0;
    private Activity mContext;
    public CompositeSubscription mSubscriptions = new CompositeSubscription();
    private ViewGroup mLoadingView;
    private boolean isLoaded;
    private boolean isPrepared; //标志位 标识是否已完成初始化

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        DisplayMetrics dm = new DisplayMetrics();
        activity.getWindow().getWindowManager().getDefaultDisplay().getMetrics(dm);
        mScreenWidth = dm.widthPixels;
        mContext = this.getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A missing PAGER_TYPE argument gives -1. If the fragment has no arguments bundle at all,
        // this line throws a NullPointerException.
        mType = this.getArguments().getInt(PAGER_TYPE, -1);

        System.out.println("TT onCreateView" + mType);

        View view = inflater.inflate(R.layout.file_explorer, container, false);
        initViews(view);
        // isPrepared is set before lazyLoad, whose guard needs both this flag and visibility. If
        // the page is not yet visible, the load waits for a later lazyLoad call.
        isPrepared = true;
        lazyLoad();
        return view;
    }

    private void initViews(View view) {

        mFileView = (FileManagerDirView) view.findViewById(R.id.lv_file_list);

        // The list view shares this fragment's subscription set, which onDestroyView unsubscribes.
        mFileView.init(this, mType, mSubscriptions,null);

        System.out.println("getCurView " + FilePager.this + "init" + mType);

        mLoadingView = (ViewGroup) view.findViewById(R.id.loading);

        mFileView.setOnloadListener(new FileManagerDirView.Onload() {
            @Override
            public void begin() {
                checkDbScanEnable();
                mLoadingView.setVisibility(View.VISIBLE);
            }

            @Override
            public void end() {
                checkDbScanEnable();
                mLoadingView.setVisibility(View.GONE);
            }
        });

        checkDbScanEnable();
    }

    private void checkDbScanEnable() {
        Observable.fromCallable(new Callable<DMDbScanStatusEnable>() {
            @Override
            public DMDbScanStatusEnable call() throws Exception {
                DMFunctionlist mDMFunctionlist = DMSdk.getInstance().getSupportFunction();
                // When the device does not support the scan-enable query, null is returned, and
                // the subscriber below then leaves the tip as it is.
                if (DMSupportFunction.isSupportDbScanEnable(mDMFunctionlist.getType1())) {
                    return DMSdk.getInstance().getDbScanEnable();
                }
                return null;
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<DMDbScanStatusEnable>() {
            @Override
            public void call(DMDbScanStatusEnable dmDbScanStatusEnable) {
                if (null != dmDbScanStatusEnable) {
                    Logger.d("Enable errorCode : " + dmDbScanStatusEnable.errorCode + "  Enable.enable : " + dmDbScanStatusEnable.enable);
                    // Only a successful reply that reports scanning off (errorCode 0, enable 0)
                    // shows the warning. Any error code, or any nonzero enable, hides it.
                    if (dmDbScanStatusEnable.errorCode == 0 && dmDbScanStatusEnable.enable == 0) {
                        mFileView.getSwipeRefresh().showFreshHeaderWarningTip();
                    } else {
                        mFileView.getSwipeRefresh().hideFreshHeaderWarningTip();
                    }
                }
            }
        }, new Action1<Throwable>() {
            @Override
            public void call(Throwable throwable) {
                // Failures are only logged, and the tip keeps its last state.
                Logger.d("checkDbScanEnable error : " + throwable);
            }
        });
    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();
        mSubscriptions.unsubscribe();

        mFileView.removeAvodListener();

        // Clearing isLoaded makes the next view created for this fragment load its files again.
        isLoaded = false;
    }


    public void reloadItems() {
        // isLoaded makes this a one-time load: repeated calls do nothing until resetPage or
        // onDestroyView clears it.
        if (!isLoaded) {
            System.out.println("TT reLoadItems:" + isLoaded);
            mFileView.loadFiles();

            isLoaded = true;
        }
    }


    @Override
    protected void lazyLoad() {
        if (!isVisible || !isPrepared)
            return;

        reloadItems();
    }


    @Override
    public IFileExplorer getFileView() {
        return this.mFileView;
    }


    @Override
    public void resetPage() {
        // This only clears the flag. The reload happens on the next lazyLoad that finds the page
        // both visible and prepared.
        isLoaded = false;
    }


}
