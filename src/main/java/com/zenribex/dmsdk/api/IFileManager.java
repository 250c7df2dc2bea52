package com.zenribex.dmsdk.api;

import android.content.Context;
import android.net.Uri;

import com.zenribex.dmsdk.model.DMAlbum;
import com.zenribex.dmsdk.model.DMAlbumInfo;
import com.zenribex.dmsdk.model.DMCopy;
import com.zenribex.dmsdk.model.DMDelete;
import com.zenribex.dmsdk.model.DMDownload;
import com.zenribex.dmsdk.model.DMFileCategoryType;
import com.zenribex.dmsdk.model.DMFilePage;
import com.zenribex.dmsdk.model.DMMultiDelete;
import com.zenribex.dmsdk.model.DMSearch;
import com.zenribex.dmsdk.model.DMStorageInfo;
import com.zenribex.dmsdk.model.DMStreamDownload;
import com.zenribex.dmsdk.model.DMStreamUpload;
import com.zenribex.dmsdk.model.DMUpload;

import java.util.List;

/**
 * Most operations report their outcome as an int error code. List queries return a DMFilePage or
 * an album object instead.
 */
public interface IFileManager {

    /**
     * The result is an int code, like the other operations in this interface.
     */
    int syncSystem();

    /**
     * Paired with getSafetyExit, which reads the state back as an int.
     */
    int safetyExit();

    int getSafetyExit();

    /**
     * Upload counterpart of the download overloads below.
     */
    int upload(DMUpload dmUpload);

    /**
     * Overload that also takes a Context. The third overload adds a target Uri for the written
     * file.
     */
    int download(final Context context, DMDownload dmDownload);

    /**
     * 下载文件
     *
     * @param dmDownload
     * @return error code
     */
    int download(DMDownload dmDownload);

    /**
     * 下载文件
     *
     * @param context   app context
     * @param fileUri   目标文件 uri
     * @param dmDownload 下载的目录和文件，进度监听
     * @return error code
     */
    int download(final Context context, Uri fileUri, DMDownload dmDownload);

    /**
     * Stream variant of upload; streamDownload is the matching download call.
     */
    int streamUpload(DMStreamUpload uploadRequest);

    /**
     * 移动文件
     *
     * @param dmCopy 设备模式下：需要确保from,to 同属于固件设备内部，或者 SDK 内部
     *               非设备模式：需要确保from,to同属于 SDK 内部
     * @return error code
     */
    int move(DMCopy dmCopy);

    /**
     * 删除文件列表
     *
     * @param dmDelete 要删除的文件列表
     * @return error code
     */
    int delete(DMMultiDelete dmDelete);

    /**
     * 删除文件
     *
     * @param dmDelete {@link DMDelete#setSrcPath(String)}
     * @return error code
     */
    int delete(DMDelete dmDelete);

    /**
     * 创建文件夹
     *
     * @param path 文件夹路径
     * @return error code
     */
    int creatDir(String path);

    /**
     * 获取路径下的文件页列表
     *
     * @param path      文件夹路径
     * @param start     一次请求的文件开始索引
     * @param pageSize  页大小
     * @param sortField 索引域
     * @return 文件夹页信息 {@link DMFilePage }
     */
    DMFilePage getFileListByPage(String path, int start, int pageSize, int sortField);

    /**
     * 流下载
     *
     * @param streamDownload
     * @return error code
     */
    int streamDownload(DMStreamDownload streamDownload);

    /**
     * 复制文件
     *
     * @param copyRequest 设备模式下：需要确保from,to 同属于固件设备内部，或者 SDK 内部
     *                    非设备模式：需要确保from,to同属于 SDK 内部
     * @return error code
     */
    int copy(DMCopy copyRequest);

    /**
     * 文件是否存在
     *
     * @param filePath 文件路劲
     * @return true 文件存在； false 文件不存在
     */
    boolean isExisted(String filePath);

    /**
     * 搜索
     *
     * @param searchRequest
     * @return error code
     */
    int search(DMSearch searchRequest);

    /**
     * @param fileCategoryType 文件类型枚举 {@link DMFileCategoryType}
     * @param fileSortType     文件排序方式参数
     * @return 文件列表信息{ @link DMFilePage}
     */
    DMFilePage getFileListByTypeAndPage(DMFileCategoryType fileCategoryType, int startIndex, int pageSize, int fileSortType);

    /**
     * Takes no start index or page size, so matching files in the directory come back in one
     * DMFilePage.
     */
    DMFilePage getFileListInDirByType(DMFileCategoryType fileCategoryType, String dirPath, int fileSortType);

    /**
     * Takes only the category, with no directory, paging or sort arguments.
     */
    DMFilePage getDirListByType(DMFileCategoryType fileCategoryType);

    /**
     * Paged form of getFileListInDirByType. startIndex and pageSize work as start and pageSize do
     * in getFileListByPage.
     */
    DMFilePage getFileListInDirByTypeAndPage(DMFileCategoryType fileCategoryType, String dirPath, int startIndex, int pageSize, int fileSortType);

    /**
     * 重命名文件
     *
     * @param oldName
     * @param newName
     * @return
     */
    int rename(String oldName, String newName);

    /**
     * 获取存储信息
     *
     * @return
     */
    DMStorageInfo getStorageInfo();

    /**
     * 清空指定路径下的某一类文件
     *
     * @param fileCategoryType 文件类型
     * @param dirPath
     * @return
     */
    int deleteFileListInDirByType(DMFileCategoryType fileCategoryType, String dirPath);

    /**
     * 获得文件夹和专辑列表
     *
     * @return
     */
    List<DMAlbumInfo> getAlbumList();

    /**
     * 设置专辑隐藏
     *
     * @param path    专辑路径
     * @param isHidden 是否隐藏
     * @return
     */
    int setAlbumHide(String path, boolean isHidden);

    /**
     * 设置文件隐藏
     *
     * @param filePath 文件路径
     * @param isHidden 是否隐藏
     * @return
     */
    int setFileHide(String filePath, boolean isHidden);

    /**
     * 获得相册列表
     *
     * @param startIndex
     * @param pageSize
     * @param needPage
     * @param sortType   0：名称 1：最后修改时间
     * @return
     */
    DMAlbum getAlbumListByPage(int startIndex, int pageSize, int needPage, int sortType);

    /**
     * 设置设备隐藏文件夹是否可见
     *
     * @param isHidden
     * @return
     */
    int setHideFilesVisible(boolean isHidden);

    /**
     * 获取设备隐藏文件夹是否可见
     *
     * @return
     */
    boolean getHideFilesVisible();

    /**
     * Getter for the flag that setMountPcEnable writes.
     */
    boolean getMountPcEnable();

    /**
     * Returns an int code, while the getter returns a boolean.
     */
    int setMountPcEnable(boolean mountPcEnable);

    /**
     * Sort type and sort order are stored separately, each with its own getter and setter.
     */
    int getFileSortType();

    int setFileSortType(int sortType);

    int getFileSortOrder();

    /**
     * Like setFileSortType, this returns an int code rather than the stored value.
     */
    int setFileSortOrder(int sortOrder);

}
