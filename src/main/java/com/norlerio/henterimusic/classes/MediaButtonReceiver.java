package com.norlerio.henterimusic.classes;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.KeyEvent;

/**
 * Turns headset and media keys into PlaybackService actions.
 */
public class MediaButtonReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if (Intent.ACTION_MEDIA_BUTTON.equals(intent.getAction())) {
            KeyEvent event = intent.getParcelableExtra(Intent.EXTRA_KEY_EVENT);
            if (event != null && processKey(context, event) && isOrderedBroadcast()) {
                abortBroadcast();
            }
        }
    }

    /**
     * Starts PlaybackService with the key's action on key down only, so a press acts once. Media
     * pause toggles only while playing.
     *
     * @return whether the key is one that this receiver handles
     */
    public static boolean processKey(Context context, KeyEvent event) {
        String action;
        switch (event.getKeyCode()) {
            case KeyEvent.KEYCODE_HEADSETHOOK:
            case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE:
                action = PlaybackService.ACTION_PLAY_TOGGLE;
                break;
            case KeyEvent.KEYCODE_MEDIA_NEXT:
                action = PlaybackService.ACTION_PLAY_NEXT;
                break;
            case KeyEvent.KEYCODE_MEDIA_PREVIOUS:
                action = PlaybackService.ACTION_PLAY_PREVIOUS;
                break;
            case KeyEvent.KEYCODE_MEDIA_PAUSE:
                action = PlaybackService.hasInstance() && PlaybackService.getInstance(context).isPlaying()
                        ? PlaybackService.ACTION_PLAY_TOGGLE : null;
                break;
            default:
                return false;
        }

        if (action != null && event.getAction() == KeyEvent.ACTION_DOWN && event.getRepeatCount() == 0) {
            context.startService(new Intent(context, PlaybackService.class).setAction(action));
        }
        return true;
    }
}
