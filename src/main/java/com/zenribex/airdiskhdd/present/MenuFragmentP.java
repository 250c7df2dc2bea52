/*
 * Presenter for the menu screen: it listens on the shared RxBus for backup, firmware, storage,
 * support-function and network events and forwards each one to the MenuFragment view on the main
 * thread. It also offers one-shot queries that run a DMSdk call off the main thread and pass the
 * result to a matching view callback. The bus listener and the vault, external-network and
 * vault-status queries are collected in one CompositeSubscription, which stop() unsubscribes. The
 * four check methods keep no subscription, so stop() does not cancel them.
 */
package com.zenribex.airdiskhdd.present;

import com.zenribex.airdiskhdd.BasePresenter;
import com.zenribex.airdiskhdd.BaseValue;
import com.zenribex.airdiskhdd.event.BackupRefreshEvent;
import com.zenribex.airdiskhdd.event.BackupStateEvent;
import com.zenribex.airdiskhdd.event.NetWorkStatuEvent;
import com.zenribex.airdiskhdd.event.NewFwEvent;
import com.zenribex.airdiskhdd.event.StorageEvent;
import com.zenribex.airdiskhdd.event.SupportFunctionEvent;
import com.zenribex.airdiskhdd.model.ExtNetWorkDisable;
import com.zenribex.airdiskhdd.ui.MenuFragment;
import com.zenribex.airdiskhdd.utils.RetryWithDelay;
import com.zenribex.dmsdk.DMSdk;
import com.zenribex.dmsdk.RxBus;
import com.zenribex.dmsdk.model.ConnectMode;
import com.zenribex.dmsdk.model.DMIsOpeningVault;
import com.zenribex.dmsdk.model.DMNetWorkInfo;
import com.zenribex.dmsdk.model.DMSupportFunction;

import java.util.concurrent.Callable;

import rx.Observable;
import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;
import rx.subscriptions.CompositeSubscription;

public class MenuFragmentP extends BasePresenter<MenuFragment> {

    /**
     * Holds the bus listener and the tracked queries. After stop() unsubscribes it, RxJava
     * unsubscribes anything added later at once, so tracked queries started after stop() never
     * reach the view.
     */
    public CompositeSubscription mSubscriptions = new CompositeSubscription();

    public MenuFragmentP() {
        // Subscribed in the constructor, so events are handled from the moment the presenter
        // exists. Each handler calls getV() on the main thread, so it relies on a view being
        // attached when an event arrives.
        Subscription s = RxBus.getDefault().toObservable().observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<Object>() {
            @Override
            public void call(Object o) {
                // Null events and event types not listed below are dropped without any view call.
                if (o != null) {
                    if (o instanceof BackupStateEvent) {
                        BackupStateEvent event = (BackupStateEvent) o;
                        // Every backup state other than BACKING releases the screen lock, not just
                        // a finished state.
                        if (event.mState == BackupStateEvent.BACKING) {
                            getV().lockScreen();
                        } else {
                            getV().releaseScreen();
                        }
                    } else if(o instanceof BackupRefreshEvent) {
                        BackupRefreshEvent event = (BackupRefreshEvent) o;
                        getV().onBackupRefreshEvent(event);
                    } else if (o instanceof NewFwEvent) {
                        NewFwEvent e = (NewFwEvent) o;
                        getV().onNewFwEvent(e);
                    } else if (o instanceof StorageEvent) {
                        StorageEvent event = (StorageEvent) o;
                        getV().onStorageEvent(event);
                    } else if (o instanceof SupportFunctionEvent) {
                        SupportFunctionEvent e = (SupportFunctionEvent) o;
                        // Both view callbacks receive the same event object, in this order.
                        getV().onSupportFunctionEvent(e);
                        getV().onSupportFunctionEvent2(e);
                    } else if (o instanceof NetWorkStatuEvent) {
                        handlerNetWorkStatu((NetWorkStatuEvent) o);
                    }
                }
            }
        });
        mSubscriptions.add(s);
    }

    private void handlerNetWorkStatu(NetWorkStatuEvent event) {
        // DISCONNECTED clears the SSID by passing null. Any other status leaves the shown SSID
        // unchanged.
        switch (event.statu) {
            case DISCONNECTED:
                getV().refreshSSID(null);
                break;
            case CONNECTED:
                getV().refreshSSID(event.ssid);
                break;
        }
    }

    public void initFunctionListButton() {
        Subscription mSubscriber = Observable.fromCallable(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Reads the cached BaseValue.supportFucntion on a new thread. The boolean result
                // decides whether the vault entry is shown.
                return DMSupportFunction.isSupportVault(BaseValue.supportFucntion);
            }
        }).subscribeOn(Schedulers.newThread()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<Boolean>() {
            @Override
            public void call(Boolean s) {
                getV().onVaultVisiable(s);
            }
        });
        mSubscriptions.add(mSubscriber);
    }

    public void getExtNetWorkConfig() {
        Subscription mSubscriber = Observable.fromCallable(new Callable<ConnectMode>() {
            @Override
            public ConnectMode call() {
                return DMSdk.getInstance().getConnectMode();
            }
        }).map(new Func1<ConnectMode, DMNetWorkInfo>() {
            @Override
            public DMNetWorkInfo call(ConnectMode connectMode) {
                // A null mode or a nonzero errorCode both throw RetryException, which is what
                // retryWhen below reacts to by resubscribing.
                if (connectMode == null || connectMode.errorCode != 0) {
                    RetryWithDelay.RetryException retryException = new RetryWithDelay.RetryException("request fail!");
                    throw retryException;
                }

                // mode 0 is a wired connection; any other mode has no external network info
                DMNetWorkInfo info;
                // Example: mode 0 makes a second SDK call for the wired details. Mode 1 returns an
                // ExtNetWorkDisable placeholder with no further call.
                if (connectMode.mode == 0) {
                    info = DMSdk.getInstance().getWiredInfo();
                } else {
                    info = new ExtNetWorkDisable();
                }

                return info;
            }
        }).subscribeOn(Schedulers.io()).retryWhen(new RetryWithDelay(2, 200)).observeOn(AndroidSchedulers.mainThread()).subscribe(new Subscriber<DMNetWorkInfo>() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {

            }

            @Override
            public void onNext(DMNetWorkInfo dmNetWorkInfo) {
                getV().onGetExtNetWorkConfig(dmNetWorkInfo);
            }
        });

        mSubscriptions.add(mSubscriber);
    }

    /**
     * Remembers the latest vault-status query so that repeated calls do not start overlapping
     * requests.
     */
    Subscription getVaultStatuS;

    public void getVaultStatu() {
        // A new query starts only when none exists or the previous one has ended. The subscriber
        // unsubscribes itself after completion, so a finished query passes this check.
        if (getVaultStatuS == null || getVaultStatuS.isUnsubscribed()) {
            if (getVaultStatuS != null) {
                // Drops the finished query from the composite so that repeated calls do not pile
                // up dead subscriptions.
                mSubscriptions.remove(getVaultStatuS);
            }

            getVaultStatuS = Observable.fromCallable(new Callable<DMIsOpeningVault>() {
                @Override
                public DMIsOpeningVault call() {
                    return DMSdk.getInstance().isOpeningVault();
                }
            }).subscribeOn(Schedulers.newThread()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<DMIsOpeningVault>() {
                @Override
                public void call(DMIsOpeningVault tmp) {
                    getV().onGetVaultStatu(tmp);
                }
            });
            mSubscriptions.add(getVaultStatuS);
        }
    }

    public void checkBTEnabled() {
        // Not added to mSubscriptions, so this result can still reach the view after stop().
        Observable.fromCallable(() -> DMSdk.getInstance().getBTEnabledStatus())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(dmbtEnabled -> getV().onGetBTEnabledStatus(dmbtEnabled));
    }

    public void checkVerysyncEnabled() {
        Observable.fromCallable(() -> DMSdk.getInstance().getVerysyncEnabled())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(enable -> getV().onGetVerysyncEnabled(enable));
    }

    public void checkBaiduNetDiskEnabled() {
        Observable.fromCallable(() -> DMSdk.getInstance().getBaiduNetDiskEnabled())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(enable -> getV().onGetBaiduNetDiskEnabled(enable));
    }

    public void checkThunderEnabled() {
        Observable.fromCallable(() -> DMSdk.getInstance().getThunderInfo())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(info -> {
                    // The global cache is updated before the view callback runs, so code called
                    // from onGetThunderInfo already sees the new info.
                    BaseValue.thunderInfo = info;
                    getV().onGetThunderInfo(info);
                });
    }

    @Override
    public void stop() {
        // Cancels the bus listener and every tracked query before the base stop runs. The
        // composite cannot be reused afterwards.
        mSubscriptions.unsubscribe();
        super.stop();
    }
}
