package com.zenribex.airdiskhdd.event;

/**
 * Posted on the EventBus when the netdisk token is no longer valid.
 */
public class FinishEvent {
    public String message;

    public FinishEvent(String message) {
        this.message = message;
    }
}
