/*
 * Caches mail messages in messages_cache, keyed by message id, with sender, recipient, folder,
 * type, text, time, flags and a mail session id. Reads are limited to mails involving the current
 * user. The session queries pick the mails exchanged with one other user in a given session,
 * usually the highest; removeOldSessionMails keeps that session and deletes lower ones. When the
 * mail manager already holds a MailMessage for an id, parsing fills in that same object from the
 * row.
 */
package com.galbeto.sdk.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.galbeto.sdk.DatingApplication;
import com.galbeto.sdk.model.MailMessage;
import com.galbeto.sdk.model.User;

import java.util.List;

public class MessagesDAO extends BasicDAO<MailMessage> {

    static final String TABLE_NAME = "messages_cache";
    static final String CREATE_STATEMENT = "CREATE TABLE IF NOT EXISTS " + TABLE_NAME + " ( id TEXT PRIMARY KEY,from_id TEXT,to_id TEXT,folder_name TEXT,type TEXT," +
            "subject TEXT,body TEXT,time INTEGER,unread INTEGER,from_admin INTEGER, session_id INTEGER, can_be_read INTEGER DEFAULT 1 )";

    private DatingApplication application;

    public MessagesDAO(SQLiteDatabase db, Context context) {
        super(db, TABLE_NAME);
        application = (DatingApplication) context.getApplicationContext();
    }

    @Override
    protected ContentValues createValues(MailMessage item) {
        ContentValues item_values = null;
        // A message without an id is skipped by the base class through this null. Since id is the
        // key, storing the same id again replaces its row.
        if (item.getId() != null) {
            item_values = new ContentValues();
            item_values.put("id", item.getId());
            item_values.put("from_id", item.getSender().getId());
            item_values.put("to_id", item.getRecipient().getId());
            // Folder and type are saved as enum ordinals and read back by indexing values(), so
            // reordering or removing enum constants changes what stored rows mean.
            item_values.put("folder_name", item.getFolder().ordinal());
            item_values.put("type", item.getType().ordinal());
            item_values.put("subject", item.getSubject());
            item_values.put("body", item.getBody());
            item_values.put("time", item.getTime());
            item_values.put("unread", item.isUnread());
            item_values.put("from_admin", item.isFromAdmin());
            // The session id comes from the preference manager at write time, not from the
            // message, so updateItem also stamps a message with the current session.
            item_values.put("session_id", application.getPreferenceManager().getMailSessionId());
            item_values.put("can_be_read", item.isCanBeRead());
        }
        return item_values;
    }

    @Override
    protected MailMessage parseValues(ContentValues values) {
        String id = values.getAsString("id");
        // The manager's object is reused and overwritten field by field, so anyone holding it sees
        // the values from the row.
        MailMessage m = application.getMailManager().getItemById(id);
        if (m == null) {
            // mail isn't known to the mail manager
            m = new MailMessage();
        }
        m.setId(id);
        m.setSender(new User(values.getAsString("from_id")));
        m.setRecipient(new User(values.getAsString("to_id")));
        m.setFolder(MailMessage.MailFolder.values()[values.getAsInteger("folder_name")]);
        m.setType(MailMessage.MailType.values()[values.getAsInteger("type")]);
        m.setSubject(values.getAsString("subject"));
        m.setBody(values.getAsString("body"));
        m.setTime(values.getAsLong("time"));
        m.setUnread(values.getAsInteger("unread") > 0);
        m.setFromAdmin(values.getAsInteger("from_admin") > 0);
        m.setSessionId(values.getAsInteger("session_id"));
        m.setCanBeRead(values.getAsInteger("can_be_read") > 0);
        return m;
    }

    public List<MailMessage> readItems() {
        String currentUserId = application.getUserManager().getCurrentUserId();
        // consider only messages sent from or to current user
        String selection = "from_id=? or to_id=?";
        String[] selectionArgs = new String[]{currentUserId, currentUserId};
        return readItems(selection, selectionArgs, null, null, null);
    }

    public void updateItem(MailMessage item) {
        String whereClause = "id=?";
        String[] whereArgs = new String[] { String.valueOf(item.getId()) };
        // Every column is rewritten from the item, not only the changed ones.
        ContentValues cv = createValues(item);
        updateItem(cv, whereClause, whereArgs);
    }

    @Override
    public void deleteItem(MailMessage item) {
        String selection = "id=?";
        String[] selectionArgs = new String[]{item.getId()};
        deleteItems(selection, selectionArgs);
    }

    public List<MailMessage> getLastSessionMails(String userId) {
        // For example, if mails with this user exist in sessions 2 and 4, the maximum is 4 and
        // only the session 4 mails are returned.
        int maxSessionId = getMaxMailSessionByUser(userId);
        return getMailsBySession(userId, maxSessionId);
    }

    public List<MailMessage> getMailsBySession(String userId, int sessionId) {
        // consider only messages between the given user and current user
        String where = "( ( from_id=? and to_id=? ) or ( from_id=? and to_id=? )) AND session_id=?";
        String currentUserId = application.getUserManager().getCurrentUserId();
        String[] whereArgs = new String[]{userId, currentUserId, currentUserId, userId, String.valueOf(sessionId)};
        return readItems(where, whereArgs, null, null, null);
    }

    public int getMaxMailSessionByUser(String userId) {
        // consider only messages between the given user and current user
        String where = "( ( from_id=? and to_id=? ) or ( from_id=? and to_id=? ))";
        String currentUserId = application.getUserManager().getCurrentUserId();
        String[] whereArgs = new String[]{userId, currentUserId, currentUserId, userId};

        // With no matching rows MAX yields NULL, which getInt reads as 0, so the result is 0.
        int lastId = 0;

        String query = "SELECT MAX(session_id) FROM " + TABLE_NAME + " WHERE " + where;
        Cursor cursor = db.rawQuery(query, whereArgs);
        if (cursor != null) {
            cursor.moveToFirst();
            lastId = cursor.getInt(0);
        }
        cursor.close();

        return lastId;
    }

    public void removeOldSessionMails(String userId) {
        // Keeps only the newest session with this user: with sessions 2, 3 and 4, the rows from 2
        // and 3 are deleted.
        int lastSessionId = getMaxMailSessionByUser(userId);
        String currentUserId = application.getUserManager().getCurrentUserId();
        String where = "( ( from_id=? and to_id=? ) or ( from_id=? and to_id=? ))"
                +"and session_id<?";
        String[] whereArgs = new String[]{userId, currentUserId, currentUserId,
                userId, String.valueOf(lastSessionId)};
        deleteItems(where, whereArgs);
    }

    public void removeMailsByUserId(String userId) {
        String currentUserId = application.getUserManager().getCurrentUserId();
        // Deletes mails in both directions between this user and the current user, in every
        // session.
        String where = " ( from_id=? and to_id=? ) or ( from_id=? and to_id=? )";
        String[] whereArgs = new String[]{userId, currentUserId, currentUserId, userId};
        deleteItems(where, whereArgs);
    }

    public void removeMailsWithoutMessageId() {
        String where = "id is null";
        String[] whereArgs = new String[]{};
        deleteItems(where, whereArgs);
    }
}
