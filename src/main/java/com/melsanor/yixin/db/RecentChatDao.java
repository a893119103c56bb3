/*
 * Stores and reads chat-list rows in the recent_chat table through the helper's writable database.
 * save inserts one row. The three finders select rows for an account jid (all of them, one
 * fromjid, or every other fromjid) and copy each row into a RecentChat. updateRecentChat rewrites
 * given columns for one jid/fromjid pair, and clearTable empties the table. All methods share the
 * db and cursor fields, and close() acts on whatever those last held, so two calls running at once
 * on one instance would overwrite each other's handles.
 */
package com.melsanor.yixin.db;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import cn.jalvador.util.Util;

import com.melsanor.yixin.model.RecentChat;

import java.text.ParseException;
import java.util.ArrayList;

public class RecentChatDao {
	/**
	 * Built once per DAO from the given Context; every method asks it for the writable database.
	 */
	private DBOpenHelper helper = null;
	/**
	 * Last database handle opened by any method, kept in a field so close() can reach it.
	 */
	private SQLiteDatabase db = null;
	/**
	 * Last query cursor, set only by the finders and closed by close().
	 */
	private Cursor cursor = null;
	
	public RecentChatDao(Context cxt){
		helper = new DBOpenHelper(cxt);
	}
	
	/**
	 * 功能描述：保存最近聊天会话（保存在数据库）
	 * @param recentChat
	 */
	public void save(RecentChat recentChat){
		// Inserts a new row on every call without looking for an existing jid/fromjid pair, so
		// saving the same pair twice leaves two rows that the finders both return. isPatient is
		// stored as 1 or 0, and the other values are bound in the order of the column list.
		db = helper.getWritableDatabase();
		Util.print("数据库接收到的role--" + recentChat.getRole());
		db.execSQL("insert into recent_chat (jid,fromjid,name,time,lastMsg,isPatient,headPicUrlStr,type,isRead,role) values(?,?,?,?,?,?,?,?,?,?)",
				new Object[]{recentChat.getJid(),recentChat.getFromjid(),recentChat.getName(),recentChat.getTime(),recentChat.getLastMsg(),
				recentChat.isPatient()?1:0,recentChat.getHeadPicUrlStr(),recentChat.getType(),recentChat.getIsRead(),recentChat.getRole()});
	}
	
	@SuppressLint("SimpleDateFormat")
	public ArrayList<RecentChat> findAllRecentChat(String jid) throws ParseException{
		// Returns every row whose jid equals the argument, in whatever order the database yields
		// them, since the query has no ORDER BY. The list is empty when nothing matches. close()
		// runs after the loop, so the returned objects hold copied values rather than cursor data.
		db = helper.getWritableDatabase();
		cursor = db.rawQuery("select * from recent_chat where jid = ? ", new String[]{jid});
		ArrayList<RecentChat> recentChats = new ArrayList<RecentChat>();
		while(cursor.moveToNext()){
			RecentChat recentChat = new RecentChat();
			// Columns are looked up by name on each row, so the mapping depends on the table's
			// column names, not their positions.
			recentChat.setJid(cursor.getString(cursor.getColumnIndex("jid")));
			recentChat.setFromjid(cursor.getString(cursor.getColumnIndex("fromjid")));
			recentChat.setName(cursor.getString(cursor.getColumnIndex("name")));
			recentChat.setLastMsg(cursor.getString(cursor.getColumnIndex("lastMsg")));
			recentChat.setTime(cursor.getString(cursor.getColumnIndex("time")));
			// Only a stored 1 reads back as true. save writes 1 for true, so true round-trips, and
			// any other number such as 0 or 2 gives false.
			recentChat.setPatient(cursor.getInt(cursor.getColumnIndex("isPatient")) == 1?true:false);
			recentChat.setHeadPicUrlStr(cursor.getString(cursor.getColumnIndex("headPicUrlStr")));
			recentChat.setType(cursor.getInt(cursor.getColumnIndex("type")));
			recentChat.setIsRead(cursor.getInt(cursor.getColumnIndex("isRead")));
			recentChat.setRole(cursor.getInt(cursor.getColumnIndex("role")));
			recentChats.add(recentChat);
		}
		close();
		return recentChats;
	}
	
	@SuppressLint("SimpleDateFormat")
	public ArrayList<RecentChat> findAllRecentChat(String jid,String fromjid) throws ParseException{
		db = helper.getWritableDatabase();
		// Same mapping as the one-argument finder, narrowed to the single conversation whose
		// fromjid matches.
		cursor = db.rawQuery("select * from recent_chat where jid = ? and fromjid = ?", new String[]{jid,fromjid});
		ArrayList<RecentChat> recentChats = new ArrayList<RecentChat>();
		while(cursor.moveToNext()){
			RecentChat recentChat = new RecentChat();
			recentChat.setJid(cursor.getString(cursor.getColumnIndex("jid")));
			recentChat.setFromjid(cursor.getString(cursor.getColumnIndex("fromjid")));
			recentChat.setName(cursor.getString(cursor.getColumnIndex("name")));
			recentChat.setLastMsg(cursor.getString(cursor.getColumnIndex("lastMsg")));
			recentChat.setTime(cursor.getString(cursor.getColumnIndex("time")));
			recentChat.setPatient(cursor.getInt(cursor.getColumnIndex("isPatient")) == 1?true:false);
			recentChat.setHeadPicUrlStr(cursor.getString(cursor.getColumnIndex("headPicUrlStr")));
			recentChat.setType(cursor.getInt(cursor.getColumnIndex("type")));
			recentChat.setIsRead(cursor.getInt(cursor.getColumnIndex("isRead")));
			recentChat.setRole(cursor.getInt(cursor.getColumnIndex("role")));
			recentChats.add(recentChat);
		}
		close();
		return recentChats;
	}
     
	
	@SuppressLint("SimpleDateFormat")
	public ArrayList<RecentChat> findAllRecentChatNoD(String jid,String fromjid) throws ParseException{
		db = helper.getWritableDatabase();
		// Keeps jid's rows whose fromjid differs from the argument. In SQL a row with a NULL
		// fromjid satisfies neither = nor !=, so this method and the two-argument finder both
		// leave it out.
		cursor = db.rawQuery("select * from recent_chat where jid = ? and fromjid != ?", new String[]{jid,fromjid});
		ArrayList<RecentChat> recentChats = new ArrayList<RecentChat>();
		while(cursor.moveToNext()){
			RecentChat recentChat = new RecentChat();
			recentChat.setJid(cursor.getString(cursor.getColumnIndex("jid")));
			recentChat.setFromjid(cursor.getString(cursor.getColumnIndex("fromjid")));
			recentChat.setName(cursor.getString(cursor.getColumnIndex("name")));
			recentChat.setLastMsg(cursor.getString(cursor.getColumnIndex("lastMsg")));
			recentChat.setTime(cursor.getString(cursor.getColumnIndex("time")));
			recentChat.setPatient(cursor.getInt(cursor.getColumnIndex("isPatient")) == 1?true:false);
			recentChat.setHeadPicUrlStr(cursor.getString(cursor.getColumnIndex("headPicUrlStr")));
			recentChat.setType(cursor.getInt(cursor.getColumnIndex("type")));
			recentChat.setIsRead(cursor.getInt(cursor.getColumnIndex("isRead")));
			recentChat.setRole(cursor.getInt(cursor.getColumnIndex("role")));
			recentChats.add(recentChat);
		}
		close();
		return recentChats;
	}
	
	/**
	 * 功能描述：更新最近会话记录
	 * @param values
	 * @param jid
	 * @param fromjid
	 * @return 更新的行数
	 */
	public int updateRecentChat(ContentValues values,String jid,String fromjid){
		// Writes only the columns present in values. Returns the number of matched rows: 0 when
		// the pair is absent, more than 1 when save stored the pair more than once.
		db = helper.getWritableDatabase();
		int sun = db.update("recent_chat", values, "jid = ? and fromjid = ?", new String[]{jid,fromjid});
		System.out.println("是否更新成功RecentChat　xum= "+sun);
		return sun;
	}
	
	
	
	/**
	 * 清空最近会话数据库
	 */
	public void clearTable(){
		db = helper.getWritableDatabase();
		// Removes every row for every jid, not just one account's rows.
		db.execSQL("delete from recent_chat");
		close();
	}
	
	public void close(){
		// The null checks let close() run before any query or more than once; the database is
		// closed first, then the cursor.
		if(db != null){
			db.close();
		}
		if(cursor != null){
			cursor.close();
		}
	}
}
