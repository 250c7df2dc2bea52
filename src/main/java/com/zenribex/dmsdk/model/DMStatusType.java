/*
 * Tests change flags in a status word: bit 0 is power, 1 disk, 2 SSID and 4 password, and bit 3 is
 * not read. Each check shifts the word right and masks one bit, so status 5 (binary 101) means
 * power and SSID changed.
 */
package com.zenribex.dmsdk.model;

public class DMStatusType {

	/**
	 * 状态值中各变化标志所在的位，右移对应位数后与1比较
	 */
	private static int STATUS_BIT_POWER = 0;
	private static int STATUS_BIT_DISK = 1;
	private static int STATUS_BIT_SSID = 2;
	private static int STATUS_BIT_PASSWORD = 4;

	/**
	 * 是否电池发生变化
	 */
	public static boolean isPowerChange(int status) {
		return ((status >> STATUS_BIT_POWER) & 1) == 1;
	}

	/**
	 * 是否磁盘发生变化
	 */
	public static boolean isDiskChange(int status) {
		return ((status >> STATUS_BIT_DISK) & 1) == 1;

	}

	/**
	 * wifi的SSID发生变化
	 */
	public static boolean isSsidChange(int status) {
		return ((status >> STATUS_BIT_SSID) & 1) == 1;
	}

	/**
	 * wifi的password发生变化
	 */
	public static boolean isPasswordChange(int status) {
		return ((status >> STATUS_BIT_PASSWORD) & 1) == 1;
	}

}
