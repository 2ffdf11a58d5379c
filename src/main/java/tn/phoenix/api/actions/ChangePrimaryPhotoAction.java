/*
 * Sets a photo as the profile's primary one by sending a JSON string under the data param. Face
 * coordinates are optional and must be set through setFaceCoords before the request is built.
 */
package tn.phoenix.api.actions;

import com.google.gson.JsonObject;
import com.loopj.android.http.RequestParams;

import tn.phoenix.api.GsonConfig;
import tn.phoenix.api.ServerSession;
import tn.phoenix.api.data.Photo;
import tn.phoenix.api.data.ServerResponse;

public class ChangePrimaryPhotoAction extends ServerAction<ServerResponse> {

    private final String photoId;
    private Photo.FaceCoordinates faceCoords;

    public ChangePrimaryPhotoAction(String photoId) {
        this.photoId = photoId;
    }

    @Override
    public String getUrl() {
        return "/photo/changeprimary";
    }

    /**
     * Optional; when left null or empty, only the photo id is sent.
     */
    public void setFaceCoords(Photo.FaceCoordinates faceCoords) {
        this.faceCoords = faceCoords;
    }

    @Override
    public void onRequestCreate(RequestParams params, ServerSession session) {
        JsonObject data = new JsonObject();
        data.addProperty("file", photoId);
        // Coordinates are serialized with the default Gson setup, giving a body like
        // {"file":"abc","coords":{...}}.
        if (faceCoords != null && !faceCoords.isEmpty()) {
            data.add("coords", GsonConfig.getDefault().toJsonTree(faceCoords));
        }
        // The JSON object is sent as one string value, not as separate params.
        params.put("data", data.toString());
    }
}
