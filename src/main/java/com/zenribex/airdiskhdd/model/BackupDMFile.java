package com.zenribex.airdiskhdd.model;

import com.zenribex.dmsdk.model.DMFile;

/**
 * A phone photo or video picked for backup: mPath is its phone path, mLastModify its capture time
 * in seconds. FileOperationHelper.generateFileId gives its backup id.
 */
public class BackupDMFile extends DMFile {
}
