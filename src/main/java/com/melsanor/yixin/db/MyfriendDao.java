package com.melsanor.yixin.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.melsanor.yixin.model.Myfriend2;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Friend requests received by each user, newest first. Rows are listed as maps of the owner's
 * uid to the Myfriend2, the form the new-friend list holds. The finder declares ParseException,
 * which its caller catches.
 */
public class MyfriendDao {
	private DBOpenHelper helper;

	public MyfriendDao(Context context) {
		helper = new DBOpenHelper(context);
	}

	/**
	 * Stores a received request (written by the chat service).
	 */
	public void save(Myfriend2 friend) {
		ContentValues values = new ContentValues();
		values.put("uid", String.valueOf(friend.getUid()));
		values.put("msgId", friend.getMsgId());
		values.put("content", friend.getContent());
		try {
			helper.getWritableDatabase().insert("myfriend", null, values);
		} finally {
			helper.close();
		}
	}

	public ArrayList<HashMap<String, Object>> findMyfriend3(String uid) throws ParseException {
		Cursor cursor = helper.getWritableDatabase().query("myfriend", new String[] { "uid", "msgId", "content" },
				"uid = ?", new String[] { uid }, null, null, "_id desc");
		ArrayList<HashMap<String, Object>> list = new ArrayList<HashMap<String, Object>>();
		try {
			while (cursor.moveToNext()) {
				Myfriend2 friend = new Myfriend2();
				friend.setUid(Integer.parseInt(cursor.getString(0)));
				friend.setMsgId(cursor.getString(1));
				friend.setContent(cursor.getString(2));
				HashMap<String, Object> map = new HashMap<String, Object>();
				map.put(cursor.getString(0), friend);
				list.add(map);
			}
		} finally {
			cursor.close();
			helper.close();
		}
		return list;
	}

	/**
	 * Changes the request msgId of user uid.
	 */
	public void updateFriend(ContentValues values, String uid, String msgId) {
		try {
			helper.getWritableDatabase().update("myfriend", values, "uid = ? and msgId = ?", new String[] { uid, msgId });
		} finally {
			helper.close();
		}
	}
}
