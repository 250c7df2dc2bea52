/*
 * Holds the integer result codes the SDK uses: 0 for success and error codes grouped in ranges,
 * with the 10000s for request, server, file and firmware errors, the 12000s for database setup and
 * the 13000s for vault and PC authorization, plus 20001 for an OTA case. Two static checks decide
 * whether a returned code should abort the operation in progress. Several names are aliases that
 * share one value, so a comparison by value cannot tell them apart.
 */
package com.zenribex.dmsdk.model;

public class DMRet {

    /**
     * The only success value; every other constant here is an error code.
     */
    public static final int ACTION_SUCCESS = 0;

    /** 操作失败 */
    public static final int ERROR_REQUEST = 10000;
    public static final int ERROR_INVALIDE_COMMAND = 10001;
    public static final int ERROR_REQUEST_FORMAT = 10002;
    public static final int ERROR_CMD_PARAMETER = 10003;
    public static final int ERROR_TARGET_NOT_FOUND = 10004;
    public static final int ERROR_LENGTH_REQUIRED = 10005;
    public static final int ERROR_PATH_TOO_LONGTH = 10006;
    public static final int ERROR_NETWORK = 10007;

    /**
     * 临时类型错误，需要取消当前操作，同时等待后台完成后返回。
     */
    public static final int ERROR_OTA_UPDATING = 10285;
    /**
     * Both stop checks below return true for this code.
     */
    public static final int ERROR_SESSTION_INVALID = 10223;
    public static final int ERROR_VAULT_TOKEN = 13016;
    public static final int ERROR_VAULT_PASSWORD = 13019;

    /** 临时类型错误，需要取消当前操作，等待用户主动退出vault文件夹。 */
    public static final int ERROR_VAULT_NO_READY = 13022;

    /** 临时类型错误，需要取消当前操作，等待用户主动取下加密分区。 */
    public static final int ERROR_ENCRYPTED_OUTER_DISK = 13023;

    /** 取消当前操作，vault目录已满，各个厂商显示差异，由APP端获取fileCount判断显示内容。 */
    public static final int ERROR_FILE_OVER_COUNT = 13024;


    /** 用户无权限操作文件 */
    public static final int ERROR_UNAUTHORIZED = 10100;
    public static final int ERROR_PERMISSION = 10101;
    /** 服务端繁忙，稍后重试 */
    public static final int ERROR_SERVER_BUSY = 10102;
    /** 接口超时，稍后重试 */
    public static final int ERROR_TIMEOUT = 10103;
    public static final int ERROR_SERVER_OUT_MEMORY = 10104;
    public static final int ERROR_SERVER_FS = 10105;
    public static final int ERROR_ALLOCATE_MEM = 10106;
    public static final int ERROR_SERVER = 10107;


    public static final int ERROR_PC_AUTH_ARGUMENT = 13106;
    public static final int ERROR_PC_AUTH_PERMISSION_DENIED = 13107;
    public static final int ERROR_PC_AUTH_DEVICE_UNBOUND = 13108;
    public static final int ERROR_PC_AUTH_AUTHORIZED = 13109;
    public static final int ERROR_PC_AUTH_INVALID_APP_ID = 13110;
    public static final int ERROR_PC_AUTH_INVALID_TOKEN = 13111;
    public static final int ERROR_PC_AUTH_OUT_OF_DATE = 13112;

    public static final int ERROR_PC_AUTH_UNKNOW = 11000;
    /**
     * Alias of ERROR_TIMEOUT (10103), so a PC-authorization timeout matches both names.
     */
    public static final int ERROR_PC_AUTH_SERVER_TIMEOUT = ERROR_TIMEOUT;

    /**
     * ERROR_SERVER_EXCEPTION has the same value as ERROR_PERMISSION (10101), and
     * ERROR_SERVER_TIMEOUT the same as ERROR_TIMEOUT (10103). A switch therefore cannot list both
     * names of a pair as separate cases.
     */
    public static final int ERROR_SERVER_EXCEPTION = ERROR_PERMISSION;
    public static final int ERROR_SERVER_TIMEOUT = ERROR_TIMEOUT;

    public static final int ERROR_GET_FILE_ATTR = 10206;
    /** 文件下载错误 */
    public static final int ERROR_FILE_DOWNLOAD = 10207;
    public static final int ERROR_FILE_UPLOAD_CHECK = 10208;
    public static final int ERROR_FILE_UPLOAD = 10209;
    public static final int ERROR_FILE_DELETE = 10210;
    public static final int ERROR_GET_DISK_INFO = 10211;
    public static final int ERROR_GET_FILE_NULL = 10212;
    public static final int ERROR_BACKUP_FILE = 10214;
    public static final int ERROR_FILE_COPY = 10215;
    public static final int ERROR_FILE_OUT_OF_SPACE = 10216;
    public static final int ERROR_FILE_LOCKED = 10315;

    /** 上传或备份前检查失败 */
    public static final int ERROR_CHECKUP_BACKUP_FILE = 10213;

    /** 服务器正在执行重定向，客户端需要稍后重试 */
    public static final int ERROR_SERVER_MOVED_LOCATION = 10200;
    public static final int ERROR_CREATE_FILE = 10201;
    public static final int ERROR_FILE_IS_NOT_EXIST = 10202;

    public static final int ERROR_GET_FILE_LIST = 10203;
    /** 目录存在，无法创建 */
    public static final int ERROR_MKDIR = 10204;
    public static final int ERROR_RENAME = 10205;
    /**
     * Has the same value, 10212, as ERROR_GET_FILE_NULL, so a check against either name accepts
     * both.
     */
    public static final int ERROR_DATABASE = 10212;

    /** 数据库目录（ZenriBex）创建失败 */
    public static final int ERROR_DB_MKDIR = 12001;

    /** 数据库重命名失败（临时->ZenriBex） */
    public static final int ERROR_DB_RENAME = 12002;

    /** 数据库删除失败（旧DMMedia） */
    public static final int ERROR_DB_DELETE = 12003;

    public static final int ERROR_DISK_UNINIT = 10228;

    /**
     * AP端目前升级，只允许主连接响応。
     */
    public static final int ERROR_OTA_UPDATE_TIMEOUT = 20001;

    /**
     * AP端目前正在升级,不允许操作
     */
    public static final int ERROR_ERROR_FW_UPDATING = 10285;

    /**
     * AP端目前主焦点连接断开 ，启动OTA认证程序接管升级,等待，不允许操作
     */
    public static final int ERROR_OTA_FOCUS_UPDATE = 10284;

    public static final int ERROR_FW_HEADER = 10255;
    public static final int ERROR_FW_PROJECT_NUMBER = 10256;
    public static final int ERROR_FW_MD5_VERIFY = 10257;
    public static final int ERROR_POWER_CONDITIONS = 10258;
    public static final int ERROR_FW_FILE_CTL = 10259;
    public static final int ERROR_FW_LENGTH = 10260;

    /**
     * Same value, 11000, as ERROR_PC_AUTH_UNKNOW.
     */
    public static final int ERROR_UNKNOW = 11000;

    /**
     * Returns true for four values that mean the current operation cannot go on: a general request
     * failure (10000), an invalid session (10223), an OTA focus takeover (10284) and 10285, which
     * is both ERROR_OTA_UPDATING and ERROR_ERROR_FW_UPDATING. Any other code, including 0, returns
     * false; for example ERROR_TIMEOUT (10103) returns false and is left for the caller to handle.
     */
    public static boolean needToStopCurrentOperation(int ret){
        return ret == DMRet.ERROR_REQUEST
                || ret == DMRet.ERROR_SESSTION_INVALID
                || ret == DMRet.ERROR_OTA_FOCUS_UPDATE
                || ret == DMRet.ERROR_OTA_UPDATING;
    }

    /**
     * Vault form of needToStopCurrentOperation: the same four values plus ERROR_VAULT_TOKEN
     * (13016) and ERROR_ENCRYPTED_OUTER_DISK (13023). Other vault codes such as
     * ERROR_VAULT_PASSWORD (13019) return false here.
     */
    public static boolean needToStopCurrentOperationInValut(int ret){
        return ret == DMRet.ERROR_REQUEST
                || ret == DMRet.ERROR_SESSTION_INVALID
                || ret == DMRet.ERROR_VAULT_TOKEN
                || ret == DMRet.ERROR_OTA_FOCUS_UPDATE
                || ret == DMRet.ERROR_OTA_UPDATING
                || ret == DMRet.ERROR_ENCRYPTED_OUTER_DISK;
    }
}
