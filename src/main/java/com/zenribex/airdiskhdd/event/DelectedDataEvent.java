/*
 * Event carrying a delete operation code, the folder path where the delete happened and how many
 * items were removed. The constructor always overwrites the DATA_DELETE default.
 */
package com.zenribex.airdiskhdd.event;

public class DelectedDataEvent {

    public static final int DATA_DELETE = 0;

    public int op = DATA_DELETE;
    public int deleteCount;
    public String currrentFolderPath;

    public DelectedDataEvent(int op, String currrentFolderPath, int deleteCount) {
        this.op = op;
        this.currrentFolderPath = currrentFolderPath;
        this.deleteCount = deleteCount;
    }

}
