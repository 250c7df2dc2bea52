/*
 * Loads the attached storage's info from the device SDK on an I/O thread and hands it to the
 * disk-check screen on the main thread. Only one load is tracked at a time: a new call cancels the
 * previous one, so only the latest result reaches the view.
 */
package com.zenribex.airdiskhdd.present;

import com.zenribex.airdiskhdd.setting.CheckDiskActivity;
import com.zenribex.dmsdk.DMSdk;
import com.zenribex.dmsdk.model.DMStorageInfo;

import java.util.concurrent.Callable;

import me.yokeyword.fragmentation.mvp.SPresent;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

public class CheckDiskActivityP extends SPresent<CheckDiskActivity> {
    Subscription getDiskListSub;

    /**
     * Synchronized so two callers cannot both read and replace getDiskListSub at once. Failures
     * are only printed, and the view gets no callback for them.
     */
    public synchronized void getDiskListData() {
        if (getDiskListSub != null) {
            getDiskListSub.unsubscribe();
        }

        getDiskListSub = Observable
                .fromCallable(new Callable<DMStorageInfo>() {
                    @Override
                    public DMStorageInfo call() throws Exception {
                        return DMSdk.getInstance().getStorageInfo();
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<DMStorageInfo>() {
                    @Override
                    public void call(DMStorageInfo dmStorageInfo) {
                        getV().notifyLoadData(dmStorageInfo);
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        throwable.printStackTrace();
                    }
                });
        // Also added to the view's composite, so it is tracked alongside the view's other
        // subscriptions.
        getV().mCompositeSubscription.add(getDiskListSub);
    }
}
