/*
 * Defines the contract for a firmware upgrade. The caller starts an upgrade for an OTA description
 * with upgradeTask, receives state, progress and an error code through the nested listener, and
 * may call stopTask to halt it.
 */
package com.telsaza.api;

import com.zenribex.dmsdk.model.IDMOTA;

/**
 * Description:固件升级基础接口
 */

public interface IFWUpgrade {
    public void upgradeTask(IDMOTA mOTA, IFWUpgradeListener listener);

    public interface IFWUpgradeListener {
        /**
         * 升级状态改变
         * @param mUpgradeState 升级状态 (根据不同状态可选择是否需要进行UI界面的改动)
         * @param progresses 进度值
         */
        public void onProgresschanaged(UpgradeState mUpgradeState, int progresses, ErrorCode code);
    }

    /**
     * 停止升级任务（中途有可能无法停止升级过程，只能停止下载过程）
     */
    public void stopTask();

    /**
     * TIME_OUT is kept apart from FAIL, so a listener can tell an expired upgrade from other
     * failures.
     */
    public enum UpgradeState {
        INPROGRESS, FAIL,SUCCESS,TIME_OUT;
    }

    /** 更完善的错误码与提示放在这里 **/
    public enum ErrorCode {
        NONE,
        /** 设备断开连接 **/
        DEVICE_DISCONNECT,
        /** 网络断开 **/
        NETWORK_DISCONNECT,
        /** 升级包Header信息不匹配 **/
        FAIL_HEADER,
        /** 升级包与该设备不一致 **/
        FAIL_PROJECT,
        FAIL_LOWPOWER,
        /** MD5校验失败 **/
        FAIL_MD5,
        /** 固件已经是最新（无需升级） **/
        NO_NEED_UPDATE,
        /** 当前设备正在升级 **/
        DEVICE_UPDATING,
        /** 升级超时 **/
        FAIL_TIME_OUT
    }
}
