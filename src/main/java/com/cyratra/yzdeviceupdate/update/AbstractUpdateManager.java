/*
 * Runs one device update cycle. The constructor registers this object as listener on the download,
 * config and check singletons. onCheckResult stores the cloud config, parses its version string,
 * applies the optional SN filter and compares versions; it then reports no update, or fetches the
 * description, notifies the subclass and may start an automatic download. onDownloadSuccess
 * verifies the MD5 and unzips the package. Auto-update progress goes to the auto-update view, and
 * a main-thread handler closes that view or starts installation. mUpdateConfig is shared state
 * that every callback reads, and subclasses supply noUpdates and onUpdateAvailable.
 */
package com.cyratra.yzdeviceupdate.update;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemProperties;
import android.text.TextUtils;
import android.util.Log;

import com.cyratra.yzdeviceupdate.UpdateApplication;
import com.cyratra.yzdeviceupdate.check.CheckUpdateManager;
import com.cyratra.yzdeviceupdate.cofig.UpdateConfig;
import com.cyratra.yzdeviceupdate.constant.Constants;
import com.cyratra.yzdeviceupdate.download.DownloadManager;
import com.cyratra.yzdeviceupdate.download.IDownload;
import com.cyratra.yzdeviceupdate.remote.IPushMessage;
import com.cyratra.yzdeviceupdate.remote.PushUpdateManager;
import com.cyratra.yzdeviceupdate.ui.AbstractMessageView;
import com.cyratra.yzdeviceupdate.ui.IMessageView;
import com.cyratra.yzdeviceupdate.ui.ViewManager;
import com.cyratra.yzdeviceupdate.utils.DeviceConfigManager;
import com.cyratra.yzdeviceupdate.utils.FileUtils;
import com.cyratra.yzdeviceupdate.utils.IDeviceConfig;
import com.cyratra.yzdeviceupdate.utils.Md5Utils;
import com.cyratra.yzdeviceupdate.utils.Zip;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * 抽象升级类
 */
public abstract class AbstractUpdateManager implements IUpdate,
		IDeviceConfig.OnSaveConfigLoadListener, IDownload.OnCheckResultListener,
		IDownload.onDownloadListener, CheckUpdateManager.OnUpdateListener {
	private static final String TAG = AbstractUpdateManager.class.getName();
	protected IDownload mVersionManager = null;//网络升级管理类
	protected DeviceConfigManager configManager = null; //配置管理类
	/**
	 * Filled by handleSoftwareVersion and read through get(). Values from an earlier check stay
	 * until a later non-empty version string overwrites them.
	 */
	private Map<String, String> mCloudVersionMap = new HashMap<>();
	protected UpdateConfig mUpdateConfig = null;  //保存的云端版本配置类
	protected IPushMessage pushMessage = null;
	/**
	 * Set by onDownloadSuccess; zipUpdatePackage falls back to configManager.getUpdateFile() when
	 * it is still null.
	 */
	private File mUpdateFile = null;
	protected CheckUpdateManager checkUpdateManager = null;

	protected ViewManager viewManager = ViewManager.getInstance();

	/**
	 * 默认构造
	 */
	public AbstractUpdateManager() {
		pushMessage = PushUpdateManager.getInstance();
		mVersionManager = DownloadManager.getInstance();
		configManager = DeviceConfigManager.getInstance();
		// The listener is registered before loadConfig so that a config reported by that load
		// reaches onUpdateConfigLoad.
		configManager.setOnSaveConfigLoadListener(this);
		configManager.loadConfig();
		mVersionManager.setOnCheckResultListener(this);
		mVersionManager.setDownloadListener(this);
		checkUpdateManager = CheckUpdateManager.getInstance(UpdateApplication.getInstance());
		checkUpdateManager.setUpdateListener(this);
		Log.d(TAG, "AbstractUpdateManager");
	}
	/**
	 * 处理云端软件版本
	 */
	private void handleSoftwareVersion(String software) {
		if (!TextUtils.isEmpty(software)) {
			// Needs at least five dash-separated parts, because index 4 is read. For "A-B-C-D-E"
			// the model is A, the custom code B, the hardware C and the software E, and D is not
			// stored. Fewer parts throw ArrayIndexOutOfBoundsException, and the caller
			// onCheckResult does not catch it.
			String[] array = software.split("-");
			// 设备型号
			mCloudVersionMap.put(Constants.DEVICE_MODEL_KEY, array[0]);
			//客制化编码
			mCloudVersionMap.put(Constants.CUSTOM_CODE_KEY, array[1]);
			//硬件版本
			mCloudVersionMap.put(Constants.HARDWARE_VERSION_KEY, array[2]);
			//软件版本
			mCloudVersionMap.put(Constants.SOFTWARE_VERSION_KEY, array[4]);
		}
	}

    @Override
    public void onUpdateConfigLoad(UpdateConfig updateConfig) {
        mUpdateConfig = updateConfig;
    }

    @Override
    public void setSaveUpdateConfig(UpdateConfig saveUpdateConfig) {
        mUpdateConfig = saveUpdateConfig;
    }

    /**
	 * 下载描述文件
	 *
	 * @param updateConfig updateConfig
	 */
	private void loadUpdateMessage(UpdateConfig updateConfig) {
		// The parts are joined as server + folder + "/" + file name. No separator is added between
		// server and folder, so the server string has to end with one.
		String descUrl = configManager.getUpdateServer() +
				configManager.getUpdateFolderName() + "/" + updateConfig.getDescFileName();
		Log.d(TAG, "描述文件url:" + descUrl);
		mVersionManager.loadDescFile(descUrl);
	}

	/**
	 * 获得云端版本的信息
	 *
	 * @return String
	 */
	public String get(String key) {
		// Returns null for any key that handleSoftwareVersion has not filled yet.
		return mCloudVersionMap.get(key);
	}


	@Override
	public void onCheckFailure(Exception e) {
		// Any check failure is reported to the subclass as "no updates".
		noUpdates();
	}


	@Override
	public void onCheckResult(UpdateConfig cloud) {
		// A null cloud config ends the check silently, with neither noUpdates nor
		// onUpdateAvailable called.
		if (cloud != null) {
            mUpdateConfig = cloud;
            handleSoftwareVersion(cloud.getSoftware_Version());
            // handleSNTest reads mUpdateConfig, so it must run after the assignment above.
            boolean isTestSN = handleSNTest();
            if (isTestSN) {
                String sn = configManager.getDeviceSn();
                //测试终端
                //指定终端升级
                String remoteSN = mUpdateConfig.getSn();
                // When the cloud names an SN but the local SN is empty, or the two differ, only a
                // log line results and no outcome is reported.
                if (!TextUtils.isEmpty(sn) && !TextUtils.isEmpty(remoteSN)) {
                    if (sn.equals(remoteSN) || remoteSN.equals(sn)) {
                        checkVersion(cloud);
                    }else {
                        Log.d(TAG, "与本机SN号不匹配：" + remoteSN + "   " +
                                "--->本机SN号：" + sn);
                    }
                }
            } else {
                checkVersion(cloud);
            }
        }
	}

	@Override
	public void onDescCallback(String desc) {
        if (pushMessage != null) {
            pushMessage.onUpdate(desc);
        }else {
            Log.d(TAG, "pushMessage == null");
        }
	}

	/**
	 * 升级
	 */
	protected void update() {
		// Any previous package and its extracted directory are deleted first, so the download
		// starts from nothing.
		if (configManager.checkUpdateFileIsExist()) {
			FileUtils.deleteFile(new File(configManager.getUnZipPath()));
			FileUtils.deleteFile(configManager.getUpdateFile());
		}
		mVersionManager.init();
		mVersionManager.download();
	}

	/**
	 * 比较版本，是否需要更新
	 */
	private void checkVersion(UpdateConfig cloud) {
		// Any exception here ends in noUpdates. This covers a missing local value, a version
		// string shorter than three characters, and non-numeric digits.
		try {
			String srcVersion = configManager.get(Constants.SOFTWARE_VERSION_KEY);
			String srcCustomCode = configManager.get(Constants.CUSTOM_CODE_KEY);
			String destVersion = get(Constants.SOFTWARE_VERSION_KEY);
			String destCustomCode = get(Constants.CUSTOM_CODE_KEY);
			// The cloud package is considered only when the local and cloud custom codes are
			// exactly equal.
			if (srcCustomCode.equals(destCustomCode) || destCustomCode.equals(srcCustomCode)) {
				// Only the characters at index 1 and 2 are compared as a number. For local "V12x"
				// and cloud "V13x", 13 > 12, so an update is reported. An equal or lower cloud
				// number gives noUpdates.
				String srcVersionNumber = srcVersion.substring(1, 3);
				String destVersionNumber = destVersion.substring(1, 3);
				Log.d(TAG, "cloudVersion：" + destVersionNumber + "  localVersion:" + srcVersionNumber);
				int localVersion = Integer.parseInt(srcVersionNumber);
				int cloudVersion = Integer.parseInt(destVersionNumber);
				if (cloudVersion > localVersion) {
					// The order is: request the description, notify the subclass, then start the
					// automatic download if the config enables it.
					loadUpdateMessage(cloud);
					onUpdateAvailable(cloud);
					//执行自动升级
					checkIsAutoUpdate(cloud);
				} else {
					noUpdates();
				}
			} else {
				noUpdates();
			}
		} catch (Exception e) {
		    Log.d(TAG, "检测异常：" + e.toString());
			e.printStackTrace();
			noUpdates();
		}
	}

	private void checkIsAutoUpdate(UpdateConfig cloud) {
		if (cloud != null) {
			boolean isAutoUpdate = cloud.isAutoUpdate();
			if (isAutoUpdate) {
				// Registration comes first because getView returns null until the auto-update view
				// has been filed.
				viewManager.registerView();
				IMessageView messageView = viewManager.getView(AbstractMessageView.AUTO_UPDATE_VIEW);
				messageView.showView();
				// The download starts directly here, without the init() call and file cleanup that
				// update() performs.
				mVersionManager.download();
				PushUpdateManager.getInstance().onAutoUpdate();
			}
		}
	}


	@Override
	public void onDownloadSuccess(File file) {
		// A missing file and a missing config are handled the same way: the status property is set
		// to false, the saved config is cleared, and failure plus an empty update are pushed.
		if (file.exists()) {
			mUpdateFile = file;
			if (pushMessage != null) {
				pushMessage.onDownloadSuccess();
			}
			// When no config came from a check, the saved config is reloaded and used for the MD5.
			if (mUpdateConfig == null) {
				configManager.loadConfig();
				mUpdateConfig = configManager.getSaveConfig();
			}
			if (mUpdateConfig != null) {
				try {
					String remoteMd5Sum = mUpdateConfig.getMd5sum() ;
					String md5Sum = Md5Utils.getFileMD5(file);
					//小于32位 低位补0
					while (md5Sum.length() < 32) {
						md5Sum = "0" + md5Sum;
					}

					Log.d(TAG, "云端MD5：" + remoteMd5Sum + " --->本地校验MD5:" + md5Sum);
					checkMd5Result(remoteMd5Sum, md5Sum);
				} catch (Exception e) {

					Log.d(TAG, "MD5获取异常：" + e.toString());
					//MD5获取异常 隐藏动画
					if (mUpdateConfig.isAutoUpdate()) {
						// In auto mode the view shows the MD5 error. The close message below is
						// scheduled whether or not auto mode is on.
						AbstractMessageView<Progress> autoUpdateView = viewManager.getView(AbstractMessageView.AUTO_UPDATE_VIEW);
						Progress progress = autoUpdateView.createMessage();
						if (progress != null) {
							progress.setType(INSTALL_UPDATE);
							progress.setDesc("MD5获取异常");
							autoUpdateView.setMessage(progress);
						}
					}
					mHandler.sendEmptyMessageDelayed(IUpdate.CLOSE_AUTO_UPDATE_VIEW, 5 * 1000);
					e.printStackTrace();
				}
			} else {
				SystemProperties.set(Constants.DEVICE_UPDATE_STATUS, Boolean.toString(false));
				configManager.clearConfig();
				pushMessage.onDownloadFailure();
				pushMessage.onUpdate("");
			}
		} else {
			SystemProperties.set(Constants.DEVICE_UPDATE_STATUS, Boolean.toString(false));
			configManager.clearConfig();
			pushMessage.onDownloadFailure();
			pushMessage.onUpdate("");
		}
	}


	/**
	 * MD5校验
	 */
	private void checkMd5Result(String remoteMd5Sum, String md5Sum) {
		// If either sum is empty, nothing happens at all: no unzip, no cleanup and no error
		// report.
		if (!TextUtils.isEmpty(remoteMd5Sum) && !TextUtils.isEmpty(md5Sum)) {
			// Both sums are upper-cased, so the comparison ignores letter case.
			String releaseRemoteMd5Sum = remoteMd5Sum.toUpperCase();
			md5Sum = md5Sum.toUpperCase();
			Log.d(TAG, "releaseRemoteMd5Sum云端MD5：" + releaseRemoteMd5Sum + " --->md5Sum本地校验MD5:" + md5Sum);
			if (releaseRemoteMd5Sum.equals(md5Sum)
					|| md5Sum.equals(releaseRemoteMd5Sum)) {
				zipUpdatePackage();
			} else {
				// On a mismatch the package is deleted, the config cleared, the status set to
				// false and the error pushed. Only in auto mode is the view updated and closed
				// after 5 s.
				FileUtils.deleteFile(mUpdateFile);
				configManager.clearConfig();
				pushMessage.onUpdate("");
				Log.d(TAG, "MD5校验不匹配");
				SystemProperties.set(Constants.DEVICE_UPDATE_STATUS, Boolean.toString(false));
				pushMessage.onMd5CheckError();
				boolean isAutoUpdate = mUpdateConfig.isAutoUpdate();
				if (isAutoUpdate) {
					AbstractMessageView<Progress> messageView = viewManager.getView(AbstractMessageView.AUTO_UPDATE_VIEW);
					Progress createMessage = messageView.createMessage();
					if (createMessage != null) {
						createMessage.setType(INSTALL_UPDATE);
						createMessage.setDesc("MD5校验不通过");
						messageView.setMessage(createMessage);
					}
					mHandler.sendEmptyMessageDelayed(IUpdate.CLOSE_AUTO_UPDATE_VIEW, 5 * 1000);
				}
			}
		}

	}

	private void zipUpdatePackage() {
		if (mUpdateFile == null) {
			mUpdateFile = configManager.getUpdateFile();
		}
		// The target directory is deleted before extraction, so no files from an older package
		// remain mixed in.
		File unZipFile = new File(configManager.getUnZipPath());
		FileUtils.deleteFile(unZipFile);
		Zip.unZip(mUpdateFile, unZipFile, new Zip.onUnZipListener() {
			@Override
			public void onUnZipSuccess(String unZipPath) {
				Log.d(TAG, "升级包解压成功");
				if (pushMessage != null) {
					pushMessage.onUnZipSuccess();
				}
				if (mUpdateConfig != null) {
					boolean isAutoUpdate = mUpdateConfig.isAutoUpdate();
					if (isAutoUpdate) {
						AbstractMessageView<Progress> messageView = viewManager.getView(AbstractMessageView.AUTO_UPDATE_VIEW);
						Progress createMessage = messageView.createMessage();
						if (createMessage != null) {
							createMessage.setType(INSTALL_UPDATE);
							createMessage.setDesc("升级包解压成功");
							messageView.setMessage(createMessage);
						}
						// After a successful unzip in auto mode, the NOTIFY_AUTO_INSTALL message
						// is shown 3 s later. Installation itself is not started here. In other
						// modes only pushMessage is told.
						mHandler.sendEmptyMessageDelayed(IUpdate.NOTIFY_AUTO_INSTALL, 3 * 1000);
					}
				}

			}

			@Override
			public void onUnZipFailure(Exception e) {
				Log.d(TAG, "升级包解压失败：" + e.toString());
				if (pushMessage != null) {
					pushMessage.onUnZipFailure();
				}
				if (mUpdateConfig != null) {
					boolean isAutoUpdate = mUpdateConfig.isAutoUpdate();
					if (isAutoUpdate) {
						// This failure path registers the view before looking it up; the success
						// path above does not.
						viewManager.registerView();
						AbstractMessageView<Progress> messageView = viewManager.getView(AbstractMessageView.AUTO_UPDATE_VIEW);
						Progress createMessage = messageView.createMessage();
						if (createMessage != null) {
							createMessage.setType(INSTALL_UPDATE);
							createMessage.setDesc("升级包解压失败");
							messageView.setMessage(createMessage);
						}
						mHandler.sendEmptyMessageDelayed(IUpdate.CLOSE_AUTO_UPDATE_VIEW, 5 * 1000);
					}
				}

			}
		});
	}

	/**
	 * 测试号处理
	 */
	private boolean handleSNTest() {
		// A non-empty SN in the cloud config marks an update aimed at one device.
		String remoteSN = mUpdateConfig.getSn();
		return !TextUtils.isEmpty(remoteSN);
	}

	/**
	 * Bound to the main looper, so view changes run on the main thread whichever thread posts the
	 * message.
	 */
	protected Handler mHandler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			AbstractMessageView<Progress> messageView = null;
			Progress createMessage = null;
			switch (msg.what) {
				case IUpdate.CLOSE_AUTO_UPDATE_VIEW:
					if (viewManager != null) {
						messageView = viewManager.getView(AbstractMessageView.AUTO_UPDATE_VIEW);
						messageView.hideView();
					}
					break;
				case IUpdate.INSTALL_UPDATE:
					// Asks Android init, through the ctl.start property, to start the service with
					// that name. This is reached from autoInstall after a 5 s delay.
					SystemProperties.set("ctl.start", "cyratra");
					break;
				case IUpdate.NOTIFY_AUTO_INSTALL:
					// Registers the view before looking it up, then sends a message typed
					// NOTIFY_AUTO_INSTALL to it.
					viewManager.registerView();
					messageView = viewManager.getView(AbstractMessageView.AUTO_UPDATE_VIEW);
					createMessage = messageView.createMessage();
					if (createMessage != null) {
						createMessage.setType(NOTIFY_AUTO_INSTALL);
						createMessage.setDesc("升级包解压成功");
						messageView.setMessage(createMessage);
					}
					break;
				default:
					break;

			}
		}
	};


	@Override
	public void onDownloadFailure(Exception e) {
		// Cleanup and reporting happen only when pushMessage exists; otherwise the saved config is
		// kept.
		if (pushMessage != null) {
			pushMessage.onUpdate("");
			configManager.clearConfig();
			pushMessage.onDownloadFailure();
		}
	}

	@Override
	public void onCheckUpdate() {
		// Runs the immediate check and also asks CheckUpdateManager to schedule its automatic
		// checking.
		mVersionManager.checkUpdate();
		checkUpdateManager.autoCheckUpdate();
	}

	/**
	 * 无更新
	 */
	public abstract void noUpdates();

	/**
	 * 有更新
	 */
	public abstract void onUpdateAvailable(UpdateConfig cloud);


}
