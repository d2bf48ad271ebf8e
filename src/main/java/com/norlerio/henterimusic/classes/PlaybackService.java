package com.norlerio.henterimusic.classes;

import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.app.backup.BackupManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.PowerManager;
import android.widget.RemoteViews;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.norlerio.henterimusic.R;
import com.norlerio.henterimusic.activities.MainActivity;
import com.norlerio.henterimusic.activities.PermissionRequestActivity;
import com.norlerio.henterimusic.fragments.MusicPlayerFragment;
import com.norlerio.henterimusic.fragments.PlayListFragment;
import com.norlerio.henterimusic.utils.Const;
import com.norlerio.henterimusic.utils.PrefDefaults;
import com.norlerio.henterimusic.utils.PrefKeys;
import com.norlerio.henterimusic.utils.SharedPrefHelper;
import com.norlerio.henterimusic.utils.Utils;

import java.io.IOException;
import java.lang.reflect.Type;
import java.util.ArrayList;

/**
 * Service for playback of audio tracks in the background
 */
public final class PlaybackService extends Service implements Handler.Callback, MediaPlayer.OnCompletionListener,
        MediaPlayer.OnErrorListener, SharedPreferences.OnSharedPreferenceChangeListener, AudioManager.OnAudioFocusChangeListener {

    /**
     * The name of the NotificationChannel used by all notifications from this service.
     */
    private static final String NOTIFICATION_CHANNEL = "NorleRioMusic";

    /**
     * Action listened for closing the notification.
     */
    private static final String ACTION_CLOSE_NOTIFICATION = "com.norlerio.henterimusic.ACTION.CLOSE_NOTIFICATION";

    /**
     * Action listened for starting next song.
     */
    public static final String ACTION_PLAY_NEXT = "com.norlerio.henterimusic.ACTION.PLAY_NEXT";

    /**
     * Action listened for starting previous song.
     */
    public static final String ACTION_PLAY_PREVIOUS = "com.norlerio.henterimusic.ACTION.PLAY_PREVIOUS";

    /**
     * Action listened for changing state playback.
     */
    public static final String ACTION_PLAY_TOGGLE = "com.norlerio.henterimusic.ACTION.PLAY_TOGGLE";

    /**
     * PlaybackService instance.
     */
    public static PlaybackService instance = null;

    /**
     * Object wait for PlaybackService instance to be non-null.
     */
    private static final Object[] wait = new Object[0];

    /**
     * Arraylist with all registered timeline callbacks via {@link #addTimelineCallback(TimelineCallback)}
     */
    private static final ArrayList<TimelineCallback> callbacks = new ArrayList<>(5);

    /**
     * {@link AudioManager} object.
     */
    private AudioManager audioManager;

    /**
     * Background {@link Looper} of this service.
     */
    private Looper looper;

    /**
     * Background {@link Handler} of this service.
     */
    private Handler handler;

    /**
     * Wake lock object for prevent playing from stopping.
     */
    private PowerManager.WakeLock wakeLock;

    /**
     * {@link NotificationHelper} object.
     */
    private NotificationHelper notificationHelper;

    /**
     * {@link RemoteControl} object for controlling playback via remote (headphones etc)
     */
    private RemoteControl remoteControl;

    /**
     * RemoteViews for updating the notification UI.
     */
    private RemoteViews contentViewBig;

    /**
     * Receiver registered for AUDIO_BECOMING_NOISY and SCREEN_ON broadcasts
     */
    public Receiver receiver;

    /**
     * Flags indicating whether {@link #mediaPlayer} audio fx is active, used in #destroy()
     */
    private boolean mediaPlayerAudioFxActive;

    /**
     * Flags indicating whether the {@link #mediaPlayer} is prepared
     */
    private boolean mediaPlayerInitialized;

    /**
     * Main {@link MediaPlayer}.
     */
    private NorleRioMediaPlayer mediaPlayer;

    /**
     * Secondary {@link MediaPlayer} sharing the audio session of {@link #mediaPlayer}.
     */
    private NorleRioMediaPlayer preparedMediaPlayer;

    /**
     * Object holding state lock for synchronizing.
     */
    final Object[] stateLock = new Object[0];

    /**
     * The song currently loaded.
     */
    private Song currentSong;

    /**
     * {@link PermissionRequestActivity} object.
     */
    private PermissionRequestActivity permissions;

    @Override
    public void onCreate() {
        HandlerThread thread = new HandlerThread("PlaybackService", android.os.Process.THREAD_PRIORITY_DEFAULT);
        thread.start();

        mediaPlayer = getNewMediaPlayer();
        preparedMediaPlayer = getNewMediaPlayer();
        // The prepared player shares the main player's audio session, so audio effects opened on
        // that session still apply after processSong swaps the two players.
        preparedMediaPlayer.setAudioSessionId(mediaPlayer.getAudioSessionId());

        /// Initialize variables ///
        notificationHelper = new NotificationHelper(this, NOTIFICATION_CHANNEL, getString(R.string.app_name));
        audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        permissions = new PermissionRequestActivity();
        SharedPreferences sp = SharedPrefHelper.getSharedPreferences(this);
        sp.registerOnSharedPreferenceChangeListener(this);
        wakeLock = ((PowerManager) getSystemService(Context.POWER_SERVICE)).newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "NorleRioMusic:NorleRioMusicLock");

        // register receiver
        receiver = new Receiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(AudioManager.ACTION_AUDIO_BECOMING_NOISY);
        intentFilter.addAction(Intent.ACTION_SCREEN_ON);
        registerReceiver(receiver, intentFilter);

        // register remote control
        remoteControl = new RemoteControl(this);
        remoteControl.initializeRemote();

        // setup handler (runs in background thread)
        looper = thread.getLooper();
        handler = new Handler(looper, this);

        // restore the saved song
        setCurrentSong(Const.SET_PENDING_SONG);

        // set initial volume
        setInitialVolume();

        // at this point, we are initialized
        instance = this;

        synchronized (wait) {
            wait.notifyAll();
        }
    }

    private void setInitialVolume() {
        // Stored as a string preference, with a default of 0.5. The player must already exist for
        // this to apply.
        String strValue = SharedPrefHelper.getStringPreference(this, PrefKeys.INITIAL_VOLUME, PrefDefaults.INITIAL_VOLUME);
        float value = Utils.getValueFloat(strValue);
        setVolumeMediaPlayer(value);
    }

    @Override
    public int onStartCommand(final Intent intent, int flags, int startId) {
        String action = intent.getAction();
        if (ACTION_PLAY_TOGGLE.equals(action)) {
            final int stateChange = playPause();
            MainActivity ma = MainActivity.getInstance();

            // Without a MainActivity, as after a headset key started the service, there is no
            // UI to update.
            if (ma != null) {
                /// Set flag pause if user is manual stop playing ///
                if (stateChange == 2) {
                    ma.setIsPauseUser(true);
                } else {
                    ma.setIsPauseUser(false);
                }

                /// Set play UI
                ma.setStatePlaying(stateChange);
            }

            handler.sendMessage(handler.obtainMessage(Const.MSG_BROADCAST_CHANGE, stateChange, 0, new TimestampedObject(null)));
        } else if (ACTION_PLAY_NEXT.equals(action)) {
            // Set play UI
            MainActivity ma = MainActivity.getInstance();
            if (ma != null) {
                ma.setStatePlaying(1);
            }

            // Play
            playNextSong();

            // Update UI
            handler.sendMessage(handler.obtainMessage(Const.MSG_BROADCAST_CHANGE, 1, 0, new TimestampedObject(null)));

        } else if (ACTION_PLAY_PREVIOUS.equals(action)) {
            // Set play UI
            MainActivity ma = MainActivity.getInstance();
            if (ma != null) {
                ma.setStatePlaying(1);
            }

            // Play
            playPreviousSong();

            // Update UI
            handler.sendMessage(handler.obtainMessage(Const.MSG_BROADCAST_CHANGE, 1, 0, new TimestampedObject(null)));

        } else if (ACTION_CLOSE_NOTIFICATION.equals(action)) {
            closeApplication(false);
        }
        // After being killed, the service is not restarted until the next explicit start.
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Binding is not supported; clients reach the service through getInstance.
        return null;
    }

    @Override
    public void onDestroy() {
        destroy();
    }

    /**
     * Free all resources used by this service
     */
    public void destroy() {
        // instance is cleared first so hasInstance reports false while teardown runs.
        instance = null;

        // Quitting the looper drops any queued handler messages, so none can touch the players
        // after they are released below.
        looper.quit();

        stopForeground(true);

        audioManager.abandonAudioFocus(this);

        if (mediaPlayer != null) {
            // close audio fx if mediaPlayer is not null
            if (mediaPlayerAudioFxActive) {
                mediaPlayer.closeAudioFx();
                mediaPlayerAudioFxActive = false;
            }

            // Set state
            saveState(mediaPlayer.getCurrentPosition());
        }

        if (wakeLock != null && wakeLock.isHeld()) {
            wakeLock.release();
        }

        SharedPrefHelper.getSharedPreferences(this).unregisterOnSharedPreferenceChangeListener(this);

        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }

        if (preparedMediaPlayer != null) {
            preparedMediaPlayer.release();
            preparedMediaPlayer = null;
        }

        if (notificationHelper != null) {
            notificationHelper.cancel();
        }

        // unregister receiver
        try {
            // unregisterReceiver throws IllegalArgumentException if the receiver is not
            // registered, for example on a second destroy.
            unregisterReceiver(receiver);
        } catch (IllegalArgumentException ex) {
            Utils.showErrorMessage("IllegalArgumentException", ex);
        }

        // unregister remote control
        if (remoteControl != null) {
            remoteControl.unregisterRemote();
        }

        super.onDestroy();
    }

    public void closeApplication(boolean isStopSelf) {
        // Only do the following if the notification helper exists
        if (notificationHelper != null) {
            // Pause
            pause(0, 0);

            // Update playing UI
            MainActivity ma = MainActivity.getInstance();
            if (ma != null) {
                ma.setIsPauseUser(true);
                ma.setStatePlaying(2);
            }

            // Broadcast change
            handler.sendMessage(handler.obtainMessage(Const.MSG_BROADCAST_CHANGE, 2, 0, new TimestampedObject(null)));

            // Remove notification
            notificationHelper.cancel();
            stopForeground(true);
        }

        if (isStopSelf) {
            // cancel service
            stopSelf();
        }
    }

    private NorleRioMediaPlayer getNewMediaPlayer() {
        NorleRioMediaPlayer mp = new NorleRioMediaPlayer(this);
        mp.setAudioStreamType(AudioManager.STREAM_MUSIC);
        mp.setOnCompletionListener(this);
        mp.setOnErrorListener(this);

        return mp;
    }

    /**
     * Sets and prepares the given media player for playing the given path.
     *
     * @param mp   NorleRioMediaPlayer to prepare
     * @param path Path of song to prepare
     * @throws IOException
     */
    public void prepareMediaPlayer(NorleRioMediaPlayer mp, String path) throws IOException {
        // Check permissions
        if (permissions.havePermissions(getApplicationContext())) {
            mp.setDataSource(path);
            mp.prepare();
        }
    }

    private void setVolumeMediaPlayer(float volume) {
        // Before the player exists, or after destroy, a volume change is ignored.
        if (mediaPlayer != null) {
            mediaPlayer.setVolumeChange(volume);
        }
    }

    private void loadPreference(String key) {
        Context context = getApplicationContext();
        if (PrefKeys.INITIAL_VOLUME.equals(key)) {
            setVolumeMediaPlayer(Utils.getValueFloat(SharedPrefHelper.getStringPreference(context, PrefKeys.INITIAL_VOLUME, PrefDefaults.INITIAL_VOLUME)));
        }

        // Every preference change, whatever its key, marks backup data as changed.
        new BackupManager(this).dataChanged();
    }

    private void processSongPlayPause(final int stateChange, final boolean isPause) {
        // Check permissions
        if (!permissions.havePermissions(getApplicationContext())) {
            return;
        }

        // Audio effects are opened once per player session. The flag tells destroy whether
        // closeAudioFx is needed.
        if (!mediaPlayerAudioFxActive) {
            mediaPlayer.openAudioFx();
            mediaPlayerAudioFxActive = true;
        }

        if (mediaPlayerInitialized) {
            if (isPause) {
                mediaPlayer.pause();
                return;
            } else {
                if (isPlaying()) {
                    mediaPlayer.pause();
                    return;
                } else {
                    mediaPlayer.start();
                }
            }
        }

        // Only stateChange 1 promotes the service to the foreground with its notification.
        if (stateChange == 1) {
            startForeground(Const.NOTIFICATION_ID, createNotification());
        }

        // request audio focus
        if (audioManager.requestAudioFocus(this, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN) != AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
            pause(1, 1);
        }

        // acquire wake lock to prevent stopping playing
        try {
            if (wakeLock != null && !wakeLock.isHeld()) {
                // 60 × 10 × 1000 = 600,000 ms. The timed lock expires by itself, and it is
                // acquired only when not already held.
                wakeLock.acquire(60 * 10 * 1000L /*10 minutes*/);
            }
        } catch (SecurityException ex) {
            Utils.showErrorMessage("SecurityException", ex);
        }
    }

    /**
     * Pass the song or null, and the stateChange to the stored timeline callbacks
     *
     * @param stateChange The change of PlayPause's state. Passed to the timeline.
     * @param song        Passed to the stored timeline callbacks. Can be null.
     */
    private void broadcastChange(final int stateChange, final Song song) {
        // The list is locked, since activities add and remove callbacks on the main thread while
        // this runs on the service's handler thread.
        synchronized (callbacks) {
            if (stateChange != -1) {
                // The loops run from the end, so a callback that removes itself during the call
                // does not cause another to be skipped. A stateChange of -1 skips the state update.
                for (int i = callbacks.size() - 1; i != -1; i--) {
                    callbacks.get(i).setState(stateChange);
                }
            }
            if (song != null) {
                for (int i = callbacks.size() - 1; i != -1; i--) {
                    callbacks.get(i).setSong(song);
                }
            }
        }

        // update remote
        remoteControl.updateRemote(currentSong);
    }

    /**
     * Queue a play/pause toggle on the background handler.
     *
     * @param stateChange The change of PlayPause's state. Passed to the timeline.
     * @return The state to pass on.
     */
    public int play(final int stateChange) {
        synchronized (stateLock) {
            // The toggle is queued with arg2 1, and the method returns 1 (playing) at once, before
            // the handler has run.
            handler.sendMessage(handler.obtainMessage(Const.MSG_PLAY, stateChange, 1, null));
            return 1;
        }
    }

    /**
     * Save the current position and queue a pause on the background handler.
     *
     * @param stateChange The change of PlayPause's state. Passed to the timeline.
     * @param isSongChange 1 to toggle playback, any other value to force a pause.
     * @return The state to pass on.
     */
    public int pause(final int stateChange, final int isSongChange) {
        // The position is saved when the pause is requested, not when the handler runs it, so the
        // stored position matches the moment of the request.
        synchronized (stateLock) {
            if (mediaPlayer != null) {
                saveState(mediaPlayer.getCurrentPosition());

                handler.sendMessage(handler.obtainMessage(Const.MSG_PAUSE, stateChange, isSongChange, null));
            }
            return 2;
        }
    }

    /**
     * Toggle between paused and playing.
     *
     * @return The state to toggle to (1 playing, 2 paused).
     */
    public int playPause() {
        synchronized (stateLock) {
            final int ret;

            if (isPlaying()) {
                ret = pause(1, 1);
            } else {
                ret = play(1);
                setSongPlaying();
            }
            return ret;
        }
    }

    private void setSongPlaying() {
        if (currentSong != null) {
            PlayListFragment playListFragment = PlayListFragment.getInstance();
            if (playListFragment != null) {
                playListFragment.setSongPlaying(currentSong.getId());
            }
        }
    }

    /**
     * Set the currentSong song by Media ID
     *
     * @param mediaId The Media ID, used to distinguish between all songs. REMOVE_ALL_SONGS clears
     *                the current song, SET_PENDING_SONG restores the saved song and position.
     * @return The song you set.
     */
    public Song setCurrentSong(int mediaId) {
        if (mediaPlayer == null) {
            return null;
        }

        // stop current song; a stopped player must be prepared again before it can start
        if (isPlaying()) {
            mediaPlayer.stop();
            mediaPlayerInitialized = false;
        }

        // REMOVE_ALL_SONGS clears the song and resets the player, then broadcasts state 2 with no
        // song.
        if (mediaId == Const.REMOVE_ALL_SONGS) {
            currentSong = null;
            mediaPlayerInitialized = false;

            mediaPlayer.reset();

            this.broadcastChange(2, null);
            return null;
        }

        int position = 0;
        String songString = SharedPrefHelper.getStringPreference(getApplicationContext(), PrefKeys.LIST_SONGS_PLAY, PrefDefaults.LIST_SONGS_PLAY);

        // SET_PENDING_SONG restores the song ID and position written by saveState. Both are stored
        // as decimal strings; parseInt throws NumberFormatException on any other text.
        if (mediaId == Const.SET_PENDING_SONG) {

            // restore the saved song ID and position
            String pendingId = SharedPrefHelper.getStringPreference(getApplicationContext(), PrefKeys.PENDING_SONG_ID, PrefDefaults.PENDING_SONG_ID);
            String pendingSongPosition = SharedPrefHelper.getStringPreference(getApplicationContext(), PrefKeys.PENDING_SONG_POSITION, PrefDefaults.PENDING_SONG_POSITION);
            if (pendingId != null) {
                mediaId = Integer.parseInt(pendingId);
            }
            if (pendingSongPosition != null) {
                position = Integer.parseInt(pendingSongPosition);
            }

        }

        Gson gson = new Gson();

        ArrayList<Song> arrayListSongs = null;
        if (songString != null && !songString.equals("")) {
            Type listType;
            try {
                listType = new TypeToken<ArrayList<Song>>() {
                }.getType();

                // A malformed stored list is logged and treated like an empty one.
                arrayListSongs = gson.fromJson(songString, listType);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // With no stored list, the method returns null without changing currentSong, even though
        // the player may already have been stopped above.
        if (arrayListSongs == null || arrayListSongs.size() == 0) {
            return null;
        }

        Song resultSong = Utils.getSongById(mediaId, arrayListSongs);
        this.currentSong = resultSong;

        // save media ID and position to preference
        saveState(0);

        if (resultSong == null) {
            return null;
        }

        setSongPlaying();

        // Dropping queued load requests means that after rapid song changes only the latest song
        // is prepared.
        handler.removeMessages(Const.MSG_PROCESS_SONG);

        // process given song
        mediaPlayerInitialized = false;

        // MSG_PROCESS_SONG loads the song and MSG_SET_PENDING_SONG seeks to the restored position.
        // Both go to the same looper in order, so the seek runs only after processSong has
        // prepared the player; seekToPosition does nothing while mediaPlayerInitialized is false.
        handler.sendMessage(handler.obtainMessage(Const.MSG_PROCESS_SONG, resultSong));
        handler.sendMessage(handler.obtainMessage(Const.MSG_SET_PENDING_SONG, position, 0));
        return resultSong;
    }

    private void processSong(final Song song) {
        try {
            // The flag stays false while the player is reset and prepared, so getPosition returns
            // 0 and seeks are ignored. If the prepare throws IOException, it remains false.
            mediaPlayerInitialized = false;

            // reset the main mediaPlayer
            mediaPlayer.reset();

            // When the prepared player is already playing, it becomes the main player and the
            // reset old main player becomes the spare, so nothing has to be prepared here.
            if (preparedMediaPlayer.isPlaying()) {
                // swap the main and the prepared player
                NorleRioMediaPlayer temp = mediaPlayer;
                mediaPlayer = preparedMediaPlayer;
                preparedMediaPlayer = temp;
            } else {
                prepareMediaPlayer(mediaPlayer, song.getPath());
            }

            mediaPlayerInitialized = true;

        } catch (IOException e) {
            Utils.showErrorMessage("IOException", e);
        }

    }

    /**
     * Called when the end of the song is reached
     */
    @Override
    public void onCompletion(final MediaPlayer mp) {
        // MSG_ON_COMPLETION carries the song that just finished, captured now. The 800 ms delay
        // postpones the advance to the next song.
        handler.sendMessageDelayed(handler.obtainMessage(Const.MSG_ON_COMPLETION, currentSong), 800);
    }

    @Override
    public boolean onError(final MediaPlayer mp, final int what, final int extra) {
        Utils.showLogMessage("MediaPlayer error: " + what + ' ' + extra);
        // Returning true marks the error as handled, so MediaPlayer does not go on to call
        // onCompletion.
        return true;
    }

    public Song getCurrentSong() {
        return currentSong;
    }

    @Override
    public void onSharedPreferenceChanged(final SharedPreferences sp, final String key) {
        loadPreference(key);
    }

    /**
     * Creates a new notification and returns it.
     *
     */
    public Notification createNotification() {

        Intent newIntent = new Intent(this, MainActivity.class);
        newIntent.setAction(Intent.ACTION_MAIN);

        PendingIntent newPendingIntent = PendingIntent.getActivity(this, 0, newIntent, 0);

        Notification notification = notificationHelper.getNewNotification(getApplicationContext());
        notification.contentView = getBigContentView();

        notification.icon = R.drawable.ic_notification_app_logo;

        notification.flags |= Notification.FLAG_ONGOING_EVENT;

        notification.contentIntent = newPendingIntent;

        notification.bigContentView = getBigContentView();

        notification.priority = Notification.PRIORITY_HIGH;
        notification.visibility = Notification.VISIBILITY_PUBLIC;

        return notification;
    }

    /**
     * Return RemoteViews for the notification UI.
     *
     */
    private RemoteViews getBigContentView() {
        // One RemoteViews is built once and reused. createNotification calls this twice, so the
        // normal and big content views are the same object.
        if (contentViewBig == null) {
            contentViewBig = new RemoteViews(this.getPackageName(), R.layout.remote_view_music_player);
            setUpRemoteView(contentViewBig);
        }

        updateRemoteViews(contentViewBig);

        return contentViewBig;
    }

    /**
     * Prepares the RemoteViews layout to respond to click events.
     *
     * @param remoteView The RemoteViews object
     */
    private void setUpRemoteView(RemoteViews remoteView) {
        remoteView.setImageViewResource(R.id.image_view_close, R.drawable.ic_remote_view_close);
        remoteView.setImageViewResource(R.id.image_view_play_last, R.drawable.ic_remote_view_play_last);
        remoteView.setImageViewResource(R.id.image_view_play_next, R.drawable.ic_remote_view_play_next);

        remoteView.setOnClickPendingIntent(R.id.button_close, getPendingIntent(ACTION_CLOSE_NOTIFICATION));
        remoteView.setOnClickPendingIntent(R.id.button_play_last, getPendingIntent(ACTION_PLAY_PREVIOUS));
        remoteView.setOnClickPendingIntent(R.id.button_play_next, getPendingIntent(ACTION_PLAY_NEXT));
        remoteView.setOnClickPendingIntent(R.id.button_play_toggle, getPendingIntent(ACTION_PLAY_TOGGLE));
    }

    /**
     * Updates the RemoteViews UI.
     *
     * @param view The RemoteViews object to be updated.
     */
    private void updateRemoteViews(RemoteViews view) {
        Song currentSong = getCurrentSong();
        if (currentSong != null) {
            view.setTextViewText(R.id.text_view_name, currentSong.getTitle());
            view.setTextViewText(R.id.text_view_artist, currentSong.getArtist());
        }

        if (isPlaying()) {
            view.setImageViewResource(R.id.image_view_play_toggle, R.drawable.ic_remote_view_pause);
        } else {
            view.setImageViewResource(R.id.image_view_play_toggle, R.drawable.ic_remote_view_play);
        }
    }

    /**
     * Returns a PendingIntent to be used when handling tap events in the notification UI.
     *
     * @param intentAction Action that will be used when handling the event
     */
    private PendingIntent getPendingIntent(String intentAction) {
        // pending intent will use PlaybackService as target
        return PendingIntent.getService(this, 0, new Intent(intentAction, null, this, PlaybackService.class), 0);
    }

    @Override
    public boolean handleMessage(final Message msg) {
        switch (msg.what) {
            case Const.MSG_PLAY:
            case Const.MSG_PAUSE:
                // arg2 == 1 makes processSongPlayPause toggle between playing and paused. Any
                // other value forces a pause.
                if (msg.arg2 == 1) {
                    processSongPlayPause(msg.arg1, false);
                } else {
                    processSongPlayPause(msg.arg1, true);
                }

                // arg1 == 1 marks a user-visible state change, which refreshes the notification.
                // arg1 == 0, as sent by closeApplication, leaves the notification alone.
                if (msg.arg1 == 1) {
                    notificationHelper.notify(createNotification());
                }

                break;
            case Const.MSG_PROCESS_SONG:
                // load the given song and update the notification
                if (!permissions.havePermissions(getApplicationContext())) {
                    return true;
                }

                processSong((Song) msg.obj);

                broadcastChange(msg.arg1, (Song) msg.obj);

                notificationHelper.notify(createNotification());
                break;
            case Const.MSG_ON_COMPLETION:
                // play next song
                if (!getStateEditLyrics()) {
                    PlayListFragment playListFragment = PlayListFragment.getInstance();
                    if (playListFragment != null) {
                        ArrayList<Song> array = playListFragment.getArrayListSongPlay();
                        // The next song is chosen relative to the song carried in the message, not
                        // the current field, which may already have changed.
                        Song song = setCurrentSong(Utils.getNextPreviousSong(((Song) msg.obj).getId(), array, 1));

                        broadcastChange(msg.arg1, song);

                        this.play(1);
                    }
                } else {
                    processSongPlayPause(msg.arg1, false);
                    Utils.showToastMessage(getApplicationContext(), getString(R.string.edit_is_on));
                }

                break;

            case Const.MSG_BROADCAST_CHANGE:
                broadcastChange(msg.arg1, null);
                break;
            case Const.MSG_SET_PENDING_SONG:
                seekToPosition(msg.arg1);

                // Update UI. arg1 is the position, not a state, so the state is left as it is.
                broadcastChange(-1, currentSong);
                break;
        }
        return true;
    }

    /**
     * Retrieves playback state.
     *
     * @return Playback position (in milliseconds).
     */
    public int getPosition() {

        // return 0 for position if MediaPlayer have not been initialized
        if (!mediaPlayerInitialized) {
            return 0;
        }

        return (mediaPlayer != null) ? mediaPlayer.getCurrentPosition() : 0;
    }

    /**
     * Moves playback to desired position.
     *
     * @param progress Progress of seek bar. Need to calculate duration in milliseconds
     */
    public void seekToProgress(int progress) {
        if (!mediaPlayerInitialized) {
            return;
        }

        // Calculate in millisecond
        long duration = (long) mediaPlayer.getDuration() * progress;
        duration /= 1000;

        seekToPosition((int) duration);
    }

    public void seekToPosition(int position) {
        if (!mediaPlayerInitialized) {
            return;
        }

        mediaPlayer.seekTo(position);
    }

    /**
     * Skip to next song
     *
     * @return Next song from {@link PlayListFragment} is retrieved by getArrayListSongPlay().
     */
    public Song playNextSong() {
        Song nextSong = null;
        if (currentSong != null) {
            // play next song
            PlayListFragment playListFragment = PlayListFragment.getInstance();
            if (playListFragment != null) {
                ArrayList<Song> array = playListFragment.getArrayListSongPlay();

                nextSong = setCurrentSong(Utils.getNextPreviousSong(currentSong.getId(), array, 1));

            }
        }

        play(1);
        return nextSong;
    }

    /**
     * Skip to previous song
     *
     * @return Previous song from {@link PlayListFragment} is retrieved by getArrayListSongPlay().
     */
    public Song playPreviousSong() {
        Song previousSong = null;
        if (currentSong != null) {
            // play previous song
            PlayListFragment playListFragment = PlayListFragment.getInstance();
            if (playListFragment != null) {
                ArrayList<Song> array = playListFragment.getArrayListSongPlay();

                previousSong = setCurrentSong(Utils.getNextPreviousSong(currentSong.getId(), array, -1));
            }
        }

        play(1);
        return previousSong;
    }

    /**
     * Create and start a {@link PlaybackService} and retrieve the instance.
     * <p/>
     * Blocks until the service has been created.
     */
    public static PlaybackService getInstance(final Context context) {
        if (instance == null) {
            context.startService(new Intent(context, PlaybackService.class));
            // The loop re-checks instance after every wake-up, so a spurious or early notify
            // cannot return null, and the check under the lock keeps a notify that came before
            // the wait from being missed. onCreate runs on the main thread, so calling this from
            // the main thread while instance is null would wait forever.
            while (instance == null) {
                try {
                    synchronized (wait) {
                        if (instance == null)
                            wait.wait();
                    }
                } catch (InterruptedException ex) {
                    Utils.showErrorMessage("InterruptedException", ex);
                }
            }
        }
        return instance;
    }

    /**
     * Whether the service instance currently exists.
     *
     * @return True if {@link #getInstance(Context)} would return without starting the service.
     */
    public static boolean hasInstance() {
        return instance != null;
    }

    /**
     * Add a new timeline callback.
     * <p/>
     * Callbacks should be removed with {@link #removeTimelineCallback(TimelineCallback)} when they are no longer needed, to prevent memory leaks.
     */
    public static void addTimelineCallback(final TimelineCallback callback) {
        synchronized (callbacks) {
            callbacks.add(callback);
        }
    }

    /**
     * Removes the passed callback from the list, no longer notifying it for future timeline events.
     */
    public static void removeTimelineCallback(final TimelineCallback callback) {
        synchronized (callbacks) {
            callbacks.remove(callback);
        }
    }

    /**
     * Save song ID, position to preference
     *
     * @param position Playback position in milliseconds
     */
    public void saveState(int position) {

        // Without a current song, nothing is written and the previously stored ID and position
        // remain.
        if (currentSong != null) {
            SharedPrefHelper.setSharedPreference(PrefKeys.PENDING_SONG_ID, "" + currentSong.getId(), this);

            SharedPrefHelper.setSharedPreference(PrefKeys.PENDING_SONG_POSITION, "" + position, this);
        }
    }

    // Set update state when audio focus is changed
    @Override
    public void onAudioFocusChange(int focusChange) {
        MainActivity ma = MainActivity.getInstance();
        // Focus events are ignored after a user pause, so regaining focus never restarts playback
        // the user stopped. Without a MainActivity there is no user pause to respect.
        if (ma != null && ma.getIsPauseUser()) {
            return;
        }

        switch (focusChange) {
            case AudioManager.AUDIOFOCUS_GAIN:
                play(1);

                // Update UI
                handler.sendMessage(handler.obtainMessage(Const.MSG_BROADCAST_CHANGE, 1, 0, new TimestampedObject(null)));

                break;
            // Permanent, transient and duck losses all force a pause, so a second loss does not
            // start the song again, followed by a UI update with state 2.
            case AudioManager.AUDIOFOCUS_LOSS:
            case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
            case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
                pause(1, 0);
                // Update UI
                handler.sendMessage(handler.obtainMessage(Const.MSG_BROADCAST_CHANGE, 2, 0, new TimestampedObject(null)));

                break;
        }
    }

    public boolean isPlaying() {
        if (mediaPlayer != null) {
            // After destroy has nulled the player, this reports not playing.
            return mediaPlayer.isPlaying();
        } else {
            return false;
        }

    }

    /**
     * <p> Remove a specific song inside the current playlist.
     *
     * @param songId ID of song to be removed
     */
    public void removeSongFromMusicService(int songId) {
        PlayListFragment playListFragment = PlayListFragment.getInstance();
        if (playListFragment != null) {
            // The playing state is read before setCurrentSong stops the player, so playback
            // resumes only if it was running before the removal.
            boolean isPlaying = this.isPlaying();

            // Get songs
            ArrayList<Song> songList = playListFragment.getArrayListSongPlay();

            // Removing the last remaining song clears playback entirely instead of moving to a
            // next song.
            if (songList.size() <= 1) {
                removeAllSongs();
            } else {
                // just set the next song if the current song is the same with the removing song
                if (currentSong != null && currentSong.getId() == songId) {
                    setCurrentSong(Utils.getNextPreviousSong(songId, songList, 1));

                    MusicPlayerFragment musicPlayerFragment = MusicPlayerFragment.getInstance();
                    if (musicPlayerFragment != null) {
                        musicPlayerFragment.setDataSong(currentSong);
                    }
                    MainActivity ma = MainActivity.getInstance();
                    if (ma != null) {
                        ma.resetDuration();
                    }

                    if (isPlaying) {
                        play(1);
                    }
                }
            }
        }
    }

    /**
     * Remove all songs in current play list, update state and reset duration
     */
    public void removeAllSongs() {
        PlayListFragment playListFragment = PlayListFragment.getInstance();
        if (playListFragment != null) {
            // REMOVE_ALL_SONGS resets the player and broadcasts state 2 before the UI is cleared.
            setCurrentSong(Const.REMOVE_ALL_SONGS);
            MusicPlayerFragment musicPlayerFragment = MusicPlayerFragment.getInstance();
            if (musicPlayerFragment != null) {
                musicPlayerFragment.setDataSong(null);
            }
            MainActivity ma = MainActivity.getInstance();
            if (ma != null) {
                ma.resetDuration();
            }
        }

    }

    /**
     * Get and return state edit lyrics
     *
     * @return True or false in boolean
     */
    private boolean getStateEditLyrics() {
        boolean isEditLyrics = false;
        MainActivity mainActivity = MainActivity.getInstance();
        if (mainActivity != null) {
            isEditLyrics = mainActivity.getStateEditLyrics();
        }

        return isEditLyrics;
    }

    /**
     * Receiver for the registered broadcasts; it takes no action.
     */
    private static class Receiver extends BroadcastReceiver {
        @Override
        public void onReceive(final Context context, final Intent intent) {
        }
    }
}
