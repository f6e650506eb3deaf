/*
 * Keeps chat conversations in a SQLite file named after the user: each row holds a cid, a target
 * type, and the target's uid and name. The conversation table is created in onOpen.
 * insertConversation writes one row, deleteConversation removes rows by cid, and
 * getAllConversation rebuilds each Conversation with a new Friend as its target. There is no
 * shared instance here, and none of the methods close the database after use.
 */
package com.lanrilix.android.logic.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.lanrilix.android.logic.imservice.Conversation;
import com.lanrilix.android.logic.imservice.Friend;

import java.util.ArrayList;
import java.util.List;

public class ConversationDBHelper extends SQLiteOpenHelper {
	private static final String KEY_DATA1 = "data1";
	private static final String KEY_DATA2 = "data2";
	private static final String KEY_DATA3 = "data3";
	// 联系人名称
	private static final String KEY_NAME = "name";
	// 聊天对象类型
	private static final String KEY_TYPE = "type";
	// 聊天id
	private static final String KEY_CID = "cid";
	// 联系人id
	private static final String KEY_UID = "uid";

	public ConversationDBHelper(Context context, String userId) {
		// The file name is DB_NAME followed by userId, e.g. "business.db42", so each user gets a
		// separate file.
		super(context, IDBHelper.DB_NAME + userId, null, IDBHelper.version);
	}

	@Override
	public void onOpen(SQLiteDatabase db) {
		super.onOpen(db);
		// _id is the only key, and nothing makes cid unique, so inserting the same conversation
		// twice leaves two rows. data1 to data3 are never written by this class.
		String createTable = "CREATE TABLE IF NOT EXISTS conversation("
				+ "_id INTEGER PRIMARY KEY AUTOINCREMENT, " + KEY_CID
				+ " TEXT, " + KEY_TYPE + " INTEGER, " + KEY_UID + " TEXT, "
				+ KEY_NAME + " TEXT, " + KEY_DATA1 + " TEXT, " + KEY_DATA2
				+ " TEXT, " + KEY_DATA3 + " TEXT)";

		db.execSQL(createTable);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {

	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

	}

	/**
	 * 插入聊天
	 * 
	 * @param conversation
	 * @return long
	 */
	public long insertConversation(Conversation conversation) {
		SQLiteDatabase db = getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put(KEY_CID, conversation.cid);
		values.put(KEY_TYPE, conversation.targetType);
		// conversation.target must be set, since its uid and name are read directly.
		values.put(KEY_UID, conversation.target.uid);
		values.put(KEY_NAME, conversation.target.name);

		// Returns the new row id, or -1 if the insert failed.
		return db.insert(IDBHelper.TABLE_CONVERSATION, null, values);
	}

	/**
	 * 删除某个聊天
	 */
	public void deleteConversation(String cid) {
		SQLiteDatabase db = getWritableDatabase();
		// Removes every row with that cid, including duplicates.
		db.delete(IDBHelper.TABLE_CONVERSATION, "cid=?", new String[]{ cid });
	}

	/**
	 * 删除所有聊天
	 */
	public void deletConversation() {

	}

	/**
	 * 获取所有的聊天
	 */
	public List<Conversation> getAllConversation() {
		SQLiteDatabase db = getWritableDatabase();
		List<Conversation> conversations = new ArrayList<Conversation>();
		Cursor cursor = db.rawQuery("SELECT * FROM " + IDBHelper.TABLE_CONVERSATION, null);
		if(cursor != null){
			try {
				while (cursor.moveToNext()) {
					Conversation conversation = new Conversation();
					conversation.cid = cursor.getString(cursor.getColumnIndex(KEY_CID));
					// The type column is INTEGER, so targetType is read back as an int.
					conversation.targetType = cursor.getInt(cursor.getColumnIndex(KEY_TYPE));
					Friend contact = new Friend();
					contact.uid = cursor.getString(cursor.getColumnIndex(KEY_UID));
					contact.name = cursor.getString(cursor.getColumnIndex(KEY_NAME));
					conversation.target = contact;
					conversations.add(conversation);
				}
			} catch (Exception e) {
				// An error stops the loop; conversations read up to that point are still returned.
				e.printStackTrace();
			} finally {
				cursor.close();
			}
		}
		return conversations;
	}


}
