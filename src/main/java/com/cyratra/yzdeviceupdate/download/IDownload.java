package com.cyratra.yzdeviceupdate.download;

import com.cyratra.yzdeviceupdate.cofig.UpdateConfig;

import java.io.File;

public interface IDownload {

    public final static String OTA_SERVER = "http://update-host.example/update/";

    /**
     * 下载OTA包
     */
    void download();

    /**
     * 检查OTA升级
     */
    void checkUpdate();

    /**
     * 加载描述文件
     *
     * @param url
     */
    void loadDescFile(String url);

    /**
     * 下载监听
     *
     * @param l
     */
    void setDownloadListener(onDownloadListener l);

    interface onDownloadListener {
        /**
         * 下载成功
         *
         * @param response
         */
        void onDownloadSuccess(File response);

        /**
         * 下载失败
         *
         * @param e
         */
        void onDownloadFailure(Exception e);

        /**
         * 获取进度
         *
         * @param progress
         * @param total
         */
        void onDownloadProgress(float progress, long total);

    }

    interface OnCheckResultListener {
        /**
         * 检查更新结果
         *
         * @param result
         */
        void onCheckResult(UpdateConfig result);

        /**
         * 检查更新失败
         *
         * @param e
         */
        void onCheckFailure(Exception e);

        /**
         * 描述文件回调
         *
         * @param result
         */
        void onDescCallback(String result);

    }

    /**
     * 设置检查更新监听
     */
    void setOnCheckResultListener(OnCheckResultListener l);

    /**
     * 初始化
     */
    void init();


}
