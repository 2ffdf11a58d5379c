/*
 * Stores key/value strings in the extra_data table, one row per ExtraData with an autoincrement
 * _id. Sessions refer to these rows by that id through the session_extra_data join table.
 */
package com.talvodor.sdk.db;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import com.talvodor.sdk.tracking.ExtraData;

public class ExtraDataDAO extends BasicDAOWIthID<ExtraData> {
    static final String TABLE_NAME = "extra_data";
    static final String CREATE_STATEMENT = "CREATE TABLE IF NOT EXISTS " + TABLE_NAME +
            " (_id integer primary key autoincrement," +
            "key TEXT," +
            "value TEXT" +
            " )";

    private SessionExtraDataJoin sessionExtraDataJoin;

    public ExtraDataDAO(SQLiteDatabase db, SessionExtraDataJoin sessionExtraDataJoin) {
        super(db, TABLE_NAME);

        this.sessionExtraDataJoin = sessionExtraDataJoin;
    }

    @Override
    protected ContentValues createValues(ExtraData item) {
        // Only key and value are written; _id comes from the autoincrement column, and
        // BasicDAOWIthID.createItem copies it back into the item.
        ContentValues values = new ContentValues(3);
        values.put("key", item.getKey());
        values.put("value", item.getValue());
        return values;
    }

    @Override
    protected ExtraData parseValues(ContentValues values) {
        ExtraData item = new ExtraData();
        setItemWithID(values, item);
        item.setKey(values.getAsString("key"));
        item.setValue(values.getAsString("value"));
        return item;
    }
}
