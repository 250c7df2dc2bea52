/*
 * Declares one boolean backup state with a matching getter and setter.
 */
package com.zenribex.airdiskhdd.backup;

public interface IBackupSetting {

    /**
     * 获取备份的状态
     * @return 返回备份的状态
     */
    boolean getBackupState();

    /**
     * 设置备份的状态
     */
    void setBackupState(boolean backupState);


}
