/*
 * Writes chat messages into the chat_record table of the shared "business.db" file, whose name has
 * no user part. The table is created in onOpen. insertMessage maps a Message's fields onto
 * columns, and getAllMessages opens the database but reads no rows.
 */
package com.lanrilix.android.logic.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.lanrilix.android.logic.imservice.Message;

import java.util.ArrayList;
import java.util.List;

public class FriendDBHelper extends SQLiteOpenHelper {
	private static final String KEY_DATA1 = "data1";
	private static final String KEY_DATA2 = "data2";
	private static final String KEY_DATA3 = "data3";
	private static final String KEY_DATA4 = "data5";
	private static final String KEY_DATA5 = "data5";
	private static final String KEY_DATA6 = "data6";
	// 消息类型
	private static final String KEY_TYPE = "type";
	// 消息id
	private static final String KEY_MID = "mid";
	// 消息来自
	private static final String KEY_FROM = "from";
	// 消息发送地
	private static final String KEY_TO = "to";
	// 消息内容
	private static final String KEY_CONTENT = "content";
	// 消息日期
	private static final String KEY_DATE = "date";
	// 消息状态
	private static final String KEY_STATUS = "status";

	public FriendDBHelper(Context context) {
		// The file name is DB_NAME alone, so every user shares this one file.
		super(context, IDBHelper.DB_NAME, null, IDBHelper.version);
	}

	/**
	 * 插入消息
	 * @param message
	 * @return long
	 */
	public long insertMessage(Message message) {
		SQLiteDatabase db = getWritableDatabase();
		ContentValues values = new ContentValues();
		// Only these seven fields are stored; the data columns stay null.
		values.put(KEY_TYPE, message.type);
		values.put(KEY_MID, message.mid);
		values.put(KEY_FROM, message.from);
		values.put(KEY_TO, message.to);
		values.put(KEY_CONTENT, message.body);
		values.put(KEY_DATE, message.date);
		values.put(KEY_STATUS, message.status);
		// Returns the new row id, or -1 if the insert failed.
		return db.insert(IDBHelper.TABLE_CHAT_RECORD, null, values);
	}

	public List<Message> getAllMessages() {
		List<Message> messages = new ArrayList<Message>();
		// Only opens the database, which runs onOpen; no rows are read, so the returned list is
		// empty.
		getWritableDatabase();
		return messages;
	}

	@Override
	public void onOpen(SQLiteDatabase db) {
		super.onOpen(db);
		// _id autoincrements as the key; type and status are INTEGER and the other columns are
		// TEXT.
		String createTable = "CREATE TABLE IF NOT EXISTS chat_record("
				+ "_id INTEGER PRIMARY KEY AUTOINCREMENT, " + KEY_MID
				+ " TEXT, " + KEY_TYPE + " INTEGER, " + KEY_FROM + " TEXT, "
				+ KEY_TO + " TEXT, " + KEY_CONTENT + " TEXT, " + KEY_DATE
				+ " TEXT, " + KEY_STATUS + " INTEGER, " + KEY_DATA1 + " TEXT, "
				+ KEY_DATA2 + " TEXT, " + KEY_DATA3 + " TEXT, " + KEY_DATA4
				+ " TEXT, " + KEY_DATA5 + " TEXT, " + KEY_DATA6 + " TEXT";

		db.execSQL(createTable);
	}

	/**
	 * Left empty because the table is created in onOpen.
	 */
	@Override
	public void onCreate(SQLiteDatabase db) {

	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

	}

}
