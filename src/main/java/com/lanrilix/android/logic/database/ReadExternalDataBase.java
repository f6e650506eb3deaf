/*
 * Reads and writes shop records in a SQLite file whose directory, file name and table the caller
 * chooses, through one shared instance. setAbsolutelyDataBaseFilePath must run before any data
 * method, because each synchronized data method opens the file from databaseFile, runs one
 * statement or query, and closes it again. Insert skips shop ids that are already present. Reads
 * turn the stored text back into PoiInfo fields, while update and delete match rows by shopId.
 * Values are stored as strings, so numeric fields are parsed with Integer.valueOf when read.
 */
package com.lanrilix.android.logic.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.lanrilix.android.businessexpert.entity.PoiInfo;
import com.lanrilix.android.businessexpert.util.LogX;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 读取外部sqlData
 * 
 */
public class ReadExternalDataBase {
	private static ReadExternalDataBase instance = null;
	/**
	 * Static, so the table name set by setAbsolutelyDataBaseFilePath applies to every caller of
	 * the shared instance; it is spliced into SQL text rather than bound as a parameter.
	 */
	private static String TABLE_NAME = "T_table";
	private SQLiteDatabase db = null;
	/**
	 * Column names shared by the insert, read and update methods; they must match the columns of
	 * the external table.
	 */
	private String KEY_shopId = "shopId";
	private String KEY_shopName = "shopName";
	private String KEY_address = "address";
	private String KEY_city = "city";
	private String KEY_phoneNum = "phoneNum";
	private String KEY_type = "type";
	private String KEY_uid = "uid";
	private String KEY_longitude = "longitude";
	private String KEY_latitude = "latitude";
	private String KEY_remarkName = "remarkName";
	private String KEY_remarkPhone = "remarkPhone";
	private String KEY_remarkAddress = "remarkAddress";
	private String KEY_fixedCount = "fixedCount";
	private String KEY_contacts = "contacts";
	private String KEY_source = "source";
	private String KEY_maxCount = "maxCount";
	/**
	 * Null until setAbsolutelyDataBaseFilePath runs; openDataBase passes it to
	 * openOrCreateDatabase, which creates the file if it is absent.
	 */
	private File databaseFile = null;
	private String dataBaseAbsPath;
	private String dataBaseName;
	
	/**
	 * Must run before any data method. The directory and name form the file path, so directory
	 * "/sdcard/x" with name "a.db" gives /sdcard/x/a.db; the table name is stored in the static
	 * field.
	 */
	public void setAbsolutelyDataBaseFilePath(String dataBaseAbsPath, String dataBaseName,String TABLE_NAME) {
		this.databaseFile = new File(dataBaseAbsPath,dataBaseName);
		ReadExternalDataBase.TABLE_NAME = TABLE_NAME;
		this.dataBaseAbsPath = dataBaseAbsPath;
		this.dataBaseName = dataBaseName;
	}

	/**
	 * Lazily creates the single shared instance; synchronized so concurrent first calls cannot
	 * create two.
	 */
	public static synchronized ReadExternalDataBase getInstance() {
		if (instance == null) {
			instance = new ReadExternalDataBase();
		}
		return instance;
	}

	/**
	 * Opens a new handle on each call; every data method pairs it with closeDataBase, so no handle
	 * stays open between calls.
	 */
	private void openDataBase() {
		db = SQLiteDatabase.openOrCreateDatabase(databaseFile, null);
	}

	private void closeDataBase() {
		if (db.isOpen()) {
			db.close();
		}
	}

	/**
	 * Returns the new row id from insert, -1 if SQLite's insert fails, 0 when a row with this
	 * shopId already exists, and -2 if the handle is null.
	 */
	public synchronized long insertData(PoiInfo data) {
		openDataBase();
		long code = 0;
		ContentValues values = new ContentValues();
		if (db == null) {
			code = -2;
		} else {
			String[] whereValue = { data.sid };
			Cursor cursor = db.rawQuery(
					"select * from " + TABLE_NAME + " where " + KEY_shopId
							+ " =?", whereValue);
			// Inserts only when no row has this shopId, so a duplicate is skipped rather than
			// overwritten; updateDataByShopId changes an existing row.
			if (cursor.getCount() == 0) {
				// Appending "" turns each field into a string; a null field is stored as the text
				// "null".
				values.put(KEY_shopId, data.sid + "");
				values.put(KEY_shopName, data.name + "");
				values.put(KEY_address, data.address + "");
				values.put(KEY_city, data.city + "");
				values.put(KEY_phoneNum, data.phoneNum + "");
				values.put(KEY_type, data.type + "");
				values.put(KEY_uid, data.uid + "");
				values.put(KEY_longitude, data.longitude + "");
				values.put(KEY_latitude, data.latitude + "");
				values.put(KEY_remarkName, data.remarkName + "");
				values.put(KEY_remarkPhone, data.remarkPhone + "");
				values.put(KEY_remarkAddress, data.remarkAddress + "");
				values.put(KEY_fixedCount, data.fixedCount + "");
				values.put(KEY_contacts, data.contacts + "");
				values.put(KEY_source, data.source + "");
				values.put(KEY_maxCount, data.maxCount + "");
				code = db.insert(TABLE_NAME, null, values);
			}
			cursor.close();
		}
		closeDataBase();
		LogX.e("code===", code + "");
		return code;
	}

	/**
	 * Converts rows to PoiInfo, capped by the counter below; an empty table yields an empty list.
	 */
	public synchronized List<PoiInfo> selectData() {
		openDataBase();
		List<PoiInfo> resultList = new ArrayList<PoiInfo>();
		Cursor cursor = null;
		cursor = db.rawQuery("select * from " + TABLE_NAME, null);
		if (cursor != null && cursor.getCount() > 0) {
			try {
				int i = 0;
				// i starts at 0 and is checked before it is incremented, so up to 501 rows are
				// read (i = 0 through 500).
				while (cursor.moveToNext() && i <= 500) {
					PoiInfo data = new PoiInfo();
					data.sid = cursor.getString(cursor
							.getColumnIndex(KEY_shopId));
					data.name = cursor.getString(cursor
							.getColumnIndex(KEY_shopName));
					data.address = cursor.getString(cursor
							.getColumnIndex(KEY_address));
					data.city = cursor.getString(cursor.getColumnIndex(KEY_city));
					data.phoneNum = cursor.getString(cursor
							.getColumnIndex(KEY_phoneNum));
					// Integer.valueOf throws on null or non-numeric text; the catch then ends the
					// loop, and rows already built are still returned.
					data.type = Integer.valueOf(cursor.getString(cursor
							.getColumnIndex(KEY_type)));
					data.uid = cursor.getString(cursor.getColumnIndex(KEY_uid));
					data.longitude = Integer.valueOf(cursor.getString(cursor
							.getColumnIndex(KEY_longitude)));
					data.latitude = Integer.valueOf(cursor.getString(cursor
							.getColumnIndex(KEY_latitude)));
					data.remarkName = cursor.getString(cursor
							.getColumnIndex(KEY_shopName));
					data.remarkPhone = cursor.getString(cursor
							.getColumnIndex(KEY_phoneNum));
					data.remarkAddress = cursor.getString(cursor
							.getColumnIndex(KEY_address));
					data.fixedCount = Integer.valueOf(cursor.getString(cursor
							.getColumnIndex(KEY_fixedCount)));
					data.contacts = cursor.getString(cursor
							.getColumnIndex(KEY_contacts));
					data.source = Integer.valueOf(cursor.getString(cursor
							.getColumnIndex(KEY_source)));
					data.maxCount = cursor.getString(cursor
							.getColumnIndex(KEY_maxCount));
					resultList.add(data);
					i++;
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				cursor.close();
			}
		}
		closeDataBase();
		return resultList;
	}

	/**
	 * Prefix match: "Tea" becomes the pattern "Tea%", matching names that start with Tea,
	 * case-insensitively for ASCII letters under SQLite's default LIKE. Unlike selectData, there
	 * is no row cap.
	 */
	public synchronized List<PoiInfo> selestDataByName(String shopName) {
		openDataBase();
		List<PoiInfo> resultList = new ArrayList<PoiInfo>();
		Cursor cursor = null;
		String[] whereValue = { shopName + "%" };
		cursor = db.rawQuery("select * from " + TABLE_NAME + " where "
				+ KEY_shopName + " like ?", whereValue);
		if (cursor != null && cursor.getCount() > 0) {
			try {
				while (cursor.moveToNext()) {
					PoiInfo data = new PoiInfo();
					data.sid = cursor.getString(cursor
							.getColumnIndex(KEY_shopId));
					data.name = cursor.getString(cursor
							.getColumnIndex(KEY_shopName));
					data.address = cursor.getString(cursor
							.getColumnIndex(KEY_address));
					data.city = cursor.getString(cursor.getColumnIndex(KEY_city));
					data.phoneNum = cursor.getString(cursor
							.getColumnIndex(KEY_phoneNum));
					data.type = Integer.valueOf(cursor.getString(cursor
							.getColumnIndex(KEY_type)));
					data.uid = cursor.getString(cursor.getColumnIndex(KEY_uid));
					data.longitude = Integer.valueOf(cursor.getString(cursor
							.getColumnIndex(KEY_longitude)));
					data.latitude = Integer.valueOf(cursor.getString(cursor
							.getColumnIndex(KEY_latitude)));
					data.remarkName = cursor.getString(cursor
							.getColumnIndex(KEY_shopName));
					data.remarkPhone = cursor.getString(cursor
							.getColumnIndex(KEY_phoneNum));
					data.remarkAddress = cursor.getString(cursor
							.getColumnIndex(KEY_address));
					data.fixedCount = Integer.valueOf(cursor.getString(cursor
							.getColumnIndex(KEY_fixedCount)));
					data.contacts = cursor.getString(cursor
							.getColumnIndex(KEY_contacts));
					data.source = Integer.valueOf(cursor.getString(cursor
							.getColumnIndex(KEY_source)));
					data.maxCount = cursor.getString(cursor
							.getColumnIndex(KEY_maxCount));
					resultList.add(data);
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				cursor.close();
			}
		}
		closeDataBase();
		return resultList;
	}

	/**
	 * Deletes every row whose shopId equals sid; if none match, nothing changes.
	 */
	public synchronized void removeDataByShopId(String sid) {
		openDataBase();
		String where = KEY_shopId + "=?";
		String[] whereValue = { sid };
		db.delete(TABLE_NAME, where, whereValue);
		closeDataBase();
	}

	/**
	 * Overwrites every column of rows whose shopId equals data.sid. Unlike insertData, string
	 * fields are put as they are, so a null field is stored as SQL NULL.
	 */
	public synchronized void updateDataByShopId(PoiInfo data) {
		openDataBase();
		String where = KEY_shopId + "=?";
		String[] whereValue = { data.sid };
		ContentValues values = new ContentValues();
		values.put(KEY_shopId, data.sid);
		values.put(KEY_shopName, data.name);
		values.put(KEY_address, data.address);
		values.put(KEY_city, data.city);
		values.put(KEY_phoneNum, data.phoneNum);
		values.put(KEY_type, String.valueOf(data.type));
		values.put(KEY_uid, data.uid);
		values.put(KEY_longitude, String.valueOf(data.longitude));
		values.put(KEY_latitude, String.valueOf(data.latitude));
		values.put(KEY_remarkName, data.remarkName);
		values.put(KEY_remarkPhone, data.remarkPhone);
		values.put(KEY_remarkAddress, data.remarkAddress);
		values.put(KEY_fixedCount, String.valueOf(data.fixedCount));
		values.put(KEY_contacts, data.contacts);
		values.put(KEY_source, String.valueOf(data.source));
		values.put(KEY_maxCount, data.maxCount);
		db.update(TABLE_NAME, values, where, whereValue);
		closeDataBase();
	}

}
