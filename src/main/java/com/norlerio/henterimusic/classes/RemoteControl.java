/*
 * Connects playback to an Android MediaSession so that system media controls and hardware buttons
 * reach the app. initializeRemote builds a fresh session and turns each transport callback into a
 * synthetic key-down event passed to MediaButtonReceiver.processKey. It also registers that
 * receiver for media-button broadcasts. updateRemote publishes the current song's metadata plus
 * the service's play state and position, then marks the session active. unregisterRemote
 * deactivates and releases the session and does nothing when none exists.
 */
package com.norlerio.henterimusic.classes;

import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.media.MediaMetadata;
import android.media.session.MediaSession;
import android.media.session.PlaybackState;
import android.view.KeyEvent;

class RemoteControl {

    private final Context context;
    /**
     * Null until initializeRemote runs and again after unregisterRemote; updateRemote checks it
     * before every use.
     */
    private MediaSession mMediaSession;

    RemoteControl(Context context) {
        this.context = context;
    }

    void initializeRemote() {
        // Releasing any earlier session first means repeated initialization never leaves an old
        // session alive beside the new one.
        this.unregisterRemote();
        mMediaSession = new MediaSession(context, "NorleRioMusic");


        // Play and pause both send the same headset-hook key, so which of the two the system asked
        // for is not passed on; stop is sent as a media pause key.
        mMediaSession.setCallback(new MediaSession.Callback() {
            @Override
            public void onPause() {
                MediaButtonReceiver.processKey(context, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_HEADSETHOOK));
            }

            @Override
            public void onPlay() {
                MediaButtonReceiver.processKey(context, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_HEADSETHOOK));
            }

            @Override
            public void onSkipToNext() {
                MediaButtonReceiver.processKey(context, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MEDIA_NEXT));
            }

            @Override
            public void onSkipToPrevious() {
                MediaButtonReceiver.processKey(context, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MEDIA_PREVIOUS));
            }

            @Override
            public void onStop() {
                MediaButtonReceiver.processKey(context, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MEDIA_PAUSE));
            }
        });

        Intent buttonIntent = new Intent();
        // The explicit component makes media-button broadcasts go only to MediaButtonReceiver in
        // this package.
        buttonIntent.setComponent(new ComponentName(context.getPackageName(), MediaButtonReceiver.class.getName()));
        PendingIntent buttonPendingIntent = PendingIntent.getBroadcast(context, 0, buttonIntent, 0);
        mMediaSession.setMediaButtonReceiver(buttonPendingIntent);
        mMediaSession.setFlags(MediaSession.FLAG_HANDLES_MEDIA_BUTTONS | MediaSession.FLAG_HANDLES_TRANSPORT_CONTROLS);
    }

    void unregisterRemote() {
        if (mMediaSession != null) {
            mMediaSession.setActive(false);
            mMediaSession.release();
            mMediaSession = null;
        }
    }

    /**
     * Returns without effect before initializeRemote or after unregisterRemote.
     */
    void updateRemote(Song current) {

        if (mMediaSession == null) {
            return; // session not initialized
        }

        PlaybackService service = PlaybackService.getInstance(context);
        boolean isPlaying = service.isPlaying();

        // With a null song the session keeps its previous metadata; only the playback state is
        // refreshed.
        if (current != null) {
            MediaMetadata metadata = new MediaMetadata.Builder()
                    .putString(MediaMetadata.METADATA_KEY_ARTIST, current.getArtist())
                    .putString(MediaMetadata.METADATA_KEY_TITLE, current.getTitle())
                    .putLong(MediaMetadata.METADATA_KEY_DURATION, current.getDurationInt())
                    .build();
            mMediaSession.setMetadata(metadata);
        }

        // Speed 1.0 lets the system advance the shown position from this snapshot while playing;
        // the advertised actions match the callbacks registered in initializeRemote.
        PlaybackState.Builder state = new PlaybackState.Builder()
                .setState(isPlaying ? PlaybackState.STATE_PLAYING : PlaybackState.STATE_PAUSED,
                        service.getPosition(), 1.0f)
                .setActions(PlaybackState.ACTION_PLAY_PAUSE
                        | PlaybackState.ACTION_SKIP_TO_NEXT
                        | PlaybackState.ACTION_SKIP_TO_PREVIOUS
                        | PlaybackState.ACTION_PLAY
                        | PlaybackState.ACTION_PAUSE
                        | PlaybackState.ACTION_STOP
                );

        mMediaSession.setPlaybackState(state.build());
        // Activation happens on each update, so the session becomes active only once it has a
        // state to show.
        mMediaSession.setActive(true);
    }


}
