package com.zenribex.dmsdk.model;

import java.util.List;

/**
 * An operation on netdisk transfer tasks: type 1 upload, 2 download; action as the device defines.
 */
public class DMBaiduTask {
    private int type;
    private int action;
    private List<DMBaiduTaskList> taskLists;

    public DMBaiduTask(int type, int action, List<DMBaiduTaskList> taskLists) {
        this.type = type;
        this.action = action;
        this.taskLists = taskLists;
    }

    public int getType() {
        return type;
    }

    public int getAction() {
        return action;
    }

    public List<DMBaiduTaskList> getTaskLists() {
        return taskLists;
    }
}
