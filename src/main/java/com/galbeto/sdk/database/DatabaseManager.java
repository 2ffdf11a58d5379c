/*
 * Opens the shared database once and builds the seven DAOs over that one connection, handing them
 * out through getters. Each getter returns the instance made in the constructor, so every caller
 * shares one DAO and its write thread pool.
 */
package com.galbeto.sdk.database;

import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

public class DatabaseManager {
    final String TAG = "DatabaseManager";

    private DatabaseHelper databaseHelper;
    private MessagesDAO messagesDAO;
    private WinkDAO winkDAO;
    private VisitorsDAO visitorsDAO;
    private MessengerListDAO activityUsersDAO;
    private MatchesDAO matchesDAO;
    private WhoLikedMeDAO whoLikedMeDAO;
    private AskForDAO askForDAO;

    public DatabaseManager(Context context) {
        // Opening may run the helper's onCreate or onUpgrade, and if the database can't be opened
        // this throws before any DAO is built.
        SQLiteDatabase db = openDb(context);
        messagesDAO = new MessagesDAO(db, context);
        winkDAO = new WinkDAO(db, context);
        // VisitorsDAO takes its two arguments in the reverse order.
        visitorsDAO = new VisitorsDAO(context, db);
        // Building this DAO deletes all incoming messenger rows, so this happens each time a
        // manager is created.
        activityUsersDAO = new MessengerListDAO(db, context);
        matchesDAO = new MatchesDAO(db, context);
        whoLikedMeDAO = new WhoLikedMeDAO(db, context);
        askForDAO = new AskForDAO(db, context);
    }

    private SQLiteDatabase openDb(Context context) throws SQLException {
        if (databaseHelper == null) {
            databaseHelper = new DatabaseHelper(context, "dating.db", 33);
        }
        return databaseHelper.getWritableDatabase();
    }

    public MessagesDAO getMessagesDAO() {
        return messagesDAO;
    }

    public WinkDAO getWinkDAO() {
        return winkDAO;
    }

    public VisitorsDAO getVisitorsDAO() {
        return visitorsDAO;
    }

    public MessengerListDAO getActivityUsersDAO() {
        return activityUsersDAO;
    }

    public MatchesDAO getMatchesDAO() {
        return matchesDAO;
    }

    public WhoLikedMeDAO getWhoLikedMeDAO() {
        return whoLikedMeDAO;
    }

    public AskForDAO getAskForDAO() {
        return askForDAO;
    }
}
