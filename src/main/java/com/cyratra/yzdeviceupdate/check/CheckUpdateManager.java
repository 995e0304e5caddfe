/*
 * Schedules periodic update checks with AlarmManager and decides after boot whether a check is
 * due. autoCheckUpdate records the time of this check in SaveUtils, derives the next time two days
 * later and arms a wake-up alarm that broadcasts ACTION_CHECK_UPDATE. When that broadcast is
 * handled, onReceiverUpdate passes it to the single OnUpdateListener. bootCheckUpdate reads the
 * same saved times to either check at once or re-arm the alarm, since alarms do not survive a
 * reboot. The listener must be set before these calls, or the check is only logged or dropped.
 */
package com.cyratra.yzdeviceupdate.check;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.util.Log;

import com.cyratra.yzdeviceupdate.UpdateApplication;
import com.cyratra.yzdeviceupdate.receiver.NetWorkReceiver;
import com.cyratra.yzdeviceupdate.utils.NetworkUtil;
import com.cyratra.yzdeviceupdate.utils.SaveUtils;

import java.util.Calendar;
import java.util.Date;

/**
 * 自动检查更新管理类
 */

public class CheckUpdateManager {

    private static final String TAG = CheckUpdateManager.class.getName();

    private static final String pattern = "yyyy-MM-dd HH:mm:ss";

    public static final String ACTION_CHECK_UPDATE = "com.cyratra.Check_Update";

    private static CheckUpdateManager instance = null;
    private OnUpdateListener updateListener = null;
    private AlarmManager alarmManager = null;
    private SaveUtils mSaveUtils = null;
    private Calendar mCalendar = null;

    private Context mContext = null;

    /**
     * 更新间隔（天）
     */
    private static final int UPDATE_FREQUENCY = 2;

    /**
     * Keeps only the application context, so the singleton holds no activity; the first caller's
     * context is the one used.
     */
    private CheckUpdateManager(Context ctx) {
        this.mContext = ctx.getApplicationContext();
        this.mCalendar = Calendar.getInstance();
        this.mSaveUtils = SaveUtils.getInstance();
        init();
    }

    public static CheckUpdateManager getInstance(Context context) {
        if (instance == null) {
            synchronized (CheckUpdateManager.class) {
                if (instance == null) {
                    instance = new CheckUpdateManager(context);
                }
            }
        }
        return instance;
    }

    private void init() {
        alarmManager = (AlarmManager) mContext.getSystemService(Context.ALARM_SERVICE);
    }

    /**
     * 保存本次更新时间，计算并设置下次更新时间
     */
    public void autoCheckUpdate() {
        // The current time must be saved first, because calculateNextUpdateTime reads it back from
        // SaveUtils.
        mSaveUtils.setCurrentUpdateTime(System.currentTimeMillis());
        long nextUpdateTime = calculateNextUpdateTime();
        mSaveUtils.setNextUpdateTime(nextUpdateTime);
        setUpdate(nextUpdateTime);
    }

    private void setUpdate(long nextUpdateTime) {
        /** 设置定时检查更新时间 */
        PendingIntent checkUpdateIntent = PendingIntent.getBroadcast(mContext, 0, new Intent(ACTION_CHECK_UPDATE), PendingIntent.FLAG_CANCEL_CURRENT);
        if (alarmManager != null) {
            alarmManager.set(AlarmManager.RTC_WAKEUP, nextUpdateTime, checkUpdateIntent);
        }
    }

    /**
     * 定时检查更新时间到
     */
    public void onReceiverUpdate() {
        // Does not arm a new alarm; the next one is set only when autoCheckUpdate or
        // bootCheckUpdate runs.
        Log.d(TAG, "检查更新时间到");
        if (updateListener != null) {
            updateListener.onCheckUpdate();
        }
    }

    /**
     * 开机后注册网络变化监听
     */
    public void onBootReceiver() {
        NetWorkReceiver netWorkReceiver = new NetWorkReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        UpdateApplication.getInstance().registerReceiver(netWorkReceiver, intentFilter);
    }

    /**
     * 开机完成后：没有更新记录或距上次更新已超过更新间隔时立即检查更新，
     * 否则按保存的下次更新时间重新设置定时任务
     */
    public void bootCheckUpdate() {

        // Without a network, nothing is checked or rescheduled on boot.
        boolean isConnected = NetworkUtil.isNetworkConnected(UpdateApplication.getInstance());
        if (!isConnected) {
            return;
        }

        long preUpdateTime = mSaveUtils.getCurrentUpdateTime();
        Log.d(TAG, "开机完成,检测是否要执行更新操作：" + preUpdateTime);

        // Zero means no check has ever been recorded.
        if (preUpdateTime == 0) {
            Log.d(TAG, "updateListener:");
            if (updateListener != null) {
                updateListener.onCheckUpdate();
            } else {
                Log.d(TAG, "updateListener == null");
            }
        } else {
            long currentTime = System.currentTimeMillis();
            int diff = calculateDiff(preUpdateTime, currentTime);
            // abs also triggers a check when the saved time lies two or more days in the future,
            // for example after the clock was set back.
            if (Math.abs(diff) >= UPDATE_FREQUENCY) {
                if (updateListener != null) {
                    updateListener.onCheckUpdate();
                }
            } else {
                long nextUpdateTime = mSaveUtils.getNextUpdateTime();
                Log.d(TAG, "下一次更新的时间是：" + nextUpdateTime);
                // With no saved next time, no alarm is armed.
                if (nextUpdateTime != 0) {
                    setUpdate(nextUpdateTime);
                }
            }
        }
    }


    public void setUpdateListener(OnUpdateListener listener) {
        this.updateListener = listener;
    }

    public interface OnUpdateListener {
        void onCheckUpdate();
    }

    /**
     * Returns the saved check time plus two calendar days, e.g. 10:00 on the 1st gives 10:00 on
     * the 3rd. With nothing saved, it returns whatever time mCalendar already holds: its creation
     * time or the last computed result.
     */
    private long calculateNextUpdateTime() {
        long currentUpdateTime = mSaveUtils.getCurrentUpdateTime();
        if (currentUpdateTime != 0) {
            Date date = new Date();
            date.setTime(currentUpdateTime);
            mCalendar.setTime(date);
            mCalendar.add(Calendar.DAY_OF_MONTH, UPDATE_FREQUENCY);
        }
        return mCalendar.getTime().getTime();
    }

    /**
     * 计算两个时间相差的天数
     */
    private int calculateDiff(long startTime, long endTime) {
        // Integer division truncates to whole days: a 47-hour gap gives 1, which is below the
        // two-day interval.
        long millisPerDay = 1000L * 60L * 60L * 24L;
        long diffTime = endTime - startTime;
        return (int) (diffTime / millisPerDay);
    }


}
