/*
 * Asks the server to import the chosen Facebook photos, passing the user's Facebook access token
 * and its expiry with the photo ids.
 */
package tn.phoenix.api.actions;

import com.loopj.android.http.RequestParams;

import java.util.List;

import tn.phoenix.api.ServerSession;
import tn.phoenix.api.data.ServerResponse;

public class FacebookPhotoUploadAction extends ServerAction<ServerResponse> {

    private String accessToken;
    /**
     * Expiry value of the token, passed through as given.
     */
    private long expires;
    private List<String> photoIds;

    public FacebookPhotoUploadAction(List<String> photoIds, String accessToken, long expires) {
        this.accessToken = accessToken;
        this.expires = expires;
        this.photoIds = photoIds;
    }

    @Override
    public String getUrl() {
        return "/photo/fbphotosupload";
    }

    @Override
    public void onRequestCreate(RequestParams params, ServerSession session) {
        // The list is handed to RequestParams as a list, so each id is sent as its own value under
        // photos.
        params.put("photos", photoIds);
        params.put("fbAccToken", accessToken);
        // The expiry is sent as a decimal string, e.g. 3600 becomes "3600".
        params.put("fbAccTokenExpliesIn", String.valueOf(expires));
    }
}
