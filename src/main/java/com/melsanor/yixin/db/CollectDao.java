package com.melsanor.yixin.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.melsanor.yixin.model.Collect;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * The posts each user collected ("my collection"), newest first. Rows are listed as maps of the
 * owner's uid to the Collect, the form the collection list holds. The finders declare
 * ParseException, which their callers catch.
 */
public class CollectDao {
	private DBOpenHelper helper;

	public CollectDao(Context context) {
		helper = new DBOpenHelper(context);
	}

	public ArrayList<HashMap<String, Object>> findCollect(String uid) throws ParseException {
		return find("uid = ?", new String[] { uid });
	}

	/**
	 * The user's collection of post sid: empty when not collected.
	 */
	public ArrayList<HashMap<String, Object>> findCollectByUS(String uid, String sid) throws ParseException {
		return find("uid = ? and sid = ?", new String[] { uid, sid });
	}

	public void saveWithS(Collect collect) {
		ContentValues values = new ContentValues();
		values.put("uid", String.valueOf(collect.getUid()));
		values.put("sid", String.valueOf(collect.getSid()));
		values.put("content", collect.getContent());
		try {
			helper.getWritableDatabase().insert("collect", null, values);
		} finally {
			helper.close();
		}
	}

	public void deleteToptic(String uid, String sid) {
		try {
			helper.getWritableDatabase().delete("collect", "uid = ? and sid = ?", new String[] { uid, sid });
		} finally {
			helper.close();
		}
	}

	private ArrayList<HashMap<String, Object>> find(String selection, String[] args) {
		Cursor cursor = helper.getWritableDatabase().query("collect", new String[] { "uid", "sid", "content" },
				selection, args, null, null, "_id desc");
		ArrayList<HashMap<String, Object>> list = new ArrayList<HashMap<String, Object>>();
		try {
			while (cursor.moveToNext()) {
				Collect collect = new Collect();
				collect.setUid(Integer.parseInt(cursor.getString(0)));
				collect.setSid(Integer.parseInt(cursor.getString(1)));
				collect.setContent(cursor.getString(2));
				HashMap<String, Object> map = new HashMap<String, Object>();
				map.put(cursor.getString(0), collect);
				list.add(map);
			}
		} finally {
			cursor.close();
			helper.close();
		}
		return list;
	}
}
