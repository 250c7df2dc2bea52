/*
 * Runs a single-phase firmware upgrade through the SDK's V2 call on an RxJava io thread, aimed at
 * the OTA's deviceIp. The SDK call blocks while its progress callback emits percentages. Its
 * result becomes either completion or an OTAException carrying an ErrorCode, and errors pass
 * through OTARetryWithDelay before the subscriber maps them to SUCCESS, TIME_OUT or FAIL. A
 * five-minute watchdog timer can end the run with FAIL_TIME_OUT. If the device is already
 * upgrading, the code follows that upgrade's progress instead. stopTask clears the subscription,
 * so the next progress callback returns -1, and cancels the timer.
 */
package com.telsaza.impl;

import com.telsaza.api.IFWUpgrade;
import com.zenribex.dmsdk.DMSdk;
import com.zenribex.dmsdk.api.IDMSdk;
import com.zenribex.dmsdk.model.DMOTAV2;
import com.zenribex.dmsdk.model.DMRet;
import com.zenribex.dmsdk.model.DMUpgrade;
import com.zenribex.dmsdk.model.DMUpgradeFWV2;
import com.zenribex.dmsdk.model.IDMOTA;

import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

import rx.Emitter;
import rx.Observable;
import rx.Subscriber;
import rx.Subscription;
import rx.functions.Action1;
import rx.functions.Cancellable;
import rx.schedulers.Schedulers;
import rx.subscriptions.CompositeSubscription;

public class FWUpgradeV2Impl implements IFWUpgrade {

    private DMOTAV2 mOta;
    private IFWUpgradeListener onUpgradeListener;
    public CompositeSubscription mSubscriptions = new CompositeSubscription();

    @Override
    public void upgradeTask(IDMOTA mOTA, IFWUpgradeListener listener) {
        this.onUpgradeListener = listener;
        // mOTA must be a DMOTAV2, because the cast has no type check.
        mOta = (DMOTAV2) mOTA;
        upgradeFWV2();
    }

    Subscription upgradeFWV2S;

    public void upgradeFWV2() {
        // Removing a subscription from a CompositeSubscription also unsubscribes it, so a repeat
        // call replaces the earlier run instead of overlapping it.
        if (upgradeFWV2S != null) {
            mSubscriptions.remove(upgradeFWV2S);
        }
        if (timer != null) {
            timer.cancel();
        }
        timer = new Timer();
        task = null;
        final AtomicInteger retryCount = new AtomicInteger(60);
        upgradeFWV2S = Observable.create(new Action1<Emitter<Integer>>() {
            @Override
            public void call(final Emitter<Integer> emitter) {
                // Set once the subscriber unsubscribes. The SDK progress callback reads it and
                // returns -1 to the SDK.
                final AtomicBoolean unsubscribed = new AtomicBoolean(false);
                emitter.setCancellation(new Cancellable() {
                    @Override
                    public void cancel() throws Exception {
                        unsubscribed.set(true);
                    }
                });
                DMUpgradeFWV2 ret = DMSdk.getInstance().upgradeFWV2(new DMUpgrade(new IDMSdk.FwUpgradeListener() {
                            @Override
                            public int onProgressChange(long total, long already) {
                                // Percent of bytes sent. For example, 35 of 100 gives 35, which
                                // arms the watchdog.
                                int rate = (int) (already * 100 / total);
                                if (task == null && !unsubscribed.get()) {
                                    // A five-minute watchdog is armed once the rate reaches 35,
                                    // unless stopTask() has already cancelled the run and its timer.
                                    // task is reset at the start of each run, so the watchdog is
                                    // armed at most once per run.
                                    if (rate >= 35) {
                                        task = new TimerTask() {
                                            @Override
                                            public void run() {
                                                emitter.onError(new OTAException(ErrorCode.FAIL_TIME_OUT));
                                            }
                                        };
                                        // The watchdog fires on the Timer's own thread and errors
                                        // the emitter while the SDK call may still be blocking.
                                        timer.schedule(task, 1000 * 60 * 5);
                                    }
                                }
                                // With BackpressureMode.LATEST, a slow subscriber sees only the
                                // newest rate.
                                emitter.onNext(rate);
                                if (unsubscribed.get()) {
                                    return -1;
                                }
                                return 0;
                            }
                        }), mOta.deviceIp);
                // Maps the SDK result. ERROR_OTA_UPDATING means an upgrade is already running.
                // errorCode 0 with statu 0 means nothing to update, and with any other statu it
                // means completion. 20001 is reported as a timeout, and all other codes fail with
                // NONE.
                if (ret.errorCode == DMRet.ERROR_OTA_UPDATING) {
                    emitter.onError(new OTAException(ErrorCode.DEVICE_UPDATING));
                } else if (ret.errorCode == 0) {
                    if (ret.statu == 0) {
                        emitter.onError(new OTAException(ErrorCode.NO_NEED_UPDATE));
                    } else {
                        emitter.onCompleted();
                    }
                } else if (ret.errorCode == 20001) {
                    emitter.onError(new OTAException(ErrorCode.FAIL_TIME_OUT));
                } else {
                    emitter.onError(new OTAException(ErrorCode.NONE));
                }

            }
        }, Emitter.BackpressureMode.LATEST)
                .retryWhen(new OTARetryWithDelay(2, 200))
                .subscribeOn(Schedulers.io())
                .subscribe(new Subscriber<Integer>() {

                    @Override
                    public void onCompleted() {
                        // A cancelled Timer accepts no new tasks, so each run creates its own.
                        if (timer != null) {
                            timer.cancel();
                        }
                        // SUCCESS 100 is sent only here, and the listener is null-checked because
                        // it can be replaced.
                        if (onUpgradeListener != null) {
                            onUpgradeListener.onProgresschanaged(UpgradeState.SUCCESS, 100, null);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        if (timer != null) {
                            timer.cancel();
                        }
                        if (onUpgradeListener != null) {
                            if (e != null && e instanceof OTAException) {
                                OTAException current = (OTAException) e;
                                // DEVICE_UPDATING reports no failure here. It switches to
                                // following the upgrade already running on the device.
                                if (current.cur == ErrorCode.DEVICE_UPDATING) {
                                    getOtaUpateProgress();
                                } else if (current.cur == ErrorCode.FAIL_TIME_OUT) {
                                    final OTAException ee = current;
                                    // cur equals FAIL_TIME_OUT in this branch, so the non-null
                                    // path always applies and TIME_OUT is reported.
                                    if (null != ee.cur) {
                                        onUpgradeListener.onProgresschanaged(UpgradeState.TIME_OUT, -1, ee.cur);
                                    } else {
                                        onUpgradeListener.onProgresschanaged(UpgradeState.FAIL, -1, ee.cur);
                                    }
                                } else {
                                    final OTAException ee = current;
                                    if (null != ee.cur) {
                                        onUpgradeListener.onProgresschanaged(UpgradeState.FAIL, -1, ee.cur);
                                    } else {
                                        onUpgradeListener.onProgresschanaged(UpgradeState.FAIL, -1, ee.cur);
                                    }
                                }
                            } else {
                                // A throwable that is not an OTAException is reported as a failure
                                // with no code.
                                onUpgradeListener.onProgresschanaged(UpgradeState.FAIL, -1, null);
                            }
                        }

                    }

                    @Override
                    public void onNext(Integer t) {
                        // Raw rates pass straight through, so progress here runs 0–100 without
                        // phase offsets.
                        if (onUpgradeListener != null) {
                            onUpgradeListener.onProgresschanaged(UpgradeState.INPROGRESS, t, null);
                        }
                    }
                });
        mSubscriptions.add(upgradeFWV2S);
    }

    Timer timer;
    TimerTask task;

    private void getOtaUpateProgress() {
        // Its return value decides the final state reported once the call returns: 0 gives SUCCESS
        // 100, and anything else gives FAIL.
        int ret = DMSdk.getInstance().registerOTAV2ProgressListenter(new IDMSdk.FwUpgradeListener() {
            @Override
            public int onProgressChange(long total, long already) {
                if (onUpgradeListener != null) {
                    int percent = (int) (already * 100 / total);
                    // Capped at 100 in case already exceeds total.
                    if (percent > 100) {
                        percent = 100;
                    }
                    onUpgradeListener.onProgresschanaged(UpgradeState.INPROGRESS, percent, null);
                }
                return 0;
            }
        }, mOta.deviceIp);
        if (onUpgradeListener != null) {
            if (ret == 0) {
                onUpgradeListener.onProgresschanaged(UpgradeState.SUCCESS, 100, null);
            } else {
                onUpgradeListener.onProgresschanaged(UpgradeState.FAIL, -1, null);
            }
        }
    }

    /**
     * 停止升级任务（中途有可能无法停止升级过程，只能停止下载过程）
     */
    public void stopTask() {
        // Clearing unsubscribes the current upgrade but keeps the composite usable, so this
        // instance can start another upgrade.
        mSubscriptions.clear();
        // Cancelling the timer stops a pending watchdog, so it cannot error a run that has already
        // been cleared.
        if (timer != null) {
            timer.cancel();
        }
    }

    /**
     * Carries an ErrorCode through Rx's error channel. Every construction here passes a non-null
     * constant.
     */
    static class OTAException extends Exception {
        ErrorCode cur;

        public OTAException(ErrorCode cur) {
            this.cur = cur;
        }

    }
}
