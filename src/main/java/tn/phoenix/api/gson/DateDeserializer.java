/*
 * Turns several JSON shapes into a Date. It accepts an object with year, month and day keys, a
 * value in epoch milliseconds, or a string in one of five text formats tried in a fixed order. Any
 * other JSON value, such as an array or an object without a year key, gives null. A string that no
 * format accepts raises JsonSyntaxException carrying the raw text.
 */
package tn.phoenix.api.gson;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonSyntaxException;

import java.lang.reflect.Type;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

public class DateDeserializer implements JsonDeserializer<Date> {
    private static final SimpleDateFormat DATE_FORMAT_ISO_Z = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");

    private static final SimpleDateFormat DATE_FORMAT_ISO = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");

    private static final SimpleDateFormat DATE_FORMAT_ISO_SPACE = new SimpleDateFormat("yyyy-MM-dd' 'HH:mm:ss");

    private static final DateFormat DATE_FORMAT_DEFAULT = DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.MEDIUM);

    private static final SimpleDateFormat DATE_FORMAT_DD_MMM_YEAR = new SimpleDateFormat("dd MMM yyyy");

    static {
        // Only the two T-separated ISO formats read in UTC. The space-separated, locale-medium and
        // day-month-year formats use the default time zone.
        DATE_FORMAT_ISO_Z.setTimeZone(TimeZone.getTimeZone("UTC"));
        DATE_FORMAT_ISO.setTimeZone(TimeZone.getTimeZone("UTC"));
    }

    @Override
    public Date deserialize(JsonElement json, java.lang.reflect.Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
        Date date = null;
        if (json.isJsonObject() && json.getAsJsonObject().has("year")) {
            JsonObject object = json.getAsJsonObject();
            Calendar cal = Calendar.getInstance();
            // JSON months count from 1 while Calendar months count from 0, so month 3 becomes
            // index 2. The time of day is set to 00:00:00 in the default time zone.
            cal.set(object.get("year").getAsInt(), object.get("month").getAsInt() - 1, object.get("day")
                    .getAsInt(), 0, 0, 0);
            date = cal.getTime();

        } else if (json.isJsonPrimitive()) {
            // The formatters are shared static objects, and SimpleDateFormat and DateFormat do not
            // support concurrent use, so every primitive parse holds one class-wide lock.
            synchronized (DateDeserializer.class) {
            // Try epoch millis first, then each known text format in turn
            try {
                // A plain number, or a string made only of digits, is read as epoch milliseconds;
                // other text fails here and falls through to the text formats.
                date = new Date(json.getAsLong());
            } catch (Exception e1) {
                try {
                    date = DATE_FORMAT_DEFAULT.parse(json.getAsString());
                } catch (Exception e2) {
                    try {
                        // DateFormat.parse ignores trailing text, so a string ending in Z is
                        // already accepted at this step. Both ISO formats read in UTC, so the
                        // result matches what the Z format would give.
                        date = DATE_FORMAT_ISO.parse(json.getAsString());
                    } catch (Exception e3) {
                        try {
                            date = DATE_FORMAT_ISO_SPACE.parse(json.getAsString());
                        } catch (Exception e4) {
                            try {
                                date = DATE_FORMAT_ISO_Z.parse(json.getAsString());
                            } catch (Exception e5) {
                                try {
                                    date = DATE_FORMAT_DD_MMM_YEAR.parse(json.getAsString());
                                } catch (Exception e6) {
                                    throw new JsonSyntaxException(json.getAsString(), e6);
                                }
                            }
                        }
                    }
                }
            }
            }

        }

        return date;
    }
}
