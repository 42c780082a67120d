/*
 * Tests the local-notification helpers. They cover scheduling and cancelling alarms through
 * AlarmManager, and posting a notification when a fired alarm reaches the receiver. Posting is
 * gated by foreground state, empty text, and a night window kept in preferences; the app-ops
 * permission check is also tested. Each test creates a fresh AppActivity and then inspects the
 * shadow AlarmManager and NotificationManager.
 */
package org.cocos2dx.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.AppOpsManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.brinolix.castle.R;

import java.util.Calendar;
import java.util.Collections;
import java.util.List;

import org.cocos2dx.lua.AppActivity;
import org.cocos2dx.receiver.BsLocalNotificationReceiver;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowNotificationManager;

@RunWith(RobolectricTestRunner.class)
public class BsLocalNotificationTest {
    private AppActivity activity;
    private AlarmManager alarmManager;
    private ShadowNotificationManager notifications;

    @Before
    public void start() {
        // setup() drives onCreate, so AppActivity.g_activity refers to this activity before any
        // helper is called, and the notification channel exists.
        activity = Robolectric.buildActivity(AppActivity.class).setup().get();
        alarmManager = (AlarmManager) activity.getSystemService(Context.ALARM_SERVICE);
        notifications = shadowOf((NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE));
    }

    private List<ScheduledAlarm> alarms() {
        return shadowOf(alarmManager).getScheduledAlarms();
    }

    /**
     * Makes the foreground check answer background: the only process has the package name but a
     * cached importance, so it fails the IMPORTANCE_FOREGROUND test.
     */
    private void moveToBackground() {
        ActivityManager.RunningAppProcessInfo process =
                new ActivityManager.RunningAppProcessInfo(activity.getPackageName(), 1, null);
        process.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED;
        shadowOf((ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE))
                .setProcesses(Collections.singletonList(process));
    }

    /**
     * Schedules id 1 with a one-second delay and fires its alarm at once instead of waiting. It
     * returns the number of notifications posted so far, which accumulates across calls within one
     * test.
     */
    private int fire(String title, String message) throws Exception {
        BsLocalNotification.showLocalNotification(title, message, 1, 9, 0, false);
        // send() delivers the saved broadcast; idling the main looper runs the queued delivery and
        // any work posted back before the count is read.
        alarms().get(0).operation.send();
        shadowOf(Looper.getMainLooper()).idle();
        return notifications.size();
    }

    @Test
    public void schedulesOneShotAlarmsRelativeOrAbsoluteAndReplacesSameId() {
        long before = System.currentTimeMillis();
        // Id 1 is scheduled twice and the later call replaces the earlier, leaving two alarms.
        // With the last argument true, 1900000000 is an absolute time in seconds, giving
        // 1900000000000 ms; with false, 60 or 120 is a delay in seconds from now.
        BsLocalNotification.showLocalNotification("Castle", "Ready", 60, 1, 0, false);
        BsLocalNotification.showLocalNotification("Castle", "Later", 1900000000, 2, 0, true);
        BsLocalNotification.showLocalNotification("Castle", "Again", 120, 1, 0, false);

        assertEquals(2, alarms().size());
        ScheduledAlarm absolute = alarms().get(1);
        assertEquals(1900000000000L, absolute.getTriggerAtMs());
        ScheduledAlarm relative = alarms().get(0);
        assertEquals(AlarmManager.RTC_WAKEUP, relative.getType());
        assertEquals(0, relative.getIntervalMs());
        // The trigger must lie between the call time plus 120000 ms and now plus 120000 ms, so it
        // comes from the replacing 120 s delay, not the first 60 s.
        assertTrue(relative.getTriggerAtMs() >= before + 120000 && relative.getTriggerAtMs() <= System.currentTimeMillis() + 120000);
        Intent intent = shadowOf(relative.operation).getSavedIntent();
        assertEquals(BsLocalNotificationReceiver.class.getName(), intent.getComponent().getClassName());
        assertEquals("Again", intent.getStringExtra("message"));
        // A zero repeat interval is carried in the intent as 0; a missing extra would read as the
        // default -1.
        assertEquals(0, intent.getIntExtra("repeatInterval", -1));
    }

    @Test
    public void repeatsEveryIntervalEvenPastThreeWeeks() {
        BsLocalNotification.showLocalNotification("Castle", "Monthly", 60, 3, 30 * 24 * 3600, false);

        // 30 days is 2592000 s, expected as 2592000000 ms, which is above Integer.MAX_VALUE
        // (2147483647), so the millisecond interval must be computed as a long.
        assertEquals(30L * 24 * 3600 * 1000, alarms().get(0).getIntervalMs());
    }

    @Test
    public void cancelRemovesOnlyThatId() {
        BsLocalNotification.showLocalNotification("Castle", "One", 60, 1, 0, false);
        BsLocalNotification.showLocalNotification("Castle", "Two", 60, 2, 0, false);

        // Cancelling id 1 must leave id 2's alarm, identified by its saved message extra.
        BsLocalNotification.cancelLocalNotification(1);

        assertEquals(1, alarms().size());
        assertEquals("Two", shadowOf(alarms().get(0).operation).getSavedIntent().getStringExtra("message"));
    }

    @Test
    public void firedAlarmPostsNotificationInBackground() throws Exception {
        moveToBackground();

        // The title has surrounding spaces and is expected back trimmed in EXTRA_TITLE.
        assertEquals(1, fire(" Castle ", "Your troops are ready"));

        Notification notification = notifications.getAllNotifications().get(0);
        assertEquals(activity.getString(R.string.default_notification_channel_id), notification.getChannelId());
        assertEquals("Castle", notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Your troops are ready", notification.extras.getString(Notification.EXTRA_TEXT));
        // The message is also expected as big-style text.
        assertEquals("Your troops are ready", notification.extras.getCharSequence(Notification.EXTRA_BIG_TEXT).toString());
        assertEquals(R.drawable.noti_small_icon, notification.getSmallIcon().getResId());
        Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(AppActivity.class.getName(), tap.getComponent().getClassName());
    }

    @Test
    public void postsNothingInForegroundOrForEmptyOrMissingText() throws Exception {
        // The activity is still foreground after setup, so the fired alarm posts nothing.
        assertEquals(0, fire("Castle", "Ready"));

        moveToBackground();
        // Even in the background, a whitespace-only message is dropped.
        assertEquals(0, fire("Castle", "  "));
        // A title with no message extra, delivered straight to the receiver, also posts nothing.
        new BsLocalNotificationReceiver().onReceive(activity, new Intent().putExtra("title", "Castle"));
        assertEquals(0, notifications.size());
    }

    @Test
    public void nightPushPostsOnlyOutsideTheNightWindow() throws Exception {
        moveToBackground();
        // A fresh preferences file starts with night push off.
        assertFalse(BsLocalNotification.isEnableNightPush(activity));
        int hour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);

        // Bounds are relative to the current hour; say it is 14. Window 15 to 14 wraps past
        // midnight and includes 14, so nothing posts. Window 15 to 13 leaves 14 out, so one posts.
        BsLocalNotification.enableNightPush(true, hour + 1, hour);
        // The flag is stored under ENABLE_NIGHT_PUSH in the LOCAL_CONFIG preferences.
        assertTrue(activity.getSharedPreferences(AppActivity.LOCAL_CONFIG, Context.MODE_PRIVATE)
                .getBoolean(BsLocalNotification.ENABLE_NIGHT_PUSH, false));
        assertEquals(0, fire("Castle", "Ready"));

        BsLocalNotification.enableNightPush(true, hour + 1, hour - 1);
        assertEquals(1, fire("Castle", "Ready"));

        // A window that does not cross midnight blocks only the hours inside it.
        activity.getSystemService(NotificationManager.class).cancelAll();
        // cancelAll above resets the count to zero. With hour 14, window 13 to 15 holds the
        // current hour and fire returns 0; window 15 to 16 does not, and fire returns 1.
        BsLocalNotification.enableNightPush(true, hour - 1, hour + 1);
        assertEquals(0, fire("Castle", "Ready"));
        BsLocalNotification.enableNightPush(true, hour + 1, hour + 2);
        assertEquals(1, fire("Castle", "Ready"));
    }

    @Test
    public void notificationEnabledFollowsAppOps() {
        // With no app-ops mode set, posting counts as allowed.
        assertTrue(BsLocalNotification.isNotificationEnabled());

        // Setting OP_POST_NOTIFICATION to MODE_IGNORED for this uid and package must make the
        // check report disabled.
        shadowOf((AppOpsManager) activity.getSystemService(Context.APP_OPS_SERVICE)).setMode(
                AppOpsManager.OP_POST_NOTIFICATION, activity.getApplicationInfo().uid, activity.getPackageName(),
                AppOpsManager.MODE_IGNORED);

        assertFalse(BsLocalNotification.isNotificationEnabled());
    }
}
