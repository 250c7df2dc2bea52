package com.zenribex.airdiskhdd.model;

import com.zenribex.dmsdk.model.DMFile;

/**
 * A picture of the date list: a copy of the device file (with its hidden and selected flags)
 * tagged with the id of the day group it belongs to.
 */
public class MediaInfo extends DMFile {
    public long dateParentId;

    public MediaInfo(DMFile file, long dateParentId) {
        super(file);
        mHidden = file.mHidden;
        selected = file.selected;
        this.dateParentId = dateParentId;
    }
}
