/*
 * Raw-typed RPCAction that passes any method name and JSON parameters straight through, with or
 * without an explicit id.
 */
package tn.phoenix.api.rpc;

import com.google.gson.JsonElement;

public class RPCObjectAction extends RPCAction {

    public RPCObjectAction(int id, String method, JsonElement params) {
        super(id, method, params);
    }

    public RPCObjectAction(String method, JsonElement params) {
        super(method, params);
    }

    /**
     * Only delegates, returning a raw RPCResponse with no result type fixed.
     */
    @Override
    public RPCResponse getResponse() {
        return super.getResponse();
    }
}
