/*
 * Request from a source path to a destination path, with a progress listener. IFileManager's copy
 * and move both take it.
 */
package com.zenribex.dmsdk.model;

/**
 * 拷贝文件类
 */

public class DMCopy extends Request {
    private String srcPath;
    private String desPath;
    private Request.OnProgressChangeListener listener;

    /**
     * Leaves both paths and the listener null until the setters fill them.
     */
    public DMCopy() {

    }

    public DMCopy(String srcPath, String desPath, OnProgressChangeListener listener) {
        this.srcPath = srcPath;
        this.desPath = desPath;
        this.listener = listener;
    }

    public String getDesPath() {
        return desPath;
    }

    /**
     * This is the setter for desPath, named setToPath; there is no setDesPath.
     */
    public void setToPath(String desPath) {
        this.desPath = desPath;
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
