/*
 * Keeps a per-user table of shop ids and the date each shop was last signed, and turns those dates
 * into days elapsed. getInstance builds a SQLiteOpenHelper whose file name joins the activation
 * string, the user id and a fixed suffix, and it rebuilds the shared instance when the user id
 * changes. onOpen creates signTable if it is absent each time the database opens, so the table
 * exists before any method queries it. Each method gets a writable database, works on signTable
 * and closes it.
 */
package com.lanrilix.android.logic.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.lanrilix.android.businessexpert.entity.PoiInfo;
import com.lanrilix.android.businessexpert.entity.SignInfo;
import com.lanrilix.android.businessexpert.util.LogX;
import com.lanrilix.android.businessexpert.util.Util;

import java.util.ArrayList;
import java.util.List;

public class SignDataBase extends SQLiteOpenHelper {
	private static SignDataBase instance;
	/**
	 * User id the current instance was built for; each getInstance call compares against it to
	 * decide whether to rebuild.
	 */
	private static String userId_static = null;

	private SignDataBase(Context context, String userId,String Activation) {
		// Activation "A1" and user "42" give the file name A142business.db; the schema version
		// stays 1.
		super(context, Activation + userId + "business.db", null, 1);
	}

	public static synchronized SignDataBase getInstance(Context context,
			String userId,String Activation) {
		if (instance == null) {
			userId_static = userId;
			instance = new SignDataBase(context, userId, Activation);
		}
		// A different user id gets a new helper for that user's file, which replaces the shared
		// instance for later calls.
		if (userId_static != null && !userId_static.equals(userId)) {
			userId_static = userId;
			instance = new SignDataBase(context, userId, Activation);
		}
		return instance;
	}

	/**
	 * Clears the shared instance so the next getInstance builds a new one; userId_static keeps its
	 * value.
	 */
	public synchronized void recycle() {
		instance = null;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	private String KEY_shopId = "shopId";
	private String KEY_signDate = "signDate";
	private String data_type = " text,";

	@Override
	public void onOpen(SQLiteDatabase db) {
		super.onOpen(db);
		// Yields the column list "shopId text,signDate text".
		String vaString = KEY_shopId + data_type + KEY_signDate + " text";
		String createTableString = "create table if not exists signTable ("
				+ vaString + ");";
		LogX.e("table==>", createTableString);
		db.execSQL(createTableString);
	}

	/**
	 * @Description 插入sign数据
	 */
	public synchronized void insertData(String shopId) {
		try {
			SQLiteDatabase db = null;
			db = getWritableDatabase();
			String[] whereValue = { shopId };
			Cursor cursor = db
					.rawQuery("select * from signTable where " + KEY_shopId
							+ " =?", whereValue);
			// An existing shopId has its signDate refreshed to now; otherwise a new row is
			// inserted, so this method keeps one row per shopId.
			if (cursor != null && cursor.getCount() > 0) {
				// update
				ContentValues values = new ContentValues();
				values.put(KEY_signDate, Util.getStringDate());
				String where = KEY_shopId + "=?";
				String[] whereValues = { shopId };
				db.update("signTable", values, where, whereValues);
			} else {
				// insert
				ContentValues values = new ContentValues();
				values.put(KEY_shopId, shopId);
				values.put(KEY_signDate, Util.getStringDate());
				db.insert("signTable", null, values);
			}
			cursor.close();
			db.close();
		} catch (Exception e) {

		}
	}

	/**
	 * 获取已标注数据
	 */
	public synchronized List<SignInfo> selectAllData() {
		List<SignInfo> resultList = new ArrayList<SignInfo>();
		try {
			SQLiteDatabase db = null;
			db = getWritableDatabase();
			Cursor cursor = db.rawQuery("select * from signTable", null);
			if (cursor != null && cursor.getCount() > 0) {
				try {
					while (cursor.moveToNext()) {
						SignInfo data = new SignInfo();
						data.shopId = cursor.getString(cursor
								.getColumnIndex(KEY_shopId));
						String signDate = cursor.getString(cursor
								.getColumnIndex(KEY_signDate));
						if (signDate == null) {
							data.visitDay = 100;
						} else {
							// Whole days since signDate, with integer division truncating: a date
							// 36 hours old gives 1. A null date is given 100 instead.
							data.visitDay = (Util.getCurrentDate().getTime() - Util
									.stringToDate(signDate).getTime())
									/ (1000 * 60 * 60 * 24);
						}
						resultList.add(data);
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
		return resultList;
	}

	/**
	 * 标注已拜访数据(到店日期)
	 */
	public synchronized void markDayData(List<PoiInfo> data) {
		// Sets visitday in place on the given PoiInfo objects; shops with no row in signTable keep
		// their current value. A null or empty list does nothing.
		if (data != null && data.size() > 0) {
			SQLiteDatabase db = null;
			String sql = "select * from signTable where " + KEY_shopId + "=?";
			try {
				db = getWritableDatabase();
				// One transaction wraps all the per-shop lookups.
				db.beginTransaction();
				LogX.e("markDayData-st", "ww");
				for (int i = 0; i < data.size(); i++) {
					String[] whereValues = { data.get(i).sid };
					Cursor cursor = db.rawQuery(sql, whereValues);
					if (cursor != null && cursor.getCount() > 0) {
						// 有到店数据
						while (cursor.moveToNext()) {
							String signDate = cursor.getString(cursor
									.getColumnIndex(KEY_signDate));
							if (signDate == null) {
								// -1 marks a shop whose row has a null date.
								data.get(i).visitday = -1;
							} else {
								long daytime = Util.getCurrentDate()
										.getTime()
										- Util.stringToDate(signDate)
												.getTime();
								// Truncated to whole days, so a difference of 2.5 days gives 2.
								data.get(i).visitday = daytime
										/ (1000 * 60 * 60 * 24);
							}
						}
					}
					cursor.close();
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (db != null) {
					LogX.e("markDayData-ed", "ww");
					db.setTransactionSuccessful();
					db.endTransaction();
					db.close();
				}
			}
		}
	}

}
