package com.minolix.aodplayer;

import android.os.IInterface;
import android.os.RemoteException;

/**
 * Callback of MusicService (AIDL callback form). Play states: 0 idle, 1 preparing, 2 playing,
 * 3 paused or stopped.
 */
public interface MusicConnectListener extends IInterface {
    void onPlayStateChanged(int state) throws RemoteException;

    /** Mode 1 (play the list once) reached the end of the list. */
    void onLoopStop(int totalTime, String finishPath) throws RemoteException;

    boolean onError(int what, int extra) throws RemoteException;

    boolean onCompletion() throws RemoteException;

    void onFileChanged(String filePath) throws RemoteException;
}
