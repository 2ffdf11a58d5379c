/*
 * Fetches the billing history from /billingHistory without adding any request parameters.
 */
package tn.phoenix.api.actions;

import tn.phoenix.api.data.BillingHistoryData;
import tn.phoenix.api.data.ServerResponse;

public class BillingHistoryAction extends ServerAction<ServerResponse<BillingHistoryData>> {

    @Override
    public String getUrl() {
        return "/billingHistory";
    }

}
