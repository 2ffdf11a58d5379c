/*
 * Opens dating.db and creates or migrates the cache tables of the seven DAOs. onCreate runs each
 * DAO's CREATE TABLE IF NOT EXISTS statement. onUpgrade drops the tables whose layout changed and
 * then calls onCreate to rebuild any that are missing.
 */
package com.galbeto.sdk.database;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.galbeto.sdk.util.Debug;

import java.util.ArrayList;
import java.util.List;

class DatabaseHelper extends SQLiteOpenHelper {

    public DatabaseHelper(Context context, String name, int version) {
        // The file name and version handed to SQLiteOpenHelper are the constants below.
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    private final static String DATABASE_NAME = "dating.db";
    private final static int DATABASE_VERSION = 33;

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(MessagesDAO.CREATE_STATEMENT);
        db.execSQL(MessengerListDAO.CREATE_STATEMENT);
        db.execSQL(VisitorsDAO.CREATE_STATEMENT);
        db.execSQL(WinkDAO.CREATE_STATEMENT);
        db.execSQL(MatchesDAO.CREATE_STATEMENT);
        db.execSQL(WhoLikedMeDAO.CREATE_STATEMENT);
        db.execSQL(AskForDAO.CREATE_STATEMENT);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        Debug.logI("DatabaseHelper", "onUpgrade " + oldVersion + "->" + newVersion);

        // An upgrade from before 30 drops every table except the wink and visitors caches, which
        // keep their rows and, because creation uses IF NOT EXISTS, their old layout as well.
        if (oldVersion < 30) {
            List<String> tableNames = getTablesList(db);
            tableNames.remove(WinkDAO.TABLE_NAME);
            tableNames.remove(VisitorsDAO.TABLE_NAME);
            String[] tables = new String[tableNames.size()];
            tableNames.toArray(tables);
            dropTables(db, tables);
        }

        // For example, an upgrade from 31 drops only messages_cache, while one from 29 has already
        // dropped it in the block above, which DROP TABLE IF EXISTS tolerates.
        if (oldVersion < 32) {
            dropTables(db, MessagesDAO.TABLE_NAME);
        }

        onCreate(db);
    }

    private List<String> getTablesList(SQLiteDatabase db) {
        List<String> tablesNames = new ArrayList<String>();
        Cursor c = db.rawQuery("SELECT * FROM sqlite_master WHERE type='table';", null);
        c.moveToFirst();
        while (!c.isAfterLast()) {
            // Column 1 of sqlite_master is the table name, and the SQLite and Android bookkeeping
            // tables are filtered out so they are never dropped.
            String tableName = c.getString(1);
            if (!tableName.equals("android_metadata") && !tableName.equals("sqlite_sequence")) {
                tablesNames.add(tableName);
            }
            c.moveToNext();
        }
        c.close();
        return tablesNames;
    }

    private void dropTables(SQLiteDatabase db, String... tables) {
        for (String table : tables) {
            db.execSQL("DROP TABLE IF EXISTS " + table);
        }
    }
}
