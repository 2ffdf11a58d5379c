package tn.phoenix.api.actions;

import android.text.TextUtils;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.loopj.android.http.RequestParams;

import tn.phoenix.api.ServerSession;
import tn.phoenix.api.data.Profile;
import tn.phoenix.api.data.ServerResponse;

/**
 * Reads a profile: the current user's without a user id, another user's with one. The own profile
 * may also ask for the attribute dictionaries, and another's for its behaviour banners.
 */
public class ProfileAction extends GraphAction<ServerResponse<Profile>> {

    private static final String REDIRECT_FUNNEL = "funnel";

    private String requestOrigin;
    private boolean requestProperties;
    private boolean requestBehaviourBanner;

    public ProfileAction() {
    }

    public ProfileAction(String userId, String requestOrigin) {
        super(userId);
        this.requestOrigin = requestOrigin;
    }

    @Override
    protected JsonElement createGraphObject() {
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("profile", "");
        if (requestProperties) {
            jsonObject.addProperty("user_attributes_dictionaries", "");
        }
        if (requestBehaviourBanner) {
            jsonObject.addProperty("behaviour_banner", "");
        }
        return jsonObject;
    }

    @Override
    public void onRequestCreate(RequestParams params, ServerSession session) {
        super.onRequestCreate(params, session);
        if (requestOrigin != null) {
            params.put("origin", requestOrigin);
        }
    }

    public void setRequestProperties(boolean requestProperties) {
        this.requestProperties = requestProperties;
    }

    public void setRequestBehaviourBanner(boolean requestBehaviourBanner) {
        this.requestBehaviourBanner = requestBehaviourBanner;
    }

    public String getRequestOrigin() {
        return requestOrigin;
    }

    public boolean isOwnProfileRequest() {
        return TextUtils.isEmpty(getUserId());
    }

    /**
     * True when the server sends the user back to the funnel first.
     */
    public boolean isRedirectFunnel() {
        return getResponse() != null && getResponse().getMeta() != null
                && REDIRECT_FUNNEL.equals(getResponse().getMeta().getRedirect());
    }
}
