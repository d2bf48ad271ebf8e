/*
 * Writes a fresh MP3 into a temporary folder for each test and edits it through ID3TagSongEditor
 * or ID3TagAlbumEditor. After applyID3TagChanges, the file is reopened with the MP3File class from
 * jaudiotagger to read the ID3v2 and ID3v1 tags back. The checks fix which tag fields each setter
 * writes. The song editor's artist lands in the v2 album-artist field. The album editor's artist
 * lands in the v2 artist field and its year in the original-year field. An unknown genre is
 * refused, and a track total of 0 leaves the stored total as it was.
 */
package com.norlerio.henterimusic.tag_editor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import com.norlerio.henterimusic.AppTest;

import org.jaudiotagger.audio.mp3.MP3File;
import org.jaudiotagger.tag.FieldKey;
import org.jaudiotagger.tag.id3.AbstractID3v2Tag;
import org.jaudiotagger.tag.id3.ID3v1Tag;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.File;
import java.util.List;

public class TagEditorTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Each call makes a new file in this test's folder and fills it through AppTest.writeMp3.
     */
    private File mp3(String name) throws Exception {
        File file = folder.newFile(name);
        AppTest.writeMp3(file);
        return file;
    }

    @Test
    public void songEditorWritesEveryFieldIntoAnMp3WithoutTags() throws Exception {
        File file = mp3("a.mp3");
        ID3TagSongEditor editor = new ID3TagSongEditor(file);
        editor.setSongTitle("Title");
        editor.setArtist("Artist");
        editor.setAlbum("Album");
        editor.setGenre("Rock");
        editor.setYear("1999");
        // Track 7 of 12 is written as separate track and total fields.
        editor.setTrackNumber(7, 12);
        editor.setSongLyrics("Words");
        editor.setSongComment("Comment");
        editor.applyID3TagChanges();

        MP3File written = new MP3File(file);
        AbstractID3v2Tag v2 = written.getID3v2Tag();
        assertEquals("Title", v2.getFirst(FieldKey.TITLE));
        // The song editor's artist is read back from ALBUM_ARTIST in v2, while the single artist
        // field of v1 carries it too.
        assertEquals("Artist", v2.getFirst(FieldKey.ALBUM_ARTIST));
        assertEquals("Album", v2.getFirst(FieldKey.ALBUM));
        assertEquals("Rock", v2.getFirst(FieldKey.GENRE));
        assertEquals("1999", v2.getFirst(FieldKey.YEAR));
        assertEquals("7", v2.getFirst(FieldKey.TRACK));
        assertEquals("12", v2.getFirst(FieldKey.TRACK_TOTAL));
        assertEquals("Words", v2.getFirst(FieldKey.LYRICS));
        assertEquals("Comment", v2.getFirst(FieldKey.COMMENT));
        ID3v1Tag v1 = written.getID3v1Tag();
        assertEquals("Title", v1.getFirstTitle());
        assertEquals("Artist", v1.getFirstArtist());
        assertEquals("7", v1.getFirstTrack());
    }

    @Test
    public void albumEditorSetsTheSameTagsOnEveryFile() throws Exception {
        File first = mp3("1.mp3");
        File second = mp3("2.mp3");
        ID3TagAlbumEditor editor = new ID3TagAlbumEditor(first);
        // The editor is built on the first file and given the second, so one apply writes both.
        editor.addAlbum(List.of(second));
        editor.setArtist("Band");
        editor.setAlbum("Record");
        editor.setYear("2001");
        editor.applyID3TagChanges();

        for (File file : List.of(first, second)) {
            AbstractID3v2Tag v2 = new MP3File(file).getID3v2Tag();
            assertEquals("Band", v2.getFirst(FieldKey.ARTIST));
            assertEquals("Record", v2.getFirst(FieldKey.ALBUM));
            // The year set through this editor is read back from ORIGINAL_YEAR.
            assertEquals("2001", v2.getFirst(FieldKey.ORIGINAL_YEAR));
            assertEquals("Record", new MP3File(file).getID3v1Tag().getFirstAlbum());
        }
    }

    @Test
    public void unknownGenreIsRefused() throws Exception {
        File file = mp3("a.mp3");
        ID3TagAlbumEditor editor = new ID3TagAlbumEditor(file);
        // The genre is checked when it is set, before anything is applied.
        assertThrows(IllegalArgumentException.class, () -> editor.setGenre("No Such Genre"));
    }

    @Test
    public void trackWithoutTotalKeepsTheStoredTotal() throws Exception {
        File file = mp3("a.mp3");
        ID3TagSongEditor editor = new ID3TagSongEditor(file);
        editor.setTrackNumber(3, 10);
        editor.applyID3TagChanges();
        // A new editor reads the file as the first apply left it, so total 0 in the next call
        // keeps the stored total of 10.
        editor = new ID3TagSongEditor(file);
        editor.setTrackNumber(4, 0);
        editor.applyID3TagChanges();

        AbstractID3v2Tag v2 = new MP3File(file).getID3v2Tag();
        assertEquals("4", v2.getFirst(FieldKey.TRACK));
        assertEquals("10", v2.getFirst(FieldKey.TRACK_TOTAL));
    }
}
