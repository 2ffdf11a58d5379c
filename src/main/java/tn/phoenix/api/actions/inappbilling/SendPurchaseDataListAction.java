/*
 * Posts a batch of purchase records and their signatures to /pay/mobile with type google_repeats.
 * Both strings are stored at construction and are written into the request parameters only when
 * onRequestCreate runs, after the base class has added its own.
 */
package tn.phoenix.api.actions.inappbilling;

import com.loopj.android.http.RequestParams;

import tn.phoenix.api.ServerSession;
import tn.phoenix.api.actions.ServerAction;
import tn.phoenix.api.data.ServerResponse;

public class SendPurchaseDataListAction extends ServerAction<ServerResponse> {

    private String dataList;
    private String signatureList;

    public SendPurchaseDataListAction(String dataList, String signatureList) {
        this.dataList = dataList;
        this.signatureList = signatureList;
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

        // The type value separates this batch upload from the single-purchase request, type
        // google, sent to the same URL.
        params.put("type", "google_repeats");
        params.put("data_list", dataList);
        params.put("signature_list", signatureList);
    }

    @Override
    public boolean isSecure() {
        return true;
    }
}
