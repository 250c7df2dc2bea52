package com.zenribex.dmsdk.model;

/**
 * File categories. DMFile.setType and DMFileTypeUtil.getFileCategoryTypeByOrdinal map by ordinal,
 * so the order is fixed: video 0, picture 1, music 2, book 3.
 */
public enum DMFileCategoryType {
    E_VIDEO_CATEGORY,
    E_PICTURE_CATEGORY,
    E_MUSIC_CATEGORY,
    E_BOOK_CATEGORY,
    E_SOFTWARE_CATEGORY,
    E_ZIP_CATEGORY,
    E_OTHER_CATEGORY,
    E_UNSUPPORT_VIDEO_CATEGORY,
    E_XLDIR_CATEGORY,
    E_XLFILE_UPPER
}
