/*
 * Adds listing of backup record descriptions to the boolean backup setting.
 */
package com.zenribex.airdiskhdd.backup;

import java.util.List;

public interface IBackupInfoSetting extends IBackupSetting {

    List<? extends AbstractBackupInfoDscreption> getBackupInfoDscreptionList() throws Exception;

}
