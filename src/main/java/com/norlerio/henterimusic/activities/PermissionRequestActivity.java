/*
 * Requests both storage permissions when it is created, and closes itself once Android returns the
 * answer, granted or not. Before closing, it checks the read permission itself. If that permission
 * is held and MainActivity has a live instance, it has that activity bind its controls. Callers
 * open it through showPermissionRequest.
 */
package com.norlerio.henterimusic.activities;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

/**
 * Asks the user for the storage permission that the player and the tag editor need. Once it is
 * granted, MainActivity binds its player controls, which it skipped while the permission was
 * missing.
 */
public class PermissionRequestActivity extends Activity {

    private static final String[] PERMISSIONS = {
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The result callback does not check the request code, so every answer takes the same
        // path.
        ActivityCompat.requestPermissions(this, PERMISSIONS, 0);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        MainActivity mainActivity = MainActivity.getInstance();
        // Whether access was granted is judged from the current permission state, not from
        // grantResults.
        if (havePermissions(this) && mainActivity != null) {
            mainActivity.bindControlButtons();
        }
        // This also runs on denial, so the request screen never stays open.
        finish();
    }

    public boolean havePermissions(Context context) {
        return ContextCompat.checkSelfPermission(context, Manifest.permission.READ_EXTERNAL_STORAGE)
                == PackageManager.PERMISSION_GRANTED;
    }

    public void showPermissionRequest(Activity activity) {
        activity.startActivity(new Intent(activity, PermissionRequestActivity.class));
    }
}
