/*
 * Drives the play list through the app's own screens under Robolectric: folders and MP3 files are
 * laid out, the activity is launched, and the tests tap dialog rows, buttons and context-menu
 * items. After each action the tests check that four places agree: the song list, the play order,
 * the playback service and the stored preference strings. They also check the screen title that
 * counts the songs. Songs are added from the add-files dialog by folder or by single file,
 * restored after a relaunch, and removed one at a time or all at once.
 */
package com.norlerio.henterimusic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.ContextMenu;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.norlerio.henterimusic.classes.PlaybackService;
import com.norlerio.henterimusic.classes.Song;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class PlayListTest extends AppTest {

    /**
     * Keeps list order, so comparing the result with List.of also checks how the songs were
     * sorted.
     */
    private static List<String> titles(List<Song> songs) {
        List<String> titles = new ArrayList<>();
        for (Song song : songs) {
            titles.add(song.getTitle());
        }
        return titles;
    }

    @Test
    public void browsingToAFolderAndSelectingItAddsEveryMp3BelowIt() throws Exception {
        grantStorage();
        mp3("Music/Rock", "b.mp3", "zebra", "Band", 185000);
        // Title and artist are empty here, so the song must take both from the "Artist - Title"
        // file name, as checked below.
        mp3("Music/Rock/Live", "Some Artist - Some Title.mp3", "", "", 60000);
        mp3("Music/.hidden", "h.mp3", "Hidden", "Nobody", 1000);
        mp3("Other", "o.mp3", "Other", "Nobody", 1000);
        // The returned file's folder is Music, so notes.txt sits beside n.mp3 as a file the dialog
        // must neither list nor add.
        new File(mp3("Music", "n.mp3", "Notes", "", 1000).getParent(), "notes.txt").createNewFile();
        launch();

        Dialog dialog = openAddFiles();
        ListView files = dialog.findViewById(R.id.dialogList);
        // The first tap opens row 0; the listing that follows starts with Rock, which places the
        // dialog inside Music.
        tapRow(files, 0);
        // Music holds Rock, .hidden, n.mp3 and notes.txt, yet only two rows are expected.
        assertEquals(2, files.getAdapter().getCount());
        assertEquals("Rock", files.getAdapter().getItem(0));
        // Entering Rock and going back up leaves Music as the shown folder, so the selection
        // covers Music and everything under it but not Other.
        tapRow(files, 0);
        dialog.findViewById(R.id.btnUp).performClick();
        dialog.findViewById(R.id.btnSelectFolder).performClick();
        idle();

        // Only three songs: Rock/Live is reached by descending into subfolders, while h.mp3 under
        // .hidden and o.mp3 under Other stay out.
        assertEquals(List.of("Notes", "Some Title", "zebra"), titles(songs()));
        assertEquals("Some Artist", songs().get(1).getArtist());
        // 185000 ms is 185 s, that is 3 min 5 s.
        assertEquals("03:05", songs().get(2).getDuration());
        assertEquals(185000, songs().get(2).getDurationInt());
        assertEquals(3, songs().stream().mapToInt(Song::getId).distinct().count());
        // Three distinct ids and a stored highest id of 3 tie the id counter to the number of
        // songs added.
        assertEquals("3", pref("max_id_song"));
        assertTrue(pref("list_songs_view").contains("Some Title"));
        assertTrue(pref("list_songs_play").contains("zebra"));
        assertEquals("Play list - 3 songs", title());
    }

    @Test
    public void tappingAnMp3InTheDialogAddsThatSong() throws Exception {
        grantStorage();
        mp3("Music", "one.mp3", "One", "Solo", 2000);
        launch();
        // Switching to night mode recreates MainActivity, which the device then shows.
        RuntimeEnvironment.setQualifiers("+night");
        controller.configurationChange();
        controller.visible();
        idle();
        // The recreated activity replaces the one held before the change, so the dialog opens on
        // the activity now shown.
        activity = controller.get();
        Dialog dialog = openAddFiles();
        ListView files = dialog.findViewById(R.id.dialogList);
        tapRow(files, 0);
        // The first tap enters Music; the second taps one.mp3, the only file there, which adds the
        // song without selecting a folder.
        tapRow(files, 0);

        assertEquals(List.of("One"), titles(songs()));
        assertEquals("Solo", songs().get(0).getArtist());
        assertTrue(pref("list_songs_view").contains("One"));
        assertEquals("1", pref("max_id_song"));
        assertEquals("Play list - 1 song", title());
    }

    @Test
    public void restartingRestoresTheListsTheSongAndItsPosition() throws Exception {
        launchWithSongs("A", "B");
        ListView list = find(R.id.listSongs);
        // Tapping B starts it and the toggle then pauses it, so the seek to 30000 ms stays put
        // until the relaunch.
        tapRow(list, 1);
        find(R.id.button_play_toggle).performClick();
        idle();
        service.seekToPosition(30000);
        idle();
        relaunch();
        assertEquals("B", text(R.id.text_view_name));
        assertEquals("Artist B", text(R.id.text_view_artist));
        assertEquals("00:30", text(R.id.text_view_progress));
        assertEquals(List.of("A", "B"), titles(songs()));
        assertEquals(2, playOrder().size());
        assertEquals("B", service.getCurrentSong().getTitle());
        assertEquals(30000, service.getPosition());
        ((TextView) find(R.id.radio_button_play_list)).performClick();
        View row = list(1);
        assertEquals(ContextCompat.getColor(app, R.color.colorSeekBar),
                ((TextView) row.findViewById(R.id.text_view_name)).getCurrentTextColor());

        // After another seek and relaunch the toggle must show the play icon, so the restored song
        // is not playing.
        service.seekToPosition(1);
        idle();
        relaunch();
        assertEquals(R.drawable.ic_play, icon(R.id.button_play_toggle));
    }

    /**
     * Acts like a long press and menu choice: the menu item reports the row's view, with position
     * and id both equal to position, for the activity's context-menu handler to read. Idle then
     * runs any work that handling posted.
     */
    private void remove(int menuId, int position) {
        View row = list(position);
        activity.onContextItemSelected(new RoboMenuItem(menuId) {
            @Override
            public ContextMenu.ContextMenuInfo getMenuInfo() {
                return new AdapterView.AdapterContextMenuInfo(row, position, position);
            }
        });
        idle();
    }

    @Test
    public void removingSongsTakesThemOutOfTheListsTheServiceAndThePreferences() throws Exception {
        launchWithSongs("A", "B", "C");
        tapRow(find(R.id.listSongs), 0);

        // A is playing when removed, so B, next in the play order, must take over and keep
        // playing.
        remove(R.id.removeSong, 0);
        assertEquals(List.of("B", "C"), titles(songs()));
        assertEquals(2, playOrder().size());
        assertEquals("B", service.getCurrentSong().getTitle());
        assertTrue(service.isPlaying());
        // The quotes make the check match A only as a whole stored title.
        assertTrue(!pref("list_songs_play").contains("\"A\""));
        assertEquals("Play list - 2 songs", title());

        // After the first removal C is at index 1 and B at index 0, so these two calls empty the
        // list.
        remove(R.id.removeSong, 1);
        remove(R.id.removeSong, 0);
        assertEquals(0, songs().size());
        assertNull(service.getCurrentSong());
        assertEquals("Play list - No songs", title());
    }

    /**
     * Removing all, chosen from any row, must clear the lists and the current song, and reset the
     * stored values to [] and 0.
     */
    @Test
    public void removeAllEmptiesEverything() throws Exception {
        launchWithSongs("A", "B");
        tapRow(find(R.id.listSongs), 0);

        remove(R.id.removeAllSongs, 0);
        assertEquals(0, songs().size());
        assertEquals(0, playOrder().size());
        assertNull(service.getCurrentSong());
        assertEquals("[]", pref("list_songs_view"));
        assertEquals("[]", pref("list_songs_play"));
        assertEquals("0", pref("max_id_song"));
        assertEquals("Play list - No songs", title());
    }
}
