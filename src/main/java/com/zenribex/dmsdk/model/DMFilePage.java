/*
 * Holds one page of a file listing: the page's count, the overall count, the page total, the page
 * size, a total size and the entries, plus an errorCode for failed calls. The list constructor
 * stores its entries unchanged. The array constructor converts raw entries: each gets a category
 * from its name and LOCATION_UDISK, directories are rebuilt as DMDir, and all are added in array
 * order.
 */
package com.zenribex.dmsdk.model;

import com.zenribex.dmsdk.util.DMFileTypeUtil;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class DMFilePage {

	int count;
	int totalCount;
	int totalPage;
	int pageSize;
	long totalSize;
	List<DMFile> files;

	public int errorCode;
	
	public DMFilePage() {

	}

	/**
	 * Error-only page: the counts stay 0 and files stays null.
	 */
	public DMFilePage(int errorCode) {
		this.errorCode = errorCode;
	}

	public DMFilePage(int count, int totalCount, int totalPage, int pageSize, long totalSize, List<DMFile> files) {
		this.count = count;
		this.totalCount = totalCount;
		this.totalPage = totalPage;
		this.pageSize = pageSize;
		this.totalSize = totalSize;
		this.files = files;
	}

	public DMFilePage(int count, int totalCount, int totalPage, int pageSize, long totalSize, DMFile[] list) {
		this.count = count;
		this.totalCount = totalCount;
		this.totalPage = totalPage;
		this.totalSize = totalSize;
		this.pageSize = pageSize;

		// A null or empty array leaves files null rather than an empty list, so callers of
		// getFiles must handle null.
		if (list != null && list.length > 0) {
			System.out.println("already get:" + new Date(System.currentTimeMillis()));
			files = new ArrayList<DMFile>();
			for (DMFile dmFile : list) {
				// Changes the passed-in entries themselves; the category here comes from the name,
				// not the full path.
				dmFile.mType = DMFileTypeUtil.getFileCategoryTypeByName(dmFile.getName());
				dmFile.mLocation = DMFile.LOCATION_UDISK;
				if (dmFile.isDir) {
					// A directory is replaced by a DMDir copy of its name, path, flags, time and
					// size, tagged E_XLDIR_CATEGORY, so the list holds the DMDir and not the
					// original entry.
					DMDir dir = new DMDir();
					dir.mName = dmFile.mName;
					dir.mPath = dmFile.mPath;
					dir.isDir = dmFile.isDir;
					dir.mLocation = DMFile.LOCATION_UDISK;
					dir.mLastModify = dmFile.mLastModify;
					dir.mSize = dmFile.mSize;
					dir.mHidden = dmFile.mHidden;
					dir.mType = DMFileCategoryType.E_XLDIR_CATEGORY;
					files.add(dir);
				} else {
					files.add(dmFile);
				}
			}
		}
	}

	public int getCount() {
		return count;
	}

	public void setCount(int count) {
		this.count = count;
	}

	public int getTotalCount() {
		return totalCount;
	}

	public void setTotalCount(int totalCount) {
		this.totalCount = totalCount;
	}

	public int getTotalPage() {
		return totalPage;
	}

	public void setTotalPage(int totalPage) {
		this.totalPage = totalPage;
	}

	public int getPageSize() {
		return pageSize;
	}

	public void setPageSize(int pageSize) {
		this.pageSize = pageSize;
	}

	public List<DMFile> getFiles() {
		return files;
	}

	public void setFiles(List<DMFile> files) {
		this.files = files;
	}

	public long getTotalSize() {
		return totalSize;
	}

	public void setTotalSize(long totalSize) {
		this.totalSize = totalSize;
	}
	
	
}
