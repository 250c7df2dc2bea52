package com.minolix.aodplayer.util;

import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.text.TextUtils;

public class FileUtil {

    /** Last path segment, e.g. "http://h/a/b.mp3?token=x" gives "b.mp3?token=x". */
    public static String getFileNameFromPath(String path) {
        return path.substring(path.lastIndexOf('/') + 1);
    }

    public static String decode(String s) {
        return Uri.decode(s);
    }

    /**
     * Artist of a song: the tag of a phone file (file://), else the part before " - " in the file
     * name ("Artist - Title.mp3"); "" when unknown.
     */
    public static String getSingerNameByPath(String path) {
        if (path.startsWith("file://")) {
            MediaMetadataRetriever retriever = new MediaMetadataRetriever();
            try {
                retriever.setDataSource(Uri.parse(path).getPath());
                String artist = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ARTIST);
                if (!TextUtils.isEmpty(artist)) {
                    return artist;
                }
            } catch (RuntimeException e) {
                // no readable tag: fall back to the name
            } finally {
                try {
                    retriever.release();
                } catch (Exception e) {
                    // already released
                }
            }
        }
        String name = decode(getFileNameFromPath(path).replaceAll("\\?.*$", ""));
        int dash = name.indexOf(" - ");
        return dash > 0 ? name.substring(0, dash).trim() : "";
    }
}
