/*
 * Builds a POST request to the ask-for endpoint that names a target user and an activity type.
 * Subclasses supply only the type through getActivityType, which onRequestCreate calls each time
 * the parameters are filled.
 */
package tn.phoenix.api.actions.askfor;

import com.loopj.android.http.RequestParams;

import tn.phoenix.api.ServerSession;
import tn.phoenix.api.actions.ServerAction;
import tn.phoenix.api.data.ServerResponse;
import tn.phoenix.api.data.askfor.AskForData;

public abstract class BaseAskForAction extends
        ServerAction<ServerResponse<AskForData>> {
    /**
     * Sent as toUserId; the constructor stores it without any check.
     */
    private String userId;

    public BaseAskForAction(String userId) {
        this.userId = userId;
    }

    @Override
    public String getUrl() {
        return "/activity/askFor/";
    }

    @Override
    public RequestType getType() {
        return RequestType.POST;
    }

    @Override
    public void onRequestCreate(RequestParams params, ServerSession session) {
        params.put("activityType", getActivityType());
        params.put("toUserId", userId);
    }

    protected abstract String getActivityType();
}
