/*
 * Gives classes log tags that start with SmartPush>> and are at most 30 characters long.
 */
package pl.zenteno.android.skanerqr3;

public class SmartPushLog {
    private static final int prefixLength = "SmartPush>>".length();
    private static boolean loggingEnabled = true;
    private static boolean verboseLogging = false;

    /**
     * The prefix is 11 characters, so endings over 19 are cut to 18: JodaDateTimeConverter, 21
     * characters, becomes SmartPush>>JodaDateTimeConver, 29 in all.
     */
    public static String withPrefix(String tagEnding) {
        if (tagEnding.length() > 30 - prefixLength) {
            return "SmartPush>>"+ tagEnding.substring(0, 30-prefixLength-1);
        }
        return "SmartPush>>"+ tagEnding;
    }

    // Logging is disabled: these methods do nothing.
    public static void logInfo(String tag, String msg){
    }

    public static void logDebug(String tag, String msg){
    }

    public static void logError(String tag, String msg){
    }
}
