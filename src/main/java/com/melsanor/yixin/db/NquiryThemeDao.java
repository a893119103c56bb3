/*
 * Stores question topics in nquiry_theme and reads them back for one jid, newest first by the
 * autoincrement id. save writes a new row on each call. findLast and findAllBrand share find and
 * differ only in the SQL limit. Each call opens the database and closes the helper when done.
 */
package com.melsanor.yixin.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.melsanor.yixin.model.NquiryTheme;

import java.util.ArrayList;

/**
 * The question topics each user opened, newest first.
 */
public class NquiryThemeDao {
	private DBOpenHelper helper;

	public NquiryThemeDao(Context context) {
		helper = new DBOpenHelper(context);
	}

	public void save(NquiryTheme theme) {
		ContentValues values = new ContentValues();
		values.put("title", theme.getTitle());
		values.put("category", theme.getCategory());
		values.put("description", theme.getDescription());
		// The two flags are stored as 1 or 0; find reads back "== 1", so any other stored value
		// becomes false.
		values.put("withGlucose", theme.isWithGlucose() ? 1 : 0);
		values.put("withRecord", theme.isWithRecord() ? 1 : 0);
		values.put("jid", theme.getJid());
		values.put("time", theme.getTime());
		values.put("name", theme.getName());
		values.put("head", theme.getHead());
		values.put("toJid", theme.getToJid());
		try {
			helper.getWritableDatabase().insert("nquiry_theme", null, values);
		} finally {
			helper.close();
		}
	}

	/**
	 * The user's latest topic alone (empty list when there is none).
	 */
	public ArrayList<NquiryTheme> findLast(String jid) {
		// With "id desc", a limit of "1" returns just the row with the highest id, which is the
		// most recent insert.
		return find(jid, "1");
	}

	/**
	 * All topics of the user.
	 */
	public ArrayList<NquiryTheme> findAllBrand(String jid) {
		// A null limit adds no LIMIT clause, so every row for the jid is returned.
		return find(jid, null);
	}

	private ArrayList<NquiryTheme> find(String jid, String limit) {
		Cursor cursor = helper.getWritableDatabase().query("nquiry_theme", null, "jid = ?", new String[] { jid },
				null, null, "id desc", limit);
		ArrayList<NquiryTheme> list = new ArrayList<NquiryTheme>();
		try {
			while (cursor.moveToNext()) {
				// The arguments follow the column order title, category, description, the two
				// flags, jid, time, name, head, toJid, and must stay in step with NquiryTheme's
				// constructor.
				NquiryTheme theme = new NquiryTheme(cursor.getString(cursor.getColumnIndex("title")),
						cursor.getString(cursor.getColumnIndex("category")),
						cursor.getString(cursor.getColumnIndex("description")),
						cursor.getInt(cursor.getColumnIndex("withGlucose")) == 1,
						cursor.getInt(cursor.getColumnIndex("withRecord")) == 1,
						cursor.getString(cursor.getColumnIndex("jid")), cursor.getString(cursor.getColumnIndex("time")),
						cursor.getString(cursor.getColumnIndex("name")), cursor.getString(cursor.getColumnIndex("head")),
						cursor.getString(cursor.getColumnIndex("toJid")));
				// The row id is not a constructor argument, so it is set afterward.
				theme.setId(cursor.getInt(cursor.getColumnIndex("id")));
				list.add(theme);
			}
		} finally {
			// The finally block closes the cursor before the helper, and it runs even when reading
			// a row throws.
			cursor.close();
			helper.close();
		}
		return list;
	}
}
