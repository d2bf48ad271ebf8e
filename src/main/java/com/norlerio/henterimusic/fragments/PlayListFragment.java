/*
 * Shows and manages the playlist, keeping two lists of songs: a view list that backs the on-screen
 * adapter in display order, and a play list that is shuffled or sorted to set playback order. Both
 * lists are restored from JSON in shared preferences when the view is created, and written back
 * after scans and removals. A scan walks the current folder for .mp3 files, numbers new songs
 * after a stored maximum id, reads each file's metadata, then sorts, saves and reorders. Taps and
 * context-menu actions reach the playback service, the player fragment and the main activity
 * through their static instances, and are refused while lyric editing is on.
 */
package com.norlerio.henterimusic.fragments;

import android.media.MediaMetadataRetriever;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.norlerio.henterimusic.R;
import com.norlerio.henterimusic.activities.MainActivity;
import com.norlerio.henterimusic.activities.PermissionRequestActivity;
import com.norlerio.henterimusic.adapters.ListSongsAdapter;
import com.norlerio.henterimusic.classes.PlaybackService;
import com.norlerio.henterimusic.classes.Song;
import com.norlerio.henterimusic.classes.SortSong;
import com.norlerio.henterimusic.utils.PrefDefaults;
import com.norlerio.henterimusic.utils.PrefKeys;
import com.norlerio.henterimusic.utils.SharedPrefHelper;
import com.norlerio.henterimusic.utils.Utils;

import java.io.File;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;

public class PlayListFragment extends BaseFragment {
    /**
     * Assigned only at the end of onViewCreated, so getInstance returns null until a view has been
     * built, and afterwards the most recently created fragment.
     */
    private static PlayListFragment instance;

    /**
     * Display-order list; the adapter holds this same object, so it must be mutated in place and
     * never reassigned, or the adapter would keep showing the old list.
     */
    private ArrayList<Song> arrayListSongView;
    /**
     * Playback-order list; startPlaySong resolves a song by id from this list rather than from the
     * view list.
     */
    private ArrayList<Song> arrayListSongPlay;
    private ListView listSongs;
    private ListSongsAdapter listSongsAdapter;
    private MainActivity mainActivity;
    private PermissionRequestActivity permissions;
    private FloatingActionButton btnAdd;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_play_list, container, false);
    }

    @Override
    public void onViewCreated(View v, Bundle savedInstanceState) {
        super.onViewCreated(v, savedInstanceState);
        setViewComponents(v);
        // Must be set before setListSongs runs, because setSongPlaying posts through
        // mainActivity.runOnUiThread.
        mainActivity = MainActivity.getInstance();
        arrayListSongView = new ArrayList<>();
        arrayListSongPlay = new ArrayList<>();
        listSongsAdapter = new ListSongsAdapter(getContext(), arrayListSongView);
        listSongs.setAdapter(listSongsAdapter);
        listSongs.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        registerForContextMenu(listSongs);
        permissions = new PermissionRequestActivity();

        listSongs.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // While lyric editing is on, a tap only shows a toast and playback is not changed.
                if (!getStateEditLyrics()) {
                    // The tapped position indexes the view list, but only the song id is passed
                    // on, so the song's place in the play list does not matter.
                    startPlaySong(arrayListSongView.get(position).getId());
                } else {
                    Utils.showToastMessage(getContext(), getString(R.string.edit_is_on));
                }
            }
        });

        btnAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without storage permission the dialog is not shown and the permission request is
                // raised through the main activity.
                if (permissions.havePermissions(getContext())) {
                    new AddFilesDialog().show(getFragmentManager(), "dialog");
                } else {
                    checkForPermission();
                }
            }
        });

        setListSongs();
        // Published only after both lists are loaded, so other components that reach the fragment
        // through getInstance see filled lists.
        instance = this;
    }

    private void setViewComponents(View v) {
        listSongs = v.findViewById(R.id.listSongs);
        btnAdd = v.findViewById(R.id.btnAdd);
    }

    public static PlayListFragment getInstance() {
        return instance;
    }

    /**
     * Returns the live list, not a copy; callers that change it must notify the adapter and save
     * themselves.
     */
    public ArrayList<Song> getArrayListSongView() {
        return arrayListSongView;
    }

    public ArrayList<Song> getArrayListSongPlay() {
        return arrayListSongPlay;
    }

    private void setListSongs() {
        String listSongsViewStr = SharedPrefHelper.getStringPreference(getContext(), PrefKeys.LIST_SONGS_VIEW,
                PrefDefaults.LIST_SONGS_VIEW);
        String listSongsPlayStr = SharedPrefHelper.getStringPreference(getContext(), PrefKeys.LIST_SONGS_PLAY,
                PrefDefaults.LIST_SONGS_PLAY);
        int idSongPending = SharedPrefHelper.getIntPreference(getContext(), PrefKeys.PENDING_SONG_ID,
                PrefDefaults.PENDING_SONG_ID);

        // A null or empty stored string leaves the list empty; a decode failure, including a null
        // decode result reaching addAll, is caught and logged, and the list stays as it was.
        if (listSongsViewStr != null && !listSongsViewStr.equals("")) {
            try {
                Type type = new TypeToken<ArrayList<Song>>() {
                }.getType();
                ArrayList<Song> songsViewDecode = new Gson().fromJson(listSongsViewStr, type);
                arrayListSongView.addAll(songsViewDecode);
                listSongsAdapter.notifyDataSetChanged();
                // Highlights and scrolls to the song that was pending when the list was last
                // saved.
                setSongPlaying(idSongPending);
            } catch (Exception ex) {
                Utils.showLogMessage("Error in method setListSongs PlayListFragment");
                ex.printStackTrace();
            }
        }

        if (listSongsPlayStr != null && !listSongsPlayStr.equals("")) {
            try {
                Type type = new TypeToken<ArrayList<Song>>() {
                }.getType();
                ArrayList<Song> songsPlayDecode = new Gson().fromJson(listSongsPlayStr, type);
                arrayListSongPlay.addAll(songsPlayDecode);
            } catch (Exception ex) {
                Utils.showLogMessage("Error in method setListSongs PlayListFragment");
                ex.printStackTrace();
            }
        }
    }

    /**
     * Posts to the UI thread so it may be called from any thread; the first song with the id sets
     * the scroll position, e.g. ids [4, 7, 9] with id 7 give position 1, and an unknown id leaves
     * position 0 and scrolls to the top while the adapter still marks that id.
     */
    public void setSongPlaying(final int id) {
        mainActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                int position = 0;
                for (int i = 0; i < arrayListSongView.size(); i++) {
                    if (arrayListSongView.get(i).getId() == id) {
                        position = i;
                        break;
                    }
                }
                listSongsAdapter.setIdSongSelected(id);
                listSongsAdapter.notifyDataSetChanged();
                listSongs.setSelectionFromTop(position, 0);
            }
        });
    }

    public void itemSelected(MenuItem item) {
        // info.position is the row the menu was opened on, an index into the view list.
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
        if (!getStateEditLyrics()) {
            switch (item.getItemId()) {
                case R.id.removeSong:
                    int songId = arrayListSongView.get(info.position).getId();
                    // Removed from the service first, then from both local lists; the adapter,
                    // stored lists and song count are refreshed, and the current song is
                    // highlighted again because removal shifts the row positions.
                    removeSongFromMusicService(songId);
                    removeSongById(songId);
                    listSongsAdapter.notifyDataSetChanged();
                    saveListSongs();
                    updateCountSongs();
                    PlaybackService playbackService = PlaybackService.getInstance(getContext());
                    if (playbackService != null && playbackService.getCurrentSong() != null) {
                        setSongPlaying(playbackService.getCurrentSong().getId());
                    }
                    break;
                case R.id.removeAllSongs:
                    // Clearing also resets the stored maximum id, so the next scan numbers songs
                    // from the default again.
                    removeAllSongs();
                    listSongsAdapter.notifyDataSetChanged();
                    saveListSongs();
                    updateCountSongs();
                    break;
            }
        } else {
            Utils.showToastMessage(getContext(), getString(R.string.edit_is_on));
        }
    }

    /**
     * Removes only the first song with the id from each list; the break right after remove stops
     * the for-each from advancing its iterator over a modified list, which would throw
     * ConcurrentModificationException.
     */
    private void removeSongById(int id) {
        int i = 0;
        for (Song s : arrayListSongView) {
            if (s.getId() == id) {
                arrayListSongView.remove(i);
                break;
            }
            ++i;
        }
        i = 0;
        for (Song s : arrayListSongPlay) {
            if (s.getId() == id) {
                arrayListSongPlay.remove(i);
                break;
            }
            ++i;
        }
    }

    /**
     * New ids continue after the stored maximum: with a maximum of 10 and three files found, the
     * songs get 11, 12 and 13, and 13 is stored. Files are read from the main activity's current
     * folder.
     */
    public void findForFiles() {
        if (permissions.havePermissions(getContext())) {
            MainActivity mainActivity = MainActivity.getInstance();
            if (mainActivity != null) {
                ArrayList<File> files = findFiles(mainActivity.getCurrentFolder());
                Song tmpSong;
                int idSong = getMaxIdSong();
                for (File f : files) {
                    ++idSong;
                    tmpSong = new Song();
                    tmpSong.setId(idSong);
                    // Provisional title from the file name; updateNamesSongsView overwrites it
                    // from the file's metadata.
                    tmpSong.setTitle(f.getName().trim().replace(".mp3", ""));
                    tmpSong.setPath(f.getPath());
                    // In a scan, the same Song object goes into both lists, so later metadata
                    // changes show in both.
                    arrayListSongView.add(tmpSong);
                    arrayListSongPlay.add(tmpSong);
                }
                SharedPrefHelper.setSharedPreference(PrefKeys.MAX_ID_SONG, "" + idSong, getContext());
                // Metadata is read before sorting the view list; the play list is reordered last,
                // and setListPlayShuffle saves the play list again in its final order.
                updateNamesSongsView();
                updateSongsView();
                saveListSongs();
                setListPlayShuffle();
            }
        } else {
            checkForPermission();
        }
    }

    /**
     * The shuffle preference decides between a random order and SortSong order; only the play list
     * is persisted here.
     */
    public void setListPlayShuffle() {
        boolean shuffleMode = SharedPrefHelper.getBooleanPreference(getContext(), PrefKeys.SHUFFLE_MODE, PrefDefaults.SHUFFLE_MODE_ON);
        if (shuffleMode) {
            Collections.shuffle(arrayListSongPlay);
        } else {
            Collections.sort(arrayListSongPlay, new SortSong());
        }
        SharedPrefHelper.setSharedPreference(PrefKeys.LIST_SONGS_PLAY,
                new Gson().toJson(arrayListSongPlay), getContext());
    }

    /**
     * Both lists are serialized whole on every save.
     */
    public void saveListSongs() {
        SharedPrefHelper.setSharedPreference(PrefKeys.LIST_SONGS_VIEW,
                new Gson().toJson(arrayListSongView), getContext());
        SharedPrefHelper.setSharedPreference(PrefKeys.LIST_SONGS_PLAY,
                new Gson().toJson(arrayListSongPlay), getContext());
    }

    public void updateSongsView() {
        // Sorting and notifying are skipped for a null or empty list.
        if (arrayListSongView != null && arrayListSongView.size() != 0) {
            Collections.sort(arrayListSongView, new SortSong());
            listSongsAdapter.notifyDataSetChanged();
        }
    }

    public int getMaxIdSong() {
        return SharedPrefHelper.getIntPreference(getContext(), PrefKeys.MAX_ID_SONG, PrefDefaults.MAX_ID_SONG);
    }

    /**
     * Opens every file in the view list one after another on the calling thread before notifying
     * and saving.
     */
    public void updateNamesSongsView() {
        for (Song s : arrayListSongView) {
            updateNameSong(s);
        }
        listSongsAdapter.notifyDataSetChanged();
        saveListSongs();
    }

    /**
     * Title and artist fall back on the file name through Utils.getStringSongArtist; the duration
     * is in milliseconds. Any failure, such as an unreadable path or a missing duration that makes
     * parseInt throw, replaces only the title with the error text, so fields set before the
     * failure, such as the artist, keep their new values.
     */
    public void updateNameSong(Song song) {
        MediaMetadataRetriever mediaMetadataRetriever = new MediaMetadataRetriever();
        try {
            File tmpFile = new File(song.getPath());
            mediaMetadataRetriever.setDataSource(tmpFile.getPath());
            String title = mediaMetadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_TITLE);
            String artist = mediaMetadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ARTIST);
            String duration = mediaMetadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            String fileName = tmpFile.getName();
            song.setTitle(Utils.getStringSongArtist(title, fileName, 1));
            song.setArtist(Utils.getStringSongArtist(artist, fileName, 0));
            song.setDuration(Utils.formatDuration(Integer.parseInt(duration)));
            song.setDurationInt(Integer.parseInt(duration));
        } catch (Exception ex) {
            song.setTitle(getString(R.string.media_error));
        } finally {
            // The retriever holds native resources until it is released.
            try {
                mediaMetadataRetriever.release();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * Recurses into directories that are not hidden; hidden directories are not searched, and any
     * other entry is kept only if its name ends with ".mp3", case sensitive, so ".MP3" files are
     * not found. A null listing, as for an unreadable folder, gives an empty list.
     */
    private ArrayList<File> findFiles(File file) {
        File[] list = file.listFiles();
        ArrayList<File> arrayFiles = new ArrayList<>();
        if (list != null) {
            for (File tmpFile : list) {
                if (tmpFile.isDirectory() && !tmpFile.isHidden()) {
                    arrayFiles.addAll(findFiles(tmpFile));
                } else {
                    if (tmpFile.getName().endsWith(".mp3")) {
                        arrayFiles.add(tmpFile);
                    }
                }
            }
        }
        return arrayFiles;
    }

    /**
     * Re-reads one song's metadata and saves only the view list; the play list is not written
     * here.
     */
    public void updateSongDataOnList(Song song) {
        updateNameSong(song);
        listSongsAdapter.notifyDataSetChanged();
        SharedPrefHelper.setSharedPreference(PrefKeys.LIST_SONGS_VIEW,
                new Gson().toJson(arrayListSongView), getContext());
    }

    /**
     * The request needs the main activity as its host; with no main activity instance nothing
     * happens.
     */
    private void checkForPermission() {
        MainActivity mainActivity = MainActivity.getInstance();
        if (mainActivity != null) {
            permissions.showPermissionRequest(mainActivity);
        }
    }

    private void updateCountSongs() {
        MainActivity mainActivity = MainActivity.getInstance();
        if (mainActivity != null) {
            mainActivity.updateCountSongs();
        }
    }

    /**
     * The lists are cleared whether or not the service exists, but the service and the
     * songs-available flag are only updated when it does.
     */
    private void removeAllSongs() {
        PlaybackService playbackService = PlaybackService.getInstance(getContext());
        arrayListSongView.clear();
        arrayListSongPlay.clear();
        if (playbackService != null) {
            playbackService.removeAllSongs();
            MainActivity.getInstance().setSongsAvailable(false);
        }
        SharedPrefHelper.setSharedPreference(PrefKeys.MAX_ID_SONG, PrefDefaults.MAX_ID_SONG, getContext());
    }

    private void removeSongFromMusicService(int id) {
        PlaybackService playbackService = PlaybackService.getInstance(getContext());
        if (playbackService != null) {
            playbackService.removeSongFromMusicService(id);
        }
    }

    /**
     * Steps run in order: the service's current song, the player fragment's data looked up in the
     * play list, then playPause; each is skipped if its instance is null.
     */
    private void startPlaySong(int id) {
        PlaybackService playbackService = PlaybackService.getInstance(getContext());
        if (playbackService != null) {
            playbackService.setCurrentSong(id);
        }
        MusicPlayerFragment musicPlayerFragment = MusicPlayerFragment.getInstance();
        if (musicPlayerFragment != null) {
            musicPlayerFragment.setDataSong(Utils.getSongById(id, arrayListSongPlay));
        }
        MainActivity mainActivity = MainActivity.getInstance();
        if (mainActivity != null) {
            mainActivity.playPause();
        }
    }

    /**
     * Defaults to false without a main activity, so taps and menu actions go ahead.
     */
    private boolean getStateEditLyrics() {
        MainActivity mainActivity = MainActivity.getInstance();
        if (mainActivity != null) {
            return mainActivity.getStateEditLyrics();
        }
        return false;
    }
}
