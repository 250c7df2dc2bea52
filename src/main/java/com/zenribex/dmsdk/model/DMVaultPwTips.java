/*
 * Pairs an error code with a tips string in two public fields.
 */
package com.zenribex.dmsdk.model;

public class DMVaultPwTips {
    public int errorCode;
    public String tips;

    public DMVaultPwTips(int errorCode, String tips) {
        this.errorCode = errorCode;
        this.tips = tips;
    }
}
