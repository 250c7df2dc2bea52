/*
 * Plain data holder for one entry of the list: each field has a getter and a setter and is filled
 * under the reply's own key name, and a selected flag is kept beside them.
 */
package com.zenribex.airdiskhdd.model;

/**
 * One entry of the netdisk's xpan file list (JSON names kept); isdir and category are the
 * strings "0"/"1" and "1".."7", server_ctime is in seconds.
 */
public class BaiduNetdiskFile {
    private long fs_id;
    private String path;
    private String server_filename;
    private String isdir;
    private long size;
    /**
     * Seconds, so multiply by 1000L before building a Date or comparing with
     * System.currentTimeMillis; 1000 becomes 1000000.
     */
    private long server_ctime;
    private String category;
    /**
     * Starts false; only setSelected changes it.
     */
    private boolean selected;

    public long getFs_id() {
        return fs_id;
    }

    public void setFs_id(long fs_id) {
        this.fs_id = fs_id;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getServer_filename() {
        return server_filename;
    }

    public void setServer_filename(String server_filename) {
        this.server_filename = server_filename;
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

    public long getServer_ctime() {
        return server_ctime;
    }

    public void setServer_ctime(long server_ctime) {
        this.server_ctime = server_ctime;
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
