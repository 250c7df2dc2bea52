/*
 * Carries one download job as a Request: a source path, a destination path and an optional
 * progress listener. The three-argument constructor fills them all; after the empty constructor
 * the setters must fill them.
 */
package com.zenribex.dmsdk.model;

public class DMDownload extends Request {

	private String desPath;
	private String srcPath;
	private OnProgressChangeListener listener;

	public DMDownload(){		
	}
	
	public DMDownload(String srcPath, String desPath, OnProgressChangeListener listener){
		this.desPath = desPath;
		this.srcPath = srcPath;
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

	/**
	 * The parameter is named fromPath but it sets srcPath.
	 */
	public void setSrcPath(String fromPath) {
		this.srcPath = fromPath;
	}

	public OnProgressChangeListener getProgressListener() {
		return listener;
	}

	public void setProgressListener(OnProgressChangeListener listener) {
		this.listener = listener;
	}
	
	
}
