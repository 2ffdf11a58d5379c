/*
 * Holds one notification's content and bookkeeping (id, type, read flag, time, sender, payload,
 * picture, push id), identifies it by id plus type, and orders notifications newest first. The
 * nested type enum carries an action string used to find a type from an incoming action, and a
 * string resource for the notification-center label. Both compareTo and DateComparator sort by
 * descending time, so either one puts the most recent entries at the front of a sorted list.
 */
package com.galbeto.sdk.model;

import android.graphics.Bitmap;

import com.galbeto.sdk.R;
import com.galbeto.sdk.util.Debug;

import java.util.Comparator;

public class NotificationData implements Comparable<NotificationData>{

    public enum NotificationType implements ResourceHolder {

        WINK, VISITOR, MAIL, CHAT,

        ASK_FOR_PHOTO, ASK_FOR_PHOTO_UPLOADED,

        SHOW_MAIL("mail"), SHOW_USER("view"), SHOW_WINK("wink"), SHOW_MATCHES("matches"), SHOW_ACTIVITIES("show_activities"),
        SHOW_SIGN_UP("show_sign_up"),

        SHOW_LOGIN("show_login");

        /**
         * Constants built with the no-argument constructor keep "undefined" as their action, so a
         * lookup by action only reaches them for the literal "undefined", and then always returns
         * WINK, the first of them in declaration order.
         */
        private String action = "undefined";

        private NotificationType(){

        }

        private NotificationType(String action){
            this.action = action;
        }

        public String getAction(){
            return action;
        }

        /**
         * Scans values() in declaration order and returns the first constant whose action equals
         * the argument; a null argument matches nothing because equals is called on the constant's
         * action. Unknown actions are logged and give null, which callers must check for.
         */
        public static NotificationType getTypeByAction(String action){
            NotificationType type = null;
            for(NotificationType current : NotificationType.values()){
                if(current.getAction().equals(action)){
                    type = current;
                    break;
                }
            }
            if(type == null){
                Debug.logD(NotificationData.class.getSimpleName(), "======> Received unknown notification action: " + action);
            }
            return type;
        }

        @Override
        public int getResource() {
            int resource;

            switch (this) {
                case WINK:
                    resource = R.string.notification_center_type_wink;
                    break;
                case VISITOR:
                    resource = R.string.notification_center_type_visitor;
                    break;
                case MAIL:
                    resource = R.string.notification_center_type_mail;
                    break;
                case ASK_FOR_PHOTO:
                case ASK_FOR_PHOTO_UPLOADED:
                    resource = R.string.notification_center_type_ask_for_photo;
                    break;
                default:
                    return 0;
            }

            return resource;
        }

    }

    private static final String TAG = NotificationData.class.getSimpleName();

    /**
     * Read by equals and hashCode, so it should not change while the object is held in a
     * hash-based collection.
     */
    public NotificationType type;

    private int id;
    private boolean isUnread;
    private long time;

    private String title;
    private String body;
    private User sender;
    private Object data;
    private Bitmap picture;
    private Object pendingObject;
    private String pushId;

    /**
     * The other constructors either delegate here or leave fields at their defaults, so id and
     * time stay 0 and isUnread false until they are set.
     */
    public NotificationData(int id, NotificationType type, String title, String body, User sender, Object data) {
        super();
        this.id = id;
        this.type = type;
        this.title = title;
        this.body = body;
        this.sender = sender;
        this.data = data;
    }

    /**
     * Leaves type null, and hashCode throws NullPointerException until type is assigned through
     * the public field.
     */
    public NotificationData(){
        super();
    }

    public NotificationData(NotificationType type){
        super();
        this.type = type;
    }

    public NotificationData(int id, NotificationType type, String title, String body) {
        this(id, type, title, body, null, null);
    }

    public NotificationData(int id, NotificationType type){
        this(id, type, null, null, null, null);
    }

    public NotificationType getType() {
        return type;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getBody() {
        return body;
    }

    public void setBody(String body) {
        this.body = body;
    }

    public User getSender() {
        return sender;
    }

    public void setSender(User sender) {
        this.sender = sender;
    }

    public Object getData() {
        return data;
    }

    public void setData(Object data) {
        this.data = data;
    }

    public Bitmap getPicture() {
        return picture;
    }

    public void setPicture(Bitmap picture) {
        this.picture = picture;
    }

    public Object getPendingObject() {
        return pendingObject;
    }

    public void setPendingObject(Object pendingObject) {
        this.pendingObject = pendingObject;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public void setIsUnread(boolean unread){
        isUnread = unread;
    }

    public boolean isUnread(){
        return isUnread;
    }

    public String getPushId(){
        return pushId;
    }

    public void setPushId(String pushId){
        this.pushId = pushId;
    }

    /**
     * Equal means the same runtime class, id and type; title, body, time and the other fields are
     * ignored, so an updated copy with the same id and type matches the old one.
     */
    @Override
    public boolean equals(Object other) {
        if (this == other)
            return true;
        if (other == null)
            return false;
        if (getClass() != other.getClass())
            return false;
        NotificationData otherData = (NotificationData) other;
        if (id != otherData.getId())
            return false;
        if (type != otherData.type)
            return false;
        return true;
    }

    /**
     * Combines id with the type's hash; for example, id 5 gives 5 + 3 * type.hashCode(), with int
     * overflow wrapping. Enum.hashCode is identity-based, so the value is stable only within one
     * process.
     */
    @Override
    public int hashCode() {
        final int prime = 3;
        return id + type.hashCode() * prime;
    }

    @Override
    public String toString(){
        return "NotificationData ["
                + "id=" + id + ", "
                + "type=" + type + ", "
                + "title=" + title + ", "
                + "sender=" + sender + "]";
    }

    /**
     * Larger time sorts first: comparing an object with time 200 to one with time 100 returns -1,
     * which gives newest-first order. Equal times return 0 even when equals is false.
     */
    @Override
    public int compareTo(NotificationData another) {
        if(another == null){
            throw new NullPointerException("Could not compare NotificationData to null");
        }
        if(time > another.getTime()){
            return -1;
        } else if (time < another.getTime()){
            return 1;
        } else {
            return 0;
        }
    }

    /**
     * Gives the same newest-first order as compareTo, but a null argument fails when getTime is
     * called on it instead of at an explicit check.
     */
    public static class DateComparator implements Comparator<NotificationData>{

        @Override
        public int compare(NotificationData lhs, NotificationData rhs) {
            if(rhs.getTime() > lhs.getTime()){
                return 1;
            } else if(lhs.getTime() > rhs.getTime()){
                return -1;
            } else {
                return 0;
            }
        }

    }

}
