package com.pelnenix.smartviewmirroring;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * Small wrapper around the default SharedPreferences. A list of objects is kept under one key as
 * their Gson JSON strings, joined by a separator that does not occur in normal text.
 */
public class TinyDB {

    private static final String SEPARATOR = "‚‗‚";

    private SharedPreferences preferences;
    private Gson gson;

    public TinyDB(Context appContext) {
        preferences = PreferenceManager.getDefaultSharedPreferences(appContext);
        gson = new Gson();
    }

    /**
     * Reads the list stored under key, turning each JSON string back into an instance of mClass.
     * A missing key gives an empty list, so callers can always add to the result and save it.
     */
    public ArrayList<Object> getListObject(String key, Class<?> mClass) {
        ArrayList<Object> objects = new ArrayList<>();
        for (String json : getListString(key)) {
            Object value = gson.fromJson(json, mClass);
            // Empty or "null" entries would come back as null; they are skipped so callers that
            // cast and dereference every element stay safe.
            if (value != null) {
                objects.add(value);
            }
        }
        return objects;
    }

    /**
     * Replaces the list stored under key with the JSON form of every element of objArray.
     */
    public void putListObject(String key, ArrayList<Object> objArray) {
        ArrayList<String> objStrings = new ArrayList<>();
        if (objArray != null) {
            for (Object obj : objArray) {
                objStrings.add(gson.toJson(obj));
            }
        }
        putListString(key, objStrings);
    }

    private ArrayList<String> getListString(String key) {
        String stored = preferences.getString(key, "");
        if (stored == null || stored.isEmpty()) {
            return new ArrayList<>();
        }
        return new ArrayList<>(Arrays.asList(TextUtils.split(stored, SEPARATOR)));
    }

    private void putListString(String key, ArrayList<String> stringList) {
        String[] myStringList = stringList.toArray(new String[0]);
        preferences.edit().putString(key, TextUtils.join(SEPARATOR, myStringList)).apply();
    }
}
