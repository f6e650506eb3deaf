/*
 * Keeps chat messages for one signed-in user in a per-user SQLite database and maps rows to and
 * from Message objects. The chat_record table is created in onOpen with CREATE TABLE IF NOT
 * EXISTS, so it is ensured every time the database opens. insertMessage and deletMessageByMid each
 * write one call's worth of rows. Both getAllMessages overloads hand their cursor to getMessages,
 * which builds each Message through getEveryMessage and closes the cursor. The KEY_ constants must
 * match the column names in the CREATE TABLE statement, since rows are read by column name.
 */
package com.lanrilix.android.logic.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.lanrilix.android.logic.imservice.Message;

import java.util.ArrayList;
import java.util.List;

/**
 * 数据库操作
 */
public class ChatRecordHelper extends SQLiteOpenHelper 
{
	/**
	 * 数据库中表的字段
	 * */

	private final static String KEY_MID = "mid";

	private final static String KEY_TYPE = "type";

	private final static String KEY_FROM = "fromId";

	private final static String KEY_TO = "toId";

	private final static String KEY_CONTENT = "content";

	private final static String KEY_DATE = "date";

	private final static String KEY_STATUS = "status";

	private final static String KEY_DATA1 = "data1";

	private final static String KEY_DATA2 = "data2";

	private final static String KEY_DATA3 = "data3";

	private final static String KEY_DATA4 = "data4";

	private final static String KEY_DATA5 = "data5";

	private final static String KEY_DATA6 = "data6";

	@Override
	public void onCreate(SQLiteDatabase db) 
	{
	}

	@Override
	public void onOpen(SQLiteDatabase db)
	{
		super.onOpen(db);
		// This is where the table comes into existence; onCreate and onUpgrade do nothing.
		db.execSQL("CREATE TABLE IF NOT EXISTS chat_record"
				+ "(_id INTEGER PRIMARY KEY AUTOINCREMENT,"
				+ " mid TEXT, type INTEGER, fromId TEXT, toId TEXT, content TEXT,"
				+ " date TEXT, status INTEGER," + " data1 TEXT, data2 TEXT, data3 TEXT,"
				+ " data4 TEXT, data5 TEXT, data6 TEXT)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
	{

	}

	/**
	 * 构造函数
	 * 
	 * userId 指的是当前登陆的用户
	 */
	public ChatRecordHelper(Context context, String userId) 
	{
		// The user id is appended to the file name, so each user gets a separate database file;
		// for example "business.db" plus "42" gives "business.db42".
		super(context, "business.db" + userId, null, 1);

	}

	/**
	 * 插入一条消息记录到数据库
	 * 
	 * @param message
	 * @return 新记录的行id，失败时为-1
	 * **/
	public long insertMessage(Message message)
	{
		SQLiteDatabase db = this.getWritableDatabase();
		ContentValues values = new ContentValues();
		
		//消息类型
		values.put(KEY_TYPE, message.type);

		//消息id
		values.put(KEY_MID, message.mid);
		
		//消息发送方
		values.put(KEY_FROM, message.from);
		
		//消息接收方
		values.put(KEY_TO, message.to);
		
		//消息内容
		values.put(KEY_CONTENT, message.body);
		
		//消息的时间
		values.put(KEY_DATE, message.date);
		
		//消息的状态
		values.put(KEY_STATUS, 1);
		
		//扩展1
		values.put(KEY_DATA1, message.extra1);
		
		//扩展2
		values.put(KEY_DATA2, message.extra2);
		values.put(KEY_DATA3, message.extra3);
		values.put(KEY_DATA4, message.extra4);
		values.put(KEY_DATA5, message.extra5);
		values.put(KEY_DATA6, message.extra6);

		// status is stored as 1 for every insert, whatever the Message carries; _id is assigned by
		// AUTOINCREMENT.
		return db.insert("chat_record", null, values);
	}

	/**
	 * 删除一条消息
	 * 
	 * @param msgId
	 * @return 删除的行数
	 */
	public int deletMessageByMid(String msgId)
	{
		//删除消息
		SQLiteDatabase db = this.getWritableDatabase();
		// Deletes every row whose mid equals msgId, so duplicates all go and the count can exceed
		// one; an unknown mid returns 0.
		int c = db.delete("chat_record", KEY_MID + "=?", new String[] { msgId });
		return c;
	}

	/**
	 * 查询所有消息
	 * 
	 * @return messageInfoList
	 */
	public List<Message> getAllMessages()
	{
		SQLiteDatabase db = this.getWritableDatabase();
		// No WHERE or LIMIT, so every stored message of every type is loaded into memory.
		Cursor cursor = db.rawQuery("SELECT * FROM chat_record", null);
		return getMessages(cursor);
	}

	// 解析游标
	private List<Message> getMessages(Cursor cursor) 
	{
		// null is returned only when the cursor is null; otherwise the list is empty, complete or
		// partial.
		List<Message> messages = null;
		if (cursor != null) 
		{
			messages = new ArrayList<Message>();
			try
			{
				while (cursor.moveToNext()) 
				{
					// An exception while reading ends the loop silently with the messages read so
					// far, and finally still closes the cursor.
					messages.add(getEveryMessage(cursor));
				}
			} catch (Exception e) 
			{

			} finally
			{
				// 关闭游标，释放资源
				cursor.close();
			}
		}
		return messages;
	}

	// 解析游标
	private List<Message> getMessages(Cursor cursor, int max) 
	{
		List<Message> messages = null;
		if (cursor != null)
		{
			messages = new ArrayList<Message>();
			try
			{
				// Position is 0-based and checked after each move, so rows at positions 0 through
				// max are read; max 20 yields up to 21 messages.
				while (cursor.moveToNext() && cursor.getPosition() <= max) 
				{
					messages.add(getEveryMessage(cursor));
				}
			} catch (Exception e) 
			{

			} finally 
			{
				// 关闭游标，释放资源
				cursor.close();
			}
		}
		return messages;
	}

	
	/**
	 * 从数据库查询type类型
	 */
	public List<String> getDistinctType()
	{
		List<String> datas = new ArrayList<String>();
		SQLiteDatabase db = this.getWritableDatabase();
		Cursor cursor = db.rawQuery("SELECT distinct type FROM chat_record", null);
		if (cursor != null) 
		{
			while (cursor.moveToNext()) 
			{
				// Each distinct type is returned as its decimal string, for example 2 becomes "2",
				// the form getTargetIDByType parses.
				String curData = String.valueOf(cursor.getInt(cursor.getColumnIndex(KEY_TYPE)));
				datas.add(curData);
			}
			return datas;
		}
		else 
		{
			return datas;
		}
	}

	/**
	 * 根据消息类型，返回联系人
	 */
	public List<String> getTargetIDByType(String type, String myUserId)
	{
		// type must be a numeric string, or Integer.valueOf throws NumberFormatException; the int
		// is inlined in the SQL while myUserId is bound as a parameter.
		int showType = Integer.valueOf(type);
		
		List<String> datas = new ArrayList<String>();
		SQLiteDatabase db = this.getWritableDatabase();
		// Lists the distinct senders of that type, excluding myUserId.
		Cursor cursor = db.rawQuery("SELECT distinct " + KEY_FROM + " FROM chat_record where " + KEY_TYPE + " = " + showType + " and " + KEY_FROM + " <> ?", new String[] { String.valueOf(myUserId) });
		if (cursor != null) 
		{
			while (cursor.moveToNext()) 
			{
				String uid = String.valueOf(cursor.getInt(cursor.getColumnIndex(KEY_FROM)));
				datas.add(uid);
			}
			return datas;
		}
		else 
		{
			return datas;
		}
	}

	/**
	 * 查询与某联系人的消息
	 * 
	 * @return messageInfoList
	 */
	
	//type表示消息类型  talkerId表示说话对象  messageSize查询的消息数量
	public List<Message> getAllMessages(int type, String talkerId, int messageSize) 
	{
		SQLiteDatabase db = this.getWritableDatabase();
		// Matches messages of the given type sent by or to talkerId; the int type is inlined, and
		// the id is bound once for each placeholder.
		Cursor cursor = db.rawQuery("SELECT * FROM chat_record where " + "( " + KEY_TYPE + " = " + type + " and " + KEY_FROM + " = ?) OR" 
				+ " ( " + KEY_TYPE + " = " + type + " and " + KEY_TO + " = ?) ", new String[] { String.valueOf(talkerId), String.valueOf(talkerId) });
		return getMessages(cursor, messageSize);
	}

	// 从游标构造消息
	private Message getEveryMessage(Cursor cursor) 
	{
		Message everyMessage = new Message();
		// Columns are looked up by name, so their order in the table does not matter.
		everyMessage.type = cursor.getInt(cursor.getColumnIndex(KEY_TYPE));
		everyMessage.mid = cursor.getString(cursor.getColumnIndex(KEY_MID));
		everyMessage.to = cursor.getString(cursor.getColumnIndex(KEY_TO));
		everyMessage.from = cursor.getString(cursor.getColumnIndex(KEY_FROM));
		everyMessage.body = cursor.getString(cursor.getColumnIndex(KEY_CONTENT));
		everyMessage.date = cursor.getString(cursor.getColumnIndex(KEY_DATE));
		everyMessage.status = cursor.getInt(cursor.getColumnIndex(KEY_STATUS));
		everyMessage.extra1 = cursor.getString(cursor.getColumnIndex(KEY_DATA1));
		everyMessage.extra2 = cursor.getString(cursor.getColumnIndex(KEY_DATA2));
		everyMessage.extra3 = cursor.getString(cursor.getColumnIndex(KEY_DATA3));
		everyMessage.extra4 = cursor.getString(cursor.getColumnIndex(KEY_DATA4));
		everyMessage.extra5 = cursor.getString(cursor.getColumnIndex(KEY_DATA5));
		everyMessage.extra6 = cursor.getString(cursor.getColumnIndex(KEY_DATA6));
		return everyMessage;
	}

}
