package pl.zenteno.android.skanerqr3;

import static org.junit.Assert.assertEquals;

import org.joda.time.DateTime;
import org.junit.Test;

public class JodaDateTimeConverterTest {

    @Test
    public void dateAndDateTimeReadBackAsWritten() {
        JsonConverter json = new JsonConverter();
        for (DateTime time : new DateTime[] {new DateTime(2026, 12, 16, 0, 0), new DateTime(2026, 12, 16, 14, 30)}) {
            assertEquals(time, json.fromJson(json.toJson(time), DateTime.class));
        }
        assertEquals("\"2026-12-16, 14:30\"", json.toJson(new DateTime(2026, 12, 16, 14, 30)));
    }
}
