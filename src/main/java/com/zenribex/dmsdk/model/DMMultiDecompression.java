/*
 * Carries a Request built from an archive path, a destination path, pwd, a list of DMFile entries
 * and an OnProgressChangeListener1. The three strings are fixed at construction, while the list
 * and the listener have setters.
 */
package com.zenribex.dmsdk.model;

import java.util.List;

public class DMMultiDecompression extends Request {

	private String archivePath;
	private String desPath;
	private String pwd;
	private List<DMFile> srcFiles;
	private OnProgressChangeListener1 listener;

	public DMMultiDecompression(String archivePath, String desPath, String pwd, List<DMFile> srcFiles, OnProgressChangeListener1 listener){
		this.archivePath = archivePath;
		this.desPath = desPath;
		this.pwd = pwd;
		this.srcFiles = srcFiles;
		this.listener = listener;
	}
	
	/**
	 * Returns the DMFile list itself, not path strings, despite the name getSrcPaths.
	 */
	public List<DMFile> getSrcPaths() {
		return srcFiles;
	}
	
	public String getDesPath(){
		return desPath;
	}

	public String getArchivePath(){
		return archivePath;
	}

	public String getPwd(){
		return pwd;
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
