/*
 * Single-file delete request: the path to remove and a progress listener. It is passed to
 * IFileManager's delete(DMDelete).
 */
package com.zenribex.dmsdk.model;

/**
 * 删除文件类
 */

public class DMDelete extends Request {
    private String srcPath;
    private Request.OnProgressChangeListener listener;

    /**
     * There is no empty constructor, so both arguments are given up front; neither is checked for
     * null.
     */
    public DMDelete(String srcPath, OnProgressChangeListener listener) {
        this.srcPath = srcPath;
        this.listener = listener;
    }

    public String getSrcPath() {
        return srcPath;
    }

    public void setSrcPath(String srcPath) {
        this.srcPath = srcPath;
    }

    public OnProgressChangeListener getProgressListener() {
        return listener;
    }

    public void setProgressListener(OnProgressChangeListener progressListener) {
        this.listener = progressListener;
    }
}
