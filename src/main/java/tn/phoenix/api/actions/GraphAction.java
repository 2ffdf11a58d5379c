package tn.phoenix.api.actions;

import android.text.TextUtils;

import com.google.gson.JsonElement;
import com.loopj.android.http.RequestParams;

import tn.phoenix.api.ServerSession;
import tn.phoenix.api.data.ServerResponse;

/**
 * A query on "/graph": the subclass names what it wants in the graph object, and the response data
 * has the same keys. The user id, when set, selects whose data is read.
 */
public abstract class GraphAction<T extends ServerResponse> extends ServerAction<T> {

    private String userId;

    public GraphAction() {
    }

    public GraphAction(String userId) {
        this.userId = userId;
    }

    @Override
    public String getUrl() {
        return "/graph";
    }

    @Override
    public void onRequestCreate(RequestParams params, ServerSession session) {
        params.put("graph", createGraphObject().toString());
        if (!TextUtils.isEmpty(userId)) {
            params.put("userId", userId);
        }
    }

    protected abstract JsonElement createGraphObject();

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }
}
