/*
 * A single shared facade for audio playback. Callers get it from getInstance, call init with a
 * Context, and then send playback commands, which are forwarded to a MediaPlayerImpl that is
 * created lazily for the current decode-lib mode. Beside the forwarding, it keeps its own map of
 * status listeners: it reports 1 when startPlay is called and 0 on stop or exit. init registers a
 * broadcast receiver for a player-close action that calls stop. exit releases the implementation
 * and unregisters that receiver, so a later init can register it again.
 */
package com.minolix.aodplayer.api;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.minolix.aodplayer.MusicConnectListener;
import com.minolix.aodplayer.impl.MediaPlayerImpl;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

public class AodPlayer {
    private static AodPlayer instance;
    private DecodeLibMode mDecodeLibMode = DecodeLibMode.MEDIAPLAYER;
    private MediaPlayerImpl mMediaPlayerImpl;
    private Context mContext;
    /**
     * Static counter for status-listener ids. It starts at 1<<24 (16777216) and is incremented
     * before each use, so the first id handed out is 16777217.
     */
    private static long mId=1<<24;
    private HashMap<Long,com.minolix.aodplayer.api.AodPlayer.OnAodPlayerStatusListener> mStateListener=new HashMap<Long,OnAodPlayerStatusListener>();
    /**
     * The int id is widened to long for the lookup; an unknown id gives null.
     */
    public OnAodPlayerStatusListener getAodPlayerStatusListener(int id){
        return mStateListener.containsKey((long) id) ? mStateListener.get((long) id) : null;
    }

    /**
     * Stores the listener under a fresh id. The caller must keep the returned id, since
     * removeAodPlayerStatusListener needs it.
     */
    public long addAodPlayerStatusListener(OnAodPlayerStatusListener mOnAodPlayerStatusListener){
        mId+=1;
        mStateListener.put(mId,mOnAodPlayerStatusListener);
        return mId;
    }

    public void removeAodPlayerStatusListener(long id){
        if (mStateListener.containsKey(id))
            mStateListener.remove(id);
    }

    private static volatile Object mObject=new Object();
    private AodPlayer(){}
    /**
     * Creates the instance lazily under the static lock object, so concurrent first calls all get
     * the same instance.
     */
    public static AodPlayer getInstance(){
        synchronized (mObject){
            if (instance==null){
                instance=new AodPlayer();
            }
            return instance;
        }
    }

    /**
     * Guards registration of the receiver. init registers only when this flips from false to true,
     * and exit unregisters only when it flips from true to false, so repeated init calls never
     * register twice.
     */
    private AtomicBoolean inited=new AtomicBoolean(false);
    public void init(Context context) {
        // Keeps the application context rather than the caller's, so the receiver and the
        // implementation outlive any single Activity.
        mContext=context.getApplicationContext();
       /** 注册关闭播放界面动作*/
       if(inited.compareAndSet(false,true)){
           if (context!=null) {
               IntentFilter intent = new IntentFilter();
               intent.addAction("com.zenribex.airdiskpro.MUSIC_PLAYER_CLOSE");
               mContext.registerReceiver(mReceiver, intent);
           }
       }
    }
    public void setIntent(Intent intent) {
        getImpl().setIntent(intent);
    }
    public void setDecodeLibMode(DecodeLibMode mode) {
        mDecodeLibMode = mode;
    }
    public DecodeLibMode getDecodeLibMode() {
        return mDecodeLibMode;
    }
    /**
     * Synchronized lazy creation of the implementation for the current mode. After exit clears
     * mMediaPlayerImpl, the next call builds a fresh instance. The default branch returns null.
     */
    private synchronized IAodPlayer getImpl() {
        IAodPlayer player = null;
        switch (mDecodeLibMode) {
            case MEDIAPLAYER:
                if (mMediaPlayerImpl == null) {
                    mMediaPlayerImpl = new MediaPlayerImpl(mContext);
                }
                player = mMediaPlayerImpl;
                break;
            default:
                break;
        }
        return player;
    }

    public void setServiceStopForeGround(){
        getImpl().setServiceStopForeGround();
    }
    public String getCurPlayPath(){
        return getImpl().getCurPlayPath();
    }
    public int getCurIndex(){
        return getImpl().getCurIndex();
    }

    public void showNotification(){
        getImpl().showNotification();
    }

    public List<String> getFileList(){
        return getImpl().getFileList();
    }

    public boolean rePlay(){
        return getImpl().rePlay();
    }

    /**
     * Notifies status listeners with 1 on the calling thread, then starts playback on a new
     * thread. The method therefore always returns true, whatever the outcome of playback.
     */
    public boolean startPlay(final String path) {
        for (Map.Entry<Long,OnAodPlayerStatusListener> entry : mStateListener.entrySet()){
            entry.getValue().status(1);
        }
        new Thread(){
            public void run() {
                getImpl().startPlay(path);
            }
        }.start();
        return true;
    }
    public boolean pause() {
       return getImpl().pause();
    }
    /**
     * Listeners hear 0 before the implementation is stopped. The close-action receiver also ends
     * up here.
     */
    public boolean stop() {
        for (Map.Entry<Long,OnAodPlayerStatusListener> entry : mStateListener.entrySet()){
           entry.getValue().status(0);
        }
        return getImpl().stop();
    }
    /**
     * Runs on a new thread and returns true at once, as playPre does.
     */
    public boolean playNext() {
        new Thread(){
            public void run() {
                getImpl().playNext();
            }
        }.start();
        return true;
    }
    public boolean playPre() {
        new Thread(){
            public void run() {
                getImpl().playPre();
            }
        }.start();
        return true ;
    }
    public boolean seekTo(int rate) {
       return getImpl().seekTo(rate);
    }
    public boolean getIsPlaying() {
        return getImpl().getIsPlaying();
    }
    public int getCurPosition() {
        return getImpl().getCurPosition();
    }
    public int getDuration() {
        return getImpl().getDuration();
    }
    public int getPlayState() {
        return getImpl().getPlayState();
    }
    public int getPlayMode() {
        return getImpl().getPlayMode();
    }
    public void initErrorVal() {
        getImpl().initErrorVal();
    }
    public void setPlayMode(int newMode) {
        getImpl().setPlayMode(newMode);
    }
    public void sendPlayStateBrocast() {
        getImpl().sendPlayStateBrocast();
    }
    /**
     * The order matters: the implementation exits before its reference is dropped, listeners then
     * get 0, and finally the receiver is unregistered if init had registered it.
     */
    public void exit() {
        getImpl().exit();
        mMediaPlayerImpl=null;
        for (Map.Entry<Long,OnAodPlayerStatusListener> entry : mStateListener.entrySet()){
            entry.getValue().status(0);
        }
        if(inited.compareAndSet(true,false)){
           if (mContext!=null)
               mContext.unregisterReceiver(mReceiver);
        }
    }
    public void setMusicConnectListener(MusicConnectListener musicConnectListener) {
        getImpl().setMusicConnectListener(musicConnectListener);
    }
    public boolean removeUrl(String URL){
        return getImpl().removeUrl(URL);
    }
    public enum DecodeLibMode {
        MEDIAPLAYER
    }
    public void setPlayList(List<String> playList) {
        getImpl().setPlayList(playList);
    }
    public void setPlayListAndHeaders(List<String> playList, HashMap<String,String> headers) {
        getImpl().setPlayListAndHeaders(playList,headers);
    }
    public void removePartOfName(String filter){
        getImpl().removePartOfName(filter);
    }

    public String getRemovePartOfName(){
        return getImpl().getRemovePartOfName();
    }

    public long attachListener(MediaPlayerImpl.MusicPlayerListener listener){
        return getImpl().attachListener(listener);
    }

    public void removeListener(long cookie){
        getImpl().removeListener(cookie);
    }

    public interface OnAodPlayerStatusListener{
        void status(int status);
    }

    /**
     * Handles the close action registered in init by stopping playback.
     */
    private BroadcastReceiver mReceiver=new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            stop();

        }
    };


}
