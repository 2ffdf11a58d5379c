/*
 * Holds one contact's name and its lists of phones and emails, all marked @Expose for the Gson
 * setup. The lists are stored by reference, not copied, so later changes to the caller's lists
 * show up in the card.
 */
package tn.phoenix.api.data;

import com.google.gson.annotations.Expose;

import java.util.List;

/**
 * A phone-book contact as uploaded by SendPhoneContactsAction.
 */
public class ContactVCard {

    @Expose
    private String name;
    @Expose
    private List<String> phones;
    @Expose
    private List<String> emails;

    public ContactVCard(String name, List<String> phones, List<String> emails) {
        this.name = name;
        this.phones = phones;
        this.emails = emails;
    }

    public String getName() {
        return name;
    }

    public List<String> getPhones() {
        return phones;
    }

    public List<String> getEmails() {
        return emails;
    }
}
