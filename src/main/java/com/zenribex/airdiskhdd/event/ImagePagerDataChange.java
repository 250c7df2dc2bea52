/*
 * Generic event carrying one item of a DMFile subtype, an operation code that defaults to
 * IMAGE_PAGER_DATA_DELETE, and an isFrom integer. The constructor sets all three.
 */
package com.zenribex.airdiskhdd.event;

import com.zenribex.dmsdk.model.DMFile;

public class ImagePagerDataChange<T extends DMFile> {

    public static final int IMAGE_PAGER_DATA_DELETE = 0;

    public int operaType = IMAGE_PAGER_DATA_DELETE;

    public T data;
    public int isFrom;

    public ImagePagerDataChange(int operaType, int isFrom, T data) {
        this.operaType = operaType;
        this.isFrom = isFrom;
        this.data = data;
    }

}
