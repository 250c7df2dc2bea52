package com.zenribex.airdiskhdd.model;

/**
 * Backup settings of one device (a row of BackupSettingDB, keyed by the upper-case mac). The
 * switches are 1 for on and 0 for off.
 */
public class BakSetBean {
    public String mac;
    public int autoBak;
    public int bakImage;
    public int bakVideo;
    public int bakContacts;
    /** Id of the device's backup disk (DMBindInfo.mId). */
    public String diskName;
    /** Folder on the backup disk that this phone's photos and videos go to. */
    public String media_bak_folder;
    public String allStorage;
    public int bakDisplay;
    public int bakAlum;
    public int onlyWifi;
    public int lowPower;

    public BakSetBean(String mac, int autoBak, int bakImage, int bakVideo, int bakContacts, String diskName,
                      String media_bak_folder, String allStorage, int bakDisplay, int bakAlum, int onlyWifi, int lowPower) {
        this.mac = mac;
        this.autoBak = autoBak;
        this.bakImage = bakImage;
        this.bakVideo = bakVideo;
        this.bakContacts = bakContacts;
        this.diskName = diskName;
        this.media_bak_folder = media_bak_folder;
        this.allStorage = allStorage;
        this.bakDisplay = bakDisplay;
        this.bakAlum = bakAlum;
        this.onlyWifi = onlyWifi;
        this.lowPower = lowPower;
    }
}
