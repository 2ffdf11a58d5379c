/*
 * Adds the email to the cancel-billing payload. super.fillProperties runs first, so the base
 * class's fields come before email. stage is assigned after super(password) returns, so it
 * replaces any value the base constructor left.
 */
package tn.phoenix.api.actions.cancelsubscription;

import com.google.gson.JsonObject;

/**
 * Cancel-billing request at stage checkEmail: the email proves the account.
 */
public class CheckEmailAction extends BaseCancelBillingAction {

    private final String email;

    public CheckEmailAction(String password, String email) {
        super(password);
        this.email = email;
        stage = "checkEmail";
    }

    @Override
    protected void fillProperties(JsonObject data) {
        super.fillProperties(data);
        data.addProperty("email", email);
    }

    public String getEmail() {
        return email;
    }
}
