/*
 * Disk change notice carrying the mount-to-PC, init and repair status values.
 */
package com.zenribex.dmsdk.model;

public class DMDiskChangeInfo extends DMChangeBase {

    public int mountPc;
    public int initStatus;
    public int repairStatus;

    public DMDiskChangeInfo(int mountPc, int initStatus, int repairStatus) {
        this.mountPc = mountPc;
        this.initStatus = initStatus;
        this.repairStatus = repairStatus;
    }

    /**
     * repairStatus is left out of the string form.
     */
    @Override
    public String toString() {
        return "DMDiskChangeInfo{" +
                "mountPc=" + mountPc +
                ", initStatus=" + initStatus +
                '}';
    }
}
