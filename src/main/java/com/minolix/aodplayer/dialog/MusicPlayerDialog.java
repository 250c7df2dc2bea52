/*
 * A bottom-anchored dialog that shows and controls playback of the shared AodPlayer. It displays
 * the track name, singer, cover, a progress bar with elapsed and total time, and buttons for
 * previous, play/pause, next, play mode and close. On construction it inflates the layout, fills
 * it from the player's current state, and attaches a MusicPlayerListener whose callbacks keep the
 * progress, the track info and the play button in step. The chosen play mode is saved in private
 * SharedPreferences and is pushed to the player each time it is applied.
 */
package com.minolix.aodplayer.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.Downsampler;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.transition.DrawableCrossFadeFactory;
import com.minolix.aodplayer.R;
import com.minolix.aodplayer.api.AodPlayer;
import com.minolix.aodplayer.impl.MediaPlayerImpl;
import com.minolix.aodplayer.util.CommonAsync;
import com.minolix.aodplayer.util.FileUtil;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class MusicPlayerDialog extends Dialog implements View.OnClickListener {

    /** 音乐播放进度*/
    private SeekBar sb_music_player_prg;
    /** 音乐播放模式*/
    private ImageView iv_music_player_playmode;
    /** 上一首播放*/
    private ImageView iv_music_player_pre;
    /** 播放/暂停*/
    private ImageView iv_music_player_play;
    /** 下一首播放*/
    private ImageView iv_music_player_next;
    /** 关闭播放窗口*/
    private ImageView iv_music_player_close;
    /** 音乐播放进度*/
    private TextView tv_music_player_start_time;
    /** 音乐播放时长*/
    private TextView tv_music_player_end_time;
    /** 音乐歌手 */
    private TextView tv_music_palyer_singer_name;
    /** 音乐歌名*/
    private TextView tv_music_player_song_name;
    /** 音乐歌手图片*/
    private ImageView iv_music_player_header_image;

    private static MusicPlayerDialog instance;
    private Context mContext;
    private WindowManager mWindowManager;
    /**
     * A value of 0 means no player listener is attached. Any other value is the cookie returned by
     * attachListener.
     */
    private long mCookie = 0;
    private CommonAsync mCommonAsync;
    //私有Key
    private String PREFERENCE_NAME = "com_airdiskpro_music_dialog";
    private String KEY = "play_mode";

    public MusicPlayerDialog(Context context) {
        // Delegates to the theme constructor, so this dialog ends up with the common_dialog style.
        this(context, R.style.common_dialog);
    }

    public MusicPlayerDialog(Context context, boolean cancelable,
                             OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);

        mContext = context;
        initView();
    }

    public MusicPlayerDialog(Context context, int theme) {
        super(context, R.style.common_dialog);

        mContext = context;
        initView();
    }

    @Override
    public void setOnDismissListener(@Nullable final OnDismissListener listener) {
        // The player listener is detached only through this wrapper, so detachment on dismiss
        // depends on a caller having set a dismiss listener. A null listener is accepted, and only
        // the detach runs.
        super.setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                removePlayerListener();
                if (listener != null) {
                    listener.onDismiss(dialog);
                }
            }
        });
    }

    /**
     * 载入View
     */
    @SuppressWarnings("deprecation")
    private void initView() {
        // Every view must be found before updateView runs, because updateView writes into them
        // right away.
        mWindowManager = (WindowManager) mContext
                .getSystemService(Context.WINDOW_SERVICE);
        LayoutInflater inflater = (LayoutInflater) mContext
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        LinearLayout layout = (LinearLayout) inflater.inflate(
                R.layout.music_player_dialog, null);

        // initialize the control
        sb_music_player_prg = (SeekBar) layout
                .findViewById(R.id.sb_music_player_prg);
        iv_music_player_playmode = (ImageView) layout
                .findViewById(R.id.iv_music_player_playmode);
        iv_music_player_pre = (ImageView) layout
                .findViewById(R.id.iv_music_player_pre);
        iv_music_player_play = (ImageView) layout
                .findViewById(R.id.iv_music_player_play);
        iv_music_player_next = (ImageView) layout
                .findViewById(R.id.iv_music_player_next);
        iv_music_player_close = (ImageView) layout
                .findViewById(R.id.iv_music_player_close);
        iv_music_player_header_image = (ImageView) layout.findViewById(R.id.iv_music_player_header_image);
        tv_music_player_start_time = (TextView) layout
                .findViewById(R.id.tv_music_player_start_time);
        tv_music_player_end_time = (TextView) layout
                .findViewById(R.id.tv_music_player_end_time);
        tv_music_player_song_name =(TextView)layout.findViewById(R.id.tv_music_player_song_name);
        tv_music_palyer_singer_name =(TextView)layout.findViewById(R.id.tv_music_palyer_singer_name);

        // First fills the views from the player's current state, then attaches the listener so
        // later changes arrive as callbacks.
        updateView();
        attachPlayerListener();

        sb_music_player_prg
                .setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                    @Override
                    public void onStopTrackingTouch(SeekBar seekBar) {
                        // The guard avoids dividing by zero. The progress is converted to a
                        // percent for seekTo; for example, progress 37 with max 100 gives rate 37.
                        if (seekBar.getMax() != 0) {
                            int rate = (seekBar.getProgress() * 100 / seekBar
                                    .getMax());
                            AodPlayer.getInstance().seekTo(rate);
                        }
                    }
                    @Override
                    public void onStartTrackingTouch(SeekBar seekBar) {

                    }
                    @Override
                    public void onProgressChanged(SeekBar seekBar,
                                                  int progress, boolean fromUser) {

                    }
                });
        iv_music_player_play.setOnClickListener(this);
        iv_music_player_playmode.setOnClickListener(this);
        iv_music_player_close.setOnClickListener(this);
        iv_music_player_next.setOnClickListener(this);
        iv_music_player_pre.setOnClickListener(this);

        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        // These margins are in pixels, not dp.
        lp.leftMargin = 25;
        lp.rightMargin = 25;

        layout.setLayoutParams(lp);

        setContentView(layout);
        Window dialogWindow = getWindow();
        // Pins the window to the bottom at full width, and lets a touch outside dismiss it.
        dialogWindow.setGravity(Gravity.BOTTOM);
        dialogWindow.setWindowAnimations(R.style.MusicPlayer_Dialog);
        dialogWindow.setLayout(LayoutParams.MATCH_PARENT,
                LayoutParams.WRAP_CONTENT);
        setCanceledOnTouchOutside(true);
    }
    /**
     * reset view
     */
    private void resetView(){
        // Shows a loading title and zeroed progress until onPlayFileChanged reports the next
        // track.
        tv_music_player_song_name.setText(mContext.getString(R.string.DM_airdisk_loading_music));
        tv_music_palyer_singer_name.setText("");
        sb_music_player_prg.setProgress(0);
        tv_music_player_start_time.setText("00:00");
        tv_music_player_end_time.setText("00:00");
        iv_music_player_header_image.setImageResource(R.drawable.music_default);
    }
    /**
     * 同步播放进度、当前歌曲和播放状态
     */
    private MediaPlayerImpl.MusicPlayerListener mMusicPlayerListener = new MediaPlayerImpl.MusicPlayerListener() {

        @Override
        public void onProgressChanged(final String file, final int duration,
                                      final int position) {
            // Skips updates while the duration is unknown or zero. Otherwise the bar shows a
            // percent: position 30000 with duration 120000 sets progress 25.
            if (duration > 0) {
                sb_music_player_prg.setProgress((position* 100 / duration));
                tv_music_player_start_time.setText(formatTime(position));
                tv_music_player_end_time.setText(formatTime(duration));
            }

        }

        @Override
        public void onPlayFileChanged(final String filePath) {
            sb_music_player_prg.setProgress(0);
            getMusicThumbPicAndName(AodPlayer.getInstance());
        }

        @Override
        public void onPlayStateChanged(final int playState) {
            // Re-enables the seek bar and play button on every state change.
            setCtrlBtnState(playState);
            sb_music_player_prg.setEnabled(true);
            iv_music_player_play.setEnabled(true);
        }
    };

    public void attachPlayerListener() {
        // Attaches at most once; the cookie is kept so removePlayerListener can detach the same
        // listener.
        if (mCookie == 0) {
            mCookie = AodPlayer.getInstance().attachListener(mMusicPlayerListener);
        }
    }

    public void removePlayerListener() {
        if (mCookie != 0) {
            AodPlayer.getInstance().removeListener(mCookie);
            mCookie = 0;
        }
    }

    private void updateView() {
        AodPlayer player = AodPlayer.getInstance();

        // Maps the playing flag onto the state codes that setCtrlBtnState understands: 2 while
        // playing, 3 otherwise.
        if (player.getIsPlaying()) {
            setCtrlBtnState(2);
        } else {
            setCtrlBtnState(3);
        }

        String filePath = player.getCurPlayPath();

        if (filePath != null) {
            StringBuilder filename = new StringBuilder();
            // Takes the name between the last slash and the last dot: "/music/song.mp3" gives
            // "song". If there is no dot after the last slash, the whole path is shown.
            int fileFolderCharIndex = filePath.lastIndexOf("/");
            if (filePath.lastIndexOf(".") <= fileFolderCharIndex) {
                filename.append(filePath);
            } else {
                filename.append(filePath.substring(fileFolderCharIndex < 0 ? 0 : fileFolderCharIndex + 1, filePath.lastIndexOf(".")));
            }
            tv_music_player_song_name.setText(filename.toString());

            // update singer
            // get image and musicName
            if (filePath.startsWith("file://")) {
                tv_music_palyer_singer_name.setText(FileUtil.getSingerNameByPath(filePath));
                setSingerImage(filePath);
            }
        }
        // Applies the stored mode (3 if none is saved), which also pushes it to the player and
        // saves it back.
        setPlayMode(getPlayModeByMemory());
    }

    
    private void getMusicThumbPicAndName(AodPlayer player){
        String filePath = player.getCurPlayPath();
        if (filePath != null) {
            Log.e("filePath:","filePath have found");
            Uri.parse(filePath);
            String file_name = getFileName(filePath);
            tv_music_player_song_name.setText(file_name);
            tv_music_palyer_singer_name.setText(FileUtil.getSingerNameByPath(filePath));
            setSingerImage(filePath);
        }
    }

    /**
     * Gets the name from the path, decodes it, and cuts everything from "?token" onward:
     * "a.mp3?token=x" gives "a.mp3".
     */
    private String getFileName(String file_name){
        file_name=FileUtil.getFileNameFromPath(file_name);
        file_name=FileUtil.decode(file_name);
        if (file_name.contains("?token"))
            file_name=file_name.substring(0,file_name.indexOf("?token"));
            return file_name;
    }
    /**
     * 让设置图片 load to MusicPlayerView
     */
    private ExecutorService FULL_TASK_EXECUTOR = Executors.newCachedThreadPool();
    private Handler mHandler = new Handler();
    /**
     * The cast requires mContext to be an Activity. On API 17 and above, loading is skipped once
     * that Activity is destroyed.
     */
    private void setSingerImage(String path) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            if (((Activity)mContext).isDestroyed()) {
                return;
            }
        }

        Glide.with(mContext).load(path).apply(DOWNLOAD_ONLY_OPTIONS)
                .transition(new DrawableTransitionOptions().crossFade(new DrawableCrossFadeFactory.Builder().setCrossFadeEnabled(true))).into(iv_music_player_header_image);
    }

    /**
     * Loads a 200x200 center-cropped cover, caching the transformed resource on disk. The default
     * music drawable is shown while loading and on error.
     */
    RequestOptions DOWNLOAD_ONLY_OPTIONS = new RequestOptions()
            .diskCacheStrategy(DiskCacheStrategy.RESOURCE)
            .centerCrop()
            .override(200, 200)
            .set(Downsampler.IS_USE_THUMB, true)
            .error(R.drawable.music_default)
            .placeholder(R.drawable.music_default);

    /**
     * 设置状态
     */
    private void setCtrlBtnState(int state) {
        // Code 3 shows the play icon and code 2 the stop icon. Any other code leaves the icon
        // unchanged.
        if (state == 3) {
            iv_music_player_play.setImageResource(R.drawable.sel_music_player_play);
        } else if (state == 2) {
            iv_music_player_play.setImageResource(R.drawable.sel_music_player_stop);
        }
    }

    /**
     * Splits milliseconds into hours, minutes and seconds. For example, 3725000 gives "01:02:05"
     * and 65000 gives "01:05"; hours appear only when they are nonzero.
     */
    private static String formatTime(int mmsec) {
        int minute = -1;
        int second = -1;
        int hour = -1;
        second = (mmsec / 1000) % 60;// 秒
        minute = mmsec / (60 * 1000) % 60;// 分
        hour = mmsec / (60 * 60 * 1000);// 时
        if (hour == 0) {
            return String.format("%02d:%02d", minute, second);
        } else {
            return String.format("%02d:%02d:%02d", hour, minute, second);
        }
    }

    private void selectPlayMode() {
        int mode_set = 0;
        // Cycles the mode 0 → 3 → 2 → 0, and each icon matches what setPlayMode shows for the new
        // mode. Any other current value becomes 0 with no icon change.
        switch (curPlayMode) {
            case 0:
                mode_set = 3;
                iv_music_player_playmode.setImageResource(R.drawable.sel_music_player_order);
                break;

            case 3:
                mode_set = 2;
                iv_music_player_playmode.setImageResource(R.drawable.sel_music_player_random);
                break;

            case 2:
                mode_set = 0;
                iv_music_player_playmode.setImageResource(R.drawable.sel_music_player_single);
                break;
        }
        curPlayMode = mode_set;
        AodPlayer.getInstance().setPlayMode(mode_set);
        savePlayModeToMemory(curPlayMode);
    }

    private int curPlayMode = 0;

    /**
     * Codes 0, 2 and 3 select the single, random and order icons. Any other code keeps the old
     * icon but is still applied and saved.
     */
    private void setPlayMode(int playmode) {
        switch (playmode) {
            case 0:
                iv_music_player_playmode
                        .setImageResource(R.drawable.sel_music_player_single);
                break;

            case 2:
                iv_music_player_playmode
                        .setImageResource(R.drawable.sel_music_player_random);
                break;

            case 3:
                iv_music_player_playmode
                        .setImageResource(R.drawable.sel_music_player_order);
                break;
        }
        curPlayMode = playmode;
        AodPlayer.getInstance().setPlayMode(playmode);
        savePlayModeToMemory(curPlayMode);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.iv_music_player_playmode) {
            selectPlayMode();
        } else if (v.getId() == R.id.iv_music_player_close) {
            // Dismissing first runs the dismiss wrapper, if one is installed, before playback
            // stops.
            dismiss();
            AodPlayer.getInstance().stop();
        } else if (v.getId() == R.id.iv_music_player_next) {
            resetView();
            AodPlayer.getInstance().playNext();
        } else if (v.getId() == R.id.iv_music_player_pre) {

            resetView();
            AodPlayer.getInstance().playPre();
        } else if (v.getId() == R.id.iv_music_player_play) {
            // Pausing shows the play icon. Otherwise rePlay resumes playback and the stop icon is
            // shown; the icon is set without waiting for onPlayStateChanged.
            boolean bIsPlaying = AodPlayer.getInstance().getIsPlaying();
            if (bIsPlaying) {
                AodPlayer.getInstance().pause();
                setCtrlBtnState(3);
            } else {
                AodPlayer.getInstance().rePlay();
                setCtrlBtnState(2);
            }
        }
    }

    private void savePlayModeToMemory(int newMode) {
        SharedPreferences sh = mContext.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
        // commit writes synchronously, so the saved mode is on disk before this returns.
        sh.edit().putInt(KEY, newMode).commit();
    }

    private int getPlayModeByMemory() {
        SharedPreferences sh = mContext.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
        return sh.getInt(KEY, 3);
    }
}
