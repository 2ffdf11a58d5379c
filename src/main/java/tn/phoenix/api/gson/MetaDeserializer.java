/*
 * Builds a ServerResponse.Meta from the meta object of a server reply: an integer code, an
 * optional redirect string and an optional map of description messages. parseDescriptions gathers
 * the messages into a single map from key to string array, flattening one level of nesting. The
 * helper methods read arrays through a Gson that is created on first use and then kept for the
 * life of this instance.
 */
package tn.phoenix.api.gson;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import tn.phoenix.api.data.ServerResponse;

public class MetaDeserializer implements JsonDeserializer<ServerResponse.Meta> {
    /**
     * Created on first use by initGson; parseElementAsArrays and convertJsonArrayToStringArray
     * both read it, so it must be set before parseDescriptions runs.
     */
    private Gson gson;

    @Override
    public ServerResponse.Meta deserialize(JsonElement json, java.lang.reflect.Type typeOfT, JsonDeserializationContext context)
            throws JsonParseException {
        ServerResponse.Meta meta;
        if (json.isJsonNull()) {
            return null;
        }
        if(gson == null) {
            initGson();
        }

        JsonObject jsonElementAsObj = json.getAsJsonObject();
        JsonElement codeJson = jsonElementAsObj.get("code");
        JsonElement redirectJson = jsonElementAsObj.get("redirect");
        // A "description" that is not an object, including JSON null, is treated as absent.
        JsonElement descriptionElement = jsonElementAsObj.get("description");
        JsonObject descriptionJson = descriptionElement != null && descriptionElement.isJsonObject()
                ? descriptionElement.getAsJsonObject() : null;

        // The code key is required: when it is missing, codeJson is null and parsing stops with an
        // exception before any Meta is built.
        int code = codeJson.getAsInt();
        String redirect = null;
        HashMap<String, String[]> description = null;

        if (redirectJson != null && !redirectJson.isJsonNull()) {
            redirect = redirectJson.getAsString();
        }

        if (descriptionJson != null) {
            description = parseDescriptions(descriptionJson);
        }

        meta = new ServerResponse.Meta(code, redirect, description);

        return meta;
    }

    /**
     * Array values are stored under their own key, and object values are merged in key by key. For
     * example, {"email":["bad"],"form":{"name":["empty"]}} gives the keys email and name.
     * Primitive and null values are dropped. A nested key equal to an earlier one replaces that
     * key's messages, because putAll overwrites.
     */
    private HashMap<String, String[]> parseDescriptions(JsonObject descriptionObject) {
        HashMap<String, String[]> descriptions = new HashMap<>();
        Iterator<Map.Entry<String, JsonElement>> iterator = descriptionObject.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<String, JsonElement> currentElement = iterator.next();
            if (currentElement.getValue().isJsonArray()) {
                descriptions.put(currentElement.getKey(), convertJsonArrayToStringArray((JsonArray) currentElement.getValue()));
                continue;
            }
            // Nested objects are flattened into the top-level map
            if (currentElement.getValue().isJsonObject()) {
                descriptions.putAll(parseElementAsArrays(currentElement.getValue()));
            }
        }
        return descriptions;
    }

    private HashMap<String, String[]> parseElementAsArrays(JsonElement arrayElement) {
        Type stringArrayMapType = new TypeToken<HashMap<String, String[]>>(){}.getType();
        return gson.fromJson(arrayElement, stringArrayMapType);
    }

    /**
     * Gson first reads the array as a list of strings, which is then copied into an array of the
     * same length.
     */
    private String[] convertJsonArrayToStringArray(JsonArray jsonArray) {
        Type type = new TypeToken<List<String>>(){}.getType();
        List<String> list = gson.fromJson(jsonArray, type);
        return list.toArray(new String[list.size()]);
    }

    private void initGson() {
        GsonBuilder gsonBuilder = new GsonBuilder();
        gsonBuilder.excludeFieldsWithoutExposeAnnotation();
        gson = gsonBuilder.create();
    }
}
