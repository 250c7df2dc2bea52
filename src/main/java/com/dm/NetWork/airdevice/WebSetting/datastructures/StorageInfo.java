/*
 * Groups a list of storage sections with a Repair value and exposes both through getters and
 * setters.
 */
package com.dm.NetWork.airdevice.WebSetting.datastructures;

import java.util.ArrayList;
import java.util.List;

public class StorageInfo {

	public List<StorageSection> mStorageSectionList;
	public Repair repair;

	/**
	 * Only the list is created here, and repair stays null.
	 */
	public StorageInfo() {
		mStorageSectionList = new ArrayList<StorageSection>();
	}

	/**
	 * Keeps a reference to the given list rather than a copy, so later changes to that list show
	 * through.
	 */
	public StorageInfo(List<StorageSection> mStorageSectionList, Repair repair) {
		this.mStorageSectionList = mStorageSectionList;
		this.repair = repair;
	}

	public List<StorageSection> getmStorageSectionList() {
		return mStorageSectionList;
	}

	public void setmStorageSectionList(List<StorageSection> mStorageSectionList) {
		this.mStorageSectionList = mStorageSectionList;
	}

	public Repair getRepair() {
		return repair;
	}

	public void setRepair(Repair repair) {
		this.repair = repair;
	}
}
