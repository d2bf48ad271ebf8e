/*
 * Key names under which SharedPrefHelper stores values. Most have a default of the same name in
 * PrefDefaults; LYRICS_MODE and SHUFFLE_MODE have separate _ON, _OFF and _NULL defaults instead.
 */
package com.norlerio.henterimusic.utils;

public class PrefKeys {

    public static final String COUNT_FOR_RATE_APP = "count_for_rate_app";
    public static final String RATE_APP = "rate_app";
    public static final String ROTATE_DIRECTION = "rotate_direction";
    public static final String INITIAL_VOLUME = "initial_volume";
    public static final String LYRICS_MODE = "lyrics_mode";
    public static final String MAX_ID_SONG = "max_id_song";
    public static final String LIST_SONGS_VIEW = "list_songs_view";
    public static final String LIST_SONGS_PLAY = "list_songs_play";
    public static final String PENDING_SONG_POSITION = "pending_song_position";
    public static final String PENDING_SONG_ID = "pending_song_id";
    public static final String SHUFFLE_MODE = "shuffle_mode";
}
