/*
 * Pairs a boolean result flag with a token string in two public fields.
 */
package com.zenribex.dmsdk.model;

public class DMToken {
    public boolean ret;
    public String token;

    public DMToken(boolean ret, String token) {
        this.ret = ret;
        this.token = token;
    }
}
