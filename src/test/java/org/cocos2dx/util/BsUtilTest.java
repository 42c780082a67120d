/*
 * Tests the static BsUtil and StaticUtil helpers against a freshly created AppActivity. They cover
 * clipboard and toast, locale and region, market and package names, and network type. Also covered
 * are installed-package lookup, Lua error reports written to the crash-report log tag, the review
 * fallback, mail and share intents, and the GL view's multiple-touch flag. Results are read back
 * from Robolectric shadows of the log, toasts, clipboard, connectivity, package manager and
 * started activities.
 */
package org.cocos2dx.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import com.brinolix.utils.StaticUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.cocos2dx.lua.AppActivity;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class BsUtilTest {
    private AppActivity activity;

    @Before
    public void start() {
        activity = Robolectric.buildActivity(AppActivity.class).setup().get();
    }

    /**
     * Crash-report calls end up as Android log lines under this tag, so ShadowLog returns them in
     * the order they were written.
     */
    private List<ShadowLog.LogItem> crashReports() {
        return ShadowLog.getLogsForTag("FirebaseCrashlytics");
    }

    /**
     * Pops the next recorded started activity, so consecutive calls return successive intents.
     */
    private Intent startedActivity() {
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void copiesToClipboardWithToastUnlessEmpty() {
        BsUtil.copyClipboard("CODE-123", "Copied");
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("CODE-123", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals("Copied", ShadowToast.getTextOfLatestToast());

        // An empty toast text still copies but shows no toast, so the count stays at one from the
        // first call.
        BsUtil.copyClipboard("CODE-456", "");
        assertEquals("CODE-456", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals(1, ShadowToast.shownToastCount());
    }

    @Test
    public void answersLocaleMarketAndPackageQueries() {
        // Locale.setDefault changes JVM-wide state that both the region and language helpers read.
        Locale.setDefault(Locale.US);
        assertEquals("US", BsUtil.getCurrentRegionCode());
        assertEquals("en_US", StaticUtil.getLanguageTag());
        Locale.setDefault(new Locale("en"));
        // A locale with no country yields the language, an underscore and nothing after: en_.
        assertEquals("en_", StaticUtil.getLanguageTag());
        assertEquals("google", BsUtil.getMarketMode());
        assertEquals("com.brinolix.castle", StaticUtil.getPackageName());

        // With the static activity cleared, the package name query returns an empty string instead
        // of failing; the next test's setup sets the field again.
        AppActivity.g_activity = null;
        assertEquals("", StaticUtil.getPackageName());
    }

    /**
     * Registers a NetworkInfo for the given type, marked connected or disconnected in both its
     * detailed and its coarse state.
     */
    private void setNetwork(int type, boolean connected) {
        ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setNetworkInfo(type, ShadowNetworkInfo.newInstance(
                connected ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED, type, 0, true,
                connected ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED));
    }

    @Test
    public void networkStatePrefersWifiThenMobile() {
        setNetwork(ConnectivityManager.TYPE_WIFI, true);
        setNetwork(ConnectivityManager.TYPE_MOBILE, true);
        // Expected codes: 1 when Wi-Fi is connected even with mobile up, 2 for mobile alone, 0 for
        // neither.
        assertEquals(1, BsUtil.getNetworkState());
        setNetwork(ConnectivityManager.TYPE_WIFI, false);
        assertEquals(2, BsUtil.getNetworkState());
        setNetwork(ConnectivityManager.TYPE_MOBILE, false);
        assertEquals(0, BsUtil.getNetworkState());
    }

    @Test
    public void findsInstalledPackagesOnly() {
        PackageInfo info = new PackageInfo();
        info.packageName = "com.other.game";
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = "com.other.game";
        shadowOf(activity.getPackageManager()).installPackage(info);

        // The name is passed with surrounding spaces, so the lookup is expected to trim it first.
        assertTrue(BsUtil.isInstallPackage(" com.other.game "));
        assertFalse(BsUtil.isInstallPackage("com.missing.game"));
    }

    @Test
    public void luaReportRecordsLuaFrames() {
        // The error's full build path is expected to be cut so the logged line starts at the
        // folder after src.
        BsUtil.luaReport("D:\\build\\patch\\src\\ui\\main\\Lobby.lua:12: attempt to call a nil value\n"
                + "stack traceback:\n"
                + "[C]: in function 'open'\n"
                + "ui/main/Lobby.lua:30: in function 'onClick'\n"
                + "main.lua:5: in main chunk", "user=7");

        // Expected order: the trimmed error line, then the user data, then the recorded exception,
        // whose message is the text after 'attempt'.
        List<ShadowLog.LogItem> logs = crashReports();
        assertTrue(logs.get(0).msg.startsWith("ui\\main\\Lobby.lua:12: attempt"));
        assertEquals("user=7", logs.get(1).msg);
        Throwable recorded = logs.get(2).throwable;
        assertEquals(" to call a nil value", recorded.getMessage());
        assertArrayEquals(new StackTraceElement[] {
                new StackTraceElement("ui.main.Lobby", "", "Lobby.lua", 12),
                new StackTraceElement("ui.main.Lobby", "onClick", "Lobby.lua", 30),
                new StackTraceElement("main", ": in main chunk [C]: in function 'require'", "main.lua", 5)},
                recorded.getStackTrace());
    }

    @Test
    public void luaReportLogsLongUserDataInSlices() {
        StringBuilder userData = new StringBuilder();
        // 40000 characters, cycling from a to z.
        for (int i = 0; i < 40000; i++) {
            userData.append((char) ('a' + i % 26));
        }

        BsUtil.luaReport("a.lua:1: attempt to index nil", userData.toString());

        List<ShadowLog.LogItem> logs = crashReports();
        List<Integer> sizes = new ArrayList<>();
        StringBuilder joined = new StringBuilder();
        for (ShadowLog.LogItem item : logs.subList(1, 4)) {
            sizes.add(item.msg.length());
            joined.append(item.msg);
        }
        // 15359 + 15359 + 9282 = 40000, so the user data is logged in slices of at most 15359
        // characters that join back with nothing lost.
        assertEquals(List.of(15359, 15359, 9282), sizes);
        assertEquals(userData.toString(), joined.toString());
        // Five lines in all: the error line, three slices, then the recorded exception.
        assertEquals(5, logs.size());
    }

    @Test
    public void luaReportRecordsParseErrorOrNothing() {
        // An empty error string records nothing, not even the user data.
        BsUtil.luaReport("", "user=7");
        assertTrue(crashReports().isEmpty());

        BsUtil.luaReport("a.lua:1: bad argument", "");
        List<ShadowLog.LogItem> logs = crashReports();
        // Empty user data adds no line, leaving the error line and one ERROR entry. That entry's
        // throwable is an ArrayIndexOutOfBoundsException for an error text that has no 'attempt'.
        assertEquals(2, logs.size());
        assertEquals(Log.ERROR, logs.get(1).type);
        assertTrue(logs.get(1).throwable instanceof ArrayIndexOutOfBoundsException);
    }

    @Test
    public void reviewFallsBackToMarketUrl() {
        // ReviewManager.requestReviewFlow returns a task that failed, so the helper is expected to
        // open the given URL with ACTION_VIEW.
        BsUtil.requestReviewFlow("market://details?id=com.brinolix.castle");

        Intent intent = startedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("market://details?id=com.brinolix.castle", intent.getDataString());
    }

    @Test
    public void sendsMailWithAttachmentOnlyWhenGiven() {
        // A non-empty attachment path is put as a string EXTRA_STREAM; an empty path leaves that
        // extra out.
        BsUtil.sendToMail("help@example.com", "Bug", "It broke", "/sdcard/log.txt");
        Intent mail = startedActivity();
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertArrayEquals(new String[] {"help@example.com"}, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
        assertEquals("Bug", mail.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals("It broke", mail.getStringExtra(Intent.EXTRA_TEXT));
        assertEquals("/sdcard/log.txt", mail.getStringExtra(Intent.EXTRA_STREAM));

        BsUtil.sendToMail("help@example.com", "Bug", "It broke", "");
        assertNull(startedActivity().getExtras().get(Intent.EXTRA_STREAM));
    }

    @Test
    public void passesMultipleTouchFlagToGlView() {
        // The flag is forwarded to the activity's GL view, which starts with it on.
        BsUtil.setMultipleTouchEnabled(false);
        assertFalse(activity.getGLSurfaceView().isMultipleTouchEnabled());
        BsUtil.setMultipleTouchEnabled(true);
        assertTrue(activity.getGLSurfaceView().isMultipleTouchEnabled());
    }

    @Test
    public void sharesTextThroughChooser() {
        // Expected: a chooser titled by the third argument, wrapping a text/plain ACTION_SEND that
        // carries the subject and text.
        BsUtil.share("Castle", "Join me", "Share with");

        Intent chooser = startedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals("Share with", chooser.getStringExtra(Intent.EXTRA_TITLE));
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("text/plain", send.getType());
        assertEquals("Castle", send.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals("Join me", send.getStringExtra(Intent.EXTRA_TEXT));
    }
}
