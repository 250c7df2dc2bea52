/*
 * Drives the disk initialization screen from three sources: an SDK status listener, a one-off
 * storage query and a format request. It also finishes the view when a disconnect event arrives.
 * init must run first, to register the listener and the disconnect watch. Status codes 0 to 5 map
 * to the same six view methods in callBackStatu and getDiskInitStatu, and other codes are ignored.
 * Each request subscription is kept in mCompositeSubscription and replaces any earlier one of its
 * kind; detachV removes the listeners and cancels all of them.
 */
package com.zenribex.airdiskhdd.present;

import com.zenribex.airdiskhdd.event.DisconnectEvent;
import com.zenribex.airdiskhdd.ui.DiskInitActivity;
import com.zenribex.airdiskhdd.utils.RetryWithDelay;
import com.zenribex.dmsdk.DMSdk;
import com.zenribex.dmsdk.RxBus;
import com.zenribex.dmsdk.model.DMRet;
import com.zenribex.dmsdk.model.DMStorageInfo;

import java.util.concurrent.Callable;

import me.yokeyword.fragmentation.mvp.SPresent;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;
import rx.subscriptions.CompositeSubscription;

public class DiskInitActivityP extends SPresent<DiskInitActivity> {

    /**
     * Handle returned by attachListener in init; detachV passes it to removeListener.
     */
    long cookie_disk;
    public CompositeSubscription mCompositeSubscription = new CompositeSubscription();

    long deviceCookie;

    /**
     * Latest subscription of each kind; getDiskInitStatu and startDiskInit both store theirs in
     * getDiskInitStatuS, so starting one cancels a pending run of the other.
     */
    Subscription getDiskInitStatuS, callBackS;

    public void init() {
        cookie_disk = DMSdk.getInstance().attachListener(new DMSdk.DMDeviceStatusChangeListener() {
            @Override
            public void onDiskInitStatusChanged(int status) {
                // The view is not touched here; callBackStatu moves the update onto the main
                // thread.
                callBackStatu(status);
            }
        });

        RxBus.getDefault().toObservable()
                .observeOn(AndroidSchedulers.mainThread())
                .compose(getV().bindToLifecycle())
                .subscribe(event -> {
                    // Events other than DisconnectEvent are ignored; this subscription is bound to
                    // the view lifecycle, not kept in mCompositeSubscription.
                    if (event != null && event instanceof DisconnectEvent) {
                        getV().finish();
                    }
                });
    }


    public void callBackStatu(int statu) {
        Integer[] status = {statu};

        // CompositeSubscription.remove also unsubscribes, so a status not yet delivered to the
        // main thread is dropped when a newer one comes in; if 2 and then 4 arrive quickly, only
        // mountSuccessUI may run.
        if (callBackS != null) {
            mCompositeSubscription.remove(callBackS);
        }

        // The single value is wrapped in an array to make a one-item Observable, whose only job is
        // to move the switch below onto the main thread through observeOn.
        callBackS = Observable.from(status)
                .subscribeOn(Schedulers.immediate())
                .observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<Integer>() {
                    @Override
                    public void call(Integer dmStorageInfo) {
                        switch (dmStorageInfo) {
                            case 0:
                                getV().unInitDiskUI();
                                break;
                            case 1:
                                getV().initingDiskUI();
                                break;
                            case 2:
                                getV().mountingDiskUI();
                                break;
                            case 3:
                                getV().initFailDiskUI();
                                break;
                            case 4:
                                getV().mountSuccessUI();
                                break;
                            case 5:
                                getV().mountFailDiskUI();
                                break;
                            default:
                                break;

                        }
                    }
                });
        mCompositeSubscription.add(callBackS);
    }


    public void getDiskInitStatu() {
        if (getDiskInitStatuS != null) {
            mCompositeSubscription.remove(getDiskInitStatuS);
        }
        getDiskInitStatuS = Observable.fromCallable(new Callable<DMStorageInfo>() {
            @Override
            public DMStorageInfo call() throws Exception {
                DMStorageInfo dmStorageInfo = DMSdk.getInstance().getStorageInfo();
                // Only a null result or ERROR_NETWORK is retried through RetryWithDelay(2, 200);
                // other nonzero error codes are emitted and then ignored by the errorCode check
                // below.
                if (dmStorageInfo == null || dmStorageInfo.errorCode == DMRet.ERROR_NETWORK) {
                    throw new RetryWithDelay.RetryException("get info fail");
                }
                return dmStorageInfo;
            }

        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .retryWhen(new RetryWithDelay(2, 200))
                .subscribe(new Action1<DMStorageInfo>() {
                    @Override
                    public void call(DMStorageInfo dmStorageInfo) {
                        if (dmStorageInfo.errorCode == 0) {
                            System.out.println("test shoudao diskStatus" + dmStorageInfo.diskStatus);
                            switch (dmStorageInfo.diskStatus) {
                                case 0:
                                    getV().unInitDiskUI();
                                    break;
                                case 1:
                                    getV().initingDiskUI();
                                    break;
                                case 2:
                                    getV().mountingDiskUI();
                                    break;
                                case 3:
                                    getV().initFailDiskUI();
                                    break;
                                case 4:
                                    getV().mountSuccessUI();
                                    break;
                                case 5:
                                    getV().mountFailDiskUI();
                                    break;
                                default:
                                    break;

                            }
                        }

                    } },
                        new Action1<Throwable>() {
                            // Failures left after retrying end here and produce no view update.
                            @Override
                            public void call(Throwable throwable) {
                            }
                        });

        mCompositeSubscription.add(getDiskInitStatuS);
    }

    public void startDiskInit() {
        if (getDiskInitStatuS != null) {
            mCompositeSubscription.remove(getDiskInitStatuS);
        }
        getDiskInitStatuS = Observable.fromCallable(new Callable<Integer>() {
            @Override
            public Integer call() throws Exception {
                int ret = DMSdk.getInstance().formatDisk();
                // formatDisk returns a status code: 0 shows the initializing UI, a network error
                // is retried, and any other code leaves the view unchanged.
                if (ret == DMRet.ERROR_NETWORK) {
                    throw new RetryWithDelay.RetryException("get formatDisk fail");
                }
                return ret;
            }

        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .retryWhen(new RetryWithDelay(2, 200))
                .subscribe(new Action1<Integer>() {
                    @Override
                    public void call(Integer ret) {
                        if (ret == 0) {
                            getV().initingDiskUI();
                        }
                    }
                },
                        new Action1<Throwable>() {
                            @Override
                            public void call(Throwable throwable) {
                                // Reached once retrying stops or formatDisk throws.
                                getV().initFailDiskUI();
                            }

                        });
        mCompositeSubscription.add(getDiskInitStatuS);
    }

    @Override
    public void detachV() {
        DMSdk.getInstance().removeListener(cookie_disk);
        DMSdk.getInstance().removeListener(deviceCookie);
        // After unsubscribe the composite stays closed, and RxJava unsubscribes anything added to
        // it later, so the presenter cannot run requests after detach.
        mCompositeSubscription.unsubscribe();
        super.detachV();
    }
}
