/*
 * Launches MainActivity under Robolectric and checks three things: the three-page pager and its
 * radio buttons, the storage permission round trip through PermissionRequestActivity, and the
 * rate-app dialog that the stored launch counter brings up. Each test either grants storage before
 * launching or leaves it missing. Results are read from views, started intents and shared
 * preferences.
 */
package com.norlerio.henterimusic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import androidx.viewpager.widget.ViewPager;

import com.norlerio.henterimusic.activities.MainActivity;
import com.norlerio.henterimusic.activities.PermissionRequestActivity;
import com.norlerio.henterimusic.classes.PlaybackService;
import com.norlerio.henterimusic.utils.SharedPrefHelper;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

public class LaunchTest extends AppTest {

    /**
     * The next activity started, past MainActivity's own restart from the launcher intent.
     */
    private Intent nextStartedBesidesMain() {
        // An implicit intent, such as the store link, has no component and so ends the loop at
        // once.
        Intent intent;
        do {
            intent = shadowOf(activity).getNextStartedActivity();
        } while (intent.getComponent() != null
                && intent.getComponent().getClassName().equals(MainActivity.class.getName()));
        return intent;
    }

    @Test
    public void launchShowsThreePagesThatRadioButtonsAndSwipesSwitch() {
        grantStorage();
        launch();
        ViewPager pager = find(R.id.view_pager);
        RadioGroup radios = find(R.id.radio_group_controls);
        // The three pages are player, play list and settings, and the player page at index 0 is
        // shown first.
        assertEquals(3, pager.getAdapter().getCount());
        assertEquals("Music player", title());
        assertTrue(PlaybackService.hasInstance());

        ((RadioButton) find(R.id.radio_button_settings)).performClick();
        assertEquals(2, pager.getCurrentItem());
        assertEquals("Settings", title());

        // Moving the pager directly, as a swipe does, must check the matching radio button, and
        // the empty play list shows in the title.
        pager.setCurrentItem(1);
        assertEquals(R.id.radio_button_play_list, radios.getCheckedRadioButtonId());
        assertEquals("Play list - No songs", title());

        ((RadioButton) find(R.id.radio_button_music)).performClick();
        assertEquals(0, pager.getCurrentItem());

        // Back on the first page leaves the activity open.
        activity.onBackPressed();
        assertFalse(activity.isFinishing());
    }

    @Test
    public void permissionIsAskedForAndTheControlsWorkOnceGranted() {
        // There is no grantStorage here, so the launch finds the permission missing and leaves the
        // controls unbound.
        launch();
        Intent request = nextStartedBesidesMain();
        assertEquals(PermissionRequestActivity.class.getName(), request.getComponent().getClassName());
        assertFalse(find(R.id.button_play_mode_toggle).hasOnClickListeners());

        PermissionRequestActivity asking = Robolectric.buildActivity(PermissionRequestActivity.class, request)
                .setup().get();
        assertEquals(Manifest.permission.READ_EXTERNAL_STORAGE,
                shadowOf(asking).getLastRequestedPermission().requestedPermissions[0]);
        // Granted before the callback, because the activity reads the actual permission state
        // rather than grantResults.
        grantStorage();
        asking.onRequestPermissionsResult(0, shadowOf(asking).getLastRequestedPermission().requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        assertTrue(asking.isFinishing());

        // The click now reaches a listener, which stores the new play mode.
        find(R.id.button_play_mode_toggle).performClick();
        assertEquals("1", pref("shuffle_mode"));
    }

    @Test
    public void rateDialogShowsFromTheFourthLaunchAndOpensTheStore() throws Exception {
        grantStorage();
        // The counter starts at 2. The first launch raises it to 3 without a dialog, and the
        // relaunch, which drops the cached preferences as a new process would, shows the dialog.
        SharedPrefHelper.setSharedPreference("count_for_rate_app", "2", app);
        launch();
        assertNull(ShadowDialog.getLatestDialog());
        assertEquals("3", pref("count_for_rate_app"));

        relaunch();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // Accepting opens the store page and stores rate_app as 1.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        Intent store = nextStartedBesidesMain();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market://details?id=com.norlerio.henterimusic", store.getDataString());
        assertEquals("1", pref("rate_app"));
    }

    @Test
    public void laterResetsTheLaunchCount() {
        grantStorage();
        // At 5 the dialog shows on the very first launch. Later sets the counter back to 0 and
        // leaves rate_app at 0.
        SharedPrefHelper.setSharedPreference("count_for_rate_app", "5", app);
        launch();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        assertFalse(dialog.isShowing());
        assertEquals("0", pref("count_for_rate_app"));
        assertEquals("0", pref("rate_app"));
    }
}
