/*
 * Reads a JSON object of id-to-text pairs into a PropertyArray, with one Property per entry.
 */
package tn.phoenix.api.gson;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;

import java.lang.reflect.Type;
import java.util.Map;

import tn.phoenix.api.data.ProfilePropertyDictionaries;
import tn.phoenix.api.data.Property;

public class PropertyArrayDeserializer implements JsonDeserializer<ProfilePropertyDictionaries.PropertyArray> {

    @Override
    public ProfilePropertyDictionaries.PropertyArray deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
        // Input that is not an object throws here, before parseProperties runs.
        JsonObject jsonObject = json.getAsJsonObject();
        return parseProperties(jsonObject);
    }

    private ProfilePropertyDictionaries.PropertyArray parseProperties(JsonElement json) {
        ProfilePropertyDictionaries.PropertyArray array = new ProfilePropertyDictionaries.PropertyArray();
        if (json == null || json.isJsonNull()) {
            array = null;
        } else if (json.isJsonObject()) {
            JsonObject object = json.getAsJsonObject();
            for (Map.Entry<String, JsonElement> entry : object.entrySet()) {
                // Entries keep the object's order. For example, {"1":"Red","2":"Blue"} becomes
                // Property("1","Red") followed by Property("2","Blue"). A value that is a nested
                // object or array makes getAsString throw, which aborts the whole array.
                array.add(new Property(entry.getKey(), entry.getValue().getAsString()));
            }
        }
        return array;
    }
}
