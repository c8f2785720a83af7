/*
 * Wraps the app's default SharedPreferences in one lazily created instance bound to the
 * application context, with typed getters that fall back to fixed defaults and setters that write
 * through apply. apply updates the in-memory values at once and saves to disk in the background,
 * so a read right after a put already sees the new value.
 */
package com.ralroza.applock.helper;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.support.annotation.NonNull;

public class PreferenceHelper {
    private static PreferenceHelper instance;

    private SharedPreferences preferences;

    private PreferenceHelper(Context context) {
        preferences = PreferenceManager.getDefaultSharedPreferences(context);
    }

    public static PreferenceHelper getInstance(@NonNull Context context) {
        if (instance == null) {
            instance = new PreferenceHelper(context.getApplicationContext());
        }

        return instance;
    }

    /**
     * SharedPreferences keeps no strong reference to the listener, so the caller must hold one for
     * callbacks to keep arriving.
     */
    public void registerListener(SharedPreferences.OnSharedPreferenceChangeListener listener) {
        preferences.registerOnSharedPreferenceChangeListener(listener);
    }

    public void putBoolean(String key, boolean value) {
        preferences.edit().putBoolean(key, value).apply();
    }

    public int getIntOrZero(String key) {
        return getInt(key, 0);
    }

    /**
     * Reading a key stored under a different type throws ClassCastException instead of returning
     * the default.
     */
    public int getInt(String key, int defValue) {
        return preferences.getInt(key, defValue);
    }

    public void putInt(String key, int value) {
        preferences.edit().putInt(key, value).apply();
    }

    /**
     * Falls back to an empty string, never null, when the key is absent.
     */
    public String getString(String key) {
        return getString(key, "");
    }

    public String getString(String key, String defValue) {
        return preferences.getString(key, defValue);
    }

    public void putString(String key, String value) {
        preferences.edit().putString(key, value).apply();
    }

    public void unregisterListener(SharedPreferences.OnSharedPreferenceChangeListener listener) {
        preferences.unregisterOnSharedPreferenceChangeListener(listener);
    }

    public boolean getBoolean(String key) {
        return getBoolean(key, false);
    }

    public boolean getBoolean(String key, boolean defValue) {
        return preferences.getBoolean(key, defValue);
    }

    public void remove(String key) {
        preferences.edit().remove(key).apply();
    }
}
