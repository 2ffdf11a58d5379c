/*
 * Base for single-table caches: subclasses turn items into ContentValues and back, and this class
 * runs the SQLite calls on the table named at construction. Stores are queued on a background
 * thread pool and return at once. Reads, updates and deletes run on the caller's thread, so a read
 * made straight after a store may not yet see the new row. Subclasses supply createValues,
 * parseValues and the single-item deleteItem, which the list version calls once per element.
 */
package com.galbeto.sdk.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public abstract class BasicDAO<T> {
    private final String TAG = "BasicDAO";

    /**
     * A cached pool, so several queued stores can run at the same time on different threads.
     */
    private ExecutorService executorService = Executors.newCachedThreadPool();

    protected final SQLiteDatabase db;
    private final String TABLE_NAME;

    public BasicDAO(SQLiteDatabase db, String TABLE_NAME) {
        this.db = db;
        this.TABLE_NAME = TABLE_NAME;
    }

    public void storeItem(final T item) {
        if (item != null) {
            executorService.execute(new Runnable() {
                @Override
                public void run() {
                    ContentValues item_values = createValues(item);
                    if (item_values != null) {
                        // When the key columns match an existing row, the replace policy
                        // overwrites that row; a table without a key just gains a row.
                        db.insertWithOnConflict(TABLE_NAME, null, item_values, SQLiteDatabase.CONFLICT_REPLACE);
                    }
                }
            });
        }
    }

    public void storeItems(final List<T> items) {
        if (items != null) {
            executorService.execute(new Runnable() {
                @Override
                public void run() {
                    // The whole list is written in one transaction so its rows are committed
                    // together, and items for which createValues returns null are skipped.
                    db.beginTransaction();
                    for (T dbItem : items) {
                        ContentValues item_values = createValues(dbItem);
                        if (item_values != null) {
                            db.insertWithOnConflict(TABLE_NAME, null, item_values, SQLiteDatabase.CONFLICT_REPLACE);
                        }
                    }
                    db.setTransactionSuccessful();
                    db.endTransaction();
                }
            });
        }
    }

    protected List<T> readItems(String selection, String[] selectionArgs, String groupBy, String having, String orderBy) {
        List<T> items = new ArrayList<T>();
        Cursor c = db.query(TABLE_NAME, null, selection, selectionArgs, groupBy, having, orderBy);
        // No matching rows gives an empty list, not null, and items for which parseValues returns
        // null are dropped.
        if (c.moveToFirst()) {
            do {
                ContentValues values = new ContentValues();
                DatabaseUtils.cursorRowToContentValues(c, values);
                T item = parseValues(values);
                if (item != null) {
                    items.add(item);
                }
            } while (c.moveToNext());
        }
        c.close();
        return items;
    }

    public void deleteItem(List<T> items) {
        for (T item : items) {
            deleteItem(item);
        }
    }

    /**
     * Returns the number of rows changed.
     */
    protected int updateItem(ContentValues cv, String whereClause, String[] whereArgs) {
        return db.update(TABLE_NAME, cv, whereClause, whereArgs);
    }

    protected final void deleteItems(String selection, String[] selectionArgs) {
        db.delete(TABLE_NAME, selection, selectionArgs);
    }

    protected abstract ContentValues createValues(final T item);

    protected abstract T parseValues(final ContentValues values);

    public abstract void deleteItem(T item);
}
