package com.zenribex.dmsdk.model;

/**
 * A device bound to the user's account (nativeGetBindDevices, which nothing calls).
 */
public class DMBindDevice extends DMModelBase {
}
