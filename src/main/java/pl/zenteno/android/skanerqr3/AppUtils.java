/*
 * Static helpers that read device and connection facts from Android system services for the app's
 * requests. getNetworkType is the single source for connectivity: isNetworkAvailable and
 * getConnectionInfo both derive from it, so they agree on what counts as offline.
 */
package pl.zenteno.android.skanerqr3;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.Settings;
import android.telephony.TelephonyManager;

public class AppUtils {

    /**
     * Only delegates; the default is returned when the key is absent.
     */
    public static long getLong(SharedPreferences preferences, String key, long defaultValue) {
        return preferences.getLong(key, defaultValue);
    }

    public static boolean isNetworkAvailable(Context context) {
        // True when getNetworkType finds an active network that reports itself connected.
        return !getNetworkType(context).equals("NONE");
    }

    /**
     * The type name of the connected network, such as "WIFI" or "MOBILE", or "NONE" when offline.
     */
    public static String getNetworkType(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        // An active network that is not yet connected, for example one still connecting, also
        // gives NONE.
        return networkInfo != null && networkInfo.isConnected() ? networkInfo.getTypeName() : "NONE";
    }

    /**
     * The network operator is the MCC and MNC of the mobile network, empty without one.
     */
    public static ConnectionInfo getConnectionInfo(Context context) {
        TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        return new ConnectionInfo(getNetworkType(context), telephonyManager.getNetworkOperator());
    }

    public static String getDeviceId(Context context) {
        // ANDROID_ID from system settings; it is the first field of the click records
        // BeaconNotificationActivity sends.
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    public static String getAppVersion(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            // Returns empty text instead of passing the exception on to the caller.
            return "";
        }
    }

    /**
     * The device type that requests carry: the screen size category.
     */
    public static String getDeviceInfo(Context context) {
        return RegionStore.getScreenSizeCategory(context);
    }
}
