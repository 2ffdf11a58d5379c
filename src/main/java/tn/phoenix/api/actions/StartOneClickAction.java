package tn.phoenix.api.actions;

/**
 * Starts the one-click payment by SMS.
 */
public class StartOneClickAction extends SmsAction {

    @Override
    public String getUrl() {
        return "/sms/oneClick";
    }
}
