/*
 * Creates the four tables on first open and rebuilds each one from its current CREATE statement on
 * a version change, carrying over the columns the old and new schemas share. If any step of that
 * copy throws, the error is logged and every table, including leftover temp_ copies, is dropped
 * and recreated empty, so stored rows are lost. A failure there too is only logged.
 */
package com.talvodor.sdk.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.talvodor.sdk.util.Logster;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

class DatabaseHelper extends SQLiteOpenHelper {

    public DatabaseHelper(Context context, String databaseName, int databaseVersion) {
        super(context, databaseName, null, databaseVersion);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(EventDAO.CREATE_STATEMENT);
        db.execSQL(SessionDAO.CREATE_STATEMENT);
        db.execSQL(ExtraDataDAO.CREATE_STATEMENT);
        db.execSQL(SessionExtraDataJoin.CREATE_STATEMENT);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        try {
            doCopyOnUpgrade(db);
        } catch (Exception e) {
            Logster.e(String.format("onUpgrade %d->%d exception: ", oldVersion, newVersion), e);
            try {
                doDropCreateOnUpgrade(db);
            } catch (Exception e1) {
                Logster.e(String.format("onUpgrade %d->%d exception: ", oldVersion, newVersion), e1);
            }
        }
    }

    private void doCopyOnUpgrade(SQLiteDatabase db) {
        copyTableData(db, EventDAO.TABLE_NAME, EventDAO.CREATE_STATEMENT);
        copyTableData(db, SessionDAO.TABLE_NAME, SessionDAO.CREATE_STATEMENT);
        copyTableData(db, ExtraDataDAO.TABLE_NAME, ExtraDataDAO.CREATE_STATEMENT);
        copyTableData(db, SessionExtraDataJoin.TABLE_NAME, SessionExtraDataJoin.CREATE_STATEMENT);
    }

    private void doDropCreateOnUpgrade(SQLiteDatabase db) {
        // Dropping the temp_ tables clears any left by a copy that stopped between its rename and
        // its final drop.
        db.execSQL("DROP TABLE IF EXISTS 'temp_" + EventDAO.TABLE_NAME + "'");
        db.execSQL("DROP TABLE IF EXISTS 'temp_" + SessionDAO.TABLE_NAME + "'");
        db.execSQL("DROP TABLE IF EXISTS 'temp_" + ExtraDataDAO.TABLE_NAME + "'");
        db.execSQL("DROP TABLE IF EXISTS 'temp_" + SessionExtraDataJoin.TABLE_NAME + "'");
        db.execSQL("DROP TABLE IF EXISTS " + EventDAO.TABLE_NAME);
        db.execSQL("DROP TABLE IF EXISTS " + SessionDAO.TABLE_NAME);
        db.execSQL("DROP TABLE IF EXISTS " + ExtraDataDAO.TABLE_NAME);
        db.execSQL("DROP TABLE IF EXISTS " + SessionExtraDataJoin.TABLE_NAME);

        onCreate(db);
    }

    /**
     * Renames the live table to temp_<name>, creates the new schema under the original name,
     * copies only the shared columns, then drops the copy. For example, old columns _id,key,value
     * and new columns _id,key,value,kind copy _id,key,value and leave kind at its default. The
     * CREATE statements use IF NOT EXISTS, so running one before the rename would do nothing.
     */
    private void copyTableData(SQLiteDatabase db, String TABLE_NAME, String TABLE_NAMEStatement) {
        String bckpTABLE_NAME = "temp_" + TABLE_NAME;
        db.execSQL("ALTER table " + TABLE_NAME + " RENAME TO '" + bckpTABLE_NAME + "'");
        db.execSQL(TABLE_NAMEStatement);
        List<String> commonColumns = getTableColumns(db, bckpTABLE_NAME);
        // A null column list from getTableColumns makes this throw, which sends onUpgrade to the
        // drop-and-recreate path.
        commonColumns.retainAll(getTableColumns(db, TABLE_NAME));
        String columns = convertTableColumnsToSqlString(commonColumns);
        db.execSQL(String.format("INSERT INTO %s (%s) SELECT %s from %s",
                TABLE_NAME, columns, columns, bckpTABLE_NAME));
        db.execSQL("DROP TABLE " + bckpTABLE_NAME);
    }

    private List<String> getTableColumns(SQLiteDatabase db, String TABLE_NAME) {
        Cursor c = null;
        List<String> columns = null;
        try {
            // Column names come from the cursor's metadata, so this works on an empty table; limit
            // 1 keeps it from reading more than one row.
            c = db.rawQuery("select * from " + TABLE_NAME + " limit 1", null);
            if (c != null) {
                columns = new ArrayList<>(Arrays.asList(c.getColumnNames()));
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (c != null) c.close();
        }
        return columns;
    }

    private String convertTableColumnsToSqlString(List<String> list) {
        StringBuilder columnsBuilder = new StringBuilder();
        String delim = ",";
        for (int i = 0, num = list.size(); i < num; i++) {
            if (i != 0) columnsBuilder.append(delim);
            columnsBuilder.append(list.get(i));
        }
        return columnsBuilder.toString();
    }
}
