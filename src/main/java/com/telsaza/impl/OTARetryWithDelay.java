package com.telsaza.impl;

import com.telsaza.api.IFWUpgrade;
import com.zenribex.airdiskhdd.utils.RetryWithDelay;

/**
 * retryWhen function of the OTA v2 upgrade: an upgrade that failed for an unknown reason (not an
 * OTA answer such as "no update needed" or "already updating") is started again up to maxRetries
 * times, delayMillis apart.
 */
public class OTARetryWithDelay extends RetryWithDelay {

    public OTARetryWithDelay(int maxRetries, int delayMillis) {
        super(maxRetries, delayMillis);
    }

    @Override
    protected boolean retries(Throwable throwable) {
        return !(throwable instanceof FWUpgradeV2Impl.OTAException)
                || ((FWUpgradeV2Impl.OTAException) throwable).cur == IFWUpgrade.ErrorCode.NONE;
    }
}
