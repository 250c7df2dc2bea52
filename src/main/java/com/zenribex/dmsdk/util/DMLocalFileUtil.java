/*
 * Performs local file operations (delete, make directory, remove an empty directory, copy) and
 * returns a boolean for success instead of throwing. Each operation comes in two forms. The
 * path-only form tries java.io first; if that fails on KitKat, it falls back to ContentResolver
 * and MediaStore requests. The form that also takes an exUri Uri works through a DocumentFile
 * obtained from DMFileUtil.getDocumentFile, and works only on Android 5. In several fallback
 * branches, success is judged by checking the file system again afterwards rather than by what the
 * provider call returns. isWritable decides which copy path the plain copyFile takes, and
 * getAlbumIdFromAudioFile supplies the album id for the mkdir fallback.
 */
package com.zenribex.dmsdk.util;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.support.v4.provider.DocumentFile;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.channels.FileChannel;

public class DMLocalFileUtil {

    /**
     * Returns false only when the path contains the secondary SD card path and
     * DMSDKUtils.isAndroid5() holds; it returns true in every other case.
     */
    public static boolean specialOperation(String file_path) {
        if(file_path.contains(DMSDCardUtil.getSlaverSDCard()) && DMSDKUtils.isAndroid5()) {
            return false;
        }
        else {
            return true;
        }
    }

    /**
     * A missing file gives false. If File.delete succeeds, the result is true. If it fails before
     * KitKat, the result is false; on KitKat the method asks the content provider to delete the
     * file's Uri and reports true only if the file is gone afterwards.
     */
    public static boolean delete(Context context, String file_path) {
        boolean ret = false;
        File file = new File(file_path);

        ret = true;
        if (!file.exists())
            ret = false;
        else if (!file.delete()) {
            if (!DMSDKUtils.isKitkat())
                ret = false;
            else {
                ContentResolver resolver = context.getContentResolver();
                Uri uri = DMFileUtil.getUriFromFile(context, file_path);
                if (uri != null)
                    resolver.delete(uri, null, null);
                if (file.exists())
                    ret = false;
            }
        }

        return ret;
    }

    /**
     * Returns false at once when the file is missing or the device is not Android 5; otherwise the
     * result is exactly whether the DocumentFile was found and its delete() returned true.
     */
    public static boolean delete(Context context, Uri exUri, String file_path) {
        boolean ret = false;
        File file = new File(file_path);

        ret = true;
        if (!file.exists() || !DMSDKUtils.isAndroid5())
            ret = false;
        else {
            DocumentFile _doc = DMFileUtil.getDocumentFile(context, file, exUri, false, true);
            if(_doc == null || _doc.delete() == false)
                ret = false;
        }

        return ret;
    }

    /**
     * An existing directory counts as success and an existing non-directory as failure. A new
     * directory is first tried with File.mkdir.
     */
    public static boolean mkdir(Context context, String file_path) {
        boolean ret = false;
        File file = new File(file_path);

        ret = true;
        if (file.exists()) {
            if(file.isDirectory() == false)
                ret = false;
        }
        else if (!file.mkdir()) {
            if (!DMSDKUtils.isKitkat()) {
                ret = false;
            } else {
                // The placeholder image path lies inside the directory being created. The album
                // art entry below points its DATA column at this path, and the code relies on
                // opening that entry to bring the path into existence.
                File tempFile = new File(file, "dummyImage.jpg");
                File songFile = DMFileUtil.copyDummyFiles(context);
                // In this branch ret becomes false when no dummy song is available, opening the
                // album art descriptor throws, or the directory still does not exist afterwards.
                if (songFile == null) {
                    ret = false;
                }
                else {
                    // Get the album ID as we need it to set the album art
                    int albumId = getAlbumIdFromAudioFile(context, songFile);

                    // Set the album art on our fake song and our fake thumbnail as album art of our fake song
                    Uri uri = Uri.parse("content://media/external/audio/albumart/" + albumId);
                    ContentValues values = new ContentValues();
                    values.put(MediaStore.MediaColumns.DATA, tempFile.getAbsolutePath());
                    values.put(MediaStore.Audio.AlbumColumns.ALBUM_ID, albumId);

                    ContentResolver cr = context.getContentResolver();
                    int result = cr.update(uri, values, null, null);
                    if (result == 0) {
                        // this may fail the first time, as albumart uri may not exist, so ask it to create one
                        cr.insert(Uri.parse("content://media/external/audio/albumart"), values);

                    }

                    // open the album art entry
                    ParcelFileDescriptor pfd = null;
                    try {
                        pfd = cr.openFileDescriptor(uri, "r");
                        if (pfd != null) {
                            pfd.close();
                        }
                    } catch (Exception e) {
                        Log.e("DMLOCALFILE", "Could not open file", e);
                        ret = false;
                    } finally {
                        // The placeholder entry is removed whether or not opening the descriptor
                        // threw.
                        delete(context, tempFile.getPath());
                    }
                    // The final verdict rests on whether the target is now a directory, so a
                    // provider call that quietly did nothing still ends in false.
                    if (!file.isDirectory())
                        ret = false;
                }
            }
        }

        return ret;
    }

    /**
     * Like mkdir(Context, String), an existing directory is success and an existing non-directory
     * is failure. Creation goes through getDocumentFile with true as its first flag, and success
     * is judged by whether the returned document exists. Unlike the Uri variants of delete, rmdir
     * and copyFile, this method does not check the Android version.
     */
    public static boolean mkdir(Context context, Uri exUri, String file_path) {
        boolean ret = false;
        File file = new File(file_path);

        ret = true;
        if (file.exists()) {
            if(file.isDirectory() == false)
                ret = false;
        }
        else {
            //mkdir in external sdcard
            DocumentFile _doc = DMFileUtil.getDocumentFile(context, file, exUri, true, true);
            if(_doc == null || _doc.exists() == false)
                ret = false;
        }

        return ret;
    }

    /**
     * A path that does not exist returns true, meaning there is nothing left to remove. A regular
     * file or a non-empty directory returns false; only an empty directory is removed.
     */
    public static boolean rmdir(Context context, String file_path) {
        boolean ret = false;
        File file = new File(file_path);

        ret = true;
        if(file.exists() == false)
            return ret;

        if(file.isDirectory())
        {
            String[] pathes = file.list();
            if (pathes == null || pathes.length <= 0) {
                if (!file.delete()) {
                    if (DMSDKUtils.isKitkat()) {
                        ContentResolver resolver = context.getContentResolver();
                        // On KitKat, after File.delete fails, the path is registered as an image
                        // row and then every Files row with that DATA path is deleted. Success is
                        // decided by the exists() check that follows, not by these calls.
                        ContentValues values = new ContentValues();
                        values.put(MediaStore.Images.Media.DATA, file.getAbsolutePath());
                        resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
                        resolver.delete(MediaStore.Files.getContentUri("external"), MediaStore.Files.FileColumns.DATA + "=?",
                                new String[] { file.getAbsolutePath() });
                    }

                    if (file.exists())
                        ret = false;
                }
            }
            else
                ret = false;
        }
        else
            ret = false;

        return ret;
    }

    /**
     * A missing path returns true and a non-directory returns false. A directory is removed
     * through DocumentFile.delete with no emptiness check here, and only on Android 5; on earlier
     * versions the result is false.
     */
    public static boolean rmdir(Context context, Uri exUri, String file_path) {
        boolean ret = false;
        File file = new File(file_path);

        ret = true;
        if(file.exists() == false)
            return ret;

        if(file.isDirectory())
        {
            if(DMSDKUtils.isAndroid5()) {
                DocumentFile _doc = DMFileUtil.getDocumentFile(context, file, exUri, true, true);
                if(_doc == null || _doc.delete() == false)
                    ret = false;
            }
            else
                ret = false;
        }
        else
            ret = false;

        return ret;
    }

    /**
     * A missing source returns false before any stream is opened. A writable destination is copied
     * in one FileChannel.transferTo over the whole source size. Otherwise, on KitKat, bytes are
     * pumped in 4096-byte chunks into the content Uri's output stream; before KitKat, or with no
     * Uri or stream, the method returns false.
     */
    public static boolean copyFile(Context context, String src_file_path, String dest_file_path) {
        boolean ret = false;
        File srcFile , destFile;
        FileOutputStream fileoutput = null;
        OutputStream outputstream = null;
        FileInputStream filestream = null;
        FileChannel fc = null;
        FileChannel fc2 = null;

        try {
            srcFile = new File(src_file_path);
            destFile = new File(dest_file_path);
            if (!srcFile.exists()) {
                return false;
            }

            filestream = new FileInputStream(srcFile);
            if (isWritable(destFile) == false) {
                if (DMSDKUtils.isKitkat()) {
                    Uri uri = null;
                    uri = DMFileUtil.getUriFromFile(context, destFile.getAbsolutePath());
                    if (uri != null)
                        outputstream = context.getContentResolver().openOutputStream(uri);
                    if (outputstream != null) {
                        byte[] buffer = new byte[4096];
                        int current = 0;
                        while ((current = filestream.read(buffer)) != -1) {
                            outputstream.write(buffer, 0, current);
                        }
                    }
                    else
                        return ret;
                }
                else
                    return ret;
            }
            else {
                fileoutput = new FileOutputStream(destFile);
                fc = filestream.getChannel();
                fc2 = fileoutput.getChannel();
                fc.transferTo(0, fc.size(), fc2);
            }

            // This is reached only when neither branch returned early and nothing threw. Any
            // exception is logged and turns into false.
            ret = true;
        } catch (Exception e) {
            Log.e("DMLOCAL", "Error when copying file from " + src_file_path + " to " + dest_file_path, e);
            ret = false;
        } finally {
            if (filestream != null)
                try {
                    filestream.close();
                } catch (Exception e) {}
            if (outputstream != null)
                try {
                    outputstream.close();
                } catch (Exception e) {}
            if (fileoutput != null)
                try {
                    fileoutput.close();
                } catch (Exception e) {}
            if (fc != null)
                try {
                    fc.close();
                } catch (Exception e) {}
            if (fc2 != null)
                try {
                    fc2.close();
                } catch (Exception e) {}
        }

        return ret;
    }

    /**
     * This works only on Android 5, writing through the DocumentFile's Uri in 4096-byte chunks. A
     * missing source, an older version, or no document or stream all give false.
     */
    public static boolean copyFile(Context context, String src_file_path, String dest_file_path, Uri exUri) {
        boolean ret = false;
        File srcFile , destFile;
        OutputStream outputstream = null;
        FileInputStream filestream = null;

        try {
            srcFile = new File(src_file_path);
            destFile = new File(dest_file_path);
            if (!srcFile.exists()) {
                return ret;
            }

            filestream = new FileInputStream(srcFile);
            if(DMSDKUtils.isAndroid5()) {
                DocumentFile targetDocument = DMFileUtil.getDocumentFile(context, destFile, exUri, false, true);
                if (targetDocument != null)
                    outputstream = context.getContentResolver().openOutputStream(targetDocument.getUri());
                if(outputstream != null) {
                    byte[] buffer = new byte[4096];
                    int current = 0;
                    while ((current = filestream.read(buffer)) != -1) {
                        outputstream.write(buffer, 0, current);
                    }
                }
                else
                    return ret;
            }
            else
                return ret;

            ret = true;
        } catch (Exception e) {
            Log.e("DMLOCAL", "Error when copying file from " + src_file_path + " to " + dest_file_path, e);
            ret = false;
        } finally {
            if (filestream != null)
                try {
                    filestream.close();
                } catch (Exception e) {}
            if (outputstream != null)
                try {
                    outputstream.close();
                } catch (Exception e) {}
        }

        return ret;
    }

    /**
     * Opening in append mode leaves existing contents unchanged, but it creates the file if it was
     * absent. So isExisting is recorded first, and a file created by this probe is deleted again.
     * canWrite is read before that deletion. A FileNotFoundException from the open gives false.
     */
    public static boolean isWritable(File file) {
        boolean canWrite = false;
        boolean isExisting = file.exists();

        try {
            FileOutputStream output = new FileOutputStream(file, true);
            try {
                output.close();
            }
            catch (IOException e) {}
        }
        catch (FileNotFoundException e) {
            return canWrite;
        }

        canWrite = file.canWrite();
        if (!isExisting) {
            file.delete();
        }
        return canWrite;
    }

    /**
     * Looks up the audio row whose DATA equals the file's absolute path. If there is none, it
     * inserts a minimal music row (placeholder title, actual size, mp3 MIME type) and queries
     * again. It returns that row's ALBUM_ID, or 0 when the second query yields nothing.
     */
    private static int getAlbumIdFromAudioFile(Context context, File file) {
        int albumId = 0;
        ContentResolver resolver = context.getContentResolver();
        Cursor audioCursor = resolver.query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, new String[] {
                MediaStore.Audio.Media.ALBUM_ID
        }, MediaStore.Audio.Media.DATA + "=?", new String[] {
                file.getAbsolutePath()
        }, null);
        if (audioCursor == null || !audioCursor.moveToFirst()) {
            // no media entry for the song yet, so insert one
            if (audioCursor != null)
                audioCursor.close();

            ContentValues values = new ContentValues();
            values.put(MediaStore.Audio.Media.DATA, file.getAbsolutePath());
            values.put(MediaStore.Audio.Media.TITLE, "{MediaWrite Workaround}");
            values.put(MediaStore.Audio.Media.SIZE, file.length());
            values.put(MediaStore.Audio.Media.MIME_TYPE, "audio/mpeg");
            values.put(MediaStore.Audio.Media.IS_MUSIC, true);
            resolver.insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, values);
        }
        else
            audioCursor.close();

        // Querying again, rather than reusing the insert result, reads the ALBUM_ID from the
        // stored row.
        audioCursor = resolver.query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, new String[] {
                MediaStore.Audio.Media.ALBUM_ID
        }, MediaStore.Audio.Media.DATA + "=?", new String[] {
                file.getAbsolutePath()
        }, null);
        if (audioCursor != null) {
            if (audioCursor.moveToFirst()) {
                albumId = audioCursor.getInt(0);
                audioCursor.close();
                audioCursor = null;
            } else {
                audioCursor.close();
                audioCursor = null;
            }
        }

        return albumId;
    }

}
