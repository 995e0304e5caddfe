/*
 * Process-wide wrapper around the "updateInfo" private SharedPreferences. It holds the saved
 * update config string under UPDATE_CONFIG and the current and next update times as longs. One
 * editor is created up front and shared by every write, and each write commits synchronously.
 */
package com.cyratra.yzdeviceupdate.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.cyratra.yzdeviceupdate.UpdateApplication;

public class SaveUtils {
    private static final String TAG = SaveUtils.class.getName();
    /**
     * Built when the class is first loaded, so UpdateApplication.getInstance() must already return
     * a context by then.
     */
    private static final SaveUtils instance = new SaveUtils();
    public static final String UPDATE_CONFIG = "config";
    private Context mContext = null;
    //系统共享参数
    private SharedPreferences preferences = null;
    /**
     * A single editor is reused for all writes; each put is followed by its own commit.
     */
    private SharedPreferences.Editor editor = null;
    private static final String NAME = "updateInfo";

    /**
     * 当前更新时间
     */
    private static final String CURRENT_UPDATE_TIME = "update_time";
    /**
     * 下一次更新时间
     */
    private static final String NEXT_UPDATE_TIME = "next_update_time";

    private SaveUtils() {
        mContext = UpdateApplication.getInstance();
        preferences = mContext.getSharedPreferences(NAME, Context.MODE_PRIVATE);
        editor = preferences.edit();
    }

    public static SaveUtils getInstance() {
        return instance;
    }

    public String getString(String key, String defaultValue) {
        return preferences.getString(key, defaultValue);
    }

    public void setCurrentUpdateTime(long time) {
        if (editor != null) {
            editor.putLong(CURRENT_UPDATE_TIME, time).commit();
        }
    }

    public void setNextUpdateTime(long time) {
        if (editor != null) {
            editor.putLong(NEXT_UPDATE_TIME, time).commit();
        }
    }

    public long getCurrentUpdateTime() {
        if (preferences != null) {
            // Returns 0 when no time has been stored yet.
            return preferences.getLong(CURRENT_UPDATE_TIME, 0);
        }
        return 0;
    }

    public long getNextUpdateTime() {
        if (preferences != null) {
            return preferences.getLong(NEXT_UPDATE_TIME, 0);
        }
        return 0;
    }

    public void putString(String key, String content) {
        // This method has no editor null check, unlike the time setters.
        editor.putString(key, content).commit();
    }
}
