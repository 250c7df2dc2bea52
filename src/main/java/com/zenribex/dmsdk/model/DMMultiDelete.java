/*
 * Carries a Request holding a list of DMFile entries and an OnProgressChangeListener1; each can be
 * replaced through its setter.
 */
package com.zenribex.dmsdk.model;

import java.util.List;

public class DMMultiDelete extends Request {

	private List<DMFile> srcFiles;
	private OnProgressChangeListener1 listener;

	public DMMultiDelete(List<DMFile> srcFiles, OnProgressChangeListener1 listener){
		this.srcFiles = srcFiles;
		this.listener = listener;
	}
	
	/**
	 * Returns the DMFile list itself, not path strings.
	 */
	public List<DMFile> getSrcPaths() {
		return srcFiles;
	}
	
	
	public void setSrcFiles(List<DMFile> srcFiles) {
		this.srcFiles = srcFiles;
	}

	public OnProgressChangeListener1 getProgressListener() {
		return listener;
	}

	public void setProgressListener(OnProgressChangeListener1 listener) {
		this.listener = listener;
	}
	
	

	
}
