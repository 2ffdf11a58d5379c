/*
 * Caches the current user's matches in matches_cache, one row per matched user, with an unread
 * flag. The matched user's id goes in the sender column and the current user's id in the recipient
 * column. Reads, deletes and read-flag updates all select rows by the current user id and, where
 * needed, the matched user's id. Matches stored under different signed-in users on the same device
 * therefore stay apart.
 */
package com.galbeto.sdk.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.galbeto.sdk.DatingApplication;
import com.galbeto.sdk.model.MatchesUser;
import com.galbeto.sdk.model.User;

import java.util.List;

public class MatchesDAO extends BasicDAO<MatchesUser> {

    public static final String TABLE_NAME = "matches_cache";
    /**
     * Together with the CREATE statement these make each sender and recipient pair unique, so
     * storing an existing match replaces its row, unread flag included.
     */
    public static final String[] PRIMARY_KEYS = new String[] { "sender_id", "recipient_id" };
    public static final String CREATE_STATEMENT = "CREATE TABLE IF NOT EXISTS " + TABLE_NAME + " ( sender_id TEXT not null,recipient_id TEXT not null,unread INTEGER, PRIMARY KEY (" + PRIMARY_KEYS[0] +
            ", " + PRIMARY_KEYS[1] + ") )";

    private DatingApplication application;

    public MatchesDAO(SQLiteDatabase db, Context context) {
        super(db, TABLE_NAME);
        application = (DatingApplication) context.getApplicationContext();
    }

    private String getCurrentUserId() {
        return application.getUserManager().getCurrentUserId();
    }

    @Override
    protected ContentValues createValues(MatchesUser item) {
        ContentValues item_values = new ContentValues(4);
        // Nothing is stored without both the matched user's id and a non-empty current user id,
        // because both are key columns declared not null.
        if (item == null || item.getUser() == null || item.getUser().getId() == null || TextUtils.isEmpty(getCurrentUserId())) {
            item_values = null;
        } else {
            // the matched user is stored as sender, the current user as recipient
            item_values.put("sender_id", item.getUser().getId());
            item_values.put("recipient_id", getCurrentUserId());
            item_values.put("unread", item.isUnread());
        }
        return item_values;
    }

    @Override
    protected MatchesUser parseValues(ContentValues values) {
        MatchesUser m = new MatchesUser();
        User user = new User(values.getAsString("sender_id"));
        User currentUser = new User(values.getAsString("recipient_id"));
        // Only a stored 1 counts as unread; createValues writes its boolean as 1 or 0.
        boolean unread = values.getAsInteger("unread") == 1;
        m.setUser(user);
        m.setUnread(unread);

        return m;
    }

    public List<MatchesUser> readItems() {
        // consider only matches stored for current user
        String selection = "recipient_id=?";
        String[] selectionArgs = new String[]{getCurrentUserId()};
        return readItems(selection, selectionArgs, null, null, null);
    }

    @Override
    public void deleteItem(MatchesUser item) {
        String where = "recipient_id=? and sender_id=?";
        String[] whereArgs = new String[]{getCurrentUserId(), item.getUser().getId()};
        deleteItems(where, whereArgs);
    }

    public void setItemRead(MatchesUser item) {
        ContentValues cv = new ContentValues(1);
        cv.put("unread", false);
        // Clears the unread flag only on the row for this matched user under the current user.
        updateItem(item, cv);
    }

    private void updateItem(MatchesUser item, ContentValues cv) {
        String whereClause = "recipient_id=? and sender_id=?";
        String[] whereArgs = new String[]{getCurrentUserId(), item.getUser().getId()};
        db.update(TABLE_NAME, cv, whereClause, whereArgs);
    }
}
