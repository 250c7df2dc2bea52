/*
 * Describes a streamed download as a Request with three plain fields: the source path to read, the
 * OutputStream meant to receive the bytes, and a progress listener. The no-argument constructor
 * leaves all three null until the setters fill them. Nothing here opens, checks or closes the
 * stream.
 */
package com.zenribex.dmsdk.model;

import java.io.OutputStream;

/***
 * 支持HTTP码流下载 -- OutputStream
 */
public class DMStreamDownload extends Request {

    /**
     * 下载源文件路径
     */
	private String sourcePath;

	/***
	 *  码流下载OutputStream
	 */
    private OutputStream targetStream;

	private OnProgressChangeListener listener;

	public DMStreamDownload(){

	}

	/***
	 *  码流下载 － OutputStream
	 * @param sourcePath 下载源文件路径
	 * @param targetStream 目标OutputStream
	 * @param listener 下载进度监听器，用于显示下载进度。
	 */
	public DMStreamDownload(String sourcePath, OutputStream targetStream, OnProgressChangeListener listener) {

		// Each argument is stored as given with no null check, so a null path, stream or listener
		// passes through unchanged.
		this.sourcePath = sourcePath;

		this.targetStream = targetStream;

		this.listener = listener;

	}

	/**
	 * 获取下载源文件路径，如"/filedm/Download/backupdata.png"
	 *
	 * @return : 下载文件的路径
	 */
	public String getSourcePath() {
		return sourcePath;
	}

	public void setSourcePath(String sourcePath) {
		this.sourcePath = sourcePath;
	}


	/**
	 * 获取输出流，用于接收服务器端获取的字节流
	 *
	 * @return : 输出流
	 */
	public OutputStream getTargetStream() {
		return targetStream;
	}

	public void setTargetStream(OutputStream targetStream) {
		this.targetStream = targetStream;
	}


	/**
	 * 获取文件下载进度监听器，用于接收服务器端返回的下载进度数据
	 *
	 * @return : 文件下载进度监听器
	 */
	public OnProgressChangeListener getProgressListener() {
		return listener;
	}


	public void setProgressListener(OnProgressChangeListener listener) {
		this.listener = listener;
	}


}
