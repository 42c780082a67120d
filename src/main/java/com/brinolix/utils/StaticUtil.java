/*
 * Provides two small strings: the default locale as language and country, and the running
 * activity's package name.
 */
package com.brinolix.utils;

import java.util.Locale;

import org.cocos2dx.lua.AppActivity;

public class StaticUtil {
    public static String getLanguageTag() {
        Locale locale = Locale.getDefault();
        // For example, language en and country US give "en_US". A locale with no country gives
        // "en_".
        return String.format("%s_%s", locale.getLanguage(), locale.getCountry());
    }

    public static String getPackageName() {
        String bundleIdentifier = "";

        // Any exception here, such as a null g_activity, makes the method return an empty string.
        try {
            bundleIdentifier = AppActivity.g_activity.getPackageName();
        } catch (Exception e) {
            bundleIdentifier = "";
        }

        return bundleIdentifier;
    }
}
