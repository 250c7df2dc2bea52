/*
 * Pairs an error code with a version string in two public fields.
 */
package com.zenribex.dmsdk.model;

public class PrivateVersion {
    public int errorCode;
    public String version;

    public PrivateVersion(int errorCode, String version) {
        this.errorCode = errorCode;
        this.version = version;
    }
}
