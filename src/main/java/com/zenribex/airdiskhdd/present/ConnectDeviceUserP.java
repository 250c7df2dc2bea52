/*
 * Fetches the list of clients connected to the device on an I/O thread and passes it unchanged to
 * the connected-users screen on the main thread. Each query is kept in mSubscriptions, so stop can
 * cancel any that are still running.
 */
package com.zenribex.airdiskhdd.present;

import com.zenribex.airdiskhdd.setting.ConnectedDeviceUserActivity;
import com.zenribex.dmsdk.DMSdk;

import me.yokeyword.fragmentation.mvp.SPresent;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;
import rx.subscriptions.CompositeSubscription;

public class ConnectDeviceUserP extends SPresent<ConnectedDeviceUserActivity> {
    public CompositeSubscription mSubscriptions = new CompositeSubscription();


    /**
     * Each call starts an independent query, and earlier ones are not cancelled.
     */
    public void getConnectDeviceClient() {
        mSubscriptions.add(Observable.fromCallable(()-> {
            return DMSdk.getInstance().getConnectedClient();
        })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe((mList) -> {
                    getV().onGetConnectedClient(mList);
                }));
    }

    public void stop() {
        // Cancels running queries; the composite stays usable for later ones.
        mSubscriptions.clear();
    }
}
