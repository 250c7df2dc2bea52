/*
 * Carries an error code, a status, four identifying strings (biz, ver, sn, code), a download
 * directory and three numeric limits as one mutable value object. Three constructors fill
 * different subsets of these fields and leave the rest at Java defaults. A plain getter and setter
 * exist for every field, and none of them checks its value.
 */
package com.zenribex.dmsdk.model;

public class DMThunderInfo {
    /**
     * Fields have package access, so code in this package can read or change them without going
     * through the setters; the ten-argument constructor is the only one that sets both errorCode
     * and status.
     */
    int errorCode;
    int status;
    String biz;
    String ver;
    String downloadDir;

    String sn;
    String code;

    long maxDiskUsageGB;
    long minDiskAvailGB;
    long maxUpSpeed;

    /**
     * Sets only errorCode; status, the strings and the limits keep the Java defaults of 0 and
     * null.
     */
    public DMThunderInfo(int errorCode) {
        this.errorCode = errorCode;
    }

    /**
     * Fills status, the directory and the three limits, but leaves errorCode at 0 and biz, ver, sn
     * and code null.
     */
    public DMThunderInfo(int status, String downloadDir, long maxDiskUsageGB, long minDiskAvailGB, long maxUpSpeed) {
        this.status = status;
        this.downloadDir = downloadDir;
        this.maxDiskUsageGB = maxDiskUsageGB;
        this.minDiskAvailGB = minDiskAvailGB;
        this.maxUpSpeed = maxUpSpeed;
    }

    /**
     * Sets every field; the three long limits come last, in the same order as the field
     * declarations.
     */
    public DMThunderInfo(int errorCode, int status, String biz, String ver, String downloadDir, String sn, String code, long maxDiskUsageGB, long minDiskAvailGB, long maxUpSpeed) {
        this.errorCode = errorCode;
        this.status = status;
        this.biz = biz;
        this.ver = ver;
        this.downloadDir = downloadDir;
        this.sn = sn;
        this.code = code;
        this.maxDiskUsageGB = maxDiskUsageGB;
        this.minDiskAvailGB = minDiskAvailGB;
        this.maxUpSpeed = maxUpSpeed;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public void setErrorCode(int errorCode) {
        this.errorCode = errorCode;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getBiz() {
        return biz;
    }

    public void setBiz(String biz) {
        this.biz = biz;
    }

    public String getVer() {
        return ver;
    }

    public void setVer(String ver) {
        this.ver = ver;
    }

    public String getDownloadDir() {
        return downloadDir;
    }

    public void setDownloadDir(String downloadDir) {
        this.downloadDir = downloadDir;
    }

    public String getSn() {
        return sn;
    }

    public void setSn(String sn) {
        this.sn = sn;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public long getMaxDiskUsageGB() {
        return maxDiskUsageGB;
    }

    public void setMaxDiskUsageGB(long maxDiskUsageGB) {
        this.maxDiskUsageGB = maxDiskUsageGB;
    }

    public long getMinDiskAvailGB() {
        return minDiskAvailGB;
    }

    public void setMinDiskAvailGB(long minDiskAvailGB) {
        this.minDiskAvailGB = minDiskAvailGB;
    }

    public long getMaxUpSpeed() {
        return maxUpSpeed;
    }

    public void setMaxUpSpeed(long maxUpSpeed) {
        this.maxUpSpeed = maxUpSpeed;
    }
}
