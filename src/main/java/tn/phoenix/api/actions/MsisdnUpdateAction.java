/*
 * Requests a change of the account's phone number, confirmed with the account password.
 */
package tn.phoenix.api.actions;

import com.loopj.android.http.RequestParams;

import tn.phoenix.api.ServerSession;
import tn.phoenix.api.data.ServerResponse;

public class MsisdnUpdateAction extends ServerAction<ServerResponse> {

    /**
     * Phone number to set, sent as given without any formatting.
     */
    private final String msisdn;
    private final String password;

    public MsisdnUpdateAction(String msisdn, String password) {
        this.msisdn = msisdn;
        this.password = password;
    }

    @Override
    public String getUrl() {
        return "/account/requestMsisdnUpdate";
    }

    @Override
    public void onRequestCreate(RequestParams params, ServerSession session) {
        // Keys use the AccountMsisdnForm[...] bracket form, so both values arrive under one form
        // name on the server.
        params.put("AccountMsisdnForm[msisdn]", msisdn);
        params.put("AccountMsisdnForm[password]", password);
    }

}
