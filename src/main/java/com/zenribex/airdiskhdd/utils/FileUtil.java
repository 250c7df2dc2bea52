/*
 * Static helpers for showing files and handing them to other apps. They cover URL encoding of
 * device addresses, opening a file through a chooser, picking a MIME type and an icon, sorting
 * folders before files, and line-limited text. thirdPartOpen ties several together. It builds a
 * token URL for a device file through encodeUri, or a file Uri through getConfigUir, and attaches
 * the type from getMimeType. No state is shared between calls.
 */
package com.zenribex.airdiskhdd.utils;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.webkit.MimeTypeMap;
import android.widget.TextView;
import android.widget.Toast;

import com.zenribex.airdiskhdd.R;
import com.zenribex.airdiskhdd.filemanager.FileOperationHelper;
import com.zenribex.dmsdk.DMSdk;
import com.zenribex.dmsdk.model.DMFile;
import com.zenribex.dmsdk.model.DMFileCategoryType;

import java.io.File;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

public class FileUtil {
    /**
     * Percent-encodes what may not stand in a URL (spaces, non-ASCII names, and '#', '?', '%' in
     * the path) and keeps the URL's own delimiters, a trailing "?token=..." kept as the query, so
     * "http://h:80//tmp/mnt/a b.jpg?token=x" stays a valid URL.
     */
    public static String encodeUri(String url) {
        // Splits at the last "?token=" only, so an earlier '?' in the name stays in the path and
        // is encoded as %3F, e.g. "a?b.jpg?token=x" has path "a?b.jpg".
        int q = url.lastIndexOf("?token=");
        String path = q < 0 ? url : url.substring(0, q);
        String query = q < 0 ? "" : url.substring(q);
        // The path keeps ':' and '/' so scheme, host, port and separators survive, while spaces,
        // '%' and '#' are encoded (e.g. "a b.jpg" becomes "a%20b.jpg"). The query additionally
        // keeps '?', '%' and '#', so an already encoded token is not encoded twice.
        return Uri.encode(path, "@&=*+-_.,:!()/~';$") + Uri.encode(query, "@#&=*+-_.,:!?()/~'%;$");
    }

    /**
     * Hands the file to another app. Device files are given as their HTTP address with the
     * token, phone files as a file Uri.
     */
    public static void thirdPartOpen(DMFile file, Activity activity) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        Uri uri;
        if (file.mLocation == DMFile.LOCATION_UDISK) {
            // Device files are opened through the device's HTTP address. The token is appended
            // before encoding so that encodeUri keeps it as the query.
            uri = Uri.parse(encodeUri(FileOperationHelper.getInstance().getFullPath(file) + "?token=" + DMSdk.getInstance().token));
        } else {
            uri = getConfigUir(activity, new File(file.mPath), intent);
        }
        // setDataAndType is needed because setData and setType each clear the other.
        intent.setDataAndType(uri, getMimeType(file));
        // The chooser is always shown; if no app handles the intent, a toast reports it instead of
        // the exception escaping.
        try {
            activity.startActivity(Intent.createChooser(intent, activity.getString(R.string.DM_Task_Open_By)));
        } catch (ActivityNotFoundException e) {
            Toast.makeText(activity, R.string.files_no_app, Toast.LENGTH_SHORT).show();
        }
    }

    static String getMimeType(DMFile file) {
        String name = file.getName() == null ? "" : file.getName();
        // The extension is the text after the last '.', lower-cased, e.g. "Clip.MP4" gives "mp4";
        // a name with no '.' is looked up whole.
        String ext = name.substring(name.lastIndexOf('.') + 1).toLowerCase(Locale.ROOT);
        String mime = MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext);
        if (!TextUtils.isEmpty(mime)) {
            return mime;
        }
        DMFileCategoryType type = file.getType();
        if (type == null) {
            return "*/*";
        }
        switch (type) {
            case E_VIDEO_CATEGORY:
            case E_UNSUPPORT_VIDEO_CATEGORY:
                return "video/*";
            case E_MUSIC_CATEGORY:
                return "audio/*";
            case E_PICTURE_CATEGORY:
                return "image/*";
            case E_BOOK_CATEGORY:
                return "txt".equals(ext) ? "text/plain" : "application/*";
            default:
                return "*/*";
        }
    }

    /**
     * Folders first, then names in case-insensitive order.
     */
    public static void sortFileListByName(List<DMFile> list) {
        Collections.sort(list, (a, b) -> {
            // Folders sort before files regardless of name; null names compare as empty strings,
            // so they come first within their group.
            if (a.isDir != b.isDir) {
                return a.isDir ? -1 : 1;
            }
            String l = a.getName() == null ? "" : a.getName();
            String r = b.getName() == null ? "" : b.getName();
            return l.compareToIgnoreCase(r);
        });
    }

    public static int getFileLogo(DMFile file) {
        if (file.isDir) {
            return R.drawable.bt_download_manager_folder;
        }
        String name = file.getName() == null ? "" : file.getName().toLowerCase(Locale.ROOT);
        // The .torrent check comes before the category switch, so torrents get their own icon
        // whatever category the SDK reports.
        if (name.endsWith(".torrent")) {
            return R.drawable.bt_nhpa_torrent;
        }
        DMFileCategoryType type = file.getType();
        if (type == null) {
            return R.drawable.bt_download_manager_other;
        }
        switch (type) {
            // Reached only when isDir is false, yet this category still gets the folder icon.
            case E_XLDIR_CATEGORY:
                return R.drawable.bt_download_manager_folder;
            case E_VIDEO_CATEGORY:
            case E_UNSUPPORT_VIDEO_CATEGORY:
                return R.drawable.bt_download_manager_video;
            case E_MUSIC_CATEGORY:
                return R.drawable.bt_download_manager_music;
            case E_PICTURE_CATEGORY:
                return R.drawable.bt_download_manager_image;
            case E_BOOK_CATEGORY:
                return R.drawable.bt_download_manager_doc;
            case E_SOFTWARE_CATEGORY:
                return R.drawable.bt_download_manager_apk;
            default:
                return R.drawable.bt_download_manager_other;
        }
    }

    /**
     * Shows text on at most maxLines lines, cut with an ellipsis at the end.
     */
    public static void setMaxEcplise(TextView view, int maxLines, String text) {
        view.setMaxLines(maxLines);
        view.setEllipsize(TextUtils.TruncateAt.END);
        view.setText(text);
    }

    /**
     * Uri of a phone file for another app; the intent is allowed to read it.
     */
    public static Uri getConfigUir(Context context, File file, Intent intent) {
        // Only the read flag is added; the returned Uri is a plain file Uri of the given path.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        return Uri.fromFile(file);
    }
}
