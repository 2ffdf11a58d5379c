/*
 * Posts a password change: the two passwords are stored as given and put into two form keys when
 * the request is built, with no checking or transformation in this class.
 */
package tn.phoenix.api.actions;

import com.loopj.android.http.RequestParams;

import tn.phoenix.api.ServerSession;
import tn.phoenix.api.data.ServerResponse;

/**
 * Changes the password; the old one proves the user.
 */
public class UpdatePasswordAction extends ServerAction<ServerResponse> {

    private final String oldPassword;
    private final String newPassword;

    public UpdatePasswordAction(String oldPassword, String newPassword) {
        this.oldPassword = oldPassword;
        this.newPassword = newPassword;
    }

    @Override
    public void onRequestCreate(RequestParams params, ServerSession session) {
        // Both keys share the ChangePasswordForm[...] prefix, the bracketed form-array style of
        // field naming, so the values keep their positions under one form name.
        params.put("ChangePasswordForm[oldPassword]", oldPassword);
        params.put("ChangePasswordForm[newPassword]", newPassword);
    }

    @Override
    public String getUrl() {
        return "/account/changePassword";
    }
}
