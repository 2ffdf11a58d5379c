/*
 * Sends the login and the password as two form parameters to the sign-in path; the session
 * argument is not read, so nothing here depends on a stored token.
 */
package tn.phoenix.api.actions;

import com.loopj.android.http.RequestParams;

import tn.phoenix.api.ServerSession;

/**
 * Signs in with an email, phone or login name and the password.
 */
public class LoginAction extends AuthAction {

    private final String login;
    private final String password;

    public LoginAction(String login, String password) {
        this.login = login;
        this.password = password;
    }

    @Override
    public void onRequestCreate(RequestParams params, ServerSession session) {
        // Both values are sent exactly as the caller gave them, with no trimming or checks.
        params.put("login", login);
        params.put("password", password);
    }

    @Override
    public String getUrl() {
        return "/site/login";
    }
}
