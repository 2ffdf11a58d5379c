package tn.phoenix.api.data;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.Date;

import tn.phoenix.api.data.payment.BehaviourBannerData;
import tn.phoenix.api.messages.ServerMessage;

/**
 * A private mail, as pushed on the socket or listed in a conversation. As a request it carries
 * only the page (limit and offset) of a conversation.
 */
public class MailMessage extends ServerMessage {

    @Expose
    private String id;
    @Expose
    private String subject;
    @Expose
    private String message;
    @Expose
    private String to;
    @Expose
    private User from;
    @Expose
    private Date time;
    /**
     * A wrapper, so a page request does not send it.
     */
    @Expose
    private Boolean isRead;
    @Expose
    @SerializedName("behaviour_banner")
    private BehaviourBannerData behaviourBanner;
    @Expose
    private Integer limit;
    @Expose
    private Integer offset;

    public MailMessage() {
    }

    public String getId() {
        return id;
    }

    public String getSubject() {
        return subject;
    }

    public String getMessage() {
        return message;
    }

    /**
     * The recipient's id; null means the current user.
     */
    public String getTo() {
        return to;
    }

    public User getFrom() {
        return from;
    }

    public Date getTime() {
        return time;
    }

    public boolean isRead() {
        return isRead != null && isRead;
    }

    public BehaviourBannerData getBehaviourBanners() {
        return behaviourBanner;
    }

    public void setLimit(int limit) {
        this.limit = limit;
    }

    public void setOffset(int offset) {
        this.offset = offset;
    }
}
