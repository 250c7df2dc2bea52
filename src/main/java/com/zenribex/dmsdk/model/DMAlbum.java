/*
 * One page of album results: the error code, paging counters, total size and the album entries.
 */
package com.zenribex.dmsdk.model;

import java.util.Arrays;
import java.util.List;

public class DMAlbum {

    public int errorCode;
    public int count;
    public int totalCount;
    public int totalPage;
    public int pageSize;
    public long totalSize;
    public List<DMAlbumInfo> mDmAlbumInfos;

    public DMAlbum(int errorCode, DMAlbumInfo[] dmAlbumInfos) {
        this.errorCode = errorCode;
        if (dmAlbumInfos != null) {
            // Arrays.asList gives a fixed-size list backed by the array, so add or remove on
            // mDmAlbumInfos throws UnsupportedOperationException.
            mDmAlbumInfos = Arrays.asList(dmAlbumInfos);
        }
    }

    /**
     * Error-only result; mDmAlbumInfos stays null, as it does when a null array is passed, so
     * callers must null-check it.
     */
    public DMAlbum(int errorCode) {
        this.errorCode = errorCode;
    }

    public DMAlbum(int errorCode, int count, int totalCount, int totalPage, int pageSize, long totalSize, DMAlbumInfo[] albumInfos) {
        this.errorCode = errorCode;
        this.count = count;
        this.totalCount = totalCount;
        this.totalPage = totalPage;
        this.pageSize = pageSize;
        this.totalSize = totalSize;
        if (albumInfos != null) {
            this.mDmAlbumInfos = Arrays.asList(albumInfos);
        }

    }
}
