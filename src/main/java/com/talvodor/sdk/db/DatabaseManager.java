/*
 * Process-wide holder that opens the writable database once and builds the four DAOs on that one
 * connection, handing out three of them. The join DAO is shared by the session and extra data
 * DAOs.
 */
package com.talvodor.sdk.db;

import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

public class DatabaseManager {
    private static volatile DatabaseManager instance;
    private static final Object lock = new Object();
    private DatabaseHelper databaseHelper;

    private final EventDAO eventDAO;
    private final SessionDAO sessionDAO;
    private final ExtraDataDAO extraDataDAO;
    private final SessionExtraDataJoin sessionExtraDataJoin;

    /**
     * Double-checked locking: the volatile field lets later calls skip the lock, and only the
     * first call's context is ever used.
     */
    public static DatabaseManager getInstance(Context context) {
        DatabaseManager localInstance = instance;
        if (localInstance == null) {
            synchronized (lock) {
                localInstance = instance;
                if (localInstance == null) {
                    instance = localInstance = new DatabaseManager(context);
                }
            }
        }
        return localInstance;
    }

    private DatabaseManager(Context context) {
        SQLiteDatabase db = openDb(context);
        eventDAO = new EventDAO(db);
        // Built before the session and extra data DAOs because both take it in their constructors.
        sessionExtraDataJoin = new SessionExtraDataJoin(db);
        sessionDAO = new SessionDAO(db, sessionExtraDataJoin);
        extraDataDAO = new ExtraDataDAO(db, sessionExtraDataJoin);
    }

    private SQLiteDatabase openDb(Context context) throws SQLException {
        if (databaseHelper == null) {
            // DatabaseHelper compares version 2 with the stored version to decide whether
            // onUpgrade runs.
            databaseHelper = new DatabaseHelper(context, "talvodor.db", 2);
        }
        return databaseHelper.getWritableDatabase();
    }

    public EventDAO getEventDAO() {
        return eventDAO;
    }

    public SessionDAO getSessionDAO() {
        return sessionDAO;
    }

    public ExtraDataDAO getExtraDataDAO() {
        return extraDataDAO;
    }
}
