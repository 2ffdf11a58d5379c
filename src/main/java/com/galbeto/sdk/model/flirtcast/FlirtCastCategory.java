/*
 * Groups a category's messages and tracks which one is selected. The first message added is
 * selected automatically, so the id and text getters work once the category holds a message.
 */
package com.galbeto.sdk.model.flirtcast;

import java.util.ArrayList;
import java.util.List;

public class FlirtCastCategory {
    private List<FlirrtCastMessage> messages = new ArrayList<FlirrtCastMessage>();
    private String categoryId;
    private FlirrtCastMessage selectedMessage;
    private String categoryName;
    
    public FlirtCastCategory(String categoryId, String categoryName) {
        this.categoryId = categoryId;
        this.categoryName = categoryName;
    }
    
    public String getCategoryId() {
        return categoryId;
    }
    
    public String getCategoryName() {
        return categoryName;
    }
    
    public void addMessageToCategory(String messageId, String message) {
        messages.add(new FlirrtCastMessage(messageId, message));
        
        // Selecting on the first add only; later adds leave the current selection alone.
        if (messages.size() == 1) {
            setSelectedMessage(0);
        }
    }
    
    public String getMessageText() {
        // Throws NullPointerException if no message has been added yet, since selectedMessage is
        // still null.
        return selectedMessage.message;
    }
    
    public void setSelectedMessage(int position) {
        // The guard skips only an empty list; a position outside 0..size-1 still throws
        // IndexOutOfBoundsException from List.get.
        if (messages.size() >= 1) {
            selectedMessage = messages.get(position);
        }
    }
    
    public String getMessageId() {
        return selectedMessage.id;
    }
    
    @Override
    public String toString() {
        return getCategoryName();
    }
    
    class FlirrtCastMessage {
        public final String id;
        public final String message;
        
        public FlirrtCastMessage(String id, String message) {
            this.id = id;
            this.message = message;
        }
        
        @Override
        public String toString() {
            return message;
        }
    }
}
