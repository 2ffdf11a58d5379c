package tn.phoenix.api.actions;

import tn.phoenix.api.data.ServerResponse;

/**
 * Base of the SMS chat and one-click payment calls. When the user has to pay first, the error's
 * description holds the payment url under "paymentUrl".
 */
public abstract class SmsAction extends ServerAction<ServerResponse> {

    /**
     * Where in the app the SMS dialog was opened.
     */
    public enum Place {
        AFTER_LOGIN, AFTER_PAYMENT, PROFILE, CHAT
    }
}
