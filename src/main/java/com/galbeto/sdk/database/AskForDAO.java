/*
 * Caches ask-for activities in askfor_cache, one row per activity, holding the sender and
 * recipient ids, the activity type, the time and the unread and deleted flags. Items go in through
 * the inherited store methods, which call createValues, and come back through readItems and
 * parseValues. Deletes and flag updates match rows on time, recipient and sender together. Because
 * of the deleted flag, an item can be hidden from readNotDeletedItems while its row stays in the
 * table.
 */
package com.galbeto.sdk.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.galbeto.sdk.DatingApplication;
import com.galbeto.sdk.model.AskForActivity;
import com.galbeto.sdk.model.User;

import java.util.List;

public class AskForDAO extends BasicDAO<AskForActivity> {

    final static String TABLE_NAME = "askfor_cache";
    /**
     * The table has no primary key or unique column, so the base class's replace-on-conflict
     * insert never meets a conflict and each store adds a row.
     */
    final static String CREATE_STATEMENT = "CREATE TABLE IF NOT EXISTS " + TABLE_NAME + " ( sender_id TEXT,recepient_id TEXT,activity_type TEXT,time INTEGER,unread INTEGER,deleted INTEGER DEFAULT 0 )";

    private DatingApplication application;

    public AskForDAO(SQLiteDatabase db, Context context) {
        super(db, TABLE_NAME);
        // Kept so reads can get the current user id from the user manager.
        application = (DatingApplication) context.getApplicationContext();
    }

    @Override
    protected ContentValues createValues(AskForActivity item) {
        ContentValues item_values = new ContentValues(6);
        // A null return makes the base class skip the item, so an activity missing either user is
        // never written.
        if (item == null || item.getSender() == null || item.getRecipient() == null) {
            item_values = null;
        } else {
            item_values.put("sender_id", item.getSender().getId());
            item_values.put("recepient_id", item.getRecipient().getId());
            item_values.put("activity_type", item.getActivity());
            item_values.put("time", item.getTime());
            // SQLite stores these booleans as 1 or 0, which parseValues turns back with a
            // greater-than-zero test.
            item_values.put("unread", item.isUnread());
            item_values.put("deleted", item.isDeleted());
        }
        return item_values;
    }

    @Override
    protected AskForActivity parseValues(ContentValues values) {
        AskForActivity wink = new AskForActivity();

        // Users are rebuilt from their ids only, since no other user data is kept in this table.
        User sender = new User(values.getAsString("sender_id"));
        User recipient = new User(values.getAsString("recepient_id"));
        long time = values.getAsLong("time");
        boolean unread = values.getAsInteger("unread") > 0;
        boolean deleted = values.getAsInteger("deleted") > 0;
        wink.setSender(sender);
        wink.setRecipient(recipient);
        wink.setTime(time);
        wink.setUnread(unread);
        wink.setIsdeleted(deleted);
        wink.setActivityType(values.getAsString("activity_type"));

        return wink;
    }

    public List<AskForActivity> readNotDeletedItems() {
        // consider only items which were sent to current user
        String selection = "recepient_id=? and deleted=?";
        // The deleted flag must equal "0", so rows flagged by setItemDeleted are left out, while
        // unread and read rows are both returned.
        String[] selectionArgs = new String[]{application.getUserManager().getCurrentUserId(), String.valueOf(0)};
        return readItems(selection, selectionArgs, null, null, null);
    }

    @Override
    public void deleteItem(AskForActivity item) {
        // Removes every row with this exact time between the pair, whereas setItemDeleted keeps
        // the row and only flags it.
        String where = "time=? and recepient_id=? and sender_id=?";
        String[] whereArgs = new String[]{String.valueOf(item.getTime()), item.getRecipient().getId(), item.getSender().getId()};
        deleteItems(where, whereArgs);
    }

    public void setItemRead(AskForActivity item) {
        ContentValues cv = new ContentValues(1);
        cv.put("unread", false);
        updateItem(item, cv);
    }

    public void setItemDeleted(AskForActivity item) {
        ContentValues cv = new ContentValues(1);
        cv.put("deleted", true);
        updateItem(item, cv);
    }

    private void updateItem(AskForActivity item, ContentValues cv) {
        // Time is part of the match, so only rows with this exact timestamp between the pair are
        // flagged.
        String whereClause = "time=? and recepient_id=? and sender_id=?";
        String[] whereArgs = new String[]{String.valueOf(item.getTime()), item.getRecipient().getId(), item.getSender().getId()};
        db.update(TABLE_NAME, cv, whereClause, whereArgs);
    }
}
