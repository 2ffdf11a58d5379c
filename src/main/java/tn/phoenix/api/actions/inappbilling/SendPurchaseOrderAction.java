/*
 * Posts one purchase record and its signature to /pay/mobile with type google, the single-item
 * counterpart of the batch upload that uses type google_repeats. The order field is never sent in
 * the request; it is only held and read through its setter and getter.
 */
package tn.phoenix.api.actions.inappbilling;

import com.loopj.android.http.RequestParams;

import tn.phoenix.api.ServerSession;
import tn.phoenix.api.actions.ServerAction;
import tn.phoenix.api.data.ServerResponse;
import tn.phoenix.api.data.payment.GooglePurchaseOrder;

public class SendPurchaseOrderAction extends ServerAction<ServerResponse> {

    private String purchaseData;
    private String signatureData;
    private GooglePurchaseOrder order;

    public SendPurchaseOrderAction(String purchaseData, String signatureData) {
        this.purchaseData = purchaseData;
        this.signatureData = signatureData;
    }

    @Override
    public String getUrl() {
        return "/pay/mobile";
    }

    @Override
    public RequestType getType() {
        return RequestType.POST;
    }

    @Override
    public void onRequestCreate(RequestParams params, ServerSession session) {
        super.onRequestCreate(params, session);

        // Parameter names here are the singular data and signature, unlike data_list and
        // signature_list in the batch request.
        params.put("type", "google");
        params.put("data", purchaseData);
        params.put("signature", signatureData);
    }

    public GooglePurchaseOrder getOrder() {
        return order;
    }

    public void setOrder(GooglePurchaseOrder order) {
        this.order = order;
    }

    @Override
    public boolean isSecure() {
        return true;
    }
}
