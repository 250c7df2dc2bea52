/*
 * Request holding only a source path and a progress listener, with no destination; its uid comes
 * from Request.
 */
package com.zenribex.dmsdk.model;

public class DMVaultEncrypt extends Request {
    public String srcPath;
    public OnProgressChangeListener listener;

    public DMVaultEncrypt(String srcPath, OnProgressChangeListener listener) {
        this.srcPath = srcPath;
        this.listener = listener;
    }
}
