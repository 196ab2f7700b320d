/*
 * Static logging helpers gated by flags: debug writes only when both debugEnabled and
 * verboseEnabled are true, and error only when debugEnabled is true, which starts false.
 */
package pl.zenteno.android.skanerqr3;

import android.util.Log;

public class MobeaconLog {

    private static final int prefixLength = "Mobeacon>>".length();
    private static boolean debugEnabled = false;
    private static boolean verboseEnabled = true;
    private static boolean traceEnabled = true;

    public static String prefixTag(String tag) {
        // The prefix is 10 characters, so tags longer than 20 are cut to 19, e.g. a 25-character
        // tag yields a 29-character result.
        if (tag.length() > 30 - prefixLength) {
            return "Mobeacon>>" + tag.substring(0, 30 - prefixLength - 1);
        }
        return "Mobeacon>>" + tag;
    }

    public static void debug(String tag, String message) {
        if (debugEnabled && verboseEnabled) {
            Log.d(tag, message);
        }
    }

    public static void error(String tag, String message) {
        if (debugEnabled) {
            Log.e(tag, message);
        }
    }
}
