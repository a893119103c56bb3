package com.melsanor.yixin.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

/**
 * The last known head (avatar URL) of each chat JID.
 */
public class UserHeadDao {
	private DBOpenHelper helper;

	public UserHeadDao(Context context) {
		helper = new DBOpenHelper(context);
	}

	/**
	 * Stores url as the head of jid, replacing the one before.
	 */
	public void save(String jid, String url) {
		if (jid == null) {
			return;
		}
		ContentValues values = new ContentValues();
		values.put("jid", jid);
		values.put("url", url);
		try {
			helper.getWritableDatabase().insertWithOnConflict("user_head", null, values,
					SQLiteDatabase.CONFLICT_REPLACE);
		} finally {
			helper.close();
		}
	}

	/**
	 * The head of jid, null when none is stored.
	 */
	public String findUserhaed(String jid) {
		if (jid == null) {
			return null;
		}
		Cursor cursor = helper.getWritableDatabase().query("user_head", new String[] { "url" }, "jid = ?",
				new String[] { jid }, null, null, null);
		try {
			return cursor.moveToFirst() ? cursor.getString(0) : null;
		} finally {
			cursor.close();
			helper.close();
		}
	}
}
