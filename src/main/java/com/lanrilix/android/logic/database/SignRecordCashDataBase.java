/*
 * Keeps a per-user local SQLite cache of shop sign-in records in one signRecord table and answers
 * whether a shop has been signed in. getInstance hands out one shared helper and rebuilds it when
 * the user id changes. onOpen creates the table on each open because onCreate does nothing.
 * insertOrder replaces the table's contents with a new list, and selectAllSign, checkSign,
 * markSignStatus and getDataToTalCount read it back. Each data method is synchronized, opens the
 * database and closes it in its finally block.
 */
package com.lanrilix.android.logic.database;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.lanrilix.android.businessexpert.activity.ViewMyPoiActivity;
import com.lanrilix.android.businessexpert.entity.PoiInfo;
import com.lanrilix.android.businessexpert.entity.SignInfo;
import com.lanrilix.android.businessexpert.util.LogX;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class SignRecordCashDataBase extends SQLiteOpenHelper {

	private static SignRecordCashDataBase instance = null;

	/**
	 * Context from the most recent getInstance call, used by checkSign to send its broadcast.
	 */
	private static Context mContext;
	private SignRecordCashDataBase(Context context, String userId, String Activation) {
		// The file name joins Activation, userId and a fixed suffix, so each activation and user
		// pair gets its own file; the version stays 1 and onUpgrade does nothing.
		super(context, Activation + userId + "business.db", null, 1);
	}

	/**
	 * User id the current instance was built for, compared on each getInstance call.
	 */
	private static String userId_static = null;
	public synchronized static SignRecordCashDataBase getInstance(Context context, String userId, String Activation) {
		mContext = context;
		if (instance == null) {
			userId_static = userId;
			instance = new SignRecordCashDataBase(context, userId, Activation);
		}
		// Only a change of user id builds a new helper; a different Activation with the same
		// userId returns the existing one.
		if (userId_static != null && !userId_static.equals(userId)) {
			userId_static = userId;
			instance = new SignRecordCashDataBase(context, userId, Activation);
		}
		return instance;
	}

	/**
	 * Clears the shared reference so the next getInstance builds a new helper; userId_static keeps
	 * its value.
	 */
	public synchronized void recycle() {
		instance = null;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {

	}

	/**
	 * Column names of signRecord; the expand columns are created but neither written nor read
	 * here.
	 */
	private String KEY_signId = "signId";
	private String KEY_shopId = "shopId";
	private String KEY_signType = "signType";
	private String KEY_createTime = "createTime";
	/**
	 * Appended after every column but the last, so vaString reads "signId text,shopId
	 * text,...,expand4 text".
	 */
	private String data_type = " text,";
	private String KEY_expand1 = "expand1";
	private String KEY_expand2 = "expand2";
	private String KEY_expand3 = "expand3";
	private String KEY_expand4 = "expand4";

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	@Override
	public void onOpen(SQLiteDatabase db) {
		super.onOpen(db);
		String vaString = KEY_signId + data_type + KEY_shopId + data_type
				+ KEY_signType + data_type + KEY_createTime + data_type
				+ KEY_expand1 + data_type + KEY_expand2 + data_type
				+ KEY_expand3 + data_type + KEY_expand4 + " text";
		// Runs on every open with "if not exists", so this is where the table is created, and an
		// existing table is never altered.
		String createTableString = "create table if not exists signRecord ("
				+ vaString + ");";
		LogX.e("table==>", createTableString);
		db.execSQL(createTableString);
	}

	public synchronized void insertOrder(List<SignInfo> signInfos) {
		SQLiteDatabase db = null;
		try {
			db = this.getWritableDatabase();
			// Clearing first makes the call a full replacement of the stored records; with no
			// transaction, rows written before an exception stay.
			db.delete("signRecord", null, null);
			ContentValues values = new ContentValues();
			for (SignInfo signSumItem : signInfos) {
				// After the delete, a match can only be an earlier entry of the same list, so a
				// repeated signId keeps its first occurrence.
				String sql = "select * from signRecord where " + KEY_signId
						+ " =?";
				String[] whereValue = { signSumItem.signId };
				Cursor cursor = db.rawQuery(sql, whereValue);
				if (cursor.getCount() == 0) {
					values.clear();
					values.put(KEY_signId, signSumItem.signId + "");
					values.put(KEY_shopId, signSumItem.shopId + "");
					values.put(KEY_signType, signSumItem.signType + "");
					values.put(KEY_createTime, signSumItem.createTime + "");
					db.insert("signRecord", null, values);
				}
				cursor.close();
			}
		} catch (Exception e) {
		} finally {
			if (db != null) {
				db.close();
			}
		}
	}

	/*
	* 清除所有签到记录
	 */
	public synchronized void deleteAllData() {
		LogX.e("removeSign", "@@@@@@@@@@@@@@@");
		SQLiteDatabase db = null;
		try {
			db = getWritableDatabase();
			db.delete("signRecord", null, null);
		} catch (Exception ex) {
		} finally {
			if (db != null) {
				db.close();
			}
		}
	}

	/*
	* 查询所有的签到店铺记录
	 */
	public synchronized List<SignInfo> selectAllSign() {
		List<SignInfo> item = new ArrayList<SignInfo>();
		SQLiteDatabase db = null;
		Cursor cursor = null;
		try {
			db = this.getWritableDatabase();
			String sql = "select * from signRecord";

			cursor = db.rawQuery(sql, null);
			if (cursor != null && cursor.getCount() > 0) {
				while (cursor.moveToNext()) {
					SignInfo signInfo = new SignInfo();
					signInfo.signId = cursor.getString(cursor
							.getColumnIndex(KEY_signId));
					signInfo.shopId = cursor.getString(cursor
							.getColumnIndex(KEY_shopId));
					String type = cursor.getString(cursor
							.getColumnIndex(KEY_signType));

					// signType is stored as text and parsed back; a null or non-numeric value
					// throws, and the catch returns only the records read before it.
					signInfo.signType = Integer.valueOf(type);
					signInfo.createTime = cursor.getString(cursor
							.getColumnIndex(KEY_createTime));

					item.add(signInfo);
				}
			}
		} catch (Exception e) {
		} finally {
			if (cursor != null) {
				cursor.close();
			}
			if (db != null) {
				db.close();
			}
		}
		return item;
	}

	/**
	 * 检查是否签到
	 */
	public synchronized boolean checkSign(String shopId) {
		boolean b = false;
		DateFormat df = new SimpleDateFormat("yyyy-MM-dd");

		Calendar cdar = Calendar.getInstance();
		// Today's date as yyyy-MM-dd; createTime must be stored in exactly this form to count as
		// today.
		String currDate = df.format(cdar.getTime());
		SQLiteDatabase db = null;
		Cursor cursor = null;
		try {
			db = this.getWritableDatabase();
			String sql = "select * from signRecord where " + KEY_shopId
					+ " =?";
			String[] whereValue = { shopId };
			cursor = db.rawQuery(sql, whereValue);
			// Any row for the shop makes the result true, even when its date is not today.
			if (cursor != null && cursor.getCount() > 0) {
				b = true;
				String signDate = "";
				// The loop leaves signDate holding the last matching row's createTime.
				while (cursor.moveToNext()) {
					signDate = cursor.getString(cursor
							.getColumnIndex(KEY_createTime));
				}
				// 签到日期不是今天时发送广播
				if (!currDate.equals(signDate)) {
					mContext.sendBroadcast(new Intent(ViewMyPoiActivity.ACTION_Sign_Date_Error));
				}
			}
		} catch (Exception e) {
			// A failure reports the shop as not signed in.
			b = false;
		} finally {
			if (cursor != null) {
				cursor.close();
			}
			if (db != null) {
				db.close();
			}
		}
		return b;
	}

	/**
	 * 标记店铺的签到状态
	 */
	public synchronized void markSignStatus(List<PoiInfo> poiList) {
		SQLiteDatabase db = null;
		try {
			String sql = "select * from signRecord where " + KEY_shopId
					+ "=?";
			db = this.getWritableDatabase();
			// The transaction wraps only reads and is marked successful in the finally block
			// whatever happens.
			db.beginTransaction();
			if(poiList!= null && poiList.size() > 0){
				for (int i = 0; i < poiList.size(); i++) {
					String[] whereVal = { poiList.get(i).sid };
					Cursor cursor = db.rawQuery(sql, whereVal);
					if (cursor != null && cursor.getCount() > 0) {
						// When several rows share a shop id, the last row's signType and
						// createTime win.
						while (cursor.moveToNext()) {
							// signflag is parsed from text; a non-numeric value throws, leaving
							// this entry and all later entries of poiList unmarked.
							poiList.get(i).signflag = Integer.valueOf(cursor
									.getString(cursor
											.getColumnIndex(KEY_signType)));
							poiList.get(i).signDate = cursor
									.getString(cursor
											.getColumnIndex(KEY_createTime));
						}
					}
	
					cursor.close();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (db != null) {
				db.setTransactionSuccessful();
				db.endTransaction();
				db.close();
			}
		}
	}

	/*
	* 获取签到店铺的总数量
	 */
	public synchronized int getDataToTalCount() {
		int count = 0;
		SQLiteDatabase db = null;
		Cursor cursor = null;
		try {
			db = this.getWritableDatabase();
			// The column is read back by the name "count(*)"; the query yields one row, and 0 is
			// returned if anything fails.
			String sql = "select count(*) from signRecord";
			cursor = db.rawQuery(sql, null);
			if (cursor != null && cursor.getCount() > 0) {
				while (cursor.moveToNext()) {
					count = cursor
							.getInt(cursor.getColumnIndex("count(*)"));
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
			if (db != null) {
				db.close();
			}
		}
		return count;
	}
}
