/*
 * Abstract base activity for the player screens that connects on-screen controls and hardware
 * media keys to the PlaybackService singleton and mirrors its state back into MusicPlayerFragment.
 * In onCreate it registers itself as the service's TimelineCallback and starts a low-priority
 * HandlerThread; onDestroy undoes both. A subclass must call bindControlButtons after its layout
 * is set, because the click handlers and onStart's shuffle-icon refresh use the button fields it
 * fills. Service callbacks and button actions converge on setStateThis and setSongThis, which move
 * view updates onto the UI thread. Shuffle and lyrics modes are stored as shared-preference
 * strings, and while MainActivity reports lyric editing, skip, shuffle and lyrics actions only
 * show a toast.
 */
package com.norlerio.henterimusic.activities;

import android.content.Intent;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.os.Process;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;

import com.norlerio.henterimusic.R;
import com.norlerio.henterimusic.classes.MediaButtonReceiver;
import com.norlerio.henterimusic.classes.PlaybackService;
import com.norlerio.henterimusic.classes.Song;
import com.norlerio.henterimusic.classes.TimelineCallback;
import com.norlerio.henterimusic.fragments.MusicPlayerFragment;
import com.norlerio.henterimusic.fragments.PlayListFragment;
import com.norlerio.henterimusic.utils.PrefDefaults;
import com.norlerio.henterimusic.utils.PrefKeys;
import com.norlerio.henterimusic.utils.SharedPrefHelper;
import com.norlerio.henterimusic.utils.Utils;

import java.util.ArrayList;

public abstract class PlaybackActivity extends AppCompatActivity implements TimelineCallback,
        Handler.Callback, View.OnClickListener {

    /**
     * Created during construction, which for an activity happens on the main thread, so this
     * handler is tied to the main looper; like mHandler it uses this class's handleMessage.
     */
    protected final Handler UI_HANDLER = new Handler(this);
    /**
     * Holds 1 for playing and 2 for paused, as used by onStateChange; it is taken from the
     * service's playPause result or forced to 1 after a skip.
     */
    protected int statePlaying;
    /**
     * These three stay null until bindControlButtons finds them, and it only does so once
     * permissions are granted.
     */
    private ImageView btnShuffleMode;
    private ImageView btnPlayPause;
    private ImageView btnLyricsMode;
    protected Handler mHandler;
    protected Looper mLooper;
    /**
     * Set on each play/pause click to whether the service was playing before the toggle, so true
     * means the user's click paused playback.
     */
    protected boolean isPauseUser = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Registration here and removal in onDestroy keep the callback lifetime equal to the
        // activity's.
        PlaybackService.addTimelineCallback(this);
        // Makes the hardware volume keys adjust the music stream while this activity is in front.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        // A background looper at the lowest priority; it is quit in onDestroy so each activity
        // instance does not keep a live thread.
        HandlerThread thread = new HandlerThread(this.getClass().getName(), Process.THREAD_PRIORITY_LOWEST);
        thread.start();

        mLooper = thread.getLooper();
        mHandler = new Handler(mLooper, this);
    }

    @Override
    public void onDestroy() {
        PlaybackService.removeTimelineCallback(this);
        mLooper.quit();
        super.onDestroy();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Relaunches the service whenever no instance exists, e.g. after the system stopped it.
        if (!PlaybackService.hasInstance()) {
            //service is not running, so start it again
            startService(new Intent(this, PlaybackService.class));
        }

        // Re-reads the stored shuffle mode on every start so the icon matches a change made
        // elsewhere; a value other than ON or OFF leaves the icon as it is.
        if(btnShuffleMode != null){
            String shufflePrefValue = SharedPrefHelper.getStringPreference(getApplicationContext(), PrefKeys.SHUFFLE_MODE, PrefDefaults.SHUFFLE_MODE_OFF);

            if(shufflePrefValue != null && shufflePrefValue.equals(PrefDefaults.SHUFFLE_MODE_ON)){
                btnShuffleMode.setImageResource(R.drawable.ic_play_mode_shuffle_on);
            }else if (shufflePrefValue != null && shufflePrefValue.equals(PrefDefaults.SHUFFLE_MODE_OFF)){
                btnShuffleMode.setImageResource(R.drawable.ic_play_mode_shuffle_off);
            }
        }
    }

    @Override
    public void onResume() {

        super.onResume();

    }

    @Override
    protected void onPause() {

        super.onPause();

    }

    //media keys are handled by MediaButtonReceiver
    @Override
    public boolean onKeyDown(final int keyCode, final KeyEvent event) {
        // The four media keys are consumed or not according to processKey's result; every other
        // key goes to the default handling.
        switch (keyCode) {
            case KeyEvent.KEYCODE_HEADSETHOOK:
            case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE:
            case KeyEvent.KEYCODE_MEDIA_NEXT:
            case KeyEvent.KEYCODE_MEDIA_PREVIOUS:
                return MediaButtonReceiver.processKey(this, event);
        }
        return super.onKeyDown(keyCode, event);
    }

    //media keys are handled by MediaButtonReceiver
    @Override
    public boolean onKeyUp(final int keyCode, final KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_HEADSETHOOK:
            case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE:
            case KeyEvent.KEYCODE_MEDIA_NEXT:
            case KeyEvent.KEYCODE_MEDIA_PREVIOUS:
                return MediaButtonReceiver.processKey(this, event);
        }
        return super.onKeyUp(keyCode, event);
    }

    public void playPause(){

        // The service returns the new state after toggling, which is stored and shown.
        statePlaying = PlaybackService.getInstance(this).playPause();

        setStateThis(statePlaying);
    }

    public void playNextSong(){

        // While lyric editing is on, the skip is refused with a toast; otherwise the song the
        // service moved to is shown and the state is forced to playing (1).
        if(!getStateEditLyrics()){
            setSongThis(PlaybackService.getInstance(this).playNextSong());
            statePlaying = 1;

            setStateThis(statePlaying);
        }else {
            Utils.showToastMessage(getApplicationContext(),getString(R.string.edit_is_on));
        }

    }

    private void playPreviousSong(){

        if(!getStateEditLyrics()){
            setSongThis(PlaybackService.getInstance(this).playPreviousSong());
            statePlaying = 1;

            setStateThis(statePlaying);
        }
        else {
            Utils.showToastMessage(getApplicationContext(),getString(R.string.edit_is_on));
        }

    }

    @Override
    public void onClick(View view){

        switch (view.getId()){
            case R.id.button_play_toggle:
                // Read before playPause runs, so true means this click is pausing playback.
                isPauseUser = PlaybackService.getInstance(this).isPlaying();
                playPause();
                break;
            case R.id.button_play_next:
                playNextSong();
                break;
            case R.id.button_play_last:
                playPreviousSong();
                break;
            case R.id.button_play_mode_toggle:
                setShuffle();
                break;
            case R.id.button_lyrics_mode:
                setLayoutLyrics();
                break;
        }
    }

    /*
      change state (1 play, 2 pause)
      set image play/pause, start or pause rotation
      if play songs is empty(list song available) show message to user
     */
    protected void onStateChange(int state) {
        // Without available songs the toast is shown whatever the state and the play icon is left
        // untouched.
        boolean hasSongs= MainActivity.getInstance().getSongsAvailable();

        // Only states 1 and 2 change the UI: 2 shows the play icon and pauses album rotation, 1
        // shows the pause icon and starts it.
        if ((state == 1 || state == 2) && null != btnPlayPause && hasSongs){
            btnPlayPause.setImageResource((state==2) ? R.drawable.ic_play : R.drawable.ic_pause);
            updateRotateImage(state == 1);
        }

        if(!hasSongs){
            Utils.showToastMessage(this,getString(R.string.no_file_queued_play));
        }
    }

    //apply state change on the UI thread
    protected void setStateThis(final int state){
        // runOnUiThread runs at once on the UI thread and otherwise posts, so service callbacks
        // from other threads can safely reach the views.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                onStateChange(state);
            }
        });
    }

    @Override
    public void setState(int state) {
        // Entry point for the service's state changes, routed through the same UI-thread path as
        // button actions.
        setStateThis(state);
    }

    /*
     * set song to MusicPlayerFragment if it exists
     */
    protected void onSongChange(Song song) {
        // The fragment's static instance is null when it is not shown, and then the song is simply
        // not displayed.
        final MusicPlayerFragment fragment = MusicPlayerFragment.getInstance();
        if (fragment != null) {
            fragment.setDataSong(song);
        }
    }

    /*
     * show song data on current fragment
     */
    protected void setSongThis(final Song track) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                onSongChange(track);
            }
        });
    }

    /*
    *set onclick listener to button player
    * get shuffle_mode from preferences
    * if not set yet then shuffle off
     */
    protected void bindControlButtons(){
        // If permissions are missing, no view is looked up and the button fields stay null.
        PermissionRequestActivity permission = new PermissionRequestActivity();

        if(permission.havePermissions(getApplicationContext())){
            //get button control layout
            ImageView btnPlayLast = findViewById(R.id.button_play_last);
            btnPlayPause = findViewById(R.id.button_play_toggle);
            ImageView btnPlayNext = findViewById(R.id.button_play_next);
            btnShuffleMode = findViewById(R.id.button_play_mode_toggle);
            btnLyricsMode = findViewById(R.id.button_lyrics_mode);

            //set event click button
            btnPlayLast.setOnClickListener(this);
            btnPlayPause.setOnClickListener(this);
            btnPlayNext.setOnClickListener(this);
            btnShuffleMode.setOnClickListener(this);
            btnLyricsMode.setOnClickListener(this);

            // Defaulting to SHUFFLE_MODE_NULL detects a first run: only then is OFF written and
            // the off icon set, and a stored ON or OFF is left for onStart to display.
            String shufflePrefValue = SharedPrefHelper.getStringPreference(getApplicationContext(), PrefKeys.SHUFFLE_MODE, PrefDefaults.SHUFFLE_MODE_NULL);

            if(shufflePrefValue != null && shufflePrefValue.equals(PrefDefaults.SHUFFLE_MODE_NULL)){
                btnShuffleMode.setImageResource(R.drawable.ic_play_mode_shuffle_off);
                SharedPrefHelper.setSharedPreference(PrefKeys.SHUFFLE_MODE,PrefDefaults.SHUFFLE_MODE_OFF,this);
            }

            //set default lyrics mode is off
            btnLyricsMode.setImageResource(R.drawable.ic_btn_lyrics_off);
            // Lyrics mode is reset to off on every bind, whatever was stored, so the icon and the
            // preference agree.
            SharedPrefHelper.setSharedPreference(PrefKeys.LYRICS_MODE,PrefDefaults.LYRICS_MODE_OFF,this);
        }

    }

    /*
    * show song on the UI thread
     */
    @Override
    public void setSong(Song track){
        setSongThis(track);
    }

    /*
      if playing then start rotating the album image
      otherwise pause rotation
     */
    private void updateRotateImage(boolean isPlay){
        MusicPlayerFragment musicPlayer =  MusicPlayerFragment.getInstance();

        if(musicPlayer != null){

            if(isPlay){
                musicPlayer.startRotateImageAlbum();
            }else {
                musicPlayer.pauseRotateImageAlbum();
            }
        }
    }

    /*
      if not editable lyrics
      toggle shuffle_mode and store it to preferences
    */
    private void setShuffle(){
        if(!getStateEditLyrics()){
            // Toggles OFF to ON and ON to OFF; a missing value counts as OFF, so the first tap
            // turns shuffle on. Afterwards the playlist is reshuffled and its new first song
            // becomes current.
            String shufflePrefValue = SharedPrefHelper.getStringPreference(getApplicationContext(), PrefKeys.SHUFFLE_MODE, PrefDefaults.SHUFFLE_MODE_OFF);

            if(shufflePrefValue != null && shufflePrefValue.equals(PrefDefaults.SHUFFLE_MODE_OFF)){
                btnShuffleMode.setImageResource(R.drawable.ic_play_mode_shuffle_on);
                SharedPrefHelper.setSharedPreference(PrefKeys.SHUFFLE_MODE,PrefDefaults.SHUFFLE_MODE_ON,this);
            }else if (shufflePrefValue != null && shufflePrefValue.equals(PrefDefaults.SHUFFLE_MODE_ON)){
                btnShuffleMode.setImageResource(R.drawable.ic_play_mode_shuffle_off);
                SharedPrefHelper.setSharedPreference(PrefKeys.SHUFFLE_MODE,PrefDefaults.SHUFFLE_MODE_OFF,this);
            }

            //set list play and store
            setListPlayShuffle();

            //update current song after set list play shuffle
            updateCurrentSong();
        }
        else {
            Utils.showToastMessage(getApplicationContext(),getString(R.string.edit_is_on));
        }

    }

    /*
      push current song to PlaybackService
      if isPlay then start player
     */
    private void updateCurrentSong(){
        // Example: playing with a reshuffled list [B, A, C] sets B as current and play(1) starts
        // it; when paused, B becomes current without starting, and an absent or empty playlist
        // leaves the current song unchanged.
        PlaybackService playerService =  PlaybackService.getInstance(this);

        if(playerService != null){

            // Read before the current song is replaced; it alone decides whether playback
            // restarts.
            boolean isPlaying = playerService.isPlaying();

            //set current song
            PlayListFragment playList = PlayListFragment.getInstance();

            if(playList != null){

                ArrayList<Song> songPlay = playList.getArrayListSongPlay();

                if(songPlay.size() > 0){
                    playerService.setCurrentSong(songPlay.get(0).getId());
                }


            }

            //if isPlaying, start player
            if(isPlaying){
                playerService.play(1);
            }
        }
    }

    /*
      get array song play
      if current song is null then update current song
     */
    public void updateSongAvailable(){
        // Only fills in a current song when the service has none, taking the playlist's first
        // entry and showing it.
        PlaybackService playerService =  PlaybackService.getInstance(this);

        if(playerService != null){
            //set current song
            if(playerService.getCurrentSong() == null) {

                PlayListFragment playList = PlayListFragment.getInstance();

                if(playList != null){

                    ArrayList<Song> songPlay = playList.getArrayListSongPlay();

                    if(songPlay.size() > 0){
                        playerService.setCurrentSong(songPlay.get(0).getId());
                        onSongChange(songPlay.get(0));
                    }
                }
            }
        }

    }

    /*
      get fragment playlist and call function set list play shuffle
     */
    private void setListPlayShuffle(){
        final PlayListFragment fragment = PlayListFragment.getInstance();
        if (fragment != null) {

            fragment.setListPlayShuffle();
        }

    }

    private void setLayoutLyrics(){
        // Switching lyrics needs a current song: OFF opens the lyrics layout and stores ON, ON
        // closes it and stores OFF; if the service instance is null nothing happens.
        String lyricsModePrefValue = SharedPrefHelper.getStringPreference(getApplicationContext(), PrefKeys.LYRICS_MODE, PrefDefaults.LYRICS_MODE_OFF);

        PlaybackService playerService =  PlaybackService.getInstance(this);

        if(!getStateEditLyrics()){
            if(playerService != null && lyricsModePrefValue != null){

                if(playerService.getCurrentSong() != null){
                    if(lyricsModePrefValue.equals(PrefDefaults.LYRICS_MODE_OFF)){
                        btnLyricsMode.setImageResource(R.drawable.ic_btn_lyrics_on);
                        SharedPrefHelper.setSharedPreference(PrefKeys.LYRICS_MODE,PrefDefaults.LYRICS_MODE_ON,this);
                        //show lyrics layout
                        setLyricsMode(true);
                    }else if (lyricsModePrefValue.equals(PrefDefaults.LYRICS_MODE_ON)){
                        btnLyricsMode.setImageResource(R.drawable.ic_btn_lyrics_off);
                        SharedPrefHelper.setSharedPreference(PrefKeys.LYRICS_MODE,PrefDefaults.LYRICS_MODE_OFF,this);
                        //hide lyrics layout
                        setLyricsMode(false);
                    }
                }else {
                    Utils.showToastMessage(this,getString(R.string.no_song_to_lyrics));
                }

            }
        }
        else {
            Utils.showToastMessage(getApplicationContext(),getString(R.string.edit_is_on));
        }

    }

    private void setLyricsMode(boolean isLyricsOn){
        final MusicPlayerFragment fragment = MusicPlayerFragment.getInstance();
        if(fragment != null){
            if(isLyricsOn){
                fragment.openLyricsLayout();
            }else {
                fragment.closeLyricsLayout();
            }
        }
    }

    @Override
    public boolean handleMessage(Message message) {

        // Returning true marks every message sent to either handler as handled, with no further
        // action.
        return true;
    }

    public boolean getIsPauseUser(){
        return isPauseUser;
    }

    public void setIsPauseUser(boolean isPause){
        isPauseUser = isPause;
    }

    /**
     * Updates only the field; the UI changes only through setStateThis.
     */
    public void setStatePlaying(int state){
        statePlaying = state;
    }

    /*
     get state edit from MainActivity
     if true then mode edit lyrics is on
     */
    private boolean getStateEditLyrics(){
        // With no MainActivity instance, editing counts as off, so controls work normally.
        MainActivity mainActivity = MainActivity.getInstance();
        if(mainActivity != null){
            return mainActivity.getStateEditLyrics();
        }

        return false;
    }


}
