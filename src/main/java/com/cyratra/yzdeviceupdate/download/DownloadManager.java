/*
 * Runs the update-package side of the flow. checkUpdate requests the update description, download
 * fetches the package it names, and loadDescFile fetches a description text. All three run
 * asynchronously through OkhttpUtil and report through the two listeners set on the eagerly
 * created singleton. The parsed UpdateConfig sits in one shared field: a successful check replaces
 * it, and init loads the saved copy from DeviceConfigManager only when none is held. So init or
 * checkUpdate must run before download, or download fails with FileNotFoundException.
 */
package com.cyratra.yzdeviceupdate.download;

import android.os.SystemProperties;
import android.text.TextUtils;
import android.util.Log;

import com.cyratra.yzdeviceupdate.OkHttpUtils.CallBackUtil;
import com.cyratra.yzdeviceupdate.OkHttpUtils.OkhttpUtil;
import com.cyratra.yzdeviceupdate.cofig.UpdateConfig;
import com.cyratra.yzdeviceupdate.constant.Constants;
import com.cyratra.yzdeviceupdate.factory.IFactory;
import com.cyratra.yzdeviceupdate.factory.ParameterFactory;
import com.cyratra.yzdeviceupdate.utils.DeviceConfigManager;
import com.cyratra.yzdeviceupdate.utils.EventLog;
import com.cyratra.yzdeviceupdate.utils.FileUtils;
import com.cyratra.yzdeviceupdate.utils.GsonUtil;
import com.cyratra.yzdeviceupdate.utils.SaveUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;

import okhttp3.Call;

public class DownloadManager implements IDownload {

    private static final String TAG = DownloadManager.class.getName();

    /**
     * Created at class load, so every caller shares the same config and listeners.
     */
    private static final IDownload instance = new DownloadManager();


    //设备基本配置（手动配置）
    private DeviceConfigManager configManager = null;

    //网络请求的参数工厂
    private IFactory<String, String> factory = null;

    //更新配置（网络请求配置）
    private UpdateConfig config = null;

    //检查升级监听
    private OnCheckResultListener mCheckResultListener = null;

    //下载监听
    private onDownloadListener downloadListener = null;


    private SaveUtils saveUtils = null;

    private DownloadManager() {
        configManager = DeviceConfigManager.getInstance();
        factory = ParameterFactory.getInstance();
        saveUtils = SaveUtils.getInstance();
    }

    public static IDownload getInstance() {
        return instance;
    }

    @Override
    public void download() {
        File updatePackageFile = configManager.getUpdateFile();
        // The previous package file is removed first, even if the download is then rejected or
        // fails.
        FileUtils.deleteFile(updatePackageFile);
        if (config != null) {
            // Rejects a package name that would escape the download folder. With folder /d, the
            // name ../x resolves to /x and fails, and so does an empty name, which resolves to /d
            // itself. String.valueOf turns a null name into the file name null instead of
            // throwing.
            if (!isInsideFolder(new File(configManager.getDownloadPath(), ""),
                    new File(configManager.getDownloadPath(), String.valueOf(config.getPackageName())))) {
                Log.d(TAG, "升级包文件名无效：" + config.getPackageName());
                if (downloadListener != null) {
                    downloadListener.onDownloadFailure(new FileNotFoundException("Invalid Update Package Name."));
                }
                // Both paths that stop before any request record false in the status property; a
                // failed request only notifies the listener.
                SystemProperties.set(Constants.DEVICE_UPDATE_STATUS, Boolean.toString(false));
                return;
            }
            // The factory turns the package name into the full download URL; the file is written
            // to the download path under that same name.
            String updateZipUrl = factory.create(config.getPackageName(), IFactory.CREATE_TYPE_DOWNLOAD_URL);
            Log.d(TAG, "生成的下载升级包链接：" + updateZipUrl);
            OkhttpUtil.okHttpDownloadFile(updateZipUrl, new CallBackUtil.CallBackFile(configManager.getDownloadPath(), config.getPackageName()) {
                @Override
                public void onFailure(Call call, Exception e) {
                    Log.d(TAG, "下载升级包失败：" + e.toString());
                    if (downloadListener != null) {
                        downloadListener.onDownloadFailure(e);
                    }
                }

                @Override
                public void onResponse(File response) {
                    // A null file is ignored, and no listener is called.
                    if (response != null) {
                        Log.d(TAG, "下载升级包成功：" + response.toString());
                        if (downloadListener != null) {
                            downloadListener.onDownloadSuccess(response);
                        } else {
                            Log.d(TAG, "下载升级包成功 downloadListener == null：" + response.toString());
                        }

                    }
                }

                @Override
                public void onProgress(float progress, long total) {
                    super.onProgress(progress, total);
                    Log.d(TAG, "下载进度：" + progress + "  ---->总大小：" + total);
                    if (downloadListener != null) {
                        downloadListener.onDownloadProgress(progress, total);
                    }
                }
            });
        } else {
            if (downloadListener != null) {
                downloadListener.onDownloadFailure(new FileNotFoundException("Update Package Not Found."));
            } else {
                Log.d(TAG, "downloadListener == null 不能回调下载失败");
            }
            SystemProperties.set(Constants.DEVICE_UPDATE_STATUS, Boolean.toString(false));
        }

    }

    @Override
    public void checkUpdate() {
        // The parameter factory derives the check URL from the configured update folder name.
        String folderName = configManager.getUpdateFolderName();
        String url = factory.create(folderName);
        Log.d(TAG, "检查更新的url：" + url);
        EventLog.getDefault().d(TAG, "检查更新的url：" + url);
        OkhttpUtil.okHttpGet(url, new CallBackUtil.CallBackString() {
            @Override
            public void onFailure(Call call, Exception e) {
                Log.d(TAG, "检查更新失败：" + e.toString());
                EventLog.getDefault().d(TAG, "检查更新失败：" + e.toString());
                // Passing null tells DeviceConfigManager that the check produced no config, before
                // the listener hears of the failure.
                configManager.handleCheckResult(null);
                if (mCheckResultListener != null) {
                    mCheckResultListener.onCheckFailure(e);
                }
            }

            @Override
            public void onResponse(String response) {
                Log.d(TAG, "检查更新到的内容：" + response);
                EventLog.getDefault().d(TAG, "检查更新到的内容：" + response);
                // An empty response ends the check silently: no listener method is called and
                // config keeps its old value.
                if (!TextUtils.isEmpty(response)) {
                    try {
                        // A null parse result clears config without notifying anyone, so a later
                        // download reports the package as not found. A parse exception reaches
                        // onCheckFailure instead.
                        config = GsonUtil.fromJson(response, UpdateConfig.class);
                        if (config != null) {
                            // The raw JSON is saved before the result is handed on, so the saved
                            // copy matches what the listener receives.
                            saveUtils.putString(SaveUtils.UPDATE_CONFIG, response);
                            configManager.handleCheckResult(config);
                            if (mCheckResultListener != null) {
                                mCheckResultListener.onCheckResult(config);
                            }
                        }
                    } catch (Exception e) {
                        if (mCheckResultListener != null) {
                            mCheckResultListener.onCheckFailure(e);
                        }
                        e.printStackTrace();
                    }
                }
            }
        });

    }

    @Override
    public void loadDescFile(String url) {
        OkhttpUtil.okHttpGet(url, new CallBackUtil.CallBackString() {
            @Override
            public void onFailure(Call call, Exception e) {
                // Failure is only logged; the check listener is not told.
                Log.d(TAG, "加载描述文件失败：" + e.toString());
            }

            @Override
            public void onResponse(String response) {
                Log.d(TAG, "返回的描述信息：" + response);
                if (mCheckResultListener != null) {
                    mCheckResultListener.onDescCallback(response);
                } else {
                    Log.d(TAG, "mCheckResultListener == null");
                }
            }
        });
    }

    @Override
    public void setDownloadListener(onDownloadListener listener) {
        downloadListener = listener;
    }

    @Override
    public void init() {
        // Does not overwrite a config already obtained by checkUpdate.
        if (config == null) {
            config = configManager.getSaveConfig();
        }
    }

    @Override
    public void setOnCheckResultListener(OnCheckResultListener listener) {
        mCheckResultListener = listener;
    }

    /**
     * Compares canonical paths, which resolve .. and symbolic links. The separator is appended so
     * that a sibling such as /d2/x does not pass as inside /d. Any I/O error counts as outside.
     */
    private static boolean isInsideFolder(File folder, File file) {
        try {
            String base = folder.getCanonicalPath();
            if (!base.endsWith(File.separator)) {
                base = base + File.separator;
            }
            return file.getCanonicalPath().startsWith(base);
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }
}
