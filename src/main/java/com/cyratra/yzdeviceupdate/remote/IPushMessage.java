/*
 * Callback contract for reporting update-check, download, unzip, MD5-check and auto-update events;
 * PushUpdateManager forwards each one to a bound remote service.
 */
package com.cyratra.yzdeviceupdate.remote;

public interface IPushMessage {

    //有更新
    void onUpdate(String desc);

    //没有更新
    void onNoUpdate();

    //通知客户端更新进度 以及更新配置信息
    void notifyUpdateConfig(String desc);

    void onDownloadProgress(float progress, long speed);

    void onDownloadFailure();

    void onDownloadSuccess();

    void onUnZipSuccess();

    void onUnZipFailure();

    void onAutoUpdate();

    void onMd5CheckError();

}
