/*
 * Orders songs by passing both of them to the first song's compareToIgnoreCase method.
 */
package com.norlerio.henterimusic.classes;

import java.util.Comparator;

public class SortSong implements Comparator<Song> {
    @Override
    public int compare(Song song1, Song song2) {
        return song1.compareToIgnoreCase(song1, song2);
    }
}
