package com.cyratra.update;

interface IPushUpdateMessage {
    void onUpdate(String desc);
    void onNoUpdate();
    void notifyUpdateConfig(String desc);
    void onDownloadProgress(float progress, long speed);
    void onDownloadFailure();
    void onDownloadSuccess();
    void onUnZipSuccess();
    void onUnZipFailure();
    void onAutoUpdate();
    void onMd5CheckError();
}
