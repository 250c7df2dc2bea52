/*
 * The playback contract that AodPlayer forwards every command to. getImpl returns a
 * MediaPlayerImpl through this type. Play modes and play states are plain int codes, and the
 * dialog passes seekTo a percentage of the track.
 */
package com.minolix.aodplayer.api;

import android.content.Intent;

import com.minolix.aodplayer.MusicConnectListener;
import com.minolix.aodplayer.impl.MediaPlayerImpl;

import java.util.HashMap;
import java.util.List;

public interface IAodPlayer {
    /**
     * Returns a cookie; passing that cookie to removeListener detaches the same listener.
     */
    long attachListener(MediaPlayerImpl.MusicPlayerListener listener);
    void removeListener(long cookie);
    void setServiceStopForeGround();
    void showNotification();
    String getCurPlayPath();
    int getCurIndex();
    List<String> getFileList();
    boolean startPlay(String path);
    boolean pause();
    boolean stop();
    boolean playNext();
    boolean playPre();
    boolean seekTo(int rate);
    boolean getIsPlaying();
    int getCurPosition();
    int getDuration();
    int getPlayState();
    int getPlayMode();
    void initErrorVal();
    void setPlayMode(int newMode);
    void sendPlayStateBrocast();
    void exit();
    void setMusicConnectListener(MusicConnectListener musicConnectListener);
    void setIntent(Intent intent);
    boolean removeUrl(String URL);
    void setPlayList(List<String> playList);
    void setPlayListAndHeaders(List<String> playList, HashMap<String, String> headers);
    void removePartOfName(String filter);
    String getRemovePartOfName();

    /**
     * The dialog calls this to resume when nothing is playing, instead of calling startPlay again.
     */
    boolean rePlay();
}
