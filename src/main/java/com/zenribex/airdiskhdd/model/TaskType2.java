/*
 * Lays out a title followed by DMBaiduTaskList entries as one flat, position-indexed sequence.
 */
package com.zenribex.airdiskhdd.model;

import com.zenribex.dmsdk.model.DMBaiduTaskList;

import java.util.ArrayList;
import java.util.List;

public class TaskType2 {
    private String title;
    private List<DMBaiduTaskList> mList;

    public TaskType2(String title) {
        this.title = title;
        this.mList = new ArrayList<DMBaiduTaskList>();
    }

    public void addItem(DMBaiduTaskList data) {
        this.mList.add(data);
    }

    /**
     * A negative position, or one at or beyond size(), makes the list's get throw
     * IndexOutOfBoundsException.
     */
    public Object getItem(int position) {
        return position == 0 ? title : mList.get(position - 1);
    }

    /**
     * Adds one for the title row, so an empty section still reports size 1.
     */
    public int size() {
        return mList.size() + 1;
    }
}
