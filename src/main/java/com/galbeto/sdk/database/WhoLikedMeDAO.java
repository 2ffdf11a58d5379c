/*
 * Caches who-liked-me entries in who_liked_me_cache and always writes the signed-in user as
 * recipient, instead of taking the recipient from the item. Only the sender id, the time and the
 * unread flag survive a round trip, so a parsed entry carries a User that holds just an id.
 */
package com.galbeto.sdk.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.galbeto.sdk.DatingApplication;
import com.galbeto.sdk.model.User;
import com.galbeto.sdk.model.WhoLikedMeUser;

import java.util.Date;
import java.util.List;

public class WhoLikedMeDAO extends BasicDAO<WhoLikedMeUser> {

	public final static String[] PRIMARY_KEYS = new String[] { "sender_id", "recipient_id" };

	public final static String TABLE_NAME = "who_liked_me_cache";

	public final static String CREATE_STATEMENT = "CREATE TABLE IF NOT EXISTS " + TABLE_NAME
			+ " ( sender_id TEXT not null,recipient_id TEXT not null,time INTEGER,unread INTEGER, PRIMARY KEY ("
			+ PRIMARY_KEYS[0] + ", " + PRIMARY_KEYS[1] + ") )";

	private DatingApplication application;

	public WhoLikedMeDAO(SQLiteDatabase db, Context context) {
		super(db, TABLE_NAME);
		application = (DatingApplication) context.getApplicationContext();
	}

	private String getCurrentUserId() {
		return application.getUserManager().getCurrentUserId();
	}

	@Override
	protected ContentValues createValues(WhoLikedMeUser item) {
		ContentValues values = new ContentValues(4);
		// Returns null when there is no signed-in user id, because the not-null recipient column
		// is filled only from the current user.
		if (item == null || item.getUser() == null || item.getUser().getId() == null
				|| TextUtils.isEmpty(getCurrentUserId())) {
			values = null;
		} else {
			values.put("sender_id", item.getUser().getId());
			values.put("recipient_id", getCurrentUserId());
			// Time is stored as epoch milliseconds taken from the Date, and parseValues rebuilds
			// it with new Date(time).
			values.put("time", item.getTime().getTime());
			values.put("unread", item.isUnread());
		}
		return values;
	}

	@Override
	protected WhoLikedMeUser parseValues(ContentValues values) {
		WhoLikedMeUser wlmu = new WhoLikedMeUser();
		// readItems filters on the current user as recipient, so that column is not read back.
		User u = new User(values.getAsString("sender_id"));
		long time = values.getAsLong("time");
		boolean unread = values.getAsInteger("unread") == 1 ? true : false;
		wlmu.setUser(u);
		wlmu.setTime(new Date(time));
		wlmu.setUnread(unread);
		return wlmu;
	}

	public List<WhoLikedMeUser> readItems() {
		String selection = "recipient_id=?";
		String[] selectionArgs = new String[] { getCurrentUserId() };
		List<WhoLikedMeUser> res = readItems(selection, selectionArgs, null, null, null);
		return res;
	}

	@Override
	public void deleteItem(WhoLikedMeUser item) {
		// Time must match the stored milliseconds exactly; an item with a different time deletes
		// nothing.
		String whereClause = "time=? and recipient_id=? and sender_id=?";
		String[] whereArgs = new String[] { String.valueOf(item.getTime().getTime()), getCurrentUserId(),
				item.getUser().getId() };
		deleteItems(whereClause, whereArgs);
	}

	public void setItemRead(WhoLikedMeUser item) {
		ContentValues values = new ContentValues(1);
		values.put("unread", false);
		updateItem(item, values);
	}

	private void updateItem(WhoLikedMeUser item, ContentValues values) {
		String whereClause = "recipient_id=? and sender_id=?";
		// The pair is the primary key, so this marks at most one row as read.
		String[] whereArgs = new String[] { getCurrentUserId(), item.getUser().getId() };
		db.update(TABLE_NAME, values, whereClause, whereArgs);
	}

}
