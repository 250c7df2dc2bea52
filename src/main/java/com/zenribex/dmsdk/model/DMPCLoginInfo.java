/*
 * Turns int platform and OS codes into enum values by ordinal; getPlatForm reads the OS type back
 * only when errorCode is 0.
 */
package com.zenribex.dmsdk.model;

/**
 * PC远程登陆信息
 */
public class DMPCLoginInfo extends DMModelBase {

    PlayformType platform;

    OsType osType;

    public DMPCLoginInfo(int errorCode, int platform, int osType) {
        this.errorCode = errorCode;
        // Each code indexes values() directly: 0 gives the first constant, and an out-of-range
        // code throws ArrayIndexOutOfBoundsException.
        this.platform = PlayformType.values()[platform];
        this.osType = OsType.values()[osType];
    }

    /**
     * Returns osType despite its name, and null when current is null or its errorCode is not 0.
     */
    public static OsType getPlatForm(DMPCLoginInfo current) {
        if (current != null && current.errorCode == 0) {
            return current.osType;
        }
        return null;
    }

    /**
     * 平台类型
     */
    public enum PlayformType {
        CLIENT_PLATFORM_PC,
        CLIENT_PLATFORM_PHONE,
        CLIENT_PLATFORM_PAD,
        CLIENT_PLATFORM_TV,
    }

    /**
     * 系统类型
     */
    public enum OsType {
        CLIENT_OS_WINDOWS,
        CLIENT_OS_ANDROID,
        CLIENT_OS_IOS,
        CLIENT_OS_MAC,
    }


}
