/*
 * Reads and writes strings in the app's default shared preferences. A key never written reads as
 * null.
 */
package com.zentedor.common;

import android.content.Context;
import android.preference.PreferenceManager;

public class SharedPrefsUtils {

    public static String getStringPreference(Context context, String key) {
        return PreferenceManager.getDefaultSharedPreferences(context).getString(key, null);
    }

    public static void setStringPreference(Context context, String key, String value) {
        // apply updates the in-memory copy at once and writes to disk later, so an immediate get
        // sees the new value.
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString(key, value).apply();
    }
}
