/*
 * Contract for device identity lookups, update package paths and the saved update config. A
 * listener is notified when a stored config is reloaded, and handleCheckResult replaces the config
 * held in memory.
 */
package com.cyratra.yzdeviceupdate.utils;

import com.cyratra.yzdeviceupdate.cofig.UpdateConfig;

import java.io.File;

public interface IDeviceConfig {
    String getDeviceModel();

    String getDeviceSn();

    String getHardwareVersion();

    String getSoftwareVersion();

    String getUpdateFolderName();

    String getUpdateServer();

    String get(String key);

    String getUnZipPath();

    String getDownloadPath();

    String getUpdateDefaultFileName();

    boolean checkUpdateFileIsExist();

    void saveUpdateStatus(boolean isUpdate);

    UpdateConfig getSaveConfig();

    void setOnSaveConfigLoadListener(OnSaveConfigLoadListener listener);

    void handleCheckResult(UpdateConfig config);

    void clearConfig();

    File getUpdateFile();

    /**
     * Receives the UpdateConfig parsed from storage each time a reload succeeds.
     */
    interface OnSaveConfigLoadListener {
        void onUpdateConfigLoad(UpdateConfig config);
    }


}
