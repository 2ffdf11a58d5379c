/*
 * Sends one of three report operations about a user to /reportProfile/send, packed as a JSON
 * string in a single data parameter. The constructor is private, so instances come only from the
 * static factories, and each factory picks the ReportActions value whose name goes out as the
 * action field, for example
 * {"candidateId":"42","reasonId":"3","message":"spam","action":"addUserComplaint"}.
 */
package tn.phoenix.api.actions.reportUser;

import com.google.gson.JsonObject;
import com.loopj.android.http.RequestParams;

import tn.phoenix.api.ServerSession;
import tn.phoenix.api.actions.ServerAction;
import tn.phoenix.api.data.ServerResponse;
import tn.phoenix.api.data.reportUser.ReportUserReasonsData;

public class ReportUserAction extends ServerAction<ServerResponse<ReportUserReasonsData>> {

    private String userId;
    private String reasonId;
    private String customReason;
    private ReportActions actionType;


    private ReportUserAction(String userId) {
        this.userId = userId;
    }

    public static ReportUserAction createReportUserAction(String userId, String reasonId, String customReason) {
        ReportUserAction action = new ReportUserAction(userId);
        action.reasonId = reasonId;
        action.customReason = customReason;
        action.actionType = ReportActions.ADD;

        return action;
    }

    public static ReportUserAction createChangeReportUserReasonAction(String userId, String reasonId, String customReason) {
        // Builds a full add request first and then overwrites only actionType, so both kinds carry
        // the same id, reason and message fields.
        ReportUserAction action = createReportUserAction(userId, reasonId, customReason);
        action.actionType = ReportActions.CHANGE;

        return action;
    }

    public static ReportUserAction createCancelReportUserAction(String userId) {
        // reasonId and customReason stay null here; addProperty stores a null string as JSON null,
        // so those keys are still sent.
        ReportUserAction action = new ReportUserAction(userId);
        action.actionType = ReportActions.CANCEL;

        return action;
    }

    @Override
    public String getUrl() {
        return "/reportProfile/send";
    }

    @Override
    public void onRequestCreate(RequestParams params, ServerSession session) {
        JsonObject data = new JsonObject();
        data.addProperty("candidateId", userId);
        data.addProperty("reasonId", reasonId);
        data.addProperty("message", customReason);
        data.addProperty("action", actionType.actionName);

        params.put("data", data.toString());
    }

    enum ReportActions {
        ADD("addUserComplaint"),
        CHANGE("changeReasonId"),
        CANCEL("cancelScammerCandidate");

        String actionName;

        ReportActions(String actionName) {
            this.actionName = actionName;
        }
    }
}
