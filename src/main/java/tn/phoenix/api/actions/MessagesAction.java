/*
 * Fetches a page of mail messages through the graph mechanism, with a page size of 20 and an
 * offset set by the caller. The request is a Gson tree of a MailMessage wrapped under a messages
 * key, using one shared Gson that is created lazily.
 */
package tn.phoenix.api.actions;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.annotations.Expose;

import tn.phoenix.api.GsonConfig;
import tn.phoenix.api.data.MailMessage;
import tn.phoenix.api.data.Profile;
import tn.phoenix.api.data.ServerResponse;

public class MessagesAction extends GraphAction<ServerResponse<Profile>> {

    private static Gson gson;
    /**
     * Page size sent as the limit of every request.
     */
    public static final int MESSAGES_LIMIT = 20;
    /**
     * Zero until setMessagesOffset is called, which gives the first page.
     */
    private int offset;

    public static Gson getGson() {
        if (gson == null) {
            gson = GsonConfig.createGson();
        }
        return gson;
    }

    @Override
    protected JsonElement createGraphObject() {
        MailMessage message = new MailMessage();
        message.setLimit(MESSAGES_LIMIT);
        message.setOffset(offset);
        // The wrapper makes the tree look like {"messages":{...}}, with the limit and offset
        // inside.
        JsonElement json = getGson().toJsonTree(new RequestMessagesData(message));
        return json;
    }

    public void setMessagesOffset(int messagesOffset) {
        this.offset = messagesOffset;
    }

    public int getOffset() {
        return offset;
    }

    /**
     * Inner wrapper that exists only to set the messages key name in the JSON.
     */
    public class RequestMessagesData {

        @Expose
        public MailMessage messages;

        public RequestMessagesData(MailMessage message) {
            this.messages = message;
        }
    }

}
