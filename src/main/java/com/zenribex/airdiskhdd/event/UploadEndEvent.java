/*
 * Event carrying an upload type code (one of the video, picture, music or text constants), a list
 * of DMFile items and a destination path.
 */
package com.zenribex.airdiskhdd.event;

import com.zenribex.dmsdk.model.DMFile;

import java.util.ArrayList;
import java.util.List;

public class UploadEndEvent {
    public static final int UPLOAD_VIDEO = 0;
    public static final int UPLOAD_PICTRUE = 1;
    public static final int UPLOAD_MUSIC = 2;
    public static final int UPLOAD_TEXT = 3;

    public int type = UPLOAD_VIDEO;
    /**
     * The constructor replaces this empty list with its argument, so upLoadList is null if null is
     * passed.
     */
    public List<DMFile> upLoadList = new ArrayList<>();
    public String destPath;

    public UploadEndEvent(int type, List<DMFile> upLoadList, String destPath) {
        this.type = type;
        this.upLoadList = upLoadList;
        this.destPath = destPath;
    }

}
