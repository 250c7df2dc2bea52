/*
 * Pairs an error code with a path string in two public fields.
 */
package com.zenribex.dmsdk.model;

public class DMVaultPath {
    public int errorCode;
    public String path;

    public DMVaultPath(int errorCode, String path) {
        this.errorCode = errorCode;
        this.path = path;
    }
}
