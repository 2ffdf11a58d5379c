/*
 * Groups billing history parsed from JSON: past payments, a status object with a type,
 * subscriptions, and a flag read from the key NeedCancelHelpBtn. The three nested classes hold
 * only exposed fields and getters. Several fields take JSON keys different from their names; for
 * those, renaming the Java field is harmless, but changing the annotation value changes which key
 * is read.
 */
package tn.phoenix.api.data;

import android.text.Html;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class BillingHistoryData {

    @Expose
    private List<PaymentHistoryItem> paymentsHistory;

    @Expose
    private PaymentHistoryStatus paymentStatus;

    @Expose
    private List<PaymentSubscriptionsInfo> subscriptions;

    @Expose
    @SerializedName("NeedCancelHelpBtn")
    private boolean needShowCancelButton;

    public List<PaymentHistoryItem> getPaymentHistory() {
        return paymentsHistory;
    }

    public PaymentHistoryStatus getPaymentStatus() {
        return paymentStatus;
    }

    public List<PaymentSubscriptionsInfo> getSubscriptions() {
        return subscriptions;
    }

    public boolean isNeedShowCancelButton() {
        return needShowCancelButton;
    }

    public class PaymentHistoryItem {
        @Expose
        @SerializedName("paid")
        private String paymentDesc;

        @Expose
        private String amount;

        @Expose
        @SerializedName("add_date")
        private String addDate;

        @Expose
        private String status;

        @Expose
        private String processed;

        public String getPaymentDesc() {
            return paymentDesc;
        }

        /**
         * amount arrives as HTML and is converted to plain text on every call; for example
         * "&euro;10" becomes "€10".
         */
        public String getAmount() {
            return Html.fromHtml(amount).toString();
        }

        public String getStatus() {
            return status;
        }

        public String getAddDate() {
            return addDate;
        }

        public String getProcessed() {
            return processed;
        }
    }

    public class PaymentHistoryStatus {
        @Expose
        private String type;

        public String getType() {
            return type;
        }
    }

    public class PaymentSubscriptionsInfo {
        @Expose
        @SerializedName("order_to_repeat")
        private String orderId;

        @Expose
        private String product;

        @Expose
        @SerializedName("repeat_at")
        private String repeatAt;

        @Expose
        private boolean active;

        public String getRepeatAt() {
            return repeatAt;
        }

        public boolean isActive() {
            return active;
        }

        public String getProduct() {
            return product;
        }

        public String getOrderId() {
            return orderId;
        }
    }
}
