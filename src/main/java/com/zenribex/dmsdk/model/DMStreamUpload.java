/*
 * Describes a streamed upload as a Request holding an InputStream to read, the destination path,
 * the file size and modification time, and a progress listener. Size and time come from the
 * caller's arguments and are never read from the stream itself.
 */
package com.zenribex.dmsdk.model;

import java.io.InputStream;

/***
 * 支持HTTP码流上传 -- InputStream
 */
public class DMStreamUpload extends Request {
    private InputStream sourceStream;

    private String desPath;

    private OnProgressChangeListener listener;

    private long fileSize;

    /**
     * modifyTime has no setter, so an object built with the no-argument constructor keeps 0 here,
     * as fileSize does until setFileSize, while stream, path and listener stay null. Use the full
     * constructor when the time is needed.
     */
    private long modifyTime;

    public DMStreamUpload(){

    }

    /***
     * 码流上传 -- InputStream
     * @param sourceStream  上传源InputStream
     * @param destination  文件在云端存储路径
     * @param fileSize 当前需要上传的文件大小
     * @param modifyTime 文件修改时间
     * @param listener 上传进度监听器，用于获取文件上传进度
     */
    public DMStreamUpload(InputStream sourceStream, String destination, long fileSize,  long modifyTime, OnProgressChangeListener listener) {

        this.sourceStream = sourceStream;
        // The destination argument is what getDesPath later returns.
        desPath = destination;

        this.fileSize = fileSize;
        this.listener = listener;
        this.modifyTime = modifyTime;
    }

    /**
     * 获取上传源输入流
     */
    public InputStream getSourceStream() {
        return sourceStream;
    }

    public void setSourceStream(InputStream sourceStream) {
        this.sourceStream = sourceStream;
    }

    /**
     * 获取文件在云端存储路径
     */
    public String getDesPath() {
        return desPath;
    }

    public void setDesPath(String desPath) {
        this.desPath = desPath;
    }

    /**
     * 当前需要上传的文件的大小
     */
    public long getFileSize() {
        return fileSize;
    }

    public void setFileSize(long fileSize) {
        this.fileSize = fileSize;
    }


    /**
     * 获取文件修改时间
     */
    public long getModifyTime() {
        return modifyTime;
    }

    /**
     * 获取文件上传进度监听器，用于接收服务器端返回的上传进度数据
     */
    public OnProgressChangeListener getProgressListener() {
        return listener;
    }

    public void setProgressListener(OnProgressChangeListener listener) {
        this.listener = listener;
    }
}
