package tn.phoenix.api.actions;

import com.loopj.android.http.RequestParams;

import tn.phoenix.api.ServerSession;
import tn.phoenix.api.data.ServerResponse;

/**
 * One HTTP call: PhoenixAPI sends getUrl() with the params that onRequestCreate puts, parses the
 * body into T and hands the action to the subscribers of its class.
 */
public abstract class ServerAction<T extends ServerResponse> {

    public enum RequestType {
        GET, POST
    }

    private RequestType type = RequestType.POST;
    private T response;
    private Throwable exception;
    private Object tag;

    public abstract String getUrl();

    public RequestType getType() {
        return type;
    }

    public void setType(RequestType type) {
        this.type = type;
    }

    /**
     * Puts the request parameters; the base adds none.
     */
    public void onRequestCreate(RequestParams params, ServerSession session) {
    }

    /**
     * Called after the response is set, before the action is delivered.
     */
    public void onResponseReceived(ServerResponse.Status status) {
    }

    public T getResponse() {
        return response;
    }

    public void setResponse(T response) {
        this.response = response;
    }

    /**
     * Set only when the call failed in transport or the body could not be parsed; a server error
     * leaves it null.
     */
    public Throwable getException() {
        return exception;
    }

    public void setException(Throwable exception) {
        this.exception = exception;
    }

    public boolean isSuccess() {
        return exception == null && response != null
                && response.getStatus() == ServerResponse.Status.SUCCESS;
    }

    public Object getTag() {
        return tag;
    }

    public void setTag(Object tag) {
        this.tag = tag;
    }

    public boolean isSecure() {
        return false;
    }
}
