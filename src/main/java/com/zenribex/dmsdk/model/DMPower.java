package com.zenribex.dmsdk.model;

/**
 * Battery state: power is the level 0..100; status 1 means charging, 3 means battery empty.
 */
public class DMPower extends DMModelBase {
    private int status;
    private int power;

    public DMPower(int errorCode, int status, int power) {
        this.errorCode = errorCode;
        this.status = status;
        this.power = power;
    }

    public int getStatus() {
        return status;
    }

    public int getPower() {
        return power;
    }
}
