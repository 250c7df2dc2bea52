/*
 * Presents a title followed by TaskList items as one flat, position-indexed sequence for a
 * sectioned list.
 */
package com.zenribex.airdiskhdd.model;

import java.util.ArrayList;
import java.util.List;

public class TaskType {
    private String title;
    private List<TaskList> mList;

    public TaskType(String title) {
        this.title = title;
        this.mList = new ArrayList<TaskList>();
    }

    public void addItem(TaskList data) {
        this.mList.add(data);
    }

    /**
     * Position 0 yields the title and position n yields item n-1, so with two items, position 2
     * returns the second.
     */
    public Object getItem(int position) {
        return position == 0 ? title : mList.get(position - 1);
    }

    public int size() {
        return mList.size() + 1;
    }
}
