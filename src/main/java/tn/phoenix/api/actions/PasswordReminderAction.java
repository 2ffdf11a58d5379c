/*
 * Asks the server to send a password reminder for the given email address.
 */
package tn.phoenix.api.actions;

import com.loopj.android.http.RequestParams;

import tn.phoenix.api.ServerSession;
import tn.phoenix.api.data.PasswordReminder;
import tn.phoenix.api.data.ServerResponse;

public class PasswordReminderAction extends ServerAction<ServerResponse<PasswordReminder>> {

    private final String email;

    public PasswordReminderAction(String email) {
        this.email = email;
    }

    @Override
    public String getUrl() {
        return "/account/remindPassword";
    }

    @Override
    public void onRequestCreate(RequestParams params, ServerSession session) {
        // The email is put under RecoveryForm[email] before the base class's request setup runs,
        // which keeps that order of steps.
        params.put("RecoveryForm[email]", email);
        super.onRequestCreate(params, session);
    }

}
