/*
 * Requests /reportProfile/show with a GET carrying the user id as parameter id, expecting
 * ReportUserReasonsData back. getUserId returns the same id, which lets a caller tie a response to
 * the user asked about.
 */
package tn.phoenix.api.actions.reportUser;

import com.loopj.android.http.RequestParams;

import tn.phoenix.api.ServerSession;
import tn.phoenix.api.actions.ServerAction;
import tn.phoenix.api.data.ServerResponse;
import tn.phoenix.api.data.reportUser.ReportUserReasonsData;

public class GetReportUserReasonsAction extends ServerAction<ServerResponse<ReportUserReasonsData>> {

    private String userId;

    public GetReportUserReasonsAction(String userId) {
        this.userId = userId;
    }

    @Override
    public String getUrl() {
        return "/reportProfile/show";
    }

    @Override
    public RequestType getType() {
        return RequestType.GET;
    }

    @Override
    public void onRequestCreate(RequestParams params, ServerSession session) {
        params.put("id", userId);
    }


    public String getUserId() {
        return userId;
    }
}
