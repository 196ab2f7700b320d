/*
 * Keeps small pieces of state in one private SharedPreferences file: the last beacon found with
 * the time it was found, and a generated identifier. saveLastFoundBeacon writes the beacon and the
 * time that isLastFoundBeacon and wasFoundRecently later read, so both return false until it has
 * run once. Two stateless helpers sit alongside: a screen-size code and a merge of packed UUID
 * strings through PackedEntry.
 */
package pl.zenteno.android.skanerqr3;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;

import com.google.gson.Gson;

import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

import org.altbeacon.beacon.Beacon;
import org.joda.time.DateTime;

public class RegionStore {

    private static final String TAG = MobeaconLog.prefixTag("Utils");

    /**
     * Minutes that must pass after the saved time before wasFoundRecently returns true.
     */
    private static final int REQUEST_SKIP_INTERVAL_MIN = 10;

    public static void saveLastFoundBeacon(Context context, Gson gson, BaseRequest request) {
        // The cast requires a BeaconRequest; passing any other BaseRequest, such as a
        // RegionEnterRequest, throws ClassCastException.
        BeaconRequest beaconRequest = (BeaconRequest) request;
        BeaconId beaconId = new BeaconId(beaconRequest.getMajor(), beaconRequest.getMinor());

        SharedPreferences appSharedPrefs = context.getSharedPreferences("pl.zenteno.android.mobeacon.APP_PREFERENCES", Context.MODE_PRIVATE);
        String jsonBeaconId = gson.toJson(beaconId);
        String time = DateTime.now().toString(DateFormats.timestampFormatter);
        // apply writes asynchronously, and both keys are written in one edit so the beacon and its
        // time stay paired.
        appSharedPrefs.edit()
                .putString("pl.zenteno.android.mobeacon.LAST_FOUND_BEACON", jsonBeaconId)
                .putString("pl.zenteno.android.mobeacon.LAST_FOUND_BEACON_TIME", time)
                .apply();
        SmartPushLog.logInfo(TAG, "saveLastFoundBeaconToPrefs, time:" + time);
    }

    public static boolean isLastFoundBeacon(Context context, Gson gson, Beacon beacon) {
        SharedPreferences appSharedPrefs = context.getSharedPreferences("pl.zenteno.android.mobeacon.APP_PREFERENCES", Context.MODE_PRIVATE);
        String json = appSharedPrefs.getString("pl.zenteno.android.mobeacon.LAST_FOUND_BEACON", null);

        if (json != null) {
            BeaconId beaconId = gson.fromJson(json, BeaconId.class);

            // Only major and minor are compared, against the beacon's second and third
            // identifiers; the first identifier is not checked. So a beacon with the same major
            // and minor under a different UUID also matches.
            if (beaconId != null && beaconId.getMajor() == beacon.getId2().toInt() &&
                    beaconId.getMinor() == beacon.getId3().toInt()) {
                return true;
            }
        }
        return false;
    }

    // True when the last beacon was found more than REQUEST_SKIP_INTERVAL_MIN minutes ago
    public static boolean wasFoundRecently(Context context) {
        SharedPreferences appSharedPrefs = context.getSharedPreferences("pl.zenteno.android.mobeacon.APP_PREFERENCES", Context.MODE_PRIVATE);
        String time = appSharedPrefs.getString("pl.zenteno.android.mobeacon.LAST_FOUND_BEACON_TIME", null);
        if (time != null) {
            DateTime beaconTime = DateFormats.timestampFormatter.parseDateTime(time);
            // For example, if the saved time is 12:00, a call at 12:11 returns true and a call at
            // 12:05 returns false.
            if (beaconTime != null && beaconTime.plusMinutes(REQUEST_SKIP_INTERVAL_MIN).isBeforeNow()) {
                return true;
            }
        }
        return false;
    }

    /**
     * An identifier made on the first call and kept in the preferences, so every later request
     * carries the same one.
     */
    public static String getStoredIdentifier(Context context) {
        SharedPreferences appSharedPrefs = context.getSharedPreferences("pl.zenteno.android.mobeacon.APP_PREFERENCES", Context.MODE_PRIVATE);
        String identifier = appSharedPrefs.getString("pl.zenteno.android.mobeacon.STORED_IDENTIFIER", null);
        // The identifier is created only when none is stored, so it changes only if the
        // preferences are cleared.
        if (identifier == null) {
            identifier = UUID.randomUUID().toString();
            appSharedPrefs.edit().putString("pl.zenteno.android.mobeacon.STORED_IDENTIFIER", identifier).apply();
        }
        return identifier;
    }

    public static String getScreenSizeCategory(Context context) {
        // Extra-large and large screens both give "2", and everything smaller gives "1".
        if ((context.getResources().getConfiguration().screenLayout
                & Configuration.SCREENLAYOUT_SIZE_MASK)
                >= Configuration.SCREENLAYOUT_SIZE_XLARGE) {
            return "2";
        } else if ((context.getResources().getConfiguration().screenLayout
                & Configuration.SCREENLAYOUT_SIZE_MASK)
                >= Configuration.SCREENLAYOUT_SIZE_LARGE) {
            return "2";
        } else {
            return "1";
        }
    }

    /**
     * Returns the union of the two packed strings, with duplicates removed by PackedEntry
     * equality, each entry re-packed and concatenated with no separator. Two nulls give "". A
     * string whose parse throws IllegalArgumentException counts as empty. The output order follows
     * the iteration order of the set that parseAll returns.
     */
    public static String mergeUuids(String uuidsPacked1, String uuidsPacked2) {
        if (uuidsPacked1 == null && uuidsPacked2 == null) {
            return "";
        }

        Set<PackedEntry> entries1;
        Set<PackedEntry> entries2;

        try {
            entries1 = PackedEntry.parseAll(uuidsPacked1);

        } catch (IllegalArgumentException e) {
            entries1 = new HashSet<>();
        }

        try {
            entries2 = PackedEntry.parseAll(uuidsPacked2);

        } catch (IllegalArgumentException e) {
            entries2 = new HashSet<>();
        }

        // This adds into the first parsed set in place; entries equal to ones already present are
        // skipped.
        entries1.addAll(entries2);

        StringBuilder packedUuidStringBuilder = new StringBuilder();
        for (PackedEntry packedEntry : entries1) {
            packedUuidStringBuilder.append(packedEntry.toPackedString());
        }

        return packedUuidStringBuilder.toString();
    }
}
