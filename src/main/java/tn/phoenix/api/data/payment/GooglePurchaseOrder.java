/*
 * Receives a Google purchase record through Gson, with each field matched to its JSON key by name;
 * of its seven fields, only the product id has a getter.
 */
package tn.phoenix.api.data.payment;

import com.google.gson.annotations.Expose;

public class GooglePurchaseOrder {

    @Expose
    private String orderId;

    @Expose
    private String packageName;

    @Expose
    private String productId;

    @Expose
    private long purchaseTime;

    @Expose
    private int purchaseState;

    @Expose
    private String developerPayload;

    @Expose
    private String purchaseToken;

    public String getProductId() {
        return productId;
    }
}
