/*
 * Shared string keys and integer codes for the backup flow: keys for passing values such as
 * progress, path and totals, preference tags, backup types, result and error codes, and message
 * codes. Integer values repeat across groups. For example, 0 is BUTYPE_MEDIA,
 * ERROR_BACKUP_NO_STORAGE and MSG_BACKUP_PROGRESS at once, so a receiver must know which group a
 * number comes from.
 */
package com.zenribex.airdiskhdd;

public class Const {
    public static final String BUCKUP_TYPE = "BUCKUP_TYPE";

    public static final String RESULT_BACKUP = "RESULT_BACKUP";
    public static final String RESULT_BACKEDUP_NUMBER = "RESULT_BACKEDUP_NUMBER";

    public static final String KEY_MAX = "KEY_MAX";
    public static final String KEY_PRO = "KEY_PRO";
    public static final String KEY_PATH = "KEY_PATH";
    public static final String KEY_TOTAL_FINISH = "KEY_TOTAL_FINISH";
    public static final String KEY_TOTAL_LEFT = "KEY_TOTAL_LEFT";

    /**
     * TAG_BACKUP_TYPE holds "BACKUP_TYPE", a different string from the value of BUCKUP_TYPE above,
     * so the two keys never match each other.
     */
    public static final String TAG_BACKUP_TYPE = "BACKUP_TYPE";// 针对BACKUP_TYPE
    public static final String TAG_LAST_LOGIN_DEVICE = "LAST_LOGIN_DEVICE";// 记录上次登录的ssid
    public static final String TAG_LAST_LOGIN_PASSWORD = "LAST_LOGIN_PASSWORD";// 记录上次登录的Password
    public static final String TAG_VERYSYNC_REMIND = "VERYSYNC_REMIND";
    public static final String TAG_FULL_SCREEN_ADAPTION =  "FULL_SCREEN_ADAPTION";// 记录全面屏手机适配
    public static final String TAG_FULL_SCREEN_SIZE =  "FULL_SCREEN_SIZE";// 记录全面屏真实尺寸

    /**
     * Backup type values, distinct only from each other.
     */
    public static final int BUTYPE_MEDIA = 0;
    public static final int BUTYPE_BU_CONTACTS = 1;

    /**
     * ERROR_CODE is a key, and the numbers below it are the values it carries. Among them each
     * code is distinct: 0, then 9 through 27 with none reused.
     */
    public static final String ERROR_CODE =  "ERROR_CODE";
    public static final int ERROR_BACKUP_NO_STORAGE = 0;// 备份需要的内存不足
    public static final int CODE_BACKUP_SUCCESS = 10;// 备份完成
    public static final int CODE_BACKUP_NONE = 9;// 没有要备份的媒体文件
    public static final int CODE_BACKUP_CANCEL = 12;// 备份已被取消
    public static final int CODE_BACKUP_UPLOAD_FAILED = 13;// 备份上傳失敗
    public static final int CODE_BACKUP_EXCEPTION = 14; //备份数据时异常
    public static final int CODE_BACKUP_NO_PERMISSION = 15;// 备份无权限
    public static final int CODE_BACKUP_NOTNEED = 11; // 备份不需要执行
    public static final int CODE_BACKUP_RECOVER_NONE = 19; //  恢复无通讯录文件

    public static final int CODE_BACKUP_NO_FILE = 16;// 备份无文件
    public static final int CODE_BACKUP_IS_USER_STOP = 17;// 用户停止备份

    public static final int CODE_BACKEDUP_FILE = 18;// 已备份

    public static final int CODE_BACKEDUP_RECOVER_FAILED = 20;
    public static final int CODE_BACKEDUP_RECOVER_HAVE_NO_CONTACTS = 21;
    public static final int CODE_BACKEDUP_RECOVER_SUCCESS = 22;
    public static final int CODE_BACKEDUP_DELETE_SUCCESS = 23;
    public static final int CODE_BACKEDUP_DELETE_FAILED = 24;
    public static final int CODE_BACKEDUP__NO_ENOUGH_SPACE = 25;
    public static final int CODE_BACKEDUP_DISK_INFO_TIME_OUT = 26;
    public static final int CODE_BACKEDUP_PC_MOUNT = 27;

    // 备份进行中的消息标记
    public static final int MSG_BACKUP_PROGRESS = 0;
    /**
     * The message codes run from 0 to 2 as their own small range, separate from the result codes.
     */
    public static final int MSG_BACKUP_FILE_CHANGED = 1;
    public static final int MSG_BACKUP_COMPLETE = 2;
}
