package tn.phoenix.api.actions;

import com.loopj.android.http.RequestParams;

import tn.phoenix.api.ServerSession;
import tn.phoenix.api.data.ServerResponse;

/**
 * Moves the current user to a location; the location is also the tag.
 */
public class UpdateLocationAction extends ServerAction<ServerResponse> {

    private final String location;

    public UpdateLocationAction(String location) {
        this.location = location;
        setTag(location);
    }

    @Override
    public void onRequestCreate(RequestParams params, ServerSession session) {
        params.put("location", location);
    }

    @Override
    public String getUrl() {
        return "/account/updateLocation";
    }
}
