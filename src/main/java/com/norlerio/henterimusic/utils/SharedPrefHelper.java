/*
 * A static wrapper around the app's default SharedPreferences. The first method called fetches the
 * preferences and caches them in a static field, and every later call reuses that instance. All
 * values are stored as Strings, and the int and boolean getters parse the stored text.
 */
package com.norlerio.henterimusic.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public final class SharedPrefHelper {
    /**
     * Set from the Context of the first call; the Context passed to any later call is ignored.
     */
    private static SharedPreferences preferences;

    /**
     * The private constructor keeps the class static-only.
     */
    private SharedPrefHelper() {
    }

    public static SharedPreferences getSharedPreferences(Context context){
        if (preferences == null){
            preferences = PreferenceManager.getDefaultSharedPreferences(context);
        }
        return preferences;
    }

    public static void setSharedPreference(String key, String value, Context context){
        if (preferences == null) {
            preferences = getSharedPreferences(context);
        }
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(key, value);
        // apply updates the in-memory values at once and writes them to disk in the background.
        editor.apply();
    }

    public static String getStringPreference(Context context, String key, String defaultValue){
        if (preferences == null) {
            preferences = getSharedPreferences(context);
        }
        String result = preferences.getString(key, defaultValue);
        // Never returns null; a missing key with a null default gives "".
        return result == null ? "" : result;
    }

    public static int getIntPreference(Context context, String key, String defaultValue){
        if (preferences == null){
            preferences = PreferenceManager.getDefaultSharedPreferences(context);
        }
        String result = preferences.getString(key, defaultValue);
        // "12" gives 12; text that is not an integer, such as "0.5" or "right", makes parseInt
        // throw NumberFormatException, and a missing key with a null default gives 0.
        return result != null ? Integer.parseInt(result) : 0;
    }

    public static boolean getBooleanPreference(Context context, String key, String defaultValue){
        if (preferences == null){
            preferences = PreferenceManager.getDefaultSharedPreferences(context);
        }
        String result = preferences.getString(key, defaultValue);
        // True only when the text parses to exactly 1: "1" gives true, while "0" and "-1" give
        // false.
        return result != null && Integer.parseInt(result) == 1;
    }

    public static void deleteAllSharedPreference(Context context) {
        if (preferences == null) {
            preferences = getSharedPreferences(context);
        }
        SharedPreferences.Editor editor = preferences.edit();
        // After clear, every getter returns the default it is passed.
        editor.clear().apply();
    }
}
