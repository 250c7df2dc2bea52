/*
 * Vault calls: find the vault path, log in with a password MD5, open with an MD5 plus a code, then
 * log out or close by path. Files are encrypted or decrypted through request models, and encrypted
 * files are paged, checked for existence and deleted by one path or in bulk. Reset goes by safe
 * code alone, or by MD5, code and password tips together.
 */
package com.zenribex.dmsdk.api;

import com.zenribex.dmsdk.model.DMEncryptFileIsExit;
import com.zenribex.dmsdk.model.DMFilePage;
import com.zenribex.dmsdk.model.DMIsOpeningVault;
import com.zenribex.dmsdk.model.DMLoginVault;
import com.zenribex.dmsdk.model.DMMultiDelete;
import com.zenribex.dmsdk.model.DMOpenVault;
import com.zenribex.dmsdk.model.DMVaultDecrypt;
import com.zenribex.dmsdk.model.DMVaultEncrypt;
import com.zenribex.dmsdk.model.DMVaultPath;
import com.zenribex.dmsdk.model.DMVaultPwTips;

public interface IVaultManager {

    /**
     * 获取保险箱路径
     * @return 保险箱路径
     */
    DMVaultPath getVaultPath();


    /**
     * Takes the password as an MD5 string, the same form the device password calls in this SDK
     * use.
     */
    DMLoginVault loginVault(String md5);

    DMOpenVault openVault(String md5, String code);

    int logoutVault();


    int closeVault(String path);

    int encryptFile(DMVaultEncrypt encryptpath);

    int decryptFile(DMVaultDecrypt decryptpath);

    boolean vaultResetBySafeCode(String code);

    int reSetVaultSetting(String md5, String code, String tips);

    DMFilePage getEncryptFileListByPage(String path, int start , int num , int type);

    DMIsOpeningVault isOpeningVault();

    DMVaultPwTips getPwTips();

    boolean isEmptyVault();

    DMEncryptFileIsExit encryptFileIsExits(String path);

    int encryptFileDelete(String path);

    /**
     * Bulk overload that takes the same multi-delete model as IFileManager's delete.
     */
    int encryptFileDelete(DMMultiDelete multiDelete);
}
