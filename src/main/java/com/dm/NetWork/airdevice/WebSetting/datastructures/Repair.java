package com.dm.NetWork.airdevice.WebSetting.datastructures;

/**
 * Repair state of the disk as a StorageInfo carries it.
 */
public class Repair {

	public String status;

	public Repair() {
		status = "";
	}

	@Override
	public String toString() {
		return "Repair [status=" + status + "]";
	}
}
