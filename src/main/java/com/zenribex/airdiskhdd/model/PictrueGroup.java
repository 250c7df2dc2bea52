package com.zenribex.airdiskhdd.model;

import com.zenribex.dmsdk.model.DMFile;

import java.util.List;

/**
 * An album as a folder entry: its path and name, the number and total size of its pictures and
 * the pictures shown as its cover.
 */
public class PictrueGroup extends DMFile {
    public int count;
    public List<DMFile> picGroup;

    public void setFolderName(String name) {
        mName = name;
    }

    public void setFolderPath(String path) {
        mPath = path;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public void setFloderSize(long size) {
        mSize = size;
    }

    public void setPicGroup(List<DMFile> picGroup) {
        this.picGroup = picGroup;
    }
}
