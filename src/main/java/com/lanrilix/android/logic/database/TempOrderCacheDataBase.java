/*
 * Caches the lines of an order in progress in a temp_order_Record table, with a separate database
 * file for each user and shop. getInstance returns one shared helper and builds a new one whenever
 * the user id or shop id differs from the last call. onOpen creates the table on each open since
 * onCreate is empty. insertData adds lines keyed by bar code, selectAllDate reads them all back as
 * strings, and removeAllData and deleteDataByProductId remove rows. The four data methods catch
 * any exception and return normally.
 */
package com.lanrilix.android.logic.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.lanrilix.android.businessexpert.entity.MyOrderList;
import com.lanrilix.android.businessexpert.util.LogX;

import java.util.ArrayList;
import java.util.List;

public class TempOrderCacheDataBase extends SQLiteOpenHelper {

	@Override
	public void onCreate(SQLiteDatabase db) {

	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

	}
	private static TempOrderCacheDataBase instance = null;

	private TempOrderCacheDataBase(Context context, String userId, String sid, String Activation) {
		// The file name is Activation + userId + sid + "business.db"; Activation "a", user "u1"
		// and shop "s1" give "au1s1business.db".
		super(context, Activation + userId + sid + "business.db", null, 1);
	}

	private static String userId_static = null;
	/**
	 * Shop id the current instance was built for, compared alongside the user id.
	 */
	private static String shopId = null;
	public synchronized static TempOrderCacheDataBase getInstance(Context context, String userId, String sid, String Activation) {
		if (instance == null) {
			shopId = sid;
			userId_static = userId;
			instance = new TempOrderCacheDataBase(context, userId, sid, Activation);
		}
		if (userId_static != null && !userId_static.equals(userId)) {
			shopId = sid;
			userId_static = userId;
			instance = new TempOrderCacheDataBase(context, userId, sid, Activation);
		}
		// Example: getInstance(ctx, "u1", "s1", a) then getInstance(ctx, "u1", "s2", a) passes the
		// user check but fails this one, so a helper for the s2 file replaces the shared one.
		if (shopId != null && !shopId.equals(sid)) {
			shopId = sid;
			userId_static = userId;
			instance = new TempOrderCacheDataBase(context, userId, sid, Activation);
		}
		return instance;
	}
	/**
	 * Column names of temp_order_Record; expand1 to expand8 are created but neither written nor
	 * read by this class.
	 */
	private String KEY_ProductID = "ProductID";
	private String KEY_name = "name";
	private String KEY_quantity = "quantity";
	private String KEY_total = "total";
	private String KEY_price = "price";
	private String KEY_delayPay = "delayPay";
	private String KEY_isPresent = "isPresent";
	private String KEY_barCode = "barCode";
	private String KEY_disCount = "disCount";
	private String KEY_expand1 = "expand1";
	private String KEY_expand2 = "expand2";
	private String KEY_expand3 = "expand3";
	private String KEY_expand4 = "expand4";
	private String KEY_expand5 = "expand5";
	private String KEY_expand6 = "expand6";
	private String KEY_expand7 = "expand7";
	private String KEY_expand8 = "expand8";

	/**
	 * Suffix after every column but the last, giving "ProductID text,name text,...,expand8 text".
	 */
	private String data_type = " text,";

	@Override
	public void onOpen(SQLiteDatabase db) {
		super.onOpen(db);
		String vaString = KEY_ProductID + data_type + KEY_name + data_type
				+ KEY_quantity + data_type + KEY_total + data_type + KEY_price
				+ data_type + KEY_delayPay + data_type + KEY_isPresent
				+ data_type + KEY_barCode + data_type + KEY_disCount
				+ data_type + KEY_expand1 + data_type + KEY_expand2
				+ data_type + KEY_expand3 + data_type + KEY_expand4
				+ data_type + KEY_expand5 + data_type + KEY_expand6
				+ data_type + KEY_expand7 + data_type + KEY_expand8
				+ " text";
		// Created on every open with "if not exists", so an existing table keeps its columns.
		String createTableString = "create table if not exists temp_order_Record ("
				+ vaString + ");";
		LogX.e("table==>", createTableString);
		db.execSQL(createTableString);
	}

	public synchronized void insertData(List<MyOrderList> dataList) {
		try {
			SQLiteDatabase db = this.getWritableDatabase();
			ContentValues values = new ContentValues();
			db.beginTransaction();
			LogX.e("start======================",
					"TempOrderCacheDataBase");
			try {

				for (MyOrderList order : dataList) {
					// Bar code acts as the key: a line is skipped when its barCode is already
					// stored, from an earlier call or earlier in this list, so the first one wins.
					String sql = "select * from temp_order_Record where "
							+ KEY_barCode + " =?";
					String[] whereValue = { order.barCode };
					Cursor cursor = db.rawQuery(sql, whereValue);
					if (cursor.getCount() == 0) {
						values.clear();
						values.put(KEY_ProductID, order.ProductID);
						values.put(KEY_name, order.name);
						values.put(KEY_quantity, order.quantity);
						values.put(KEY_total, order.total);
						values.put(KEY_price, order.price);
						values.put(KEY_delayPay, order.delayPay);
						values.put(KEY_isPresent, order.isPresent);
						values.put(KEY_barCode, order.barCode);
						values.put(KEY_disCount, order.disCount);
						db.insert("temp_order_Record", null, values);
					}
					cursor.close();
				}
				LogX.e("end====================",
						"TempOrderCacheDataBase");
			} catch (Exception e) {

			} finally {
				// The finally marks the transaction successful even after an exception in the
				// loop, so lines inserted before it are committed.
				db.setTransactionSuccessful();
				db.endTransaction();
			}
			db.close();

		} catch (Exception ex) {

		}
	}

	public synchronized void removeAllData() {
		try {
			SQLiteDatabase db = this.getWritableDatabase();
			// Deletes every row; the table and file remain for the next insert.
			db.delete("temp_order_Record", null, null);
			db.close();
		} catch (Exception ex) {
		}
	}

	/**
	 * 按商品ID删除订单数据
	 */
	public synchronized void deleteDataByProductId(String productId) {
		try {
			SQLiteDatabase db = this.getWritableDatabase();
			// Matches by ProductID rather than barCode, so every line with that product id is
			// removed.
			String WHERE = KEY_ProductID + "=?";
			String[] whereValue = { productId };
			db.delete("temp_order_Record", WHERE, whereValue);
			db.close();
		} catch (Exception ex) {
		}
	}

	/*
	 * 查询全部
	 */
	public synchronized List<MyOrderList> selectAllDate() {
		List<MyOrderList> myOrderLists = new ArrayList<MyOrderList>();
		try {
			SQLiteDatabase db = this.getWritableDatabase();
			String sql = "select * from temp_order_Record";

			Cursor cursor = db.rawQuery(sql, null);
			if (cursor != null && cursor.getCount() > 0) {
				try {
					while (cursor.moveToNext()) {
						MyOrderList tempData = new MyOrderList();
						// All columns are read back as strings, matching the text columns created
						// in onOpen.
						tempData.barCode = cursor.getString(cursor
								.getColumnIndex(KEY_barCode));
						tempData.delayPay = cursor.getString(cursor
								.getColumnIndex(KEY_delayPay));
						tempData.disCount = cursor.getString(cursor
								.getColumnIndex(KEY_disCount));
						tempData.isPresent = cursor.getString(cursor
								.getColumnIndex(KEY_isPresent));
						tempData.name = cursor.getString(cursor
								.getColumnIndex(KEY_name));
						tempData.price = cursor.getString(cursor
								.getColumnIndex(KEY_price));
						tempData.ProductID = cursor.getString(cursor
								.getColumnIndex(KEY_ProductID));
						tempData.quantity = cursor.getString(cursor
								.getColumnIndex(KEY_quantity));
						tempData.total = cursor.getString(cursor
								.getColumnIndex(KEY_total));
						myOrderLists.add(tempData);
					}
				} catch (Exception e) {

				} finally {
					cursor.close();
					db.close();
				}
			}
		} catch (Exception e) {
		}
		return myOrderLists;
	}

}
