/*
 * Checks that a fully set-up AppActivity stores itself in both static fields, shows its GL view as
 * the content frame's first child, and has created its notification channel.
 */
package org.cocos2dx.lua;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;

import android.app.NotificationManager;
import android.content.Context;
import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AppActivityTest {
    @Test
    public void startsWithGlViewAndNotificationChannel() {
        AppActivity activity = Robolectric.buildActivity(AppActivity.class).setup().get();

        assertSame(activity, AppActivity.g_activity);
        assertSame(activity, AppActivity.g_currentContext);
        ViewGroup content = activity.findViewById(android.R.id.content);
        // Cocos2dxActivity sets the GL view as the content view, so it must be the first child of
        // android.R.id.content.
        assertSame(activity.getGLSurfaceView(), content.getChildAt(0));
        NotificationManager notificationManager = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
        // Looks the channel up by the literal id; if the channel id resource changes, this lookup
        // finds nothing.
        assertNotNull(notificationManager.getNotificationChannel("Notifications"));
    }
}
