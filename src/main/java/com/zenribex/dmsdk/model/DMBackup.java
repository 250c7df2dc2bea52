/*
 * Backup request: a file UUID, a directory and a path, plus a progress listener, each with a
 * getter and setter. The listener reports a state with total and current sizes and returns an int.
 */
package com.zenribex.dmsdk.model;

public class DMBackup extends Request {
    /**
     * These fields are package-private, so classes in this package can read or change them without
     * the accessors.
     */
    String fileUuid;
    String fileDir;
    String filePath;
    OnProgressChangeListener listener;

    public interface OnProgressChangeListener {
        /**
         * The int result goes back to whoever invokes the callback; its meaning is set by that
         * caller.
         */
        int onProgressChange(int state,long totalSize,long currentSize);
    }

    public DMBackup(String fileUuid, String fileDir, String filePath, OnProgressChangeListener listener) {
        this.fileUuid = fileUuid;
        this.fileDir = fileDir;
        this.filePath = filePath;
        this.listener = listener;
    }

    public String getFileUuid() {
        return fileUuid;
    }

    public void setFileUuid(String fileUuid) {
        this.fileUuid = fileUuid;
    }

    public String getFileDir() {
        return fileDir;
    }

    public void setFileDir(String fileDir) {
        this.fileDir = fileDir;
    }

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public OnProgressChangeListener getProgressListener() {
        return listener;
    }

    public void setProgressListener(OnProgressChangeListener listener) {
        this.listener = listener;
    }
}
