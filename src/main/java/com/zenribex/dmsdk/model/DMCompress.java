/*
 * Compress request: a destination path, a password and one or more source files or folders.
 * Progress is reported through Request.OnProgressChangeListener2.
 */
package com.zenribex.dmsdk.model;

import java.util.List;

/**
 * 压缩文件类
 */

public class DMCompress extends Request {

    private String desPath;
    /**
     * Fixed at construction, since neither pwd nor desPath has a setter.
     */
    private String pwd;
    private List<DMFile> srcFiles; //支持多个文件或文件夹

    private Request.OnProgressChangeListener2 listener;

    public DMCompress(String desPath, String pwd, List<DMFile> srcFiles, OnProgressChangeListener2 listener) {
        this.desPath = desPath;
        this.pwd = pwd;
        this.srcFiles = srcFiles;
        this.listener = listener;
    }

    /**
     * Returns the DMFile list, not path strings; setSrcFiles is the matching setter.
     */
    public List<DMFile> getSrcPaths() {
        return srcFiles;
    }

    public String getDesPath() {
        return desPath;
    }

    public String getPwd() {
        return pwd;
    }

    public void setSrcFiles(List<DMFile> srcPaths) {
        this.srcFiles = srcPaths;
    }

    public OnProgressChangeListener2 getProgressListener() {
        return listener;
    }

    public void setProgressListener(OnProgressChangeListener2 progressListener) {
        this.listener = progressListener;
    }


}
