package com.zenribex.airdiskhdd.event;

import android.os.Message;

/**
 * Backup progress: type 0 is media, 1 is contacts; message.what and its data carry the step.
 */
public class BackupRefreshEvent {
    public int type;
    public Message message;

    public BackupRefreshEvent(int type, Message message) {
        this.type = type;
        this.message = message;
    }
}
