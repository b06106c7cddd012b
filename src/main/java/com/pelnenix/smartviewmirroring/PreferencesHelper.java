/*
 * Process-wide holder of the default SharedPreferences for boolean flags. init must run before
 * getInstance, which returns null until then.
 */
package com.pelnenix.smartviewmirroring;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class PreferencesHelper {

    private static PreferencesHelper instance;
    private final SharedPreferences sharedPreferences;

    private PreferencesHelper(Context context) {
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
    }

    static void init(Context context) {
        // The application context keeps the singleton from holding the caller's activity alive.
        instance = new PreferencesHelper(context.getApplicationContext());
    }

    public static PreferencesHelper getInstance() {
        return instance;
    }

    public boolean getBooleanValue(String key, boolean defValue) {
        return sharedPreferences.getBoolean(key, defValue);
    }

    public void setValue(String key, boolean value) {
        // apply saves in the background, and later reads see the new value at once.
        sharedPreferences.edit().putBoolean(key, value).apply();
    }
}
