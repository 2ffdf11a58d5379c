/*
 * Turns the "data" array of a JSON response into a list of FacebookAlbum objects using the shared
 * Gson instance.
 */
package com.galbeto.sdk.network.parser;

import com.galbeto.sdk.model.FacebookAlbum;
import com.galbeto.sdk.util.GsonUtil;
import com.google.gson.reflect.TypeToken;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FacebookAlbumsParser {

    public List<FacebookAlbum> parse(JSONObject obj) throws JSONException {
        JSONArray array = obj.getJSONArray("data");

        // The array is turned back into text for Gson, and the anonymous TypeToken keeps the
        // list's element type.
        List<FacebookAlbum> photos = GsonUtil.getGson().fromJson(array.toString(), new TypeToken<List<FacebookAlbum>>() {
        }.getType());

        return photos;
    }
}
