/*
 * Describes one storage volume: its sizes as text, volume name, filesystem type, write state and
 * ids, plus a numeric byte total.
 */
package com.dm.NetWork.airdevice.WebSetting.datastructures;

public class StorageSection {

	public String total;
	public String used;
	public String free;
	public String volume;
	public String fstype;
	public String rwState;// 是否可写
	public String pid;// 磁盘pid
	public String vid;// 卷id
	public long total_byte;

	public StorageSection() {
		total = "";
		used = "";
		free = "";
		volume = "";
		fstype = "";
		rwState = "";
		pid = "";
		vid = "";
		// total_byte starts at -1 rather than 0, so an unset total can be told apart from a zero
		// size.
		total_byte = -1;
	}

	@Override
	public String toString() {
		return "StorageSection [total=" + total + ", used=" + used + ", free="
				+ free + ", volume=" + volume + ", fstype=" + fstype
				+ ", rwState=" + rwState + ", pid=" + pid + ", vid=" + vid
				+ ", total_byte=" + total_byte + "]";
	}

}
