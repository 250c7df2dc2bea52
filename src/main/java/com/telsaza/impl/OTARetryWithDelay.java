package com.telsaza.impl;

import com.telsaza.api.IFWUpgrade;

import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.functions.Func1;

/**
 * retryWhen function of the OTA v2 upgrade: an upgrade that failed for an unknown reason (not an
 * OTA answer such as "no update needed" or "already updating") is started again up to maxRetries
 * times, delayMillis apart.
 */
public class OTARetryWithDelay implements Func1<Observable<? extends Throwable>, Observable<?>> {
    private final int maxRetries;
    private final int delayMillis;

    public OTARetryWithDelay(int maxRetries, int delayMillis) {
        this.maxRetries = maxRetries;
        this.delayMillis = delayMillis;
    }

    @Override
    public Observable<?> call(Observable<? extends Throwable> errors) {
        return errors.flatMap(new Func1<Throwable, Observable<?>>() {
            private int retryCount;

            @Override
            public Observable<?> call(Throwable throwable) {
                boolean unknown = !(throwable instanceof FWUpgradeV2Impl.OTAException)
                        || ((FWUpgradeV2Impl.OTAException) throwable).cur == IFWUpgrade.ErrorCode.NONE;
                if (unknown && ++retryCount <= maxRetries) {
                    return Observable.timer(delayMillis, TimeUnit.MILLISECONDS);
                }
                return Observable.error(throwable);
            }
        });
    }
}
