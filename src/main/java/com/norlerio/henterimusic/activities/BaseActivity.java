/*
 * Adds a shared progress display to the playback activities: a seek bar scaled from 0 to 1000,
 * elapsed and duration labels, and a gradient window background. Song and state changes from the
 * parent class reset the duration and refresh the elapsed time. While playing, updateElapsedTime
 * re-posts MSG_UPDATE_PROGRESS so that handleMessage refreshes the display about once a second.
 * User drags are collected into one delayed MSG_SEEK_TO_PROGRESS, which handleMessage forwards to
 * the playback service.
 */
package com.norlerio.henterimusic.activities;

import android.graphics.PixelFormat;
import android.os.Message;
import android.text.format.DateUtils;
import android.view.Window;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.norlerio.henterimusic.R;
import com.norlerio.henterimusic.classes.PlaybackService;
import com.norlerio.henterimusic.classes.Song;
import com.norlerio.henterimusic.utils.Const;
import com.norlerio.henterimusic.utils.GradientUtils;

public abstract class BaseActivity extends PlaybackActivity implements SeekBar.OnSeekBarChangeListener {
    private SeekBar seekBar;
    private TextView txtDurationView;
    private TextView txtElapsedView;
    /**
     * Song length in milliseconds; zero keeps the progress at 0 and avoids a division by zero.
     */
    private long duration;
    /**
     * True while the user's finger is on the seek bar, so timed refreshes leave the thumb where
     * the user put it.
     */
    private boolean mSeekBarTracking;

    private final StringBuilder timeBuilder = new StringBuilder();

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();

        int screenHeight = getResources().getDisplayMetrics().heightPixels;
        Window window = getWindow();


        window.setBackgroundDrawable(GradientUtils.create(
                ContextCompat.getColor(this, R.color.mp_theme_dark_blue_gradientColor),
                ContextCompat.getColor(this, R.color.mp_theme_dark_blue_colorPrimary),
                screenHeight / 2, 0.5F, 0.5F));
        window.setFormat(PixelFormat.RGBA_8888);
    }

    @Override
    protected void bindControlButtons() {
        super.bindControlButtons();

        txtElapsedView = findViewById(R.id.text_view_progress);
        txtDurationView = findViewById(R.id.text_view_duration);
        seekBar = findViewById(R.id.seek_bar);
        // Progress is in thousandths of the song, whatever its length; for example, 30 s of a 120
        // s song maps to 250.
        seekBar.setMax(1000);
        seekBar.setOnSeekBarChangeListener(this);
        setDuration(0L);
    }

    @Override
    public void onResume() {
        super.onResume();
        updateElapsedTime();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    protected void onSongChange(@Nullable Song song) {
        setDuration(song == null ? 0L : song.getDurationInt());
        updateElapsedTime();
        super.onSongChange(song);
    }

    @Override
    protected void onStateChange(int state) {
        updateElapsedTime();
        super.onStateChange(state);
    }

    @Override
    public boolean handleMessage(@NonNull Message message) {
        switch (message.what) {
            case Const.MSG_UPDATE_PROGRESS:
                updateElapsedTime();
                break;
            case Const.MSG_SEEK_TO_PROGRESS:
                // arg1 carries the progress in thousandths, as queued by onProgressChanged.
                PlaybackService.getInstance(this).seekToProgress(message.arg1);
                updateElapsedTime();
                break;
            default:
                return super.handleMessage(message);
        }
        return true;
    }

    private void setDuration(long duration) {

        // Before bindControlButtons has found the views, this returns without storing the duration
        // either.
        if (txtDurationView == null)
            return;

        this.duration = duration;
        txtDurationView.setText(DateUtils.formatElapsedTime(timeBuilder, duration / 1000));
    }

    private void updateElapsedTime() {
        long elapsedMillis = PlaybackService.hasInstance() ?
                PlaybackService.getInstance(this).getPosition() : 0;

        if (seekBar == null)
            return;

        if (!mSeekBarTracking) {
            seekBar.setProgress(duration == 0 ? 0 : (int) (1000 * elapsedMillis / duration));
        }

        txtElapsedView.setText(DateUtils.formatElapsedTime(timeBuilder, elapsedMillis / 1000));

        if (statePlaying == 1) {
            // Waits until just after the next whole second of playback; at 12345 ms the next
            // update comes 655 + 50 = 705 ms later. Removing pending updates first keeps only one
            // in the queue.
            long remaining = 1000 - (elapsedMillis % 1000);
            UI_HANDLER.removeMessages(Const.MSG_UPDATE_PROGRESS);
            UI_HANDLER.sendEmptyMessageDelayed(Const.MSG_UPDATE_PROGRESS, remaining + 50);
        }
    }


    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        if (fromUser) {
            // Converts thousandths back to seconds: progress 250 of a 120000 ms song gives
            // 250*120000/1000000 = 30 s.
            txtElapsedView.setText(DateUtils.formatElapsedTime(timeBuilder, progress * duration / 1000000));
            UI_HANDLER.removeMessages(Const.MSG_UPDATE_PROGRESS);
            UI_HANDLER.removeMessages(Const.MSG_SEEK_TO_PROGRESS);
            // Each move replaces the pending seek with one due 150 ms later, so a drag sends only
            // its last position; queued progress updates are dropped so they don't overwrite the
            // label.
            UI_HANDLER.sendMessageDelayed(UI_HANDLER.obtainMessage(Const.MSG_SEEK_TO_PROGRESS, progress, 0), 150);
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        mSeekBarTracking = true;
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        mSeekBarTracking = false;
    }

    public void resetDuration() {
        setDuration(0L);
        updateElapsedTime();
    }

}
