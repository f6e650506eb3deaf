/*
 * Records a version string for each named database in the version table of a per-user SQLite file,
 * and keeps one shared helper for the user id passed most recently. insertData updates the row for
 * a name or adds one, upDateVersion changes only existing rows, removeData deletes by name, and
 * selectVersion returns the stored version or "-1". Every data method is synchronized, opens the
 * writable database, closes it at the end and catches its own exceptions.
 */
package com.lanrilix.android.logic.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.lanrilix.android.businessexpert.util.LogX;

/**
 * 每个用户数据库的的更新管理
 * 
 */
public class DataBaseVerManager extends SQLiteOpenHelper {

	private static DataBaseVerManager instance = null;
	// 第一次的用户ID
	private static String userId_static = null;

	private DataBaseVerManager(Context context, String userId, String Activation) {
		// The file name is Activation, then userId, then DB_NAME, e.g. "A42business.db", which is
		// a different file from the company rule helper's for the same arguments.
		super(context, Activation + userId + IDBHelper.DB_NAME, null, IDBHelper.version);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {

	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

	}

	// 静态getInstance方法
	public synchronized static DataBaseVerManager getInstance(Context context,
			String userId, String Activation) {
		if (instance == null) {
			userId_static = userId;
			instance = new DataBaseVerManager(context, userId, Activation);
		}

		// A different userId replaces the shared instance, while a changed Activation alone does
		// not. A null first userId disables this switch.
		if (userId_static != null && !userId_static.equals(userId)) {
			userId_static = userId;
			instance = new DataBaseVerManager(context, userId, Activation);
		}

		return instance;
	}

	// 清除静态的实例
	public synchronized void recycle() {
		// Only clears the static reference, so the next getInstance builds a new helper.
		// userId_static is kept and this helper is not closed.
		instance = null;
	}

	// 数据库字段
	// 数据库名称
	private String KEY_dbName = "dataBaseName";
	// 版本号
	private String KEY_dbVer = "version";

	private String data_type = " text,";

	@Override
	public void onOpen(SQLiteDatabase db) {
		super.onOpen(db);
		// Gives "dataBaseName text,version text" with no key, so one row per name is kept only by
		// insertData's lookup.
		String vaString = KEY_dbName + data_type + KEY_dbVer + " text";
		String createTableString = "create table if not exists "
				+ IDBHelper.TABLE_VERSION + " (" + vaString + ");";
		LogX.e("table==>", createTableString);
		db.execSQL(createTableString);
	}

	/**
	 * 插入数据
	 * 
	 * @param dbName
	 * @param ver
	 */
	public synchronized void insertData(String dbName, String ver) {
		try {

			SQLiteDatabase db = getWritableDatabase();
			String[] whereValue = { dbName };
			Cursor cursor = db.rawQuery("select * from " + IDBHelper.TABLE_VERSION
					+ " where " + KEY_dbName + " =?", whereValue);

			// Updates the row when the name exists and inserts one otherwise. For example,
			// insertData("x","1") followed by insertData("x","2") leaves a single row with version
			// "2".
			if (null != cursor && cursor.getCount() > 0) {
				ContentValues values = new ContentValues();
				values.put(KEY_dbVer, ver);
				String where = KEY_dbName + "=?";
				String[] whereValues = { dbName };
				db.update(IDBHelper.TABLE_VERSION, values, where, whereValues);

			} else {
				ContentValues values = new ContentValues();
				values.put(KEY_dbName, dbName);
				values.put(KEY_dbVer, ver);
				db.insert(IDBHelper.TABLE_VERSION, null, values);
			}

			cursor.close();
			db.close();
		} catch (Exception e) {

		}

	}
	
	// 更新对应name 版本号
	
	public synchronized void upDateVersion(String dbName, String ver) {
		try {

			SQLiteDatabase db = getWritableDatabase();
			
			ContentValues values = new ContentValues();
			values.put(KEY_dbVer, ver);
			String where = KEY_dbName + "=?";
			String[] whereValue = { dbName };
			// A name with no row changes nothing, and unlike insertData no row is added.
			db.update(IDBHelper.TABLE_VERSION, values, where, whereValue);

		
			db.close();
		} catch (Exception e) {

		}

	}

	// 删除对应name的数据
	public synchronized void removeData(String dbName) {
		try {
			String where = KEY_dbName + "=?";
			String[] whereValue = { dbName };

			SQLiteDatabase db = getWritableDatabase();
			db.delete(IDBHelper.TABLE_VERSION, where, whereValue);
			db.close();
		} catch (Exception e) {

		}

	}

	/**
	 * 查找对应数据库版本号
	 * 
	 * @return
	 */
	public synchronized String selectVersion(String dbName) {
		// Returned when no row matches or any step throws.
		String verString = "-1";
		try {
			String[] whereValue = { dbName };
			SQLiteDatabase db = getWritableDatabase();
			Cursor cursor = db.rawQuery("select " + KEY_dbVer + " from "
					+ IDBHelper.TABLE_VERSION + " where " + KEY_dbName + " =?",
					whereValue);
			if (null != cursor && cursor.getCount() > 0) {

				// If several rows share the name, the last row read wins.
				while (cursor.moveToNext()) {
					verString = cursor.getString(cursor.getColumnIndex(KEY_dbVer));
				}

			} else {
				verString = "-1";
			}

			cursor.close();
			db.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return verString;
	}

}
