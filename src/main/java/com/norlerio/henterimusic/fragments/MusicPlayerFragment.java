/*
 * Shows the playing song's title and artist over a rotating album disc, with a lyrics panel that
 * reads and writes the ID3v2 tag of the song's MP3 file. The panel has a read view and an edit
 * view. Edit copies the shown text into the edit fields, and save writes title, artist and lyrics
 * to the file through ID3TagSongEditor before refreshing this view and the playlist. A static
 * instance exists only between onViewCreated and onDestroyView, so callers reach the fragment
 * through getInstance and must handle null. The editing flag is mirrored to MainActivity through
 * setStateEditLyrics.
 */
package com.norlerio.henterimusic.fragments;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.norlerio.henterimusic.R;
import com.norlerio.henterimusic.activities.MainActivity;
import com.norlerio.henterimusic.classes.PlaybackService;
import com.norlerio.henterimusic.classes.Song;
import com.norlerio.henterimusic.tag_editor.ID3TagSongEditor;
import com.norlerio.henterimusic.utils.ShadowImageView;
import com.norlerio.henterimusic.utils.Utils;

import java.io.File;
import java.util.Objects;

import org.jaudiotagger.audio.mp3.MP3File;
import org.jaudiotagger.tag.FieldKey;
import org.jaudiotagger.tag.id3.AbstractID3v2Tag;

public class MusicPlayerFragment extends BaseFragment {
    /**
     * Non-null only while the views below are bound.
     */
    private static MusicPlayerFragment instance;
    private TextView editTextViewSongName;
    private TextView textViewSongName;
    private TextView editTextViewArtistName;
    private TextView textViewArtistName;
    private TextView editTextViewLyrics;
    private TextView textViewLyrics;
    private TextView textViewName;
    private TextView textViewArtist;
    private ConstraintLayout layoutLyricsRead;
    private ConstraintLayout layoutLyricsEdit;
    private ConstraintLayout layoutDisc;
    private ShadowImageView imageViewAlbum;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_music_player, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setViewComponents(view);

        // Published after the views are bound, and each new view starts with the disc shown and
        // the lyrics hidden.
        instance = this;
        closeLyricsLayout();
    }


    private void setViewComponents(View view) {
        imageViewAlbum = view.findViewById(R.id.image_view_album);
        textViewName = view.findViewById(R.id.text_view_name);
        textViewArtist = view.findViewById(R.id.text_view_artist);
        layoutDisc = view.findViewById(R.id.layout_disc);
        layoutLyricsRead = view.findViewById(R.id.layout_lyrics_read);
        layoutLyricsEdit = view.findViewById(R.id.layout_lyrics_edit);
        editTextViewSongName = view.findViewById(R.id.text_song_name_e);
        textViewSongName = view.findViewById(R.id.text_song_name);
        editTextViewArtistName = view.findViewById(R.id.text_artist_name_e);
        textViewArtistName = view.findViewById(R.id.text_artist_name);
        editTextViewLyrics = view.findViewById(R.id.text_lyrics_e);
        textViewLyrics = view.findViewById(R.id.text_lyrics);

        // The edit, cancel and save buttons each drive one of the toggle actions further down.
        ImageView buttonEditLyrics = view.findViewById(R.id.button_edit_lyrics);
        buttonEditLyrics.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onEditLyricsToggleAction();
            }
        });

        ImageView buttonEditLyricsCancelE = view.findViewById(R.id.button_edit_lyrics_e);
        buttonEditLyricsCancelE.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onCancelLyricsToggleAction();
            }
        });

        ImageView buttonEditLyricsSaveE = view.findViewById(R.id.button_save_lyrics_e);
        buttonEditLyricsSaveE.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onSaveLyricsToggleAction();
            }
        });
    }

    public static MusicPlayerFragment getInstance() {
        return instance;
    }

    /**
     * Change title in music player.
     */
    public void setDataSong(Song song) {
        // A null song clears both headers and the lyrics panel.
        if (song != null) {
            textViewName.setText(song.getTitle());
            textViewArtist.setText(song.getArtist());
            // Reading lyrics opens the MP3 file, so each call does file I/O on the calling thread.
            updateLyrics(song);
        } else {
            textViewName.setText("");
            textViewArtist.setText("");
            updateLyrics(null);
        }
    }

    //region Rotate album.
    public void startRotateImageAlbum() {
        imageViewAlbum.resumeRotateAnimation();
    }

    public void pauseRotateImageAlbum() {
        imageViewAlbum.pauseRotateAnimation();
    }

    public void rotateRight() {
        // Stepping the disc by hand pauses the continuous rotation first; startRotateImageAlbum
        // resumes it.
        imageViewAlbum.pauseRotateAnimation();
        imageViewAlbum.rotateRight();
    }

    public void rotateLeft() {
        imageViewAlbum.pauseRotateAnimation();
        imageViewAlbum.rotateLeft();
    }
    //endregion

    //region Events of fragment.
    @Override
    public void onStart() {
        super.onStart();

    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        instance = null;
    }
    //endregion

    //region Lyrics changes.
    private void updateLyrics(Song song) {
        // A failure while setting the texts is printed and swallowed, which can leave the views
        // partly updated.
        try {
            if (song != null) {
                String lyrics = readLyrics(song);
                textViewSongName.setText(song.getTitle());
                textViewArtistName.setText(song.getArtist());
                textViewLyrics.setText(lyrics);
            } else {
                textViewSongName.setText("");
                textViewArtistName.setText("");
                textViewLyrics.setText("");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns an empty string for a null song and otherwise never returns empty. When the tag has
     * no lyrics it gives the no-lyrics message, and when reading fails it gives the error message;
     * otherwise it gives the first LYRICS value. Example: a file with no ID3v2 tag yields the
     * no-lyrics message, not the error message.
     */
    public String readLyrics(Song song) {
        String lyrics = "";
        if (song != null) {
            try {
                File file = new File(song.getPath());
                MP3File audioFile = new MP3File(file);
                AbstractID3v2Tag tag = audioFile.getID3v2Tag();
                lyrics = tag != null ? tag.getValue(FieldKey.LYRICS, 0) : "";
                if (lyrics.equals("")) {
                    lyrics = getString(R.string.no_lyrics_found);
                }
            } catch (Exception e) {
                e.printStackTrace();
                lyrics = getString(R.string.error_find_lyrics);
            }
        }
        return lyrics;
    }

    /**
     * @return false when writing the tag failed, so that the edits stay open.
     */
    private boolean saveLyrics() {
        // Also returns true when there is no service or no current song, so the edit view then
        // closes with nothing written.
        PlaybackService service = PlaybackService.getInstance(getContext());
        if (service != null) {
            Song curSong = service.getCurrentSong();
            if (curSong != null) {
                try {
                    File file = new File(curSong.getPath());
                    String songName = editTextViewSongName.getText().toString();
                    String artistName = editTextViewArtistName.getText().toString();
                    String lyrics = editTextViewLyrics.getText().toString();
                    ID3TagSongEditor songEditor = new ID3TagSongEditor(file);
                    songEditor.setSongTitle(songName);
                    songEditor.setArtist(artistName);
                    songEditor.setSongLyrics(lyrics);
                    // The tag is written before the list and views change; if writing throws, none
                    // of the later updates run, the old text stays visible and the user is told.
                    songEditor.applyID3TagChanges();

                    //Update song.
                    updateSongDataOnList(curSong);
                    //Update view.
                    textViewSongName.setText(songName);
                    // The views take the edited strings directly rather than re-reading the file.
                    textViewArtistName.setText(artistName);
                    textViewLyrics.setText(lyrics);
                    textViewName.setText(songName);
                    textViewArtist.setText(artistName);
                    //Close keyboard.
                    View view = Objects.requireNonNull(getActivity()).getCurrentFocus();
                    if (view != null) {
                        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
                    }

                    // Refreshes the names shown in the playlist after the song entry there has
                    // been updated.
                    PlayListFragment fragment = PlayListFragment.getInstance();
                    if (fragment != null) {
                        fragment.updateNamesSongsView();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Utils.showToastMessage(getContext(), getString(R.string.error_save_lyrics));
                    return false;
                }
            }
        }
        return true;
    }
    //endregion

    //region Open/Close lyrics.
    public void openLyricsLayout() {
        // Only the disc and the read view swap here; the edit view keeps its visibility.
        layoutLyricsRead.setVisibility(View.VISIBLE);
        layoutDisc.setVisibility(View.GONE);
    }

    public void closeLyricsLayout() {
        layoutDisc.setVisibility(View.VISIBLE);
        layoutLyricsRead.setVisibility(View.GONE);
    }

    private void onEditLyricsToggleAction() {
        try {
            // The editing flag is sent to MainActivity before the views switch.
            setStateEditLyrics(true);
            // The edit fields start from the displayed text. The no-lyrics or error message is not
            // lyrics, so the lyrics field then starts empty and saving writes no such text.
            editTextViewSongName.setText(textViewSongName.getText());
            editTextViewArtistName.setText(textViewArtistName.getText());
            String lyrics = textViewLyrics.getText().toString();
            boolean isMessage = lyrics.equals(getString(R.string.no_lyrics_found))
                    || lyrics.equals(getString(R.string.error_find_lyrics));
            editTextViewLyrics.setText(isMessage ? "" : lyrics);
            layoutLyricsRead.setVisibility(View.GONE);
            layoutLyricsEdit.setVisibility(View.VISIBLE);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Edits are not cleared here; the next edit action overwrites the fields with the displayed
     * text.
     */
    public void onCancelLyricsToggleAction() {
        try {
            setStateEditLyrics(false);
            layoutLyricsRead.setVisibility(View.VISIBLE);
            layoutLyricsEdit.setVisibility(View.GONE);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void onSaveLyricsToggleAction() {
        try {
            // When saving failed, the edit layout stays open with the user's edits.
            if (!saveLyrics()) {
                return;
            }
            // Runs only after a successful save, so MainActivity leaves edit state only when the
            // panel closes.
            setStateEditLyrics(false);
            layoutLyricsRead.setVisibility(View.VISIBLE);
            layoutLyricsEdit.setVisibility(View.GONE);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void setStateEditLyrics(boolean isEditLyrics) {
        // Skipped silently when MainActivity has no live instance.
        MainActivity mainActivity = MainActivity.getInstance();
        if (mainActivity != null) {
            mainActivity.setStateEditLyrics(isEditLyrics);
        }
    }
    //endregion

    private void updateSongDataOnList(Song songData) {
        // Does nothing when PlayListFragment has no live instance.
        PlayListFragment fragment = PlayListFragment.getInstance();
        if (fragment != null) {
            fragment.updateSongDataOnList(songData);
        }
    }
}
