/*
 * Holds one update description as returned by the server's check request. It covers device
 * identity (model, hardware and software version, serial), the package file and its size, a
 * description file, a checksum and an auto-update flag. DownloadManager fills it by parsing the
 * check response and reads packageName to locate and download the package. The class has no logic
 * besides toString.
 */
package com.cyratra.yzdeviceupdate.cofig;

/**
 * 更新属性
 */
public class UpdateConfig {

    private String model;

    private String hardware_Version;

    private String software_Version;

    private String sn;

    private String updateTime;

    private boolean isAutoUpdate;

    /**
     * Stored as a string, like updateTime; this class does no numeric or date conversion.
     */
    private String packageSize;

    //升级包的介绍文件
    private String descFileName;

    //签名文件
    private String md5sum;

    //更新包
    private String packageName;


    public String getModel() {
        return model;
    }

    public void setModel(String model) {
        this.model = model;
    }

    public String getHardware_Version() {
        return hardware_Version;
    }

    public void setHardware_Version(String hardware_Version) {
        this.hardware_Version = hardware_Version;
    }

    public String getSoftware_Version() {
        return software_Version;
    }

    public void setSoftware_Version(String software_Version) {
        this.software_Version = software_Version;
    }

    public String getSn() {
        return sn;
    }

    public void setSn(String sn) {
        this.sn = sn;
    }

    public String getUpdateTime() {
        return updateTime;
    }

    public void setUpdateTime(String updateTime) {
        this.updateTime = updateTime;
    }

    public boolean isAutoUpdate() {
        return isAutoUpdate;
    }

    public void setAutoUpdate(boolean autoUpdate) {
        isAutoUpdate = autoUpdate;
    }

    public String getPackageSize() {
        return packageSize;
    }

    public void setPackageSize(String packageSize) {
        this.packageSize = packageSize;
    }

    public String getDescFileName() {
        return descFileName;
    }

    public void setDescFileName(String descFileName) {
        this.descFileName = descFileName;
    }

    public String getMd5sum() {
        return md5sum;
    }

    public void setMd5sum(String md5sum) {
        this.md5sum = md5sum;
    }

    /**
     * DownloadManager uses this value both as the file name under the download folder and as the
     * input for the download URL. A name that resolves outside that folder, or an empty name,
     * aborts the download.
     */
    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    @Override
    public String toString() {
        return "UpdateConfig{" +
                "model='" + model + '\'' +
                ", hardware_Version='" + hardware_Version + '\'' +
                ", software_Version='" + software_Version + '\'' +
                ", sn='" + sn + '\'' +
                ", updateTime='" + updateTime + '\'' +
                ", isAutoUpdate=" + isAutoUpdate +
                ", packageSize='" + packageSize + '\'' +
                ", descFileName='" + descFileName + '\'' +
                ", md5sum='" + md5sum + '\'' +
                ", packageName='" + packageName + '\'' +
                '}';
    }
}
