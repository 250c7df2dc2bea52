package com.zenribex.airdiskhdd.model;

import com.zenribex.airdiskhdd.backup.AbstractBackupInfoDscreption;

/**
 * A contacts backup on the device (a vCard file) and the number of contacts in it.
 */
public class ContactsConfig extends AbstractBackupInfoDscreption {
    public int count;

    public ContactsConfig(String path, String name, long time, long size, int count) {
        super(path, name, time, size);
        this.count = count;
    }
}
