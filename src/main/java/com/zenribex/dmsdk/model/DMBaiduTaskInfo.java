/*
 * Result holding an error code and an optional list of task entries.
 */
package com.zenribex.dmsdk.model;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class DMBaiduTaskInfo {
    private int errorCode;
    private List<DMBaiduTaskList> taskLists;

    public DMBaiduTaskInfo() {
    }

    /**
     * Error-only result; taskLists stays null.
     */
    public DMBaiduTaskInfo(int errorCode) {
        this.errorCode = errorCode;
    }

    /**
     * Keeps the caller's list as it is, without copying it.
     */
    public DMBaiduTaskInfo(int errorCode, List<DMBaiduTaskList> taskLists) {
        this.errorCode = errorCode;
        this.taskLists = taskLists;
    }

    /**
     * Copies into a new ArrayList, so unlike Arrays.asList alone the list can grow or shrink. A
     * null or empty array leaves taskLists null.
     */
    public DMBaiduTaskInfo(int errorCode, DMBaiduTaskList[] dmBaiduTaskLists) {
        this.errorCode = errorCode;
        if (dmBaiduTaskLists != null && dmBaiduTaskLists.length > 0) {
            taskLists = new ArrayList<>(Arrays.asList(dmBaiduTaskLists));
        }
    }

    public int getErrorCode() {
        return errorCode;
    }

    public void setErrorCode(int errorCode) {
        this.errorCode = errorCode;
    }

    public List<DMBaiduTaskList> getTaskLists() {
        return taskLists;
    }

    public void setTaskLists(List<DMBaiduTaskList> taskLists) {
        this.taskLists = taskLists;
    }
}
