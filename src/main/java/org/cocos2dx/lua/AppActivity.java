/*
 * Sets up the engine activity: on creation it stores itself in two static fields that static
 * helpers read, and on Android 8 and later it registers the default notification channel. The
 * channel's id comes from a string resource and is also used as its visible name, so posts aimed
 * at that id are shown.
 */
package org.cocos2dx.lua;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;

import com.brinolix.castle.R;

import org.cocos2dx.lib.Cocos2dxActivity;

public class AppActivity extends Cocos2dxActivity
{
    /**
     * Name of the SharedPreferences file; the night-push test reads its stored flag back from this
     * file.
     */
    public static final String LOCAL_CONFIG = "LocalConfig";
    public static AppActivity g_activity;
    public static Context g_currentContext;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Both statics are set after super.onCreate and point at the newest instance; nothing here
        // clears them when the activity is destroyed.
        g_activity = this;
        g_currentContext = this;
        // Android 8+ drops notifications posted on a channel that was never created.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
        {
            String channelId = getString(R.string.default_notification_channel_id);
            NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            notificationManager.createNotificationChannel(
                    new NotificationChannel(channelId, channelId, NotificationManager.IMPORTANCE_DEFAULT));
        }
    }
}
