/*
 * Runs a disk repair for a given path through the device SDK on an I/O thread and reports the
 * outcome to the repair screen on the main thread. The SDK's integer result decides which Statu
 * constant the view receives. Every repair that is started is kept in mCompositeSubscription, so
 * all of them can be cancelled together.
 */
package com.zenribex.airdiskhdd.present;

import com.zenribex.airdiskhdd.ui.CheckDiskFixActivity;
import com.zenribex.airdiskhdd.ui.DiskFixActivity;
import com.zenribex.dmsdk.DMSdk;
import com.zenribex.dmsdk.util.DMSDKUtils;

import java.util.concurrent.Callable;

import me.yokeyword.fragmentation.mvp.SPresent;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;
import rx.subscriptions.CompositeSubscription;

public class CheckDiskFixActivityP extends SPresent<CheckDiskFixActivity> {
    public CompositeSubscription mCompositeSubscription = new CompositeSubscription();

    /**
     * A fresh uid is generated for each call, and earlier repairs are not cancelled, so
     * overlapping calls each report back on their own.
     */
    public void fixDisk(final String path) {
        Subscription s = Observable.fromCallable(new Callable<Integer>() {
            @Override
            public Integer call() throws Exception {
                return DMSdk.getInstance().fixDisk(path, DMSDKUtils.generateUid());
            }
        })
        .subscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe(new Action1<Integer>() {
            @Override
            public void call(Integer integer) {
                // Zero selects the third Statu constant with no detail. Any other code selects the
                // fourth, with the code as text: for example, 5 gives the detail "5".
                if (integer == 0) {
                    getV().callBackStatu(DiskFixActivity.Statu.values()[2], null);
                } else {
                    getV().callBackStatu(DiskFixActivity.Statu.values()[3], String.valueOf(integer));
                }
            }
        }, new Action1<Throwable>() {
            @Override
            public void call(Throwable throwable) {
                // Exceptions thrown by the SDK call arrive here and use the same fourth constant,
                // passing the exception message instead of a code.
                getV().callBackStatu(DiskFixActivity.Statu.values()[3], throwable.getMessage());
            }
        });
        mCompositeSubscription.add(s);
    }
}
