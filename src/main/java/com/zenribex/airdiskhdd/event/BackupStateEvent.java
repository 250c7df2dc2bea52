/*
 * Carries one backup state code in mState: BACKING, FINISHED or CANCLE.
 */
package com.zenribex.airdiskhdd.event;

public class BackupStateEvent {
    public static final int BACKING = 0;
    public static final int FINISHED = 1;
    public static final int CANCLE = 2;

    public int mState;

    public BackupStateEvent(int state) {
        this.mState = state;
    }
}
