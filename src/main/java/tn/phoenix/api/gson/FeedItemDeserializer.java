/*
 * Reads one feed event and then its attachment, whose type depends on the event's activity type. A
 * private Gson parses the event, filling only @Expose fields and reading dates with
 * DateDeserializer. The raw attached value is then parsed into the matching attachment class and
 * stored on the event. An event with no activity type, or one whose attachment fails to parse, is
 * returned as null.
 */
package tn.phoenix.api.gson;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.Date;
import java.util.List;

import tn.phoenix.api.data.feed.event.FeedAttachSharedPinBoard;
import tn.phoenix.api.data.feed.event.FeedAttachUpdateStatus;
import tn.phoenix.api.data.feed.event.FeedAttachUploadPhoto;
import tn.phoenix.api.data.feed.event.FeedEvent;

public class FeedItemDeserializer implements JsonDeserializer<FeedEvent> {
    @Override
    public FeedEvent deserialize(JsonElement jsonElement, java.lang.reflect.Type type,
                                 JsonDeserializationContext jsonDeserializationContext) throws JsonParseException {
        FeedEvent activity = null;

        if (jsonElement.isJsonNull()) {
            return activity;
        }
        // A new Gson without this deserializer is built on each call, so parsing FeedEvent here
        // does not recurse back into this method.
        GsonBuilder gsonBuilder = new GsonBuilder();
        gsonBuilder.excludeFieldsWithoutExposeAnnotation();
        gsonBuilder.registerTypeAdapter(Date.class, new DateDeserializer());

        Gson gson = gsonBuilder.create();

        activity = gson.fromJson(jsonElement, FeedEvent.class);

        if (activity.getActivityType() == null) {
            return null;
        }
        try {

            JsonElement attach = jsonElement.getAsJsonObject().get("attached");

            if (attach != null) {
                // The attachment type depends on the activity type
                Object obj = null;
                // Any other activity type leaves obj null, so setAttach receives null. A shared
                // pinboard attachment is parsed as a list of entries rather than a single object.
                switch (activity.getActivityType()) {
                    case UPDATE_STATUS:
                        obj = gson.fromJson(attach, FeedAttachUpdateStatus.class);
                        break;
                    case UPLOAD_PHOTO:
                        obj = gson.fromJson(attach, FeedAttachUploadPhoto.class);
                        break;
                    case SHARED_PINBOARD:
                        java.lang.reflect.Type entityList = new TypeToken<List<FeedAttachSharedPinBoard>>() {
                        }.getType();
                        obj = gson.fromJson(attach, entityList);
                        break;
                }
                activity.setAttach(obj);
            }

        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        return activity;
    }
}
