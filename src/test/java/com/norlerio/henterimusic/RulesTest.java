/*
 * Calls the helpers directly, without driving the screens. Songs are built by hand with ids 1, 2,
 * 3 in list order, and the checks feed edge values such as unknown ids, empty lists, blank tags,
 * comma decimals and unparsable strings. The media-key checks go through keyAction, which pairs
 * the handled flag from processKey with the service start, if any, that the key caused.
 */
package com.norlerio.henterimusic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.KeyEvent;

import com.norlerio.henterimusic.classes.MediaButtonReceiver;
import com.norlerio.henterimusic.classes.PlaybackService;
import com.norlerio.henterimusic.classes.Song;
import com.norlerio.henterimusic.classes.SortSong;
import com.norlerio.henterimusic.utils.SharedPrefHelper;
import com.norlerio.henterimusic.utils.Utils;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The rules that playback and the lists rest on: play order, song order, formats and stored
 * values, media keys.
 */
public class RulesTest extends AppTest {

    /**
     * Ids follow list position starting at 1, so the expected ids below can be read as positions.
     */
    private static ArrayList<Song> songs(String... titles) {
        ArrayList<Song> songs = new ArrayList<>();
        for (String title : titles) {
            Song song = new Song();
            song.setId(songs.size() + 1);
            song.setTitle(title);
            songs.add(song);
        }
        return songs;
    }

    @Test
    public void nextAndPreviousWrapAroundAndUnknownIdsGiveZero() {
        ArrayList<Song> list = songs("a", "b", "c");
        // Id 1 forward gives 2; id 3 forward wraps to 1; id 1 backward wraps to 3; an id not in
        // the list, or an empty list, gives 0.
        assertEquals(2, Utils.getNextPreviousSong(1, list, 1));
        assertEquals(1, Utils.getNextPreviousSong(3, list, 1));
        assertEquals(3, Utils.getNextPreviousSong(1, list, -1));
        assertEquals(1, Utils.getNextPreviousSong(2, list, -1));
        assertEquals(0, Utils.getNextPreviousSong(9, list, 1));
        assertEquals(0, Utils.getNextPreviousSong(1, new ArrayList<>(), 1));
        assertNull(Utils.getSongById(9, list));
    }

    @Test
    public void songsSortByTitleIgnoringCase() {
        List<Song> list = songs("beta", "Alpha", "gamma", "ALPHA 2");
        list.sort(new SortSong());
        List<String> titles = new ArrayList<>();
        list.forEach(song -> titles.add(song.getTitle()));
        // Case is ignored: Alpha and ALPHA 2 share a prefix, so the shorter sorts first, and both
        // come before beta.
        assertEquals(Arrays.asList("Alpha", "ALPHA 2", "beta", "gamma"), titles);
    }

    @Test
    public void durationsNamesAndVolumesAreReadAsTheListAndSettingsShowThem() {
        assertEquals("03:05", Utils.formatDuration(185000));
        // 999 ms is under a second, so the seconds truncate to 00.
        assertEquals("00:00", Utils.formatDuration(999));
        // 3725000 ms is 3725 s, which is 1 h 2 min 5 s; the hour is padded with a space, not a
        // zero.
        assertEquals(" 1:02:05", Utils.formatDuration(3725000));
        // The last argument picks the artist (0) or the title (1). A blank or null tag falls back
        // to the part of the file name before or after " - ", and a name without that separator
        // gives the whole name without .mp3. A real tag wins after trimming.
        assertEquals("Artist", Utils.getStringSongArtist(" ", "Artist - Title.mp3", 0));
        assertEquals("Title", Utils.getStringSongArtist(null, "Artist - Title.mp3", 1));
        assertEquals("Plain", Utils.getStringSongArtist("", "Plain.mp3", 1));
        assertEquals("Tagged", Utils.getStringSongArtist(" Tagged ", "Artist - Title.mp3", 1));
        // A comma works as the decimal mark, and text that is not a number gives 0.
        assertEquals(0.5f, Utils.getValueFloat("0,5"), 0f);
        assertEquals(0.73f, Utils.getValueFloat("0.73"), 0f);
        assertEquals(0f, Utils.getValueFloat("loud"), 0f);
    }

    @Test
    public void storedValuesParseAsNumbersAndFlags() {
        // Nothing is stored yet, so the default "-1" decides and reads as false; a stored "1"
        // reads as true whatever the default.
        assertFalse(SharedPrefHelper.getBooleanPreference(app, "shuffle_mode", "-1"));
        SharedPrefHelper.setSharedPreference("shuffle_mode", "1", app);
        assertTrue(SharedPrefHelper.getBooleanPreference(app, "shuffle_mode", "0"));
        SharedPrefHelper.setSharedPreference("max_id_song", "7", app);
        assertEquals(7, SharedPrefHelper.getIntPreference(app, "max_id_song", "0"));
        // A missing key with a null default comes back as an empty string rather than null.
        assertEquals("", SharedPrefHelper.getStringPreference(app, "missing", null));
        // Only whole numbers parse: "0.5" makes getIntPreference throw.
        SharedPrefHelper.setSharedPreference("max_id_song", "0.5", app);
        assertThrows(NumberFormatException.class,
                () -> SharedPrefHelper.getIntPreference(app, "max_id_song", "0"));
    }

    /**
     * Asserts the handled flag and returns the action of the next service start, or null when the
     * key started none.
     */
    private String keyAction(int action, int keyCode, boolean handled) {
        assertEquals(handled, MediaButtonReceiver.processKey(app, new KeyEvent(action, keyCode)));
        Intent started = shadowOf(app).getNextStartedService();
        return started == null ? null : started.getAction();
    }

    @Test
    public void mediaKeysBecomeServiceActionsOncePerPress() {
        assertEquals(PlaybackService.ACTION_PLAY_TOGGLE,
                keyAction(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_HEADSETHOOK, true));
        // Key up is handled but starts nothing, so one press gives one action.
        assertNull(keyAction(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_HEADSETHOOK, true));
        assertEquals(PlaybackService.ACTION_PLAY_TOGGLE,
                keyAction(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE, true));
        assertEquals(PlaybackService.ACTION_PLAY_NEXT,
                keyAction(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MEDIA_NEXT, true));
        assertEquals(PlaybackService.ACTION_PLAY_PREVIOUS,
                keyAction(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MEDIA_PREVIOUS, true));
        // MEDIA_PAUSE is handled but starts nothing; VOLUME_UP is left unhandled.
        assertNull(keyAction(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MEDIA_PAUSE, true));
        assertNull(keyAction(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP, false));

        // The receiver takes the key event from the media-button intent and must start the same
        // next action.
        new MediaButtonReceiver().onReceive(app, new Intent(Intent.ACTION_MEDIA_BUTTON)
                .putExtra(Intent.EXTRA_KEY_EVENT, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MEDIA_NEXT)));
        assertEquals(PlaybackService.ACTION_PLAY_NEXT, shadowOf(app).getNextStartedService().getAction());
    }
}
