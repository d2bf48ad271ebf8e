/*
 * Checks the settings page. The volume bar starts at 50%, saves the value at the end of a drag as
 * a fraction, applies it to the player and restores it after a relaunch. The page also shows the
 * version and the privacy-policy link. The rotate spinner saves its position and flips which way
 * the album image turns while a song plays.
 */
package com.norlerio.henterimusic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.media.MediaPlayer;
import android.text.Spanned;
import android.text.style.URLSpan;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import com.norlerio.henterimusic.utils.ShadowImageView;

import org.junit.Test;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

public class SettingsTest extends AppTest {

    @Test
    public void volumeBarShowsAndSavesTheVolumeThatThePlayerApplies() throws Exception {
        grantStorage();
        launch();
        find(R.id.radio_button_settings).performClick();
        SeekBar volume = find(R.id.seek_bar_volume);
        assertEquals(50, volume.getProgress());
        assertEquals("50%", text(R.id.text_volume_percent));

        volume.setProgress(53);
        // setProgress alone is not a finished drag; the saved value and the player volume are
        // checked after onStopTrackingTouch is called.
        shadowOf(volume).getOnSeekBarChangeListener().onStopTrackingTouch(volume);
        idle();
        assertEquals("53%", text(R.id.text_volume_percent));
        assertEquals("0.53", pref("initial_volume"));
        // Progress 53 is stored as "0.53" and reaches the MediaPlayer as left volume 0.53.
        assertEquals(0.53f, shadowOf((MediaPlayer) field(service, "mediaPlayer")).getLeftVolume(), 0.001f);

        assertEquals("Version 4.4", text(R.id.text_version));
        // Scans the first 100 characters for link spans; the first span must carry the policy URL.
        URLSpan[] links = ((Spanned) ((TextView) find(R.id.text_policy)).getText()).getSpans(0, 100, URLSpan.class);
        assertEquals(app.getString(R.string.url_privacy_policy), links[0].getURL());

        relaunch();
        assertEquals(53, ((SeekBar) find(R.id.seek_bar_volume)).getProgress());
        assertEquals("53%", text(R.id.text_volume_percent));
    }

    @Test
    public void rotateDirectionIsSavedAndTurnsTheAlbum() throws Exception {
        launchWithSongs("A");
        tapRow(find(R.id.listSongs), 0);
        find(R.id.radio_button_settings).performClick();
        Spinner rotate = find(R.id.spinner_rotate);
        assertEquals(0, rotate.getSelectedItemPosition());

        // Position 1 turns the album backwards, so the angle falls over one second; position 0
        // makes it grow again.
        rotate.setSelection(1);
        idle();
        assertEquals("1", pref("rotate_direction"));
        ShadowImageView album = find(R.id.image_view_album);
        float angle = album.getRotation();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertTrue(album.getRotation() < angle);

        rotate.setSelection(0);
        idle();
        assertEquals("0", pref("rotate_direction"));
        angle = album.getRotation();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertTrue(album.getRotation() > angle);
    }
}
