package com.melsanor.yixin.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.melsanor.yixin.model.IMMessage;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * The stored chat messages, one row per msgId. Rows hold own = jid and peer = fromJid; msgStatus
 * is 0 pending, 1 sent, 2 failed. Pages of history list the most recently stored first, as maps
 * of msgId to the message, the form the chat lists hold. The finders declare ParseException,
 * which their callers catch.
 */
public class IMMesssgetDao {
	static final String TABLE = "im_message";

	private DBOpenHelper helper;

	public IMMesssgetDao(Context context) {
		helper = new DBOpenHelper(context);
	}

	/**
	 * Stores the message; a message already stored under its msgId is overwritten in place.
	 */
	public void save(IMMessage msg) {
		ContentValues values = new ContentValues();
		values.put("msgId", msg.getMsgId());
		values.put("jid", msg.getJid());
		values.put("fromJid", msg.getFromJid());
		values.put("type", msg.getType());
		values.put("headPicUrlStr", msg.getHeadPicUrlStr());
		values.put("PicUrlStr", msg.getPicUrlStr());
		values.put("PicPath", msg.getPicPath());
		values.put("content", msg.getContent());
		values.put("isXuetang", msg.getIsXuetang());
		values.put("msgStatus", msg.getMsgStatus());
		values.put("sfType", msg.getSfType());
		values.put("nquiryThemeId", msg.getNquiryThemeId());
		values.put("name", msg.getName());
		values.put("time", msg.getTime());
		values.put("role", msg.getRole());
		values.put("h5_url", msg.getH5_url());
		values.put("result_pic", msg.getResult_pic());
		values.put("askid", msg.getAskid());
		values.put("direction", msg.getDirection());
		SQLiteDatabase db = helper.getWritableDatabase();
		try {
			if (msg.getMsgId() == null || db.update(TABLE, values, "msgId = ?", new String[] { msg.getMsgId() }) == 0) {
				db.insert(TABLE, null, values);
			}
		} finally {
			helper.close();
		}
	}

	public void deleteChatById(String msgId) {
		try {
			helper.getWritableDatabase().delete(TABLE, "msgId = ?", new String[] { msgId });
		} finally {
			helper.close();
		}
	}

	/**
	 * The stored msgStatus of the message, -1 when it isn't stored.
	 */
	public int findMsgById(String msgId) throws ParseException {
		Cursor cursor = helper.getWritableDatabase().query(TABLE, new String[] { "msgStatus" }, "msgId = ?",
				new String[] { msgId }, null, null, null);
		try {
			return cursor.moveToFirst() ? cursor.getInt(0) : -1;
		} finally {
			cursor.close();
			helper.close();
		}
	}

	/**
	 * The stored message, null when it isn't stored.
	 */
	public IMMessage findChatById(String msgId) throws ParseException {
		Cursor cursor = helper.getWritableDatabase().query(TABLE, null, "msgId = ?", new String[] { msgId },
				null, null, null);
		try {
			return cursor.moveToFirst() ? toMessage(cursor) : null;
		} finally {
			cursor.close();
			helper.close();
		}
	}

	public void updateMsgStatus(int msgStatus, String msgId) {
		ContentValues values = new ContentValues();
		values.put("msgStatus", msgStatus);
		updateMsg(values, msgId);
	}

	public void updateMsg(ContentValues values, String msgId) {
		try {
			helper.getWritableDatabase().update(TABLE, values, "msgId = ?", new String[] { msgId });
		} finally {
			helper.close();
		}
	}

	/**
	 * Changes every message of the consultation askid.
	 */
	public void updateMsgByAskid(ContentValues values, String askid) {
		try {
			helper.getWritableDatabase().update(TABLE, values, "askid = ?", new String[] { askid });
		} finally {
			helper.close();
		}
	}

	/**
	 * Page pageNum (from 1) of pageSize messages between myJid and peerJid, most recent first.
	 */
	public List<HashMap<String, Object>> findAllBrandM(String myJid, String peerJid, int pageSize, int pageNum)
			throws ParseException {
		return findPage("jid = ? and fromJid = ?", new String[] { myJid, peerJid }, pageSize, pageNum);
	}

	/**
	 * Page pageNum (from 1) of pageSize messages of the consultation askid between jid and
	 * fromJid, most recent first.
	 */
	public List<HashMap<String, Object>> findAllChatByAskid(String askid, String jid, String fromJid,
			int pageSize, int pageNum) throws ParseException {
		return findPage("askid = ? and jid = ? and fromJid = ?", new String[] { askid, jid, fromJid }, pageSize,
				pageNum);
	}

	/**
	 * Page pageNum (from 1) of pageSize messages of the consultation askid, whoever the peer,
	 * most recent first.
	 */
	public List<HashMap<String, Object>> findAllChatByAskid2(String askid, int pageSize, int pageNum)
			throws ParseException {
		return findPage("askid = ?", new String[] { askid }, pageSize, pageNum);
	}

	private List<HashMap<String, Object>> findPage(String selection, String[] args, int pageSize, int pageNum) {
		Cursor cursor = helper.getWritableDatabase().query(TABLE, null, selection, args, null, null, "_id desc",
				(pageNum - 1) * pageSize + "," + pageSize);
		List<HashMap<String, Object>> list = new ArrayList<HashMap<String, Object>>();
		try {
			while (cursor.moveToNext()) {
				IMMessage msg = toMessage(cursor);
				HashMap<String, Object> map = new HashMap<String, Object>();
				map.put(msg.getMsgId(), msg);
				list.add(map);
			}
		} finally {
			cursor.close();
			helper.close();
		}
		return list;
	}

	private IMMessage toMessage(Cursor c) {
		IMMessage msg = new IMMessage();
		msg.setMsgId(c.getString(c.getColumnIndex("msgId")));
		msg.setJid(c.getString(c.getColumnIndex("jid")));
		msg.setFromJid(c.getString(c.getColumnIndex("fromJid")));
		msg.setType(c.getInt(c.getColumnIndex("type")));
		msg.setHeadPicUrlStr(c.getString(c.getColumnIndex("headPicUrlStr")));
		msg.setPicUrlStr(c.getString(c.getColumnIndex("PicUrlStr")));
		msg.setPicPath(c.getString(c.getColumnIndex("PicPath")));
		msg.setContent(c.getString(c.getColumnIndex("content")));
		msg.setIsXuetang(c.getInt(c.getColumnIndex("isXuetang")));
		msg.setMsgStatus(c.getInt(c.getColumnIndex("msgStatus")));
		msg.setSfType(c.getInt(c.getColumnIndex("sfType")));
		msg.setNquiryThemeId(c.getInt(c.getColumnIndex("nquiryThemeId")));
		msg.setName(c.getString(c.getColumnIndex("name")));
		msg.setTime(c.getString(c.getColumnIndex("time")));
		msg.setRole(c.getInt(c.getColumnIndex("role")));
		msg.setH5_url(c.getString(c.getColumnIndex("h5_url")));
		msg.setResult_pic(c.getString(c.getColumnIndex("result_pic")));
		msg.setAskid(c.getString(c.getColumnIndex("askid")));
		msg.setDirection(c.getInt(c.getColumnIndex("direction")));
		return msg;
	}
}
