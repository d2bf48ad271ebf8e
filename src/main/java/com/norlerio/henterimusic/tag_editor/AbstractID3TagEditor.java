package com.norlerio.henterimusic.tag_editor;

import java.io.File;
import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;

import org.jaudiotagger.audio.exceptions.InvalidAudioFrameException;
import org.jaudiotagger.audio.exceptions.ReadOnlyFileException;
import org.jaudiotagger.audio.mp3.MP3File;
import org.jaudiotagger.tag.TagException;
import org.jaudiotagger.tag.id3.ID3v11Tag;
import org.jaudiotagger.tag.id3.ID3v24Tag;

/**
 * Holds the loaded MP3 files, keyed by path, and writes their tags. Each file has both an ID3v1
 * and an ID3v2 tag once loaded, so every setter of the subclasses can write both.
 */
public abstract class AbstractID3TagEditor
{
    private final Map<String, MP3File> mp3FileMap = new LinkedHashMap<>();
    private boolean fileWriting;

    public AbstractID3TagEditor(final File file)
            throws TagException, ReadOnlyFileException,
            InvalidAudioFrameException, IOException
    {
        this.addMp3File(file);
    }

    /**
     * A file without an ID3v1 tag gets an empty ID3v1.1 tag, which has a track slot, and one
     * without an ID3v2 tag gets an empty ID3v2.4 tag.
     */
    public void addMp3File(final File file)
            throws TagException, ReadOnlyFileException,
            InvalidAudioFrameException, IOException
    {
        final MP3File mp3File = new MP3File(file);

        if (!mp3File.hasID3v1Tag())
            mp3File.setID3v1Tag(new ID3v11Tag());
        if (!mp3File.hasID3v2Tag())
            mp3File.setID3v2Tag(new ID3v24Tag());

        this.mp3FileMap.put(file.getPath(), mp3File);
    }

    public Map<String, MP3File> getMP3FileMap()
    {
        return this.mp3FileMap;
    }

    /**
     * True while applyID3TagChanges is writing; the setters leave the files alone meanwhile.
     */
    public boolean isFileWriting()
    {
        return this.fileWriting;
    }

    public abstract void setArtist(final String artist);

    public abstract void setAlbum(final String album);

    public abstract void setGenre(final String genre);

    public abstract void setYear(final String year);

    /**
     * Writes each loaded file's tags to disk.
     */
    public void applyID3TagChanges() throws IOException, TagException
    {
        this.fileWriting = true;
        try
        {
            for (final MP3File mp3File : this.mp3FileMap.values())
                mp3File.save();
        }
        finally
        {
            this.fileWriting = false;
        }
    }
}
