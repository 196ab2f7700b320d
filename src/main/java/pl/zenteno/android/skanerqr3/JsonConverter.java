package pl.zenteno.android.skanerqr3;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import org.joda.time.DateTime;

/**
 * Gson with DateTime written and read by JodaDateTimeConverter.
 */
public class JsonConverter {

    private final Gson gson = new GsonBuilder()
            .registerTypeAdapter(DateTime.class, new JodaDateTimeConverter())
            .create();

    public String toJson(Object object) {
        return gson.toJson(object);
    }

    /**
     * Returns null for an empty document; malformed JSON throws JsonSyntaxException.
     */
    public <T> T fromJson(String json, Class<T> type) {
        return gson.fromJson(json, type);
    }
}
