package com.norlerio.henterimusic;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.norlerio.henterimusic.activities.MainActivity;
import com.norlerio.henterimusic.classes.PlaybackService;
import com.norlerio.henterimusic.classes.Song;
import com.norlerio.henterimusic.fragments.MusicPlayerFragment;
import com.norlerio.henterimusic.fragments.PlayListFragment;
import com.norlerio.henterimusic.utils.SharedPrefHelper;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * Runs the app as the device would start it: the host's part (creating the started service, the
 * permission tap, media info and metadata of the files) is done here, the rest by the app.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    protected Application app;
    protected PlaybackService service;
    protected ActivityController<MainActivity> controller;
    protected MainActivity activity;

    /**
     * The app keeps instances in static fields, which outlive one test in Robolectric's sandbox.
     */
    @Before
    public void resetStatics() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // Frames, such as those of the album's turn, run only as the test lets time pass.
        ShadowChoreographer.setPaused(true);
        setStatic(SharedPrefHelper.class, "preferences", null);
        setStatic(MainActivity.class, "instance", null);
        setStatic(PlayListFragment.class, "instance", null);
        setStatic(MusicPlayerFragment.class, "instance", null);
        PlaybackService.instance = null;
        Field callbacks = PlaybackService.class.getDeclaredField("callbacks");
        callbacks.setAccessible(true);
        ((List<?>) callbacks.get(null)).clear();
    }

    private static void setStatic(Class<?> type, String name, Object value) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }

    protected void grantStorage() {
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /**
     * MainActivity from its launcher intent, then the service that its onStart started, as Android
     * creates it and hands it that intent.
     */
    protected MainActivity launch() {
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClass(app, MainActivity.class);
        controller = Robolectric.buildActivity(MainActivity.class, intent).setup();
        activity = controller.get();
        startService();
        return activity;
    }

    /**
     * Creates the service that the app started, as Android does, and hands it that intent.
     */
    protected void startService() {
        service = Robolectric.buildService(PlaybackService.class).create().get();
        deliverStartedIntents();
    }

    /**
     * Closes the app and the service, and ends their process.
     */
    protected void close() throws Exception {
        controller.pause().stop().destroy();
        service.onDestroy();
        resetStatics();
    }

    /**
     * Closes the app and launches it again in a fresh process.
     */
    protected void relaunch() throws Exception {
        close();
        launch();
    }

    /**
     * Runs what the main thread and the app's handler threads have queued, letting a few frames
     * pass.
     */
    protected static void idle() {
        for (int round = 0; round < 5; round++) {
            for (Looper looper : ShadowLooper.getAllLoopers()) {
                if (looper != Looper.getMainLooper() && looper.getThread().isAlive()) {
                    shadowOf(looper).idle();
                }
            }
            ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
        }
    }

    /**
     * A small MP3 of silent frames on external storage, with what the device's media engine and
     * metadata reader would report for it. Empty title and artist stand for missing tags.
     */
    protected static File mp3(String folder, String name, String title, String artist, int durationMs)
            throws IOException {
        File dir = new File(Environment.getExternalStorageDirectory(), folder);
        dir.mkdirs();
        File file = new File(dir, name);
        writeMp3(file);
        String path = file.getPath();
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(path),
                new ShadowMediaPlayer.MediaInfo(durationMs, 0));
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_TITLE, title);
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_ARTIST, artist);
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_DURATION,
                String.valueOf(durationMs));
        return file;
    }

    /**
     * MPEG-1 layer III frames, 128 kbit/s at 44.1 kHz, each 417 bytes of silence.
     */
    public static void writeMp3(File file) throws IOException {
        try (FileOutputStream out = new FileOutputStream(file)) {
            byte[] frame = new byte[417];
            frame[0] = (byte) 0xFF;
            frame[1] = (byte) 0xFB;
            frame[2] = (byte) 0x90;
            frame[3] = (byte) 0x64;
            for (int i = 0; i < 20; i++) {
                out.write(frame);
            }
        }
    }

    /**
     * Launches the app with Music/title.mp3 for each title, of one minute by "Artist title", and
     * adds that folder through AddFilesDialog.
     */
    protected void launchWithSongs(String... titles) throws IOException {
        grantStorage();
        for (String title : titles) {
            mp3("Music", title.toLowerCase() + ".mp3", title, "Artist " + title, 60000);
        }
        launch();
        addFolder("Music");
    }

    /**
     * Opens AddFilesDialog from the play list page, types the folder and selects it.
     */
    protected Dialog openAddFiles() {
        ((RadioButton) find(R.id.radio_button_play_list)).performClick();
        find(R.id.btnAdd).performClick();
        idle();
        return ((DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("dialog")).getDialog();
    }

    protected void addFolder(String folder) {
        Dialog dialog = openAddFiles();
        ((EditText) dialog.findViewById(R.id.txtFolder))
                .setText(new File(Environment.getExternalStorageDirectory(), folder).getPath());
        dialog.findViewById(R.id.btnSelectFolder).performClick();
        idle();
    }

    /**
     * Hands the service what was started for it, as Android delivers started intents.
     */
    protected void deliverStartedIntents() {
        Intent intent;
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            service.onStartCommand(intent, 0, 1);
        }
        idle();
    }

    protected static Object field(Object owner, String name) throws Exception {
        Field field = owner.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(owner);
    }

    protected static List<Song> songs() {
        return PlayListFragment.getInstance().getArrayListSongView();
    }

    protected static List<Song> playOrder() {
        return PlayListFragment.getInstance().getArrayListSongPlay();
    }

    protected static String pref(String key) {
        return SharedPrefHelper.getStringPreference(null, key, null);
    }

    protected <T extends View> T find(int id) {
        return activity.findViewById(id);
    }

    protected void click(int id) {
        find(id).performClick();
        idle();
    }

    /**
     * The drawable resource that the ImageView shows.
     */
    protected int icon(int id) {
        return shadowOf(((ImageView) find(id)).getDrawable()).getCreatedFromResId();
    }

    /**
     * The play list's row at the position, as its adapter makes it.
     */
    protected View list(int position) {
        ListView list = find(R.id.listSongs);
        return list.getAdapter().getView(position, null, list);
    }

    protected String text(int id) {
        return ((TextView) find(id)).getText().toString();
    }

    /**
     * The title that the toolbar shows for the page.
     */
    protected String title() {
        return text(R.id.txtSelectedOption);
    }

    protected static void tapRow(ListView list, int position) {
        shadowOf(list).performItemClick(position);
        idle();
    }
}
