/*
 * Shares a file or a piece of text through the system chooser. It maps a type code to a MIME type
 * and attaches either the text or a stream URI. It then starts the chooser, titled from a string
 * resource, from the given context.
 */
package com.zenribex.airdiskhdd.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.zenribex.airdiskhdd.R;

import java.io.File;

/**
 * @desc 文件分享的Intent的Type
 */
public class IntentShare{

    /**
     * Type codes for the fileType argument of shareFile.
     */
    public static final int VIDEO = 0;
    public static final int IMAGE = 1;
    public static final int TEXT = 2;
    public static final int MUSIC = 3;
    public static final int OTHER = 4;
    public static final int ZIP=5;

    public static void shareFile(String name, int fileType, Context context) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        if (fileType == VIDEO) {
            intent.setType("video/*");
        } else if (fileType == IMAGE) {
            intent.setType("image/*");
        } else if (fileType == TEXT) {
            intent.setType("text/plain");
        } else if (fileType == MUSIC) {
            intent.setType("audio/*");
        } else if (fileType == ZIP) {
            intent.setType("application/zip");
        } else {
            // OTHER, and any code not listed above, returns without showing anything.
            return ;
        }
        if (fileType == TEXT) {
            // For TEXT, name is the text to send, not a file path.
            intent.putExtra(Intent.EXTRA_TEXT, name);
        } else {
            File file = new File(name);
            // FileUtil.getConfigUir builds the stream URI and also receives the intent.
            Uri uir=FileUtil.getConfigUir(context,file,intent);
            intent.putExtra(Intent.EXTRA_STREAM, uir);
        }
        Intent tmp=Intent.createChooser(intent, context.getString(R.string.DM_Share_Share_To));
        // This flag is needed when context is not an Activity.
        tmp.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(tmp);
    }
}
