// Stand-in for Google Play services' FusedLocationProviderApi: Play services is absent
// here, so the last location comes from the platform's LocationManager instead.
package com.google.android.gms.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import com.google.android.gms.common.api.GoogleApiClient;

public class FusedLocationProviderApi {

    /** Newest last-known location over the enabled providers, or null. */
    public Location getLastLocation(GoogleApiClient client) {
        LocationManager manager = (LocationManager)
                client.getContext().getSystemService(Context.LOCATION_SERVICE);
        if (manager == null) {
            return null;
        }
        try {
            Location newest = null;
            for (String provider : manager.getProviders(true)) {
                Location l = manager.getLastKnownLocation(provider);
                if (l != null && (newest == null || l.getTime() > newest.getTime())) {
                    newest = l;
                }
            }
            return newest;
        } catch (SecurityException e) {
            return null;
        }
    }
}
