/*
 * Uploads a photo stream under the given file name and can add face coordinates. The InputStream
 * is only handed to RequestParams here; loopj reads it when the request body is written, so it
 * must stay open until the request is sent.
 */
package tn.phoenix.api.actions;

import com.google.gson.JsonObject;
import com.loopj.android.http.RequestParams;

import java.io.InputStream;

import tn.phoenix.api.GsonConfig;
import tn.phoenix.api.ServerSession;
import tn.phoenix.api.data.Photo;
import tn.phoenix.api.data.ServerResponse;

/**
 * Uploads a photo as a multipart "file"; the face position, when known, goes in "data" as in
 * ChangePrimaryPhotoAction.
 */
public class UploadPhotoAction extends ServerAction<ServerResponse<Photo>> {

    private final InputStream photo;
    private final String name;
    private final Photo.FaceCoordinates coords;

    public UploadPhotoAction(InputStream photo, String name, Photo.FaceCoordinates coords) {
        this.photo = photo;
        this.name = name;
        this.coords = coords;
    }

    @Override
    public String getUrl() {
        return "/photo/upload";
    }

    @Override
    public void onRequestCreate(RequestParams params, ServerSession session) {
        params.put("file", photo, name);
        // Coordinates are skipped both when they are null and when isEmpty() reports none set; in
        // those cases no "data" parameter is sent at all.
        if (coords != null && !coords.isEmpty()) {
            JsonObject data = new JsonObject();
            // toJsonTree nests the coordinates as an object under "coords", and the wrapper is
            // sent as a string, as in {"coords":{...}}.
            data.add("coords", GsonConfig.getDefault().toJsonTree(coords));
            params.put("data", data.toString());
        }
    }
}
