/*
 * Maintains the session_extra_data link table, with one row per pair of session id and extra data
 * id. The table has no _id column, so this class extends BasicDAO directly and deletes by matching
 * both ids. It is read by session id to return the ExtraData linked to that session.
 */
package com.talvodor.sdk.db;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;
import android.util.Pair;

import com.talvodor.sdk.tracking.ExtraData;
import com.talvodor.sdk.tracking.Session;

import java.util.ArrayList;
import java.util.List;

public class SessionExtraDataJoin extends BasicDAO<Pair<Session, ExtraData>> {
    static final String TABLE_NAME = "session_extra_data";
    static final String CREATE_STATEMENT = "CREATE TABLE IF NOT EXISTS " + TABLE_NAME +
            " (session_id integer," +
            "extra_data_id integer" +
            " )";

    public SessionExtraDataJoin(SQLiteDatabase db) {
        super(db, TABLE_NAME);
    }

    @Override
    protected ContentValues createValues(Pair<Session, ExtraData> item) {
        ContentValues values = new ContentValues(2);
        values.put("session_id", item.first.getId());
        values.put("extra_data_id", item.second.getId());
        return values;
    }

    @Override
    protected Pair<Session, ExtraData> parseValues(ContentValues values) {
        // Only the stored ids are passed to the constructors, so these objects carry nothing else
        // read from this table; readExtraDataListFrom returns them as the session's list.
        Session session = new Session(values.getAsLong("session_id"));
        ExtraData data = new ExtraData(values.getAsLong("extra_data_id"));
        return new Pair<>(session, data);
    }

    public List<ExtraData> readExtraDataListFrom(Session session) {
        String selection = "session_id=?";
        String[] selectionArgs = new String[] { String.valueOf(session.getId()) };
        List<Pair<Session, ExtraData>> items = readItems(selection, selectionArgs, null, null, null);

        List<ExtraData> extraDataList = new ArrayList<>(items.size());
        for (Pair<Session, ExtraData> item : items) {
            extraDataList.add(item.second);
        }

        return extraDataList;
    }

    @Override
    public void deleteItem(Pair<Session, ExtraData> item) {
        // Both ids are matched, and nothing in the table enforces uniqueness, so all duplicate
        // rows for the same pair are removed together.
        String where = "session_id=? AND extra_data_id=?";
        String[] whereArgs = {
                String.valueOf(item.first.getId()),
                String.valueOf(item.second.getId())
        };
        super.deleteItems(where, whereArgs);
    }
}
