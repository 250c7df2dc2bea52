package com.zenribex.dmsdk.model;

import java.io.InputStream;

/***
 * 支持HTTP码流备份 -- InputStream
 */
public class DMStreamBackup extends Request {

	/**
	 * Package-private, so classes in this package can read fileUuid, fileDir and filePath directly
	 * without the getters.
	 */
	String fileUuid;

	String fileDir;

	String filePath;

	/**
	 * modifyTime and fileSize have no setters, so they are fixed at construction.
	 */
	private long modifyTime;

	private long fileSize;
	/**
	 * Typed as DMBackup.OnProgressChangeListener, not the OnProgressChangeListener nested in this
	 * class. No member here uses the nested one.
	 */
	DMBackup.OnProgressChangeListener listener;

	/**
	 * 备份源文件的输入流
	 */
	private InputStream sourceStream;

	/***
	 *  HTTP码流备份 -- InputStream
	 * @param sourceStream 将需要备份的InputStream在此处传入。
	 * @param fileUuid 当前需要备份的文件的唯一id，不可为空；
	 * @param fileDir 备份至云端目录，如"/filebackup/"
	 * @param filePath 备份在云端的文件名字，这里需要精确到文件，如"/filebackup/backupdata.png"
	 * @param modifyTime 文件最后修改时间
	 * @param fileSize 文件大小
	 * @param listener 用于获取备份进度
	 */
	public DMStreamBackup(InputStream sourceStream, String fileUuid, String fileDir, String filePath, long modifyTime, long fileSize, DMBackup.OnProgressChangeListener listener) {
		// The stream is stored as given. This class never reads, copies or closes it.
		this.sourceStream = sourceStream;

		this.fileUuid = fileUuid;
		this.fileDir = fileDir;
		this.filePath = filePath;
		this.listener = listener;
		this.modifyTime = modifyTime;
		this.fileSize = fileSize;
	}

	/**
	 * 当前需要备份的文件的唯一id，不可为空；
	 *
	 * @return
	 */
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
	/**
	 * 备份在云端的文件名字，这里需要精确到文件，如"/filebackup/backupdata.png"
	 *
	 * @return
	 */
	public String getFilePath() {
		return filePath;
	}


	public void setFilePath(String filePath) {
		this.filePath = filePath;
	}
	/**
	 * 备份源文件的输入流
	 *
	 * @return
	 */
	public InputStream getSourceStream() {
		return sourceStream;
	}


	public void setSourceStream(InputStream sourceStream) {
		this.sourceStream = sourceStream;
	}
	/**
	 * 文件修改时间
	 *
	 * @return
	 */
	public long getModifyTime() {
		return modifyTime;
	}


	public long getFileSize() {
		return fileSize;
	}


	/**
	 * 获取文件备份进度监听器，用于接收服务器端返回的备份进度数据
	 *
	 * @return
	 */
	public DMBackup.OnProgressChangeListener getProgressListener() {
		return listener;
	}


	public void setProgressListener(DMBackup.OnProgressChangeListener listener) {
		this.listener = listener;
	}

	/**
	 * 备份进度监听器，在此接口中实现备份进度刷新操作
	 *
	 */
	public static interface OnProgressChangeListener {
		/**
		 *
		 * @param percent 备份百分比
		 * @param uploadSize 已上传的文件的大小
		 * @param totalSize 需要上传的总的大小
		 */
		public int onProgressChange(int percent, long uploadSize, long totalSize);

	}
}
