/*
 * Static helpers: logging gated by Const.IS_DEBUG_ENABLE, toasts, float parsing that accepts
 * either decimal separator, duration formatting, an artist fallback drawn from the file name, and
 * id lookups over a Song list.
 */
package com.norlerio.henterimusic.utils;

import android.content.Context;
import android.util.Log;
import android.view.ViewGroup;
import android.widget.Toast;

import com.norlerio.henterimusic.classes.Song;

import java.util.ArrayList;
import java.util.Locale;

public class Utils {

    public static void showLogMessage(String message) {
        if (Const.IS_DEBUG_ENABLE) {
            Log.d(Const.LOG_TAG, message);
        }
    }

    /**
     * Logs whether or not debug output is enabled.
     */
    public static void showLogEnableMessage(String message) {
        Log.d(Const.LOG_TAG, message);
    }

    public static void showToastMessage(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_LONG).show();
    }

    public static void showErrorMessage(String message, Exception e) {
        Log.e(Const.LOG_TAG, message, e);
    }

    /**
     * Tries the text as given, then with commas turned into dots, then with dots turned into
     * commas; "0,5" fails the first parse and gives 0.5 on the second. If all three fail,
     * including when value is null, the result is 0.
     */
    public static float getValueFloat(String value) {
        float result = 0;
        try {
            result = Float.parseFloat(value);
        } catch (Exception ignored) {
            try {
                result = Float.parseFloat(value.replace(",", "."));
            } catch (Exception ignored1) {
                try {
                    result = Float.parseFloat(value.replace(".", ","));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return result;
    }

    public static ViewGroup getViewGroup() {
        return null;
    }

    /**
     * duration is in milliseconds: 3725000 gives 3725 s, then 62 min and 1 h, printed as "
     * 1:02:05" because %2d pads the hour with a space; 185000 gives "03:05".
     */
    public static String formatDuration(int duration) {
        int seconds = duration / 1000;
        int minutes = seconds / 60;
        int hours = minutes / 60;
        minutes %= 60;
        seconds %= 60;

        if (hours != 0) {
            return String.format(Locale.getDefault(), "%2d:%02d:%02d", hours, minutes, seconds);
        } else {
            return String.format(Locale.getDefault(), "%02d:%02d", minutes, seconds);
        }
    }

    private static String getString(String value) {
        return value != null ? value.trim() : "";
    }

    /**
     * The file name is used only when artistName is null or blank; indexFirstSplit must be less
     * than the number of parts the dash split gives, or the lookup throws
     * ArrayIndexOutOfBoundsException.
     */
    public static String getStringSongArtist(String artistName, String fileName, int indexFirstSplit) {
        String artist = getString(artistName);
        if (artist.equals("")) {
            // Every case-sensitive ".mp3" is removed before splitting, so "Artist - Title.mp3"
            // with index 0 gives "Artist".
            String[] titles = fileName.replace(".mp3", "").split("-");
            if (titles.length >= 2) {
                artist = titles[indexFirstSplit].trim();
            } else {
                // With no dash, the whole name without ".mp3" becomes the artist.
                artist = fileName.replace(".mp3", "").trim();
            }
        }
        return artist;
    }

    // flag 1 gives the next song id, -1 the previous one; both wrap around the list
    public static int getNextPreviousSong(int currentId, ArrayList<Song> list, int flag) {
        // The first song with a matching id decides the result. With ids [5, 7, 9], current 9 and
        // flag 1, the result wraps to 5.
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i).getId() == currentId) {
                if (flag == 1) {
                    if (i < (list.size() - 1)) {
                        return list.get(i + 1).getId();
                    } else {
                        return list.get(0).getId();
                    }
                } else if (flag == -1) {
                    if (i <= 0) {
                        return list.get(list.size() - 1).getId();
                    } else {
                        return list.get(i - 1).getId();
                    }
                }
            }
        }
        // Reached when currentId is not in the list, the list is empty, or flag is neither 1 nor
        // -1.
        return 0;
    }

    public static Song getSongById(int id, ArrayList<Song> songs) {

        // Linear scan; the first song with that id is returned, or null if none matches.
        for (Song song : songs) {
            if (song.getId() == id) {
                return song;
            }
        }

        return null;
    }
}
