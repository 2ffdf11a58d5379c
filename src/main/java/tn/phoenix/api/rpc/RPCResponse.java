/*
 * Pairs an RPCResult with the numeric id of the call it answers, and both are exposed to Gson.
 */
package tn.phoenix.api.rpc;

import com.google.gson.annotations.Expose;

public class RPCResponse<T> {
    @Expose
    private RPCResult<T> result;
    @Expose
    private int id;

    public RPCResult<T> getResult() {
        return result;
    }

    public int getId() {
        return id;
    }
}
