/*
 * Builds Gson instances that ignore every field without @Expose and route the listed server types
 * through custom deserializers. getDefault lazily creates one shared instance with every adapter
 * registered, while createGson builds a fresh one that skips the adapters for the classes passed
 * in. That exclusion lets a deserializer parse its own type with a Gson that lacks its own
 * adapter, so it does not recurse into itself.
 */
package tn.phoenix.api;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.util.Arrays;
import java.util.Date;
import java.util.List;

import tn.phoenix.api.data.Gender;
import tn.phoenix.api.data.Photo;
import tn.phoenix.api.data.ProfilePropertyDictionaries;
import tn.phoenix.api.data.Property;
import tn.phoenix.api.data.ServerResponse;
import tn.phoenix.api.data.feed.event.FeedEvent;
import tn.phoenix.api.data.payment.CommunicationBannerData;
import tn.phoenix.api.gson.BooleanDeserializer;
import tn.phoenix.api.gson.CommunicationBannerDataDeserializer;
import tn.phoenix.api.gson.DateDeserializer;
import tn.phoenix.api.gson.DictionaryFieldsDeserializer;
import tn.phoenix.api.gson.FeedItemDeserializer;
import tn.phoenix.api.gson.FloatDeserializer;
import tn.phoenix.api.gson.GenderDeserializer;
import tn.phoenix.api.gson.MetaDeserializer;
import tn.phoenix.api.gson.PhotoDeserializer;
import tn.phoenix.api.gson.PropertyArrayDeserializer;
import tn.phoenix.api.gson.PropertyDeserializer;
import tn.phoenix.api.gson.RPCResultDeserializer;
import tn.phoenix.api.rpc.RPCResult;

/**
 * Builds the Gson that reads server JSON: only @Expose fields, with the deserializers of
 * tn.phoenix.api.gson. A deserializer that needs a plain Gson for its own type passes that type as
 * excluded.
 */
public final class GsonConfig {

    /**
     * Holds the shared instance, created on the first getDefault call and guarded by the class
     * lock of that synchronized method.
     */
    private static Gson defaultGson;

    private GsonConfig() {
    }

    /**
     * It is synchronized so two threads racing on the first call cannot build two instances;
     * PhoenixAPI calls reach it from its pool threads.
     */
    public static synchronized Gson getDefault() {
        if (defaultGson == null) {
            defaultGson = createGson();
        }
        return defaultGson;
    }

    public static Gson createGson(Class<?>... excluded) {
        // A list is enough for contains checks over a handful of classes. With no arguments it is
        // empty, and every adapter is registered.
        List<Class<?>> skip = Arrays.asList(excluded);
        GsonBuilder builder = new GsonBuilder().excludeFieldsWithoutExposeAnnotation();
        // Boxed and primitive types are separate keys for registerTypeAdapter, so each
        // deserializer is registered under both to cover Boolean and boolean fields alike.
        register(builder, skip, Boolean.class, new BooleanDeserializer());
        register(builder, skip, boolean.class, new BooleanDeserializer());
        register(builder, skip, Float.class, new FloatDeserializer());
        register(builder, skip, float.class, new FloatDeserializer());
        register(builder, skip, Date.class, new DateDeserializer());
        register(builder, skip, Gender.class, new GenderDeserializer());
        register(builder, skip, Property.class, new PropertyDeserializer());
        register(builder, skip, ServerResponse.Meta.class, new MetaDeserializer());
        register(builder, skip, Photo.class, new PhotoDeserializer());
        register(builder, skip, FeedEvent.class, new FeedItemDeserializer());
        register(builder, skip, CommunicationBannerData.class, new CommunicationBannerDataDeserializer());
        register(builder, skip, ProfilePropertyDictionaries.Fields.class, new DictionaryFieldsDeserializer());
        register(builder, skip, ProfilePropertyDictionaries.PropertyArray.class, new PropertyArrayDeserializer());
        if (!skip.contains(RPCResult.class)) {
            // RPCResult is read as RPCResult<T>, so it needs a hierarchy adapter.
            builder.registerTypeHierarchyAdapter(RPCResult.class, new RPCResultDeserializer());
        }
        // A created Gson is immutable and can be shared across threads, which the cached default
        // relies on.
        return builder.create();
    }

    private static void register(GsonBuilder builder, List<Class<?>> skip, Class<?> type, Object adapter) {
        // registerTypeAdapter matches the exact type only, unlike the hierarchy adapter above. For
        // example, createGson(Photo.class) leaves Photo to Gson's reflective @Expose binding while
        // every other adapter stays registered.
        if (!skip.contains(type)) {
            builder.registerTypeAdapter(type, adapter);
        }
    }
}
