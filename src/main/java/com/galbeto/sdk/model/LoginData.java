package com.galbeto.sdk.model;

import android.text.TextUtils;

/**
 * What the user logs in with: the login (screen name), the e-mail or phone, and the password.
 */
public class LoginData {

    private String login;
    private String emailOrPhone;
    private String password;

    public LoginData() {
    }

    public LoginData(String login, String emailOrPhone, String password) {
        this.login = login;
        this.emailOrPhone = emailOrPhone;
        this.password = password;
    }

    /**
     * A login and a password are both needed.
     */
    public boolean isValid() {
        return !TextUtils.isEmpty(login) && !TextUtils.isEmpty(password);
    }

    public String getLogin() {
        return login;
    }

    public void setLogin(String login) {
        this.login = login;
    }

    public String getEmailOrPhone() {
        return emailOrPhone;
    }

    public void setEmailOrPhone(String emailOrPhone) {
        this.emailOrPhone = emailOrPhone;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    @Override
    public String toString() {
        return "LoginData [login=" + login + ", emailOrPhone=" + emailOrPhone + "]";
    }
}
