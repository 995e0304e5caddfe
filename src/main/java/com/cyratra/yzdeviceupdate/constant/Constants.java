/*
 * Names of the system properties and stored keys that describe the device and its update state.
 * Most device attributes come in pairs: a persist.* property, which is writable and survives
 * reboot, and a read-only ro.* property. This class does not say which of a pair takes precedence.
 */
package com.cyratra.yzdeviceupdate.constant;

/**
 * The lower-case *_KEY strings are ordinary key names rather than system property names, and they
 * have no ro. or persist. counterparts.
 */
public class Constants {

    /**
     * ########################################
     * 设备SN
     */
    /**
     * 自定义设备SN
     */
    public static final String DEVICE_SN = "persist.sn";


    /**
     * 设备SN Property
     */
    public static final String RO_DEVICE_SN = "ro.sn";


    /**
     * ########################################
     * 设备型号
     */
    public static final String DEVICE_MODEL = "persist.yz.model";

    /**
     * 设备型号Property
     */
    public static final String RO_DEVICE_MODEL = "ro.yz.model";

    /**
     * ########################################
     * 硬件版本
     */
    public static final String HARDWARE_VERSION = "persist.yz.hardware.version";

    /**
     * 硬件版本Property
     */
    public static final String RO_HARDWARE_VERSION = "ro.yz.hardware.version";

    /**
     * ########################################
     * 软件版本
     */
    public static final String SOFTWARE_VERSION = "persist.yz.software.version";

    /**
     * 软件版本Property
     */
    public static final String RO_SOFTWARE_VERSION = "ro.yz.software.version";

    /**
     * ########################################
     * 自定义升级文件夹名称
     */
    public static final String UPDATE_FOLDER_NAME = "persist.yz.update.folder.name";


    /**
     * 自定义升级文件夹名称
     */
    public static final String RO_UPDATE_FOLDER_NAME = "ro.yz.update.folder.name";


    /**
     * 定制化特质识别码
     */
    public static final String CUSTOM_CODE_KEY = "custom_code_key";

    /**
     * 硬件版本的KEY
     */
    public static final String HARDWARE_VERSION_KEY = "hardware_version_key";

    /**
     * 软件版本的KEY
     */
    public static final String SOFTWARE_VERSION_KEY = "software_version_key";

    /**
     * 设备型号的KEY
     */
    public static final String DEVICE_MODEL_KEY = "device_model_key";


    /**
     * DownloadManager writes the text false here when a download cannot start because no config is
     * held or the package name is invalid.
     */
    public static final String DEVICE_UPDATE_STATUS = "persist.yz.update";
}
