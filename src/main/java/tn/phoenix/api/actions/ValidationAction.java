/*
 * Builds a registration validation request. The scenario is fixed in the constructor, while email
 * and password come through setters that must be called before the request is created.
 * EMAIL_PASSWORD is the only scenario, and its constant name is what gets sent.
 */
package tn.phoenix.api.actions;

import com.loopj.android.http.RequestParams;

import tn.phoenix.api.ServerSession;
import tn.phoenix.api.data.ServerResponse;

/**
 * Checks registration fields before the account is created.
 */
public class ValidationAction extends ServerAction<ServerResponse> {

    public enum ValidationScenario {
        EMAIL_PASSWORD
    }

    private final ValidationScenario scenario;
    /**
     * Not final: these are filled by the setters and stay null if a setter is not called before
     * onRequestCreate.
     */
    private String email;
    private String password;

    public ValidationAction(ValidationScenario scenario) {
        this.scenario = scenario;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    @Override
    public void onRequestCreate(RequestParams params, ServerSession session) {
        // The scenario travels as its constant name, so renaming EMAIL_PASSWORD changes the value
        // the server receives.
        params.put("scenario", scenario.name());
        params.put("email", email);
        params.put("password", password);
    }

    @Override
    public String getUrl() {
        return "/site/validate";
    }
}
