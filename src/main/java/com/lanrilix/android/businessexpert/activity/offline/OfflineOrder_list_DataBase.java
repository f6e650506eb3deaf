/*
 * Stores offline orders in a per-user SQLite database and hands them back as RuleTableInfo
 * objects. One shared instance comes from getInstance, and every data method is synchronized on
 * it. Each method opens the database with getWritableDatabase, works on the offline_order_list
 * table and closes it on its normal path. Because the table is created in onOpen rather than
 * onCreate, the create-if-missing statement runs again each time a method reopens the database.
 * Orders are written by insertData, marked sent by updateOrderStatus, read back by the select
 * methods and removed by deleteData or removeAllData.
 */
package com.lanrilix.android.businessexpert.activity.offline;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.lanrilix.android.businessexpert.entity.RuleTableInfo;
import com.lanrilix.android.businessexpert.util.LogX;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * 离线订单 数据 添加数据库操作类
 * 
 */

public class OfflineOrder_list_DataBase extends SQLiteOpenHelper {
	
	
	/**
	 * Overwritten with the context of every getInstance call; the shown methods do not read it.
	 */
	private static Context mContext;

	/**
	 * Public column-name constants; the table built in onOpen has no columns with these names.
	 */
	public static String KEY_factoryID = "factoryID";
	
	public static String KEY_brandID = "brandID";
	
	public static String KEY_categoryID = "categoryID";


	/**
	 * Created by the first getInstance call and never reset here, so it lasts as long as the class
	 * is loaded.
	 */
	private static OfflineOrder_list_DataBase instance = null;

	/**
	 * Declared integer primary key autoincrement in onOpen; selectOrder and selectNoDeleteOrder
	 * sort by it descending, so the latest insert comes first.
	 */
	private String KEY_id = "id";

	// 生产单位
	private String KEY_productCompany = "productionCompany";

	// 订单编号orderNumber
	private String KEY_orderNumber = "orderNumber";

	// 是否赊账
	private String KEY_isCredit = "isCredit";

	// 应收
	private String KEY_yingShou = "yingshou";

	// 折扣
	private String KEY_zhekou = "zhekou";

	// 实收
	private String KEY_shiShou = "shishou";

	// 备注
	private String KEY_remark = "remark";

	// 订单日期
	private String KEY_date = "date";

	// 订单状态
	private String KEY_status = "status";

	// 电话
	private String KEY_remarkPhone = "remarkPhone";

	// 地址
	private String KEY_address = "address";

	// 预留数据扩展===

	private String KEY_expand1 = "expand1";

	/**
	 * expand1 to expand10 become columns of the table, but no method here writes or reads them, so
	 * they stay null.
	 */
	private String KEY_expand2 = "expand2";

	private String KEY_expand3 = "expand3";

	private String KEY_expand4 = "expand4";

	private String KEY_expand5 = "expand5";

	private String KEY_expand6 = "expand6";

	private String KEY_expand7 = "expand7";

	private String KEY_expand8 = "expand8";

	private String KEY_expand9 = "expand9";

	private String KEY_expand10 = "expand10";

	/**
	 * Carries a trailing comma, so each append in onOpen both types a column and separates it from
	 * the next; the last column uses " text" without the comma to keep the column list valid SQL.
	 */
	private String data_type = " text,";

	/**
	 * The file name joins Business_db_name, userId and two fixed pieces; for example "shop" and
	 * "12" give "shop12offline_order_listbusiness.db". The version stays 1, so onUpgrade is not
	 * reached.
	 */
	private OfflineOrder_list_DataBase(Context context, String userId, String Business_db_name) {
		super(context, Business_db_name + userId + "offline_order_list"
				+ "business.db", null, 1);
	}

	/**
	 * Empty because the table is created in onOpen, which also runs on the very first open.
	 */
	public void onCreate(SQLiteDatabase db) {
	}

	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	/**
	 * Only the first call's userId and Business_db_name choose the file; later calls with other
	 * values get the same instance and the same database.
	 */
	public synchronized static OfflineOrder_list_DataBase getInstance(
			Context context, String userId, String Business_db_name) {
		mContext = context;
		if (instance == null) {
			instance = new OfflineOrder_list_DataBase(context, userId, Business_db_name);
		}
		return instance;
	}

	public void onOpen(SQLiteDatabase db) {
		super.onOpen(db);
		StringBuffer vaString = new StringBuffer();
		vaString.append(KEY_id + " integer primary key autoincrement, ");

		vaString.append(KEY_productCompany + data_type);
		vaString.append(KEY_orderNumber + data_type);
		vaString.append(KEY_isCredit + data_type);
		vaString.append(KEY_yingShou + data_type);//应收
		vaString.append(KEY_zhekou + data_type);//折扣
		vaString.append(KEY_shiShou + data_type);//实收
		vaString.append(KEY_remark + data_type);
		vaString.append(KEY_date + data_type);
		vaString.append(KEY_status + data_type);
		vaString.append(KEY_remarkPhone + data_type);
		vaString.append(KEY_address + data_type);
		vaString.append(KEY_expand1 + data_type);
		vaString.append(KEY_expand2 + data_type);
		vaString.append(KEY_expand3 + data_type);
		vaString.append(KEY_expand4 + data_type);
		vaString.append(KEY_expand5+data_type);
		vaString.append(KEY_expand6+data_type);
		vaString.append(KEY_expand7+data_type);
		vaString.append(KEY_expand8+data_type);
		vaString.append(KEY_expand9+data_type);

		vaString.append(KEY_expand10 + " text");//最后一个不需要逗号直接是数据类型
		String tableKey = vaString.toString();
		//创建表
		String table = "create table if not exists offline_order_list (" + tableKey + ");";

		LogX.e("table==>", table);
		// IF NOT EXISTS makes this do nothing on later opens, so an existing table keeps its rows
		// and its schema; editing the column list here does not change a table that already
		// exists.
		db.execSQL(table);
	}

	/**
	 * Writes every order as a new row inside one transaction, reusing one ContentValues that is
	 * cleared before each row so a value from the previous order never carries over. SQLite
	 * assigns the id. An empty list commits an empty transaction, and an exception from opening
	 * the database is swallowed by the outer catch.
	 */
	public synchronized void insertData(List<RuleTableInfo> orderlist) {
		try {
			SQLiteDatabase db = this.getWritableDatabase();
			ContentValues insertValues = new ContentValues();

			//辅助更新，删除事务安全提交
			db.beginTransaction();

			LogX.e("start=ssssssssssssssssssssss", "RuleRecordDataBase");
			try {
				for (RuleTableInfo orderInfo : orderlist) {
					insertValues.clear();

					insertValues
							.put(KEY_productCompany, orderInfo.ProductionCompany);

				
					insertValues
					.put(KEY_orderNumber, orderInfo.orderNumber);

					
					insertValues.put(KEY_isCredit, orderInfo.isCredit);

					insertValues.put(KEY_yingShou, orderInfo.yingshou);

					insertValues
							.put(KEY_zhekou, orderInfo.discount);

					insertValues.put(KEY_shiShou,
							orderInfo.shishou);

					insertValues.put(KEY_remark, orderInfo.remark);

					// 订单日期
					insertValues.put(KEY_date, orderInfo.saleDate);

			
					insertValues.put(KEY_status, orderInfo.status);
					
					insertValues.put(KEY_remarkPhone, orderInfo.remarkPhone);
					insertValues.put(KEY_address, orderInfo.address);
					db.insert("offline_order_list", null, insertValues);
				}
				LogX.e("end=ssssssssssssssssssssss", "RuleRecordDataBase");
			} catch (Exception e) {
				// the transaction is still ended below, but the database stays open
				return;
			} finally {
				// Marking success before endTransaction is what commits the inserted rows; without
				// it endTransaction rolls them back.
				db.setTransactionSuccessful();
				db.endTransaction();
			}
			db.close();
			return;
		} catch (Exception e) {
			return;
		}
	}

	/**
	 * Returns every stored order, newest id first; an empty table yields an empty list, and an
	 * exception while reading stops the loop and returns the rows built so far.
	 */
	public synchronized List<RuleTableInfo> selectOrder() {
		RuleTableInfo orderInfo;
		SQLiteDatabase db = this.getWritableDatabase();
		List<RuleTableInfo> orderInfos = new ArrayList<RuleTableInfo>();
		Cursor c = db.rawQuery("select * from offline_order_list order by " + KEY_id
				+ " desc", null);

		if ((c != null) && (c.getCount() > 0)) {
			try {
				while (c.moveToNext()) {

					orderInfo = new RuleTableInfo();

					orderInfo.ProductionCompany = c.getString(c
							.getColumnIndex(KEY_productCompany));

					orderInfo.orderNumber = c.getString(c
							.getColumnIndex(KEY_orderNumber));

					orderInfo.isCredit = c.getString(c.getColumnIndex(KEY_isCredit));

					orderInfo.yingshou = c.getString(c
							.getColumnIndex(KEY_yingShou));


					orderInfo.discount = c.getString(c
							.getColumnIndex(KEY_zhekou));

					orderInfo.shishou = c.getString(c
							.getColumnIndex(KEY_shiShou));

					orderInfo.remark = c.getString(c.getColumnIndex(KEY_remark));

					orderInfo.saleDate = c.getString(c.getColumnIndex(KEY_date));

					orderInfo.status = c.getString(c
							.getColumnIndex(KEY_status));

					orderInfo.remarkPhone = c.getString(c
							.getColumnIndex(KEY_remarkPhone));
					orderInfo.address = c.getString(c
							.getColumnIndex(KEY_address));
					orderInfos.add(orderInfo);
				}

			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		c.close();
		db.close();
		return orderInfos;
	}

	/**
	 * Same mapping as selectOrder, but only for rows whose status is "0"; status is a text column,
	 * so SQLite compares the literal 0 as text. Rows set to "1" by updateOrderStatus drop out of
	 * this list.
	 */
	public synchronized List<RuleTableInfo> selectNoDeleteOrder() {
		RuleTableInfo orderInfo;
		SQLiteDatabase db = this.getWritableDatabase();
		List<RuleTableInfo> orderInfos = new ArrayList<RuleTableInfo>();
		Cursor c = db.rawQuery("select * from offline_order_list where " +
				"status=0 " +
				"order by " + KEY_id
				+ " desc", null);

		if ((c != null) && (c.getCount() > 0)) {
			try {
				while (c.moveToNext()) {

					orderInfo = new RuleTableInfo();

					orderInfo.ProductionCompany = c.getString(c
							.getColumnIndex(KEY_productCompany));

					orderInfo.orderNumber = c.getString(c
							.getColumnIndex(KEY_orderNumber));

					orderInfo.isCredit = c.getString(c.getColumnIndex(KEY_isCredit));

					orderInfo.yingshou = c.getString(c
							.getColumnIndex(KEY_yingShou));


					orderInfo.discount = c.getString(c
							.getColumnIndex(KEY_zhekou));

					orderInfo.shishou = c.getString(c
							.getColumnIndex(KEY_shiShou));

					orderInfo.remark = c.getString(c.getColumnIndex(KEY_remark));

					orderInfo.saleDate = c.getString(c.getColumnIndex(KEY_date));

					orderInfo.status = c.getString(c
							.getColumnIndex(KEY_status));
					orderInfo.remarkPhone = c.getString(c
							.getColumnIndex(KEY_remarkPhone));
					orderInfo.address = c.getString(c
							.getColumnIndex(KEY_address));
					orderInfos.add(orderInfo);
				}

			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		c.close();
		db.close();
		return orderInfos;
	}
	/**
	 * Returns the first row SQLite yields for limit 0,1; with no order by clause, SQL does not fix
	 * which row that is. On an empty table it returns a new RuleTableInfo with nothing read from
	 * the database, not null.
	 */
	public synchronized RuleTableInfo selectOrderByFirst() {
		SQLiteDatabase db = this.getWritableDatabase();
		Cursor c = db.rawQuery("select * from offline_order_list limit 0,1", null);
		RuleTableInfo orderInfo = new RuleTableInfo();
		if ((c != null) && (c.getCount() > 0)) {
			while (c.moveToNext()) {

				orderInfo.ProductionCompany = c.getString(c
						.getColumnIndex(KEY_productCompany));

				orderInfo.orderNumber = c.getString(c
						.getColumnIndex(KEY_orderNumber));

				orderInfo.isCredit = c.getString(c.getColumnIndex(KEY_isCredit));

				orderInfo.yingshou = c.getString(c
						.getColumnIndex(KEY_yingShou));


				orderInfo.discount = c.getString(c
						.getColumnIndex(KEY_zhekou));

				orderInfo.shishou = c.getString(c
						.getColumnIndex(KEY_shiShou));

				orderInfo.remark = c.getString(c.getColumnIndex(KEY_remark));

				orderInfo.saleDate = c.getString(c.getColumnIndex(KEY_date));

				orderInfo.status = c.getString(c
						.getColumnIndex(KEY_status));
				orderInfo.remarkPhone = c.getString(c
						.getColumnIndex(KEY_remarkPhone));
				orderInfo.address = c.getString(c
						.getColumnIndex(KEY_address));
			}

		}
		c.close();
		db.close();
		return orderInfo;
	}

	// 更新单条数据
	public synchronized void updateOrderStatus(String orderNumber) {
		// Sets status to "1" on every row with the given order number, so duplicates are all
		// updated and an unknown number changes nothing. Failures are swallowed, and the database
		// is closed either way.
		SQLiteDatabase db = this.getWritableDatabase();
		try {
			String[] whereVal = {orderNumber};

			ContentValues updated = new ContentValues();

			updated.put(OfflineOrder_list_DataBase.this.KEY_status, "1");

			db.update("offline_order_list", updated, OfflineOrder_list_DataBase.this.KEY_orderNumber + " =?", whereVal);
		} catch (Exception e) {
		} finally {
			if (db != null) {
				db.close();
			}
		}
	}

	/**
	 * Returns the row count, or 0 if opening or querying fails.
	 */
	public synchronized int getDataToTalCount() {
		int count = 0;
		try {
			SQLiteDatabase db = this.getWritableDatabase();
			Cursor cursor = db.rawQuery("select count(*) from offline_order_list",
					null);
			if ((cursor != null) && (cursor.getCount() > 0)) {
				while (cursor.moveToNext()) {
					// SQLite names the result column after the expression text, so "count(*)" is
					// the column name; the single result row holds the total.
					count = cursor.getInt(cursor
							.getColumnIndex("count(*)"));

				}
			}
			cursor.close();
			db.close();
			return count;

		} catch (Exception e) {
			e.printStackTrace();
		}

		return count;
	}


	/**
	 * Removes every row with that order number, which is passed as a bound argument rather than
	 * joined into the SQL; errors are swallowed.
	 */
	public synchronized void deleteData(String orderNumber) {
		try {
			String[] whereValue = {orderNumber};
			SQLiteDatabase db = this.getWritableDatabase();
			db.execSQL("delete from offline_order_list where " + KEY_orderNumber
					+ " =?", whereValue);
			db.close();
		} catch (Exception e) {
			return;
		}
	}

	// 清空表
	public synchronized void removeAllData() {
		// A null where clause deletes every row; with AUTOINCREMENT, SQLite keeps its id counter,
		// so new rows continue after the largest id used before.
		try {
			SQLiteDatabase db = this.getWritableDatabase();

			db.delete("offline_order_list", null, null);

			db.close();
		} catch (Exception e) {
		}
	}
}
