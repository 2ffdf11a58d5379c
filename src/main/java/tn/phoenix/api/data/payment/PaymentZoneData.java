/*
 * Wraps the payment-zone response, which is the banner set plus the membership status; Gson
 * matches both to JSON keys by their field names.
 */
package tn.phoenix.api.data.payment;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class PaymentZoneData {

    @Expose
    private BehaviourBannerData behaviour_banner;

    @Expose
    private PaymentStatus payment_status;

    public BehaviourBannerData getBehaviourBanner() {
        return behaviour_banner;
    }

    public PaymentStatus getPaymentStatus() {
        return payment_status;
    }

    /**
     * Gson maps the exact strings Free Membership and Full Membership to these constants, and any
     * other string gives null.
     */
    public enum PaymentStatus {
        @SerializedName("Free Membership") FREE_MEMBERSHIP,
        @SerializedName("Full Membership") FULL_MEMBERSHIP
    }
}
