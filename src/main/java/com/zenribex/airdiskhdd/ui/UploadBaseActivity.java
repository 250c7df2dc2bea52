package com.zenribex.airdiskhdd.ui;

/**
 * Base of the upload screens. UploadType names the kind of phone files a screen sends; its
 * ordinal is the type of the UploadEndEvent sent when an upload ends.
 */
public abstract class UploadBaseActivity extends BaseActionActivity {
    public enum UploadType {
        Video, Picture, Music, Text
    }
}
