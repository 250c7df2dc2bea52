/*
 * Holds one netdisk transfer task as the device reports it. The constructor sets every reported
 * field once, and only the selected flag, which starts false, can change after that.
 */
package com.zenribex.dmsdk.model;

/**
 * One netdisk transfer task on the device. err is the list's error code (read from the first
 * entry); status and is_dir are strings ("1" = directory); sizes in bytes, speed in bytes/s.
 */
public class DMBaiduTaskList {
    private int err;
    private String id;
    private String name;
    private int category;
    private String is_dir;
    private long total_size;
    /**
     * Together with total_size this gives progress: 250 of 1000 bytes finished is 25%.
     */
    private long finished_size;
    private long speed;
    private String status;
    /**
     * The constructor does not set this, so every new task starts unselected.
     */
    private boolean selected;

    public DMBaiduTaskList(int err, String id, String name, int category, String is_dir, long total_size, long finished_size, long speed, String status) {
        this.err = err;
        this.id = id;
        this.name = name;
        this.category = category;
        this.is_dir = is_dir;
        this.total_size = total_size;
        this.finished_size = finished_size;
        this.speed = speed;
        this.status = status;
    }

    public int getErr() {
        return err;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public int getCategory() {
        return category;
    }

    public String getIs_dir() {
        return is_dir;
    }

    public long getTotal_size() {
        return total_size;
    }

    public long getFinished_size() {
        return finished_size;
    }

    public long getSpeed() {
        return speed;
    }

    public String getStatus() {
        return status;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
