/*
 * Adds per-song fields (title, track number and total, lyrics and comment) to the album editor it
 * extends, using the same loop over the inherited MP3 map. Each setter is skipped while
 * isFileWriting() is true. Otherwise it applies one value to every file in the map, so an editor
 * holding several files gives all of them the same title or track. ID3v2 frames for a key are
 * deleted before the new value is added. FieldDataInvalidException is printed and the loop goes on
 * to the next file.
 */
package com.norlerio.henterimusic.tag_editor;

import java.io.File;
import java.io.IOException;
import java.util.Map;

import org.jaudiotagger.audio.exceptions.InvalidAudioFrameException;
import org.jaudiotagger.audio.exceptions.ReadOnlyFileException;
import org.jaudiotagger.audio.mp3.MP3File;
import org.jaudiotagger.tag.FieldDataInvalidException;
import org.jaudiotagger.tag.FieldKey;
import org.jaudiotagger.tag.TagException;
import org.jaudiotagger.tag.id3.ID3v11Tag;

public class ID3TagSongEditor extends ID3TagAlbumEditor
{
    public ID3TagSongEditor(final File file)
            throws TagException, ReadOnlyFileException,
            InvalidAudioFrameException, IOException
    {
        super(file);
    }

    public void setSongTitle(final String title)
    {
        if (!this.isFileWriting())
        {
            for (final Map.Entry<String, MP3File> mp3FileEntry : this.getMP3FileMap().entrySet())
            {
                final MP3File mp3File = mp3FileEntry.getValue();

                // The title is written to both tag versions, matching the album-level setters.
                mp3File.getID3v1Tag().setTitle(title);
                mp3File.getID3v2Tag().deleteField(FieldKey.TITLE);

                try
                {
                    mp3File.getID3v2Tag().addField(FieldKey.TITLE, title);
                }
                catch (final FieldDataInvalidException exception)
                {
                    exception.printStackTrace();
                }
            }
        }
    }

    /**
     * Example: (3, 12) writes TRACK "3" and TRACK_TOTAL "12". (3, 0) writes TRACK "3" and leaves
     * any existing TRACK_TOTAL frame as it was, because both its delete and its add are guarded by
     * trackTotal > 0.
     */
    public void setTrackNumber(final int trackNumber, final int trackTotal)
    {
        if (!this.isFileWriting())
        {
            for (final Map.Entry<String, MP3File> mp3FileEntry : this.getMP3FileMap().entrySet())
            {
                final MP3File mp3File = mp3FileEntry.getValue();

                // Only the ID3v1.1 form has a track field. A plain ID3v1 tag gets no track number
                // here.
                if (mp3File.getID3v1Tag() instanceof ID3v11Tag)
                    ((ID3v11Tag) mp3File.getID3v1Tag()).setTrack(String.valueOf(trackNumber));

                mp3File.getID3v2Tag().deleteField(FieldKey.TRACK);

                if (trackTotal > 0)
                    mp3File.getID3v2Tag().deleteField(FieldKey.TRACK_TOTAL);

                try
                {
                    // Numbers are stored as decimal strings, and a zero or negative trackNumber is
                    // written as given.
                    mp3File.getID3v2Tag().addField(FieldKey.TRACK, String.valueOf(trackNumber));

                    if (trackTotal > 0)
                        mp3File.getID3v2Tag().addField(FieldKey.TRACK_TOTAL, String.valueOf(trackTotal));
                }
                catch (final FieldDataInvalidException exception)
                {
                    exception.printStackTrace();
                }
            }
        }
    }

    public void setSongLyrics(final String lyrics)
    {
        if (!this.isFileWriting())
        {
            for (final Map.Entry<String, MP3File> mp3FileEntry : this.getMP3FileMap().entrySet())
            {
                final MP3File mp3File = mp3FileEntry.getValue();

                // Only the ID3v2 tag is written, since ID3v1 has no lyrics field.
                mp3File.getID3v2Tag().deleteField(FieldKey.LYRICS);

                try
                {
                    mp3File.getID3v2Tag().addField(FieldKey.LYRICS, lyrics);
                }
                catch (final FieldDataInvalidException exception)
                {
                    exception.printStackTrace();
                }
            }
        }
    }

    public void setSongComment(final String comment)
    {
        if (!this.isFileWriting())
        {
            for (final Map.Entry<String, MP3File> mp3FileEntry : this.getMP3FileMap().entrySet())
            {
                final MP3File mp3File = mp3FileEntry.getValue();

                mp3File.getID3v1Tag().setComment(comment);
                mp3File.getID3v2Tag().deleteField(FieldKey.COMMENT);

                try
                {
                    mp3File.getID3v2Tag().addField(FieldKey.COMMENT, comment);
                }
                catch (final FieldDataInvalidException exception)
                {
                    exception.printStackTrace();
                }
            }
        }
    }
}
