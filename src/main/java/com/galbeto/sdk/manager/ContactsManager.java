package com.galbeto.sdk.manager;

import android.database.Cursor;
import android.os.Handler;
import android.os.Looper;
import android.provider.ContactsContract;

import com.galbeto.sdk.DatingApplication;
import com.galbeto.sdk.util.Debug;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import tn.phoenix.api.data.ContactVCard;

/**
 * Sends the phone's contacts (names with their phone numbers and e-mails) to the server once per
 * user.
 */
public class ContactsManager {

    private static final String TAG = "ContactsManager";

    private static ContactsManager instance;

    private final DatingApplication application;
    private final Handler uiHandler = new Handler(Looper.getMainLooper());

    private ContactsManager(DatingApplication application) {
        this.application = application;
    }

    public static ContactsManager getInstance(DatingApplication application) {
        if (instance == null) {
            instance = new ContactsManager(application);
        }
        return instance;
    }

    public boolean needSendContacts() {
        return !application.getPreferenceManager().isContactsWereSent();
    }

    /**
     * Reads the contacts off the main thread, then sends them and marks them sent. Without
     * permission to read contacts nothing is sent, and the next login tries again.
     */
    public void requestSendContacts() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                final List<ContactVCard> contacts;
                try {
                    contacts = readContacts();
                } catch (SecurityException e) {
                    Debug.logW(TAG, "No permission to read contacts");
                    return;
                }
                uiHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        application.getNetworkManager().requestSendContacts(contacts);
                        application.getPreferenceManager().setContactsWereSent();
                    }
                });
            }
        }, TAG).start();
    }

    private List<ContactVCard> readContacts() {
        Map<Long, String> names = new LinkedHashMap<Long, String>();
        Map<Long, List<String>> phones = new LinkedHashMap<Long, List<String>>();
        Map<Long, List<String>> emails = new LinkedHashMap<Long, List<String>>();
        String phoneType = ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE;
        String emailType = ContactsContract.CommonDataKinds.Email.CONTENT_ITEM_TYPE;
        Cursor cursor = application.getContentResolver().query(ContactsContract.Data.CONTENT_URI,
                new String[] { ContactsContract.Data.CONTACT_ID, ContactsContract.Data.DISPLAY_NAME,
                        ContactsContract.Data.MIMETYPE, ContactsContract.Data.DATA1 },
                ContactsContract.Data.MIMETYPE + "=? OR " + ContactsContract.Data.MIMETYPE + "=?",
                new String[] { phoneType, emailType }, null);
        if (cursor != null) {
            try {
                while (cursor.moveToNext()) {
                    long contactId = cursor.getLong(0);
                    names.put(contactId, cursor.getString(1));
                    Map<Long, List<String>> target = phoneType.equals(cursor.getString(2)) ? phones : emails;
                    List<String> values = target.get(contactId);
                    if (values == null) {
                        values = new ArrayList<String>();
                        target.put(contactId, values);
                    }
                    values.add(cursor.getString(3));
                }
            } finally {
                cursor.close();
            }
        }
        List<ContactVCard> contacts = new ArrayList<ContactVCard>(names.size());
        for (Map.Entry<Long, String> contact : names.entrySet()) {
            Long id = contact.getKey();
            List<String> contactPhones = phones.get(id);
            List<String> contactEmails = emails.get(id);
            contacts.add(new ContactVCard(contact.getValue(),
                    contactPhones == null ? new ArrayList<String>() : contactPhones,
                    contactEmails == null ? new ArrayList<String>() : contactEmails));
        }
        return contacts;
    }
}
