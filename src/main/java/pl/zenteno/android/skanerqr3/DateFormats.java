/*
 * Holds one shared Joda-Time formatter for 14-digit day-month-year-hour-minute-second timestamps.
 */
package pl.zenteno.android.skanerqr3;

import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

public class DateFormats {
    public static final DateTimeFormatter timestampFormatter = DateTimeFormat.forPattern("ddMMyyyyHHmmss");
}
