/*
 * Tests music playback from the simulated device. Songs are written to its disk and the music tab
 * is opened. The tests check tap to play, the player panel's controls, what follows a song in each
 * play mode when a file has gone missing, and pausing when the disk goes away. Before each test
 * the disk is emptied and refilled and MusicService is bound through Robolectric.
 * ShadowMediaPlayer then takes its media info from stream, which really fetches the URL the player
 * is given. The shared AodPlayer instance is exited after each test, so its playlist and mode
 * don't carry into the next one.
 */
package com.zenribex.airdiskhdd.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import com.minolix.aodplayer.MusicService;
import com.minolix.aodplayer.api.AodPlayer;
import com.zenribex.airdiskhdd.AppRun;
import com.zenribex.airdiskhdd.R;
import com.zenribex.airdiskhdd.filemanager.FileOperationHelper;
import com.zenribex.airdiskhdd.service.DeviceStatuService;
import com.zenribex.airdiskhdd.view.FileManagerDirView;
import com.zenribex.dmsdk.model.DMFileCategoryType;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import standin.device.AirDisk;

/**
 * Music from the device: Music/one.mp3 and Music/two.mp3 on its disk. Android's media host is
 * Robolectric's MediaPlayer; here it streams the address it is given from the device and plays
 * one millisecond per byte, so one.mp3 (60000 bytes) lasts 01:00 and two.mp3 02:05.
 */
@RunWith(RobolectricTestRunner.class)
public class MusicTest {
    private final File disk = AirDisk.get().disk.dir;
    /**
     * One shared singleton across all tests, so exitPlayer must reset it.
     */
    private final AodPlayer player = AodPlayer.getInstance();

    @Before
    public void putSongs() throws IOException {
        // Emptied first so files from another test, such as three.mp3, don't show up in the list.
        for (File f : disk.listFiles()) {
            FileOperationHelper.deleteLocal(f);
        }
        new File(disk, "Music").mkdirs();
        Files.write(new File(disk, "Music/one.mp3").toPath(), new byte[60000]);
        // 125000 bytes give a length of 125000 ms, shown as 02:05.
        Files.write(new File(disk, "Music/two.mp3").toPath(), new byte[125000]);
        Application app = RuntimeEnvironment.getApplication();
        // Robolectric returns no binder for bindService on its own, so the binder of a really
        // created MusicService is registered for that component.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, MusicService.class),
                Robolectric.buildService(MusicService.class).create().get().onBind(null));
        ShadowMediaPlayer.setMediaInfoProvider(MusicTest::stream);
    }

    @After
    public void exitPlayer() {
        player.exit();
    }

    /**
     * The URL is read from the DataSource's private dataSource field, and its whole body is
     * downloaded. The byte count becomes the duration in milliseconds and 100 ms is the
     * preparation delay. For example, one.mp3 gives 60000 ms. A failed fetch is rethrown unchecked
     * with the URL in its message.
     */
    private static ShadowMediaPlayer.MediaInfo stream(DataSource source) {
        String url = ReflectionHelpers.getField(source, "dataSource");
        try (InputStream in = new URL(url).openStream()) {
            return new ShadowMediaPlayer.MediaInfo(in.readAllBytes().length, 100);
        } catch (IOException e) {
            throw new IllegalStateException("cannot stream " + url, e);
        }
    }

    @Test
    public void aTappedSongPlaysFromTheDeviceAndThePlayerPanelDrivesIt() {
        RecyclerView list = musicList();
        row(list, "two.mp3").performClick();
        assertTrue(AppRun.until(() -> player.getIsPlaying(), 10000));
        // The path must point at the device's port 80 and its disk mount, allow one or more
        // slashes before tmp, and carry a numeric token query.
        assertTrue(player.getCurPlayPath().matches("http://" + AirDisk.get().ip + ":80/+tmp/mnt/disk1/Music/two.mp3\\?token=\\d+"));
        Dialog panel = ShadowDialog.getLatestDialog();
        assertTrue(panel.isShowing());
        assertTrue(AppRun.until(() -> text(panel, R.id.tv_music_player_song_name).startsWith("two")
                && text(panel, R.id.tv_music_player_end_time).equals("02:05"), 5000));
        // Only the row of the song now playing shows the marker.
        assertTrue(AppRun.until(() -> playing(list, "two.mp3") && !playing(list, "one.mp3"), 5000));

        // Next, from two.mp3, must move to one.mp3, and the panel's end time must follow it to
        // 01:00.
        panel.findViewById(R.id.iv_music_player_next).performClick();
        assertTrue(AppRun.until(() -> player.getIsPlaying() && player.getCurPlayPath().contains("/one.mp3?")
                && text(panel, R.id.tv_music_player_end_time).equals("01:00"), 10000));
        SeekBar seek = panel.findViewById(R.id.sb_music_player_prg);
        seek.setProgress(seek.getMax() / 2);
        // Setting the progress alone does not seek. The panel acts in onStopTrackingTouch, which
        // is called here by hand. Half of one.mp3's 60000 ms puts the position at 30000 or more.
        shadowOf(seek).getOnSeekBarChangeListener().onStopTrackingTouch(seek);
        assertTrue(AppRun.until(() -> player.getCurPosition() >= 30000, 3000));
        panel.findViewById(R.id.iv_music_player_pre).performClick();
        assertTrue(AppRun.until(() -> player.getIsPlaying() && player.getCurPlayPath().contains("/two.mp3?"), 10000));

        panel.findViewById(R.id.iv_music_player_play).performClick();
        assertFalse(player.getIsPlaying());
        // Paused: the position must not move while the app runs for 500 ms.
        int at = player.getCurPosition();
        AppRun.run(500);
        assertEquals(at, player.getCurPosition());
        panel.findViewById(R.id.iv_music_player_play).performClick();
        assertTrue(player.getIsPlaying());
    }

    @Test
    public void whatFollowsASongDependsOnThePlayModeAndUnplayableSongsAreSkipped() throws IOException {
        // A third song of 30000 bytes, that is 30 s, so the playlist has three entries and the
        // modulo 3 below fits it.
        Files.write(new File(disk, "Music/three.mp3").toPath(), new byte[30000]);
        RecyclerView list = musicList();
        row(list, "one.mp3").performClick();
        assertTrue(AppRun.until(() -> player.getIsPlaying(), 10000));
        Dialog panel = ShadowDialog.getLatestDialog();
        View mode = panel.findViewById(R.id.iv_music_player_playmode);
        // order (the first use) -> random -> single
        mode.performClick();
        mode.performClick();
        // In this mode the end of one.mp3 restarts one.mp3 itself.
        assertEquals(0, player.getPlayMode());
        assertTrue(endOfSong() && player.getCurPlayPath().contains("/one.mp3?"));
        mode.performClick();
        assertEquals(3, player.getPlayMode());
        // The entry after the current one, wrapping at 3. For example, if the current song sits at
        // index 2, next is index 0. Its file is then deleted, and the regex reduces the URL to the
        // bare name by cutting everything up to the last slash and the query.
        String next = player.getFileList().get((player.getFileList().indexOf(player.getCurPlayPath()) + 1) % 3);
        assertTrue(new File(disk, "Music/" + next.replaceAll(".*/|\\?.*", "")).delete());
        String after = player.getFileList().get((player.getFileList().indexOf(next) + 1) % 3);
        // The deleted song is passed over, so the entry after it must start instead.
        assertTrue(endOfSong() && player.getCurPlayPath().equals(after));
    }

    @Test
    public void losingTheDiskPausesTheMusic() {
        RecyclerView list = musicList();
        Intent service;
        // Started services are skipped until the DeviceStatuService intent. That service is then
        // created and started, so it can watch the disk during the test.
        do {
            service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        } while (!service.getComponent().getClassName().equals(DeviceStatuService.class.getName()));
        Robolectric.buildService(DeviceStatuService.class, service).create().startCommand(0, 1);
        row(list, "one.mp3").performClick();
        assertTrue(AppRun.until(() -> player.getIsPlaying(), 10000));
        AirDisk.get().plugPc(true);
        try {
            assertTrue(AppRun.until(() -> !player.getIsPlaying() && player.getPlayState() == MusicService.STATE_PAUSED, 10000));
        } finally {
            // Restored in finally, so later tests find the disk again even when the assertion
            // fails.
            AirDisk.get().plugPc(false);
        }
    }

    /** Lets the playing song run to its end; true when a song then starts from its beginning. */
    private boolean endOfSong() {
        // Idles the main looper for the time left plus 10 ms. For example, at 30000 of 60000 ms it
        // idles 30010 ms. A position under 5000 afterwards means a song has just started again.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(player.getDuration() - player.getCurPosition() + 10));
        return AppRun.until(() -> player.getIsPlaying() && player.getCurPosition() < 5000, 5000);
    }

    /**
     * Connects, opens tab 3, and finds the FilePager whose type argument is the music category
     * among the main fragment's children. It returns the first RecyclerView in that pager's file
     * view once both song rows are on screen.
     */
    private RecyclerView musicList() {
        AppRun.phoneOnWifi(AirDisk.get().name());
        MainActivity main = (MainActivity) AppRun.launch(2000);
        assertTrue(AppRun.until(() -> !main.checkViewIsShow(), 20000));
        ((ViewGroup) main.findViewById(R.id.main_tabs)).getChildAt(3).performClick();
        AppRun.run(300);
        FileManagerDirView view = null;
        for (Fragment f : main.getSupportFragmentManager().findFragmentByTag("main").getChildFragmentManager().getFragments()) {
            if (f instanceof FilePager && f.getArguments().getInt(FilePager.PAGER_TYPE) == DMFileCategoryType.E_MUSIC_CATEGORY.ordinal()) {
                view = (FileManagerDirView) ((FilePager) f).getFileView();
            }
        }
        RecyclerView list = AppRun.first(view, RecyclerView.class);
        assertTrue(AppRun.until(() -> row(list, "one.mp3") != null && row(list, "two.mp3") != null, 10000));
        return list;
    }

    /**
     * Searches only the rows currently laid out, and returns null when the name is not on screen.
     */
    private static View row(RecyclerView list, String name) {
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView t = list.getChildAt(i).findViewById(R.id.tv_file_name);
            if (t != null && t.getText().toString().equals(name)) {
                return list.getChildAt(i);
            }
        }
        return null;
    }

    /** The list marks the song as playing. */
    private static boolean playing(RecyclerView list, String name) {
        return row(list, name).findViewById(R.id.iv_playing).getVisibility() == View.VISIBLE;
    }

    private static String text(Dialog d, int id) {
        return ((TextView) d.findViewById(id)).getText().toString();
    }
}
