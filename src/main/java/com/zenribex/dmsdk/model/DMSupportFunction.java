/*
 * Answers whether a feature is supported by testing single bits of an integer capability mask,
 * with one static check per feature. Each check shifts the mask right by the feature's bit index
 * and compares the low bit with 1. For example, mask 262161 (bits 0, 4 and 18) makes
 * isSupportPower, isSupportBackup and isSupportVault return true. Two guards are used: the earlier
 * checks reject only -1, the unknown value, while the later ones reject every negative mask.
 * isSupportPaging reads its bit inverted, and isSupportFileHide ignores the mask.
 */
package com.zenribex.dmsdk.model;

/**
 * 公共功能是否支持
 */
public class DMSupportFunction {

    /**
     * -1 has every bit set, so without this guard each shift-and-mask check would report the
     * feature as supported.
     */
    final static private int SUPPORT_BIT_UNKNOW = -1;
    /**
     * Compared with (mask >> bit) & 1, which can only be 0 or 1.
     */
    final static private int SUPPORT_BIT_YES = 1;

    private static int FUNCTION_BIT_POWER = 0;
    private static int FUNCTION_BIT_WIFI = 1;
    private static int FUNCTION_BIT_REMOTE = 2;
    private static int FUNCTION_BIT_CLASSIFY = 3;
    private static int FUNCTION_BIT_BACKUP = 4;
    private static int FUNCTION_BIT_COPYTO = 5;

    /**
     * 单连接：需求邏輯要反 (是代表「不支持分頁」，而不是「支持分頁」)
     */
    private static int FUNCTION_BIT_PAGING = 6;
    private static int FUNCTION_BIT_SAFEEXIT = 7;
    private static int FUNCTION_BIT_SETPASSWORD = 8;
    private static int FUNCTION_BIT_DELETE_ASYNC = 9;
    private static int FUNCTION_BIT_SEARCH = 10;


    /**
     * 是否有隐藏文件功能
     */
    private static int FUNCTION_BIT_HIDDEN_FILE = 12;

    private static int FUNCTION_BIT_HIDDEN_AP = 13;
    private static int FUNCTION_BIT_CONTROL_MOUNT = 14;
    private static int FUNCTION_BIT_REMOTE_IP = 15;
    private static int FUNCTION_BIT_ADVANCESETTING = 16;
    private static int FUNCTION_BIT_MULTIDELETE = 17;
    private static int FUNCTION_BIT_VAULT = 18;
    private static int FUNCTION_BIT_REMOTE_ACCESS = 19;
    private static int FUNCTION_BIT_WIRED_ACCESS = 20;
    private static int FUNCTION_BIT_RESTART = 21;

    /**
     * 是否支持ap的ota v2版本
     */
    private static int FUNCTION_BIT_OTAV2 = 22;

    /**
     * 是否支持下载相关功能：迅雷下载,bt
     */
    private static int FUNCTION_BIT_BT = 23;

    /**
     * 是否支持加密空间v3版本的功能：
     * * 修改密码, 相簿自动备份，等接口需要根据 GETINFO 支持的功能判断是否调用
     */
    private static int FUNCTION_ENCRPYT_SPACE_V3 = 24;

    /**
     * 是否支持将数据库缓存到SD卡上
     */
    private static int FUNCTION_DB_SCAN_ENABLE = 25;

    /**
     * 是否支持verysync
     */
    private static int FUNCTION_VERYSYNC = 26;

    /**
     * 是否支持百度网盘
     */
    private static int FUNCTION_BAIDUNETDISK = 27;

    /**
     * 是否支持ap作为客户端，连另一个ap
     */
    private static int FUNCTION_CONNECT_CLIENT = 28;

    /**
     * 是否支持文件移动功能
     */
    private static int FUNCTION_MOVETO = 29;

    /**
     * 是否支持文件修复和强制卸载功能
     */
    private static int FUNCTION_REPAIR_AND_EJECT = 30;

    /**
     * 是否支持云解压功能
     */
    private static int FUNCTION_DECOMPRESS = 0;

    /**
     * 是否支持迅雷下载功能
     */
    private static int FUNCTION_XUNLEI_DOWNLOAD = 1;

    /**
     * 是否支持百度网盘2.0
     */
    private static int FUNCTION_BAIDU_NETDISK2 = 2;

    /**
     * 是否支持迅雷离线下载功能
     */
    private static int FUNCTION_THUNDER = 1;


    /**
     * 是否支持电池电量
     * @param function 功能ID
     * @return
     */
    public static boolean isSupportPower(int function){
        // Only -1 is rejected, so another negative mask is still tested bit by bit. For -2, bit 0
        // is 0, so this returns false, while isSupportWifi (bit 1) returns true.
        if (function == SUPPORT_BIT_UNKNOW) return false;
        return ((function >> FUNCTION_BIT_POWER) & 1) == SUPPORT_BIT_YES;
    }

    public static boolean isSupportWifi(int function){
        if (function == SUPPORT_BIT_UNKNOW) return false;
        return ((function >> FUNCTION_BIT_WIFI) & 1) == SUPPORT_BIT_YES;
    }

    /**
     * 是否支持远程AP修改SSID和密码
     * @return
     */
    public static boolean isSupportRemoteAP(int function){
        if (function == SUPPORT_BIT_UNKNOW) return false;
        return ((function >> FUNCTION_BIT_REMOTE) & 1) == SUPPORT_BIT_YES;
    }

    /**
     * 是否支持有线模式
     * @return
     */
    public static boolean isSupportWired(int function){
        // Bit 20 uses the -1 guard, unlike bits 19 and 21 below, so a negative mask other than -1
        // can still return true here; -2 has bit 20 set and passes.
        if (function == SUPPORT_BIT_UNKNOW) return false;
        return ((function >> FUNCTION_BIT_WIRED_ACCESS) & 1) == SUPPORT_BIT_YES;
    }

    public static boolean isSupportClassify(int function){
        if (function == SUPPORT_BIT_UNKNOW) return false;
        return ((function >> FUNCTION_BIT_CLASSIFY) & 1) == SUPPORT_BIT_YES;
    }

    public static boolean isSupportBackup(int function){
        if (function == SUPPORT_BIT_UNKNOW) return false;
        return ((function >> FUNCTION_BIT_BACKUP) & 1) == SUPPORT_BIT_YES;
    }

    public static boolean isSupportCopyto(int function){
        if (function == SUPPORT_BIT_UNKNOW) return false;
        return ((function >> FUNCTION_BIT_COPYTO) & 1) == SUPPORT_BIT_YES;
    }


    /**
     * Inverted: bit 6 set means paging is not supported. Mask 64 returns false and mask 0 returns
     * true, but -1 returns false through the guard before the inversion.
     */
    public static boolean isSupportPaging(int function){
        if (function == SUPPORT_BIT_UNKNOW) return false;
        return !(((function >> FUNCTION_BIT_PAGING) & 1) == SUPPORT_BIT_YES);
    }

    /**
     * 是否支持安全退出
     * @return
     */
    public static boolean isSupportSafetyExit(int function){
        if (function == SUPPORT_BIT_UNKNOW) return false;
        return ((function >> FUNCTION_BIT_SAFEEXIT) & 1) == SUPPORT_BIT_YES;
    }

    /**
     * 是否支持设置新密码
     * @param function
     * @return
     */
    public static boolean isSupportSetPassword(int function){
        if (function == SUPPORT_BIT_UNKNOW) return false;
        return ((function >> FUNCTION_BIT_SETPASSWORD) & 1) == SUPPORT_BIT_YES;
    }

    /**
     * 是否支持异步删除
     * @param function
     * @return
     */
    public static boolean isSupportDeleteAsync(int function){
        if (function == SUPPORT_BIT_UNKNOW) return false;
        return ((function >> FUNCTION_BIT_DELETE_ASYNC) & 1) == SUPPORT_BIT_YES;
    }

    public static boolean isSupportSearch(int function){
        if (function == SUPPORT_BIT_UNKNOW) return false;
        return ((function >> FUNCTION_BIT_SEARCH) & 1) == SUPPORT_BIT_YES;
    }

    /**
     * 隐藏文件功能已停用，始终返回false
     * */
    public static boolean isSupportFileHide(int function){

        return false;
    }

    public static boolean isSupportAPHide(int function){
        if (function == SUPPORT_BIT_UNKNOW) return false;
        return ((function >> FUNCTION_BIT_HIDDEN_AP) & 1) == SUPPORT_BIT_YES;
    }

    /**
     * 是否支持控制单独挂载
     * */
    public static boolean isSupportControlMount(int function){
        if (function == SUPPORT_BIT_UNKNOW) return false;
        return ((function >> FUNCTION_BIT_CONTROL_MOUNT) & 1) == SUPPORT_BIT_YES;
    }

    /**
     * 是否支持 在更改远程AP密码时，验证ip
     * */
    public static boolean isSupportRemoteApWithIp(int function){
        if (function == SUPPORT_BIT_UNKNOW) return false;
        return ((function >> FUNCTION_BIT_REMOTE_IP) & 1) == SUPPORT_BIT_YES;
    }

    /**
     * 是否支持高级设置界面
     * */
    public static boolean isSupportAdvanceSetting(int function){
        if (function == SUPPORT_BIT_UNKNOW) return false;
        return ((function >> FUNCTION_BIT_ADVANCESETTING) & 1) == SUPPORT_BIT_YES;
    }
    /**
     * 多项删除功能
     * */
    public static boolean isSupportMultiDelete(int function){
        if (function == SUPPORT_BIT_UNKNOW) return false;
        return ((function >> FUNCTION_BIT_MULTIDELETE) & 1) == SUPPORT_BIT_YES;
    }

    /**
     * 是否支持Vault功能
     * */
    public static boolean isSupportVault(int function){
        // From here on every negative mask returns false, so -2 is reported unsupported here even
        // though it has bit 18 set.
        if (function >= 0) return ((function >> FUNCTION_BIT_VAULT) & 1) == SUPPORT_BIT_YES;
        return false;
    }

    /**
     * 是否支持远程访问
     * */
    public static boolean isSupportRemoteAccess(int function){
        if (function >= 0) return ((function >> FUNCTION_BIT_REMOTE_ACCESS) & 1) == SUPPORT_BIT_YES;
        return false;
    }

    /**
     * 是否支持重启设备
     * */
    public static boolean isSupportRestart(int function){
        if (function >= 0) return ((function >> FUNCTION_BIT_RESTART) & 1) == SUPPORT_BIT_YES;
        return false;
    }

    /**
     * 是否支持OTA V2模式
     * */
    public static boolean isSupportOtaV2(int function){
        if (function >= 0) return ((function >> FUNCTION_BIT_OTAV2) & 1) == SUPPORT_BIT_YES;
        return false;
    }

    /**
     * 是否支持下载bt
     * */
    public static boolean isSupportBt(int function){
        if (function >= 0) return ((function >> FUNCTION_BIT_BT) & 1) == SUPPORT_BIT_YES;
        return false;
    }

    /**
     * 是否支持加密空间v3版本
     * */
    public static boolean isSupportEncrpytV3(int function){
        // FUNCTION_ENCRPYT_SPACE_V3 is bit 24, so mask 16777216 (1 << 24) is the smallest value
        // that makes this true.
        if (function >= 0) return ((function >> FUNCTION_ENCRPYT_SPACE_V3) & 1) == SUPPORT_BIT_YES;
        return false;
    }

    /**
     * 是否支持数据库缓存到SD卡上
     * */
    public static boolean isSupportDbScanEnable(int function){
        if (function >= 0) return ((function >> FUNCTION_DB_SCAN_ENABLE) & 1) == SUPPORT_BIT_YES;
        return false;
    }

    /**
     * 是否支持verysync
     * */
    public static boolean isSupportVerysync(int function){
        if (function >= 0) return ((function >> FUNCTION_VERYSYNC) & 1) == SUPPORT_BIT_YES;
        return false;
    }

    /**
     * 是否支持百度网盘
     * */
    public static boolean isSupportBaiduNetDisk(int function){
        // Bit 27 is separate from the bit 2 that isSupportBaiduNetDisk2 reads, so the two checks
        // can differ for one mask.
        if (function >= 0) return ((function >> FUNCTION_BAIDUNETDISK) & 1) == SUPPORT_BIT_YES;
        return false;
    }

    /**
     * 是否支持ap作为客户端，连另一个ap
     * */
    public static boolean isSupportConnectClient(int function){
        if (function >= 0) return ((function >> FUNCTION_CONNECT_CLIENT) & 1) == SUPPORT_BIT_YES;
        return false;
    }

    /**
     * 是否支持文件移动功能
     * */
    public static boolean isSupportMoveTo(int function){
        // Bit 29: mask 536870912 (1 << 29) alone makes this true.
        if (function >= 0) return ((function >> FUNCTION_MOVETO) & 1) == SUPPORT_BIT_YES;
        return false;
    }

    /**
     * 是否支持迅雷离线下载功能
     * */

    public static boolean isSupportThunder(int function){
        // FUNCTION_THUNDER and FUNCTION_XUNLEI_DOWNLOAD are both 1, so this and
        // isSuppertXunLeiDownload always agree. They read the same bit as isSupportWifi, and for
        // one mask only the guard differs: -2 passes isSupportWifi but not this.
        if (function >= 0) return ((function >> FUNCTION_THUNDER) & 1) == SUPPORT_BIT_YES;
        return false;
    }

    /**
     * 是否支持解压功能
     * */

    public static boolean isSupportDecompress(int function){
        // Bit 0 is the same index as FUNCTION_BIT_POWER, so for a non-negative mask this agrees
        // with isSupportPower; mask 1 makes both true.
        if (function >= 0) return ((function >> FUNCTION_DECOMPRESS) & 1) == SUPPORT_BIT_YES;
        return false;
    }

    /**
     * 是否支持修复和强制卸载功能
     * */

    public static boolean isSupportRepairAndEject(int function){
        // Bit 30 is the highest index read. 1 << 30 = 1073741824 is still positive, so the >= 0
        // guard never hides it, while bit 31 can only be set in a negative mask that the guard
        // rejects.
        if (function >= 0) return ((function >> FUNCTION_REPAIR_AND_EJECT) & 1) == SUPPORT_BIT_YES;
        return false;
    }

    /**
     * 是否支持百度网盘2.0
     * */

    public static boolean isSupportBaiduNetDisk2(int function){
        // Bit 2 is shared with FUNCTION_BIT_REMOTE, so mask 4 makes both this and
        // isSupportRemoteAP true.
        if (function >= 0) return ((function >> FUNCTION_BAIDU_NETDISK2) & 1) == SUPPORT_BIT_YES;
        return false;
    }

    public static boolean isSuppertXunLeiDownload(int function){
        if (function >= 0) return ((function >> FUNCTION_XUNLEI_DOWNLOAD) & 1) == SUPPORT_BIT_YES;
        return false;
    }

}
