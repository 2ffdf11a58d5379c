/*
 * Caches winks in winks_cache, maps Wink objects to rows and back, and offers reads limited to the
 * signed-in user as recipient. Unlike the visitors table, this table has no primary key and no
 * not-null columns. The same sender and recipient pair can therefore appear in several rows, told
 * apart only by time, so deletes and flag updates here also match on time.
 */
package com.galbeto.sdk.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.galbeto.sdk.DatingApplication;
import com.galbeto.sdk.model.User;
import com.galbeto.sdk.model.Wink;

import java.util.List;

public class WinkDAO extends BasicDAO<Wink> {
	
	
	 final static String TABLE_NAME ="winks_cache";
	    
	 final static  String CREATE_STATEMENT = "CREATE TABLE IF NOT EXISTS "+TABLE_NAME+" ( sender_id TEXT,recepient_id TEXT,time INTEGER,unread INTEGER,deleted INTEGER DEFAULT 0 )";
	 
	 private DatingApplication application;
	    
		public WinkDAO(SQLiteDatabase db,Context c) {
			super(db,TABLE_NAME);
			application = (DatingApplication) c.getApplicationContext();
		}
	  
		@Override
		protected ContentValues createValues(Wink item) {
			ContentValues values = new ContentValues(4);
			// Null values are returned when the wink or either user is missing.
			if (item==null || item.getSender()==null || item.getRecipient()==null) values=null;
			else {
			values.put("sender_id",item.getSender().getId());
			values.put("recepient_id",item.getRecipient().getId());
			values.put("time",item.getTime());
			values.put("unread",item.isUnread()); 
			values.put("deleted",item.isDeleted());   }
			return values;
		}

		@Override
		protected Wink parseValues(ContentValues values) {
			Wink e = new Wink();
			User sender = new User(values.getAsString("sender_id"));
			User recepient = new User(values.getAsString("recepient_id"));
			long time = values.getAsLong("time");
			// Any positive stored value reads as true, so the 1 that createValues writes for true
			// maps back to true.
			boolean unread = values.getAsInteger("unread") > 0 ? true : false;
			boolean deleted = values.getAsInteger("deleted") > 0 ? true : false;
			e.setSender(sender);
			e.setRecipient(recepient);
			e.setTime(time);
			e.setUnread(unread);
			e.setIsdeleted(deleted);
			return e;
		}

        public List<Wink> readItems() {
            String selection = "recepient_id=?";
            String[] selectionArgs = new String[] { application.getUserManager().getCurrentUserId() };
            // Includes winks flagged deleted; readNotDeletedItems leaves them out.
            List<Wink> items = readItems(selection, selectionArgs, null, null, null);
            return items;
        }

        public List<Wink> readNotDeletedItems() {
            String selection = "recepient_id=? and deleted=?";
            // The deleted flag is passed as "0"; rows inserted without it take the column default
            // 0 and are included.
            String[] selectionArgs = new String[] { application.getUserManager().getCurrentUserId(), String.valueOf(0) };
            List<Wink> items = readItems(selection, selectionArgs, null, null, null);
            return items;
        }

		@Override
		public void deleteItem(Wink item) {
			// If one pair has two rows, at times 100 and 200, an item with time 200 removes only
			// the second row.
			String whereClause = "time=? and recepient_id=? and sender_id=?";
			String[] whereArgs = new String[] { String.valueOf(item.getTime()),
					item.getRecipient().getId(),item.getSender().getId() };
			deleteItems(whereClause, whereArgs);
		}
		
		public void setItemRead(Wink item) {
			ContentValues values = new ContentValues(1);
			values.put("unread",false);
			updateItem(item, values);
		}
		
		public void setItemDeleted(Wink item) {
			ContentValues values = new ContentValues(1);
			values.put("deleted",true);
			updateItem(item, values);
			}
			 
		/**
		 * Time is part of the match, so only rows with this exact timestamp for the pair are updated.
		 */
		private void updateItem(Wink item, ContentValues values) {
			String whereClause = "time=? and recepient_id=? and sender_id=?";
			String[] whereArgs = new String[] { String.valueOf(item.getTime()),
					item.getRecipient().getId(), item.getSender().getId() };
			db.update(TABLE_NAME, values, whereClause, whereArgs);
		}

}
