/*
 * Directory entry that fills itself from a local path or from a USB storage device. Both init
 * methods return this so calls can be chained. It also carries an SD-card flag and a DirType
 * category.
 */
package com.zenribex.dmsdk.model;

import com.zenribex.dmsdk.util.DMFileTypeUtil;

import java.io.File;

public class DMDir extends DMFile {

    public boolean mIsSDCardPath = false;
    public DirType mDirType = DirType.OTHER;


    public DMDir() {
        // Every DMDir starts flagged as a directory, and the init methods never reset isDir.
        this.isDir = true;
    }

    public DMFile initLocalFileByPath(String path) {
        mPath = path;
        File file = new File(path);
        // If the file cannot be read or does not exist, only mPath is set and the other fields
        // keep their prior values.
        if (file.canRead() && file.exists()) {
            mName = file.getName();
            mLastModify = file.lastModified();
            mSize = file.length();
            mType = DMFileTypeUtil.getFileCategoryTypeByName(path);
        }
        return this;
    }


    public DMFile initLocalFileByUsbFile(DMUsbFile dmUsbFile) {
        // A name that already contains UsbStorage gets only a leading slash. Otherwise it goes
        // under /UsbStorage/, so sda1 gives /UsbStorage/sda1.
        if (dmUsbFile.getDeviceName().contains("UsbStorage")) {
            mPath = "/" + dmUsbFile.getDeviceName();
        } else {
            mPath = "/UsbStorage/" + dmUsbFile.getDeviceName();
        }
        // Without a USB file handle, only the path is filled in.
        if (dmUsbFile.getUsbFile() != null) {
            mName = dmUsbFile.getDeviceName();
            mLastModify = dmUsbFile.getLastModify();
            mSize = dmUsbFile.getCapacity();
            mType = DMFileTypeUtil.getFileCategoryTypeByUsbFile(dmUsbFile.getUsbFile());
            mUsbFile = dmUsbFile.getUsbFile();
        }
        return this;
    }

    public enum DirType {
        PICTRUE,
        VIDEO,
        AUDIO,
        DOC,
        OTHER
    }
}
