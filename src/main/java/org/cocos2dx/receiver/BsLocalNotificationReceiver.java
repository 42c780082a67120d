/*
 * Turns an alarm broadcast into a visible notification. onReceive pulls the title, message and
 * repeat interval from the intent's extras and passes them to sendNotification. That method drops
 * empty text, applies the optional night quiet window stored in shared preferences, and posts only
 * while the app is not in the foreground. Tapping the notification relaunches AppActivity.
 */
package org.cocos2dx.receiver;

import android.app.Activity;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.media.RingtoneManager;

import androidx.core.app.NotificationCompat;

import com.brinolix.castle.R;

import java.util.Calendar;

import org.cocos2dx.lua.AppActivity;
import org.cocos2dx.util.BsLocalNotification;

public class BsLocalNotificationReceiver extends BroadcastReceiver
{
    static String TAG = "LocalNotificationReceiver";

    public BsLocalNotificationReceiver()
    {
    }

    /**
     * Both strings are trimmed first, so a null title or message throws here and ends in the catch
     * below with nothing posted. Text made only of whitespace is dropped by the empty check.
     */
    public static void sendNotification(Context context,String title,String message,int repeatInterval)
    {
        try
        {
            title = title.trim();
            message = message.trim();
            if(title.isEmpty() || message.isEmpty())
            {
                return;
            }
            if(BsLocalNotification.isEnableNightPush(context))
            {
                // Reads the same preference file and keys that BsLocalNotification.enableNightPush
                // writes. If those keys were never stored, the hours fall back to 22 and 7.
                SharedPreferences sharedPreferences = context.getSharedPreferences(
                        AppActivity.LOCAL_CONFIG,
                        Activity.MODE_PRIVATE);
                int startTime = sharedPreferences.getInt(BsLocalNotification.ENABLE_NIGHT_START_TIME, 22);
                int endTime = sharedPreferences.getInt(BsLocalNotification.ENABLE_NIGHT_END_TIME, 7);
                int currentHour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
                // Posts only when the hour lies outside the night window from start to end, both
                // hours blocked; with defaults 22 and 7 that is 8 to 21. A window that does not
                // cross midnight (start below end) blocks the hours from start to end.
                if(startTime >= endTime ? currentHour<startTime && currentHour >endTime
                        : currentHour<startTime || currentHour >endTime)
                {

                }
                else
                {
                    return;
                }
            }

            // get() waits for the task's result, so the calling thread blocks until the foreground
            // check finishes.
            Boolean isForeground = new ForegroundCheckTask().execute(context).get();
            if(!isForeground)
            {
                Intent notificationIntent = new Intent(context, AppActivity.class);
                notificationIntent.addCategory(
                        Intent.CATEGORY_LAUNCHER);
                notificationIntent.setAction(Intent.ACTION_MAIN);
                // Request code 0 with FLAG_UPDATE_CURRENT means every notification posted here
                // shares one pending intent, which opens AppActivity as the launcher's main entry.
                PendingIntent contentIntent =
                        PendingIntent.getActivity(context, 0, notificationIntent,
                                PendingIntent.FLAG_UPDATE_CURRENT);

                NotificationCompat.Builder builder = new NotificationCompat.Builder(context,context.getString(R.string.default_notification_channel_id));
                builder.setContentTitle(title);
                builder.setContentText(message);
                builder.setSmallIcon(R.drawable.noti_small_icon);
                builder.setTicker(message);
                builder.setAutoCancel(true);
                builder.setLights(Color.BLUE, 1, 1);
                builder.setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));
                builder.setContentIntent(contentIntent);
                NotificationCompat.BigTextStyle bigTextStyle = new NotificationCompat.BigTextStyle();
                bigTextStyle.bigText(message);
                builder.setStyle(bigTextStyle);
                NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                // Every post uses id 0, so a newer notification replaces the one still showing
                // instead of stacking.
                notificationManager.notify(0, builder.build());
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    @Override
    public void onReceive(Context context, Intent intent)
    {
        try
        {
            // The extras come from BsLocalNotification.showLocalNotification. A missing
            // repeatInterval reads as 0, and the empty title and message set by
            // cancelLocalNotification make sendNotification return without posting.
            String title = intent.getStringExtra("title");
            String message = intent.getStringExtra("message");
            int repeatInterval = intent.getIntExtra("repeatInterval", 0);
            sendNotification(context,title,message,repeatInterval);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }
}
