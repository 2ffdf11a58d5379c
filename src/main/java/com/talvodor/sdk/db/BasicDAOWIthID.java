/*
 * Extends the generic table access to items keyed by the _id column. Inserts write the generated
 * row id back into the item, and reads, updates and deletes select rows by that id. Multi-id reads
 * are split into chunks, while multi-item deletes use a single IN clause.
 */
package com.talvodor.sdk.db;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;
import android.provider.BaseColumns;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public abstract class BasicDAOWIthID<T extends EntityWithID> extends BasicDAO<T> {

    private static final int MAX_IDS_PER_QUERY = 500;

    public BasicDAOWIthID(SQLiteDatabase db, String TABLE_NAME) {
        super(db, TABLE_NAME);
    }

    /**
     * Subclasses call this from parseValues so rebuilt items carry their row id; the base query
     * selects every column, so _id is present.
     */
    protected void setItemWithID(ContentValues values, T item) {
        item.setId(values.getAsLong(BaseColumns._ID));
    }

    @Override
    public T createItem(T item) {
        // SQLiteDatabase.insert returns the new row id, or -1 on error, and that value is stored
        // on the item either way.
        long newID = db.insert(TABLE_NAME, null, createValues(item));
        item.setId(newID);
        return item;
    }

    public T readItem(long id) {
        String selection = BaseColumns._ID + "=?";
        String[] selectionArgs = new String[] { String.valueOf(id) };
        List<T> items = readItems(selection, selectionArgs, null, null, null);

        // No row with that id gives null rather than an exception.
        return items.isEmpty() ? null : items.get(0);
    }

    /**
     * Empty input returns an empty list without querying. For ids {3, 7} the selection is "_id=?
     * or _id=?". Longer inputs are read in chunks of MAX_IDS_PER_QUERY ids, below the engine's
     * limit on bound variables.
     */
    public List<T> readItems(long[] ids) {
        List<T> list = new ArrayList<>();
        for (int start = 0; start < ids.length; start += MAX_IDS_PER_QUERY) {
            int end = Math.min(ids.length, start + MAX_IDS_PER_QUERY);
            StringBuilder selection = new StringBuilder();
            selection.append(BaseColumns._ID + "=?");
            for (int i = start + 1; i < end; i++) {
                selection.append(" or ");
                selection.append(BaseColumns._ID + "=?");
            }
            // Turns the chunk into string arguments. For {3, 7}, Arrays.toString gives "[3, 7]",
            // splitting on brackets yields "" and "3, 7", and splitting element 1 on ", " gives
            // "3" and "7", one per placeholder.
            String items[] = Arrays.toString(Arrays.copyOfRange(ids, start, end)).split("[\\[\\]]")[1].split(", ");
            list.addAll(readItems(selection.toString(), items, null, null, null));
        }
        return list;
    }

    public List<T> readItems(List<T> items) {
        long ids[] = new long[items.size()];
        for (int i = 0; i < items.size(); i++) {
            ids[i] = items.get(i).getId();
        }
        return readItems(ids);
    }

    public void updateItem(T item) {
        String selection = BaseColumns._ID + "=?";
        String whereArgs[] = { String.valueOf(item.getId()) };
        super.updateItem(createValues(item), selection, whereArgs);
    }

    @Override
    public void deleteItem(T item) {
        String whereClause = BaseColumns._ID + "=?";
        String whereArgs[] = { String.valueOf(item.getId()) };
        super.deleteItems(whereClause, whereArgs);
    }

    @Override
    public void deleteItems(List<T> items) {
        if (!items.isEmpty()) {
            long ids[] = new long[items.size()];
            for (int i = 0; i < ids.length; i++) {
                ids[i] = items.get(i).getId();
            }
            String whereClause = BaseColumns._ID + " IN ";
            // Ids are inlined as literals rather than bound, so ids {3, 7} become "_id IN (3, 7)".
            // They are deleted in one statement, without the chunking that readItems uses.
            String whereArgs = Arrays.toString(ids).replace('[', '(').replace(']', ')');
            super.deleteItems(whereClause + whereArgs, null);
        }
    }
}
