/*
 * Builds one Property from any of three JSON shapes. JSON null and every other shape give null.
 */
package tn.phoenix.api.gson;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;

import java.lang.reflect.Type;

import tn.phoenix.api.data.Property;

public class PropertyDeserializer implements JsonDeserializer<Property> {

    @Override
    public Property deserialize(final JsonElement json, final Type typeOfT, final JsonDeserializationContext context) throws JsonParseException {
        Property property = null;
        if (!json.isJsonNull()) {
            // An object must have exactly one entry: {"5":"Blue"} gives Property("5","Blue"),
            // while {} or {"5":"a","6":"b"} fall through and give null.
            if (json.isJsonObject() && (json.getAsJsonObject().entrySet().size() == 1)) {
                JsonObject object = json.getAsJsonObject();
                String id = (String) object.entrySet().iterator().next().getKey();
                property = new Property(id, object.get(id).getAsString());
            } else if (json.isJsonPrimitive()) {
                // A bare primitive such as "5" or 5 becomes the id, with a null value.
                property = new Property(json.getAsString(), null);
            } else if (json.isJsonArray() && json.getAsJsonArray().size() > 0 && json.getAsJsonArray().get(0).isJsonPrimitive()) {
                // Only the first element is used, and only if it is a primitive, so ["5","6"]
                // gives Property("5", null).
                property = new Property(json.getAsJsonArray().get(0).getAsString(), null);
            }
        }
        return property;
    }
}
