/*
 * Keeps a per-user local SQLite copy of product rules (name, rule, price, barcode, factory, brand,
 * category) and reads them back as RuleTableInfo objects. The rule table is created when the
 * database opens. Spare text columns hold extra values: expand1 counts reads and expand2 holds
 * current stock. Each public method is synchronized, opens the writable database, works on the
 * company_rule table and closes the database before returning. getlist turns a cursor row into a
 * RuleTableInfo for every query. Most methods swallow errors and return null, an empty list or
 * nothing instead of throwing.
 */
package com.lanrilix.android.logic.database;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;

import com.lanrilix.android.businessexpert.entity.OrderSumItem;
import com.lanrilix.android.businessexpert.entity.RuleTableInfo;
import com.lanrilix.android.businessexpert.entity.StockItem;
import com.lanrilix.android.businessexpert.util.LogX;

import java.util.ArrayList;
import java.util.List;

/**
 * A single shared helper. getInstance swaps it out when a different user id is passed, so each
 * user gets a separate database file.
 */
public class CompanyRule_DataBase extends SQLiteOpenHelper {

	/** 单例模式 **/
	private static Context mContext;
	/**
	 * Replaced, not closed, when the user id changes; callers holding the old reference keep using
	 * the old user's file.
	 */
	private static CompanyRule_DataBase instance = null;
	/**
	 * User id of the current instance; getInstance compares against it to decide whether to
	 * rebuild the helper.
	 */
	private static String userId_static = null;

	/** 数据库属性 **/
	private String KEY_productID = "productID";
	private String KEY_productName = "productName";
	private String KEY_rule = "rule";
	private String KEY_price = "price";
	private String KEY_barCode = "barCode";

	/**
	 * Read count, stored as decimal text; updateReadFrequency increments it and getlist parses it
	 * into useCount.
	 */
	private String KEY_expand1 = "expand1"; // 阅读次数
	/**
	 * Current stock as text; "0" or empty means no stock for the stock-linked filters.
	 * updateStockCount and cleanStockCount write it, and paging sorts by it in descending order.
	 */
	private String KEY_expand2 = "expand2"; // 当前规则的库存
	private String KEY_expand3 = "expand3";
	private String KEY_expand4 = "expand4";

	private String KEY_expand5 = "expand5";
	private String KEY_expand6 = "expand6";
	private String KEY_expand7 = "expand7";
	private String KEY_expand8 = "expand8";

	private String KEY_expand9 = "expand9";
	private String KEY_expand10 = "expand10";

	/**
	 * Public so callers can refer to the same filter column names used by selestDataByPageId.
	 */
	public static String KEY_factoryID = "factoryID";
	public static String KEY_brandID = "brandID";
	public static String KEY_categoryID = "categoryID";

	/**
	 * 声明数据类型
	 */
	private String data_type = " text,";

	/**
	 * @param context
	 */
	private CompanyRule_DataBase(Context context, String userId,
			String Activation) {
		// The file name joins Activation, userId and a fixed suffix, so each user and activation
		// pair gets its own file; version 1 is fixed.
		super(context, Activation + userId + "company_rule" + "business.db",
				null, 1);
	}

	/**
	 * Left empty because the table is created in onOpen instead.
	 */
	@Override
	public void onCreate(SQLiteDatabase arg0) {
	}

	/**
	 * No upgrade steps are defined for the only version.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase arg0, int arg1, int arg2) {
	}

	/**
	 * 单例对象,声明方法 同步化 synchronized
	 * 
	 * @param context
	 * @return
	 */
	public synchronized static CompanyRule_DataBase getInstance(
			Context context, String userId, String Activation) {
		// The context is updated on every call, even when the existing instance is returned.
		mContext = context;
		if (instance == null) {
			userId_static = userId;
			instance = new CompanyRule_DataBase(context, userId, Activation);
		}
		// Only the user id is compared, so a call with the same userId but a different Activation
		// still returns the helper for the earlier file.
		if (null != userId_static && !userId_static.equals(userId)) {
			userId_static = userId;
			instance = new CompanyRule_DataBase(context, userId, Activation);
		}
		return instance;
	}

	@Override
	public void onOpen(SQLiteDatabase db) {
		super.onOpen(db);
		// Builds the column list: productID is the text primary key, followed by 17 more text
		// columns; data_type supplies " text," between names and the last column ends with "
		// text".
		String vaString = KEY_productID + " text primary key," + KEY_productName
				+ data_type + KEY_rule + data_type + KEY_price + data_type
				+ KEY_barCode + data_type + KEY_factoryID + data_type
				+ KEY_brandID + data_type + KEY_categoryID + data_type
				+ KEY_expand1 + data_type + KEY_expand2 + data_type
				+ KEY_expand3 + data_type + KEY_expand4 + data_type
				+ KEY_expand5 + data_type + KEY_expand6 + data_type
				+ KEY_expand7 + data_type + KEY_expand8 + data_type
				+ KEY_expand9 + data_type + KEY_expand10 + " text";
		// Runs on every open; "if not exists" keeps repeated opens from failing or wiping data.
		String tableString = "create table if not exists company_rule ("
				+ vaString + ");";
		LogX.e("table==>", tableString);
		db.execSQL(tableString);
	}

	/**
	 * 插入数据
	 * 
	 * @param dataList
	 */
	public synchronized void insertData(List<RuleTableInfo> dataList) {
		try {
			SQLiteDatabase db = this.getWritableDatabase();
			// One ContentValues is reused and cleared for each row so values from the previous
			// product do not carry over.
			ContentValues cValues = new ContentValues();

			// The whole batch runs in one transaction, so many inserts commit together instead of
			// each one writing separately.
			db.beginTransaction();
			LogX.e("start=ssssssssssssssssssssss", "RuleRecordDataBase");
			try {
				for (RuleTableInfo ruleInfo : dataList) {
					String[] whereValue = { ruleInfo.ProductID };
					String sql = "select * from company_rule where "
							+ KEY_productID + " =?";
					Cursor cursor = db.rawQuery(sql, whereValue);
					// A repeated productID later in the same list is skipped too, because the
					// query sees the row inserted earlier in this transaction.
					if (cursor.getCount() == 0) {
						cValues.clear();
						cValues.put(KEY_productID, ruleInfo.ProductID);
						cValues.put(KEY_productName, ruleInfo.name);
						cValues.put(KEY_rule, ruleInfo.rule);
						cValues.put(KEY_price, ruleInfo.price);
						cValues.put(KEY_barCode, ruleInfo.barCode);
						cValues.put(KEY_factoryID, ruleInfo.factoryID);
						cValues.put(KEY_categoryID, ruleInfo.categoryID);
						cValues.put(KEY_brandID, ruleInfo.brandID);
						db.insert("company_rule", null, cValues);
					}

					cursor.close();
				}
				LogX.e("end=ssssssssssssssssssssss", "RuleRecordDataBase");
			} catch (Exception e) {
			} finally {
				// The transaction is marked successful in finally, so rows inserted before an
				// exception are still committed.
				db.setTransactionSuccessful();
				db.endTransaction();
			}
			db.close();
		} catch (Exception e) {
		}
	}

	/**
	 * 清除现有数据
	 */
	public synchronized void removeAllData() {
		try {
			SQLiteDatabase db = this.getWritableDatabase();
			// Deletes every row but keeps the table, so later inserts need no re-creation.
			db.delete("company_rule", null, null);
			db.close();
		} catch (Exception e) {
		}
	}

	/**
	 * 根据productID 查询
	 * 
	 * @param productID
	 * @return
	 */
	public synchronized RuleTableInfo selectRuleByProductID(String productID) {
		try {
			SQLiteDatabase db = this.getWritableDatabase();
			RuleTableInfo data = new RuleTableInfo();
			String[] whereValue = { productID };
			String sql = "select * from company_rule where " + KEY_productID
					+ " =?";
			Cursor cursor = db.rawQuery(sql, whereValue);
			if (null != cursor && cursor.getCount() > 0) {
				try {
					while (cursor.moveToNext()) {
						data = getlist(cursor);
					}
					cursor.close();
					db.close();
					return data;
				} catch (Exception e) {
					cursor.close();
					db.close();
					return null;
				}
			} else {
				cursor.close();
				db.close();
				return null;
			}
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * 根据条码来查询
	 * 
	 * @param barCode
	 * @return
	 */
	public synchronized List<RuleTableInfo> selectRuleByBarCode(
			String barCode, boolean isConnectStock) {
		try {
			SQLiteDatabase db = this.getWritableDatabase();
			List<RuleTableInfo> dataList = new ArrayList<RuleTableInfo>();
			RuleTableInfo data;
			String[] whereValue = { barCode };
			String sql = "select * from company_rule where " + KEY_barCode
					+ " =?";
			Cursor cursor = db.rawQuery(sql, whereValue);
			if (null != cursor && cursor.getCount() > 0) {
				try {
					while (cursor.moveToNext()) {
						data = getlist(cursor);
						if (isConnectStock) {
							// With isConnectStock, a row is kept only when its stock text is
							// non-empty and not exactly "0"; for example "5" and "00" pass, while
							// "0", "" and null are dropped.
							if (!"0".equals(data.currentStock)
									&& !TextUtils.isEmpty(data.currentStock)) {
								dataList.add(data);
							}
						} else {
							dataList.add(data);
						}
					}
					cursor.close();
					db.close();
					return dataList;
				} catch (Exception e) {
					cursor.close();
					db.close();
					return null;
				}
			} else {
				cursor.close();
				db.close();
				return null;
			}
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * 修改阅读次数
	 */
	public synchronized void updateReadFrequency(String productId) {
		try {
			SQLiteDatabase db = this.getWritableDatabase();
			String[] whereVal = { productId };
			String sql = "select * from company_rule where " + KEY_productID
					+ " =?";
			Cursor cursor = db.rawQuery(sql, whereVal);
			if (null != cursor && cursor.getCount() > 0) {
				String tpReadStr = null;
				try {
					while (cursor.moveToNext()) {
						tpReadStr = cursor
								.getString(cursor.getColumnIndex(KEY_expand1));
					}
				} catch (Exception e) {
				}
				// A missing or non-numeric count is treated as 0, so the first read stores "1".
				long tpReadCount = 0l;
				if (null != tpReadStr) {
					try {
						tpReadCount = Long.valueOf(tpReadStr);
					} catch (Exception e) {
						tpReadCount = 0l;
					}
				}
				tpReadCount = tpReadCount + 1;
				// 修改数据库
				String where = KEY_productID + " =?";
				String[] who = { productId };
				ContentValues value = new ContentValues();
				// Near the top of the long range the counter restarts at 0, so the +1 step cannot
				// overflow.
				if (tpReadCount >= Long.MAX_VALUE - 100) {
					tpReadCount = 0l;
				}
				// Stored as text to match the column type; getlist parses it back into a long.
				value.put(KEY_expand1, String.valueOf(tpReadCount));
				int update = db.update("company_rule", value, where, who);
				LogX.e("update=", String.valueOf(update));
			}
			cursor.close();
			db.close();
		} catch (Exception e) {
		}

	}

	/**
	 * 查询
	 * 
	 * @param selectType
	 *            查询类型--0:名称,1:规则,2:条码
	 * @param searchContent
	 *            查询内容
	 * @param isConnectStock
	 *            是否关联库存
	 * @return
	 */
	public synchronized List<RuleTableInfo> selestDataByName(int selectType,
			String searchContent, boolean isConnectStock) {
		List<RuleTableInfo> dataList = new ArrayList<RuleTableInfo>();
		// The search text is wrapped in % on both sides, so "abc" matches any value containing
		// abc.
		String[] whereValue = { "%" + searchContent + "%" };
		Cursor cursor_name = null;
		Cursor cursor_rule = null;
		Cursor cursor_barCode = null;
		SQLiteDatabase db = null;
		try {
			db = this.getWritableDatabase();
			switch (selectType) {
			case 0:
				String selectRuleName = "select * from company_rule where "
						+ KEY_productName + " like ?";
				cursor_name = db.rawQuery(selectRuleName, whereValue);
				break;
			case 1:
				String selectRule = "select * from company_rule where "
						+ KEY_rule + " like ?";
				cursor_rule = db.rawQuery(selectRule, whereValue);
				break;
			case 2:
				String selectBarCode = "select * from company_rule where "
						+ KEY_barCode + " like ?";
				cursor_barCode = db.rawQuery(selectBarCode, whereValue);
				break;
			}
			RuleTableInfo data;
			// Only the cursor for the chosen type is non-null, so just one branch of this chain
			// can run.
			if (null != cursor_name && cursor_name.getCount() > 0) {
				while (cursor_name.moveToNext()) {
					data = getlist(cursor_name);
					if (isConnectStock) {
						// 关联库存
						if (!"0".equals(data.currentStock)
								&& !TextUtils.isEmpty(data.currentStock)) {
							dataList.add(data);
						}
					} else {
						dataList.add(data);
					}
				}
			} else if (null != cursor_rule && cursor_rule.getCount() > 0) {
				while (cursor_rule.moveToNext()) {
					data = getlist(cursor_rule);
					if (isConnectStock) {
						// 关联库存
						if (!"0".equals(data.currentStock)
								&& !TextUtils.isEmpty(data.currentStock)) {
							dataList.add(data);
						}
					} else {
						dataList.add(data);
					}
				}
			} else if (null != cursor_barCode && cursor_barCode.getCount() > 0) {
				while (cursor_barCode.moveToNext()) {
					data = getlist(cursor_barCode);
					if (isConnectStock) {
						// 关联库存
						if (!"0".equals(data.currentStock)
								&& !TextUtils.isEmpty(data.currentStock)) {
							dataList.add(data);
						}
					} else {
						dataList.add(data);
					}
				}
			}
		} catch (Exception e) {
		} finally {
			// Each cursor is closed only if it was opened, then the database is closed, whether or
			// not the search threw.
			if (null != cursor_name) {
				cursor_name.close();
			}
			if (null != cursor_rule) {
				cursor_rule.close();
			}
			if (null != cursor_barCode) {
				cursor_barCode.close();
			}
			if (null != db) {
				db.close();
			}
		}
		return dataList;
	}

	/**
	 * 分页功能
	 * 
	 * @param pageId
	 *            从第几个开始
	 * @param perPager
	 *            每页的条数
	 * @param connectStock
	 *            是否关联库存
	 * @return
	 */
	public synchronized List<RuleTableInfo> selestDataByPageId(int pageId,
			int perPager, String factoryID, String brandID, String categoryID,
			boolean connectStock) {
		/** 分页sql 第几页从第几条页 每页多少条 **/
		String sql;
		String whereString = "";
		List<String> whereArgs = new ArrayList<String>();
		// whereString becomes the bare marker " where " when no factory filter is given; later
		// steps test for that marker to decide whether " and " is needed.
		if (!"-1".equals(factoryID)) {
			whereString = " where " + KEY_factoryID + " = ?";
			whereArgs.add(factoryID);
		} else {
			whereString = " where ";
		}
		if (!"-1".equals(brandID)) {
			if (!" where ".equals(whereString)) {
				whereString = whereString + " and " + KEY_brandID + " = ?";
			} else {
				whereString = whereString + KEY_brandID + " = ?";
			}
			whereArgs.add(brandID);
		}
		if (!"-1".equals(categoryID)) {
			if (!" where ".equals(whereString)) {
				whereString = whereString + " and " + KEY_categoryID
						+ " = ? ";
			} else {
				whereString = whereString + KEY_categoryID + " = ? ";
			}
			whereArgs.add(categoryID);
		} else {
			// With no category filter and no earlier filter the bare marker is dropped. Example:
			// all three "-1" gives no WHERE clause; factory "-1", brand "7", category "-1" gives "
			// where brandID = ?" with one argument.
			if (" where ".equals(whereString)) {
				whereString = " ";
			}
		}
		// pageId is used as the Offset directly, so it counts rows, not pages: pageId 20 with
		// perPager 10 returns rows 21 to 30.
		sql = "select * from company_rule" + whereString + " order by "
				+ KEY_expand2 + " desc " + " Limit " + String.valueOf(perPager)
				+ " Offset " + String.valueOf(pageId);
		LogX.e("CompanyRule_BataBase==",sql);
		Cursor cursor = null;
		List<RuleTableInfo> dataList = new ArrayList<RuleTableInfo>();
		SQLiteDatabase datebase = null;
		try {
			datebase = this.getWritableDatabase();
			cursor = datebase.rawQuery(sql,
					whereArgs.toArray(new String[whereArgs.size()]));
			if (null != cursor && cursor.getCount() > 0) {
				RuleTableInfo data;
				while (cursor.moveToNext()) {
					data = getlist(cursor);
					if (connectStock) {
						// 关联库存
						if (!"0".equals(data.currentStock)
								&& !TextUtils.isEmpty(data.currentStock)) {
							dataList.add(data);
						}
					} else {
						dataList.add(data);
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (null != cursor) {
				cursor.close();
			}
			if (null != datebase) {
				datebase.close();
			}
		}
		return dataList;
	}

	/**
	 * 获取映射表总的条数
	 * 
	 * @return
	 */
	public synchronized int getDataToTalCount() {
		Cursor cursor = null;
		SQLiteDatabase database = null;
		int count = 0;
		try {
			database = this.getWritableDatabase();
			// Counts every row with no filter or stock check, so it can be larger than what the
			// stock-linked queries return.
			String sql = "select count(*) from company_rule";
			cursor = database.rawQuery(sql, null);
			if (null != cursor && cursor.getCount() > 0) {
				while (cursor.moveToNext()) {
					// The column is looked up by the literal name "count(*)", which must match the
					// select expression exactly.
					count = cursor
							.getInt(cursor.getColumnIndex("count(*)"));
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (null != cursor) {
				cursor.close();
			}
			if (null != database) {
				database.close();
			}
		}
		return count;
	}

	/**
	 * 更新规则库存
	 * 
	 * @param stockItems
	 */
	public synchronized void updateStockCount(List<StockItem> stockItems) {
		SQLiteDatabase database = null;
		try {
			database = this.getWritableDatabase();
			database.beginTransaction();
			ContentValues cValues;
			// A null or empty list sets every product's stock to "0"; the finally block still
			// commits the transaction after this early return.
			if (null == stockItems || stockItems.size() <= 0) {
				cValues = new ContentValues();
				cValues.put(KEY_expand2, "0");
				database.update("company_rule", cValues, null, null);
				return;
			}

			for (int i = 0; i < stockItems.size(); i++) {
				cValues = new ContentValues();
				cValues.put(KEY_expand2, stockItems.get(i).productCount);
				String where = KEY_productID + " =?";
				String[] whereArgs = { stockItems.get(i).productId };
				database.update("company_rule", cValues, where, whereArgs);
			}
		} catch (Exception e) {

		} finally {
			if (null != database) {
				// The transaction is committed in finally, so updates done before an exception are
				// kept.
				database.setTransactionSuccessful();
				database.endTransaction();
				database.close();
			}
		}
	}

	/**
	 * Sets the stock of every row to "0" in one statement without a transaction; the database is
	 * closed in finally after the return.
	 */
	public synchronized void cleanStockCount() {
		SQLiteDatabase database = null;
		try {
			database = this.getWritableDatabase();
			ContentValues cValues;
			cValues = new ContentValues();
			cValues.put(KEY_expand2, "0");
			database.update("company_rule", cValues, null, null);
			return;

		} catch (Exception e) {

		} finally {
			if (null != database) {
				database.close();
			}
		}
	}

	/**
	 * 检测订单中的库存,如果不够,就自动更改当前订单的 状态
	 * 
	 * @param orderSumItems
	 */
	public synchronized void filterOrderByStock(List<OrderSumItem> orderSumItems) {
		SQLiteDatabase database = null;
		List<OrderSumItem> to_remove = new ArrayList<OrderSumItem>();
		String sql = "select * from company_rule where " + KEY_productID + "=?";
		Cursor cursor;
		try {
			// The database is opened before the empty-list check; finally closes it even on that
			// early return.
			database = this.getWritableDatabase();
			if (null == orderSumItems || orderSumItems.size() <= 0) {
				return;
			}
			int curStock, orderCount;
			for (int i = 0; i < orderSumItems.size(); i++) {
				String[] selectionArgs = { orderSumItems.get(i).productID };
				cursor = database.rawQuery(sql, selectionArgs);
				if (null != cursor && cursor.getCount() > 0) {
					RuleTableInfo ruleTableInfo;
					while (cursor.moveToNext()) {
						ruleTableInfo = getlist(cursor);
						try {
							// Stock or count text that cannot be parsed counts as 0, so an
							// unreadable count is never larger than the stock and the line stays
							// untouched.
							curStock = Integer.valueOf(ruleTableInfo.currentStock);
						} catch (Exception e) {
							curStock = 0;
						}
						try {
							orderCount = Integer.valueOf(orderSumItems.get(i).count);
						} catch (Exception e) {
							orderCount = 0;
						}
						// Example: stock "3" and count "5" sets count to "3"; stock "0" and count
						// "2" flags the line and removes it; stock "8" and count "5" changes
						// nothing.
						if (curStock < orderCount) {
							if (0 == curStock) {
								/** 删除集合中的 当前库存为0的数据 */
								to_remove.add(orderSumItems.get(i));
								orderSumItems.get(i).lakeStock = true;
							} else {
								orderSumItems.get(i).count = ruleTableInfo.currentStock;
							}
						}
					}
				}
				cursor.close();
			}

			/** 删除集合中的 当前库存为0的数据 */
			if (to_remove.size() > 0) {
				orderSumItems.removeAll(to_remove);
			}
		} catch (Exception e) {
		} finally {
			if (database != null)
				database.close();
		}
	}

	/**
	 * Maps one cursor row to a RuleTableInfo; every query uses it, so column names read here must
	 * match the table built in onOpen.
	 */
	@SuppressLint("Range")
	private RuleTableInfo getlist(Cursor cursor) {
		RuleTableInfo data = new RuleTableInfo();
		data.ProductID = cursor.getString(cursor
				.getColumnIndex(KEY_productID));
		data.name = cursor.getString(cursor
				.getColumnIndex(KEY_productName));
		data.rule = cursor.getString(cursor
				.getColumnIndex(KEY_rule));
		data.price = cursor.getString(cursor
				.getColumnIndex(KEY_price));
		data.barCode = cursor.getString(cursor
				.getColumnIndex(KEY_barCode));
		data.factoryID = cursor.getString(cursor
				.getColumnIndex(KEY_factoryID));
		data.categoryID = cursor.getString(cursor
				.getColumnIndex(KEY_categoryID));
		data.brandID = cursor.getString(cursor
				.getColumnIndex(KEY_brandID));
		try {
			String tpCount = cursor.getString(cursor
					.getColumnIndex(KEY_expand1));
			// An empty or null read count becomes 0, and unparseable text falls to the catch,
			// which also sets 0.
			if (TextUtils.isEmpty(tpCount)) {
				data.useCount = 0l;
			} else {
				data.useCount = Long.valueOf(tpCount);
			}
		} catch (Exception e) {
			data.useCount = 0l;
		}
		try {
			// Stock is copied as raw text and may be null when it was never set; callers check for
			// empty text and "0".
			data.currentStock = cursor.getString(cursor
					.getColumnIndex(KEY_expand2));
		} catch (Exception e) {
			data.currentStock = "0";
		}
		return data;
	}

}
