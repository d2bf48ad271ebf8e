/*
 * Checks the lyrics panel of the player page: showing the lyrics stored in a song's ID3v2 tag,
 * editing title, artist and lyrics, and writing them into the file. Setup adds a.mp3 and b.mp3 and
 * gives only a.mp3 a tag holding lyrics. Tests read results back from the file through
 * jaudiotagger and from the views.
 */
package com.norlerio.henterimusic;

import static org.junit.Assert.assertEquals;

import android.media.MediaMetadataRetriever;
import android.os.Environment;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import org.jaudiotagger.audio.mp3.MP3File;
import org.jaudiotagger.tag.FieldKey;
import org.jaudiotagger.tag.id3.ID3v24Tag;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

public class LyricsTest extends AppTest {
    private File withLyrics;

    @Before
    public void twoSongs() throws Exception {
        launchWithSongs("A", "B");
        // launchWithSongs names each file by its lowercased title, so song A is Music/a.mp3.
        withLyrics = new File(Environment.getExternalStorageDirectory(), "Music/a.mp3");
        MP3File file = new MP3File(withLyrics);
        // The new tag replaces the file's ID3v2 tag and holds only lyrics, so the title stays
        // empty, which cancelWritesNothing checks.
        ID3v24Tag tag = new ID3v24Tag();
        tag.setField(FieldKey.LYRICS, "La la la");
        file.setID3v2Tag(tag);
        file.save();
    }

    private static String tag(File file, FieldKey key) throws Exception {
        // jaudiotagger returns an empty string for a field the tag lacks, and the lyrics and title
        // checks below expect that.
        return new MP3File(file).getID3v2Tag().getFirst(key);
    }

    @Test
    public void lyricsButtonShowsTheFilesLyricsOrTheNoLyricsText() {
        tapRow(find(R.id.listSongs), 0);
        click(R.id.button_lyrics_mode);
        assertEquals(View.VISIBLE, find(R.id.layout_lyrics_read).getVisibility());
        assertEquals(View.GONE, find(R.id.layout_disc).getVisibility());
        assertEquals("La la la", text(R.id.text_lyrics));
        assertEquals(R.drawable.ic_btn_lyrics_on, icon(R.id.button_lyrics_mode));

        // Switching to B with lyrics mode still on replaces the text with the no-lyrics string.
        tapRow(find(R.id.listSongs), 1);
        assertEquals(app.getString(R.string.no_lyrics_found), text(R.id.text_lyrics));
        click(R.id.button_lyrics_mode);
        assertEquals(View.GONE, find(R.id.layout_lyrics_read).getVisibility());
        assertEquals(View.VISIBLE, find(R.id.layout_disc).getVisibility());
    }

    /**
     * Opens the editor for song A and types into all three fields without saving.
     */
    private void edit(String title, String artist, String lyrics) {
        tapRow(find(R.id.listSongs), 0);
        click(R.id.button_lyrics_mode);
        click(R.id.button_edit_lyrics);
        assertEquals(View.VISIBLE, find(R.id.layout_lyrics_edit).getVisibility());
        ((EditText) find(R.id.text_song_name_e)).setText(title);
        ((EditText) find(R.id.text_artist_name_e)).setText(artist);
        ((EditText) find(R.id.text_lyrics_e)).setText(lyrics);
    }

    @Test
    public void savingWritesTitleArtistAndLyricsIntoTheFileAndShowsThem() throws Exception {
        edit("New Title", "New Artist", "New words");
        String editIsOn = app.getString(R.string.edit_is_on);
        // While editing, next, the play-mode toggle and row taps are refused with a toast, and the
        // current song stays A.
        click(R.id.button_play_next);
        assertEquals(editIsOn, ShadowToast.getTextOfLatestToast());
        assertEquals("A", service.getCurrentSong().getTitle());
        // Cleared so that the following check cannot pass on the previous toast.
        ShadowToast.reset();
        click(R.id.button_play_mode_toggle);
        assertEquals(editIsOn, ShadowToast.getTextOfLatestToast());
        ShadowToast.reset();
        tapRow(find(R.id.listSongs), 1);
        assertEquals(editIsOn, ShadowToast.getTextOfLatestToast());

        // What the device's metadata reader finds in the file once it is written.
        String path = withLyrics.getPath();
        // Robolectric's reader reports only registered metadata, so the new values are registered
        // before saving, where any reread of the file will find them.
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_TITLE, "New Title");
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_ARTIST, "New Artist");
        click(R.id.button_save_lyrics_e);

        assertEquals("New Title", tag(withLyrics, FieldKey.TITLE));
        assertEquals("New Artist", tag(withLyrics, FieldKey.ARTIST));
        assertEquals("New words", tag(withLyrics, FieldKey.LYRICS));
        // The player header and the list row show the saved values, and the panel returns to
        // reading mode.
        assertEquals("New Title", text(R.id.text_view_name));
        assertEquals("New Artist", text(R.id.text_view_artist));
        assertEquals("New words", text(R.id.text_lyrics));
        assertEquals(View.VISIBLE, find(R.id.layout_lyrics_read).getVisibility());
        assertEquals("New Title", ((TextView) list(0).findViewById(R.id.text_view_name)).getText().toString());

        // With editing closed, next works again and moves to B.
        click(R.id.button_play_next);
        assertEquals("B", service.getCurrentSong().getTitle());
    }

    @Test
    public void savingASongWithoutLyricsWritesNoLyrics() throws Exception {
        tapRow(find(R.id.listSongs), 1);
        click(R.id.button_lyrics_mode);
        click(R.id.button_edit_lyrics);
        click(R.id.button_save_lyrics_e);
        // b.mp3 had no lyrics, so saving its unchanged editor leaves the lyrics field empty.
        assertEquals("", tag(new File(withLyrics.getParentFile(), "b.mp3"), FieldKey.LYRICS));
    }

    @Test
    public void aSaveThatFailsKeepsTheEdits() {
        edit("Other", "Other", "Other words");
        // With the file gone the write fails, so the editor stays open with the typed words and an
        // error toast.
        withLyrics.delete();
        click(R.id.button_save_lyrics_e);
        assertEquals(View.VISIBLE, find(R.id.layout_lyrics_edit).getVisibility());
        assertEquals("Other words", text(R.id.text_lyrics_e));
        assertEquals(app.getString(R.string.error_save_lyrics), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void cancelWritesNothing() throws Exception {
        edit("Other", "Other", "Other words");
        // This button cancels the edit: the file keeps its setup tag, and the panel shows the old
        // lyrics again.
        click(R.id.button_edit_lyrics_e);
        assertEquals("La la la", tag(withLyrics, FieldKey.LYRICS));
        assertEquals("", tag(withLyrics, FieldKey.TITLE));
        assertEquals("La la la", text(R.id.text_lyrics));
        assertEquals(View.VISIBLE, find(R.id.layout_lyrics_read).getVisibility());
        assertEquals(View.GONE, find(R.id.layout_lyrics_edit).getVisibility());
    }
}
