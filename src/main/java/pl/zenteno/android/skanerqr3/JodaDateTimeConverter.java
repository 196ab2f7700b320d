/*
 * Lets Gson read and write Joda DateTime values as strings in two forms: a bare date, and a date
 * followed by a comma and a 24-hour time. Reading picks the form by string length and falls back
 * between the two formatters, and both formatters use the default time zone.
 */
package pl.zenteno.android.skanerqr3;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.lang.reflect.Type;

import org.joda.time.DateTime;
import org.joda.time.LocalDate;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

public class JodaDateTimeConverter implements JsonDeserializer<DateTime>, JsonSerializer<DateTime> {

    public static final String TAG = SmartPushLog.withPrefix("JodaDateTimeConverter");
    private final static DateTimeFormatter dateFormatter = DateTimeFormat.forPattern("yyyy-MM-dd");
    private final static DateTimeFormatter dateTimeFormatter = DateTimeFormat.forPattern("yyyy-MM-dd, HH:mm");

    @Override
    public DateTime deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) {
        return parseDateTime(json, typeOfT, context);
    }

    public DateTime parseDateTime(JsonElement json, Type typeOfT, JsonDeserializationContext context){
        // Ten characters is the length of yyyy-MM-dd, so such a string becomes a LocalDate and
        // then the start of that day; one that does not match throws here without trying the other
        // form.
        if (json.getAsString() != null && json.getAsString().length() == 10){
            LocalDate ld = LocalDate.parse(json.getAsString(),dateFormatter);
            return ld.toDateTimeAtStartOfDay();
        }
        // Other lengths fail the date-only pattern on the missing or extra text, so a 17-character
        // value such as yyyy-MM-dd, HH:mm reaches the second formatter, and that formatter's own
        // failure leaves this method.
        try {
            return dateFormatter.parseDateTime(json.getAsString());
        } catch (Exception e) {
            return dateTimeFormatter.parseDateTime(json.getAsString());
        }
    }

    @Override
    public JsonElement serialize(DateTime src, Type typeOfSrc, JsonSerializationContext context) {
        String date;
        try{
            // Midnight is written as yyyy-MM-dd, any other time as "yyyy-MM-dd, HH:mm", the two
            // forms that parseDateTime reads.
            date = src.getMillisOfDay() == 0 ? dateFormatter.print(src) : dateTimeFormatter.print(src);
        } catch (Exception e) {
            date = dateTimeFormatter.print(src);
        }
        return new JsonPrimitive(date);
    }
}
