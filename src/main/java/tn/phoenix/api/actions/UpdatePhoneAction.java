/*
 * Registers a phone number for SMS through SmsAction, sending the new number and the Place
 * constant's name, plus the previous number only when one was given.
 */
package tn.phoenix.api.actions;

import com.loopj.android.http.RequestParams;

import tn.phoenix.api.ServerSession;

/**
 * Sets the phone number used for SMS chat.
 */
public class UpdatePhoneAction extends SmsAction {

    private final String oldPhone;
    private final String newPhone;
    private final Place place;

    public UpdatePhoneAction(String oldPhone, String newPhone, Place place) {
        this.oldPhone = oldPhone;
        this.newPhone = newPhone;
        this.place = place;
    }

    @Override
    public String getUrl() {
        return "/sms/updatePhone";
    }

    @Override
    public void onRequestCreate(RequestParams params, ServerSession session) {
        // When oldPhone is null, the key is left out entirely rather than sent empty.
        if (oldPhone != null) {
            params.put("oldPhone", oldPhone);
        }
        params.put("newPhone", newPhone);
        // Precondition: place must not be null, because name() is called on it unconditionally.
        params.put("place", place.name());
    }
}
