/*
 * Holds an errorCode inherited from DMModelBase plus a status integer, both set by the
 * constructor.
 */
package com.zenribex.dmsdk.model;

/**
 * 固件升级状态
 */

public class DMUpgradeFWV2 extends DMModelBase {
    public int statu;

    public DMUpgradeFWV2(int errorCode, int statu) {
        this.errorCode = errorCode;
        this.statu = statu;
    }
}
