/*
 * Sends the whole Profile as the update. Serialization happens in onRequestCreate, so the JSON
 * reflects the profile's state when the request is built, not when the action was constructed.
 */
package tn.phoenix.api.actions;

import com.loopj.android.http.RequestParams;

import tn.phoenix.api.GsonConfig;
import tn.phoenix.api.ServerSession;
import tn.phoenix.api.data.Profile;
import tn.phoenix.api.data.ServerResponse;

/**
 * Saves the profile, sent as one JSON string in "data".
 */
public class UpdateProfileAction extends ServerAction<ServerResponse> {

    private final Profile profile;

    public UpdateProfileAction(Profile profile) {
        this.profile = profile;
    }

    @Override
    public void onRequestCreate(RequestParams params, ServerSession session) {
        // Uses the same shared Gson setup as the notification settings update.
        params.put("data", GsonConfig.getDefault().toJson(profile));
    }

    @Override
    public String getUrl() {
        return "/account/updateProfile";
    }
}
