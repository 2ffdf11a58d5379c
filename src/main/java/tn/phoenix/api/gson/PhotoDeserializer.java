/*
 * Turns a photo JSON object into a Photo, returning null for JSON null. A second Gson reads the
 * @Expose fields, then the is_primary key is read again by hand so that it is set from either a
 * number or a boolean. That inner Gson is held in a static field shared by all instances and is
 * built on first use.
 */
package tn.phoenix.api.gson;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;

import java.lang.reflect.Type;

import tn.phoenix.api.data.Photo;

public class PhotoDeserializer implements JsonDeserializer<Photo> {

    private final String IS_PRIMARY_KEY = "is_primary";

    /**
     * Built on the first non-null element and reused after that, so the builder setup runs only
     * once.
     */
    private static Gson gson;

    @Override
    public Photo deserialize(JsonElement jsonElement, Type type, JsonDeserializationContext jsonDeserializationContext) throws JsonParseException {

        Photo photo = null;

        if (jsonElement.isJsonNull()) {
            photo = null;
        } else {
            if (gson == null) {
                initGson();
            }

            photo = gson.fromJson(jsonElement, Photo.class);
            // getAsJsonObject throws if the element is not an object, for example an array, so
            // only object input gets this far without an exception.
            JsonElement jsonElementIsPrimary = jsonElement.getAsJsonObject().getAsJsonPrimitive(IS_PRIMARY_KEY);
            if (jsonElementIsPrimary != null) {
                // The flag may arrive either as 0/1 or as a boolean
                try {
                    // A number 1 or the string "1" gives true, and any other number gives false. A
                    // boolean true fails parseInt here and is then read by getAsBoolean. If both
                    // reads fail, the trace is printed and the photo keeps whatever the inner Gson
                    // set.
                    photo.setIsPrimary(jsonElementIsPrimary.getAsInt() == 1);
                } catch (Exception ex) {
                    try {
                        photo.setIsPrimary(jsonElementIsPrimary.getAsBoolean());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }

        return photo;
    }

    private void initGson() {
        GsonBuilder gsonBuilder = new GsonBuilder();
        // No type adapters are registered on this builder, so the fromJson call above does not
        // come back into this deserializer.
        gsonBuilder.excludeFieldsWithoutExposeAnnotation();
        gson = gsonBuilder.create();
    }
}
