/*
 * Checks, for the search screen, whether the device's vault can take files. It tests the saved
 * function flags for vault support and, only if the vault is supported, asks the SDK whether the
 * vault is being opened. The answer goes back to the activity together with the files on the main
 * thread. Subscriptions are collected so stop() can end them.
 */
package com.zenribex.airdiskhdd.present;

import com.zenribex.airdiskhdd.BasePresenter;
import com.zenribex.airdiskhdd.BaseValue;
import com.zenribex.airdiskhdd.ui.FileSearchActivity;
import com.zenribex.dmsdk.DMSdk;
import com.zenribex.dmsdk.model.DMFile;
import com.zenribex.dmsdk.model.DMIsOpeningVault;
import com.zenribex.dmsdk.model.DMSupportFunction;

import java.util.List;
import java.util.concurrent.Callable;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;
import rx.subscriptions.CompositeSubscription;

public class FileSearchActivityP extends BasePresenter<FileSearchActivity> {
    public CompositeSubscription mSubscriptions = new CompositeSubscription();

    /**
     * The support check and the SDK call run on an io thread. An error is only printed, so in that
     * case the activity is not called.
     */
    public void encryptedFiles(final List<DMFile> files) {
        Observable<Boolean> observableIsSupportVault = Observable.fromCallable(new Callable<Boolean>() {
            @Override
            public Boolean call(){
                return DMSupportFunction.isSupportVault(BaseValue.supportFucntion);
            }
        });

        Subscription subscriptionIsSupportVault = observableIsSupportVault
                .map(new Func1<Boolean, DMIsOpeningVault>() {
                    @Override
                    public DMIsOpeningVault call(Boolean isSupportVault) {
                        // Stays null when the vault is unsupported, and that null is what the
                        // activity receives.
                        DMIsOpeningVault mDMIsOpeningVault = null;
                        if (isSupportVault) {
                            mDMIsOpeningVault = DMSdk.getInstance().isOpeningVault();
                        }
                        return mDMIsOpeningVault;
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<DMIsOpeningVault>() {
                    @Override
                    public void call(DMIsOpeningVault mDMIsOpeningVault) {
                        getV().onEncryptedFiles(mDMIsOpeningVault,files);
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        throwable.printStackTrace();
                    }
                });
        mSubscriptions.add(subscriptionIsSupportVault);
    }

    @Override
    public void stop() {
        // Unsubscribing the composite also ends any subscription added to it later, so
        // encryptedFiles delivers nothing after this.
        mSubscriptions.unsubscribe();
    }

}
