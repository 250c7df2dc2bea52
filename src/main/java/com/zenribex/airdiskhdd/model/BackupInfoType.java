package com.zenribex.airdiskhdd.model;

/**
 * UNKNOW has ordinal 0, so reordering the constants changes ordinal() and values() indexes.
 */
public enum BackupInfoType {
		UNKNOW,
        SMS,//短信
        CONTACTS,//联系人
        CALL;//通话记录
	}
