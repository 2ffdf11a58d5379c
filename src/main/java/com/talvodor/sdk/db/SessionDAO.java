/*
 * Persists sessions in the sessions table and keeps each session's ExtraData list in step through
 * the join DAO. Inserts add join rows, every read fills the list from them, and updates link and
 * unlink entries by comparing the stored and new lists. The ExtraData rows themselves are not
 * written here; only links to their ids are.
 */
package com.talvodor.sdk.db;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;
import android.provider.BaseColumns;
import android.util.Pair;

import com.talvodor.sdk.tracking.ExtraData;
import com.talvodor.sdk.tracking.Session;

import java.util.ArrayList;
import java.util.List;

public class SessionDAO extends BasicDAOWIthID<Session> {
    static final String TABLE_NAME = "sessions";
    static final String CREATE_STATEMENT = "CREATE TABLE IF NOT EXISTS " + TABLE_NAME +
            " (_id INTEGER PRIMARY KEY AUTOINCREMENT," +
            "session_id TEXT," +
            "configuration_id INTEGER" +
            " )";

    private SessionExtraDataJoin sessionExtraDataJoin;

    public SessionDAO(SQLiteDatabase db, SessionExtraDataJoin sessionExtraDataJoin) {
        super(db, TABLE_NAME);

        this.sessionExtraDataJoin = sessionExtraDataJoin;
    }

    @Override
    protected ContentValues createValues(Session item) {
        ContentValues values = new ContentValues(5);
        values.put("session_id", item.getSessionID());
        values.put("configuration_id", item.getConfigurationID());
        return values;
    }

    @Override
    protected Session parseValues(ContentValues values) {
        Session item = new Session();
        setItemWithID(values, item);
        item.setSessionID(values.getAsString("session_id"));
        item.setConfigurationID(values.getAsInteger("configuration_id"));
        return item;
    }

    @Override
    public Session createItem(Session item) {
        // The insert must come first because it sets the session id that each join row stores;
        // each ExtraData is expected to have its id already.
        Session newItem = super.createItem(item);
        for (ExtraData data : newItem.getExtraDataList()) {
            sessionExtraDataJoin.createItem(new Pair<>(newItem, data));
        }

        return newItem;
    }

    @Override
    protected List<Session> readItems(String selection, String[] selectionArgs, String groupBy, String having, String orderBy) {
        // All reads, including readItem, readAllItems and findLastOrCreate, pass through here.
        // Every returned session therefore has its list loaded, at the cost of one extra query per
        // session.
        List<Session> items = super.readItems(selection, selectionArgs, groupBy, having, orderBy);
        for (Session item : items) {
            item.setExtraDataList(sessionExtraDataJoin.readExtraDataListFrom(item));
        }
        return items;
    }

    @Override
    public void updateItem(Session item) {
        super.updateItem(item);
        List<ExtraData> curExtraDataList = sessionExtraDataJoin.readExtraDataListFrom(item);
        List<ExtraData> newExtraDataList = item.getExtraDataList();

        List<ExtraData> oddData = new ArrayList<>();
        oddData.addAll(curExtraDataList);
        // removeAll relies on ExtraData.equals. With stored {A, B} and new {B, C}, the link to A
        // is deleted here and the link to C is added below, while B is left untouched.
        oddData.removeAll(newExtraDataList);

        for (ExtraData data : oddData) {
            sessionExtraDataJoin.deleteItem(new Pair<>(item, data));
        }

        List<ExtraData> addData = new ArrayList<>();
        addData.addAll(newExtraDataList);
        addData.removeAll(curExtraDataList);

        for (ExtraData data : addData) {
            sessionExtraDataJoin.createItem(new Pair<>(item, data));
        }
    }

    public Session findLastOrCreate() {
        // Ordering by _id descending puts the newest session first; an empty table creates and
        // stores a fresh Session.
        List<Session> items = readItems(null, null, null, null, BaseColumns._ID + " desc");
        return !items.isEmpty() ? items.get(0) : createItem(new Session());
    }
}
