package pl.zenteno.android.mobeacon;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import org.altbeacon.beacon.BeaconConsumer;
import org.altbeacon.beacon.BeaconManager;

import pl.zenteno.android.skanerqr3.AppInjectorHolder;
import pl.zenteno.android.skanerqr3.AppUtils;
import pl.zenteno.android.skanerqr3.BeaconApi;
import pl.zenteno.android.skanerqr3.MobeaconLog;

/**
 * Activity bound to the beacon service.
 * For Fragment and AppCompatActivity classes you can inherit from this class and also
 * <ul>
 *     <li>use the injected apiClient - to communicate with server</li>
 *     <li>use the injected preferences - to get preferences saved in Application mobeacon</li>
 * </ul>
 *
 */
public class ActivityMobeacon extends AppCompatActivity implements BeaconConsumer {

    /**
     * The BeaconManager for this class
     */
    private BeaconManager beaconManager;

    /**
     * The client to communicate with server - injected
     */
    public BeaconApi apiClient;

    /**
     * Preferences object
     */
    public SharedPreferences preferences;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Injection has to come first, because sendSavedClicks below reads the injected
        // preferences and apiClient, which are still null before this call.
        AppInjectorHolder.getInjector(getApplicationContext()).inject(this);
        // beaconManager is assigned only inside this check. onPause, onResume and onDestroy repeat
        // the same check so they never touch a null manager on devices without Bluetooth LE.
        if(isBluetoothLeSupported(getApplicationContext())){
            sendSavedClicks();
            // The manager is the application-wide instance, the same one ApplicationMobeacon
            // configures. Binding here only adds this activity as a consumer.
            beaconManager = BeaconManager.getInstanceForApplication(this);
            beaconManager.bind(this);
        }
    }

    /**
     * Called when the beacon service is connected; the activity does nothing here.
     */
    @Override
    public void onBeaconServiceConnect() {
        MobeaconLog.debug("ActivityMobeacon ->", "onBeaconServiceConnect, it's an activity, do nothing");
    }

    /**
     * When the Activity is destroyed, it unbinds from the beacon service.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if(isBluetoothLeSupported(getApplicationContext())){
            MobeaconLog.debug("ActivityMobeacon ->", "onDestroy, unbind");
            beaconManager.unbind(this);
        }
    }

    /**
     * It sets the background mode so it can continue scanning all the time.
     * It is set in the onPause method every time it is called.
     */
    @Override
    public void onPause() {
        super.onPause();
        if(isBluetoothLeSupported(getApplicationContext())){
            // The mode is switched only once binding has completed. Before that the call is
            // skipped rather than queued.
            if (beaconManager.isBound(this)) {
                beaconManager.setBackgroundMode(true);
            }
        }
    }

    /**
     * It sets the foreground mode while the activity is visible.
     * This method gets called by the onResume.
     */
    @Override
    public void onResume() {
        super.onResume();
        if(isBluetoothLeSupported(getApplicationContext())){
            if (beaconManager.isBound(this)) {
                beaconManager.setBackgroundMode(false);
            }
        }
    }

    /**
     * It sends the saved clicks to API if the network is available.
     */
    private void sendSavedClicks() {
        // Null means no clicks were saved, and then nothing is sent. Without a network nothing is
        // sent either, and this method leaves the preference untouched.
        String formattedBeaconSightingsList = preferences.getString("pl.zenteno.android.mobeacon.PREFERENCES_NOTIFICATION_SAVED_CLICKS", null);
        if(formattedBeaconSightingsList != null){
            if(AppUtils.isNetworkAvailable(getApplicationContext())){
                apiClient.sendClicks(formattedBeaconSightingsList);
            }
        }
    }

    /**
     * It checks the phone features, and it returns true when BLUETOOTH LE is supported or false when not.
     *
     * @param applicationContext context used to query the package manager
     * @return true or false if BLUETOOTH LE is supported
     */
    public static boolean isBluetoothLeSupported(Context applicationContext) {
        // Below API 18 (JELLY_BEAN_MR2) the platform has no Bluetooth LE API, so the feature flag
        // is not checked at all.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2)
            return false;
        if (!applicationContext.getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE))
            return false;
        return true;
    }
}
