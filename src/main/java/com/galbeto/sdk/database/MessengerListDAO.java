/*
 * Keeps the list of users the current user has messaged with, one row per other user id, tagged
 * with the current user id and a direction of incoming or outgoing. The store methods add a user
 * only if that id is not yet listed for the current user. Incoming rows are deleted whenever this
 * DAO is built, so only outgoing rows last until the next construction. Per-user lookups and
 * removals select by the current user id as well as the other user's id.
 */
package com.galbeto.sdk.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.galbeto.sdk.DatingApplication;
import com.galbeto.sdk.model.ActivityDbItem;

import java.util.ArrayList;
import java.util.List;

public class MessengerListDAO extends BasicDAO<ActivityDbItem> {
    final static String TABLE_NAME = "messenger_list";
    /**
     * _id alone is the key, so storing the same id under a different current user replaces that
     * row.
     */
    final static String CREATE_STATEMENT = "CREATE TABLE IF NOT EXISTS " + TABLE_NAME + " ( _id TEXT PRIMARY KEY, current_user_id TEXT, direction TEXT)";

    private static final String DIRECTION_INCOMING = "incoming";
    private static final String DIRECTION_OUTGOING = "outgoing";

    private DatingApplication application;

    public MessengerListDAO(SQLiteDatabase db, Context context) {
        super(db, TABLE_NAME);
        application = (DatingApplication) context.getApplicationContext();
        // Runs at construction, so each new DatabaseManager clears the incoming rows.
        clearIncomingMessenger();
    }

    @Override
    protected ContentValues createValues(ActivityDbItem item) {
        ContentValues item_values = new ContentValues();
        item_values.put("_id", item.getUserId());
        // The current user id is read when the background write runs, not when the item is queued.
        item_values.put("current_user_id", getCurrentUserId());
        item_values.put("direction", item.getDirection());
        return item_values;
    }

    @Override
    protected ActivityDbItem parseValues(ContentValues values) {
        ActivityDbItem item = new ActivityDbItem();
        item.setUserId(values.getAsString("_id"));
        // The current user comes from the live id rather than the stored column; reads select by
        // that same id, so the two agree.
        item.setCurrentUserId(getCurrentUserId());
        item.setDirection(values.getAsString("direction"));
        return item;
    }

    @Override
    public void deleteItem(ActivityDbItem item) {
        String selection = "_id=? AND current_user_id=?";
        String[] selectionArgs = new String[]{item.getUserId(), getCurrentUserId()};
        deleteItems(selection, selectionArgs);
    }

    public void clearIncomingMessenger() {
        String sql = "DELETE FROM " + TABLE_NAME + " WHERE direction=?";
        String[] selectionArgs = new String[]{DIRECTION_INCOMING};
        // Matches on direction only, so incoming rows of every user on the device are deleted.
        db.execSQL(sql, selectionArgs);
    }

    public void storeIncomingMessengerItem(String item_id) {
        storeMailActivityItem(item_id, DIRECTION_INCOMING);
    }

    public void storeOutgoingMessengerItem(String item_id) {
        storeMailActivityItem(item_id, DIRECTION_OUTGOING);
    }

    private void storeMailActivityItem(String item_id, String direction) {
        // An id already listed for the current user keeps its row and direction; a new id is
        // written later on the base class's thread pool.
        if (!containsUser(item_id)) {
            ActivityDbItem item = new ActivityDbItem();
            item.setUserId(item_id);
            item.setDirection(direction);
            storeItem(item);
        }
    }

    public List<String> getUserIdsList() {
        String id;

        // No ORDER BY is given, so the ids come back in SQLite's scan order.
        String sql = "SELECT _id FROM " + TABLE_NAME + " WHERE current_user_id=?";
        String[] selectionArgs = new String[]{getCurrentUserId()};
        Cursor cursor = db.rawQuery(sql, selectionArgs);

        cursor.moveToFirst();
        List<String> ordered = new ArrayList<String>(cursor.getCount());
        while (cursor.isAfterLast() == false) {
            id = cursor.getString(0);
            ordered.add(id);
            cursor.moveToNext();
        }
        cursor.close();
        return ordered;
    }

    public boolean containsUser(String item_id) {
        String selection = "_id=? AND current_user_id=?";
        String[] selectionArgs = new String[]{item_id, getCurrentUserId()};
        List<ActivityDbItem> items = readItems(selection, selectionArgs, null, null, null);
        // Reads the matching rows through parseValues and returns true when there is at least one.
        return items.size() > 0;
    }

    private String getCurrentUserId() {
        return application.getUserManager().getCurrentUserId();
    }

    public void removeConversationById(String item_id) {
        String selection = "_id=? AND current_user_id=?";
        String[] selectionArgs = new String[]{item_id, getCurrentUserId()};
        // Selects the same row as deleteItem, but from a bare id instead of an item.
        deleteItems(selection, selectionArgs);
    }
}
