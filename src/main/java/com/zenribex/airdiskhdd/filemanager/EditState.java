/*
 * Integer constants for three edit states, numbered 1 to 3; the class holds nothing else.
 */
package com.zenribex.airdiskhdd.filemanager;

public class EditState {

    public static final int STATE_NORMAL = 1;
    public static final int STATE_SHARE = 2;
    public static final int STATE_EDIT = 3;

}
