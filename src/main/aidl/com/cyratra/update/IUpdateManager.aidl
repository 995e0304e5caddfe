package com.cyratra.update;

interface IUpdateManager {
    void checkUpdate();
    void startUpdate();
    void release();
}
