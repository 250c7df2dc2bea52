/*
 * Exposes a process-wide singleton that turns calls on the IDMSdk interface into JNI calls to the
 * native DMSdk library, plus a few helpers for time, paths and Android storage. Most public
 * methods follow the same steps: call the native function, pass its error code and an operation id
 * to commonOutput, and call themselves again when the registered session listener answers 1. Long
 * tasks put their task object into a uid-keyed map just before the blocking native call and remove
 * it right after. While the call runs, the private progress and search callbacks look the task up
 * by uid and forward progress to its listener. Device-list, status and connect listeners live in
 * cookie-keyed maps and are notified through the FireEvent overloads.
 */
package com.zenribex.dmsdk;

import android.content.Context;
import android.net.Uri;
import android.os.Environment;
import android.support.v4.provider.DocumentFile;
import android.text.TextUtils;
import android.util.Log;

import com.zenribex.dmsdk.api.IDMSdk;
import com.zenribex.dmsdk.model.BaiduNasStorage;
import com.zenribex.dmsdk.model.CommonOutPut;
import com.zenribex.dmsdk.model.ConnectMode;
import com.zenribex.dmsdk.model.DMAP;
import com.zenribex.dmsdk.model.DMAlbum;
import com.zenribex.dmsdk.model.DMAlbumInfo;
import com.zenribex.dmsdk.model.DMBTEnabled;
import com.zenribex.dmsdk.model.DMBackup;
import com.zenribex.dmsdk.model.DMBaidu;
import com.zenribex.dmsdk.model.DMBaiduTask;
import com.zenribex.dmsdk.model.DMBaiduTaskInfo;
import com.zenribex.dmsdk.model.DMBaiduTaskList;
import com.zenribex.dmsdk.model.DMBindDevice;
import com.zenribex.dmsdk.model.DMBindInfo;
import com.zenribex.dmsdk.model.DMChangeBase;
import com.zenribex.dmsdk.model.DMClients;
import com.zenribex.dmsdk.model.DMCompress;
import com.zenribex.dmsdk.model.DMCopy;
import com.zenribex.dmsdk.model.DMDbScanStatus;
import com.zenribex.dmsdk.model.DMDbScanStatusEnable;
import com.zenribex.dmsdk.model.DMDelete;
import com.zenribex.dmsdk.model.DMDevice;
import com.zenribex.dmsdk.model.DMDiskChangeInfo;
import com.zenribex.dmsdk.model.DMDownload;
import com.zenribex.dmsdk.model.DMEncryptFileIsExit;
import com.zenribex.dmsdk.model.DMFWVersion;
import com.zenribex.dmsdk.model.DMFile;
import com.zenribex.dmsdk.model.DMFileCategoryType;
import com.zenribex.dmsdk.model.DMFilePage;
import com.zenribex.dmsdk.model.DMFilterBackupFiles;
import com.zenribex.dmsdk.model.DMFunctionlist;
import com.zenribex.dmsdk.model.DMIsEmptyVault;
import com.zenribex.dmsdk.model.DMIsOpeningVault;
import com.zenribex.dmsdk.model.DMLoginVault;
import com.zenribex.dmsdk.model.DMMultiDecompression;
import com.zenribex.dmsdk.model.DMMultiDelete;
import com.zenribex.dmsdk.model.DMOTA;
import com.zenribex.dmsdk.model.DMOTAV2;
import com.zenribex.dmsdk.model.DMOpenVault;
import com.zenribex.dmsdk.model.DMP2pKey;
import com.zenribex.dmsdk.model.DMPCLoginInfo;
import com.zenribex.dmsdk.model.DMPower;
import com.zenribex.dmsdk.model.DMReboot;
import com.zenribex.dmsdk.model.DMRemoteAP;
import com.zenribex.dmsdk.model.DMRet;
import com.zenribex.dmsdk.model.DMSambaInfo;
import com.zenribex.dmsdk.model.DMSearch;
import com.zenribex.dmsdk.model.DMSetSambaInfo;
import com.zenribex.dmsdk.model.DMStorageInfo;
import com.zenribex.dmsdk.model.DMStreamBackup;
import com.zenribex.dmsdk.model.DMStreamDownload;
import com.zenribex.dmsdk.model.DMStreamUpload;
import com.zenribex.dmsdk.model.DMThunderInfo;
import com.zenribex.dmsdk.model.DMToken;
import com.zenribex.dmsdk.model.DMUpgrade;
import com.zenribex.dmsdk.model.DMUpgradeFWV2;
import com.zenribex.dmsdk.model.DMUpload;
import com.zenribex.dmsdk.model.DMVaultDecrypt;
import com.zenribex.dmsdk.model.DMVaultEncrypt;
import com.zenribex.dmsdk.model.DMVaultPath;
import com.zenribex.dmsdk.model.DMVaultPwTips;
import com.zenribex.dmsdk.model.DMWifiSetting;
import com.zenribex.dmsdk.model.PrivateVersion;
import com.zenribex.dmsdk.model.Request;
import com.zenribex.dmsdk.model.WiredInfo;
import com.zenribex.dmsdk.util.DMFileTypeUtil;
import com.zenribex.dmsdk.util.DMFileUtil;
import com.zenribex.dmsdk.util.DMSDKUtils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicLong;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

/**
 * Only one instance exists, created by getInstance. The class keeps shared state that several
 * methods depend on: the session listener that decides retries, the cached vault token, and the
 * uid maps that progress callbacks read.
 */
public class DMSdk implements IDMSdk {
    private static final String TAG = "DMSdk";

    /**
     * Status codes compared in FireEvent(int, DMChangeBase) to choose which
     * DMDeviceStatusChangeListener callback runs; any other status value notifies no one.
     */
    public static final int disk_changed = 0;
    public static final int ssid_changed = 1;
    public static final int pwd_changed = 2;
    public static final int db_scan_status_changed = 3;

    /**
     * These two values match what the session listener returns from onDisConnect: every caller
     * treats exactly 1 as "run the native call again" and any other value, including 0, as "keep
     * the first result".
     */
    public static final int errorCodeSkip = 0x00;   //当返回该状态码时, 需要跳过

    public static final int errorCodeRequest = 0x01;//当返回该状态码时, 需要重新请求

    /**
     * Operation ids passed as the first CommonOutPut argument so the session listener can tell
     * which call failed. Values are not in declaration order, and some are reused: move reports
     * under copy, both delete overloads and deleteCancel report under delete, and upgradeFWV2
     * reports under upgradeFW.
     */
    private static final int startPrivateService = 0x01;
    private static final int stopPrivateService = 0x02;
    private static final int getPrivateVersion = 0x03;
    private static final int disConnectDevice = 0x04;
    private static final int getFileList = 0x05;
    private static final int creatDir = 0x06;
    private static final int rename = 0x07;
    private static final int delete = 0x08;
    private static final int download = 0x09;
    private static final int upload = 0x0a;
    private static final int streamDownload = 0x0b;
    private static final int streamUpload = 0x0c;
    private static final int copy = 0x0d;
    private static final int getDeviceWifiSettingInfo = 0x0e;
    private static final int getFileListByType = 0x0f;
    private static final int getDirListByType = 0x10;
    private static final int getFileListInDirByType = 0x11;
    private static final int isFileBackUped = 0x15;
    private static final int connectDevice = 0x14;
    private static final int getAlbumList = 0x13;
    private static final int backupFile = 0x16;
    private static final int downloadFw = 0x17;
    private static final int cancelDownloadFw = 0x18;
    private static final int upgradeFW = 0x19;
    private static final int forgetRemoteAp = 0x1a;
    private static final int getStorageInfo = 0x12;
    private static final int deleteFileListInDirByType = 0x1b;
    private static final int syncSystem = 0x1c;
    private static final int safetyExit = 0x1d;
    private static final int getSafetyExit = 0x1e;
    private static final int getPasswordState = 0x1f;
    private static final int setPassword = 0x20;
    private static final int modifyPassword = 0x21;
    private static final int search = 0x22;
    private static final int getFileSortType = 0x23;
    private static final int setFileSortType = 0x24;
    private static final int getFileSortOrder = 0x25;
    private static final int setFileSortOrder = 0x26;
    private static final int addHiddenAP = 0x27;
    private static final int getHideFilesVisible = 0x28;
    private static final int setHideFilesVisible = 0x29;
    private static final int setFileHide = 0x2a;
    private static final int getMountPcEnable = 0x2b;
    private static final int setMountPcEnable = 0x2c;
    private static final int setAlbumHide = 0x2d;
    /**
     * This int field has the same name as the imported DMMultiDelete model class; Java still
     * resolves the name to the class wherever a type is expected, so delete(DMMultiDelete) and the
     * map declaration keep compiling.
     */
    private static final int DMMultiDelete = 0x2e;
    private static final int isExisted = 0x2f;
    private static final int closeVault = 0x37;
    private static final int isEmptyVault = 0x38;
    private static final int streamBackupFile = 0x5a;
    private static final int nativeCheckNewFwV2 = 0x57;

    private static final int encryptFile = 0x3a;
    private static final int decryptFile = 0x3b;
    private static final int encryptFileDelete = 0x3c;
    private static final int getEncryptFileList = 0x3d;
    private static final int encryptFileIsExits = 0x3e;
    private static final int getDeviceRemoteAPInfo = 0x3f;
    private static final int getConnectMode = 0x40;
    private static final int getWiredInfo = 0x41;
    private static final int setDeviceWifiSetting = 0x42;
    private static final int setDeviceRemoteAP = 0x43;
    private static final int getPowerInfo = 0x44;
    private static final int filterBackupFiles = 0x45;
    private static final int getRemoteKey = 0x46;

    private static final int getClientStatus = 0x30;
    private static final int setClientStatus = 0x31;
    private static final int syncTime = 0x32;
    private static final int checkNewFw = 0x33;
    private static final int getVersionFlag = 0x34;
    private static final int getFWVersion = 0x35;
    private static final int getSupportFunction = 0x36;

    private static final int getFileListByTypeAndPage = 0x51;
    private static final int getFileListInDirByTypeAndPage = 0x52;

    private static final int setSambaInfo = 0x47;
    private static final int getSambaInfo = 0x48;
    private static final int getDbScanStatus = 0x49;
    private static final int getFileListByPage = 0x50;

    private static final int reSetVaultSetting = 0x4a;
    private static final int getPwTips = 0x4b;
    private static final int isOpeningVault = 0x4c;
    private static final int openVault = 0x4d;
    private static final int loginVault = 0x4e;
    private static final int getVaultPath = 0x4f;

    private static final int getAlbumListByPage = 0x53;
    private static final int getEncryptFileListByPage = 0x54;

    //硬盘格式化
    private static final int formatDisk = 0x55;
    //设备重启
    private static final int rebootAirDisk = 0x56;
    //设备登录
    private static final int loginDevice = 0x58;
    private static final int getBTEnabled = 0x59;

    private static final int getBaiduEnabled = 0x60;
    private static final int setBaiduEnabled = 0x5f;
    private static final int setAccessToken = 0x61;
    private static final int getAccessToken = 0x62;
    private static final int getVerysync = 0x5e;
    private static final int setVerysync = 0x5d;

    //获取DB扫描状态
    private static final int getDbScan = 0x5c;
    private static final int compressFile = 0x6a;
    private static final int compressCancel = 0x6b;
    private static final int baiduUpload = 0x6e;
    private static final int baiduDownload = 0x6f;
    private static final int diskFix = 0x6c;
    private static final int diskEject = 0x6d;

    private static final int baiduTaskStatus = 0x70;
    private static final int baiduTask = 0x71;
    private static final int setDbScan = 0x5b;

    private static final int thunderInfo = 0x67;
    private static final int decompressionFile = 0x68;
    private static final int decompressionCancel = 0x69;

    /**
     * 用于请求删除取消任务
     */
    private static final int delCancel = 0x64;
    private static final int encryptCancel = 0x65;
    private static final int moveCancel = 0x66;
    private static final int copyCancel = 0x63;

    static {
        // Load failures are printed and not rethrown, so the class still loads; the first native
        // method called afterwards then throws UnsatisfiedLinkError, because a native method whose
        // library is not loaded cannot be bound.
        try {
            System.loadLibrary("DMSdk");
        } catch (UnsatisfiedLinkError e) {
            System.out.println(e.toString());
        } catch (SecurityException e) {
            System.out.println(e.toString());
        }
    }

    /**
     * Synchronized lazy creation, so concurrent first calls still get the same object. The static
     * field declared below starts as null, so the check works even though it is declared after
     * this method.
     */
    public static synchronized DMSdk getInstance() {
        if(instance == null) {
            instance = new DMSdk();
        }
        return instance;
    }

    private static DMSdk instance;

    /**
     * One counter serves all three listener maps, so every cookie is unique across them and
     * removeListener can safely try all three. incrementAndGet gives 1 first, so 0 is never handed
     * out as a cookie.
     */
    private volatile AtomicLong mInitCookie = new AtomicLong(0l);
    /**
     * Read and written only while mLock is held in startPrivateService and stopPrivateService;
     * being public, it can also be read by outside code.
     */
    public volatile AtomicBoolean isServiceInited = new AtomicBoolean(false);
    /**
     * Must be reentrant: when the session listener asks for a retry, startPrivateService and
     * stopPrivateService call themselves while still holding this lock, and a non-reentrant lock
     * would deadlock there.
     */
    private Lock mLock = new ReentrantLock();
    /**
     * These listener maps stay null until the matching attachListener overload first runs, which
     * is why FireEvent and removeListener check each one for null before use.
     */
    private Map<Long, DMDeviceListChangeListener> mDevicesListenerMap;
    private Map<Long, DMDeviceStatusChangeListener> mStatusListenerMap;
    private Map<Long, DMDeviceConnectListener> mConnectListenerMap;
    private List<DMDevice> mDevices;

    /**
     * Each task map holds an entry only while that task's native call is running: put before the
     * call, remove after. The progress callbacks resolve a uid only through these maps, so
     * progress reported for a uid with no entry is dropped and answered with 0.
     */
    private Map<Integer, DMDownload> mDownloadMap = new ConcurrentHashMap<>();   //存放文件下载对象
    private Map<Integer, DMUpload> mUploadMap = new ConcurrentHashMap<>();  //存放文件上传对象
    private Map<Integer, DMBackup> mBackupMap = new ConcurrentHashMap<>();// 存放备份对象
    private Map<Integer, DMStreamBackup> mStreamBackupMap = new ConcurrentHashMap<>();// 存放流备份对象

    /**
     * move() also puts into this map, so a type-2 progress callback reaches copy and move tasks
     * alike; a copy and a move running at the same time need different uids or one entry replaces
     * the other.
     */
    private Map<Integer, DMCopy> mCopyMap = new ConcurrentHashMap<>();  //存放copy对象  注意*********复制与移动的task存放的是同一个
    private Map<Integer, DMDelete> mDeleteMap = new ConcurrentHashMap<>();
    private Map<Integer, DMStreamUpload> mStreamUploadMap = new ConcurrentHashMap<>();
    private Map<Integer, DMStreamDownload> mStreamDownloadMap = new ConcurrentHashMap<>();
    private Map<Integer, DMSearch> mSearchMap = new ConcurrentHashMap<>();
    /**
     * Shared by delete(DMMultiDelete) and encryptFileDelete(DMMultiDelete); the six-argument
     * progress callback checks this map before mMultiDecompressionMap.
     */
    private Map<Integer, DMMultiDelete> mMultiDeleteMap = new ConcurrentHashMap<>();
    public Map<Integer, DMVaultEncrypt> mVaultEncryptMap = new ConcurrentHashMap<>();
    public Map<Integer, DMVaultDecrypt> mVaultDecryptMap = new ConcurrentHashMap<>();
    /**
     * Keyed by DMUpgrade uid and filled only while nativeUpgradeFW or nativeUpgradeFWV2 runs;
     * onFwUpgradeCallBack reads it to report firmware upgrade progress.
     */
    public Map<Integer, FwUpgradeListener> mFwUpgradeListenerMap = new ConcurrentHashMap<>();
    private Map<Integer, DMMultiDecompression> mMultiDecompressionMap = new ConcurrentHashMap<>();
    private Map<Integer, DMCompress> mCompressMap = new ConcurrentHashMap<>();
    /**
     * A single slot: each downloadFw call overwrites it and nothing in this class clears it, so
     * progress goes to the listener from the most recent downloadFw.
     */
    private FwDownloadListener fwDownloadListener;
    /**
     * One buffer shared by all searches; onSeachCallBack collects results here and hands them to
     * the listener in batches of at least 20, or whatever is left when the search ends.
     */
    private List<DMFile> searchList = new ArrayList<>();
    /**
     * Cached vault session token. getToken, openVault and loginVault replace it, but only with
     * non-null values from a successful reply; isEmpteOfVaultToken treats null or "" as "no
     * token".
     */
    public String token;
    /**
     * Single session listener set by attachListtener. While it is null, commonOutput always
     * returns 0, so no method ever retries.
     */
    private DMSessionConnectListener dMSessionConnectListener;


    private DMSdk() {
    }

    @Override
    public int commonOutput(CommonOutPut outPut) {
        int ret = 0;
        Log.d(TAG, "getEncryptFileListByPage commonOutput : " + outPut.errorCode);
        if(outPut.errorCode == DMRet.ERROR_SESSTION_INVALID || outPut.errorCode == DMRet.ERROR_OTA_FOCUS_UPDATE || outPut.errorCode == DMRet.ERROR_OTA_UPDATING || outPut.errorCode == DMRet.ERROR_VAULT_TOKEN) {
            Log.d(TAG, "getEncryptFileListByPage dMSessionConnectListener : " + dMSessionConnectListener);
            if(dMSessionConnectListener != null) {
                ret = dMSessionConnectListener.onDisConnect(outPut);
            }
        }
        return ret;
    }

    /**
     * onDisConnect receives the operation id and error code and returns the retry decision
     * described on commonOutput; every return value other than 1 leaves the caller's first result
     * in place.
     */
    public static interface DMSessionConnectListener {
        public int onDisConnect(CommonOutPut outPut);
        public void test(int a);
    }


    @Override
    public int startPrivateService(Context context) {
        int ret = 0;
        try {
            mLock.lock();
            if (isServiceInited.get()) {
                return ret;
            }
            String broadcastAddr;
            try {
                broadcastAddr = DMSDKUtils.getBroadcastAddress(context);
            } catch (IOException e) {
                e.printStackTrace();
                broadcastAddr = "255.255.255.255";
            }
            ret = nativeStartService2(broadcastAddr, getCachePath(context),
                    new String[]{"Q3C", "Q1", "T2", "Q3S", "Q3X", "ANAS3750A", "ANAS3750B", "Q2"});
            int callBackRet = commonOutput(new CommonOutPut(startPrivateService, ret));
            // The retry runs while this thread still holds mLock (hold count 2); each level's
            // finally block releases once, so the lock ends fully released. Because
            // isServiceInited is still false here, the retry really calls native again.
            if(callBackRet == 1) {
                ret = startPrivateService(context);
                return ret;
            }
            isServiceInited.set((ret == 0));
        } finally {
            mLock.unlock();
        }

        return ret;
    }

    /**
     * Uses the app's external cache directory only when external storage reports MEDIA_MOUNTED;
     * otherwise it passes "/" as the cache path to the native service.
     */
    private String getCachePath(Context context) {
        boolean isCacheExist = Environment.getExternalStorageState().
                equals(android.os.Environment.MEDIA_MOUNTED);
        String cachepath = isCacheExist ? context.getExternalCacheDir().getAbsolutePath() : "/";
        return cachepath;
    }

    @Override
    public int connectDevice(String ip, String deviceName, String deviceImei, int port) {
        int ret = nativeConnectDevice(ip, deviceName, deviceImei, port);
        if (ret == 0) {
            FireEvent(true);
        }
        return ret;
    }

    @Override
    public boolean isDeviceConnected(String deviceIp) {
        int ret = nativeGetDeviceConnectState(deviceIp);
        int callBackRet = commonOutput(new CommonOutPut(ret));
        if(callBackRet == 1) {
            return isDeviceConnected(deviceIp);
        }
        return ret == 0;
    }

    @Override
    public int stopPrivateService() {
        int ret = 0;
        try {
            mLock.lock();
            if (!isServiceInited.get()) {
                return ret;
            }
            ret = nativeStopService();
            System.out.println("dmStopService6");
            int callBackRet = commonOutput(new CommonOutPut(stopPrivateService, ret));
            if(callBackRet == 1) {
                ret = stopPrivateService();
                return ret;
            }


            // Inverse of the start case: a failed stop keeps the service marked as started.
            isServiceInited.set(!(ret == 0));
        } finally {
            mLock.unlock();
        }

        return ret;
    }

    @Override
    public List<DMDevice> getDevices() {
        List<DMDevice> ret = new ArrayList<>();
        DMDevice[] devices = nativeGetDevices();
        if (devices != null) {
            ret = new ArrayList<>(Arrays.asList(devices));
        }

        return ret;
    }

    @Override
    public String getVersion() {
        return nativeGetVersion();
    }

    @Override
    public String getPrivateVersion() {
        String ret = null;
        PrivateVersion p = nativeGetPrivateVersion();
        if (p != null) {
            int callBackRet = commonOutput(new CommonOutPut(getPrivateVersion, p.errorCode));
            if(callBackRet == 1) {
                ret = getPrivateVersion();
            }else {
                ret = p.version;
            }

        }

        return ret;
    }

    @Override
    public int disConnectDevice() {
        int ret = nativeDisConnectDevice();
        if (ret == 0) {
            FireEvent(false);
        }

        int callBackRet = commonOutput(new CommonOutPut(disConnectDevice, ret));
        if(callBackRet == 1) {
            ret = disConnectDevice();
        }
        return ret;
    }

    @Override
    public DMFilePage getFileListByPage(String path, int offset, int count, int sortType) {
        DMFilePage page = nativeGetFileListByPage(path, offset, count, sortType);
        if(page != null) {
            int callBackRet = commonOutput(new CommonOutPut(getFileListByPage, page.errorCode));
            if(callBackRet == 1) {
                page = getFileListByPage(path, offset, count, sortType);
            }
        }
        return page;
    }

    @Override
    public int creatDir(String path) {
        int ret = nativeCreateDir(path);
        int callBackRet = commonOutput(new CommonOutPut(creatDir, ret));
        if(callBackRet == 1) {
            ret = creatDir(path);
            return ret;
        }
        return ret;
    }

    @Override
    public int rename(String srcPath, String newPath) {
        int ret = nativeRename(srcPath, newPath);
        int callBackRet = commonOutput(new CommonOutPut(rename, ret));
        if(callBackRet == 1) {
            ret = rename(srcPath, newPath);
            return ret;
        }
        return ret;
    }

    @Override
    public boolean isExisted(String path) {
        int ret = nativeIsExisted(path);
        int callBackRet = commonOutput(new CommonOutPut(isExisted, ret));
        if(callBackRet == 1) {
            return isExisted(path);
        }
        return ret == 0;
    }

    @Override
    public int delete(DMDelete task) {
        mDeleteMap.put(task.getUid(), task);
        int ret = nativeDeleteWithCallBack(task.getSrcPath(), task.getUid());
        mDeleteMap.remove(task.getUid());
        int callBackRet = commonOutput(new CommonOutPut(delete, ret));
        if(callBackRet == 1) {
            ret = delete(task);
            return ret;
        }
        return ret;
    }

    @Override
    public int download(DMDownload task) {
        mDownloadMap.put(task.getUid(), task);
        int ret = nativeDownload(task.getSrcPath(), task.getDesPath(), task.getUid());
        mDownloadMap.remove(task.getUid());
        int callBackRet = commonOutput(new CommonOutPut(download, ret));
        if(callBackRet == 1) {
            ret = download(task);
            return ret;
        }
        return ret;
    }

    @Override
    public int upload(DMUpload task) {
        mUploadMap.put(task.getUid(), task);
        int ret = nativeUpload(task.getSrcPath(), task.getDesPath(), task.getUid());
        mUploadMap.remove(task.getUid());
        int callBackRet = commonOutput(new CommonOutPut(upload, ret));
        if(callBackRet == 1) {
            ret = upload(task);
            return ret;
        }
        return ret;
    }

    @Deprecated
    @Override
    public int streamDownload(DMStreamDownload task) {
        mStreamDownloadMap.put(task.getUid(), task);
        int ret = nativeStreamDownload(task.getSourcePath(), task.getTargetStream(), task.getUid());
        mStreamDownloadMap.remove(task.getUid());
        int callBackRet = commonOutput(new CommonOutPut(streamDownload, ret));
        if(callBackRet == 1) {
            ret = streamDownload(task);
            return ret;
        }
        return ret;
    }

    @Deprecated
    @Override
    public int streamUpload(DMStreamUpload task) {
        mStreamUploadMap.put(task.getUid(), task);
        int ret = nativeStreamUpload(task.getSourceStream(), task.getDesPath(), task.getUid(), task.getFileSize(), task.getModifyTime());
        mStreamUploadMap.remove(task.getUid());
        int callBackRet = commonOutput(new CommonOutPut(streamUpload, ret));
        if(callBackRet == 1) {
            ret = streamUpload(task);
            return ret;
        }
        return ret;
    }

    @Override
    public int copy(DMCopy task) {
        mCopyMap.put(task.getUid(), task);
        int ret = nativeCopy(task.getSrcPath(), task.getDesPath(), task.getUid());
        mCopyMap.remove(task.getUid());
        int callBackRet = commonOutput(new CommonOutPut(copy, ret));
        if(callBackRet == 1) {
            ret = copy(task);
            return ret;
        }
        return ret;
    }
    /**
     * Asks native to cancel the copy with this uid. It does not touch mCopyMap; copy() removes its
     * own entry once its native call returns.
     */
    public int cancelCopy(DMCopy task) {
        int ret = nativeCopyTaskCancel(task.getUid());
        int callBackRet = commonOutput(new CommonOutPut(copyCancel, ret));
        if(callBackRet == 1) {
            ret = cancelCopy(task);
            return ret;
        }
        return ret;
    }
    @Override
    public int move(DMCopy task) {
        mCopyMap.put(task.getUid(), task);
        int ret = nativeMove(task.getUid(), task.getSrcPath(), task.getDesPath());
        mCopyMap.remove(task.getUid());
        int callBackRet = commonOutput(new CommonOutPut(copy, ret));
        if(callBackRet == 1) {
            ret = move(task);
            return ret;
        }
        return ret;
    }
    /**
     * Cancels by uid only and leaves mCopyMap unchanged; move() removes its own entry when its
     * native call returns.
     */
    public int moveCancel(DMCopy task) {
        int ret = nativeMoveTaskCancel(task.getUid());
        int callBackRet = commonOutput(new CommonOutPut(moveCancel, ret));
        if(callBackRet == 1) {
            ret = moveCancel(task);
            return ret;
        }
        return ret;
    }
    @Override
    public DMWifiSetting getDeviceWifiSettingInfo() {
        DMWifiSetting dmWifiSetting = nativeGetWifiSetting();
        if (dmWifiSetting != null) {
            int callBackRet = commonOutput(new CommonOutPut(getDeviceWifiSettingInfo, dmWifiSetting.errorCode));
            if(callBackRet == 1) {
                dmWifiSetting = getDeviceWifiSettingInfo();
            }else if (dmWifiSetting.errorCode != 0) {
                dmWifiSetting = null;
            }
        }

        return dmWifiSetting;
    }

    @Override
    public DMRemoteAP getDeviceRemoteAPInfo() {
        DMRemoteAP ret = nativeGetRemoteAP();
        if(ret != null) {
            int callBackRet = commonOutput(new CommonOutPut(getDeviceRemoteAPInfo, ret.errorCode));
            if(callBackRet == 1) {
                ret = getDeviceRemoteAPInfo();
            }
        }
        return ret;
    }

    @Override
    public ConnectMode getConnectMode() {
        ConnectMode ret = nativeGetConnectMode();
        if(ret != null) {
            int callBackRet = commonOutput(new CommonOutPut(getConnectMode, ret.errorCode));
            if(callBackRet == 1) {
                ret = getConnectMode();
            }
        }
        return ret;
    }

    @Override
    public WiredInfo getWiredInfo() {
        WiredInfo ret = nativeGetWiredInfo();
        if(ret != null) {
            int callBackRet = commonOutput(new CommonOutPut(getWiredInfo, ret.errorCode));
            if(callBackRet == 1) {
                ret = getWiredInfo();
            }
        }
        return ret;
    }

    @Override
    public int setDeviceWifiSetting(DMWifiSetting setting) {
        int ret = nativeSetDeviceWifiSeting(setting);
        int callBackRet = commonOutput(new CommonOutPut(setDeviceWifiSetting, ret));
        if(callBackRet == 1) {
            ret = setDeviceWifiSetting(setting);
        }
        return ret;
    }

    @Override
    public int setDeviceRemoteAP(DMRemoteAP remoteAP) {
        int ret = nativeSetRemoteAP(remoteAP);
        int callBackRet = commonOutput(new CommonOutPut(setDeviceRemoteAP, ret));
        if(callBackRet == 1) {
            ret = setDeviceRemoteAP(remoteAP);
        }
        return ret;
    }

    @Override
    public DMPower getPowerInfo() {
        DMPower dmPower = nativeGetPowerInfo();
        if (dmPower != null) {
            int callBackRet = commonOutput(new CommonOutPut(getPowerInfo, dmPower.errorCode));
            if(callBackRet == 1) {
                dmPower = getPowerInfo();
            }else if (dmPower.errorCode != 0) {
                dmPower = null;
            }
        }

        return dmPower;
    }

    @Override
    public List<DMAP> getRemoteAPList() {
        DMAP[] aps = nativeGetRemoteAPList();
        List<DMAP> ret = new ArrayList<>();
        if (aps != null){
            ret = new ArrayList<>(Arrays.asList(aps));
        }
        return ret;
    }

    @Override
    public int getClientStatus() {
        int ret = nativeGetClientStatus();
        int callBackRet = commonOutput(new CommonOutPut(getClientStatus, ret));
        if(callBackRet == 1) {
            ret = getClientStatus();
        }
        return ret;
    }

    @Override
    public int setClientStatus(boolean enable) {
        int flag = enable ? 0 : 1;
        int ret = nativeSetClientStatus(flag);
        int callBackRet = commonOutput(new CommonOutPut(setClientStatus, ret));
        if(callBackRet == 1) {
            ret = setClientStatus(enable);
        }
        return ret;
    }

    @Override
    public int syncTime() {
        long mtime = System.currentTimeMillis();
        String time = getTimeString(mtime);
        String zone = getZoneString(mtime);
        int ret = nativeSyncTime(time, zone);
        int callBackRet = commonOutput(new CommonOutPut(syncTime, ret));
        if(callBackRet == 1) {
            ret = syncTime();
        }
        return ret;
    }

    @Override
    public DMOTA checkNewFw() {
        DMOTA dmota = nativeCheckNewFw();
        if (dmota != null) {
            int callBackRet = commonOutput(new CommonOutPut(checkNewFw, dmota.errorCode));
            if(callBackRet == 1) {
                dmota = checkNewFw();
            }
        }
        return dmota;
    }

    @Deprecated
    @Override
    public int getVersionFlag() {
        int ret = nativeGetVersionFlag();
        int callBackRet = commonOutput(new CommonOutPut(getVersionFlag, ret));
        if(callBackRet == 1) {
            ret = getVersionFlag();
        }
        return ret;
    }

    @Override
    public String getFWVersion() {
        String ret = null;
        DMFWVersion dmfwVersion = nativeGetFWVersion();
        if (dmfwVersion != null) {
            int callBackRet = commonOutput(new CommonOutPut(getFWVersion, dmfwVersion.errorCode));
            if(callBackRet == 1) {
                ret = getFWVersion();
            }else {
                ret = dmfwVersion.version;
            }

        }
        return ret;
    }

    @Override
    public DMFunctionlist getSupportFunction() {
        return nativeGetSupportFunction();
    }

    @Override
    public DMFilePage getFileListByTypeAndPage(DMFileCategoryType type, int startIndex, int count, int sortType) {
        int fileType = 0x00;
        switch (type) {
            case E_VIDEO_CATEGORY:
                fileType = 1;
                break;
            case E_MUSIC_CATEGORY:
                fileType = 2;
                break;
            case E_PICTURE_CATEGORY:
                fileType = 3;
                break;
            case E_BOOK_CATEGORY:
                fileType = 4;
                break;
        }
        DMFilePage page = nativeGetFileListByTypeAndPage(fileType, startIndex, count, sortType);
        if(page != null) {
            int callBackRet = commonOutput(new CommonOutPut(getFileListByTypeAndPage, page.errorCode));
            if(callBackRet == 1) {
                page = getFileListByTypeAndPage(type, startIndex, count, sortType);
            }else if(page.errorCode != 0) {
                page = null;
            }
        }

        return page;
    }

    @Deprecated
    @Override
    public DMFilePage getDirListByType(DMFileCategoryType type) {
        int fileType = 0x00;
        switch (type) {
            case E_VIDEO_CATEGORY:
                fileType = 1;
                break;
            case E_MUSIC_CATEGORY:
                fileType = 2;
                break;
            case E_PICTURE_CATEGORY:
                fileType = 3;
                break;
            case E_BOOK_CATEGORY:
                fileType = 4;
                break;
        }
        DMFilePage page = nativeGetDirListByType(fileType);
        if(page != null) {
            int callBackRet = commonOutput(new CommonOutPut(getDirListByType, page.errorCode));
            if(callBackRet == 1) {
                page = getDirListByType(type);
            }else if(page.errorCode != 0) {
                page = null;
            }
        }
        return page;
    }

    @Deprecated
    @Override
    public DMFilePage getFileListInDirByType(DMFileCategoryType type, String path, int pageIndex) {
        int fileType = 0x00;
        switch (type) {
            case E_VIDEO_CATEGORY:
                fileType = 1;
                break;
            case E_MUSIC_CATEGORY:
                fileType = 2;
                break;
            case E_PICTURE_CATEGORY:
                fileType = 3;
                break;
            case E_BOOK_CATEGORY:
                fileType = 4;
                break;
        }
        DMFilePage page = nativeGetFileListInDirByType(fileType, path, pageIndex);
        if(page != null) {
            int callBackRet = commonOutput(new CommonOutPut(getFileListInDirByType, page.errorCode));
            if(callBackRet == 1) {
                page = getFileListInDirByType(type, path, pageIndex);
            }else if(page.errorCode != 0) {
                page = null;
            }
        }
        return page;
    }

    @Override
    public DMFilePage getFileListInDirByTypeAndPage(DMFileCategoryType type, String path, int startIndex, int count, int sortType) {
        int fileType = 0x00;
        switch (type) {
            case E_VIDEO_CATEGORY:
                fileType = 1;
                break;
            case E_MUSIC_CATEGORY:
                fileType = 2;
                break;
            case E_PICTURE_CATEGORY:
                fileType = 3;
                break;
            case E_BOOK_CATEGORY:
                fileType = 4;
                break;
        }
        DMFilePage page = nativeGetFileListInDirByTypeAndPage(fileType, path, startIndex, count, sortType);
        if(page != null) {
            int callBackRet = commonOutput(new CommonOutPut(getFileListInDirByTypeAndPage, page.errorCode));
            if(callBackRet == 1) {
                page = getFileListInDirByTypeAndPage(type, path, startIndex, count, sortType);
            }else if(page.errorCode != 0) {
                page = null;
            }
        }
        return page;
    }

    @Override
    public DMBindInfo getBindInfo() {
        return nativeGetBindInfo();
    }

    @Deprecated
    @Override
    public boolean isFileBackUped(String fileUUid) {
        int ret = nativeIsFileBackUped(fileUUid);
        int callBackRet = commonOutput(new CommonOutPut(isFileBackUped, ret));
        if(callBackRet == 1) {
            return isFileBackUped(fileUUid);
        }
        return ret == 0;
    }

    @Override
    public List<String> filterBackupFiles(String[] files) {
        DMFilterBackupFiles ret = nativefilterBackupFiles(files);
        int callBackRet = commonOutput(new CommonOutPut(filterBackupFiles, ret.errorCode));
        if(callBackRet == 1) {
            return filterBackupFiles(files);
        }
        return ret.files;
    }


    @Override
    public int backupFile(DMBackup backup) {
        mBackupMap.put(backup.getUid(), backup);
        int ret = nativeBackup(backup.getFileUuid(), backup.getFileDir(), backup.getFilePath(), backup.getUid());
        mBackupMap.remove(backup.getUid());
        int callBackRet = commonOutput(new CommonOutPut(backupFile, ret));
        if(callBackRet == 1) {
            ret = backupFile(backup);
            return ret;
        }
        return ret;
    }

    /**
     * The stream is not closed here. Its map is the last one the type-1 progress callback checks,
     * so a uid that also exists in an upload, backup or stream upload map is routed there first.
     */
    public int streamBackupFile(DMStreamBackup streamBackup) {
        mStreamBackupMap.put(streamBackup.getUid(), streamBackup);
        int ret = nativeStreamBackup(streamBackup.getSourceStream(), streamBackup.getUid(), streamBackup.getFileUuid(), streamBackup.getFileSize(), streamBackup.getModifyTime(), streamBackup.getFileDir(), streamBackup.getFilePath());
        mStreamBackupMap.remove(streamBackup.getUid());
        int callBackRet = commonOutput(new CommonOutPut(streamBackupFile, ret));
        if(callBackRet == 1) {
            ret = streamBackupFile(streamBackup);
            return ret;
        }
        return ret;
    }

    /**
     * Drops progress silently until downloadFw has stored a listener.
     */
    private void onFwDownloadProgressChange(long total, long already) {
        if (fwDownloadListener != null) {
            fwDownloadListener.onProgressChange(total, already);
        }
    }

    @Override
    public int downloadFw(FwDownloadListener listener) {
        fwDownloadListener = listener;
        int ret = nativeDownloadFW();
        int callBackRet = commonOutput(new CommonOutPut(downloadFw, ret));
        if(callBackRet == 1) {
            ret = downloadFw(listener);
            return ret;
        }
        return ret;
    }

    @Override
    public int cancelDownloadFw() {
        int ret = nativeCancelDownloadFW();
        int callBackRet = commonOutput(new CommonOutPut(cancelDownloadFw, ret));
        if(callBackRet == 1) {
            ret = cancelDownloadFw();
            return ret;
        }
        return ret;
    }
    @Override
    public int upgradeFW(DMUpgrade upgrade) {
        mFwUpgradeListenerMap.put(upgrade.getUid(), upgrade.getFwUpgradeListener());
        int ret = nativeUpgradeFW(upgrade.getUid());
        mFwUpgradeListenerMap.remove(upgrade.getUid());
        int callBackRet = commonOutput(new CommonOutPut(upgradeFW, ret));
        if(callBackRet == 1) {
            ret = upgradeFW(upgrade);
            return ret;
        }
        return ret;
    }

    @Override
    public DMUpgradeFWV2 upgradeFWV2(DMUpgrade mDMUpgrade,String ip) {
        mFwUpgradeListenerMap.put(mDMUpgrade.getUid(), mDMUpgrade.getFwUpgradeListener());
        DMUpgradeFWV2 ret =nativeUpgradeFWV2(mDMUpgrade.getUid(),ip);
        mFwUpgradeListenerMap.remove(mDMUpgrade.getUid());
        int callBackRet = commonOutput(new CommonOutPut(upgradeFW, ret.errorCode));
        if(callBackRet == 1) {
            ret = upgradeFWV2(mDMUpgrade,ip);
            return ret;
        }
        return ret;
    }

    //升级固件V2，通过回调返回的数据监听进度。
    @Override
    public int registerOTAV2ProgressListenter(FwUpgradeListener listenter,String ip){
        return nativeOTAV2Progress(listenter,ip);
    }
    @Override
    public int forgetRemoteAp(String mac, String ssid) {
        int ret = nativeForgetRemoteAp(mac, ssid);
        int callBackRet = commonOutput(new CommonOutPut(forgetRemoteAp, ret));
        if(callBackRet == 1) {
            ret = forgetRemoteAp(mac, ssid);
            return ret;
        }
        return ret;
    }

    @Override
    public DMStorageInfo getStorageInfo() {
        DMStorageInfo storageInfo = nativeGetStorageInfo();
        if (storageInfo != null) {
            System.out.println("test repairStatu getStorageInfo "+storageInfo.diskRepair);
            System.out.println("test errorCode getStorageInfo "+storageInfo.errorCode);
            int callBackRet = commonOutput(new CommonOutPut(getStorageInfo, storageInfo.errorCode));
            if(callBackRet == 1) {
                storageInfo = getStorageInfo();
            }else if(storageInfo.errorCode != 0) {
                storageInfo = null;
            }
        }

        return storageInfo;
    }

    @Deprecated
    @Override
    public List<DMAlbumInfo> getAlbumList() {
        DMAlbum dmAlbum = nativeGetAlbumList();
        List<DMAlbumInfo> ret = new ArrayList<>();
        if (dmAlbum != null) {
            int callBackRet = commonOutput(new CommonOutPut(getAlbumList, dmAlbum.errorCode));
            if(callBackRet == 1) {
                return getAlbumList();
            }
            if (dmAlbum.errorCode == 0) {
                ret = dmAlbum.mDmAlbumInfos;
            }
        }

        return ret;
    }

    @Override
    public DMAlbum getAlbumListByPage(int fileType, int startIndex, int count, int sortType) {
        DMAlbum dmAlbum = nativeGetAlbumListByPage(fileType, startIndex, count, sortType);
        int callBackRet = commonOutput(new CommonOutPut(getAlbumListByPage, dmAlbum.errorCode));
        if(callBackRet == 1) {
            dmAlbum = getAlbumListByPage(fileType, startIndex, count, sortType);
        }
        return dmAlbum;
    }

    /**
     * Retries like the other getters when the session listener answers 1.
     */
    public DMThunderInfo getThunderInfo() {
        DMThunderInfo info = nativeGetThunderInfo();
        int callBackRet = commonOutput(new CommonOutPut(thunderInfo, info.getErrorCode()));
        if(callBackRet == 1) {
            info = getThunderInfo();
        }
        return info;
    }

    /**
     * Reports the native code to the session listener, then returns that code whatever the
     * listener answers; no retry happens here.
     */
    public int setThunderInfo(DMThunderInfo info) {
        int errorCode = nativeSetThunderInfo(info);
        int callBackRet = commonOutput(new CommonOutPut(thunderInfo, errorCode));
        if(callBackRet == 1) {
        }
        return errorCode;
    }

    /**
     * Passes device status changes on to the status-listener FireEvent overload.
     */
    private void onDeviceStateChangeCallBack(int status, DMChangeBase info) {
        FireEvent(status, info);
    }

    /**
     * Passes device list changes on to the device-list FireEvent overload with the same type and
     * device.
     */
    private void onDeviceListChangeCallBack(int type, DMDevice device) {
        FireEvent(type, device);
    }

    /**
     * Routes progress by type: 0 to download then stream download, 1 to upload, backup, stream
     * upload then stream backup, 2 to copy or move, 3 to single delete, 4 to vault encrypt and
     * decrypt. It returns the listener's value and 0 when no task matches. Example: type 1, uid 7,
     * with 7 only in mBackupMap, calls that backup's listener.
     */
    private int onProgressCallBack(int type, int uid, long total, long already) { ///// 回调进度
        int ret = 0;
        if (type == 0) {
            if (mDownloadMap != null && mDownloadMap.containsKey(uid)) {
                ret = mDownloadMap.get(uid).getProgressListener().onProgressChange(uid, total, already);
            } else if (mStreamDownloadMap != null && mStreamDownloadMap.containsKey(uid)) {
                ret = mStreamDownloadMap.get(uid).getProgressListener().onProgressChange(uid, total, already);
            }
        } else if (type == 1) {
            if (mUploadMap != null && mUploadMap.containsKey(uid)) {
                ret = mUploadMap.get(uid).getProgressListener().onProgressChange(uid, total, already);
            } else if (mBackupMap != null && mBackupMap.containsKey(uid)) {
                ret = mBackupMap.get(uid).getProgressListener().onProgressChange(uid, total, already);
            } else if (mStreamUploadMap != null && mStreamUploadMap.containsKey(uid)) {
                ret = mStreamUploadMap.get(uid).getProgressListener().onProgressChange(uid, total, already);
            } else if(mStreamBackupMap != null && mStreamBackupMap.containsKey(uid)) {
                ret = mStreamBackupMap.get(uid).getProgressListener().onProgressChange(uid, total, already);
            }
        } else if (type == 2) {
            if (mCopyMap != null && mCopyMap.containsKey(uid)) {
                ret = mCopyMap.get(uid).getProgressListener().onProgressChange(uid, total, already);
            }
        } else if(type == 3) {
            if(mDeleteMap != null && mDeleteMap.containsKey(uid)) {
                ret = mDeleteMap.get(uid).getProgressListener().onProgressChange(uid, total, already);
            }
        } else if (type == 4) { // vault encrypt/descrypt
            // Both maps are checked with two separate ifs, not if-else, so if one uid is in both,
            // both listeners run and the decrypt listener's value is returned.
            if (mVaultEncryptMap != null && mVaultEncryptMap.containsKey(uid)) {
                ret = mVaultEncryptMap.get(uid).listener.onProgressChange(uid, total, already);
            }
            if (mVaultDecryptMap != null && mVaultDecryptMap.containsKey(uid)) {
                ret = mVaultDecryptMap.get(uid).listener.onProgressChange(uid, total, already);
            }
        }

        return ret;
    }
    /**
     * Handles only type 3; multi-delete tasks are looked up before decompression tasks, and any
     * other type returns 0.
     */
    private int onProgressCallBack(int type, int uid, long total, long already, int alreadyNum, int totalNum) { //多文件删除
        int ret = 0;
        if(type == 3) {
            if(mMultiDeleteMap != null && mMultiDeleteMap.containsKey(uid)) {
                ret = mMultiDeleteMap.get(uid).getProgressListener().onProgressChange(uid, total, already, alreadyNum, totalNum);
            } else if(mMultiDecompressionMap != null && mMultiDecompressionMap.containsKey(uid)) {
                ret = mMultiDecompressionMap.get(uid).getProgressListener().onProgressChange(uid, total, already, alreadyNum, totalNum);
            }
        }

        return ret;
    }

    /**
     * Receives already before total but calls the listener with total first. Example: native
     * reports already 300 and total 1000; the compress listener gets total 1000 and already 300
     * along with the file counts and current file name.
     */
    private int onProgressCallBack(int type, int uid, long already,long total, int alreadyNum, int totalNum, String fileName) {
        int ret = 0;
        if(type == 3) {
            if(mCompressMap != null && mCompressMap.containsKey(uid)) {
                ret = mCompressMap.get(uid).getProgressListener().onProgressChange(uid, total, already, alreadyNum, totalNum, fileName);
            }
        }

        return ret;
    }

    /**
     * Returns the upgrade listener's value, or 0 when no upgrade with that uid is running.
     */
    private int onFwUpgradeCallBack(int uid, long total, long already) { //////升级固件
        int ret = 0;
        FwUpgradeListener listener = mFwUpgradeListenerMap.get(uid);
        if (listener != null) {
            ret = listener.onProgressChange(total, already);
        }

        return ret;
    }

    /**
     * Acts only while search() has the uid in mSearchMap. Each file gets a category derived from
     * its name and mLocation 1. Batches flush once 20 or more are buffered, and state 2 flushes
     * the rest. Example: 15 results, then 10 more, gives one flush of 25. The listener receives
     * the shared searchList, which is cleared right after, so a listener that keeps results must
     * copy them.
     */
    private void onSeachCallBack(int uid, int state, DMFile[] file) {
        System.out.println("sssssearch:" + state);
        if (mSearchMap.containsKey(uid)) {
            if (file != null) {
                List<DMFile> list = Arrays.asList(file);
                for (DMFile dmFile : list) {
                    System.out.println("search name:" + dmFile.mName);
                    dmFile.mType = DMFileTypeUtil.getFileCategoryTypeByName(dmFile.mName);
                    dmFile.mLocation = 1;
                }
                // The size check comes before adding, so a single array can push the buffer well
                // past 20; the next check then flushes all of it together.
                if (searchList.size() < 20) {
                    searchList.addAll(list);
                }

                if (searchList.size() >= 20) {
                    mSearchMap.get(uid).getSearchListener().onFileSearched(searchList);
                    searchList.clear();
                }
            }
            // Runs even when this call delivered no files, so the final flush can be an empty
            // list.
            if (state == 2) {
                mSearchMap.get(uid).getSearchListener().onFileSearched(searchList);
                searchList.clear();
            }
        }
    }

    @Override
    public DMP2pKey getRemoteKey() {
        DMP2pKey ret = nativeGetRemoteKey();
        int callBackRet = commonOutput(new CommonOutPut(getRemoteKey, ret.errorCode));
        if(callBackRet == 1) {
            ret = getRemoteKey();
        }
        return ret;
    }

    @Override
    public boolean setRemoteEnable(boolean enabled) {
        return nativeSetEnable(enabled);
    }

    /**
     * Replaces any listener set before; passing null turns off retries for every method.
     */
    public void attachListtener(DMSessionConnectListener dMSessionConnectListener) {
        this.dMSessionConnectListener = dMSessionConnectListener;
    }

    /**
     * Gets its cookie from the counter shared with the other attach overloads. Example: attaching
     * a device-list listener, then a status listener gives cookies 1 and 2; removeListener(2) then
     * removes only the status listener.
     */
    public long attachListener(DMDeviceListChangeListener listener) {
        synchronized (this) {
            if (mDevicesListenerMap == null) {
                mDevicesListenerMap = new ConcurrentHashMap<Long, DMDeviceListChangeListener>();
            }
        }

        long cookie = mInitCookie.incrementAndGet();
        System.out.println("test 123 laile1 "+cookie);
        mDevicesListenerMap.put(cookie, listener);
        return cookie;
    }

    /**
     * Creates mStatusListenerMap on first use inside synchronized(this), so two threads attaching
     * at once still share one map.
     */
    public long attachListener(DMDeviceStatusChangeListener listener) {
        synchronized (this) {
            if (mStatusListenerMap == null) {
                mStatusListenerMap = new ConcurrentHashMap<Long, DMDeviceStatusChangeListener>();
            }
        }

        long cookie = mInitCookie.incrementAndGet();
        mStatusListenerMap.put(cookie, listener);
        return cookie;
    }

    /**
     * Connect listeners are told about successful connectDevice calls (true) and successful
     * disConnectDevice calls (false).
     */
    public long attachListener(DMDeviceConnectListener listener) {
        synchronized (this) {
            if (mConnectListenerMap == null) {
                mConnectListenerMap = new ConcurrentHashMap<Long, DMDeviceConnectListener>();
            }
        }

        long cookie = mInitCookie.incrementAndGet();
        System.out.println("test 123 laile3 "+cookie);
        mConnectListenerMap.put(cookie, listener);
        return cookie;
    }

    /**
     * A cookie belongs to at most one map, so removing it from all three affects only its owner;
     * unknown cookies are ignored.
     */
    public void removeListener(long cookie) {
        System.out.println("test 123 quxiao" + cookie);
        if (mDevicesListenerMap != null) {
            mDevicesListenerMap.remove(cookie);
        }

        if (mStatusListenerMap != null) {
            mStatusListenerMap.remove(cookie);
        }

        if (mConnectListenerMap != null) {
            mConnectListenerMap.remove(cookie);
        }
    }

    /**
     * Logs each event to standard output and calls every device-list listener on the calling
     * thread, in the map's iteration order.
     */
    private void FireEvent(int type, DMDevice device) {
        if (mDevicesListenerMap != null) {
            for (Map.Entry<Long, DMDeviceListChangeListener> entry : mDevicesListenerMap.entrySet()) {
                System.out.println("test 123 device change " + type);
                System.out.println("test 123 device change " + (device != null ? device.toString() : null));
                entry.getValue().onDeviceListChanged(type, device);
            }
        }
    }

    /**
     * For disk_changed only DMDiskChangeInfo is handled. With initStatus 4, repairStatus 0 calls
     * onDiskMountChanged(mountPc == 1), and a nonzero repairStatus calls onDiskRepair; then
     * onDiskInitStatusChanged always follows. Example: initStatus 4, repairStatus 0, mountPc 1
     * gives onDiskMountChanged(true), then onDiskInitStatusChanged(4).
     */
    private void FireEvent(int status, DMChangeBase info) {
        if (mStatusListenerMap != null) {
            for (Map.Entry<Long, DMDeviceStatusChangeListener> entry : mStatusListenerMap.entrySet()) {
                if (status == disk_changed) {
                    if(info != null && info instanceof DMDiskChangeInfo) {
                        DMDiskChangeInfo tmp = (DMDiskChangeInfo)info;
                        if (tmp.initStatus == 4) {
                            if (tmp.repairStatus == 0) {
                                entry.getValue().onDiskMountChanged(tmp.mountPc == 1);
                            }else{
                                entry.getValue().onDiskRepair(tmp.repairStatus);
                            }
                        }
                        entry.getValue().onDiskInitStatusChanged(tmp.initStatus);
                    }
                } else if (status == ssid_changed) {
                    entry.getValue().onSsidChanged();
                } else if (status == pwd_changed) {
                    entry.getValue().onPwdChanged();
                } else if(status == db_scan_status_changed) {
                    entry.getValue().onDbScanChanged();
                }
            }
        }
    }

    /**
     * Called on the thread that ran connectDevice or disConnectDevice.
     */
    private void FireEvent(boolean connected) {
        if (mConnectListenerMap != null) {
            for (Map.Entry<Long, DMDeviceConnectListener> entry : mConnectListenerMap.entrySet()) {
                entry.getValue().onConnectChanged(connected);
            }
        }
    }

    /**
     * An abstract class with empty default methods, so listeners override only the events they
     * care about.
     */
    public static abstract class DMDeviceStatusChangeListener {
        public void onDiskMountChanged(boolean isMounted) {}

        public void onDiskInitStatusChanged(int status) {}

        public void onSsidChanged() {}

        public void onPwdChanged() {}

        public void onDbScanChanged() {}

        public void onDiskRepair(int repairStatu) {}
    }

    public static interface DMDeviceListChangeListener {
        public void onDeviceListChanged(int type, DMDevice device);
    }

    public static interface DMDeviceConnectListener {
        public void onConnectChanged(boolean connected);
    }

    /**
     * Date.getTimezoneOffset gives minutes behind UTC, so the sign is flipped. Example: UTC+5:30
     * gives -330, so zone1 is 330 and the result is "GMT+5:30"; UTC-3 gives "GMT-3:00". Minutes
     * are not zero-padded, so a 65-minute offset gives "GMT+1:5".
     */
    private String getZoneString(long mtime) {
        String GMT = null;
        Date tdate = new Date(mtime);
        int zone1 = tdate.getTimezoneOffset() * -1;
        if (zone1 < 0) {
            zone1 *= -1;
            GMT = "GMT-";
        } else {
            GMT = "GMT+";
        }

        int i = zone1 / 60;
        int j = zone1 % 60;
        if (j == 0) {
            GMT += zone1 / 60 + ":00";
        } else {
            GMT += zone1 / 60 + ":" + j;
        }

        String result = GMT;
        return result;
    }

    /**
     * Formats in the device's default time zone, matching the zone that getZoneString computes for
     * the same moment.
     */
    private String getTimeString(long mtime) {
        DateFormat tformat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Date tdate = new Date(mtime);
        return tformat.format(tdate);
    }

    @Override
    public int deleteFileListInDirByType(DMFileCategoryType type, String path) {
        int fileType = 0x00;
        switch (type) {
            case E_VIDEO_CATEGORY:
                fileType = 1;
                break;
            case E_MUSIC_CATEGORY:
                fileType = 2;
                break;
            case E_PICTURE_CATEGORY:
                fileType = 3;
                break;
            case E_BOOK_CATEGORY:
                fileType = 4;
                break;
        }
        int ret = nativeDeleteFileListInDirByType(fileType, path);
        int callBackRet = commonOutput(new CommonOutPut(deleteFileListInDirByType, ret));
        if(callBackRet == 1) {
            ret = deleteFileListInDirByType(type, path);
            return ret;
        }
        return ret;
    }

    @Override
    public int syncSystem() {
        int ret = nativeSyncSystem();
        int callBackRet = commonOutput(new CommonOutPut(syncSystem, ret));
        if(callBackRet == 1) {
            ret = syncSystem();
            return ret;
        }
        return ret;
    }

    @Override
    public int safetyExit() {
        int ret = naticeSafetyUnmountDisk();
        int callBackRet = commonOutput(new CommonOutPut(safetyExit, ret));
        if(callBackRet == 1) {
            ret = safetyExit();
            return ret;
        }
        return ret;
    }

    @Override
    public int getSafetyExit() {
        int ret = nativeGetSafetyUnmountDisk();
        int callBackRet = commonOutput(new CommonOutPut(getSafetyExit, ret));
        if(callBackRet == 1) {
            ret = getSafetyExit();
            return ret;
        }
        return ret;
    }

    @Override
    public int download(Context context, final DMDownload task) {
        int ret = -1;
        if (DMSDKUtils.isKitkat()) {
            OutputStream outStream = null;
            try {
                Uri uri = DMFileUtil.getUriFromFile(context, task.getDesPath());
                if (uri != null) {
                    outStream = context.getContentResolver().openOutputStream(uri);
                }

                if (outStream != null) {
                    DMStreamDownload stask = new DMStreamDownload(task.getSrcPath(), outStream, new Request.OnProgressChangeListener() {

                        @Override
                        public int onProgressChange(int uid, long total, long already) {
                            return task.getProgressListener().onProgressChange(uid, total, already);
                        }
                    });

                    // Goes through streamDownload, so the progress wrapper is registered in
                    // mStreamDownloadMap under the DMStreamDownload's own uid.
                    ret = getInstance().streamDownload(stask);
                    System.out.println("streamDownload ret:" + ret);
                }
            } catch (Exception e) {
                // failures are reported through the returned value
            } finally {
                if (outStream != null) {
                    try {
                        outStream.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }

        return ret;
    }

    @Override
    public int download(Context context, Uri exSDUri, final DMDownload task) {
        int ret = -1;
        if (DMSDKUtils.isAndroid5()) {
            OutputStream outStream = null;
            try {
                File file = new File(task.getDesPath());
                DocumentFile targetDocument = DMFileUtil.getDocumentFile(context, file, exSDUri, false, true);
                if (targetDocument != null) {
                    outStream = context.getContentResolver().openOutputStream(targetDocument.getUri());
                }

                if (outStream != null) {
                    DMStreamDownload stask = new DMStreamDownload(task.getSrcPath(), outStream, new Request.OnProgressChangeListener() {

                        @Override
                        public int onProgressChange(int uid, long total, long already) {
                            return task.getProgressListener().onProgressChange(uid, total, already);
                        }
                    });

                    ret = getInstance().streamDownload(stask);
                    System.out.println("streamDownload ret:" + ret);
                }
            } catch (Exception e) {
                // failures are reported through the returned value
            } finally {
                if (outStream != null) {
                    try {
                        outStream.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        return ret;
    }

    @Override
    public int loginDevice(String password, String deviceName, String deviceImei) {
        int ret = nativeLoginDevice("airdisk", password, deviceName, deviceImei);
        return ret;
    }

    @Override
    public DMToken getToken(String password, String deviceName, String deviceImei) {
        DMToken mDMToken = null;
        int count = 3;
        do{
            count--;
            mDMToken = nativeGetToken("airdisk", password, deviceName, deviceImei);
        }while(count > 0 && mDMToken != null && !mDMToken.ret);

        if(mDMToken != null && mDMToken.ret) {
            if(mDMToken.token != null) {
                this.token = mDMToken.token;
            }
        }
        System.out.println("get Token:" + (this.token != null));
        return mDMToken;
    }

    @Override
    public int getPasswordState() {
        int ret = nativeGetPasswordState();
        int callBackRet = commonOutput(new CommonOutPut(getPasswordState, ret));
        if(callBackRet == 1) {
            ret =  getPasswordState();
            return ret;
        }
        return ret;
    }

    @Override
    public int setPassword(String password) {
        int ret = nativeSetPassword(password);
        int callBackRet = commonOutput(new CommonOutPut(setPassword, ret));
        if(callBackRet == 1) {
            ret =  setPassword(password);
            return ret;
        }
        return ret;
    }

    @Override
    public int modifyPassword(String oldPwd, String newPwd) {
        int ret = nativeModifyPassword(oldPwd, newPwd);
        int callBackRet = commonOutput(new CommonOutPut(modifyPassword, ret));
        if(callBackRet == 1) {
            ret =  modifyPassword(oldPwd, newPwd);
            return ret;
        }
        return ret;
    }

    @Override
    public int setSambaInfo(DMSetSambaInfo info) {
        int ret = nativeSetSambaInfo(info);
        int callBackRet = commonOutput(new CommonOutPut(setSambaInfo, ret));
        if(callBackRet == 1) {
            ret =  setSambaInfo(info);
            return ret;
        }
        return ret;
    }

    @Override
    public DMSambaInfo getSambaInfo() {
        DMSambaInfo ret = nativeGetSambaInfo();
        int callBackRet = commonOutput(new CommonOutPut(getSambaInfo, ret.errorCode));
        if(callBackRet == 1) {
            ret =  getSambaInfo();
        }
        return ret;
    }

    @Override
    public DMDbScanStatus getDbScanStatus() {
        DMDbScanStatus ret = nativeGetDbScanStatus();
        int callBackRet = commonOutput(new CommonOutPut(getDbScanStatus, ret.errorCode));
        if(callBackRet == 1) {
            ret =  getDbScanStatus();
        }
        return ret;
    }

    @Override
    public int formatDisk(){
        int ret = nativeFormatDisk();
        int callBackRet = commonOutput(new CommonOutPut(formatDisk, ret));
        if(callBackRet == 1) {
            ret = formatDisk();
            return ret;
        }
        return ret;
    }

    @Override
    public DMReboot rebootAirDisk() {
        DMReboot ret = nativeRebootAirDisk();
        int callBackRet = commonOutput(new CommonOutPut(rebootAirDisk, ret.errorCode));
        if(callBackRet == 1) {
            ret =  rebootAirDisk();
            return ret;
        }
        return ret;
    }

    @Override
    public int search(DMSearch search) {
        mSearchMap.put(search.getUid(), search);
        int ret = nativeSearch(search.getSearchText(), search.getPath(), search.getUid());
        mSearchMap.remove(search.getUid());
        int callBackRet = commonOutput(new CommonOutPut(DMSdk.search, ret));
        if(callBackRet == 1) {
            return search(search);
        }
        return ret;
    }

    /**
     * Returns the native value, retrying when the session listener asks.
     */
    @Deprecated
    @Override
    public int getFileSortType() {
        int ret = nativeGetFileSortType();
        int callBackRet = commonOutput(new CommonOutPut(getFileSortType, ret));
        if(callBackRet == 1) {
            return getFileSortType();
        }
        return ret;
    }

    @Deprecated
    @Override
    public int setFileSortType(int type) {
        int ret = nativeSetFileSortType(type);
        int callBackRet = commonOutput(new CommonOutPut(setFileSortType, ret));
        if(callBackRet == 1) {
            return setFileSortType(type);
        }
        return ret;
    }

    @Deprecated
    @Override
    public int getFileSortOrder() {
        int ret = nativeGetFileSortOrder();
        int callBackRet = commonOutput(new CommonOutPut(getFileSortOrder, ret));
        if(callBackRet == 1) {
            return getFileSortOrder();
        }
        return ret;
    }

    @Deprecated
    @Override
    public int setFileSortOrder(int order) {
        int ret = nativeSetFileSortOrder(order);
        int callBackRet = commonOutput(new CommonOutPut(setFileSortOrder, ret));
        if(callBackRet == 1) {
            return setFileSortOrder(order);
        }
        return ret;
    }

    @Override
    public int addHiddenAP(String ssid, String password) {
        int ret = nativeAddHiddenAP(ssid, password);
        int callBackRet = commonOutput(new CommonOutPut(addHiddenAP, ret));
        if(callBackRet == 1) {
            return addHiddenAP(ssid, password);
        }
        return ret;
    }

    @Deprecated
    @Override
    public boolean getHideFilesVisible() {
        int ret = nativeGetShowHideFiles();
        int callBackRet = commonOutput(new CommonOutPut(getHideFilesVisible, ret));
        if(callBackRet == 1) {
            return getHideFilesVisible();
        }
        return ret == 1;
    }

    @Deprecated
    @Override
    public int setHideFilesVisible(boolean visible) {
        int flag = visible ? 1 : 0;
        int ret = nativeSetShowHideFiles(flag);
        commonOutput(new CommonOutPut(setHideFilesVisible, ret));
        return ret;
    }

    @Deprecated
    @Override
    public int setFileHide(String path, boolean hide) {
        int flag = hide ? 1 : 0;
        int ret = nativeSetFileHide(path, flag);
        commonOutput(new CommonOutPut(setFileHide, ret));
        return ret;
    }

    @Override
    public boolean getMountPcEnable() {
        int ret = nativeGetMountPcEnable();
        int callBackRet = commonOutput(new CommonOutPut(getMountPcEnable, ret));
        if(callBackRet == 1) {
            return getMountPcEnable();
        }
        return ret == 0;
    }

    @Override
    public int setMountPcEnable(boolean enable) {
        int flag = enable ? 0 : 1;
        int ret = nativeSetMountPcEnable(flag);
        int callBackRet = commonOutput(new CommonOutPut(setMountPcEnable, ret));
        if(callBackRet == 1) {
            return setMountPcEnable(enable);
        }
        return ret;
    }

    @Deprecated
    @Override
    public int setAlbumHide(String path, boolean hide) {
        int flag = hide ? 1 : 0;
        int ret = nativeSetAlbumHide(path, flag);
        commonOutput(new CommonOutPut(setAlbumHide, ret));
        return ret;
    }

    @Override
    public int delete(DMMultiDelete task) {
        mMultiDeleteMap.put(task.getUid(), task);
        int size = task.getSrcPaths().size();
        String[] files = new String[size];
        for(int i = 0; i < size; i ++) {
            files[i] = task.getSrcPaths().get(i).mPath;
        }
        int ret = nativeMultiDelete(files, task.getUid());
        mMultiDeleteMap.remove(task.getUid());
        int callBackRet = commonOutput(new CommonOutPut(delete, ret));
        if(callBackRet == 1) {
            return delete(task);
        }
        return ret;
    }
    /**
     * Cancels by uid without touching mMultiDeleteMap; the running delete removes its own entry
     * when native returns.
     */
    public int deleteCancel(DMMultiDelete task) {

        int ret = nativeDelTaskCancel(task.getUid());
        int callBackRet = commonOutput(new CommonOutPut(delete, ret));
        if(callBackRet == 1) {
            return deleteCancel(task);
        }
        return ret;
    }
    /**
     * When no vault token is cached (null or ""), reports ERROR_VAULT_TOKEN to the session
     * listener under the given operation id and returns true. The listener's answer is ignored
     * here, and the token is read again only on the next call.
     */
    private boolean isEmpteOfVaultToken(int op) {
        boolean ret = false;
        if(this.token == null || token.equals("")) {
            commonOutput(new CommonOutPut(op, DMRet.ERROR_VAULT_TOKEN));
            ret = true;
        }
        return ret;
    }

    @Override
    public int closeVault(String password) {
        int ret = nativeCloseVault(password);
        int callBackRet = commonOutput(new CommonOutPut(closeVault, ret));
        if(callBackRet == 1) {
            return closeVault(password);
        }
        return ret;
    }

    @Override
    public boolean isEmptyVault() {
        DMIsEmptyVault ret = nativeIsEmptyVault();
        int callBackRet = commonOutput(new CommonOutPut(isEmptyVault, ret.errorCode));
        if(callBackRet == 1) {
            return isEmptyVault();
        }
        return ret.isEmpty;
    }

    @Override
    public int reSetVaultSetting(String oldPassword, String password, String tips) {
        int ret = nativeReSetVaultSetting(oldPassword, password, tips);
        int callBackRet = commonOutput(new CommonOutPut(reSetVaultSetting, ret));
        if(callBackRet == 1) {
            return reSetVaultSetting(oldPassword, password, tips);
        }
        return ret;
    }

    @Override
    public DMVaultPwTips getPwTips() {
        DMVaultPwTips ret = nativeGetPwTips();
        int callBackRet = commonOutput(new CommonOutPut(getPwTips, ret.errorCode));
        if(callBackRet == 1) {
            return getPwTips();
        }
        return ret;
    }

    @Override
    public DMIsOpeningVault isOpeningVault() {
        DMIsOpeningVault ret = nativeIsOpeningVault();
        int callBackRet = commonOutput(new CommonOutPut(isOpeningVault, ret.errorCode));
        if(callBackRet == 1) {
            return isOpeningVault();
        }
        return ret;
    }


    @Override
    public DMOpenVault openVault(String password, String tips) {
        DMOpenVault ret = nativeOpenVault(password, tips);
        if(ret != null) {
            int callBackRet = commonOutput(new CommonOutPut(openVault, ret.errorCode));
            if(callBackRet == 1) {
                return openVault(password, tips);
            }else if(ret.errorCode == 0) {
                if(ret.token != null) {
                    this.token = ret.token;
                }
            }
        }
        return ret;
    }

    @Override
    public DMLoginVault loginVault(String password) {
        DMLoginVault dMLoginVault = nativeLoginVault(password);
        int callBackRet = dMLoginVault == null ? 0 : commonOutput(new CommonOutPut(loginVault, dMLoginVault.errorCode));
        if(callBackRet == 1) {
            return loginVault(password);
        }else if(dMLoginVault != null) {
            if(dMLoginVault.errorCode == 0) {
                if(dMLoginVault.token != null) {
                    this.token = dMLoginVault.token;
                }
            }
        }
        return dMLoginVault;
    }

    @Override
    public int logoutVault() {
        return nativeLogoutVault();
    }

    @Override
    public DMVaultPath getVaultPath() {
        DMVaultPath ret = nativeGetVaultPath();
        int callBackRet = commonOutput(new CommonOutPut(getVaultPath, ret.errorCode));
        if(callBackRet == 1) {
            return getVaultPath();
        }
        return ret;
    }

    /**
     * 加密文件
     * @param task 加密文件存放对象
     */
    @Override
    public int encryptFile(DMVaultEncrypt task) {
        mVaultEncryptMap.put(task.getUid(), task);
        int ret = nativeEncryptFile(task.srcPath, task.getUid());
        mVaultEncryptMap.remove(task.getUid());
        int callBackRet = commonOutput(new CommonOutPut(encryptFile, ret));
        if(callBackRet == 1) {
            return encryptFile(task);
        }
        return ret;
    }
    /**
     * Cancels by uid only; encryptFile removes its own map entry when its native call returns.
     */
    public int encryptCancel(DMVaultEncrypt task) {
        int ret = nativeEncryptTaskCancel(task.getUid());
        int callBackRet = commonOutput(new CommonOutPut(encryptCancel, ret));
        if(callBackRet == 1) {
            return encryptCancel(task);
        }
        return ret;
    }

    /**
     * 文件解密
     */
    @Override
    public int decryptFile(DMVaultDecrypt task) {
        mVaultDecryptMap.put(task.getUid(), task);
        int ret = nativeDecryptFile(task.srcPath, task.desPath, task.getUid());
        mVaultDecryptMap.remove(task.getUid());
        int callBackRet = commonOutput(new CommonOutPut(decryptFile, ret));
        if(callBackRet == 1) {
            return decryptFile(task);
        }
        return ret;
    }

    @Deprecated
    @Override
    public int encryptFileDelete(String srcPath) {
        int ret = nativeEncryptFileDelete1(srcPath);
        int callBackRet = commonOutput(new CommonOutPut(encryptFileDelete, ret));
        if(callBackRet == 1) {
            return encryptFileDelete(srcPath);
        }
        return ret;
    }

    @Override
    public int encryptFileDelete(DMMultiDelete task) {
        mMultiDeleteMap.put(task.getUid(), task);
        int size = task.getSrcPaths().size();
        String[] files = new String[size];
        for(int i = 0; i < size; i ++) {
            files[i] = task.getSrcPaths().get(i).mPath;
        }
        int ret = nativeEncryptFileDelete(files, task.getUid());
        mMultiDeleteMap.remove(task.getUid());
        int callBackRet = commonOutput(new CommonOutPut(encryptFileDelete, ret));
        if(callBackRet == 1) {
            return encryptFileDelete(task);
        }
        return ret;
    }

    @Override
    public DMFilePage getEncryptFileListByPage(String path, int pageNum, int count, int sortType) {
        DMFilePage ret = nativeGetEncryptFileListByPage(path, pageNum, count, sortType);
        int callBackRet = commonOutput(new CommonOutPut(getEncryptFileListByPage, ret.errorCode));
        Log.d(TAG, "getEncryptFileListByPage callBackRet : " + ret.errorCode);
        if(callBackRet == 1) {
            return getEncryptFileListByPage(path, pageNum, count, sortType);
        }
        return ret;
    }

    @Override
    public DMEncryptFileIsExit encryptFileIsExits(String srcPath) {
        DMEncryptFileIsExit ret = nativeEncryptFileIsExits(srcPath);
        int callBackRet = commonOutput(new CommonOutPut(encryptFileIsExits, ret.errorCode));
        if(callBackRet == 1) {
            return encryptFileIsExits(srcPath);
        }
        return ret;
    }

    @Override
    public boolean vaultResetBySafeCode(String pin) {
        return nativeVaultResetBySafeCode(pin);
    }


    /**
     * Retries like the other getters; the returned object carries the native error code.
     */
    public DMBTEnabled getBTEnabledStatus() {
        DMBTEnabled dmbtEnabled = nativeGetBTEnabled();
        int callBackRet = commonOutput(new CommonOutPut(getBTEnabled, dmbtEnabled.errorCode));
        if(callBackRet == 1) {
            dmbtEnabled = getBTEnabledStatus();
        }
        return dmbtEnabled;
    }


    /**
     * Passes the status to native and returns its code without reporting it.
     */
    public int setBTEnabledStatus(int status) {
        return nativeSetBTEnabled(status);
    }


    /**
     * The int status is narrowed to a 16-bit char, so values 0 to 65535 reach native unchanged.
     * The result wraps the native code with the status the caller asked for, not one read back
     * from the device.
     */
    public DMDbScanStatusEnable setDbScanEnable(int status) {
        int ret = nativeSetDbScanEnable((char)status);
        int callBackRet = commonOutput(new CommonOutPut(setDbScan, ret));
        if(callBackRet == 1) {
            return setDbScanEnable(status);
        }
        return new DMDbScanStatusEnable(ret, status);
    }


    /**
     * Retries under the getDbScan id; the returned object is the native one, not a new wrapper.
     */
    public DMDbScanStatusEnable getDbScanEnable() {
        DMDbScanStatusEnable ret = nativeGetDbScanEnable();
        int callBackRet = commonOutput(new CommonOutPut(getDbScan, ret.errorCode));
        if(callBackRet == 1) {
            return getDbScanEnable();
        }
        return ret;
    }

    /**
     * Reports the code to the session listener but returns the native code whatever it answers;
     * the same holds for the enable and token setters below.
     */
    public int getVerysyncEnabled() {
        int ret = nativeGetVerysyncEnabled();
        int callBackRet = commonOutput(new CommonOutPut(getVerysync, ret));
        if(callBackRet == 1) {
        }
        return ret;
    }

    public int setVerysyncEnabled(int enable) {
        int ret = nativeSetVerysyncEnabled(enable);
        int callBackRet = commonOutput(new CommonOutPut(setVerysync, ret));
        if(callBackRet == 1) {
        }
        return ret;
    }



    public int getBaiduNetDiskEnabled() {
        int ret = nativeGetBaiduNetDiskEnabled();
        int callBackRet = commonOutput(new CommonOutPut(getBaiduEnabled, ret));
        if(callBackRet == 1) {
        }
        return ret;
    }

    public int setBaiduNetDiskEnabled(int enable) {
        int ret = nativeSetBaiduNetDiskEnabled(enable);
        int callBackRet = commonOutput(new CommonOutPut(setBaiduEnabled, ret));
        if(callBackRet == 1) {
        }
        return ret;
    }

    /**
     * Both getters return the native string directly, with no error reporting.
     */
    public String getBaiduNetDiskAccessToken() {
        String token = nativeGetBaiduNetDiskAccessToken();
        return token;
    }

    public String getBaiduNetDiskDeviceId() {
        String deviceId = nativeGetBaiduNetDiskDeviceId();
        return deviceId;
    }

    public int setBaiduNetDiskAccessTokenAndDeviceId(String accessToken, String deviceId) {
        int ret = nativeSetBaiduNetDiskAccessTokenAndDeviceId(accessToken, deviceId);
        int callBackRet = commonOutput(new CommonOutPut(setAccessToken, ret));
        if(callBackRet == 1) {
        }
        return ret;
    }

    public int setBaiduNetDiskAccessTokenAndDeviceIdAndRefreshToken(String accessToken, String deviceId,String refreshToken) {
        int ret = nativeSetBaiduNetDiskAccessTokenAndDeviceIdAndRefreshToken(accessToken, deviceId,refreshToken);
        int callBackRet = commonOutput(new CommonOutPut(setAccessToken, ret));
        if(callBackRet == 1) {
        }
        return ret;
    }

    /**
     * Returned straight from native, without going through commonOutput.
     */
    public BaiduNasStorage getDeviceQuota() {
        BaiduNasStorage ret = nativeGetDeviceQuota();
        return ret;
    }

    public DMClients getConnectedClient(){
        // Returned straight from native, without going through commonOutput.
        return nativeGetConnectedClient();
    }
    /**
     * pc客户端授权登录初始化
     * @param appId {@link String}
     * @param appKey {@link String}
     */
    @Override
    public int pcAuthLoginInit(String appId, String appKey) {
        return nativePcAuthLoginInit(appId, appKey);
    }

    /**
    * pc客户端授权登录接口
    * @param authUrl {@link String}
    * @param authCode {@link String}
    */
    @Override
    public int pcAuthLogin(String authUrl, String authCode) {
        return nativePcAuthLogin(authUrl, authCode);
    }

    /**
    * pc客户端获取登录信息
    * @param authUrl {@link String}
    * @return {@link com.zenribex.dmsdk.model.DMPCLoginInfo}
    */
    @Override
    public DMPCLoginInfo getPcLoginInfo(String authUrl) {
        return nativeGetPcLoginInfo(authUrl);
    }

    /**
     * 升级固件检查
     */
    @Override
    public DMOTAV2 checkNewFwV2(int language, String ip) {
        return nativeCheckNewFwV2(language, ip);
    }

    /**
     * Reports under the getFileListByPage operation id and keeps the page whatever its errorCode;
     * only a null page skips reporting.
     */
    public DMFilePage getCompressedFileList (String curpath, String archive, String path, String pwd) {
        DMFilePage page = nativeGetCompressedFileList(curpath, archive, path, pwd);
        if(page != null) {
            int callBackRet = commonOutput(new CommonOutPut(getFileListByPage, page.errorCode));
            if(callBackRet == 1) {
                page = getCompressedFileList(curpath, archive, path, pwd);
            }
        }
        return page;
    }

    /**
     * Each selected entry path has every occurrence of the archive path removed before it goes to
     * native. Example: archive "/a/x.zip" and entry "/a/x.zip/dir/f.txt" give "/dir/f.txt".
     * Progress arrives through the six-argument type-3 callback while the map entry exists.
     */
    public int decompressionFile(DMMultiDecompression task) {
        mMultiDecompressionMap.put(task.getUid(), task);
        int size = task.getSrcPaths().size();
        String[] files = new String[size];
        for(int i = 0; i < size; i ++) {
            files[i] = task.getSrcPaths().get(i).mPath.replace(task.getArchivePath(), "");
        }
        int ret = nativeDecompressionFile(task.getArchivePath(), task.getDesPath(), task.getPwd(), files, task.getUid());
        mMultiDecompressionMap.remove(task.getUid());
        int callBackRet = commonOutput(new CommonOutPut(decompressionFile, ret));
        if(callBackRet == 1) {
            ret = decompressionFile(task);
            return ret;
        }
        return ret;
    }

    /**
     * A null or empty password is sent to native as null, so "" is never passed as a password.
     * Progress arrives through the seven-argument type-3 callback.
     */
    public int compressFile(DMCompress task) {
        mCompressMap.put(task.getUid(), task);
        int size = task.getSrcPaths().size();
        String[] files = new String[size];
        for(int i = 0; i < size; i ++) {
            files[i] = task.getSrcPaths().get(i).mPath;
        }
        int ret = -1;
        if(TextUtils.isEmpty(task.getPwd())) {
            ret = nativeCompressFile(task.getDesPath(), null, files, task.getUid());
        } else {
            ret = nativeCompressFile(task.getDesPath(), task.getPwd(), files, task.getUid());
        }
        mCompressMap.remove(task.getUid());
        int callBackRet = commonOutput(new CommonOutPut(compressFile, ret));
        if(callBackRet == 1) {
            ret = compressFile(task);
            return ret;
        }
        return ret;
    }

    /**
     * Cancels by uid only and leaves mMultiDecompressionMap unchanged.
     */
    public int decompressionCancel(DMMultiDecompression task) {
        int ret = nativeDecTaskCancel(task.getUid());
        int callBackRet = commonOutput(new CommonOutPut(decompressionCancel, ret));
        if(callBackRet == 1) {
            ret = decompressionCancel(task);
            return ret;
        }
        return ret;
    }
    /**
     * Calls nativeDecTaskCancel with the compress task's uid, the same native call
     * decompressionCancel uses, and reports under the compressCancel id.
     */
    public int compressCancel(DMCompress task) {

        int ret = nativeDecTaskCancel(task.getUid());
        int callBackRet = commonOutput(new CommonOutPut(compressCancel, ret));
        if(callBackRet == 1) {
            ret = compressCancel(task);
            return ret;
        }
        return ret;
    }
    /**
     * The caller supplies the uid; it is not stored in any progress map here.
     */
    public int fixDisk(String path, int uid) {
        int ret = nativeFixDisk(path, uid);
        int callBackRet = commonOutput(new CommonOutPut(diskFix, ret));
        if(callBackRet == 1) {
            return fixDisk(path, uid);
        }
        return ret;
    }


    public int setDiskEject(String path) {
        int ret = nativeSetDiskEject(path);
        int callBackRet = commonOutput(new CommonOutPut(diskEject, ret));
        if(callBackRet == 1) {
            return setDiskEject(path);
        }
        return ret;
    }

    /**
     * Builds a path array from the source files in order and sends it with the destination path.
     */
    public int baiduUploadTask(DMBaidu task) {
        int size = task.getSrcFiles().size();
        String[] s = new String[size];
        for(int i = 0; i < size; i++) {
            s[i] = task.getSrcFiles().get(i).getPath();
        }
        int ret = nativeBaiduUpload(task.getDesPath(), s);
        int callBackRet = commonOutput(new CommonOutPut(baiduUpload, ret));
        if(callBackRet == 1) {
            return baiduUploadTask(task);
        }
        return ret;
    }
    /**
     * Passes the DMBaiduFile list itself to native rather than a path array.
     */
    public int baiduDownloadTask(DMBaidu task) {
        int size = task.getSrcFiles().size();
        String[] s = new String[size];
        for(int i = 0; i < size; i++) {
            s[i] = task.getSrcFiles().get(i).getPath();
        }
        int ret = nativeBaiduDownload(task.getDesPath(),task.getSrcFiles());
        int callBackRet = commonOutput(new CommonOutPut(baiduDownload, ret));
        if(callBackRet == 1) {
            return baiduDownloadTask(task);
        }
        return ret;
    }
    /**
     * The first list element carries the error code. A first element with an empty name makes the
     * method return null. Otherwise, including a null or empty list, it returns info with the list
     * as received and errorCode 0, even after a non-retry error.
     */
    public DMBaiduTaskInfo getBaiduTaskInfo(int type) {
        DMBaiduTaskInfo info = new DMBaiduTaskInfo();
        List<DMBaiduTaskList> taskLists = nativeGetBaiduTaskList(type);
        if(taskLists != null && taskLists.size() > 0) {
            int callBackRet = commonOutput(new CommonOutPut(baiduTaskStatus, taskLists.get(0).getErr()));
            if(callBackRet == 1) {
                info = getBaiduTaskInfo(type);
                return info;
            }
            if(TextUtils.isEmpty(taskLists.get(0).getName())) {
                return null;
            }
        }
        info.setTaskLists(taskLists);
        info.setErrorCode(0);
        return info;
    }

    /**
     * Type and action are narrowed to char for native; values above 65535 would wrap.
     */
    public int operateBaiduTask(DMBaiduTask task) {
        int ret = nativeOperateBaiduTask((char)task.getType(), (char)task.getAction(), task.getTaskLists());
        int callBackRet = commonOutput(new CommonOutPut(baiduTask, ret));
        if(callBackRet == 1) {
            return operateBaiduTask(task);
        }
        return ret;
    }


    /**
     * Native
     */

    // SDK基础接口
    private native int nativeStartService2(String ip, String cachePath, String[] prefix);

    private native int nativeStartService(String ip);

    private native int nativeBindDevice(String id, String key);

    private native int nativeUnbindDevice(String id, String key);

    private native int nativeStopService();

    private native boolean nativeSetEnable(boolean flag);

    private native DMBindDevice[] nativeGetBindDevices();

    private native DMP2pKey nativeGetRemoteKey();

    private native int nativeConnectDevice(String ip, String deviceName, String deviceImei, int port);

    private native int nativeDisConnectDevice();

    private native int nativeGetDeviceConnectState(String ip);

    private native String nativeGetVersion();

    private native PrivateVersion nativeGetPrivateVersion();

    private native DMDevice[] nativeGetDevices();

    private native DMClients nativeGetConnectedClient();

    // 文件操作接口
    private native DMFilePage nativeGetFileListByPage(String path, int Offset, int count, int sort_type);

    private native int nativeCreateDir(String path);

    private native int nativeRename(String src, String des);

    /**
     * The uid passed to each task native matches the key under which the Java task was put into
     * its map, which the progress callbacks use to find it.
     */
    private native int nativeDeleteWithCallBack(String srcPath, int uid);

    private native int nativeDownload(String srcPath, String desPath, int uid);

    private native int nativeUpload(String srcPath, String desPath, int uid);

    /**
     * The stream objects are handed to native as they are; closing them stays with the caller.
     */
    private native int nativeStreamDownload(String srcPath, OutputStream destinationOutput, int uid);

    private native int nativeStreamUpload(InputStream sourceInput, String desPath, int uid, long size, long modtime);

    private native int nativeCopy(String srcPath, String desPath, int uid);
    private native int nativeCopyTaskCancel(int uid);

    private native int nativeMove(int uid, String srcPath, String desPath);
    private native int nativeMoveTaskCancel(int uid);


    private native DMWifiSetting nativeGetWifiSetting();

    private native int nativeIsExisted(String path);

    //判断是否接入互联网
    private native int nativeGetInternetStatus();

    private native int nativeLogin(int type, String username, String password);

    private native int nativeLogout();

    private native int nativeRegister(int type, String username, String password);

    private native DMFilePage nativeGetFileListByTypeAndPage(int type, int startOffset, int count, int mSortType);

    private native DMFilePage nativeGetDirListByType(int type);

    private native DMFilePage nativeGetFileListInDirByType(int type, String path, int offset);

    private native DMFilePage nativeGetFileListInDirByTypeAndPage(int type, String path, int startOffset, int count, int mSortType);

    private native DMFunctionlist nativeGetSupportFunction();

    //备份文件接口

    private native DMBindInfo nativeGetBindInfo();

    private native int nativeBindBackupDisk(String id);

    //备份文件
    private native int nativeIsFileBackUped(String fileUuid);

    private native int nativeBackup(String fileUuid, String fileDir, String filePath, int uid);

    private native int nativeStreamBackup(InputStream sourceStream, int uid, String fileUuid, long fileSize, long modifyTime, String fileDir, String filePath);

    private native DMFilterBackupFiles nativefilterBackupFiles(String[] files);

    private native DMAlbum nativeGetAlbumList();

    private native DMAlbum nativeGetAlbumListByPage(int type, int startOffset, int count, int mSortType);

    private native int nativeDownloadFW();

    private native int nativeCancelDownloadFW();

    private native int nativeUpgradeFW(int uid); //升级

    private native DMUpgradeFWV2 nativeUpgradeFWV2(int uid,String ip); //版本升级

    /**
     * Receives the listener object itself, unlike nativeUpgradeFW, which gets only a uid.
     */
    private native int nativeOTAV2Progress(FwUpgradeListener listenter,String ip); //获取升级进度

    private native DMOTA nativeCheckNewFw();

    private native DMOTAV2 nativeCheckNewFwV2(int language, String ip);

    private native int nativeForgetRemoteAp(String mac, String ssid);

    private native DMStorageInfo nativeGetStorageInfo();

    private native int nativeDeleteFileListInDirByType(int type, String path);

    private native int nativeSyncSystem();

    private native int naticeSafetyUnmountDisk();

    private native int nativeGetSafetyUnmountDisk();

    private native int nativeGetPasswordState();

    private native int nativeSetPassword(String password);

    private native int nativeModifyPassword(String oldPwd, String newPwd);

    private native int nativeSearch(String searchText, String path, int uid);

    private native int nativeGetFileSortType();

    private native int nativeSetFileSortType(int type);

    private native int nativeGetFileSortOrder();

    private native int nativeSetFileSortOrder(int order);

    private native int nativeAddHiddenAP(String ssid, String password);

    private native DMPower nativeGetPowerInfo();

    private native DMAP[] nativeGetRemoteAPList();

    private native int nativeGetShowHideFiles();

    private native int nativeSetShowHideFiles(int visible);

    private native int nativeSetFileHide(String path, int visible);

    private native int nativeGetMountPcEnable();

    private native int nativeSetMountPcEnable(int disable);

    private native int nativeSetAlbumHide(String path, int visible);

    private native int nativeGetClientStatus();

    private native int nativeSetClientStatus(int disable);

    private native int nativeSetDeviceWifiSeting(DMWifiSetting setting);

    private native int nativeGetVersionFlag();

    private native DMFWVersion nativeGetFWVersion();

    private native int nativeSyncTime(String time_str, String zone_str);

    private native int nativeMultiDelete(String[] srcPaths, int uid);

    private native boolean nativeVaultResetBySafeCode(String pin);

    private native int nativeEncryptTaskCancel(int uid);
    private native int nativeDelTaskCancel(int uid);

    private native DMRemoteAP nativeGetRemoteAP();

    private native ConnectMode nativeGetConnectMode();

    private native WiredInfo nativeGetWiredInfo();

    private native int nativeSetRemoteAP(DMRemoteAP remoteAP);

    private native int nativeSetWiredInfo(int dhcp);

    private native DMIsEmptyVault nativeIsEmptyVault();

    private native int nativeCloseVault(String password);

    private native int nativeReSetVaultSetting(String oldPassword, String password, String tips);

    private native DMIsOpeningVault nativeIsOpeningVault();

    private native int nativeFormatDisk();

    private native DMReboot nativeRebootAirDisk();

    private native DMVaultPwTips nativeGetPwTips();

    private native DMVaultPath nativeGetVaultPath();

    private native DMToken nativeGetToken(String appName, String password, String deviceName, String deviceImei);

    private native int nativeEncryptFile(String srcPath, int uid);

    private native int nativeDecryptFile(String srcPath, String desPath, int uid);

    private native  DMOpenVault nativeOpenVault(String password, String tips);
    private native int nativeLogoutVault();

    private native int nativeEncryptFileDelete1(String srcPath);

    private native int nativeEncryptFileDelete(String[] srcPath, int uid);

    private native DMFilePage nativeGetEncryptFileListByPage(String rootpath, int startIndex, int count, int sortType);

    private native DMEncryptFileIsExit nativeEncryptFileIsExits(String srcPath);

    private native DMLoginVault nativeLoginVault(String password);
    private native int nativeLoginDevice(String appName, String password, String deviceName, String deviceImei);

    // samba相关

    private native int nativeSetSambaInfo(DMSetSambaInfo info);

    private native DMSambaInfo nativeGetSambaInfo();


    // DB扫描相关

    private native DMDbScanStatus nativeGetDbScanStatus();


    private native DMDbScanStatusEnable nativeGetDbScanEnable();


    /**
     * Takes a char, which is why setDbScanEnable narrows its int status.
     */
    private native int nativeSetDbScanEnable(char  status);

    private native int nativeGetVerysyncEnabled();

    private native int nativeSetVerysyncEnabled(int status);


    private native int nativeGetBaiduNetDiskEnabled();

    private native int nativeSetBaiduNetDiskEnabled(int enabled);

    private native String nativeGetBaiduNetDiskAccessToken();

    private native String nativeGetBaiduNetDiskDeviceId();

    private native int nativeSetBaiduNetDiskAccessTokenAndDeviceId(String access_token,String device_id);
    private native int nativeSetBaiduNetDiskAccessTokenAndDeviceIdAndRefreshToken(String access_token,String device_id,String strRefreshToken);
    private native BaiduNasStorage nativeGetDeviceQuota();

    private native int nativePcAuthLoginInit(String appId, String appKey);

    private native int nativePcAuthLogin(String authUrl, String authCode);

    private native DMPCLoginInfo nativeGetPcLoginInfo(String authUrl);

    private native DMFilePage nativeGetCompressedFileList (String curpath, String archive, String path, String pwd);
    private native int nativeDecompressionFile(String archivePath, String desPath, String pwd, String[] files, int uid);
    private native int nativeCompressFile(String desPath, String pwd, String[] files, int uid);

    private native int nativeFixDisk(String path, int uid);

    private native int nativeDecTaskCancel(int uid);

    private native int nativeSetDiskEject(String path);

    private native int nativeBaiduUpload(String desPath, String[] srcPaths);
    /**
     * Receives the Java List of DMBaidu.DMBaiduFile directly, not a String array like
     * nativeBaiduUpload.
     */
    private native int nativeBaiduDownload(String desPath, List<DMBaidu.DMBaiduFile> srcPaths);
    private native List<DMBaiduTaskList> nativeGetBaiduTaskList(int type);
    /**
     * Type and action arrive as char; the task list is the one carried by the DMBaiduTask.
     */
    private native int nativeOperateBaiduTask(char get_type, char get_action, List<DMBaiduTaskList> vales);

    private native DMBTEnabled nativeGetBTEnabled();

    private native int nativeSetBTEnabled(int status);

    private native DMThunderInfo nativeGetThunderInfo();

    private native int nativeSetThunderInfo(DMThunderInfo info);
}
