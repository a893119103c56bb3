/*
 * Stores and reads the read state of each consultation in the wenzen_status table, one row per
 * askid, through the DBOpenHelper. The finder returns null when no row matches. A caller can then
 * choose between save, which inserts a new row, and updateWenzenStatus, which rewrites matching
 * rows. Each method closes the helper when it ends, so the next call opens the database again.
 */
package com.melsanor.yixin.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.melsanor.yixin.model.WenzenStatus;

import java.text.ParseException;

/**
 * Read state (status 0 unread, 1 read) of each consultation, keyed by askid. The finder declares
 * ParseException, which its callers catch.
 */
public class WenzenStatusDao {
	private DBOpenHelper helper;

	public WenzenStatusDao(Context context) {
		helper = new DBOpenHelper(context);
	}

	/**
	 * The state of the consultation, null when none is stored.
	 */
	public WenzenStatus findWenzenStatusByaskid(String askid) throws ParseException {
		// A null askid gives null without opening the database.
		if (askid == null) {
			return null;
		}
		Cursor cursor = helper.getWritableDatabase().query("wenzen_status", new String[] { "askid", "status" },
				"askid = ?", new String[] { askid }, null, null, null);
		try {
			// Only the first matching row is read; moveToFirst is false on an empty result, which
			// is the none-stored case.
			if (!cursor.moveToFirst()) {
				return null;
			}
			WenzenStatus status = new WenzenStatus();
			// Columns are read by their place in the projection: 0 is askid, 1 is status.
			status.setAskid(cursor.getString(0));
			status.setStatus(cursor.getInt(1));
			return status;
		} finally {
			// The cursor is closed before the helper, and both run on every path, including the
			// early null return.
			cursor.close();
			helper.close();
		}
	}

	public void save(WenzenStatus status) {
		ContentValues values = new ContentValues();
		values.put("askid", status.getAskid());
		values.put("status", status.getStatus());
		try {
			// insert only adds a row; it never changes one already stored for this askid.
			helper.getWritableDatabase().insert("wenzen_status", null, values);
		} finally {
			helper.close();
		}
	}

	public void updateWenzenStatus(ContentValues values, String askid) {
		try {
			// Only the columns put into values change, on every row whose askid matches; with no
			// match nothing changes.
			helper.getWritableDatabase().update("wenzen_status", values, "askid = ?", new String[] { askid });
		} finally {
			helper.close();
		}
	}
}
