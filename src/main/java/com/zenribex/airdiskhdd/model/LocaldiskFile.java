/*
 * Plain data holder for one entry on the device's disk: each field has a getter and a setter and
 * is named after its reply key, and a selected flag is kept beside them.
 */
package com.zenribex.airdiskhdd.model;

/**
 * One file on the device's disk as the netdisk's xpan nas list reports it (JSON names kept);
 * mtime is in seconds.
 */
public class LocaldiskFile {
    private String file_name;
    private String path;
    /**
     * Held as a string rather than a boolean, so a reply without this key leaves it null, not
     * false.
     */
    private String isdir;
    private long size;
    /**
     * Seconds, so multiply by 1000L before building a Date; 60 becomes 60000.
     */
    private long mtime;
    private String category;
    private boolean selected;

    public String getFile_name() {
        return file_name;
    }

    public void setFile_name(String file_name) {
        this.file_name = file_name;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getIsdir() {
        return isdir;
    }

    public void setIsdir(String isdir) {
        this.isdir = isdir;
    }

    public long getSize() {
        return size;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public long getMtime() {
        return mtime;
    }

    public void setMtime(long mtime) {
        this.mtime = mtime;
    }

    public String getCategory() {
        return category;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
