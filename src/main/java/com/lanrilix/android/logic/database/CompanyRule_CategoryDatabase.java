/*
 * Stores category records (id and name) in a per-user SQLite file, through one helper instance
 * that is reused until a different user id is passed. The table is created on every open rather
 * than in onCreate, so any connection from getWritableDatabase already has it. insertData adds
 * only ids not yet stored, removeAllData empties the table, and selectAllData reads either all
 * rows or only the categories referenced by company_rule rows for one brand, a table it expects in
 * the same file. Each data method opens and closes its own connection and is synchronized on the
 * helper.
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
import java.util.Iterator;
import java.util.List;

/**
 * @描述:公司规章分类表
 */
public class CompanyRule_CategoryDatabase extends SQLiteOpenHelper {

	/**
	 * The user id the current instance was built for; getInstance compares against it to decide
	 * whether to rebuild.
	 */
	private static String userId_static = null;
	private static Context mContext;

	/** 常量 */
	private String data_type = " text,";
	/**
	 * Primary key; insertData looks it up to skip ids already stored.
	 */
	private String KEY_cId = "cId";// 分类ID
	private String KEY_cName = "cName";// 分类名称
	
	private String KEY_expand1 = "expand1";// 扩展字段
	private String KEY_expand2 = "expand2";// 扩展字段
	private String KEY_expand3 = "expand3";// 扩展字段
	private String KEY_expand4 = "expand4";// 扩展字段
	private String KEY_expand5 = "expand5";// 扩展字段
	private String KEY_expand6 = "expand6";// 扩展字段
	private String KEY_expand7 = "expand7";// 扩展字段
	private String KEY_expand8 = "expand8";// 扩展字段

	private static CompanyRule_CategoryDatabase instance = null;

	/** 构造函数 */
	private CompanyRule_CategoryDatabase(Context context, String userId,
			String Activation) {
		// The file name joins Activation, userId and a fixed suffix, so each pair gets its own
		// database, e.g. "A" and "7" give "A7company_rulebusiness.db". The version stays 1, so
		// onUpgrade is not reached.
		super(context, Activation + userId + "company_rule" + "business.db",
				null, 1);
	}

	/**
	 * Left empty because onOpen creates the table.
	 */
	@Override
	public void onCreate(SQLiteDatabase db) {

	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

	}

	/**
	 * The context is replaced on every call. A call with the same userId reuses the instance, and
	 * one with another userId builds a new one; a changed Activation alone does not.
	 */
	public static synchronized CompanyRule_CategoryDatabase getInstance(
			Context context, String userId, String Activation) {
		mContext = context;
		if (instance == null) {
			userId_static = userId;
			instance = new CompanyRule_CategoryDatabase(context, userId,
					Activation);
		}

		// 如果uid不一样了，重新创建实例
		if (userId_static != null && !userId_static.equals(userId)) {
			userId_static = userId;
			instance = new CompanyRule_CategoryDatabase(context, userId,
					Activation);

		}
		return instance;
	}

	public void onOpen(SQLiteDatabase db) {

		// The "if not exists" clause makes this a no-op after the first open.
		super.onOpen(db);
		/** 创建表 */
		String vaString = KEY_cId
				+ " text primary key,"
				+ KEY_cName
				+ data_type
				+ KEY_expand1
				+ data_type
				+ KEY_expand2
				+ data_type
				+ KEY_expand3
				+ data_type
				+ KEY_expand4
				+ data_type
				+ KEY_expand5
				+ data_type
				+ KEY_expand6
				+ data_type
				+ KEY_expand7
				+ data_type
				+ KEY_expand8
				+ " text";
		// Gives cId as text primary key, then cName and expand1 to expand8 as text columns.
		String createTableString = "create table if not exists "
				+ "company_rule_category" + " (" + vaString + ");";

		LogX.e("table==>", createTableString);
		// 执行创建表
		db.execSQL(createTableString);
	}

	// 插入(多条)
	public synchronized void insertData(List<SerchMsgInfo> dataList) {
		try {
			SQLiteDatabase db = getWritableDatabase();
			// One ContentValues object is reused and cleared for each row, so fields from the
			// previous row do not carry over.
			ContentValues values = new ContentValues();
			// 开启事务
			db.beginTransaction();
			LogX.e("start=ssssssssssssssssssssss", "RuleRecordDataBase");
			try {
				for (SerchMsgInfo data : dataList) {
					// Ids repeated within dataList are skipped too, since earlier inserts are
					// visible inside the same transaction.
					String where = KEY_cId + " =?";
					String[] whereValue = { data.id };
					Cursor cursor = db.rawQuery(
							"select * from company_rule_category where " + where,
							whereValue);

					if (cursor.getCount() == 0) {

						values.clear();

						values.put(KEY_cId, data.id);
						values.put(KEY_cName, data.name);

						// 增加
						db.insert("company_rule_category", null, values);
					}

					cursor.close();
				}
				LogX.e("end=ssssssssssssssssssssss", "RuleRecordDataBase");
			} catch (Exception e) {

			} finally {
				// Marked successful in finally, so rows inserted before an exception in the loop
				// are committed.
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
			db.delete("company_rule_category", null, null);
			db.close();
		} catch (Exception e) {

		}
	}

	// 查询全部数据
	public synchronized List<SerchMsgInfo> selectAllData(String bId) {
		Cursor cursor = null;
		List<SerchMsgInfo> resultList = new ArrayList<SerchMsgInfo>();

		try {
			SQLiteDatabase db = getWritableDatabase();

			// "-1" returns every category. Any other value returns only categories whose ids
			// appear in company_rule rows with that brand ID, each listed once.
			if ("-1".equals(bId)) {
				cursor = db.rawQuery("select * from company_rule_category",
						null);
			} else {
				String[] whereVal = { bId };
				String sql = "select * from company_rule_category where "
						+ KEY_cId + " in(select distinct "
						+ CompanyRule_DataBase.KEY_categoryID
						+ " from company_rule where  "
						+ CompanyRule_DataBase.KEY_brandID + " =?)";
				cursor = db.rawQuery(sql, whereVal);
			}

			// A null or empty cursor leaves resultList empty.
			if (null == cursor || cursor.getCount() <= 0) {

			} else {
				try {
					while (cursor.moveToNext()) {
						SerchMsgInfo data = new SerchMsgInfo();
						data.id = cursor.getString(cursor
								.getColumnIndex(KEY_cId));
						data.name = cursor.getString(cursor
								.getColumnIndex(KEY_cName));
						resultList.add(data);
					}
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					if (cursor != null) {
						cursor.close();
					}
				}

			}
			db.close();
		} catch (Exception e) {

		}
		// An empty list, never null, is returned when no rows match or an exception is caught.
		return resultList;
	}

}
