/*
 * Status result; errorCode comes from DMModelBase, since it is assigned here but not declared.
 */
package com.zenribex.dmsdk.model;

public class DMBTEnabled extends DMModelBase {
    private int status;

    public DMBTEnabled(int errorCode, int status) {
        this.errorCode = errorCode;
        this.status = status;
    }

    /**
     * Static accessor, called as DMBTEnabled.getStatus(obj); a null argument throws
     * NullPointerException.
     */
    public static int getStatus(DMBTEnabled btEnabled) {
        return btEnabled.status;
    }
}
