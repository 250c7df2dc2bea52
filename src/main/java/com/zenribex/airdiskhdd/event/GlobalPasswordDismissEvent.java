/*
 * Holds no data, so a receiver learns only that this type was posted.
 */
package com.zenribex.airdiskhdd.event;

/**
 * 全局密码弹窗消失
 */

public class GlobalPasswordDismissEvent {
    public GlobalPasswordDismissEvent() {

    }
}
