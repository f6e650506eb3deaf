/*
 * Stores factory entries, each an id and a name, in a SQLite file of its own for each activation
 * and user pair, and keeps one shared helper for the user id passed most recently. The table is
 * created in onOpen, so it is made on the first open of each file. insertData adds only ids that
 * are not stored yet, removeAllData empties the table, and selectAllData reads every row back as a
 * SerchMsgInfo. Each of these three methods is synchronized, opens the writable database, closes
 * it at the end and swallows exceptions without telling the caller.
 */
package com.lanrilix.android.logic.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.lanrilix.android.businessexpert.entity.SerchMsgInfo;
import com.lanrilix.android.businessexpert.util.LogX;

import java.util.ArrayList;
import java.util.List;

/**
 * 企业报备 - 报厂的数据库
 * 
 */
public class CompanyRule_FactoryDatabase extends SQLiteOpenHelper{
	// 用户数据库实例
	private static CompanyRule_FactoryDatabase instance = null;
	// 第一次的用户ID
	private static String userId_static = null;

	private static Context mContext = null;

	private CompanyRule_FactoryDatabase(Context context, String userId, String Activation) {
		// The file name joins Activation, userId, the company rule table name and DB_NAME, e.g.
		// "A" and "42" give "A42company_rulebusiness.db", so each activation and user pair has its
		// own file.
		super(context, Activation + userId + IDBHelper.TABLE_COMPANY_RULE + IDBHelper.DB_NAME, null, IDBHelper.version);
	}

	/**
	 * Left empty because the table is created in onOpen with "if not exists".
	 */
	@Override
	public void onCreate(SQLiteDatabase db) {

	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

	}

	// 静态getInstance方法
	public synchronized static CompanyRule_FactoryDatabase getInstance(Context context, String userId, String Activation) {
		// Overwritten on every call, even when the existing instance is returned.
		mContext = context;
		if (instance == null) {
			userId_static = userId;
			instance = new CompanyRule_FactoryDatabase(context, userId, Activation);
		}

		// A different userId builds a new helper on that user's file, while a changed Activation
		// with the same userId returns the old instance. If the first call passed a null userId,
		// this check never fires and that instance is returned for every later user.
		if (userId_static != null && !userId_static.equals(userId)) {
			userId_static = userId;
			instance = new CompanyRule_FactoryDatabase(context, userId, Activation);
		}

		return instance;
	}

	// 数据表字段
	// 编号
	private String KEY_fId = "fId";
	// 名称
	private String KEY_fName = "fName";
	// 扩展1
	private String KEY_expand1 = "expand1";
	// 扩展2
	private String KEY_expand2 = "expand2";
	// 扩展3
	private String KEY_expand3 = "expand3";
	// 扩展4
	private String KEY_expand4 = "expand4";
	// 扩展5
	private String KEY_expand5 = "expand5";
	// 扩展6
	private String KEY_expand6 = "expand6";
	// 扩展7
	private String KEY_expand7 = "expand7";
	// 扩展8
	private String KEY_expand8 = "expand8";

	private String data_type = " text,";

	@Override
	public void onOpen(SQLiteDatabase db) {
		super.onOpen(db);
		// Builds "fId text primary key,fName text,expand1 text," and so on up to "expand8 text";
		// data_type carries the trailing comma, so the last column appends " text" alone.
		String vaString = KEY_fId + " text primary key," + KEY_fName + data_type
				+ KEY_expand1 + data_type + KEY_expand2 + data_type + KEY_expand3 + data_type
				+ KEY_expand4 + data_type + KEY_expand5 + data_type + KEY_expand6 + data_type
				+ KEY_expand7 + data_type + KEY_expand8 + " text";
		String createTableString = "create table if not exists " + IDBHelper.TABLE_COMPANY_RULE_FACTORY + " (" + vaString + ");";
		LogX.e("table==>", createTableString);
		db.execSQL(createTableString);
	}

	/**
	 * 加载数据
	 * 
	 * @param dataList
	 */
	public synchronized void insertData(List<SerchMsgInfo> dataList) {
		try {
			// One ContentValues is reused for every row and cleared before each insert, so no
			// fields carry over from the previous entry.
			SQLiteDatabase db = getWritableDatabase();
			ContentValues values = new ContentValues();
			db.beginTransaction();
			LogX.e("start=ssssssssssssssssssssss", "RuleRecordDataBase");
			try {

				for (SerchMsgInfo serchMsgInfo : dataList) {

					String[] whereValue = { serchMsgInfo.id };
					// Looks up the id first, so ids already in the table, and repeats within
					// dataList, are skipped instead of raising a primary key conflict.
					Cursor cursor = db.rawQuery("select * from "
							+ IDBHelper.TABLE_COMPANY_RULE_FACTORY + " where " + KEY_fId + " =?",
							whereValue);

					if (cursor.getCount() == 0) {
						values.clear();
						// Only fId and fName are written; the expand columns stay null.
						values.put(KEY_fId, serchMsgInfo.id);
						values.put(KEY_fName, serchMsgInfo.name);

						db.insert(IDBHelper.TABLE_COMPANY_RULE_FACTORY, null, values);
					}

					cursor.close();
				}
				LogX.e("end=ssssssssssssssssssssss", "RuleRecordDataBase");
			} catch (Exception e) {

			} finally {
				// Placed in finally, so rows inserted before an exception are still committed
				// rather than rolled back.
				db.setTransactionSuccessful();
				db.endTransaction();
			}
			db.close();
		} catch (Exception e) {

		}

	}

	// 删除所有数据
	public synchronized void removeAllData() {
		try {

			SQLiteDatabase db = getWritableDatabase();

			// A null where clause deletes every row in the table.
			db.delete(IDBHelper.TABLE_COMPANY_RULE_FACTORY, null, null);
			db.close();
		} catch (Exception e) {

		}

	}

	/**
	 * 遍历数据
	 * 
	 * @return
	 */
	public synchronized List<SerchMsgInfo> selectAllData() {
		List<SerchMsgInfo> dataList = new ArrayList<SerchMsgInfo>();
		try {
			SQLiteDatabase db = getWritableDatabase();

			Cursor cursor = db.rawQuery("select * from " + IDBHelper.TABLE_COMPANY_RULE_FACTORY, null);
			// An empty table skips the loop and returns an empty list.
			if (null != cursor && cursor.getCount() > 0) {

				try {
					while (cursor.moveToNext()) {

						SerchMsgInfo data = new SerchMsgInfo();
						// Only fId and fName are read back; the expand columns are ignored.
						data.id = cursor.getString(cursor.getColumnIndex(KEY_fId));
						data.name = cursor.getString(cursor.getColumnIndex(KEY_fName));

						dataList.add(data);
					}
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					cursor.close();
				}
			}

			db.close();
		} catch (Exception e) {

		}
		// Holds whatever rows were read before any failure, and is empty if the database could not
		// be opened.
		return dataList;
	}

}
