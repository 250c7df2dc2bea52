package com.zenribex.airdiskhdd.event;

/**
 * Netdisk task change, named by the task list it concerns ("upload", "download", ...).
 */
public class TaskEvent {
    private String message;

    public TaskEvent(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }
}
