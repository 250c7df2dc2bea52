/*
 * Request carrying a source path, a destination path and a progress listener in public fields; the
 * inherited Request constructor assigns its uid.
 */
package com.zenribex.dmsdk.model;

public class DMVaultDecrypt extends Request {
    public String srcPath;
    public String desPath;
    public OnProgressChangeListener listener;

    public DMVaultDecrypt(String srcPath, String desPath, OnProgressChangeListener listener) {
        this.srcPath = srcPath;
        this.desPath = desPath;
        this.listener = listener;
    }
}
