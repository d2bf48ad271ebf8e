/*
 * Writes album-level values (artist, album, genre, year) into every MP3 in the map inherited from
 * AbstractID3TagEditor, setting both the ID3v1 and the ID3v2 tag of each file. addAlbum passes
 * more files to the inherited addMp3File. Each setter does nothing while isFileWriting() is true.
 * For each ID3v2 key it deletes the existing frames before adding the new value, so one value is
 * left per key.
 */
package com.norlerio.henterimusic.tag_editor;

import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.Map;

import org.jaudiotagger.audio.exceptions.InvalidAudioFrameException;
import org.jaudiotagger.audio.exceptions.ReadOnlyFileException;
import org.jaudiotagger.audio.mp3.MP3File;
import org.jaudiotagger.tag.FieldDataInvalidException;
import org.jaudiotagger.tag.FieldKey;
import org.jaudiotagger.tag.TagException;
import org.jaudiotagger.tag.reference.GenreTypes;

public class ID3TagAlbumEditor extends AbstractID3TagEditor
{
    /**
     * The file goes straight to the parent constructor, which declares the same tagging and I/O
     * exceptions.
     */
    public ID3TagAlbumEditor(final File file)
            throws TagException, ReadOnlyFileException,
            InvalidAudioFrameException, IOException
    {
        super(file);
    }

    /**
     * Files are added in list order. An exception from any file stops the loop, so earlier files
     * stay added and later ones are not. An empty list adds nothing.
     */
    public void addAlbum(final List<File> items)
            throws ReadOnlyFileException,
            TagException, InvalidAudioFrameException,
            IOException
    {
        for (final File item : items)
            this.addMp3File(item);
    }

    @Override
    public void setArtist(final String artist)
    {
        // While the parent reports a write in progress, the call is silently ignored and no tag
        // changes.
        if (!this.isFileWriting())
        {
            for (final Map.Entry<String, MP3File> mp3FileEntry : this.getMP3FileMap().entrySet())
            {
                final MP3File mp3File = mp3FileEntry.getValue();

                // ID3v1 holds a single artist value, while ID3v2 gets the same string under three
                // keys: ARTIST, ALBUM_ARTIST and ORIGINAL_ARTIST.
                mp3File.getID3v1Tag().setArtist(artist);
                // Deleting first means the add below leaves only the new value rather than adding
                // it next to the old frames.
                mp3File.getID3v2Tag().deleteField(FieldKey.ARTIST);
                mp3File.getID3v2Tag().deleteField(FieldKey.ALBUM_ARTIST);
                mp3File.getID3v2Tag().deleteField(FieldKey.ORIGINAL_ARTIST);

                try
                {
                    mp3File.getID3v2Tag().addField(FieldKey.ARTIST, artist);
                    mp3File.getID3v2Tag().addField(FieldKey.ALBUM_ARTIST, artist);
                    mp3File.getID3v2Tag().addField(FieldKey.ORIGINAL_ARTIST, artist);
                }
                catch (final FieldDataInvalidException exception)
                {
                    // A rejected value is only printed and the loop moves on to the next file. Any
                    // adds after the failing one in this file are skipped, so keys deleted above
                    // can stay empty.
                    exception.printStackTrace();
                }
            }
        }
    }

    @Override
    public void setAlbum(final String album)
    {
        if (!this.isFileWriting())
        {
            for (final Map.Entry<String, MP3File> mp3FileEntry : this.getMP3FileMap().entrySet())
            {
                final MP3File mp3File = mp3FileEntry.getValue();

                mp3File.getID3v1Tag().setAlbum(album);
                mp3File.getID3v2Tag().deleteField(FieldKey.ALBUM);

                try
                {
                    mp3File.getID3v2Tag().addField(FieldKey.ALBUM, album);
                }
                catch (final FieldDataInvalidException exception)
                {
                    exception.printStackTrace();
                }
            }
        }
    }

    @Override
    public void setGenre(final String genre)
    {
        if (!this.isFileWriting())
        {
            // The genre name is checked once, before any file is touched. An unknown name, for
            // which getIdForName returns null, changes nothing and reaches the caller as
            // IllegalArgumentException. During a write the check is skipped along with everything
            // else.
            if (GenreTypes.getInstanceOf().getIdForName(genre) == null)
                throw new IllegalArgumentException("Genre does not exist");

            for (final Map.Entry<String, MP3File> mp3FileEntry : this.getMP3FileMap().entrySet())
            {
                final MP3File mp3File = mp3FileEntry.getValue();

                mp3File.getID3v1Tag().setGenre(genre);

                try
                {
                    mp3File.getID3v2Tag().deleteField(FieldKey.GENRE);
                    mp3File.getID3v2Tag().addField(FieldKey.GENRE, genre);
                }
                catch (final FieldDataInvalidException exception)
                {
                    exception.printStackTrace();
                }
            }
        }
    }

    @Override
    public void setYear(final String year)
    {
        if (!this.isFileWriting())
        {
            for (final Map.Entry<String, MP3File> mp3FileEntry : this.getMP3FileMap().entrySet())
            {
                final MP3File mp3File = mp3FileEntry.getValue();

                // The same string goes to ID3v1 and to both YEAR and ORIGINAL_YEAR in ID3v2, so
                // the two ID3v2 year keys match whenever both adds succeed.
                mp3File.getID3v1Tag().setYear(year);
                mp3File.getID3v2Tag().deleteField(FieldKey.YEAR);
                mp3File.getID3v2Tag().deleteField(FieldKey.ORIGINAL_YEAR);

                try
                {
                    mp3File.getID3v2Tag().addField(FieldKey.YEAR, year);
                    mp3File.getID3v2Tag().addField(FieldKey.ORIGINAL_YEAR, year);
                }
                catch (final FieldDataInvalidException exception)
                {
                    exception.printStackTrace();
                }
            }
        }
    }
}
