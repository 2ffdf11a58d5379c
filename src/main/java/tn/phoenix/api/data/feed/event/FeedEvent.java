/*
 * Models one feed event: its id, type, creation date, like, pin and comment counts, and isLiked
 * and isPinned flags. The counts and flags have setters, so they can be changed in place after
 * parsing. The attach field has no @Expose and is typed Object; it is set through setAttach.
 */
package tn.phoenix.api.data.feed.event;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.Date;

public class FeedEvent {

    /**
     * The same strings as the SerializedName values of UPLOAD_PHOTO, UPDATE_STATUS and
     * SHARED_PINBOARD below, so raw type ids can be checked against them.
     */
    public static final String UPDATE_STATUS_KEY = "4";
    public static final String UPLOAD_PHOTO_KEY = "3";
    public static final String SHARE_PIN_BOARD_KEY = "7";

    @Expose
    private int countComments;
    @Expose
    private int countLikes;
    @Expose
    private int countPins;
    @Expose
    private String id;
    @Expose
    private boolean isLiked;
    @Expose
    private boolean isPinned;
    /**
     * Parsed from the typeId JSON value through the SerializedName strings of ActivityType, e.g.
     * "4" becomes UPDATE_STATUS; getActivityType returns it.
     */
    @Expose
    private ActivityType typeId;
    /**
     * Read from the dateCreate key, as in BaseFeedAction, but with no fallback, so getDate can
     * return null.
     */
    @Expose
    @SerializedName("dateCreate")
    private Date date;

    private Object attach;

    public void setAttach(Object attach) {
        this.attach = attach;
    }

	public Object getAttach() {
		return attach;
	}

    public String getId() {
        return id;
    }

    public ActivityType getActivityType() {
        return typeId;
    }

    public Date getDate() {
        return date;
    }

    public int getCountComments() {
        return countComments;
    }

    public int getCountLikes() {
        return countLikes;
    }

    public int getCountPins() {
        return countPins;
    }

    public boolean isLiked() {
        return isLiked;
    }

    public void setLiked(boolean isLiked) {
        this.isLiked = isLiked;
    }

    public boolean isPinned() {
        return isPinned;
    }

    public void setPinned(boolean isPinned) {
        this.isPinned = isPinned;
    }

    public void setCountComments(int countComments) {
        this.countComments = countComments;
    }

    public void setCountLikes(int countLikes) {
        this.countLikes = countLikes;
    }

    public void setCountPins(int countPins) {
        this.countPins = countPins;
    }

    /**
     * Feed event types, keyed by the numeric strings sent as typeId.
     */
    public enum ActivityType {
        @SerializedName("1")
        USER_ONLINE,
        @SerializedName("2")
        USER_REGISTERED,
        @SerializedName(UPLOAD_PHOTO_KEY)
        UPLOAD_PHOTO,
        @SerializedName(UPDATE_STATUS_KEY)
        UPDATE_STATUS,
        @SerializedName(SHARE_PIN_BOARD_KEY)
        SHARED_PINBOARD
    }
}
