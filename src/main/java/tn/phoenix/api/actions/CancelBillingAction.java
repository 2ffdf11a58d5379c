/*
 * Calls /cancel with no parameters and reads the reply as billing-cancellation data.
 */
package tn.phoenix.api.actions;

import tn.phoenix.api.data.CancelBillingData;
import tn.phoenix.api.data.ServerResponse;

public class CancelBillingAction extends ServerAction<ServerResponse<CancelBillingData>> {

    @Override
    public String getUrl() {
        return "/cancel";
    }

}
