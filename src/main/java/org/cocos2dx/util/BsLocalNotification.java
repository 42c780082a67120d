/*
 * Schedules and cancels alarm broadcasts to BsLocalNotificationReceiver, stores the night
 * quiet-window settings that receiver reads, and reports whether the system lets the app post
 * notifications. Most methods go through AppActivity.g_currentContext, so it must be set before
 * they are called; isEnableNightPush instead takes its context as a parameter. Each alarm is keyed
 * by its notification id, used as the PendingIntent request code, so scheduling and cancelling
 * must pass the same id.
 */
package org.cocos2dx.util;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.AppOpsManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.os.Build;
import android.util.Log;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Calendar;

import org.cocos2dx.lua.AppActivity;
import org.cocos2dx.receiver.BsLocalNotificationReceiver;

public class BsLocalNotification
{
    public static final String INTEN_ID = "LocalPushEventFactory";
    static String TAG = "BsLocalNotification";
    /**
     * Preference keys shared with BsLocalNotificationReceiver, which reads them from the
     * AppActivity.LOCAL_CONFIG file.
     */
    public static final String ENABLE_NIGHT_PUSH = "enableNightPush";
    public static final String ENABLE_NIGHT_START_TIME = "nightPushStartTime";
    public static final String ENABLE_NIGHT_END_TIME = "nightPushEndTime";

    /**
     * Names looked up by reflection on AppOpsManager in isNotificationEnabled.
     */
    private static final String OP_POST_NOTIFICATION = "OP_POST_NOTIFICATION";
    private static final String CHECK_OP_NO_THROW = "checkOpNoThrow";

    public BsLocalNotification()
    {
    }
    //取消指定ID的通知
    public static void cancelLocalNotification(int notification_id)
    {
        // Android matches pending intents by request code and intent filter, not by extras. A new
        // intent with the same notification id therefore finds and cancels the alarm set by
        // showLocalNotification, whatever extras it carries.
        try
        {
            Log.v(TAG,"cancelLocalNotification");
            Intent intent = new Intent(AppActivity.g_currentContext, BsLocalNotificationReceiver.class);
            intent.putExtra("notification_id", notification_id);
            intent.putExtra("title", "");
            intent.putExtra("message", "");
            intent.putExtra("repeatInterval", 0);
            PendingIntent pendingIntent = PendingIntent.getBroadcast(
                    AppActivity.g_currentContext,
                    notification_id,
                    intent,
                    PendingIntent.FLAG_UPDATE_CURRENT);
            AlarmManager alarmManager = (AlarmManager) AppActivity.g_currentContext.getSystemService(Context.ALARM_SERVICE);
            alarmManager.cancel(pendingIntent);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }


    //显示通知，第一个参数是标题，第二个参数是消息体内容，第三个参数是消息通知在多少秒的时候通知，第四个参数是消息通知的ID，第五个参数是重复间隔（秒），0-不重复，第六个参数表示第三个参数是否为绝对时间（秒）
    public static void showLocalNotification(String title, String message, int time, int notification_id, int repeatInterval,boolean isAbsoluteTime)
    {
        // time is in seconds. When absolute, it counts from the epoch, so 1000 becomes 1,000,000
        // ms; when relative, it is added to now, so 60 fires a minute later. Multiplying by 1000L
        // widens to long before the product can overflow an int.
        try
        {
            Calendar calendar = Calendar.getInstance();
            Log.d(TAG, "System.currentTimeMillis():" + System.currentTimeMillis()+" input time:"+time*1000L);
            if(isAbsoluteTime)
            {
                calendar.setTimeInMillis(time*1000L);
            }
            else
            {
                calendar.setTimeInMillis(System.currentTimeMillis());
                calendar.add(Calendar.SECOND, time);//设定时间间隔
            }
            Intent intent = new Intent(AppActivity.g_currentContext, BsLocalNotificationReceiver.class);
            intent.putExtra("notification_id", notification_id);
            intent.putExtra("title", title);
            intent.putExtra("message", message);
            intent.putExtra("repeatInterval", repeatInterval);
            // Reusing the request code with FLAG_UPDATE_CURRENT updates the extras of any pending
            // intent for this id. AlarmManager then replaces the alarm already set with it, so a
            // second call with the same id reschedules rather than adding another alarm.
            PendingIntent pendingIntent = PendingIntent.getBroadcast(AppActivity.g_currentContext, notification_id, intent, PendingIntent.FLAG_UPDATE_CURRENT);
            AlarmManager alarmManager = (AlarmManager) AppActivity.g_currentContext.getSystemService(Context.ALARM_SERVICE);
            // repeatInterval is in seconds, and 0 means a single alarm. For example, 3600 repeats
            // about hourly as 3,600,000 ms, though inexact repeating lets the system shift each
            // firing.
            if(repeatInterval==0)
            {
                alarmManager.set(AlarmManager.RTC_WAKEUP,calendar.getTimeInMillis(), pendingIntent);
            }
            else
            {
                alarmManager.setInexactRepeating(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), repeatInterval * 1000L, pendingIntent);
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Saves the flag and both hours in one synchronous commit. The receiver compares the hours
     * with the hour of day, which runs from 0 to 23.
     */
    public static void enableNightPush(boolean bIsEnable, int startTime, int endTime)
    {
        SharedPreferences sp = AppActivity.g_currentContext.getSharedPreferences(
                AppActivity.LOCAL_CONFIG,
                Activity.MODE_PRIVATE);
        SharedPreferences.Editor edit = sp.edit();
        edit.putBoolean(BsLocalNotification.ENABLE_NIGHT_PUSH, bIsEnable);
        edit.putInt(BsLocalNotification.ENABLE_NIGHT_START_TIME, startTime);
        edit.putInt(BsLocalNotification.ENABLE_NIGHT_END_TIME, endTime);
        edit.commit();
    }
    /**
     * Returns false when the key was never stored or when reading the preferences throws.
     */
    public static boolean isEnableNightPush(Context context)
    {
    	try
        {
            SharedPreferences sp = context.getSharedPreferences(
                    AppActivity.LOCAL_CONFIG,
                    Activity.MODE_PRIVATE);
            return sp.getBoolean(BsLocalNotification.ENABLE_NIGHT_PUSH, false);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        return false;
    }

    @SuppressLint("InlinedApi")
    public static boolean isNotificationEnabled()
    {
        // Below KitKat the check is skipped and posting is reported as allowed.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT)
        {
            return true;
        }
        AppOpsManager opsManager = (AppOpsManager) AppActivity.g_currentContext.getSystemService(Context.APP_OPS_SERVICE);
        ApplicationInfo appInfo = AppActivity.g_currentContext.getApplicationInfo();
        String pkg = AppActivity.g_currentContext.getApplicationContext().getPackageName();
        int uid = appInfo.uid;
        Class appOpsClass = null;
        try
        {
            // Reflection reads the static OP_POST_NOTIFICATION op code, where the argument to get
            // is ignored because the field is static. It then calls checkOpNoThrow with that code,
            // the app's uid and its package; only MODE_ALLOWED counts as enabled.
            appOpsClass = Class.forName(AppOpsManager.class.getName());
            Method checkOpNoThrowMethod = appOpsClass.getMethod(CHECK_OP_NO_THROW,
                    Integer.TYPE, Integer.TYPE, String.class);
            Field opPostNotificationValue = appOpsClass.getDeclaredField(OP_POST_NOTIFICATION);
            int value = (int) opPostNotificationValue.get(Integer.class);
            return ((int) checkOpNoThrowMethod.invoke(opsManager, value, uid, pkg) == AppOpsManager.MODE_ALLOWED);
        }
        catch (ClassNotFoundException e)
        {
            e.printStackTrace();
        }
        catch (NoSuchMethodException e)
        {
            e.printStackTrace();
        }
        catch (NoSuchFieldException e)
        {
            e.printStackTrace();
        }
        catch (InvocationTargetException e)
        {
            e.printStackTrace();
        }
        catch (IllegalAccessException e)
        {
            e.printStackTrace();
        }
        // Any of the caught reflection failures ends here and reports notifications as disabled.
        return false;
    }
}
