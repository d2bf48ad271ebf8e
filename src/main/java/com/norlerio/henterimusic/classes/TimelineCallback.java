/*
 * Callback contract for receiving the current song and an integer playback state.
 */
package com.norlerio.henterimusic.classes;

public interface TimelineCallback {
    void setSong(Song song);

    void setState(int playbackState);
}
