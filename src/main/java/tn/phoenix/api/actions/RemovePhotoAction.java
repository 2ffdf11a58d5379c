package tn.phoenix.api.actions;

import com.loopj.android.http.RequestParams;

import tn.phoenix.api.ServerSession;
import tn.phoenix.api.data.ServerResponse;

/**
 * Deletes one of the current user's photos.
 */
public class RemovePhotoAction extends ServerAction<ServerResponse> {

    private final String photoId;

    public RemovePhotoAction(String photoId) {
        this.photoId = photoId;
    }

    @Override
    public void onRequestCreate(RequestParams params, ServerSession session) {
        params.put("id", photoId);
    }

    @Override
    public String getUrl() {
        return "/photo/delete";
    }
}
