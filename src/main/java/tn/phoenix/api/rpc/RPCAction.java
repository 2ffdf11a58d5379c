/*
 * Base for socket RPC calls. A subclass supplies the method and params, and the id comes either
 * from the three-argument constructor or later through setId. Around the call, a caller can record
 * requestStartTime and store the parsed reply with setResponse; isSuccess then reads that reply.
 * tag is free for callers to use.
 */
package tn.phoenix.api.rpc;

import com.google.gson.JsonElement;
import com.google.gson.annotations.Expose;

/**
 * One call over the socket's "rpc" channel. Only id, method and params are sent; the reply with
 * the same id is parsed into T.
 */
public abstract class RPCAction<T extends RPCResponse> {

    /**
     * Stays 0 when the two-argument constructor is used, until setId is called.
     */
    @Expose
    private int id;
    @Expose
    private String method;
    @Expose
    private JsonElement params;

    /**
     * Client-side bookkeeping only: the start time uses whatever unit the caller stores, response
     * is the parsed reply, and tag is a caller-owned marker.
     */
    private long requestStartTime;
    private T response;
    private Object tag;

    protected RPCAction(String method, JsonElement params) {
        this.method = method;
        this.params = params;
    }

    protected RPCAction(int id, String method, JsonElement params) {
        this(method, params);
        this.id = id;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getMethod() {
        return method;
    }

    public long getRequestStartTime() {
        return requestStartTime;
    }

    public void setRequestStartTime(long requestStartTime) {
        this.requestStartTime = requestStartTime;
    }

    public T getResponse() {
        return response;
    }

    public void setResponse(T response) {
        this.response = response;
    }

    /**
     * Returns false until a response is set, and also when the result is missing or its status is
     * ERROR or unset; only an explicit SUCCESS counts.
     */
    public boolean isSuccess() {
        return response != null && response.getResult() != null
                && response.getResult().getStatus() == RPCResult.Status.SUCCESS;
    }

    public Object getTag() {
        return tag;
    }

    public void setTag(Object tag) {
        this.tag = tag;
    }
}
