/*
 * Holds shared constants: a date-time formatter, a batch size of three, and a private helper that
 * returns the external storage path when it is mounted, otherwise null.
 */
package com.zenribex.airdiskhdd.utils;

import android.os.Environment;

import java.text.SimpleDateFormat;

public class ContactStaticValue {

    public static SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

    public static final int ONE_BATCH_COUNT = 3;

    private static String getSDPath(){
        boolean sdCardExist = Environment.getExternalStorageState()
                .equals(Environment.MEDIA_MOUNTED);//判断sd卡是否存在
        if   (sdCardExist)
        {
            return Environment.getExternalStorageDirectory().toString();
        }
        return null;
    }


}
