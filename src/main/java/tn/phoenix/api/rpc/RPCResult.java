package tn.phoenix.api.rpc;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import tn.phoenix.api.data.payment.BehaviourBannerData;

/**
 * The "result" of an RPC reply. data is filled by RPCResultDeserializer with the type the action
 * asks for.
 */
public class RPCResult<T> {

    public enum Status {
        @SerializedName("success") SUCCESS,
        @SerializedName("error") ERROR
    }

    @Expose
    private Status status;

    private T data;

    @Expose
    @SerializedName("behaviour_banner")
    private BehaviourBannerData behaviourBanner;

    public RPCResult() {
    }

    public Status getStatus() {
        return status;
    }

    public void setStatus(Status status) {
        this.status = status;
    }

    public T getData() {
        return data;
    }

    public void setData(T data) {
        this.data = data;
    }

    public BehaviourBannerData getBehaviourBanner() {
        return behaviourBanner;
    }
}
