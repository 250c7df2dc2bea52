package com.dm.xunlei.udisk.wificonnect.p;

import com.dm.xunlei.udisk.wificonnect.WiredSettingFragment;
import com.zenribex.dmsdk.DMSdk;
import com.zenribex.dmsdk.model.WiredInfo;

import me.yokeyword.fragmentation.mvp.SPresent;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * Reads the device's wired (WAN) settings off the main thread and hands them to the fragment;
 * null when the device could not report them.
 */
public class WiredSettingFragmentP extends SPresent<WiredSettingFragment> {

    public void getExtNetWorkConfig() {
        Observable.fromCallable(() -> {
            WiredInfo info = DMSdk.getInstance().getWiredInfo();
            return info != null && info.errorCode == 0 ? info : null;
        })
                .subscribeOn(Schedulers.io())
                .compose(getV().<WiredInfo>bindToLifecycle())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(info -> getV().onGetExtNetWorkConfig(info), e -> getV().onGetExtNetWorkConfig(null));
    }
}
