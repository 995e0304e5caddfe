/*
 * Checks which broadcasts start an update check and how the repeat alarm is set, counting checks
 * by the URL lines in the event log. Before boot, neither a network change nor the boot itself
 * starts a check. After boot, a network change checks once and schedules an alarm two days ahead.
 * Repeats wait until the last update time is two days old, the alarm's intent also checks, and
 * without a network nothing checks.
 */
package com.cyratra.yzdeviceupdate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;

import com.cyratra.yzdeviceupdate.utils.SaveUtils;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

/** Boot, network changes and the 2-day alarm run the checks. */
public class CheckUpdateManagerTest extends UpdateServerTestCase {

    /**
     * 2 × 24 × 3600 × 1000 = 172,800,000 ms.
     */
    private static final long TWO_DAYS = 2 * 24 * 3600 * 1000L;

    private static final Application app = RuntimeEnvironment.getApplication();

    private static int checksAfter(Intent broadcast) {
        app.sendBroadcast(broadcast);
        shadowOf(Looper.getMainLooper()).idle();
        // Counts marker occurrences: a log holding the marker twice splits into three pieces,
        // giving 2.
        return eventLog().split("检查更新的url").length - 1;
    }

    @Test
    public void bootNetworkAndAlarmRunChecks() throws Exception {
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        Intent networkChange = new Intent(ConnectivityManager.CONNECTIVITY_ACTION);
        assertEquals(0, checksAfter(networkChange));
        assertEquals(0, checksAfter(new Intent(Intent.ACTION_BOOT_COMPLETED)));

        long start = System.currentTimeMillis();
        assertEquals(1, checksAfter(networkChange));
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
        // The alarm must fall between start plus two days and now plus two days.
        assertTrue(alarm.triggerAtTime >= start + TWO_DAYS && alarm.triggerAtTime <= System.currentTimeMillis() + TWO_DAYS);

        assertEquals(1, checksAfter(networkChange));
        assertEquals(alarm.triggerAtTime, alarms.getNextScheduledAlarm().triggerAtTime);

        // Backdating the last update time by two days makes the next network change check again,
        // and still only one alarm is kept.
        SaveUtils.getInstance().setCurrentUpdateTime(start - TWO_DAYS);
        assertEquals(2, checksAfter(networkChange));
        assertEquals(1, alarms.getScheduledAlarms().size());

        assertEquals(3, checksAfter(shadowOf(alarms.peekNextScheduledAlarm().operation).getSavedIntent()));

        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        // With no active network, a network change starts no check.
        assertEquals(3, checksAfter(networkChange));
    }
}
