/*
 * Does all of its work in the constructor. It locks the activity to portrait if asked, then checks
 * each location permission and makes one request for both at the first one that is not granted.
 */
package pl.zenteno.android;

import android.Manifest;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AppCompatActivity;

/**
 * Asks for the location permissions that beacon scanning needs when they are not granted, and
 * keeps the activity in portrait when told to.
 */
public class PermissionConfigurator {

    private static final String[] LOCATION_PERMISSIONS = {
            Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION};

    public PermissionConfigurator(AppCompatActivity activity, boolean displayScreenInPortraitMode) {
        if (displayScreenInPortraitMode) {
            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        for (String permission : LOCATION_PERMISSIONS) {
            if (ActivityCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
                // Both permissions are requested together even if one is already granted. Request
                // code 1 comes back in the activity's onRequestPermissionsResult, and the return
                // keeps the loop from asking twice.
                ActivityCompat.requestPermissions(activity, LOCATION_PERMISSIONS, 1);
                return;
            }
        }
    }
}
