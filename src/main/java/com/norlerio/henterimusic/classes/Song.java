package com.norlerio.henterimusic.classes;

/**
 * A song of the play list. Both lists are saved as JSON with Gson, so the field names are the
 * stored names.
 */
public class Song {
    private int id;
    private String title;
    private String artist;
    private String path;
    /**
     * The "mm:ss" text shown in the list.
     */
    private String duration;
    /**
     * Milliseconds, read by the seek bar and the media session.
     */
    private int durationInt;

    /**
     * Orders two songs by title, ignoring case.
     */
    public int compareToIgnoreCase(Song song1, Song song2) {
        return song1.getTitle().compareToIgnoreCase(song2.getTitle());
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getArtist() {
        return artist;
    }

    public void setArtist(String artist) {
        this.artist = artist;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getDuration() {
        return duration;
    }

    public void setDuration(String duration) {
        this.duration = duration;
    }

    public int getDurationInt() {
        return durationInt;
    }

    public void setDurationInt(int durationInt) {
        this.durationInt = durationInt;
    }
}
