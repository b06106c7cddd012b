/*
 * Wraps the private SharedPreferences file named SmartTVCast behind one lazily created instance,
 * with string and boolean getters and setters.
 */
package com.pelnenix.smartviewmirroring._Utils;

import android.content.Context;
import android.content.SharedPreferences;

public class AppPreferences {

    private SharedPreferences sharedPreferences;
    private static AppPreferences yourPreference;

    /**
     * Not synchronized; the first context passed is the one kept, and later contexts are ignored.
     */
    public static AppPreferences getInstance(Context context) {
        if (yourPreference == null) {
            yourPreference = new AppPreferences(context);
        }
        return yourPreference;
    }

    private AppPreferences(Context context) {
        sharedPreferences = context.getSharedPreferences(
                "SmartTVCast", Context.MODE_PRIVATE);
    }

    /**
     * commit writes synchronously on the calling thread, and its success result is ignored; the
     * boolean overload does the same.
     */
    public void saveData(String key, String value) {
        SharedPreferences.Editor prefsEditor = sharedPreferences.edit();
        prefsEditor.putString(key, value);
        prefsEditor.commit();
    }

    /**
     * A missing key reads as an empty string.
     */
    public String getString(String key) {
        String value = "";
        if (sharedPreferences != null) {
            value = sharedPreferences.getString(key, "");
        }
        return value;
    }

    public String getString(String key, String defValue) {
        String value = "";
        if (sharedPreferences != null) {
            value = sharedPreferences.getString(key, defValue);
        }
        return value;
    }


    public void saveData(String key, Boolean value) {
        SharedPreferences.Editor prefsEditor = sharedPreferences.edit();
        prefsEditor.putBoolean(key, value);
        prefsEditor.commit();
    }


    /**
     * A missing key reads as false.
     */
    public Boolean getBoolean(String key) {
        Boolean value = false;
        if (sharedPreferences != null) {
            value = sharedPreferences.getBoolean(key, false);
        }
        return value;
    }

    /**
     * Returns defValue for a missing key; a null defValue throws NullPointerException when it is
     * unboxed for SharedPreferences.getBoolean.
     */
    public Boolean getBoolean(String key, Boolean defValue) {
        Boolean value = false;
        if (sharedPreferences != null) {
            value = sharedPreferences.getBoolean(key, defValue);
        }
        return value;
    }

}
