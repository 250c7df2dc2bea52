package com.zenribex.airdiskhdd.utils;

import android.content.Context;
import android.os.Build;

import com.zenribex.airdiskhdd.BaseValue;
import com.zenribex.airdiskhdd.db.BackupSettingDB;
import com.zenribex.airdiskhdd.model.BakSetBean;
import com.zenribex.dmsdk.model.DMStorage;
import com.zenribex.dmsdk.model.DMStorageInfo;

/**
 * Where backups go on the device: this phone's folder "/airdisk/<model>" on the first writable
 * disk, with contacts in its "Contacts" subfolder.
 */
public class GetBakLocationTools {
    public static final String BAK_ROOT = "/airdisk/";
    public static final String CONTACTS_FOLDER = "/Contacts";

    /** The folder, relative to the backup disk diskId, for a device set up for backup. */
    public static String getNewMediaBakFolder(Context context, String diskId) {
        return BAK_ROOT + Build.MODEL.replace('/', '_');
    }

    /** The folder stored in the current device's backup settings, or a new one. */
    public static String getMediaBakFolder() {
        BakSetBean bean = BackupSettingDB.getInstance().getDiskBakSetting(BaseValue.mac);
        if (bean != null && bean.media_bak_folder != null && !bean.media_bak_folder.isEmpty()) {
            return bean.media_bak_folder;
        }
        return getNewMediaBakFolder(null, bean != null ? bean.diskName : null);
    }

    /** The disk backups go to, or null when no writable disk is mounted. */
    public static DMStorage getBakStorage(DMStorageInfo info) {
        if (info == null || info.errorCode != 0 || info.getMountStatus() != 1 || info.getStorages() == null) {
            return null;
        }
        for (DMStorage storage : info.getStorages()) {
            if (storage.rw == 1) {
                return storage;
            }
        }
        return null;
    }

    /** Device path of the contacts backups on the given disk. */
    public static String getContactsBakPath(DMStorage storage) {
        return storage.mPath + getMediaBakFolder() + CONTACTS_FOLDER;
    }
}
