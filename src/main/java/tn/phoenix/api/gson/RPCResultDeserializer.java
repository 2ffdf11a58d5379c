/*
 * Turns an RPC reply into an RPCResult and, when the target type is generic, also fills its data
 * with the payload. First the object's own fields are read through a Gson from GsonConfig, which
 * is cached in a static field. Then the payload is parsed into the first type argument. Object
 * replies use their "data" member when present, and non-object replies are used whole.
 */
package tn.phoenix.api.gson;

import com.google.gson.Gson;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

import tn.phoenix.api.GsonConfig;
import tn.phoenix.api.rpc.RPCResult;

public class RPCResultDeserializer implements JsonDeserializer<RPCResult> {

    /**
     * Created by GsonConfig on the first non-null reply and shared by every instance afterwards.
     */
    private static Gson gson = null;

    @Override
    public RPCResult deserialize(final JsonElement jsonElement, final Type type, final JsonDeserializationContext jsonDeserializationContext) throws JsonParseException {
        RPCResult rpcResult = null;

        if (jsonElement.isJsonNull()) {
            rpcResult = null;
        } else {
            if (gson == null) {
                gson = GsonConfig.createGson(RPCResult.class);
            }
            if (jsonElement.isJsonObject()) {
                rpcResult = gson.fromJson(jsonElement, RPCResult.class);
            } else {
                // A non-object reply, such as a bare array, has no result fields to read, so it
                // starts from an empty RPCResult.
                rpcResult = new RPCResult();
            }

            // A raw RPCResult target has no type argument, so data stays unset. For
            // RPCResult<Profile>, resultType is Profile.
            if (type != null && type instanceof ParameterizedType) {
                Type[] genericsArray = ((ParameterizedType) type).getActualTypeArguments();
                if (genericsArray != null && genericsArray.length > 0) {
                    Type resultType = genericsArray[0];
                    JsonElement elementToParse = jsonElement;

                    // {"status":…,"data":{…}} parses only the data member. An object without
                    // "data" is parsed whole as the payload.
                    if (jsonElement.isJsonObject() && jsonElement.getAsJsonObject().has("data")) {
                        elementToParse = jsonElement.getAsJsonObject().get("data");
                    }

                    try {
                        if (jsonElement.isJsonArray()) {
                            // A bare array reply has no status field, so it is marked SUCCESS
                            // before its elements are parsed as the data.
                            rpcResult.setStatus(RPCResult.Status.SUCCESS);
                        }
                        rpcResult.setData(gson.fromJson(elementToParse, resultType));
                    } catch (Exception e) {
                        // Parse failures are printed, and the result is returned without data as
                        // an ERROR, so the caller sees a failure.
                        e.printStackTrace();
                        rpcResult.setStatus(RPCResult.Status.ERROR);
                    }
                }
            }
        }

        return rpcResult;
    }
}
