/*
 * Extends the backup contract with a setter for an AutoBackupService listener.
 */
package com.zenribex.airdiskhdd.backup;

import com.zenribex.airdiskhdd.service.AutoBackupService;

public interface IBackupFile extends IBackup {

    void setBackupFileListener(AutoBackupService.BackupFileListener backupFileListener);

}
