/*
 * Posts a user id and the whole contact list to the contacts path, the list being turned into one
 * JSON array string by GsonConfig.getDefault() when the request is built.
 */
package tn.phoenix.api.actions;

import com.loopj.android.http.RequestParams;

import java.util.List;

import tn.phoenix.api.GsonConfig;
import tn.phoenix.api.ServerSession;
import tn.phoenix.api.data.ContactVCard;
import tn.phoenix.api.data.ServerResponse;

/**
 * Uploads the phone book, sent as one JSON string in "data".
 */
public class SendPhoneContactsAction extends ServerAction<ServerResponse> {

    private final String userId;
    private final List<ContactVCard> contacts;

    public SendPhoneContactsAction(String userId, List<ContactVCard> contacts) {
        this.userId = userId;
        this.contacts = contacts;
    }

    @Override
    public void onRequestCreate(RequestParams params, ServerSession session) {
        params.put("userId", userId);
        // An empty list still goes, as "[]". The list is held by reference and serialised only
        // here, so changes made to it before the request is built are included.
        params.put("data", GsonConfig.getDefault().toJson(contacts));
    }

    @Override
    public String getUrl() {
        return "/contacts/send";
    }
}
