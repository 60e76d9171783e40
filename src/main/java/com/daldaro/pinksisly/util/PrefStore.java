package com.daldaro.pinksisly.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's preferences (one SharedPreferences file for the whole app), read and written by key.
 * Every put is applied at once (apply()), so a PrefStore made right after sees the value;
 * commitString also waits until the value is on disk.
 */
public class PrefStore {

    /** Name of the app's preference file. */
    public static final String PREF_NAME = "pinksisly_pref";

    private final SharedPreferences preferences;

    public PrefStore(Context context) {
        // The store holds the application context, so it never keeps an activity alive. Both
        // branches open the same file, PREF_NAME.
        this.preferences = context.getApplicationContext() != null
                ? context.getApplicationContext().getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE)
                : context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }

    /** The stored text of key, or defValue when none is stored. */
    public String getString(String key, String defValue) {
        try {
            return preferences.getString(key, defValue);
        } catch (ClassCastException e) {
            // stored under another type: read it as text
            Object value = preferences.getAll().get(key);
            // For example, an int 5 stored under key reads as "5".
            return value == null ? defValue : String.valueOf(value);
        }
    }

    /** The stored flag of key, or defValue when none is stored. */
    public boolean getBoolean(String key, boolean defValue) {
        try {
            return preferences.getBoolean(key, defValue);
        } catch (ClassCastException e) {
            Object value = preferences.getAll().get(key);
            // Only the text "true", in any case, reads as true. Any other text, including "Y",
            // reads as false.
            return value == null ? defValue : Boolean.parseBoolean(String.valueOf(value));
        }
    }

    /** The stored number of key, or defValue when none is stored. */
    public int getInt(String key, int defValue) {
        try {
            return preferences.getInt(key, defValue);
        } catch (ClassCastException e) {
            Object value = preferences.getAll().get(key);
            try {
                // For example, "12" reads as 12. "12a", a boolean, or a long beyond the int range
                // gives defValue.
                return value == null ? defValue : Integer.parseInt(String.valueOf(value));
            } catch (NumberFormatException nfe) {
                return defValue;
            }
        }
    }

    /** Stores value under key; null removes the key. */
    public void putString(String key, String value) {
        if (value == null) {
            // The key is removed rather than holding null, so a later getString returns the
            // caller's defValue.
            preferences.edit().remove(key).apply();
        } else {
            preferences.edit().putString(key, value).apply();
        }
    }

    /** Stores value under key and writes it to disk before returning (for a save right before the process ends). */
    public void commitString(String key, String value) {
        // commit() blocks the calling thread until the file is written.
        preferences.edit().putString(key, value).commit();
    }

    public void putBoolean(String key, boolean value) {
        preferences.edit().putBoolean(key, value).apply();
    }

    public void putInt(String key, int value) {
        preferences.edit().putInt(key, value).apply();
    }
}
