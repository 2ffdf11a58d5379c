package tn.phoenix.api.actions.cancelsubscription;

import com.google.gson.JsonObject;

/**
 * Cancel-billing request at stage checkCode: the code the user got for the order.
 */
public class CheckCancelCodeAction extends BaseCancelBillingAction {

    private final String code;
    private final String orderId;

    public CheckCancelCodeAction(String password, String code, String orderId) {
        super(password);
        this.code = code;
        this.orderId = orderId;
        stage = "checkCode";
    }

    @Override
    protected void fillProperties(JsonObject data) {
        super.fillProperties(data);
        data.addProperty("code", code);
        data.addProperty("orderId", orderId);
    }
}
