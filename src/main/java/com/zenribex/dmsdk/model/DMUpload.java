/*
 * Describes a transfer from a source path to a destination path with an optional progress
 * listener. Extending Request gives each instance a uid, which the Request constructor draws from
 * DMSDKUtils.generateUid().
 */
package com.zenribex.dmsdk.model;

public class DMUpload extends Request {

    private String srcPath; //源文件地址
    private String desPath;  //目标文件地址
    private OnProgressChangeListener listener; //回调

    /**
     * Leaves both paths and the listener null until the setters are called, but a uid is still
     * assigned by Request.
     */
    public DMUpload() {

    }

    public DMUpload(String fromPath, String desPath, OnProgressChangeListener listener) {
        srcPath = fromPath;
        this.desPath = desPath;
        this.listener = listener;
    }

    public String getDesPath() {
        return desPath;
    }

    public void setDesPath(String desPath) {
        this.desPath = desPath;
    }

    public String getSrcPath() {
        return srcPath;
    }

    public void setSrcPath(String fromPath) {
        srcPath = fromPath;
    }

    /**
     * Returns null when no listener was given to the constructor or the setter.
     */
    public OnProgressChangeListener getProgressListener() {
        return listener;
    }

    public void setProgressListener(OnProgressChangeListener listener) {
        this.listener = listener;
    }
}
