/*
 * Calls arrive through the Stub in mBinder, and play requests go to playPath, which replaces the
 * single MediaPlayer. Its listeners bring control back to onTrackEnd or onPlayError, which pick
 * the next track by the mode. playPath, release and the seek and position calls lock on the
 * service, so a player is not read while it is being swapped. A list must be set with
 * refreshMusicList before next, previous or the modes can move through it.
 */
package com.minolix.aodplayer;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.IBinder;
import android.os.RemoteException;
import android.support.v4.app.NotificationCompat;

import com.minolix.aodplayer.util.FileUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Random;

/**
 * Bound service that plays the play list (device files by their HTTP address with the token, or
 * phone files) with Android's MediaPlayer and reports to one MusicConnectListener.
 */
public class MusicService extends Service {
    public static final int STATE_IDLE = 0;
    public static final int STATE_PREPARING = 1;
    public static final int STATE_PLAYING = 2;
    public static final int STATE_PAUSED = 3;

    /**
     * Mode 3 (repeat list) has no constant. Like mode 1 before its last track, it takes the
     * wrapping branch of onTrackEnd.
     */
    private static final int MODE_SINGLE = 0;
    private static final int MODE_ONCE = 1;
    private static final int MODE_RANDOM = 2;
    private static final int NOTIFY_ID = 889;
    private static final String CHANNEL = "music";
    /**
     * These characters stay unencoded in the part from "?token=" on, so the query's own '?', '%'
     * and separators survive. The file part before it is encoded more strictly.
     */
    private static final String URI_ALLOWED = "@#&=*+-_.,:!?()/~'%;$";

    private final List<String> mList = new ArrayList<>();
    /**
     * Headers for every track, set with the list by refreshMusicList1. Null or empty means
     * setDataSource without headers.
     */
    private HashMap<String, String> mHeaders;
    private MediaPlayer mPlayer;
    private MusicConnectListener mListener;
    private String mCurPath;
    /**
     * Position of the current track in mList, or -1 before any. playPath leaves it unchanged when
     * it plays a path outside the list, and nextIndex steps from it.
     */
    private int mIndex = -1;
    private int mState = STATE_IDLE;
    private int mMode = 1;
    /**
     * Failures in a row since the last finished track, play call or initErrorVal. It is compared
     * with the list size to decide when to stop skipping.
     */
    private int mErrorCount;
    private final Random mRandom = new Random();

    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }

    @Override
    public void onDestroy() {
        release();
        super.onDestroy();
    }

    /**
     * Returns true once preparation has started; the track starts later, in the prepared listener.
     * If the source cannot be set, onPlayError runs first and may already have moved on to another
     * track before false is returned.
     */
    private synchronized boolean playPath(String path) {
        release();
        mCurPath = path;
        int i = mList.indexOf(path);
        if (i >= 0) {
            mIndex = i;
        }
        mPlayer = new MediaPlayer();
        mPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
        mPlayer.setOnPreparedListener(mp -> {
            mp.start();
            setState(STATE_PLAYING);
        });
        mPlayer.setOnCompletionListener(mp -> onTrackEnd());
        mPlayer.setOnErrorListener((mp, what, extra) -> onPlayError(what, extra));
        try {
            int q = path.lastIndexOf("?token=");
            String file = q < 0 ? path : path.substring(0, q);
            Uri uri = Uri.parse(Uri.encode(file, "@&=*+-_.,:!()/~';$") + Uri.encode(path.substring(file.length()), URI_ALLOWED));
            if (mHeaders != null && !mHeaders.isEmpty()) {
                mPlayer.setDataSource(this, uri, mHeaders);
            } else {
                mPlayer.setDataSource(this, uri);
            }
            setState(STATE_PREPARING);
            fileChanged(path);
            mPlayer.prepareAsync();
            return true;
        } catch (Exception e) {
            onPlayError(MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
            return false;
        }
    }

    private synchronized void release() {
        if (mPlayer != null) {
            mPlayer.release();
            mPlayer = null;
        }
    }

    /**
     * MediaPlayer.isPlaying throws IllegalStateException in some states, such as after an error;
     * that counts as not playing.
     */
    private boolean isPlaying() {
        try {
            return mPlayer != null && mPlayer.isPlaying();
        } catch (IllegalStateException e) {
            return false;
        }
    }

    private void setState(int state) {
        mState = state;
        try {
            if (mListener != null) {
                mListener.onPlayStateChanged(state);
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    private void fileChanged(String path) {
        try {
            if (mListener != null) {
                mListener.onFileChanged(path);
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    /** Next index for the mode; -1 when the list is done (mode 1 at its end) or empty. */
    private int nextIndex(boolean forward) {
        int size = mList.size();
        if (size == 0) {
            return -1;
        }
        if (mMode == MODE_RANDOM) {
            return mRandom.nextInt(size);
        }
        // Example with 3 tracks: index 2 forward gives 0, index 0 back gives 2, and index -1
        // forward gives 0.
        int next = mIndex + (forward ? 1 : -1);
        return next >= size ? 0 : next < 0 ? size - 1 : next;
    }

    private void onTrackEnd() {
        mErrorCount = 0;
        try {
            if (mListener != null) {
                mListener.onCompletion();
            }
            // The player is not released here, so for mode 1 at its last track getDuration still
            // gives onLoopStop the finished track's length.
            if (mMode == MODE_SINGLE && mCurPath != null) {
                playPath(mCurPath);
            } else if (mMode == MODE_ONCE && mIndex >= mList.size() - 1) {
                setState(STATE_PAUSED);
                if (mListener != null) {
                    mListener.onLoopStop(mPlayer != null ? mPlayer.getDuration() : 0, mCurPath);
                }
            } else {
                int next = nextIndex(true);
                if (next >= 0) {
                    playPath(mList.get(next));
                }
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    /** A track that fails is skipped; once every track of the list failed in a row, play stops. */
    private boolean onPlayError(int what, int extra) {
        mErrorCount++;
        try {
            if (mListener != null) {
                mListener.onError(what, extra);
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        release();
        int next = nextIndex(true);
        // Example: with 3 tracks, the third failure in a row makes mErrorCount 3, which is not
        // below 3, so play pauses. Mode 0 never skips and pauses on its first failure.
        if (mErrorCount < mList.size() && next >= 0 && mMode != MODE_SINGLE) {
            playPath(mList.get(next));
        } else {
            setState(STATE_PAUSED);
        }
        // Returning true marks the error as handled, so MediaPlayer does not also call the
        // completion listener.
        return true;
    }

    private final MusicConnect.Stub mBinder = new MusicConnect.Stub() {
        @Override
        public void setMusicConnectListener(MusicConnectListener listener) {
            mListener = listener;
        }

        @Override
        public void refreshMusicList(List<String> list) {
            refreshMusicList1(list, null);
        }

        @Override
        public void refreshMusicList1(List<String> list, HashMap<String, String> headers) {
            mList.clear();
            mList.addAll(list);
            mHeaders = headers;
            // The index is looked up again because the new list may order tracks differently. It
            // becomes -1 when the current track is no longer in the list.
            mIndex = mCurPath == null ? -1 : mList.indexOf(mCurPath);
        }

        @Override
        public void getFileList(List<String> out) {
            out.addAll(mList);
        }

        @Override
        public boolean removeUrl(String url) {
            int i = mList.indexOf(url);
            if (i < 0) {
                return false;
            }
            mList.remove(i);
            // Removing the current track stops play. Removing one before it shifts the index down
            // so it still names the same track, e.g. in [a, b, c] with c playing at 2, removing a
            // leaves c at 1.
            if (url.equals(mCurPath)) {
                stop();
            } else if (i < mIndex) {
                mIndex--;
            }
            return true;
        }

        @Override
        public boolean play(String path) {
            mErrorCount = 0;
            return playPath(path);
        }

        @Override
        public boolean rePlay() {
            if (mPlayer != null && mState == STATE_PAUSED) {
                mPlayer.start();
                setState(STATE_PLAYING);
                return true;
            }
            // After stop or a failure the player is gone, so the current track restarts from its
            // beginning. A player that is playing or still preparing gives false.
            return mPlayer == null && mCurPath != null && playPath(mCurPath);
        }

        @Override
        public boolean pause() {
            if (isPlaying()) {
                mPlayer.pause();
                setState(STATE_PAUSED);
                return true;
            }
            return false;
        }

        @Override
        public boolean stop() {
            release();
            setState(STATE_PAUSED);
            return true;
        }

        @Override
        public boolean playNext() {
            int next = nextIndex(true);
            return next >= 0 && play(mList.get(next));
        }

        @Override
        public boolean playPre() {
            int pre = nextIndex(false);
            return pre >= 0 && play(mList.get(pre));
        }

        @Override
        public boolean seekTo(int rate) {
            synchronized (MusicService.this) {
                if (mPlayer == null || mState < STATE_PLAYING) {
                    return false;
                }
                // The product is taken as a long because 30,000,000 ms times 100 would pass the
                // int limit. Example: a duration of 240000 ms and rate 25 seek to 60000 ms.
                mPlayer.seekTo((int) ((long) mPlayer.getDuration() * rate / 100));
                return true;
            }
        }

        // Locked like playPath: a player being replaced is never asked (an idle one would fail).
        @Override
        public int getCurPosition() {
            synchronized (MusicService.this) {
                return mPlayer != null && mState >= STATE_PLAYING ? mPlayer.getCurrentPosition() : 0;
            }
        }

        @Override
        public int getDuration() {
            synchronized (MusicService.this) {
                return mPlayer != null && mState >= STATE_PLAYING ? mPlayer.getDuration() : 0;
            }
        }

        @Override
        public int getPlayState() {
            return mState;
        }

        @Override
        public void setPlayMode(int mode) {
            mMode = mode;
        }

        @Override
        public int getPlayMode() {
            return mMode;
        }

        @Override
        public String getCurPlayPath() {
            return mCurPath;
        }

        @Override
        public int getCurIndex() {
            return mIndex;
        }

        @Override
        public boolean getIsPlaying() {
            return isPlaying();
        }

        @Override
        public void initErrorVal() {
            mErrorCount = 0;
        }

        @Override
        public void showNotifiction() {
            NotificationManager nm = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            if (Build.VERSION.SDK_INT >= 26) {
                // On API 26 and above a notification needs its channel to exist; creating a
                // channel that already exists changes nothing.
                nm.createNotificationChannel(new NotificationChannel(CHANNEL, CHANNEL, NotificationManager.IMPORTANCE_LOW));
            }
            // The title is the file name from FileUtil, with anything from '?' on cut off by the
            // regular expression, so a token is not shown.
            Notification n = new NotificationCompat.Builder(MusicService.this, CHANNEL)
                    .setSmallIcon(R.drawable.ic_launcher)
                    .setContentTitle(mCurPath == null ? "" : FileUtil.decode(FileUtil.getFileNameFromPath(mCurPath)).replaceAll("\\?.*$", ""))
                    .setOngoing(true)
                    .build();
            startForeground(NOTIFY_ID, n);
        }

        @Override
        public void setServiceStopForeGround() {
            stopForeground(true);
        }

        @Override
        public void sendPlayStateBrocast() {
            setState(mState);
        }

        @Override
        public void exit() {
            // Unlike stop, exit also clears the list and current track, so rePlay returns false
            // until a new play request arrives.
            release();
            mList.clear();
            mCurPath = null;
            mIndex = -1;
            setState(STATE_IDLE);
            stopForeground(true);
        }
    };
}
