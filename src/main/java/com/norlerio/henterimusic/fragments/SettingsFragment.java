/*
 * Builds the settings screen: it shows the app version, restores the volume slider and the
 * rotation-direction spinner from shared preferences, and renders a clickable privacy-policy link.
 * Moving the slider updates its percentage label, and the value is saved as a fraction when the
 * touch ends. Choosing a direction in the spinner rotates the player's album image and saves the
 * choice, reaching the player fragment and playback service through their static instances. The
 * floating-lyrics switch and its label are kept invisible.
 */
package com.norlerio.henterimusic.fragments;

import android.graphics.PorterDuff;
import android.os.Bundle;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;

import com.norlerio.henterimusic.BuildConfig;
import com.norlerio.henterimusic.R;
import com.norlerio.henterimusic.adapters.SpinnerRotateDirectionAdapter;
import com.norlerio.henterimusic.classes.PlaybackService;
import com.norlerio.henterimusic.utils.PrefDefaults;
import com.norlerio.henterimusic.utils.PrefKeys;
import com.norlerio.henterimusic.utils.SharedPrefHelper;
import com.norlerio.henterimusic.utils.Utils;

public class SettingsFragment extends BaseFragment {

    private SeekBar seekBarVolume;
    private TextView textVolumePercent;
    private SwitchCompat switchFloatingLyricsState;
    private TextView textVersion;
    private TextView textFloatingLyrics;
    private Spinner spinnerRotate;
    private TextView textPolicy;
    private SpinnerRotateDirectionAdapter rotateDirectionAdapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_settings, container, false);
    }

    @Override
    public void onViewCreated(View v, Bundle savedInstanceState) {
        super.onViewCreated(v, savedInstanceState);
        setViewComponents(v);
        textVersion.setText(String.format("%s %s",
                getString(R.string.txt_version),
                BuildConfig.VERSION_NAME
        ));
        switchFloatingLyricsState.setVisibility(View.INVISIBLE);
        textFloatingLyrics.setVisibility(View.INVISIBLE);
        setVolume();
        // Read before the spinner is built but applied after, because setRotateDirection needs the
        // adapter that setSpinnerRotate creates.
        String str = SharedPrefHelper.getStringPreference(getContext(), PrefKeys.ROTATE_DIRECTION, PrefDefaults.ROTATE_DIRECTION_RIGHT);
        setSpinnerRotate();
        setRotateDirection(str);
        String policyText = getString(R.string.txt_privacy_policy);
        // Wraps the policy URL in an anchor; the LinkMovementMethod below makes the parsed link
        // respond to taps.
        String privacyElement = "<string name=\"privacy\"><a href=\"" + getString(R.string.url_privacy_policy) + "\">" + policyText + "</a></string>";
        textPolicy.setText(Html.fromHtml(privacyElement));
        textPolicy.setMovementMethod(LinkMovementMethod.getInstance());
        setFloatingLyricsState();
    }

    private void setViewComponents(View v) {
        seekBarVolume = v.findViewById(R.id.seek_bar_volume);
        switchFloatingLyricsState = v.findViewById(R.id.switch_floating_lyrics);
        textVersion = v.findViewById(R.id.text_version);
        textFloatingLyrics = v.findViewById(R.id.text_floating_lyrics_sw);
        spinnerRotate = v.findViewById(R.id.spinner_rotate);
        textPolicy = v.findViewById(R.id.text_policy);
        textVolumePercent = v.findViewById(R.id.text_volume_percent);
        // Tints the spinner's background with the theme color.
        spinnerRotate.getBackground().setColorFilter(getResources().getColor(R.color.mp_theme_dark_blue_text, null), PorterDuff.Mode.SRC_ATOP);
    }

    private void setFloatingLyricsState() {
    }

    private void setRotateDirection(String stringPreference) {
        // The stored string is parsed as an integer: 0 selects the first item and any other
        // integer the second; a non-numeric value throws NumberFormatException.
        if (Integer.parseInt(stringPreference) == 0) {
            spinnerRotate.setSelection(0);
            rotateDirectionAdapter.setSelectedPosition(0);
        } else {
            spinnerRotate.setSelection(1);
            rotateDirectionAdapter.setSelectedPosition(1);
        }
    }

    private void setSpinnerRotate() {
        String[] items = new String[]{getString(R.string.rotate_right), getString(R.string.rotate_left)};
        rotateDirectionAdapter = new SpinnerRotateDirectionAdapter(getContext(), items);
        spinnerRotate.setAdapter(rotateDirectionAdapter);
        // The adapter's highlighted position always follows the selection, but rotation and saving
        // happen only when both the playback service and the player fragment exist, so a choice
        // made without them is shown but not stored.
        spinnerRotate.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                rotateDirectionAdapter.setSelectedPosition(position);
                MusicPlayerFragment musicPlayerFragment = MusicPlayerFragment.getInstance();
                PlaybackService playbackService = PlaybackService.getInstance(getContext());
                if (playbackService != null && musicPlayerFragment != null) {
                    if (position == 0) {
                        musicPlayerFragment.rotateRight();
                        SharedPrefHelper.setSharedPreference(PrefKeys.ROTATE_DIRECTION, PrefDefaults.ROTATE_DIRECTION_RIGHT, getContext());
                    } else {
                        musicPlayerFragment.rotateLeft();
                        SharedPrefHelper.setSharedPreference(PrefKeys.ROTATE_DIRECTION, PrefDefaults.ROTATE_DIRECTION_LEFT, getContext());
                    }
                    // The rotation animation is restarted only while music is playing, so a paused
                    // player does not start spinning.
                    if (playbackService.isPlaying()) {
                        musicPlayerFragment.startRotateImageAlbum();
                    }
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
    }

    /**
     * The volume is stored as a fraction string from 0 to 1 and shown as a percentage. The default
     * "0.5" gives 50. It is rounded to the nearest percent, so a saved "0.53" gives 53.
     */
    private void setVolume() {
        // Progress runs from 0 to 100, one step per percent.
        seekBarVolume.setMax(100);
        float volumeF = Utils.getValueFloat(SharedPrefHelper.getStringPreference(getContext(), PrefKeys.INITIAL_VOLUME, PrefDefaults.INITIAL_VOLUME));
        int currentVolume = Math.round(volumeF * 100.0f);
        seekBarVolume.setProgress(currentVolume);
        String strVolumePercent = currentVolume + "%";
        textVolumePercent.setText(strVolumePercent);
        seekBarVolume.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // The label follows every change, including ones made in code; saving waits for
                // the touch to end.
                String strVolumePercent = progress + "%";
                textVolumePercent.setText(strVolumePercent);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Stores progress as a fraction string, e.g. 75 becomes "0.75".
                SharedPrefHelper.setSharedPreference(PrefKeys.INITIAL_VOLUME, seekBarVolume.getProgress() / 100f + "", getContext());
            }
        });
    }

    /**
     * Sets the checked state of the floating-lyrics switch.
     */
    public void changeStateSw(boolean newState) {
        switchFloatingLyricsState.setChecked(newState);
    }
}
