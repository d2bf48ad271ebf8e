/*
 * Default values for the keys in PrefKeys. Each one is a String because SharedPrefHelper stores
 * everything with putString and its int and boolean getters parse those strings.
 */
package com.norlerio.henterimusic.utils;

public class PrefDefaults {

    /**
     * This default is the word "right", not a number, so getIntPreference or getBooleanPreference
     * would throw NumberFormatException on it.
     */
    public static final String ROTATE_DIRECTION = Const.ROTATE_RIGHT_STRING;
    public static final String INITIAL_VOLUME = "0.5";
    /**
     * getBooleanPreference reads "1" as true and "0" as false.
     */
    public static final String LYRICS_MODE_ON = "1";
    public static final String LYRICS_MODE_OFF = "0";
    public static final String MAX_ID_SONG = "0";
    public static final String LIST_SONGS_VIEW = "";
    public static final String LIST_SONGS_PLAY = "";
    /**
     * An empty JSON array.
     */
    public static final String LIST_SONGS_JSON = "[]";
    public static final String PENDING_SONG_POSITION = "0";
    public static final String PENDING_SONG_ID = "0";
    /**
     * A third state beside on and off; getBooleanPreference returns false for both "-1" and "0",
     * so only getIntPreference can tell them apart.
     */
    public static final String SHUFFLE_MODE_NULL = "-1";
    public static final String SHUFFLE_MODE_ON = "1";
    public static final String SHUFFLE_MODE_OFF = "0";
    public static final String COUNT_FOR_RATE_APP = "0";
    public static final String RATE_APP = "0";
    public static final String ROTATE_DIRECTION_LEFT = "1";
    public static final String ROTATE_DIRECTION_RIGHT = "0";
}
