/*
 * Opens the one SQLite file, yixin.db, at version 1 and creates eight tables the first time the
 * file is made. Each DAO constructs its own helper and closes it after every call. Most tables
 * have an autoincrement _id that the DAOs order by to list newest first; user_head is keyed by jid
 * instead, and nquiry_theme uses id.
 */
package com.melsanor.yixin.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The app's local database: recent chats, chat messages and their senders' heads, read states of
 * chats and consultations, collected posts, friend requests and question topics.
 */
public class DBOpenHelper extends SQLiteOpenHelper {
	private static final String DB_NAME = "yixin.db";
	/**
	 * When VERSION is raised, SQLiteOpenHelper calls onUpgrade rather than onCreate for an
	 * existing file, so a table added to onCreate reaches only new files unless onUpgrade creates
	 * it too.
	 */
	private static final int VERSION = 1;

	public DBOpenHelper(Context context) {
		super(context, DB_NAME, null, VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("create table recent_chat (_id integer primary key autoincrement, jid text, fromjid text,"
				+ " name text, time text, lastMsg text, isPatient integer, headPicUrlStr text, type integer,"
				+ " isRead integer, role integer)");
		// The table name comes from IMMesssgetDao.TABLE, so the schema and that DAO share one
		// name.
		db.execSQL("create table " + IMMesssgetDao.TABLE + " (_id integer primary key autoincrement, msgId text,"
				+ " jid text, fromJid text, type integer, headPicUrlStr text, PicUrlStr text, PicPath text,"
				+ " content text, isXuetang integer, msgStatus integer, sfType integer, nquiryThemeId integer,"
				+ " name text, time text, role integer, h5_url text, result_pic text, askid text, direction integer)");
		// jid is the primary key, so each jid holds one url, and a second plain insert for the
		// same jid fails.
		db.execSQL("create table user_head (jid text primary key, url text)");
		db.execSQL("create table siliao_status (_id integer primary key autoincrement, jid text, toJid text,"
				+ " status integer)");
		db.execSQL("create table wenzen_status (_id integer primary key autoincrement, askid text, status integer)");
		// uid and sid are stored as text, and CollectDao parses them back to int when reading.
		db.execSQL("create table collect (_id integer primary key autoincrement, uid text, sid text, content text)");
		db.execSQL("create table myfriend (_id integer primary key autoincrement, uid text, msgId text, content text)");
		db.execSQL("create table nquiry_theme (id integer primary key autoincrement, title text, category text,"
				+ " description text, withGlucose integer, withRecord integer, jid text, time text, name text,"
				+ " head text, toJid text)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}
}
