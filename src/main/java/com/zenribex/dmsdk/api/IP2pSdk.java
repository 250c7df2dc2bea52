/*
 * Remote-access calls: fetch the remote key, or switch remote access on or off.
 */
package com.zenribex.dmsdk.api;

import com.zenribex.dmsdk.model.DMP2pKey;

public interface IP2pSdk {

    DMP2pKey getRemoteKey();

    boolean setRemoteEnable(boolean enable);
}
