/*
 * Static helpers that a Lua game layer calls to reach Android services through the single activity
 * held in AppActivity.g_activity: clipboard, locale, connectivity, installed-package checks, crash
 * reporting, in-app review, mail and share intents, and multitouch. Work that touches UI or starts
 * activities is posted with runOnUiThread, so those calls return before it runs. luaReport turns a
 * Lua error traceback into a Java Exception with synthetic stack frames, so that Crashlytics
 * groups Lua errors by script file and line.
 */
package org.cocos2dx.util;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;
import android.widget.Toast;

import androidx.annotation.NonNull;

import com.google.android.play.core.review.ReviewInfo;
import com.google.android.play.core.review.ReviewManager;
import com.google.android.play.core.review.ReviewManagerFactory;
import com.google.android.play.core.tasks.OnCompleteListener;
import com.google.android.play.core.tasks.OnFailureListener;
import com.google.android.play.core.tasks.Task;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.cocos2dx.lib.Cocos2dxHelper;
import org.cocos2dx.lua.AppActivity;

public class BsUtil {

    /**
     * Log tag shared by every Log.d call in this class.
     */
    static String TAG = "BsUtil";

    public BsUtil() {
    }

    public static void copyClipboard(final String text, final String showText) {
        AppActivity.g_activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // An empty showText copies silently; any other text is shown as a short toast
                // confirming the copy.
                ClipboardManager clipboard = (ClipboardManager) AppActivity.g_activity.getSystemService(Context.CLIPBOARD_SERVICE);
                ClipData clip = ClipData.newPlainText("label", text);
                clipboard.setPrimaryClip(clip);
                if (!showText.equals("")) {
                    Toast.makeText(AppActivity.g_activity, showText, Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    public static String getCurrentRegionCode() {
        // Returns the country part of the default locale, which can be an empty string when the
        // locale has no country.
        return Locale.getDefault().getCountry();
    }

    public static String getMarketMode() {
        return "google";
    }

    /**
     * Returns 1 for connected Wi-Fi, 2 for connected mobile data, and 0 otherwise. Wi-Fi is
     * checked first, so a device with both reports 1. A null NetworkInfo for either type throws
     * inside the try and also yields 0.
     */
    public static int getNetworkState() {
        ConnectivityManager cm = (ConnectivityManager) AppActivity.g_activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm == null) return 0;
        try {
            NetworkInfo wifi = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
            if (wifi.isAvailable() && wifi.isConnected()) {
                return 1;//wifi
            } else {
                NetworkInfo cell = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
                if (cell.isAvailable() && cell.isConnected()) return 2;//mobile
                return 0;
            }
        } catch (Exception e) {
            return 0;
        }
    }

    public static boolean isInstallPackage(String packageName) {
        PackageManager pm = AppActivity.g_activity.getPackageManager();
        try {
            // Any package the package manager resolves counts as installed, even one whose
            // application is disabled; only NameNotFoundException gives false.
            ApplicationInfo appInfo = pm.getPackageInfo(packageName.trim(), PackageManager.GET_META_DATA).applicationInfo;
            Log.d(TAG, "Enabled value = " + appInfo.enabled);

            return true;
        } catch (PackageManager.NameNotFoundException e) {
            Log.d(TAG, "패키지가 설치 되어 있지 않습니다.");
            return false;
        }
    }

    /**
     * Does nothing when strOrgCallStack is empty. strUserData may be empty, but neither argument
     * may be null.
     */
    public static void luaReport(final String strOrgCallStack, final String strUserData) {
        AppActivity.g_activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (!strOrgCallStack.equals("")) {
                    // Strips the directory prefix ending in patch\src\ so that frames start at the
                    // script path.
                    String strCallStack = strOrgCallStack.replaceAll("[\\\\\\\\A-Za-z0-9_:\\\\.\\\\-]+patch\\\\src\\\\", "");
                    FirebaseCrashlytics.getInstance().log(strCallStack);

                    // Backslashes and slashes become dots, so a path such as app/scene/Main.lua:42
                    // reads app.scene.Main.lua:42 and the part before .lua can serve as a dotted
                    // class name.
                    String strReplacedCallStack = strCallStack.replace("\\", ".");
                    strReplacedCallStack = strReplacedCallStack.replace("/", ".");

                    if (!strUserData.equals("")) {
                        int nSize = strUserData.length();
                        // User data is logged in pieces of at most 15359 characters. For example,
                        // 40000 characters go out as 0–15359, 15359–30718 and 30718–40000, which
                        // is three log calls.
                        if (nSize > 15359) {
                            // log the user data in chunks
                            int nLogSize = 15359;
                            int nStartIdx = 0, nEndIdx = 0;
                            while (true) {
                                nEndIdx = nStartIdx + nLogSize;
                                nEndIdx = Math.min(nEndIdx, nSize);
                                String subStr = strUserData.substring(nStartIdx, nEndIdx);
                                FirebaseCrashlytics.getInstance().log(subStr);
                                nStartIdx = nEndIdx;
                                if (nEndIdx >= nSize) {
                                    break;
                                }
                            }
                        } else {
                            FirebaseCrashlytics.getInstance().log(strUserData);
                        }
                    }

                    try {
                        String strClassName, strMethodName, strFileName;
                        int nLineNum;
                        Exception ex = null;
                        StackTraceElement traceElement = null;
                        String[] strCallStackArray = strReplacedCallStack.split("\n");
                        // The first traceback line must look like file.lua:42: attempt to call
                        // nil. The text after ": attempt" becomes the exception message. If that
                        // marker is missing, strTemp[1] throws, and the catch below records that
                        // exception instead.
                        String[] strTemp = strCallStackArray[0].split(": attempt");
                        Log.d(TAG, strTemp[1]);
                        ex = new Exception(strTemp[1]);
                        List<StackTraceElement> debugStackList = new ArrayList<>();

                        for (int i = 0; i < strCallStackArray.length; i++) {
                            strClassName = "";
                            strMethodName = "";
                            strFileName = "";
                            nLineNum = 0;

                            String strLineInfo = strCallStackArray[i];

                            // Frames marked [C] come from native code and carry no .lua path, so
                            // they are skipped like the traceback header.
                            boolean isCCallLine = strLineInfo.indexOf("[C]") >= 0 ? true : false;
                            if (i == 0) {
                                strTemp = strLineInfo.split(": attempt");
                                if (strTemp.length > 0) {
                                    strLineInfo = strTemp[0];
                                    strClassName = strLineInfo.substring(0, strLineInfo.indexOf(".lua"));
                                    nLineNum = Integer.parseInt(strLineInfo.substring(strLineInfo.indexOf(":") + 1));
                                }
                            } else if (strLineInfo.equals("stack traceback:") || isCCallLine) {
                                // traceback header and C calls are skipped
                            } else {
                                // Traceback frames look like file.lua:N: in function 'name' or
                                // file.lua:N: in main chunk. Splitting on the matching phrase
                                // leaves the location in strTemp[0] and the function name in
                                // strTemp[1].
                                boolean isMainCall = strLineInfo.indexOf(": in main ") > 0 ? true : false;
                                if (isMainCall)
                                    strTemp = strLineInfo.split(": in main ");
                                else
                                    strTemp = strLineInfo.split(": in function ");
                                if (strTemp.length > 0) {
                                    strLineInfo = strTemp[0];
                                    strClassName = strLineInfo.substring(0, strLineInfo.indexOf(".lua"));
                                    nLineNum = Integer.parseInt(strLineInfo.substring(strLineInfo.indexOf(":") + 1));
                                    // A main-chunk frame gets a fixed method label, because the
                                    // text after ": in main " is not a function name.
                                    if (isMainCall)
                                        strMethodName = ": in main chunk [C]: in function 'require'";
                                    else
                                        strMethodName = strTemp[1].replace("'", "");
                                }
                            }

                            // Only lines that yielded a class name become frames. Skipped lines
                            // and header lines add nothing to the stack.
                            if (!strClassName.equals("")) {
                                // File name is the last dotted segment plus .lua, so
                                // app.scene.Main gives Main.lua. A name with no dot, or one
                                // starting with a dot, is used whole.
                                int nLastDotIndex = strClassName.lastIndexOf(".");
                                if (nLastDotIndex > 0) {
                                    strFileName = strClassName.substring(nLastDotIndex + 1) + ".lua";
                                }
                                else {
                                    strFileName = strClassName + ".lua";
                                }

                                traceElement = new StackTraceElement(strClassName, strMethodName, strFileName, nLineNum);
                                debugStackList.add(traceElement);

                                Log.d(TAG, String.format("class:%s, methodName:%s, fileName:%s, line:%d", strClassName, strMethodName, strFileName, nLineNum));
                            }
                        }

                        // The Lua frames replace the Java stack of the new Exception, so
                        // Crashlytics reports the script locations rather than this parser.
                        ex.setStackTrace(debugStackList.toArray(new StackTraceElement[debugStackList.size()]));

                        FirebaseCrashlytics.getInstance().recordException(ex);
                    } catch (Exception e) {
                        // Any parsing failure is still recorded, as the parser's own exception, so
                        // the report is not lost.
                        FirebaseCrashlytics.getInstance().recordException(e);
                        Log.d(TAG, "lua report parsing error");
                    }
                }
            }
        });
    }

    public static void requestReviewFlow(final String marketURL) {
        try {
            AppActivity.g_activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    final ReviewManager reviewManager = ReviewManagerFactory.create(AppActivity.g_activity);
                    // The Play review request runs asynchronously. When the request fails, or when
                    // launching the flow fails, the user is sent to marketURL instead.
                    Task<ReviewInfo> request = reviewManager.requestReviewFlow();
                    request.addOnCompleteListener(new OnCompleteListener<ReviewInfo>() {
                        @Override
                        public void onComplete(@NonNull Task<ReviewInfo> task) {
                            if (task.isSuccessful()) {
                                ReviewInfo reviewInfo = task.getResult();
                                Task<Void> flow = reviewManager.launchReviewFlow(AppActivity.g_activity, reviewInfo);
                                flow.addOnCompleteListener(new OnCompleteListener<Void>() {
                                    // A completed flow does nothing further. The review API gives
                                    // no sign of whether the user actually left a review.
                                    @Override
                                    public void onComplete(@NonNull Task<Void> task) {
                                    }
                                }).addOnFailureListener(new OnFailureListener() {
                                    @Override
                                    public void onFailure(Exception e) {
                                        Cocos2dxHelper.openURL(marketURL);
                                    }
                                });
                            } else
                                Cocos2dxHelper.openURL(marketURL);
                        }
                    });
                }
            });
        } catch (Exception e) {
            // This catch covers only posting the Runnable. Errors inside the asynchronous
            // callbacks do not reach it.
            Cocos2dxHelper.openURL(marketURL);
        }
    }

    public static void sendToMail(final String toMail, final String title, final String content, final String file) {
        AppActivity.g_activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Intent email = new Intent(Intent.ACTION_SEND);
                // The recipient goes into EXTRA_EMAIL as a one-element array. file is attached as
                // a String extra only when it is non-empty.
                email.setType("plain/text");
                email.putExtra(Intent.EXTRA_EMAIL, new String[]{toMail});
                email.putExtra(Intent.EXTRA_SUBJECT, title);
                email.putExtra(Intent.EXTRA_TEXT, content);
                if (!file.equals("")) {
                    email.putExtra(Intent.EXTRA_STREAM, file);
                }
                AppActivity.g_activity.startActivity(email);
            }
        });
    }

    public static void setMultipleTouchEnabled(boolean isEnabled) {
        // Called directly on the calling thread, unlike the helpers that post to the UI thread.
        AppActivity.g_activity.getGLSurfaceView().setMultipleTouchEnabled(isEnabled);
    }


    public static void share(final String strTitle, final String strContent, final String strPopupTitle) {
        AppActivity.g_activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.addCategory(Intent.CATEGORY_DEFAULT);
                shareIntent.setType("text/plain");
                shareIntent.putExtra(Intent.EXTRA_SUBJECT, strTitle);
                shareIntent.putExtra(Intent.EXTRA_TEXT, strContent);
                // The chooser always appears with strPopupTitle as its heading, even when one app
                // could handle the share.
                AppActivity.g_activity.startActivity(Intent.createChooser(shareIntent, strPopupTitle));
            }
        });
    }
}
