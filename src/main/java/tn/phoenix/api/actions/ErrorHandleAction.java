/*
 * Reports a client-side error to /site/errorHandler with a fixed platform tag plus the error text
 * and extra data given by the caller.
 */
package tn.phoenix.api.actions;

import com.loopj.android.http.RequestParams;

import tn.phoenix.api.ServerSession;
import tn.phoenix.api.data.ServerResponse;

public class ErrorHandleAction extends ServerAction<ServerResponse> {


    private String error;
    private String data;

    public ErrorHandleAction(String error, String data) {
        this.error = error;
        this.data = data;
    }


    @Override
    public String getUrl() {
        return "/site/errorHandler";
    }

    @Override
    public void onRequestCreate(RequestParams params, ServerSession session) {
        // The type is always android, so the server can tell these reports apart by platform.
        params.put("type", "android");
        params.put("error", error);
        params.put("data", data);
    }
}
