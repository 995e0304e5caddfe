/*
 * Gathers device identity and OTA update settings in one eagerly built instance. Model, serial,
 * hardware and software versions and the update folder name come from system properties: the
 * persist.* key is read first, and the ro.* key is used when that is empty. On construction it
 * splits the software version into a key map and restores the last saved UpdateConfig JSON from
 * SaveUtils. handleCheckResult later replaces that config in memory. Package paths point at
 * updatePackage/update.zip under external storage.
 */
package com.cyratra.yzdeviceupdate.utils;

import android.os.Environment;
import android.os.SystemProperties;
import android.text.TextUtils;
import android.util.Log;

import com.cyratra.yzdeviceupdate.cofig.UpdateConfig;
import com.cyratra.yzdeviceupdate.constant.Constants;
import com.cyratra.yzdeviceupdate.download.IDownload;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * @description: update deviceInfo
 */

public final class DeviceConfigManager implements IDeviceConfig {

    private static final String TAG = DeviceConfigManager.class.getName();
    /**
     * Static fields are set in textual order, so this constructor runs while OTA_PACKAGE_PATH and
     * UN_ZIP_PATH are still null; the constructor must not touch them.
     */
    private static final DeviceConfigManager instance = new DeviceConfigManager();
    /**
     * Filled only by loadConfig from the software version property; stays empty when that property
     * is empty or has fewer than five dash-separated fields.
     */
    private Map<String, String> configMap = new HashMap<String, String>();
    /**
     * Stays null until a saved JSON config parses or handleCheckResult supplies one.
     */
    private UpdateConfig config = null;
    private SaveUtils saveUtils = null;
    private IDeviceConfig.OnSaveConfigLoadListener mLoadListener;
    private static final String OTA_PACKAGE_PATH = Environment.getExternalStorageDirectory() + File.separator + "updatePackage";
    private static final String UN_ZIP_PATH = Environment.getExternalStorageDirectory() + File.separator + "unzipPackage";
    private static final String DEFAULT_UPDATE_FILE_NAME = "update.zip";
    /**
     * Cached by checkUpdateFileIsExist and reused by getUpdateFile.
     */
    private File mUpdateFile = null;

    public static DeviceConfigManager getInstance() {
        return instance;
    }

    private DeviceConfigManager() {
        saveUtils = SaveUtils.getInstance();
        // No listener can be set yet at this point, so the callback in loadConfig only fires on
        // later explicit calls.
        loadConfig();
    }

    public void loadConfig() {
        String softwareVersion = getSoftwareVersion();
        String[] configArray = TextUtils.isEmpty(softwareVersion) ? new String[0] : softwareVersion.split("-");
        if (configArray.length >= 5) {
            // Expects at least five dash-separated fields and skips the fourth. For example,
            // "A-B-C-D-E" maps model to A, custom code to B, hardware to C and software to E.
            configMap.put(Constants.DEVICE_MODEL_KEY, configArray[0]);
            configMap.put(Constants.CUSTOM_CODE_KEY, configArray[1]);
            configMap.put(Constants.HARDWARE_VERSION_KEY, configArray[2]);
            configMap.put(Constants.SOFTWARE_VERSION_KEY, configArray[4]);
        }
        String strUpdateConfig = saveUtils.getString(SaveUtils.UPDATE_CONFIG, "");
        // An empty stored string returns early and leaves any config already held unchanged.
        if (TextUtils.isEmpty(strUpdateConfig)) return;

        try {
            config = GsonUtil.fromJson(strUpdateConfig, UpdateConfig.class);
            if (mLoadListener != null) {
                mLoadListener.onUpdateConfigLoad(config);
            }
        } catch (Exception e) {
            // A parse failure only prints the stack trace, so config keeps its previous value and
            // the listener is not called.
            e.printStackTrace();
        }

    }

    private void createOTAPath() {
        File mOTAFile = new File(OTA_PACKAGE_PATH);
        if (mOTAFile.exists()) {
            return;
        }
        mOTAFile.mkdirs();
    }

    @Override
    public String getDeviceModel() {
        String deviceModel = SystemProperties.get(Constants.DEVICE_MODEL, "");
        if (TextUtils.isEmpty(deviceModel)) {
            deviceModel = SystemProperties.get(Constants.RO_DEVICE_MODEL, "");
        }
        return deviceModel;
    }

    @Override
    public String getDeviceSn() {
        String sn = SystemProperties.get(Constants.DEVICE_SN, "");
        if (TextUtils.isEmpty(sn)) {
            sn = SystemProperties.get(Constants.RO_DEVICE_SN, "");
        }
        return sn;
    }

    @Override
    public void clearConfig() {
        if (saveUtils != null) {
            // Only the persisted JSON is blanked; the in-memory config returned by getSaveConfig
            // is left as is.
            saveUtils.putString(SaveUtils.UPDATE_CONFIG, "");
        }
    }

    @Override
    public String getHardwareVersion() {
        String version = SystemProperties.get(Constants.HARDWARE_VERSION, "");
        if (TextUtils.isEmpty(version)) {
            version = SystemProperties.get(Constants.RO_HARDWARE_VERSION, "");
        }
        return version;
    }

    @Override
    public void setOnSaveConfigLoadListener(OnSaveConfigLoadListener listener) {
        this.mLoadListener = listener;
    }

    @Override
    public void handleCheckResult(UpdateConfig config) {
        // Both branches store the argument, so passing null clears the held config; nothing is
        // written to preferences here.
        if (config != null) {
            this.config = config;
        } else {
            this.config = null;
        }
    }

    @Override
    public String getSoftwareVersion() {
        String version = SystemProperties.get(Constants.SOFTWARE_VERSION, "");
        if (TextUtils.isEmpty(version)) {
            version = SystemProperties.get(Constants.RO_SOFTWARE_VERSION, "");
        }
        return version;
    }

    @Override
    public String getUpdateFolderName() {
        String folderName = SystemProperties.get(Constants.UPDATE_FOLDER_NAME, "");
        if (TextUtils.isEmpty(folderName)) {
            folderName = SystemProperties.get(Constants.RO_UPDATE_FOLDER_NAME, "");
        }
        return folderName;
    }

    @Override
    public String getUpdateServer() {
        return SystemProperties.get("persist.yz.update.server", IDownload.OTA_SERVER);
    }

    @Override
    public String get(String key) {
        // Returns null for unknown keys or when the version property was empty or short at load time.
        return configMap.get(key);
    }

    @Override
    public String getDownloadPath() {
        // The directory is created on every call if missing; the result of mkdirs is ignored.
        createOTAPath();
        return OTA_PACKAGE_PATH;
    }

    @Override
    public String getUnZipPath() {
        return UN_ZIP_PATH;
    }

    @Override
    public String getUpdateDefaultFileName() {
        return DEFAULT_UPDATE_FILE_NAME;
    }

    @Override
    public boolean checkUpdateFileIsExist() {
        StringBuilder sPath = new StringBuilder()
                .append(OTA_PACKAGE_PATH).append(File.separator).append(getUpdateDefaultFileName());
        Log.d(TAG, "生成的路径：" + sPath.toString());
        // Builds external/updatePackage/update.zip and caches the File so getUpdateFile returns
        // the same object.
        mUpdateFile = new File(sPath.toString());
        return mUpdateFile.exists();

    }

    @Override
    public void saveUpdateStatus(boolean isUpdate) {
        // Stores the flag as the text "true" or "false".
        SystemProperties.set(Constants.DEVICE_UPDATE_STATUS, "" + isUpdate);
    }

    @Override
    public UpdateConfig getSaveConfig() {
        return config;
    }

    @Override
    public File getUpdateFile() {
        // Builds the same path as checkUpdateFileIsExist only when that method has not run yet.
        if (mUpdateFile == null) {
            StringBuilder sPath = new StringBuilder()
                    .append(OTA_PACKAGE_PATH).append(File.separator).append(getUpdateDefaultFileName());
            mUpdateFile = new File(sPath.toString());
        }
        return mUpdateFile;
    }
}
