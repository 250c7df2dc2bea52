/*
 * One album (folder) entry: count, size, date, name, path, hidden flag, preview files, and a
 * selected flag for the UI. The array-taking constructor turns an int hidden flag into a boolean
 * and normalises each preview file, swapping directories for DMDir copies. The list-taking
 * constructor stores its values as given. Identity is by path: equals and hashCode use mPath when
 * it is set, so entries with the same path collapse in sets and maps.
 */
package com.zenribex.dmsdk.model;

import com.zenribex.dmsdk.util.DMFileTypeUtil;

import java.util.ArrayList;
import java.util.List;

public class DMAlbumInfo {

    public int mCount;
    public long mSize;
    public long mDate;
    public String mName;
    public String mPath;
    public boolean mHidden;
    public List<DMFile> mShowFiles;
    public boolean selected = false;

    public DMAlbumInfo() {
    }

    public DMAlbumInfo(int count, int isHidden, long size, long lastModify, String name, String path, DMFile[] showFiles) {
        this.mCount = count;
        this.mSize = size;
        this.mDate = lastModify;
        this.mName = name;
        this.mPath = path;
        // Any positive value counts as hidden; 0 or a negative value means visible.
        this.mHidden = isHidden > 0;
        // A null or empty array leaves mShowFiles null, not an empty list.
        if (showFiles != null && showFiles.length > 0) {
            mShowFiles = new ArrayList<>();
            for (DMFile file : showFiles) {
                // Each file is changed in place: its type is re-derived from its name and
                // mLocation is forced to 1, overwriting what the caller set.
                file.mType = DMFileTypeUtil.getFileCategoryTypeByName(file.mName);
                file.mLocation = 1;
                // A directory is copied field by field into a new DMDir tagged E_XLDIR_CATEGORY,
                // and that copy goes into the list in place of the original DMFile.
                if (file.isDir) {
                    DMDir dmDir = new DMDir();
                    dmDir.mName = file.mName;
                    dmDir.mPath = file.mPath;
                    dmDir.isDir = file.isDir;
                    dmDir.mLocation = 1;
                    dmDir.mLastModify = file.mLastModify;
                    dmDir.mSize = file.mSize;
                    dmDir.mHidden = file.mHidden;
                    dmDir.mType = DMFileCategoryType.E_XLDIR_CATEGORY;
                    mShowFiles.add(dmDir);
                } else
                    mShowFiles.add(file);
            }
        }
    }

    public DMAlbumInfo(String mPath) {
        this.mPath = mPath;
    }

    public DMAlbumInfo(int mCount, boolean mHidden, long mSize, long mDate, String mName, String mPath, List<DMFile> mShowFiles) {
        this.mCount = mCount;
        this.mHidden = mHidden;
        this.mSize = mSize;
        this.mDate = mDate;
        this.mName = mName;
        this.mPath = mPath;
        this.mShowFiles = mShowFiles;
    }

    @Override
    public int hashCode() {
        // Falls back to the identity hash when mPath is null, which matches equals falling back to
        // identity in that case.
        if (mPath != null) {
            return mPath.hashCode();
        }
        return super.hashCode();
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        } else if (obj == null || getClass() != obj.getClass()) {
            return false;
        } else {
            DMAlbumInfo dmAlbumInfo = (DMAlbumInfo) obj;
            // If either side has a null path, two distinct objects are never equal.
            if (mPath != null && dmAlbumInfo.mPath != null) {
                return mPath.equals(dmAlbumInfo.mPath);
            } else
                return super.equals(obj);
        }
    }
}
