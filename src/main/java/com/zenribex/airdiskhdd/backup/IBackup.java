package com.zenribex.airdiskhdd.backup;

/**
 * Common control surface: start a backup, then pause, resume or cancel it.
 */
public interface IBackup {

    /**
     * 进行备份的相关操作
     * @throws Exception 如果有异常，则抛出异常
     */
    int backup() throws Exception;

    /**
     * 暂停备份
     */
    void pause();

    /**
     * 恢复备份
     */
    void resume();

    /**
     * 取消备份
     */
    void cancel();

}
