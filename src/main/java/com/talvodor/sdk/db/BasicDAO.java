/*
 * Generic table access over one shared SQLiteDatabase. Subclasses supply createValues to turn an
 * item into a row and parseValues to rebuild an item from a row. The base class runs the insert,
 * query, update, delete and count statements against TABLE_NAME. Reads copy each cursor row into
 * ContentValues before handing it to parseValues, so subclasses never handle cursors.
 */
package com.talvodor.sdk.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

public abstract class BasicDAO<T> {
    protected final SQLiteDatabase db;
    protected final String TABLE_NAME;

    public BasicDAO(SQLiteDatabase db, String TABLE_NAME) {
        this.db = db;
        this.TABLE_NAME = TABLE_NAME;
    }

    protected abstract ContentValues createValues(T item);

    protected abstract T parseValues(ContentValues values);

    public T createItem(T item) {
        db.insert(TABLE_NAME, null, createValues(item));
        return item;
    }

    /**
     * Loads the whole table and matches with the item type's equals, so the cost grows with table
     * size. A match returns the stored copy; otherwise the given item is inserted and returned.
     */
    public T findOrCreate(T item) {
        List<T> allItems = readAllItems();
        int indexOfItem = allItems.indexOf(item);
        return indexOfItem != -1 ? allItems.get(indexOfItem) : createItem(item);
    }

    public List<T> readAllItems() {
        return readItems(null, null, null, null, null);
    }

    protected List<T> readItems(String selection, String selectionArgs[], String groupBy, String having, String orderBy) {
        List<T> list = new ArrayList<>();
        // A null column list selects every column, so parseValues sees all of them, and null
        // arguments leave out the matching clauses.
        Cursor c = db.query(TABLE_NAME, null, selection, selectionArgs, groupBy, having, orderBy);
        if (c.moveToFirst()) {
            do {
                ContentValues values = new ContentValues();
                DatabaseUtils.cursorRowToContentValues(c, values);
                list.add(parseValues(values));
            } while (c.moveToNext());
        }
        c.close();
        return list;
    }

    protected int updateItem(ContentValues values, String whereClause, String[] whereArgs) {
        return db.update(TABLE_NAME, values, whereClause, whereArgs);
    }

    /**
     * The default bulk delete makes one deleteItem call per element; subclasses may replace it
     * with a single statement.
     */
    public void deleteItems(List<T> items) {
        for (T item : items) {
            deleteItem(item);
        }
    }

    public abstract void deleteItem(T item);

    protected final void deleteItems(String whereClause, String[] whereArgs) {
        db.delete(TABLE_NAME, whereClause, whereArgs);
    }

    protected long countItems(String selection, String[] selectionArgs) {
        // The selection is appended as raw SQL while its ? placeholders are bound from
        // selectionArgs; a null selection counts every row.
        StringBuilder sql = new StringBuilder("select count(*) from " + TABLE_NAME);
        if (selection != null) {
            sql.append(" where " + selection);
        }
        return DatabaseUtils.longForQuery(db, sql.toString(), selectionArgs);
    }
}
