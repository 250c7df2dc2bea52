/*
 * Describes one storage disk as a DMDir with total and free space, rw, disk type and file-system
 * type. The full constructor also sets the inherited mName and mPath, and the no-argument one
 * leaves every field at its default. Fields are public, so the getters and setters work the same
 * as direct access, and rw can only be reached directly.
 */
package com.zenribex.dmsdk.model;

/**
 * @brief 存储盘
 * 
 */
public class DMStorage extends DMDir{

	/** 总空间 */
	public long total;
	/** 可用空间 */
	public long free;
	
	public int rw;
	/** 磁盘类型 */
	public int diskType;
	/** 文件系统类型 */
	public String fsType;

	public DMStorage() {

	}

	public DMStorage(String name, String path, int diskType, long total, long free,
			String fsType, int rw)
	{
		this.total = total;
		this.free = free;
		this.mName = name;
		this.mPath = path;
		this.diskType = diskType;
		this.fsType = fsType;
		this.rw = rw;
	}

	/**
	 * 获取磁盘总空间
	 */
	public long getTotalSize()
	{
		return total;
	}
	
	/**
	 * 设置磁盘总空间
	 * 
	 * @param totalSize
	 */
	public void setTotalSize(long totalSize)
	{
		this.total = totalSize;
	}
	
	/**
	 * 获取磁盘可用空间
	 */
	public long getFreeSize()
	{
		return free;
	}

	/**
	 * 设置磁盘可用空间
	 * 
	 * @param freeSize
	 */
	public void setFreeSize(long freeSize)
	{
		this.free = freeSize;
	}

	/**
	 * 获取磁盘类型
	 */
	public int getDiskType()
	{
		return diskType;
	}

	/**
	 * 设置磁盘类型
	 * 
	 * @param diskType
	 */
	public void setDiskType(int diskType)
	{
		this.diskType = diskType;
	}

	/**
	 * 获取文件系统类型
	 */
	public String getFsType()
	{
		return fsType;
	}

	/**
	 * 设置文件系统
	 * 
	 * @param fsType
	 */
	public void setFsType(String fsType)
	{
		this.fsType = fsType;
	}
}
