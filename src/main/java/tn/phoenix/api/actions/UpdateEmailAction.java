/*
 * Posts the new email and the password to the email update request path.
 */
package tn.phoenix.api.actions;

import com.loopj.android.http.RequestParams;

import tn.phoenix.api.ServerSession;
import tn.phoenix.api.data.ServerResponse;

/**
 * Changes the sign-in email; keys as in MsisdnUpdateAction.
 */
public class UpdateEmailAction extends ServerAction<ServerResponse> {

    private final String email;
    private final String password;

    public UpdateEmailAction(String email, String password) {
        this.email = email;
        this.password = password;
    }

    @Override
    public void onRequestCreate(RequestParams params, ServerSession session) {
        // Both keys carry the AccountEmailForm prefix with the field name in brackets; the session
        // is not read.
        params.put("AccountEmailForm[email]", email);
        params.put("AccountEmailForm[password]", password);
    }

    @Override
    public String getUrl() {
        return "/account/requestEmailUpdate";
    }
}
