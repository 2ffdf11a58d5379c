/*
 * Sends the stop-subscription request as one "data" form parameter holding a JSON object.
 * onRequestCreate builds that object through fillProperties, which subclasses can extend. The
 * constructor sets only password, so a subclass must set stage before the request is built.
 */
package tn.phoenix.api.actions.cancelsubscription;

import com.google.gson.JsonObject;
import com.loopj.android.http.RequestParams;

import tn.phoenix.api.ServerSession;
import tn.phoenix.api.actions.ServerAction;
import tn.phoenix.api.data.ServerResponse;
import tn.phoenix.api.data.cancelsubscription.CancelBillingSubscriptionData;

public class BaseCancelBillingAction extends
        ServerAction<ServerResponse<CancelBillingSubscriptionData>> {

    /**
     * Subclasses or setters fill these before onRequestCreate runs; stage and password are
     * required, while the answers may stay null.
     */
    protected String stage;
    protected String membershipAnswer;
    protected String userReasonAnswer;
    protected String password;

    public BaseCancelBillingAction(String password) {
        this.password = password;
    }

    public void setReasonId(String reasonId) {
        userReasonAnswer = reasonId;
    }

    @Override
    public String getUrl() {
        return "/billingHistory/stopSubscription";
    }

    @Override
    public void onRequestCreate(RequestParams params, ServerSession session) {
        JsonObject data = new JsonObject();
        fillProperties(data);
        params.put("data", data.toString());
    }

    protected void fillProperties(JsonObject data) {
        // The check runs when the request is built, so a subclass that never sets stage fails here
        // with IllegalArgumentException and no request is sent.
        if (password == null || stage == null) {
            throw new IllegalArgumentException(
                    "Insufficient data for cancel billing action");
        }

        data.addProperty("password", password);
        data.addProperty("stage", stage);
        data.addProperty("statusMembershipAnswer", membershipAnswer);
        if (userReasonAnswer != null) {
            data.addProperty("userReasonAnswer", userReasonAnswer);
        }
        data.addProperty("answerCustom", "");
    }

    public String getPassword() {
        return password;
    }
}
