package com.zenribex.dmsdk.model;

import com.zenribex.dmsdk.api.IDMSdk;

/**
 * A firmware push task: its uid keys the listener that receives onFwUpgradeCallBack progress.
 */
public class DMUpgrade extends Request {
    private IDMSdk.FwUpgradeListener listener;

    public DMUpgrade(IDMSdk.FwUpgradeListener listener) {
        this.listener = listener;
    }

    public IDMSdk.FwUpgradeListener getFwUpgradeListener() {
        return listener;
    }
}
