/*
 * Checks that a Gson instance with JodaDateTimeConverter registered reads back both a midnight
 * date and a date with a time exactly as they were written.
 */
package pl.zenteno.android.skanerqr3;

import static org.junit.Assert.assertEquals;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import org.joda.time.DateTime;
import org.junit.Test;

public class JodaDateTimeConverterTest {

    @Test
    public void dateAndDateTimeReadBackAsWritten() {
        Gson json = new GsonBuilder().registerTypeAdapter(DateTime.class, new JodaDateTimeConverter()).create();
        for (DateTime time : new DateTime[] {new DateTime(2026, 12, 16, 0, 0), new DateTime(2026, 12, 16, 14, 30)}) {
            assertEquals(time, json.fromJson(json.toJson(time), DateTime.class));
        }
        // The written form is a JSON string holding the date, a comma and a space, then the hour
        // and minute.
        assertEquals("\"2026-12-16, 14:30\"", json.toJson(new DateTime(2026, 12, 16, 14, 30)));
    }
}
