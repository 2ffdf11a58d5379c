/*
 * Maps Visitor objects to rows of the visitors_cache SQLite table and back, and adds reads limited
 * to rows whose recipient is the signed-in user. That user's id is fetched from the application on
 * every call. The read and deleted flags change in place through updateItem, which is keyed on the
 * sender and recipient pair.
 */
package com.galbeto.sdk.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.galbeto.sdk.DatingApplication;
import com.galbeto.sdk.model.User;
import com.galbeto.sdk.model.Visitor;

import java.util.Collection;
import java.util.List;

public class VisitorsDAO extends BasicDAO<Visitor> {

	/**
	 * Column names of the composite primary key; CREATE_STATEMENT builds its PRIMARY KEY clause
	 * from them, so each sender and recipient pair has a single row.
	 */
	public static final String[] PRIMARY_KEYS = new String[] { "sender_id", "recepient_id" };

	final static String TABLE_NAME = "visitors_cache";

	final static String CREATE_STATEMENT = "CREATE TABLE IF NOT EXISTS " + TABLE_NAME
			+ " ( sender_id TEXT not null,recepient_id TEXT not null,time INTEGER,unread INTEGER,deleted INTEGER DEFAULT 0, PRIMARY KEY ("
			+ PRIMARY_KEYS[0] + ", " + PRIMARY_KEYS[1] + ") )";

	private DatingApplication application;

	public VisitorsDAO(Context context, SQLiteDatabase db) {
		super(db, TABLE_NAME);
		application = (DatingApplication) context.getApplicationContext();
	}

	@Override
	protected ContentValues createValues(Visitor item) {
		ContentValues values = new ContentValues(4);
		// Returns null rather than partial values when the visitor or either user is missing, so
		// no row is built without both key columns.
		if (item == null || item.getSender() == null || item.getRecipient() == null)
			values = null;
		else {
			values.put("sender_id", item.getSender().getId());
			values.put("recepient_id", item.getRecipient().getId());
			values.put("time", item.getTime());
			// SQLite binds booleans as 1 or 0, which is why parseValues below compares with 1.
			values.put("unread", item.isUnread());
			values.put("deleted", item.isDeleted());
		}
		return values;
	}

	@Override
	protected Visitor parseValues(ContentValues values) {
		Visitor e = new Visitor();
		User sender = new User(values.getAsString("sender_id"));
		User recepient = new User(values.getAsString("recepient_id"));
		long time = values.getAsLong("time");
		boolean unread = values.getAsInteger("unread") == 1 ? true : false;
		boolean deleted = values.getAsInteger("deleted") == 1 ? true : false;
		e.setSender(sender);
		e.setRecipient(recepient);
		e.setTime(time);
		e.setUnread(unread);
		e.setIsdeleted(deleted);
		return e;
	}

	public List<Visitor> readItems() {
		String selection = "recepient_id=?";
		String[] selectionArgs = new String[] { application.getUserManager().getCurrentUserId() };
		return readItems(selection, selectionArgs, null, null, null);
	}

	public Collection<? extends Visitor> readNotdeletedItems() {
		String selection = "recepient_id=? and deleted=?";
		// The flag is passed as the string "0", so this matches rows stored with false and rows
		// that took the column default.
		String[] selectionArgs = new String[] { application.getUserManager().getCurrentUserId(), String.valueOf(0) };
		return readItems(selection, selectionArgs, null, null, null);
	}

	@Override
	public void deleteItem(Visitor item) {
		// Matches on time as well, so a visitor whose time differs from the stored row deletes
		// nothing.
		String whereClause = "time=? and recepient_id=? and sender_id=?";
		String[] whereArgs = new String[] { String.valueOf(item.getTime()), item.getRecipient().getId(),
				item.getSender().getId() };
		deleteItems(whereClause, whereArgs);
	}

	public void setItemRead(Visitor item) {
		ContentValues values = new ContentValues(1);
		values.put("unread", false);
		updateItem(item, values);
	}

	public void setItemDeleted(Visitor item) {
		ContentValues values = new ContentValues(1);
		values.put("deleted", true);
		updateItem(item, values);
	}

	private void updateItem(Visitor item, ContentValues values) {
		// Time is not matched here; because the pair is the primary key, this updates at most one
		// row whatever the item's time.
		String whereClause = "recepient_id=? and sender_id=?";
		String[] whereArgs = new String[] { item.getRecipient().getId(), item.getSender().getId() };
		db.update(TABLE_NAME, values, whereClause, whereArgs);
	}

}
