package com.zenribex.dmsdk.api;

import android.content.Context;

import com.zenribex.dmsdk.model.CommonOutPut;
import com.zenribex.dmsdk.model.DMDbScanStatus;
import com.zenribex.dmsdk.model.DMDevice;
import com.zenribex.dmsdk.model.DMFunctionlist;
import com.zenribex.dmsdk.model.DMOTA;
import com.zenribex.dmsdk.model.DMOTAV2;
import com.zenribex.dmsdk.model.DMPCLoginInfo;
import com.zenribex.dmsdk.model.DMReboot;
import com.zenribex.dmsdk.model.DMSambaInfo;
import com.zenribex.dmsdk.model.DMSetSambaInfo;
import com.zenribex.dmsdk.model.DMToken;
import com.zenribex.dmsdk.model.DMUpgrade;
import com.zenribex.dmsdk.model.DMUpgradeFWV2;

import java.util.List;

/**
 * DMSDK 接口
 *
 */

public interface IDMSdk extends IFileManager, IRouterManager, IBackupManager, IVaultManager, IP2pSdk {

    /**
     * 返回 SDK 版本号
     *
     * @return 版本号
     */
    String getVersion();

    /**
     * 获取私有版本号
     *
     * @return
     */
    String getPrivateVersion();

    /**
     * Returns a String, while getVersionFlag returns an int region code.
     */
    String getFWVersion();

    /**
     * 获取区域代码
     *
     * @return 区域代码
     */
    int getVersionFlag();

    /**
     * 注册底层服务
     *
     * @param context 应用上下文
     * @return error code
     */
    int startPrivateService(Context context);

    /**
     * 停止底层服务
     *
     * @return error code
     */
    int stopPrivateService();

    /**
     * 获取该设备支持的功能
     *
     * @return 支持的功能列表
     */
    DMFunctionlist getSupportFunction();

    /**
     * 修改设备的密码
     *
     * @param oldMd5 旧密码的Md5
     * @param newMd5 新密码的Md5
     * @return error code
     */
    int modifyPassword(String oldMd5, String newMd5);

    /**
     * 设置设备密码
     *
     * @param md5 设备密码的Md5
     * @return error code
     */
    int setPassword(String md5);

    /**
     * 获取设置过的密码状态
     *
     * @return 密码状态值
     */
    int getPasswordState();

    /**
     * 获取设备的固件升级信息
     *
     * @return 设备固件信息结构体
     */
    DMOTA checkNewFw();

    /**
     * 获取已停产设备的固件升级信息
     *
     * @return
     */
    DMOTAV2 checkNewFwV2(int firmwareVersion,String hardwareVersion);

    /**
     * 升级固件
     *
     * @param upgrade 升级固件请求模型
     * @return
     */
    @Deprecated
    int upgradeFW(DMUpgrade upgrade);

    /**
     * 升级已停产设备
     *
     * @param upgrade
     * @return
     */
    DMUpgradeFWV2 upgradeFWV2(DMUpgrade upgrade, String hardwareVersion);

    /**
     * 下载固件升级包完成进度接口
     */
    interface FwDownloadListener {
        /**
         * Called with the total package size and the bytes downloaded so far. Both are long, so
         * sizes above 2 GB still fit.
         */
        void onProgressChange(long totalFileSize, long currentDownloadedFileSize);
    }

    /**
     * 固件升级完成进度接口
     */
    interface FwUpgradeListener {
        /**
         * Unlike FwDownloadListener, this callback returns an int, so every implementation must
         * return a value on each call.
         */
        int onProgressChange(long total, long current);
    }

    /**
     * 注册停产设备升级进度接口
     * @param listener 进度接口
     * @param hardwareVersion 设备硬件版本号
     * @return error code
     */
    int registerOTAV2ProgressListenter(FwUpgradeListener listener, String hardwareVersion);

    /**
     * 下载固件升级包
     *
     * @param listener 进度回调函数
     * @return error code
     */
    int downloadFw(FwDownloadListener listener);

    /**
     * 取消下载固件包
     *
     * @return error code
     */
    int cancelDownloadFw();

    /**
     * 设置SAMBA共享
     *
     * @param info 共享控制
     * @return error code
     */
    int setSambaInfo(DMSetSambaInfo info);

    /**
     * 获取SAMBA共享状态
     *
     * @return 共享状态
     */
    DMSambaInfo getSambaInfo();

    /**
     * 连接设备
     *
     * @param ssid     SSID
     * @param password 密码
     * @return error code
     */
    int connectDevice(String ssid, String password, String bssid, int mode);

    /**
     * 断开连接设备
     *
     * @return error code
     */
    int disConnectDevice();

    /**
     * 登录设备，不能访问需要登陆密码的设备账户带设置时调用这个接口
     *
     * @param userName 输入的用户名
     * @param password 输入的密码
     * @return error code
     */
    int loginDevice(String userName, String password, String deviceUid);

    /**
     * 查询登录状态
     *
     * @return true 设备已挂载登陆， false 没有挂载登陆
     */
    boolean isDeviceConnected(String deviceID);

    /**
     * 获取之前连接过的设备列表
     *
     * @return DMDevice 数组
     */
    List<DMDevice> getDevices();

    /**
     * 格式化硬盘
     *
     * @return error code
     */
    int formatDisk();

    /**
     * 重启设备
     *
     * @return 重启结果
     */
    DMReboot rebootAirDisk();

    /**
     * 远程命令
     *
     * @param commonOutput 远程命令请求模型
     * @return error code
     */
    int commonOutput(CommonOutPut commonOutput);

    /**
     * 同步时间
     *
     * @return error code
     */
    int syncTime();

    /**
     * The socket URL and port are both passed as strings, so no numeric range check happens at
     * this interface.
     */
    DMToken getToken(String socketurl, String socketport, String key);

    /**
     * Looks up PC login information by name; the outcome is carried in the returned DMPCLoginInfo.
     */
    DMPCLoginInfo getPcLoginInfo(String name);

    /**
     * Takes the same name and key pair as pcAuthLoginInit and also reports its outcome as an int.
     */
    int pcAuthLogin(String name, String key);

    /**
     * Same signature as pcAuthLogin; callers pass an identical name and key to both.
     */
    int pcAuthLoginInit(String name, String key);

    /**
     * errorCode and status come back together in one object, so check errorCode before trusting
     * status.
     */
    DMDbScanStatus getDbScanStatus();

}
