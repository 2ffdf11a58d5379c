/*
 * Posts the other user's id to the SMS start-chat path; the session is not read.
 */
package tn.phoenix.api.actions;

import com.loopj.android.http.RequestParams;

import tn.phoenix.api.ServerSession;

/**
 * Opens an SMS chat with a user.
 */
public class StartSmsChatAction extends SmsAction {

    private final String userId;

    public StartSmsChatAction(String userId) {
        this.userId = userId;
    }

    @Override
    public String getUrl() {
        return "/sms/startChat";
    }

    @Override
    public void onRequestCreate(RequestParams params, ServerSession session) {
        // userId is the chat partner, set once in the constructor.
        params.put("userId", userId);
    }
}
