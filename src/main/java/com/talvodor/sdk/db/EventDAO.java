/*
 * Stores tracking events in the events table, mapping each Event field to a column and the event
 * type to its server integer. Besides the id-based access from the base classes, it finds events
 * by type, counts or lists a session's events, and collects the sessions that still have unsent
 * events. The is_sent column holds 0 for unsent and 1 for sent.
 */
package com.talvodor.sdk.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.talvodor.sdk.tracking.Event;
import com.talvodor.sdk.tracking.Session;

import java.util.List;

public class EventDAO extends BasicDAOWIthID<Event> {
    static final String TABLE_NAME = "events";
    static final String CREATE_STATEMENT = "CREATE TABLE IF NOT EXISTS " + TABLE_NAME +
            " (_id integer primary key autoincrement," +
            "type INTEGER," +
            "title TEXT," +
            "name TEXT," +
            "place TEXT," +
            "referrer TEXT," +
            "custom_attribute1 TEXT," +
            "custom_attribute2 TEXT," +
            "custom_attribute3 TEXT," +
            "value DOUBLE," +
            "session_id INTEGER," +
            "created_at INTEGER," +
            "is_sent INTEGER" +
            " )";

    public EventDAO(SQLiteDatabase db) {
        super(db, TABLE_NAME);
    }

    @Override
    protected ContentValues createValues(Event item) {
        // _id is left out, so the autoincrement column assigns it on insert and updates keep the
        // existing id.
        ContentValues values = new ContentValues(10);
        values.put("title", item.getTitle());
        values.put("name", item.getName());
        // The type is stored as its server integer, and parseValues maps it back through
        // Event.Type.valueOf.
        values.put("type", item.getType().getServerValue());
        values.put("place", item.getPlace());
        values.put("referrer", item.getReferrer());
        values.put("custom_attribute1", item.getCustomAttribute1());
        values.put("custom_attribute2", item.getCustomAttribute2());
        values.put("custom_attribute3", item.getCustomAttribute3());
        values.put("value", item.getValue());
        values.put("session_id", item.getSessionID());
        values.put("created_at", item.getCreationDate());
        // Booleans are written as 1 or 0, matching the "is_sent=?" queries that bind "0".
        values.put("is_sent", item.isSent() ? 1 : 0);
        return values;
    }

    @Override
    protected Event parseValues(ContentValues values) {
        Event item = new Event();
        setItemWithID(values, item);
        item.setType(Event.Type.valueOf(values.getAsInteger("type")));
        item.setTitle(values.getAsString("title"));
        item.setName(values.getAsString("name"));
        item.setPlace(values.getAsString("place"));
        item.setReferrer(values.getAsString("referrer"));
        item.setCustomAttribute1(values.getAsString("custom_attribute1"));
        item.setCustomAttribute2(values.getAsString("custom_attribute2"));
        item.setCustomAttribute3(values.getAsString("custom_attribute3"));
        item.setValue(values.getAsDouble("value"));
        item.setSessionID(values.getAsLong("session_id"));
        item.setCreationDate(values.getAsLong("created_at"));
        // Only the stored value 1 reads as sent.
        item.setSent(values.getAsInteger("is_sent") == 1);
        return item;
    }

    public List<Event> readItemsByType(Event.Type type) {
        String selection = "type=?";
        String[] selectionArgs = { String.valueOf(type.getServerValue()) };

        return readItems(selection, selectionArgs, null, null, null);
    }

    public boolean hasItemsFrom(Session session) {
        // Counts rows instead of loading events; any positive count, sent or not, gives true.
        long numberOfItems = countItems("session_id=?", new String[] { String.valueOf(session.getId()) });
        return numberOfItems > 0;
    }

    public List<Event> readPendingItemsFrom(Session session) {
        // Selects the events still unsent (is_sent 0) for the given session id.
        String selection = "is_sent=? and session_id=?";
        String[] selectionArgs = {
                String.valueOf(0),
                String.valueOf(session.getId())
        };
        List<Event> items = readItems(selection, selectionArgs, null, null, null);

        return items;
    }

    public long[] readSessionIDsWithPendingEvents() {
        // distinct collapses the events of one session into a single id.
        String sql = "select distinct (session_id) from " + TABLE_NAME + " where is_sent=?";
        String[] selectionArgs = { String.valueOf(0) };
        Cursor cursor = db.rawQuery(sql, selectionArgs);
        // getCount gives the number of distinct ids up front, so the array is sized exactly. The
        // cursor starts before the first row, so moveToNext visits every row.
        long ids[] = new long[cursor.getCount()];
        int i = 0;
        while (cursor.moveToNext()) {
            ids[i] = cursor.getLong(0);
            i++;
        }
        cursor.close();
        return ids;
    }
}
