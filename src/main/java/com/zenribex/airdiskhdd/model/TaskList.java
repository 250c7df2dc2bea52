/*
 * Holds one transfer task as read from the progress list: its id, name, total and current size,
 * speed, status and category, plus a selected flag. It has only getters and setters and no logic.
 */
package com.zenribex.airdiskhdd.model;

/**
 * One transfer task of the netdisk's xpan nas progress list (JSON names kept). status: 1
 * waiting, 3 running, 4 paused, 5 done, 6 failed.
 */
public class TaskList {
    /**
     * The field names are the JSON keys, so renaming a field changes which key it reads.
     */
    private String task_id;
    private String name;
    private long size;
    /**
     * Sizes and speed are longs, so values beyond the int range still fit.
     */
    private long current_size;
    private long speed;
    /**
     * Status is kept as text, so compare it with strings such as "5", not with numbers.
     */
    private String status;
    private String category;
    private boolean selected;

    public String getTask_id() {
        return task_id;
    }

    public void setTask_id(String task_id) {
        this.task_id = task_id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public long getSize() {
        return size;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public long getCurrent_size() {
        return current_size;
    }

    public void setCurrent_size(long current_size) {
        this.current_size = current_size;
    }

    public long getSpeed() {
        return speed;
    }

    public void setSpeed(long speed) {
        this.speed = speed;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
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
