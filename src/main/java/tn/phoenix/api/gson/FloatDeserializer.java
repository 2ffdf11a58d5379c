/*
 * Turns a JSON value into a Float, using a Gson built by GsonConfig. It returns null for JSON
 * null, and it returns 0.0 instead of throwing when the value cannot be read as a float, such as a
 * non-numeric string.
 */
package tn.phoenix.api.gson;

import com.google.gson.Gson;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;

import java.lang.reflect.Type;

import tn.phoenix.api.GsonConfig;

public class FloatDeserializer implements JsonDeserializer<Float> {

    @Override
    public Float deserialize(JsonElement jsonElement, Type type, JsonDeserializationContext jsonDeserializationContext) throws JsonParseException {
        if (jsonElement.isJsonNull()) {
            return null;
        }
        float booleanValue = 0.0f;
        Gson gsonForbool = GsonConfig.createGson(float.class);
        try {
            booleanValue = gsonForbool.fromJson(jsonElement, float.class);
        } catch (Exception forbool) {
            return 0.0f;
        }
        return booleanValue;
    }
}
