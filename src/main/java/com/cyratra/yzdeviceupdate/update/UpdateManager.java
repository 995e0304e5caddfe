/*
 * Provides the singleton update manager that implements the abstract outcome hooks and the public
 * IUpdate entry points. startUpdate downloads at once when online; when offline it sets a flag
 * that onNetWorkChanged acts on once connectivity returns. Download progress is forwarded to the
 * auto-update view and to pushMessage. release cancels every pending handler message and drops the
 * view.
 */
package com.cyratra.yzdeviceupdate.update;

import com.cyratra.yzdeviceupdate.UpdateApplication;
import com.cyratra.yzdeviceupdate.cofig.UpdateConfig;
import com.cyratra.yzdeviceupdate.ui.AbstractMessageView;
import com.cyratra.yzdeviceupdate.utils.GsonUtil;
import com.cyratra.yzdeviceupdate.utils.NetworkUtil;

/**
 * 更新管理类
 */
public class UpdateManager extends AbstractUpdateManager {
    private static final String TAG = UpdateManager.class.getName();
    private static final IUpdate instance = new UpdateManager();
    /**
     * Static flag that is set by an offline startUpdate and cleared by the first onNetWorkChanged
     * that sees a connection. Repeated offline requests lead to only one update.
     */
    private static boolean isWaitNetWorkUpdate = false;    //没有网络状态下  是否等待网络重连后升级
    private UpdateManager() {
    }

    public static IUpdate getInstance() {
        return instance;
    }

    @Override
    public void noUpdates() {
        if (pushMessage != null) {
            pushMessage.onNoUpdate();
        }
    }


    @Override
    public void onUpdateAvailable(UpdateConfig cloud) {
        if (cloud != null) {
            // The update status is saved as true before the cloud config is pushed as JSON.
            configManager.saveUpdateStatus(true);
            String msg = GsonUtil.toJson(cloud);
            if (pushMessage != null) {
                pushMessage.notifyUpdateConfig(msg);
            }
        }
    }

    @Override
    public void checkUpdate() {
        // Unlike onCheckUpdate, this runs a single check and does not start automatic checking.
        mVersionManager.checkUpdate();
    }

    @Override
    public void startUpdate() {
        if (NetworkUtil.isNetworkConnected(UpdateApplication.getInstance())) {
            update();
        } else {
            isWaitNetWorkUpdate = true;
        }
    }

    @Override
    public void onNetWorkChanged() {
        if (NetworkUtil.isNetworkConnected(UpdateApplication.getInstance())) {
            if (isWaitNetWorkUpdate) {
                isWaitNetWorkUpdate = false;
                update();
            }
        }
    }

    @Override
    public void release() {
        // A null token removes every pending message, so a scheduled close, notify or install step
        // is cancelled as well.
        mHandler.removeCallbacksAndMessages(null);
        AbstractMessageView messageView = viewManager.getView(AbstractMessageView.AUTO_UPDATE_VIEW);
        if (messageView != null) {
            messageView.hideView();
        }
        viewManager.release(AbstractMessageView.AUTO_UPDATE_VIEW);
    }

    @Override
    public void autoInstall() {
        /**
         * 自动安装
         */
        boolean isAutoUpdate = configManager.getSaveConfig().isAutoUpdate();
        if (isAutoUpdate) {
            AbstractMessageView<Progress> messageView = viewManager.getView(AbstractMessageView.AUTO_UPDATE_VIEW);
            Progress progress = messageView.createMessage();
            if (progress != null) {
                progress.setType(IUpdate.INSTALL_UPDATE);
                progress.setDesc("主机即将重启");
                messageView.setMessage(progress);
            }
            // The handler starts installation 5 s after the restart notice is shown.
            mHandler.sendEmptyMessageDelayed(IUpdate.INSTALL_UPDATE, 5 * 1000);
        }
    }

    @Override
    public void onDownloadProgress(float current,long total) {
        if (configManager.getSaveConfig() != null) {
            boolean isAutoUpdate = configManager.getSaveConfig().isAutoUpdate();
            if (isAutoUpdate) {
                AbstractMessageView<Progress> progressAbstractMessageView =
                        viewManager.getView(AbstractMessageView.AUTO_UPDATE_VIEW);
                Progress progress = progressAbstractMessageView.createMessage();
                if (progress != null) {
                    // Progress messages are tagged with the CLOSE_AUTO_UPDATE_VIEW code and carry
                    // the current and total values.
                    progress.setType(IUpdate.CLOSE_AUTO_UPDATE_VIEW);
                    progress.setCurrent(current);
                    progress.setTotal(total);
                    progressAbstractMessageView.setMessage(progress);
                }
            }
        }
        // pushMessage receives progress in every mode, not only in auto mode.
        if (pushMessage != null) {
            pushMessage.onDownloadProgress(current, total);
        }
    }

}
