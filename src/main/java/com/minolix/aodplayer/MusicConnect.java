package com.minolix.aodplayer;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

import java.util.HashMap;
import java.util.List;

/**
 * MusicService's interface (AIDL form). The service runs in the app's process, so the binder is
 * handed over as the Stub itself (a local binder) and listeners are passed as objects.
 */
public interface MusicConnect extends IInterface {
    void setMusicConnectListener(MusicConnectListener listener) throws RemoteException;

    void refreshMusicList(List<String> list) throws RemoteException;

    void refreshMusicList1(List<String> list, HashMap<String, String> headers) throws RemoteException;

    void getFileList(List<String> out) throws RemoteException;

    boolean removeUrl(String url) throws RemoteException;

    boolean play(String path) throws RemoteException;

    boolean rePlay() throws RemoteException;

    boolean pause() throws RemoteException;

    boolean stop() throws RemoteException;

    boolean playNext() throws RemoteException;

    boolean playPre() throws RemoteException;

    /** rate: position as a percentage of the track, 0..100. */
    boolean seekTo(int rate) throws RemoteException;

    int getCurPosition() throws RemoteException;

    int getDuration() throws RemoteException;

    int getPlayState() throws RemoteException;

    /** 0 repeat one, 1 list once, 2 random, 3 repeat list. */
    void setPlayMode(int mode) throws RemoteException;

    int getPlayMode() throws RemoteException;

    String getCurPlayPath() throws RemoteException;

    int getCurIndex() throws RemoteException;

    boolean getIsPlaying() throws RemoteException;

    void initErrorVal() throws RemoteException;

    void showNotifiction() throws RemoteException;

    void setServiceStopForeGround() throws RemoteException;

    void sendPlayStateBrocast() throws RemoteException;

    void exit() throws RemoteException;

    abstract class Stub extends Binder implements MusicConnect {
        private static final String DESCRIPTOR = "com.minolix.aodplayer.MusicConnect";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static MusicConnect asInterface(IBinder binder) {
            return binder == null ? null : (MusicConnect) binder.queryLocalInterface(DESCRIPTOR);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
