package com.norlerio.henterimusic.classes;

import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.media.audiofx.AudioEffect;

/**
 * The service's MediaPlayer: one volume for both channels, and an audio-effect control session
 * that an equalizer can attach to.
 */
public class NorleRioMediaPlayer extends MediaPlayer {
    private final Context context;

    public NorleRioMediaPlayer(Context context) {
        this.context = context;
    }

    /**
     * @param volume from 0 to 1, as the settings store it
     */
    public void setVolumeChange(float volume) {
        setVolume(volume, volume);
    }

    public void openAudioFx() {
        sendAudioFx(AudioEffect.ACTION_OPEN_AUDIO_EFFECT_CONTROL_SESSION);
    }

    public void closeAudioFx() {
        sendAudioFx(AudioEffect.ACTION_CLOSE_AUDIO_EFFECT_CONTROL_SESSION);
    }

    private void sendAudioFx(String action) {
        Intent intent = new Intent(action);
        intent.putExtra(AudioEffect.EXTRA_AUDIO_SESSION, getAudioSessionId());
        intent.putExtra(AudioEffect.EXTRA_PACKAGE_NAME, context.getPackageName());
        context.sendBroadcast(intent);
    }
}
