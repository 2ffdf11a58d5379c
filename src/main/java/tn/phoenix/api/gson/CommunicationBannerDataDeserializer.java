/*
 * Builds a CommunicationBannerData from either a JSON object or a JSON array. An object is read
 * field by field. An array keeps only its first element, which becomes the action, and html stays
 * null. JSON null and an empty array both give null.
 */
package tn.phoenix.api.gson;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;

import java.lang.reflect.Type;

import tn.phoenix.api.data.payment.CommunicationBannerData;

public class CommunicationBannerDataDeserializer implements JsonDeserializer<CommunicationBannerData> {

    @Override
    public CommunicationBannerData deserialize(JsonElement jsonElement, Type type, JsonDeserializationContext context) throws JsonParseException {
        if (jsonElement.isJsonNull()) {
            return null;
        }
        CommunicationBannerData result = null;
        Gson gson = null;
        // A fresh Gson with no registered adapters is used, so reading the object form does not
        // call this deserializer again; it also fills only @Expose fields.
        GsonBuilder builder = new GsonBuilder();
        builder.excludeFieldsWithoutExposeAnnotation();
        gson = builder.create();
        if (gson == null) {
            gson = new GsonBuilder().create();
        }
        if (jsonElement.isJsonObject()) {
            result = gson.fromJson(jsonElement, CommunicationBannerData.class);

        } else {
            // Array form: the first element is the action
            JsonArray array = jsonElement.getAsJsonArray();
            if (array.size()> 0) {
                result = new CommunicationBannerData();
                JsonElement element = jsonElement.getAsJsonArray().get(0);
                String string = element.getAsString();
                result.setAction(string);
            }
        }
        return result;
    }
}
