/*
 * Singleton logger that writes debug messages under tags prefixed with "RODO_" only when
 * debugEnabled, which starts false, is set.
 */
package pl.zenteno.android.skanerqr3;

import android.util.Log;

import kotlin.jvm.internal.Intrinsics;

public final class RodoLogger {
   private static final String tagPrefix = "RODO_";
   public static final RodoLogger instance = new RodoLogger();
   private static boolean debugEnabled;

   public final void log(String tag, String message) {
      // Throws on a null tag or message even while logging is disabled.
      Intrinsics.checkParameterIsNotNull(tag, "tag");
      Intrinsics.checkParameterIsNotNull(message, "message");
      if(debugEnabled) {
         Log.d(tagPrefix + tag, message);
      }

   }

   private RodoLogger() {
   }
}
