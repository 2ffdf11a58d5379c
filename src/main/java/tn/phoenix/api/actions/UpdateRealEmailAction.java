package tn.phoenix.api.actions;

import com.loopj.android.http.RequestParams;

import tn.phoenix.api.ServerSession;
import tn.phoenix.api.data.ServerResponse;

/**
 * Sets the contact email of a user who signed up without one.
 */
public class UpdateRealEmailAction extends ServerAction<ServerResponse> {

    private final String email;

    public UpdateRealEmailAction(String email) {
        this.email = email;
    }

    @Override
    public void onRequestCreate(RequestParams params, ServerSession session) {
        params.put("email", email);
    }

    @Override
    public String getUrl() {
        return "/account/updateRealEmail";
    }
}
