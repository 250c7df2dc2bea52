package com.zenribex.airdiskhdd.filemanager;

import android.content.Context;
import android.os.Environment;
import android.provider.Settings;

import com.zenribex.airdiskhdd.BaseValue;
import com.zenribex.airdiskhdd.BrothersApplication;
import com.zenribex.airdiskhdd.utils.MD5Tools;
import com.zenribex.dmsdk.model.DMFile;
import com.tutk.IOTC.P2PInitTask;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

/**
 * Paths on the phone (download folder, the cache of files fetched to open or share), device file
 * URLs, and the picture list handed to the picture viewer.
 */
public class FileOperationHelper {
    /** Pictures shown by the picture viewer and the index it opens at. */
    public static ArrayList<DMFile> mGroupDatas = new ArrayList<>();
    public static int imgPostionInAll = 0;

    private static final String DOWNLOAD_DIR = "HDD" + File.separator + "Download";
    private static FileOperationHelper sInstance;

    public interface NameChecker {
        boolean isExist(String dir, String name) throws IOException;
    }

    public static synchronized FileOperationHelper getInstance() {
        if (sInstance == null) {
            sInstance = new FileOperationHelper();
        }
        return sInstance;
    }

    public String getLocalRootPath() {
        return Environment.getExternalStorageDirectory().getAbsolutePath();
    }

    public String getDownloadPath() {
        return getLocalRootPath() + File.separator + DOWNLOAD_DIR;
    }

    public String getCachePath() {
        Context context = BrothersApplication.getInstance();
        File dir = context == null ? null : context.getExternalCacheDir();
        if (dir == null) {
            dir = context != null ? context.getCacheDir() : new File(getLocalRootPath(), ".cache");
        }
        return new File(dir, "files").getAbsolutePath();
    }

    public void initDownloadFolder() {
        new File(getDownloadPath()).mkdirs();
        new File(getCachePath()).mkdirs();
    }

    public long getCacheSize() {
        return sizeOf(new File(getCachePath()));
    }

    public void clearCache() {
        File[] files = new File(getCachePath()).listFiles();
        if (files != null) {
            for (File f : files) {
                deleteLocal(f);
            }
        }
    }

    /**
     * http address of a device file (no token), or a file:// address for a phone file.
     */
    public String getFullPath(DMFile file) {
        if (file.mLocation == DMFile.LOCATION_UDISK) {
            String port = BaseValue.Host.startsWith("127.0.0.1") ? String.valueOf(P2PInitTask.TUTK_LISTEN_LOCAL_PORT) : "80";
            return "http://" + BaseValue.Host + ":" + port + File.separator + file.mPath;
        }
        return "file://" + file.mPath;
    }

    /**
     * name itself when checker finds it free in dir, else the first free "base(n).ext".
     */
    public String getFileName(String dir, String name, NameChecker checker) throws IOException {
        if (!checker.isExist(dir, name)) {
            return name;
        }
        int dot = name.lastIndexOf('.');
        String base = dot > 0 ? name.substring(0, dot) : name;
        String ext = dot > 0 ? name.substring(dot) : "";
        for (int i = 1; ; i++) {
            String candidate = base + "(" + i + ")" + ext;
            if (!checker.isExist(dir, candidate)) {
                return candidate;
            }
        }
    }

    /**
     * Stable id of a phone file for the backup records: the same file on the same phone always
     * gives the same id, a changed file a new one.
     */
    public String generateFileId(Context context, DMFile file) {
        String phone = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        return MD5Tools.toMD5(phone + "|" + file.mPath + "|" + file.mSize + "|" + file.mLastModify);
    }

    public static long sizeOf(File file) {
        if (!file.isDirectory()) {
            return file.length();
        }
        long size = 0;
        File[] files = file.listFiles();
        if (files != null) {
            for (File f : files) {
                size += sizeOf(f);
            }
        }
        return size;
    }

    public static boolean deleteLocal(File file) {
        File[] files = file.listFiles();
        if (files != null) {
            for (File f : files) {
                deleteLocal(f);
            }
        }
        return file.delete();
    }
}
