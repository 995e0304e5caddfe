/*
 * Defines the update service contract of checking, starting, releasing, network changes, config
 * injection and auto-install, plus the message codes shared by the handler and progress messages.
 */
package com.cyratra.yzdeviceupdate.update;

import com.cyratra.yzdeviceupdate.cofig.UpdateConfig;

public interface IUpdate {
    //主动检查更新
    void checkUpdate();
    void startUpdate();
    void release();
    int CLOSE_AUTO_UPDATE_VIEW = 10;
    int INSTALL_UPDATE = 11;
    int NOTIFY_AUTO_INSTALL = 12;  //升级解压完成
    void onNetWorkChanged(); //网络状态改变
    void setSaveUpdateConfig(UpdateConfig saveUpdateConfig);
    void autoInstall();  //自动安装
}
