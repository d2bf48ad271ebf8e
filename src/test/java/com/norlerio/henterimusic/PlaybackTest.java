/*
 * Checks playback end to end with three songs, A, B and C, loaded before each test. The tests
 * control the player through list rows, the player buttons, the notification's buttons, media
 * keys, the media session's transport callbacks and audio focus changes. After each action they
 * read the service's current song and playing state, the name shown, the toggle's icon and the
 * album image's rotation. Behaviour that depends on time, such as progress, rotation and moving on
 * when a song ends, is tested by advancing the main looper's clock with runFor.
 */
package com.norlerio.henterimusic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.media.AudioManager;
import android.media.session.MediaSession;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.norlerio.henterimusic.utils.ShadowImageView;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

public class PlaybackTest extends AppTest {

    /**
     * Runs before each test, so every test starts from a fresh list of A, B and C.
     */
    @Before
    public void threeSongs() throws Exception {
        launchWithSongs("A", "B", "C");
    }

    private void play(int row) {
        tapRow(find(R.id.listSongs), row);
    }

    private String shown() {
        return text(R.id.text_view_name);
    }

    /**
     * Reads the notification posted under id 1; once it has been cancelled this gives null, as the
     * close tests expect.
     */
    private Notification notification() {
        return shadowOf(app.getSystemService(NotificationManager.class)).getNotification(1);
    }

    /**
     * The notification as the system shows it, which sends a button's PendingIntent when tapped.
     */
    private View notificationView() {
        // A cancelled PendingIntent turns into an AssertionError, so a broken button fails at its
        // click; returning true marks the click as handled.
        return notification().contentView.apply(app, new FrameLayout(app), (view, intent, response) -> {
            try {
                intent.send();
            } catch (PendingIntent.CanceledException e) {
                throw new AssertionError(e);
            }
            return true;
        });
    }

    /**
     * The listener that the service last gave with its audio focus request.
     */
    private AudioManager.OnAudioFocusChangeListener focus() {
        return shadowOf(app.getSystemService(AudioManager.class)).getLastAudioFocusRequest().listener;
    }

    /**
     * Moves the main looper's clock forward so timed callbacks come due, then idles to run what
     * they posted.
     */
    private static void runFor(long millis) {
        ShadowLooper.idleMainLooper(millis, TimeUnit.MILLISECONDS);
        idle();
    }

    @Test
    public void tappingARowPlaysThatSong() {
        play(1);
        assertEquals("B", service.getCurrentSong().getTitle());
        assertTrue(service.isPlaying());
        assertEquals("B", shown());
        assertEquals("Artist B", ((TextView) find(R.id.text_view_artist)).getText().toString());
        assertEquals(R.drawable.ic_pause, icon(R.id.button_play_toggle));

        ShadowImageView album = find(R.id.image_view_album);
        // Rotation is sampled before and after one second of looper time and must have grown while
        // B plays.
        float angle = album.getRotation();
        runFor(1000);
        assertTrue(album.getRotation() > angle);

        // Reading text needs no click handler, so the plain apply is enough here.
        View remote = notification().contentView.apply(app, new FrameLayout(app));
        assertEquals("B", ((TextView) remote.findViewById(R.id.text_view_name)).getText().toString());

        // Each configuration change goes through the activity controller, and the service must
        // keep playing across both.
        RuntimeEnvironment.setQualifiers("+land");
        controller.configurationChange();
        idle();
        assertTrue(service.isPlaying());
        RuntimeEnvironment.setQualifiers("+night");
        controller.configurationChange();
        idle();
        assertTrue(service.isPlaying());
    }

    @Test
    public void playButtonTogglesPlayerIconAndRotation() {
        play(0);
        click(R.id.button_play_toggle);
        assertFalse(service.isPlaying());
        assertEquals(R.drawable.ic_play, icon(R.id.button_play_toggle));
        ShadowImageView album = find(R.id.image_view_album);
        float angle = album.getRotation();
        runFor(1000);
        // A zero tolerance demands that the angle stays exactly where it was while paused.
        assertEquals(angle, album.getRotation(), 0f);

        click(R.id.button_play_toggle);
        assertTrue(service.isPlaying());
        assertEquals(R.drawable.ic_pause, icon(R.id.button_play_toggle));
    }

    @Test
    public void nextAndPreviousWrapAroundThePlayOrder() {
        // From C, next wraps to A; previous from A wraps back to C, and previous again gives B.
        play(2);
        click(R.id.button_play_next);
        assertEquals("A", service.getCurrentSong().getTitle());
        assertEquals("A", shown());
        assertTrue(service.isPlaying());
        click(R.id.button_play_last);
        assertEquals("C", service.getCurrentSong().getTitle());
        click(R.id.button_play_last);
        assertEquals("B", shown());
    }

    @Test
    public void shuffleButtonShufflesOrSortsThePlayOrder() {
        click(R.id.button_play_mode_toggle);
        assertEquals("1", pref("shuffle_mode"));
        assertEquals(R.drawable.ic_play_mode_shuffle_on, icon(R.id.button_play_mode_toggle));
        // A shuffled order is random, so only its size is checked.
        assertEquals(3, playOrder().size());

        click(R.id.button_play_mode_toggle);
        assertEquals("0", pref("shuffle_mode"));
        assertEquals(R.drawable.ic_play_mode_shuffle_off, icon(R.id.button_play_mode_toggle));
        // Turning shuffle off sorts the play order back to A, B, C, and the regex requires the
        // stored play list to hold the quoted titles in that order.
        assertEquals("A", playOrder().get(0).getTitle());
        assertEquals("C", playOrder().get(2).getTitle());
        assertTrue(pref("list_songs_play").matches(".*\"A\".*\"B\".*\"C\".*"));
    }

    @Test
    public void theNextSongStartsWhenOneEnds() {
        play(0);
        // The songs last 01:00, as the seek-bar test shows, so these steps run past the end of A.
        runFor(61000);
        runFor(1000);
        assertEquals("B", service.getCurrentSong().getTitle());
        assertTrue(service.isPlaying());
        assertEquals("B", shown());
    }

    @Test
    public void seekBarFollowsPlaybackAndDraggingSeeks() {
        play(0);
        TextView elapsed = find(R.id.text_view_progress);
        assertEquals("01:00", ((TextView) find(R.id.text_view_duration)).getText().toString());
        runFor(5000);
        assertEquals("00:05", elapsed.getText().toString());

        SeekBar bar = find(R.id.seek_bar);
        // A user drag to 500 must read 00:30 at once on this one-minute song, half its length,
        // before any looper time passes.
        shadowOf(bar).getOnSeekBarChangeListener().onProgressChanged(bar, 500, true);
        assertEquals("00:30", elapsed.getText().toString());
        runFor(200);
        // Playback continues during the 200 ms, so the position only has to land within 500 ms of
        // 30000.
        assertTrue(Math.abs(service.getPosition() - 30000) < 500);
    }

    @Test
    public void notificationButtonsReachTheService() {
        play(0);
        View remote = notificationView();
        remote.findViewById(R.id.button_play_next).performClick();
        // Each button sends a PendingIntent that starts the service, so the started intents are
        // delivered before the state is checked.
        deliverStartedIntents();
        assertEquals("B", service.getCurrentSong().getTitle());
        remote.findViewById(R.id.button_play_last).performClick();
        deliverStartedIntents();
        assertEquals("A", service.getCurrentSong().getTitle());
        remote.findViewById(R.id.button_play_toggle).performClick();
        deliverStartedIntents();
        assertFalse(service.isPlaying());
        remote.findViewById(R.id.button_play_toggle).performClick();
        deliverStartedIntents();
        assertTrue(service.isPlaying());

        // Close must both pause playback and remove the notification.
        remote.findViewById(R.id.button_close).performClick();
        deliverStartedIntents();
        assertFalse(service.isPlaying());
        assertNull(notification());
    }

    @Test
    public void mediaKeysAndTheMediaSessionReachTheService() throws Exception {
        play(0);
        // A full press sends key down and key up, yet the skip happens once: from A to B, not to
        // C.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MEDIA_NEXT));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_MEDIA_NEXT));
        deliverStartedIntents();
        assertEquals("B", service.getCurrentSong().getTitle());
        // HEADSETHOOK on key down alone toggles playback, here pausing B.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_HEADSETHOOK));
        deliverStartedIntents();
        assertFalse(service.isPlaying());

        // What the system calls when a controller sends a transport control to the session.
        MediaSession session = (MediaSession) field(field(service, "remoteControl"), "mMediaSession");
        // The session keeps the callback inside a wrapper, so a second mCallback read reaches the
        // callback the service gave.
        MediaSession.Callback transport = (MediaSession.Callback) field(field(session, "mCallback"), "mCallback");
        transport.onPlay();
        deliverStartedIntents();
        assertTrue(service.isPlaying());
        // Previous from B gives A.
        transport.onSkipToPrevious();
        deliverStartedIntents();
        assertEquals("A", service.getCurrentSong().getTitle());
        transport.onStop();
        deliverStartedIntents();
        assertFalse(service.isPlaying());
    }

    @Test
    public void headsetFocusAndCloseWorkWhileNoActivityRuns() throws Exception {
        // With no activity running, the media-button broadcast is the only request to start
        // playback.
        close();
        app.sendBroadcast(new Intent(Intent.ACTION_MEDIA_BUTTON).putExtra(Intent.EXTRA_KEY_EVENT,
                new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE)));
        idle();
        startService();
        assertTrue(service.isPlaying());

        // A permanent focus loss pauses playback, and the notification's close button then removes
        // the notification without any activity.
        focus().onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS);
        idle();
        assertFalse(service.isPlaying());
        notificationView().findViewById(R.id.button_close).performClick();
        deliverStartedIntents();
        assertNull(notification());
    }

    @Test
    public void audioFocusPausesAndResumesUnlessTheUserPaused() {
        play(0);
        AudioManager.OnAudioFocusChangeListener focus = focus();
        // A transient loss followed by a full loss must leave the player paused and the toggle
        // showing play.
        focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS_TRANSIENT);
        focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS);
        idle();
        assertFalse(service.isPlaying());
        assertEquals(R.drawable.ic_play, icon(R.id.button_play_toggle));
        // Regaining focus resumes playback because the pause came from the focus loss.
        focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_GAIN);
        idle();
        assertTrue(service.isPlaying());

        // A pause by the user must survive a later focus gain.
        click(R.id.button_play_toggle);
        focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_GAIN);
        idle();
        assertFalse(service.isPlaying());
        assertNotEquals(R.drawable.ic_pause, icon(R.id.button_play_toggle));
    }
}
