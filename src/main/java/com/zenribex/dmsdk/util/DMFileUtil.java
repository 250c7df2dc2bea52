package com.zenribex.dmsdk.util;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.provider.DocumentFile;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class DMFileUtil {

    /**
     * Content Uri of a file in the media store's Files table, registering the path when it has no
     * row yet. Writing through it reaches places a plain File cannot (KitKat SD cards).
     */
    public static Uri getUriFromFile(Context context, String path) {
        Uri files = MediaStore.Files.getContentUri("external");
        Cursor c = context.getContentResolver().query(files, new String[]{MediaStore.MediaColumns._ID},
                MediaStore.MediaColumns.DATA + "=?", new String[]{path}, null);
        if (c != null) {
            try {
                if (c.moveToFirst()) {
                    return ContentUris.withAppendedId(files, c.getLong(0));
                }
            } finally {
                c.close();
            }
        }
        ContentValues values = new ContentValues();
        values.put(MediaStore.MediaColumns.DATA, path);
        return context.getContentResolver().insert(files, values);
    }

    /**
     * The DocumentFile for file under the granted SD card tree treeUri, walking down from the
     * card root. Missing parents are created when createDirectories is set; a missing last part
     * is created as a directory or a file as isDirectory says. Null when the file is not on the
     * card or a step fails.
     */
    public static DocumentFile getDocumentFile(Context context, File file, Uri treeUri, boolean isDirectory, boolean createDirectories) {
        String base = DMSDCardUtil.getSlaverSDCard();
        String full = file.getAbsolutePath();
        if (!full.startsWith(base)) {
            return null;
        }
        DocumentFile doc = DocumentFile.fromTreeUri(context, treeUri);
        String relative = full.substring(base.length()).replaceAll("^/+", "");
        if (doc == null || relative.isEmpty()) {
            return doc;
        }
        String[] parts = relative.split("/");
        for (int i = 0; i < parts.length && doc != null; i++) {
            DocumentFile next = doc.findFile(parts[i]);
            if (next == null) {
                boolean last = i == parts.length - 1;
                if (!last && !createDirectories) {
                    return null;
                }
                next = !last || isDirectory ? doc.createDirectory(parts[i]) : doc.createFile("application/octet-stream", parts[i]);
            }
            doc = next;
        }
        return doc;
    }

    /**
     * Writes a one-frame silent MP3 into the app's files dir (once) and returns it; the media
     * store workaround in DMLocalFileUtil.mkdir registers it as a song. Null when it can't be
     * written.
     */
    public static File copyDummyFiles(Context context) {
        File song = new File(context.getFilesDir(), "dummySong.mp3");
        if (song.exists()) {
            return song;
        }
        byte[] frame = new byte[417];
        frame[0] = (byte) 0xFF;
        frame[1] = (byte) 0xFB;
        frame[2] = (byte) 0x90;
        frame[3] = (byte) 0xC0;
        try (FileOutputStream out = new FileOutputStream(song)) {
            out.write(frame);
            return song;
        } catch (IOException e) {
            return null;
        }
    }
}
