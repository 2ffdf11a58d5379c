/*
 * Turns a JSON value into a Boolean and returns null for JSON null. It first reads the value as a
 * boolean, using a Gson built by GsonConfig. If that throws, it reads the same value as an int, so
 * 1 gives true, while 0 or 2 give false.
 */
package tn.phoenix.api.gson;

import com.google.gson.Gson;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;

import java.lang.reflect.Type;

import tn.phoenix.api.GsonConfig;

public class BooleanDeserializer implements JsonDeserializer<Boolean> {

    @Override
    public Boolean deserialize(JsonElement jsonElement, Type type, JsonDeserializationContext jsonDeserializationContext) throws JsonParseException {
        if (jsonElement.isJsonNull()) {
            return null;
        }
        boolean booleanValue = true;
        Gson gsonForbool = GsonConfig.createGson(boolean.class);
        try {
            booleanValue = gsonForbool.fromJson(jsonElement, boolean.class);
        } catch (Exception forbool) {
            // Fall back to numeric form: 1 is true, anything else false
            final int asInt = gsonForbool.fromJson(jsonElement, int.class);
            booleanValue = (asInt == 1);
        }
        return booleanValue;
    }
}
