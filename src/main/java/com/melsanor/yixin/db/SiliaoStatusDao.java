package com.melsanor.yixin.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.melsanor.yixin.model.SiliaoStatus;

import java.text.ParseException;

/**
 * Read state (status 0 unread, 1 read) of each one-to-one chat, keyed by own jid and peer toJid.
 * The finder declares ParseException, which its callers catch.
 */
public class SiliaoStatusDao {
	private DBOpenHelper helper;

	public SiliaoStatusDao(Context context) {
		helper = new DBOpenHelper(context);
	}

	/**
	 * The state of the chat, null when none is stored.
	 */
	public SiliaoStatus findSiliaoStatusByjidandtojid(String jid, String toJid) throws ParseException {
		Cursor cursor = helper.getWritableDatabase().query("siliao_status", new String[] { "jid", "toJid", "status" },
				"jid = ? and toJid = ?", new String[] { jid, toJid }, null, null, null);
		try {
			if (!cursor.moveToFirst()) {
				return null;
			}
			SiliaoStatus status = new SiliaoStatus();
			status.setJid(cursor.getString(0));
			status.setToJid(cursor.getString(1));
			status.setStatus(cursor.getInt(2));
			return status;
		} finally {
			cursor.close();
			helper.close();
		}
	}

	public void save(SiliaoStatus status) {
		ContentValues values = new ContentValues();
		values.put("jid", status.getJid());
		values.put("toJid", status.getToJid());
		values.put("status", status.getStatus());
		try {
			helper.getWritableDatabase().insert("siliao_status", null, values);
		} finally {
			helper.close();
		}
	}

	public void updateSiliaoStatus(ContentValues values, String jid, String toJid) {
		try {
			helper.getWritableDatabase().update("siliao_status", values, "jid = ? and toJid = ?",
					new String[] { jid, toJid });
		} finally {
			helper.close();
		}
	}
}
