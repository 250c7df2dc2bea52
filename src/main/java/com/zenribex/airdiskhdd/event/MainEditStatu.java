/*
 * Event carrying a single edit-mode flag, which the constructor sets.
 */
package com.zenribex.airdiskhdd.event;

public class MainEditStatu {

    public boolean isEdit=false;

    public MainEditStatu(boolean isEdit) {
        this.isEdit=isEdit;
    }

}
