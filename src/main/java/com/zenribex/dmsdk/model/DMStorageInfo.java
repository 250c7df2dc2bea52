/*
 * Holds the result of a storage query: mount status, disk init or repair status, the disk list and
 * an error code. One constructor builds a result from an array of DMStorage. The other records
 * only an error code and leaves mountStatus -1, diskStatus CODE_DISK_STATUS_MOUNTED, diskRepair 0
 * and storages null.
 */
package com.zenribex.dmsdk.model;

import java.util.ArrayList;
import java.util.List;

/**
 * @brief 存储信息
 * 
 */
public class DMStorageInfo {
    public static final int CODE_DISK_STATUS_UNINIT = 0;
    public static final int CODE_DISK_STATUS_INITING = 1;
    public static final int CODE_DISK_STATUS_MOUNTING = 2;
    public static final int CODE_DISK_STATUS_INIT_FAIL = 3;
    public static final int CODE_DISK_STATUS_MOUNTED = 4;
    public static final int CODE_DISK_STATUS_MOUNT_FAIL = 5;

	/** 卷标状态 **/
	public int mountStatus = -1;

    /** 磁盘列表 **/
	public List<DMStorage> storages;

    /** 磁盘初始化或修复状态 **/
    public int diskStatus = CODE_DISK_STATUS_MOUNTED;
    /** 磁盘是否需要修复 **/
    public int diskRepair = 0;

	public int errorCode;
	
	/**
	 * 构造方法
	 * 
	 * @param mountStatus
	 *            卷标状态
	 * @param diskStatus
	 *            磁盘初始化或修复状态
	 * @param diskRepair
	 *            磁盘是否需要修复
	 * @param storagesArray
	 *            磁盘列表
	 */
	public DMStorageInfo(int mountStatus, int diskStatus, int diskRepair, DMStorage[] storagesArray) {
		this.mountStatus = mountStatus;
		this.diskStatus = diskStatus;
		this.diskRepair = diskRepair;

		// A null or empty array leaves storages null rather than an empty list, so callers must
		// check for null. Each element is the caller's own object and is marked mIsSDCardPath and
		// isDir in place; a null element throws NullPointerException.
		if(storagesArray != null && storagesArray.length > 0){
			this.storages = new ArrayList<DMStorage>();
			int length = storagesArray.length;
			for(int i = 0; i < length; i++){
				DMStorage storage = storagesArray[i];
				storage.mIsSDCardPath = true;
				storage.isDir = true;
				this.storages.add(storage);
			}
		}
	}

	public DMStorageInfo(int errorCode) {
		this.errorCode = errorCode;
	}

	public int getMountStatus()
	{
		return mountStatus;
	}

	public void setMountStatus(int mountStatus)
	{
		this.mountStatus = mountStatus;
	}

	public List<DMStorage> getStorages()
	{
		return storages;
	}

	public void setStorages(List<DMStorage> storages)
	{
		this.storages = storages;
	}

}
