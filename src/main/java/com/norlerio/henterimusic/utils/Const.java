/*
 * App-wide constants: the log tag and the debug switch that Utils logging reads, rotation
 * direction values, integer message codes, fragment page indices and a notification id.
 */
package com.norlerio.henterimusic.utils;

public class Const {

    public static final String LOG_TAG = "NORLERIO_LOG";
    /**
     * Not final, so it can be switched at runtime; Utils.showLogMessage checks it on every call.
     */
    public static boolean IS_DEBUG_ENABLE = false;


    public static final int ROTATE_RIGHT = 0;
    /**
     * PrefDefaults.ROTATE_DIRECTION uses this word as its stored default.
     */
    public static final String ROTATE_RIGHT_STRING = "right";
    public static final String ROTATE_LEFT_STRING = "left";

    public static final int MSG_PLAY = 1;
    public static final int MSG_PAUSE = 2;
    public static final int MSG_UPDATE_PROGRESS = 3;
    public static final int MSG_SEEK_TO_PROGRESS = 4;
    /**
     * These two codes are negative, so they never share a value with the positive MSG_ codes.
     */
    public static final int SET_PENDING_SONG = -98;
    public static final int REMOVE_ALL_SONGS = -99;
    public static final int MSG_PROCESS_SONG = 10;
    public static final int MSG_ON_COMPLETION = 11;
    public static final int MSG_BROADCAST_CHANGE = 12;
    public static final int MSG_SET_PENDING_SONG = 13;

    public static final int FRAGMENT_MUSIC_PLAYER = 0;
    public static final int FRAGMENT_PLAY_LIST = 1;
    public static final int FRAGMENT_SETTINGS = 2;
    /**
     * Resolves to 0, the music player page.
     */
    public static final int DEFAULT_PAGE_INDEX = FRAGMENT_MUSIC_PLAYER;

    public static final int NOTIFICATION_ID = 1;
}
