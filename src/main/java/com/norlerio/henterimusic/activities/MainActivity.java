/*
 * Hosts three pages (player, play list and settings) in a ViewPager whose selection is kept in
 * step with a radio group and a title text. As the Communicator, it routes folder and file events
 * to the PlayListFragment taken from setViewComponents, which owns the song lists. Adding a file
 * updates both lists, saves them and refreshes the song count. Each creation is counted in shared
 * preferences to decide when to show a rate-app dialog, and a static reference to the last created
 * instance is exposed.
 */
package com.norlerio.henterimusic.activities;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.annotation.IdRes;
import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.norlerio.henterimusic.R;
import com.norlerio.henterimusic.adapters.Communicator;
import com.norlerio.henterimusic.classes.PlaybackService;
import com.norlerio.henterimusic.classes.Song;
import com.norlerio.henterimusic.fragments.BaseFragment;
import com.norlerio.henterimusic.fragments.MainPagerAdapter;
import com.norlerio.henterimusic.fragments.MusicPlayerFragment;
import com.norlerio.henterimusic.fragments.PlayListFragment;
import com.norlerio.henterimusic.fragments.SettingsFragment;
import com.norlerio.henterimusic.utils.Const;
import com.norlerio.henterimusic.utils.PrefDefaults;
import com.norlerio.henterimusic.utils.PrefKeys;
import com.norlerio.henterimusic.utils.SharedPrefHelper;
import com.norlerio.henterimusic.utils.Utils;

import java.io.File;

public class MainActivity extends BaseActivity implements Communicator {

    private ViewPager viewPager;
    private RadioGroup radioButtons;
    private TextView txtTitleOptionSelected;
    private String[] titles;
    private PlayListFragment playListFragment;

    private File currentFolder;

    /**
     * Set from stored preferences at start and by updateCountSongs; updateStateSongsAvailable only
     * ever sets it to true.
     */
    private boolean isSongsAvailable;
    private boolean stateEditLyrics;
    /**
     * Whether the user accepted the rate dialog; stored as "1" under PrefKeys.RATE_APP.
     */
    private boolean isRateApp;

    /**
     * Activity creations counted since the rate dialog was last declined, mirrored in preferences.
     */
    private int countForRateApp;

    private AlertDialog alertDialogRateApp;

    private static MainActivity instance;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The pages are built anew in setViewComponents, so no fragments are restored on
        // recreation; restored ones would be shown in place of the pages this activity holds.
        super.onCreate(null);

        // Keeps the display on while this activity is in front.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        // Only on a fresh start; a recreated activity does not handle its launch intent again.
        if (savedInstanceState == null)
            checkForLaunch(getIntent());

        setContentView(R.layout.activity_main);

        stateEditLyrics = false;

        instance = this;

        // The views and pages must exist before bindControlButtons looks up the seek bar and
        // labels, and before updateCountSongs can run.
        setViewComponents();

        setToolbar();

        bindControlButtons();

        checkForPermission();

        updateStateSongsAvailable();

        setRateApp();

        // Counts this creation, which may show the rate dialog.
        updateCountRate();
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onBackPressed() {
        // Sends the task to the background instead of finishing, so Back never reaches onDestroy,
        // which closes the playback service.
        moveTaskToBack(true);
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if (intent == null)
            return;

        checkForLaunch(intent);
    }

    private void checkForLaunch(@NonNull Intent intent) {
        // Only a main-launcher intent starts MainActivity again; other actions are ignored.
        if (Intent.ACTION_MAIN.equals(intent.getAction()))
            startActivity(new Intent(this, MainActivity.class));
    }

    private void updateStateSongsAvailable() {
        String listSongs = SharedPrefHelper.getStringPreference(getApplicationContext(), PrefKeys.LIST_SONGS_PLAY, PrefDefaults.LIST_SONGS_PLAY);
        // The stored list counts only when it is non-null, non-empty and differs from the default
        // JSON; otherwise the flag keeps its prior value.
        if (listSongs != null && !listSongs.equals("") && !listSongs.equals(PrefDefaults.LIST_SONGS_JSON))
            setSongsAvailable(true);
    }

    private void onItemChecked(int position) {
        @IdRes int checkedId = 0;
        switch (position) {
            case Const.FRAGMENT_MUSIC_PLAYER:
                checkedId = R.id.radio_button_music;
                break;
            case Const.FRAGMENT_PLAY_LIST:
                checkedId = R.id.radio_button_play_list;
                break;
            case Const.FRAGMENT_SETTINGS:
                checkedId = R.id.radio_button_settings;
                break;
        }

        // When the id changes, the radio listener calls back into onItemChecked and the pager
        // reports the new page. Those nested calls find the button already checked and the page
        // already current, so they stop there.
        radioButtons.check(checkedId);
        viewPager.setCurrentItem(position);
        txtTitleOptionSelected.setText(titles[position]);

        // The play-list title is then replaced by one that includes the song count.
        if (position == Const.FRAGMENT_PLAY_LIST)
            updateCountSongs();
    }

    private void setViewComponents() {
        viewPager = findViewById(R.id.view_pager);
        titles = getResources().getStringArray(R.array.mp_main_titles);
        // The array is sized from the titles resource, which must hold an entry for each page
        // constant used as an index here and in onItemChecked.
        BaseFragment[] fragments = new BaseFragment[titles.length];
        fragments[Const.FRAGMENT_MUSIC_PLAYER] = new MusicPlayerFragment();
        fragments[Const.FRAGMENT_PLAY_LIST] = new PlayListFragment();
        fragments[Const.FRAGMENT_SETTINGS] = new SettingsFragment();

        MainPagerAdapter adapter = new MainPagerAdapter(getSupportFragmentManager(), titles, fragments,
                FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
        viewPager.setAdapter(adapter);
        // Keeps every other page alive (three pages give a limit of two), so pages are not torn
        // down when swiping away.
        viewPager.setOffscreenPageLimit(adapter.getCount() - 1);
        viewPager.setPageMargin(getResources().getDimensionPixelSize(R.dimen.mp_margin_large));

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) { }

            @Override
            public void onPageSelected(int position) {
                onItemChecked(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) { }
        });

        txtTitleOptionSelected = findViewById(R.id.txtSelectedOption);
        radioButtons = findViewById(R.id.radio_group_controls);
        radioButtons.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                int newPosition = Const.FRAGMENT_MUSIC_PLAYER;
                switch (checkedId) {
                    // Any other id, including the music button, selects the player page.
                    case R.id.radio_button_play_list:
                        newPosition = Const.FRAGMENT_PLAY_LIST;
                        break;
                    case R.id.radio_button_settings:
                        newPosition = Const.FRAGMENT_SETTINGS;
                }
                onItemChecked(newPosition);
            }
        });
        txtTitleOptionSelected.setText(titles[Const.DEFAULT_PAGE_INDEX]);
        // This runs before playListFragment is set, and the default page does not read it.
        onItemChecked(Const.DEFAULT_PAGE_INDEX);

        playListFragment = (PlayListFragment)fragments[Const.FRAGMENT_PLAY_LIST];
    }

    @Override
    public void setCurrentFolder(File folder) {
        currentFolder = folder;
    }

    @Override
    public void findForFiles() {
        playListFragment.findForFiles();
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        getMenuInflater().inflate(R.menu.context_menu_songs, menu);
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        // The play-list fragment's static instance handles the item when one exists; super still
        // runs in either case.
        PlayListFragment fragment = PlayListFragment.getInstance();
        if (fragment != null)
            fragment.itemSelected(item);

        return super.onContextItemSelected(item);
    }

    private void setToolbar() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        final ActionBar compatActionBar = getSupportActionBar();
        if (compatActionBar != null) {
            compatActionBar.setDisplayHomeAsUpEnabled(false);
            compatActionBar.setDisplayShowHomeEnabled(true);
        }
    }

    private void checkForPermission() {
        PermissionRequestActivity permissionRequestActivity = new PermissionRequestActivity();
        // Shows the permission request on this activity only when the check fails.
        if (!permissionRequestActivity.havePermissions(this))
            permissionRequestActivity.showPermissionRequest(this);
    }

    public static MainActivity getInstance() {
        return instance;
    }

    public File getCurrentFolder() {
        return currentFolder;
    }

    @Override
    public void addFile(File file) {
        Song song = new Song();
        // New songs take the highest stored id plus one; a max of 7 gives id 8, which is saved as
        // the new max at the end.
        int id = playListFragment.getMaxIdSong();
        id++;
        song.setId(id);
        // Trims the name, then removes every ".mp3" in it, so " Track.mp3" becomes "Track".
        song.setTitle(file.getName().trim().replace(".mp3", ""));
        song.setPath(file.getPath());

        // The song goes into both the displayed list and the play list, the shuffle order is
        // rebuilt after the views refresh, and the lists are saved before the count updates.
        playListFragment.getArrayListSongView().add(song);
        playListFragment.getArrayListSongPlay().add(song);
        playListFragment.updateNamesSongsView();
        playListFragment.updateSongsView();
        playListFragment.setListPlayShuffle();

        playListFragment.saveListSongs();

        updateCountSongs();

        SharedPrefHelper.setSharedPreference(PrefKeys.MAX_ID_SONG, ""+id, getApplicationContext());
    }

    @Override
    public void updateCountSongs() {
        // Builds "<play-list title> - <count>", using the singular tag for 1, the plural tag for
        // more and the empty tag for 0. A non-empty list marks songs as available and calls
        // updateSongAvailable.
        String count = getString(R.string.tag_songs_empty);
        int songCount = 0;
        if (playListFragment != null && playListFragment.getArrayListSongView() != null)
            songCount = playListFragment.getArrayListSongView().size();

        if (songCount == 1) {
            count = songCount + " " + getString(R.string.tag_songs_one);
            setSongsAvailable(true);
            updateSongAvailable();
        }
        else if (songCount > 1) {
            count = songCount + " " + getString(R.string.tag_songs_many);
            setSongsAvailable(true);
            updateSongAvailable();
        }
        else {
            setSongsAvailable(false);
        }

        count = titles[Const.FRAGMENT_PLAY_LIST] + " - " + count;
        txtTitleOptionSelected.setText(count);
    }

    private void setRateApp() {
        String value = SharedPrefHelper.getStringPreference(getApplicationContext(), PrefKeys.RATE_APP, PrefDefaults.RATE_APP);
        // Integer.parseInt throws if the stored value is not a number; only 1 means the user
        // already rated.
        int parse = Integer.parseInt(value);
        if (parse == 1)
            isRateApp = true;
        String countValue = SharedPrefHelper.getStringPreference(getApplicationContext(), PrefKeys.COUNT_FOR_RATE_APP, PrefDefaults.COUNT_FOR_RATE_APP);
        countForRateApp = Integer.parseInt(countValue);
    }

    private void updateCountRate() {
        // Each creation adds one and saves it, so the dialog appears from the fourth creation on
        // while isRateApp is false; a stored 3 becomes 4 and shows it.
        countForRateApp++;
        SharedPrefHelper.setSharedPreference(PrefKeys.COUNT_FOR_RATE_APP, ""+countForRateApp, this);
        if (!isRateApp && countForRateApp > 3)
            showDialogRateApp();
    }

    private void showDialogRateApp() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.text_title_dialog_rate_app);
        builder.setMessage(R.string.text_message_rate_app);
        // Not cancelable, so the dialog closes only through one of its two buttons.
        builder.setCancelable(false);
        builder.setPositiveButton(R.string.text_accept_dialog, new DialogInterface.OnClickListener()
        {
            public void onClick(DialogInterface dialog, int which)
            {
                acceptRateApp();
            }
        });
        builder.setNegativeButton(R.string.text_more_later, new DialogInterface.OnClickListener()
        {
            public void onClick(DialogInterface dialog, int which)
            {
                cancelRateApp();
            }
        });
        // A failure to create or show the dialog is logged, not thrown.
        try {
            alertDialogRateApp = builder.create();
            alertDialogRateApp.show();
        } catch (Exception e) {
            Utils.showLogMessage("Exception in showDialogRateApp: " +e.getMessage());
        }
    }

    private void acceptRateApp() {
        // Marks the app as rated, in memory and in preferences, before opening the store, so the
        // dialog is not offered again.
        isRateApp = true;
        SharedPrefHelper.setSharedPreference(PrefKeys.RATE_APP, "1", this);
        Uri uri = Uri.parse("market://details?id=" + getPackageName());
        Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
        // Opens the store page in its own task, without keeping it in history.
        goToMarket.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY |
                Intent.FLAG_ACTIVITY_NEW_DOCUMENT |
                Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
        try {
            alertDialogRateApp.dismiss();
            startActivity(goToMarket);
        } catch (ActivityNotFoundException e) {
            // Without an app for the market scheme, the web store page is opened instead.
            startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("http://play.google.com/store/apps/details?id=" + getPackageName())));
        }
    }

    private void cancelRateApp() {
        alertDialogRateApp.dismiss();
        // Sets the in-memory count to 0 and stores the preference defaults, so counting toward the
        // dialog starts over.
        isRateApp = false;
        countForRateApp = 0;
        SharedPrefHelper.setSharedPreference(PrefKeys.RATE_APP, PrefDefaults.RATE_APP, this);
        SharedPrefHelper.setSharedPreference(PrefKeys.COUNT_FOR_RATE_APP, PrefDefaults.COUNT_FOR_RATE_APP, this);
    }

    //region Getters and Setters

    public void setSongsAvailable(boolean value) {
        isSongsAvailable = value;
    }

    public boolean getSongsAvailable() {
        return isSongsAvailable;
    }

    public void setStateEditLyrics(boolean value) {
        stateEditLyrics = value;
    }

    public boolean getStateEditLyrics() {
        return stateEditLyrics;
    }

    //endregion

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Destroying the activity also closes the playback service with closeApplication(true),
        // unless the activity is only being recreated for a configuration change.
        if (!isChangingConfigurations()) {
            PlaybackService ps = PlaybackService.getInstance(getApplicationContext());
            ps.closeApplication(true);
        }
        finish();
    }
}
