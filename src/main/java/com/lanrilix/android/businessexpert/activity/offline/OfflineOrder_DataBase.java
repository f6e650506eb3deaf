/*
 * Stores offline sales order lines in a per-user SQLite file and also answers rule lookups against
 * a company_rule table in the same file. getInstance must be called first; it builds one shared
 * helper whose file name comes from the activation key and user id of that first call. The
 * offline_order table is created in onOpen. Every method opens a writable database and closes it
 * again, so that create-if-not-exists statement runs on each call. Order rows go in through
 * insertData and come back through selectOrder or selectRuleByOrderNumber. The rule queries map
 * the same column names onto different RuleTableInfo fields: saleRoom as name, returnSaleRoom as
 * rule, saleCount as barcode and expand1 as a read count.
 */
package com.lanrilix.android.businessexpert.activity.offline;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;

import com.lanrilix.android.businessexpert.entity.RuleTableInfo;
import com.lanrilix.android.businessexpert.util.LogX;

import java.util.ArrayList;
import java.util.List;

/**
 * 离线订单数据库
 */
public class OfflineOrder_DataBase extends SQLiteOpenHelper {
	private  static Context mContext = null;
	
	/**
	 * Holds the single helper. Once it is set, later getInstance calls return it unchanged, so a
	 * different user id or key passed afterwards does not switch the database file.
	 */
	private static OfflineOrder_DataBase instance = null;
	/**
	 * Name of the order table; it is also part of the database file name built in the constructor.
	 */
	private static String table = "offline_order";

	/**
	 * Appended after each column name in onOpen so every column but id is declared TEXT. The
	 * trailing comma separates it from the next column, which is why the last column is given "
	 * text" without one.
	 */
	private String data_type = " text,";
	
	private String KEY_id = "id";
	private String KEY_productID = "productID";// 产品ID
	private String KEY_productName = "productName";// 产品名称
	private String KEY_productCompany = "productionCompany";// 厂家
	private String KEY_saleRoom = "saleRoom";
	private String KEY_returnSaleRoom = "returnSaleRoom";

	private String KEY_salePrice = "salePrice";// 售价
	private String KEY_saleCount = "saleCount";
	private String KEY_isCredit = "isCredit";

	private String KEY_productBarcode = "productBarcode";
	private String KEY_discount = "discount";
	private String KEY_discountType = "discountType";
	private String KEY_teamID = "teamID";
	private String KEY_shopID = "shopID";
	private String KEY_useerId = "useerId";

	private String KEY_saleDate = "saleDate";
	private String KEY_orderNumber = "orderNumber";

	/**
	 * Unlike the other keys, these three column names are public static, so code outside this
	 * class can refer to them. Both the order table and the company_rule queries use them.
	 */
	public static String KEY_factoryID = "factoryID";
	public static String KEY_brandID = "brandID";
	public static String KEY_categoryID = "categoryID";
	
	/**
	 * Of the ten spare columns, only expand1 is read or written here, and only on company_rule
	 * rows, where it holds a read count stored as text. insertData leaves all of them null in
	 * offline_order.
	 */
	private String KEY_expand1 = "expand1";
	private String KEY_expand2 = "expand2";
	private String KEY_expand3 = "expand3";
	private String KEY_expand4 = "expand4";
	private String KEY_expand5 = "expand5";
	private String KEY_expand6 = "expand6";
	private String KEY_expand7 = "expand7";
	private String KEY_expand8 = "expand8";
	private String KEY_expand9 = "expand9";
	private String KEY_expand10 = "expand10";


	private OfflineOrder_DataBase(Context context, String usrid,
			String Activationkey) {
		// The file name joins key, user id, table name and "business.db"; for example key "K" and
		// user "7" give "K7offline_orderbusiness.db". The version is fixed at 1.
		super(context, Activationkey + usrid + table + "business.db",
				null, 1);
	}

	/**
	 * Empty because the table is created in onOpen, which runs for new and existing files alike.
	 */
	@Override
	public void onCreate(SQLiteDatabase arg0) {

	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

	}

	/**
	 * Synchronized so two threads cannot both see a null instance and build two helpers. The
	 * context is stored on every call, but usrid and Activation matter only on the first one.
	 */
	public static synchronized OfflineOrder_DataBase getInstance(
			Context context, String usrid, String Activation) {
		
		mContext = context;
		if (instance == null) {
			instance = new OfflineOrder_DataBase(context, usrid, Activation);
		}
		return instance;
	}

	@Override
	public void onOpen(SQLiteDatabase db) {
		super.onOpen(db);
		// Builds the column list. id is an autoincrement integer key, which gives selectOrder its
		// newest-first order, and the remaining 29 names each get a text type.
		String vaString = KEY_id + " integer primary key autoincrement, " + KEY_productID + data_type + KEY_productName
				+ data_type + KEY_productCompany + data_type + KEY_saleRoom
				+ data_type + KEY_returnSaleRoom + data_type + KEY_salePrice
				+ data_type + KEY_saleCount + data_type + KEY_isCredit
				+ data_type + KEY_productBarcode + data_type + KEY_discount
				+ data_type + KEY_discountType + data_type + KEY_teamID
				+ data_type + KEY_shopID + data_type + KEY_useerId
				+ data_type + KEY_saleDate + data_type + KEY_orderNumber
				+ data_type + KEY_factoryID + data_type + KEY_brandID
				+ data_type + KEY_categoryID + data_type
				+ KEY_expand1+ data_type 
				+ KEY_expand2 + data_type
				+ KEY_expand3 + data_type
				+ KEY_expand4 + data_type
				+ KEY_expand5 + data_type
				+ KEY_expand6 + data_type
				+ KEY_expand7 + data_type
				+ KEY_expand8 + data_type
				+ KEY_expand9 + data_type
				+ KEY_expand10 + " text"
				;

		// "if not exists" makes the statement do nothing when the table is already there, so
		// running it on every open is fine. It also means a column added to the list above only
		// appears in files where the table did not exist yet, since onUpgrade does nothing.
		String table_sql = "create table if not exists " + table + " (" + vaString + ");";
		LogX.e("table==>",table_sql);
		db.execSQL(table_sql);

	}

	/**
	 * 根据订单号删除数据(包括一条或者多条)
	 * @param string
	 */
	public synchronized void deleteData(String string) {
		// Deletes every row whose orderNumber equals the argument, so one call removes all lines
		// of an order; the value is bound to the ? placeholder rather than spliced into the SQL.
		// Any exception, including one from opening the database, is caught and dropped, so the
		// caller gets no sign of failure.
		String[] prams = {string};
		try {
			SQLiteDatabase db = this.getWritableDatabase();
			db.execSQL("delete from " + table + " where "
					+ KEY_orderNumber + " =?", prams);
			db.close();
		} catch (Exception e) {

		}
	}

	/**
	 * 批量插入离线订单
	 * @param RuleList
	 */
	public synchronized void insertData(List<RuleTableInfo> RuleList) {
		try {
			SQLiteDatabase db = this.getWritableDatabase();
			ContentValues values = new ContentValues();
			// All inserts share one transaction, so the batch is written in one commit rather than
			// one per row.
			db.beginTransaction();
			LogX.e("start=ssssssssssssssssssssss", "RuleRecordDataBase");
			try {
				for (RuleTableInfo ruleInfo : RuleList) {
					// The single ContentValues is reused for every row; clearing it here keeps a
					// previous row's values from carrying into the next.
					values.clear();

					values.put(KEY_productID, ruleInfo.ProductID);
					values.put(KEY_productName, ruleInfo.name);
					values.put(KEY_productCompany, ruleInfo.ProductionCompany);
					values.put( KEY_saleRoom, ruleInfo.saleRoom);
					values.put(KEY_returnSaleRoom, ruleInfo.returnSaleRoom);
					values.put(KEY_salePrice, ruleInfo.price);
					values.put(KEY_saleCount,ruleInfo.saleCount);
					values.put(KEY_isCredit,ruleInfo.isCredit);
					// ProductBrand goes into the productBarcode column, and selectOrder reads that
					// column back into ProductBrand, so the round trip matches.
					values.put(KEY_productBarcode, ruleInfo.ProductBrand);
					values.put(KEY_discount, ruleInfo.discount);
					values.put(KEY_discountType, ruleInfo.discountType);
					values.put(KEY_teamID, ruleInfo.teamID);
					values.put(KEY_shopID, ruleInfo.shopId);
					values.put(KEY_useerId, ruleInfo.useerId);
					values.put(KEY_saleDate, ruleInfo.saleDate);
					values.put(KEY_orderNumber, ruleInfo.orderNumber);
					values.put(KEY_factoryID, ruleInfo.factoryID);
					values.put(KEY_categoryID, ruleInfo.categoryID);
					values.put(KEY_brandID, ruleInfo.brandID);

					// insert returns -1 for a row it cannot write instead of throwing, and that
					// result is ignored, so the loop goes on with the next row.
					db.insert(table, null, values);

				}
				LogX.e("end=ssssssssssssssssssssss", "RuleRecordDataBase");
			} catch (Exception e) {
			} finally {
				// Marked successful in finally. If the loop throws partway, for example on a null
				// list or element, the rows inserted so far are still committed, not rolled back.
				db.setTransactionSuccessful();
				db.endTransaction();
			}

			db.close();
		} catch (Exception e) {
		}
	}

	/**
	 * 查询全部离线订单(按id倒序)
	 * @return
	 */
	public synchronized List<RuleTableInfo> selectOrder() {
		// Returns all order rows newest first, or an empty list when the table is empty. Unlike
		// most methods here it has no outer try, so an error from opening the database or running
		// the query reaches the caller. factoryID, brandID, categoryID and the expand columns are
		// not copied into the results.
		SQLiteDatabase db = this.getWritableDatabase();

		

		List<RuleTableInfo> list = new ArrayList<RuleTableInfo>();
		// 查询数据
		Cursor cursor = db
				.rawQuery("select * from " + table + " order by "
						+ KEY_id + " desc", null);
		if (cursor != null && cursor.getCount() > 0) {
			try {
				while (cursor.moveToNext()) {
					RuleTableInfo data = new RuleTableInfo();
					data.useerId = cursor.getString(cursor
							.getColumnIndex(KEY_useerId));
					data.shopId = cursor.getString(cursor
							.getColumnIndex(KEY_shopID));
					data.name = cursor.getString(cursor
							.getColumnIndex(KEY_productName));
					data.saleDate = cursor.getString(cursor
							.getColumnIndex(KEY_saleDate));
					data.saleRoom = cursor.getString(cursor
							.getColumnIndex(KEY_saleRoom));

					data.price = cursor.getString(cursor
							.getColumnIndex(KEY_salePrice));

					data.saleCount = cursor.getString(cursor
							.getColumnIndex(KEY_saleCount));
					data.isCredit = cursor.getString(cursor
							.getColumnIndex(KEY_isCredit));
					data.ProductID = cursor.getString(cursor
							.getColumnIndex(KEY_productID));
					data.returnSaleRoom = cursor.getString(cursor
							.getColumnIndex(KEY_returnSaleRoom));
					data.ProductBrand = cursor.getString(cursor
							.getColumnIndex(KEY_productBarcode));
					data.teamID = cursor.getString(cursor
							.getColumnIndex(KEY_teamID));
					data.orderNumber = cursor.getString(cursor
							.getColumnIndex(KEY_orderNumber));
					// Read in their own try. If a column is absent, getColumnIndex gives -1 and
					// getString then throws; the row is still added with these fields unset
					// instead of ending the loop.
					try {
						data.discount = cursor.getString(cursor
								.getColumnIndex(KEY_discount));
						data.discountType = cursor
								.getString(cursor
										.getColumnIndex(KEY_discountType));
					} catch (Exception e) {

					}
					try {
						data.ProductionCompany = cursor.getString(cursor
								.getColumnIndex(KEY_productCompany));
					} catch (Exception e) {

					}

					list.add(data);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		cursor.close();

		db.close();
		return list;
	}

	/*
	 * 删除全部离线订单
	 */
	public synchronized void removeAllData() {
		try {
			SQLiteDatabase db = this.getWritableDatabase();
			// A null where clause deletes every row of offline_order; the table itself remains.
			db.delete(table, null, null);
			db.close();
		} catch (Exception e) {

		}
	}

	/*
	 * 根据订单号查询订单明细，没有数据或出错时返回null
	 */
	public synchronized List<RuleTableInfo> selectRuleByOrderNumber(
			String inviteID) {
		// Returns the lines of one order, or null rather than an empty list when nothing matches
		// or any error occurs, so callers must check for null. selectOrder, by contrast, returns
		// an empty list.
		List<RuleTableInfo> list = new ArrayList<RuleTableInfo>();
		String[] params = { inviteID };
		try {
			SQLiteDatabase db = this.getWritableDatabase();

			// 查询数据
			Cursor cursor = db.rawQuery("select * from " + table + " where "
					+ KEY_orderNumber + " =?", params);
			if (cursor != null && cursor.getCount() > 0) {
				try {
					while (cursor.moveToNext()) {
						RuleTableInfo data = new RuleTableInfo();
						data.useerId = cursor.getString(cursor
								.getColumnIndex(KEY_useerId));
						data.shopId = cursor.getString(cursor
								.getColumnIndex(KEY_shopID));
						data.name = cursor.getString(cursor
								.getColumnIndex(KEY_productName));
						data.saleDate = cursor.getString(cursor
								.getColumnIndex(KEY_saleDate));
						data.saleRoom = cursor.getString(cursor
								.getColumnIndex(KEY_saleRoom));

						data.price = cursor.getString(cursor
								.getColumnIndex(KEY_salePrice));

						data.saleCount = cursor.getString(cursor
								.getColumnIndex(KEY_saleCount));
						data.isCredit = cursor.getString(cursor
								.getColumnIndex(KEY_isCredit));
						data.ProductID = cursor.getString(cursor
								.getColumnIndex(KEY_productID));
						data.returnSaleRoom = cursor.getString(cursor
								.getColumnIndex(KEY_returnSaleRoom));
						data.ProductBrand = cursor.getString(cursor
								.getColumnIndex(KEY_productBarcode));
						data.teamID = cursor.getString(cursor
								.getColumnIndex(KEY_teamID));
						data.orderNumber = cursor.getString(cursor
								.getColumnIndex(KEY_orderNumber));
						try {
							data.discount = cursor.getString(cursor
									.getColumnIndex(KEY_discount));
							data.discountType = cursor
									.getString(cursor
											.getColumnIndex(KEY_discountType));
						} catch (Exception e) {

						}
						try {
							data.ProductionCompany = cursor.getString(cursor
									.getColumnIndex(KEY_productCompany));
						} catch (Exception e) {

						}

						list.add(data);
					}
					cursor.close();

					db.close();
					return list;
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
			// Reached when opening the database or running the query throws. The caller gets null,
			// the same as for no match.
			return null;
		}

	}

	/**
	 * 根据产品ID查询验证规则，没有数据或出错时返回null
	 * @param id
	 * @return
	 */
	public RuleTableInfo selectRuleByProductID(String id) {
		// Looks up a company_rule row by product id. The loop overwrites the same object for each
		// row, so with several matches the last one wins; null means no match or an error. Unlike
		// the order methods, this one is not synchronized and does not take the instance lock.
		SQLiteDatabase db;
		RuleTableInfo temRule;

		try {
			db = this.getWritableDatabase();
			temRule = new RuleTableInfo();
			String[] params = { id };
			Cursor cursor = db.rawQuery("select * from company_rule where "
					+ KEY_productID + " =?", params);
			if (cursor == null || cursor.getCount() <= 0) {
				cursor.close();
				db.close();
				return null;
			}
			try {
				while (cursor.moveToNext()) {
					temRule.ProductID = cursor.getString(cursor
							.getColumnIndex(KEY_productID));
					// In company_rule the saleRoom column carries the product name, returnSaleRoom
					// the rule text and saleCount the barcode.
					temRule.name = cursor.getString(cursor
							.getColumnIndex(KEY_saleRoom));
					temRule.rule = cursor.getString(cursor
							.getColumnIndex(KEY_returnSaleRoom));
					temRule.price = cursor.getString(cursor
							.getColumnIndex(KEY_salePrice));
					temRule.barCode = cursor.getString(cursor
							.getColumnIndex(KEY_saleCount));

					temRule.factoryID = cursor.getString(cursor
							.getColumnIndex(KEY_factoryID));
					temRule.categoryID = cursor.getString(cursor
							.getColumnIndex(KEY_categoryID));
					temRule.brandID = cursor.getString(cursor
							.getColumnIndex(KEY_brandID));

					// 获取自定义字段
					try {
						// expand1 holds the read count as text. Null or "" gives 0 and "12" gives
						// 12. Text that Long.valueOf cannot parse, such as "abc", also falls back
						// to 0 through the catch.
						String tpCount = cursor.getString(cursor
								.getColumnIndex(KEY_expand1));
						if (TextUtils.isEmpty(tpCount)) {
							temRule.useCount = 0l;
						} else {
							temRule.useCount = Long.valueOf(tpCount);
						}
					} catch (Exception e) {
						temRule.useCount = 0l;
					}

				}
				cursor.close();
				db.close();
				return temRule;
			} catch (Exception e) {
				cursor.close();
				db.close();
				return null;
			}
		} catch (Exception e) {
			return null;
		}

	}

	/**
	 * 根据条形码查询验证规则，没有数据或出错时返回null
	 * @param code
	 * @return
	 */
	public RuleTableInfo selectRuleByBarCode(String code) {
		// Same as selectRuleByProductID but matches on saleCount, the barcode column in
		// company_rule. The last matching row wins, and null means no match or an error.
		SQLiteDatabase db;
		RuleTableInfo temRule;

		try {
			db = this.getWritableDatabase();
			temRule = new RuleTableInfo();
			String[] params = { code };
			Cursor cursor = db.rawQuery("select * from company_rule where "
					+ KEY_saleCount + " =?", params);
			if (cursor == null || cursor.getCount() <= 0) {
				cursor.close();
				db.close();
				return null;
			}
			try {
				while (cursor.moveToNext()) {
					temRule.ProductID = cursor.getString(cursor
							.getColumnIndex(KEY_productID));
					temRule.name = cursor.getString(cursor
							.getColumnIndex(KEY_saleRoom));
					temRule.rule = cursor.getString(cursor
							.getColumnIndex(KEY_returnSaleRoom));
					temRule.price = cursor.getString(cursor
							.getColumnIndex(KEY_salePrice));
					temRule.barCode = cursor.getString(cursor
							.getColumnIndex(KEY_saleCount));
					temRule.factoryID = cursor.getString(cursor
							.getColumnIndex(KEY_factoryID));
					temRule.categoryID = cursor.getString(cursor
							.getColumnIndex(KEY_categoryID));
					temRule.brandID = cursor.getString(cursor
							.getColumnIndex(KEY_brandID));
					// 获取自定义字段
					try {
						String tpCount = cursor.getString(cursor
								.getColumnIndex(KEY_expand1));
						if (TextUtils.isEmpty(tpCount)) {
							temRule.useCount = 0l;
						} else {
							temRule.useCount = Long.valueOf(tpCount);
						}
					} catch (Exception e) {
						temRule.useCount = 0l;
					}
				}
				cursor.close();
				db.close();
				return temRule;
			} catch (Exception e) {
				cursor.close();
				db.close();
				return null;
			}
		} catch (Exception e) {
			return null;
		}
	}
	
	/**
	 * 更新频次字段
	 * @param code
	 */
	public synchronized void updateReadFrequency(String code) {
		// Adds one to the expand1 read count of the company_rule rows with this barcode. The
		// current count comes from the last matching row and is parsed with 0 as the fallback. It
		// is then incremented and written to all matching rows, so they end with the same value.
		// When no row matches, nothing is updated.
		try {
			SQLiteDatabase db = this.getWritableDatabase();
			String[] messageIDs = {code };
			Cursor cursor = db.rawQuery("select * from company_rule where "
					+ KEY_saleCount + " =?", messageIDs);
			if (cursor != null && cursor.getCount() > 0) {
				// 1.查询出数据，取最后一条记录的读取次数
				String temStrCount = null;
				try {
					while (cursor.moveToNext()) {
						// Overwritten on each pass, so after the loop it holds the last row's
						// value.
						temStrCount = cursor.getString(cursor
								.getColumnIndex(KEY_expand1));
					}
				} catch (Exception e) {
				}
				long readFrequency; // 读取频次
				if(temStrCount != null){
					try {
						readFrequency = Long.valueOf(temStrCount);
					} catch (Exception e) {
						readFrequency = 0;
					}
				} else {
					readFrequency = 0;
				}
				// For example, a stored "4" becomes 5, and a null or unparseable value becomes 1.
				readFrequency++;

				String where = KEY_saleCount + " =?";
				String[] whereValue = { code };

				ContentValues values = new ContentValues();
				// 接近上限时归零
				if(readFrequency >= (Long.MAX_VALUE - 100))
				{
					// Once the incremented count reaches Long.MAX_VALUE - 100 or more, "0" is
					// stored instead.
					readFrequency = 0 ;
				}
				values.put(KEY_expand1, String.valueOf(readFrequency));

				// update returns the number of rows changed, which counts every row sharing the
				// barcode; it is only logged.
				int c = db.update("company_rule", values, where, whereValue);
				LogX.e("update=", String.valueOf(c));
			}

			cursor.close();
			db.close();
		} catch (Exception e) {

		}
	}
	
	/**
	 * 根据名称模糊搜索
	 * @param name
	 * @return
	 */
	public synchronized List<RuleTableInfo> selestDataByName(String name) {

		// Wrapping the text in % lets LIKE match it anywhere in the column. A % or _ inside name
		// acts as a wildcard too, and a null name becomes the literal pattern "%null%".
		String[] params = { "%" + name + "%" };
		List<RuleTableInfo> list = new ArrayList<RuleTableInfo>();

		try {
			SQLiteDatabase db = this.getWritableDatabase();
			//通过名称查
			Cursor cursor_name = db.rawQuery("select * from company_rule"
					+ " where " + KEY_saleRoom + " like ?", params);
			//通过规则查
			Cursor cursor_rule = db.rawQuery("select * from company_rule"
					+ " where " + KEY_returnSaleRoom + " like ?", params);
			//通过条形码查
			Cursor cursor_barCode = db.rawQuery("select * from company_rule"
					+ " where " + KEY_saleCount + " like ?", params);

			// All three queries have already run, but only one cursor's rows are returned. They
			// are checked in this order: name matches, then barcode matches, then rule matches.
			// Results are not merged, so zero name hits, two barcode hits and five rule hits
			// return just the two barcode rows.
			if (cursor_name != null && cursor_name.getCount() > 0) {
				try {
					while (cursor_name.moveToNext()) {
						RuleTableInfo data = new RuleTableInfo();
						data.ProductID = cursor_name.getString(cursor_name
								.getColumnIndex(KEY_productID));
						data.name = cursor_name.getString(cursor_name
								.getColumnIndex(KEY_saleRoom));
						data.rule = cursor_name.getString(cursor_name
								.getColumnIndex(KEY_returnSaleRoom));
						data.price = cursor_name.getString(cursor_name
								.getColumnIndex(KEY_salePrice));
						data.barCode = cursor_name.getString(cursor_name
								.getColumnIndex(KEY_saleCount));
						data.factoryID = cursor_name.getString(cursor_name
								.getColumnIndex(KEY_factoryID));
						data.categoryID = cursor_name.getString(cursor_name
								.getColumnIndex(KEY_categoryID));
						data.brandID = cursor_name.getString(cursor_name
								.getColumnIndex(KEY_brandID));
						// 获取自定义字段
						try {
							String tpCount = cursor_name.getString(cursor_name
									.getColumnIndex(KEY_expand1));
							if (TextUtils.isEmpty(tpCount)) {
								data.useCount = 0l;
							} else {
								data.useCount = Long.valueOf(tpCount);
							}
						} catch (Exception e) {
							data.useCount = 0l;
						}

						list.add(data);
					}
				} catch (Exception e) {
				}
		
			}else if (cursor_barCode != null && cursor_barCode.getCount() > 0) {
				try {
					while (cursor_barCode.moveToNext()) {
						RuleTableInfo data = new RuleTableInfo();
						data.ProductID = cursor_barCode.getString(cursor_barCode
								.getColumnIndex(KEY_productID));
						data.name = cursor_barCode.getString(cursor_barCode
								.getColumnIndex(KEY_saleRoom));
						data.rule = cursor_barCode.getString(cursor_barCode
								.getColumnIndex(KEY_returnSaleRoom));
						data.price = cursor_barCode.getString(cursor_barCode
								.getColumnIndex(KEY_salePrice));
						data.barCode = cursor_barCode.getString(cursor_barCode
								.getColumnIndex(KEY_saleCount));
						data.factoryID = cursor_barCode.getString(cursor_barCode
								.getColumnIndex(KEY_factoryID));
						data.categoryID = cursor_barCode.getString(cursor_barCode
								.getColumnIndex(KEY_categoryID));
						data.brandID = cursor_barCode.getString(cursor_barCode
								.getColumnIndex(KEY_brandID));
						// 获取自定义字段
						try {
							String tpCount = cursor_barCode.getString(cursor_barCode
									.getColumnIndex(KEY_expand1));
							if (TextUtils.isEmpty(tpCount)) {
								data.useCount = 0l;
							} else {
								data.useCount = Long.valueOf(tpCount);
							}
						} catch (Exception e) {
							data.useCount = 0l;
						}

						list.add(data);
					}
				} catch (Exception e) {
				}
		
			}else if (cursor_rule != null && cursor_rule.getCount() > 0) {
				try {
					while (cursor_rule.moveToNext()) {
						RuleTableInfo data = new RuleTableInfo();
						data.ProductID = cursor_rule.getString(cursor_rule
								.getColumnIndex(KEY_productID));
						data.name = cursor_rule.getString(cursor_rule
								.getColumnIndex(KEY_saleRoom));
						data.rule = cursor_rule.getString(cursor_rule
								.getColumnIndex(KEY_returnSaleRoom));
						data.price = cursor_rule.getString(cursor_rule
								.getColumnIndex(KEY_salePrice));
						data.barCode = cursor_rule.getString(cursor_rule
								.getColumnIndex(KEY_saleCount));
						data.factoryID = cursor_rule.getString(cursor_rule
								.getColumnIndex(KEY_factoryID));
						data.categoryID = cursor_rule.getString(cursor_rule
								.getColumnIndex(KEY_categoryID));
						data.brandID = cursor_rule.getString(cursor_rule
								.getColumnIndex(KEY_brandID));
						// 获取自定义字段
						try {
							String tpCount = cursor_rule.getString(cursor_rule
									.getColumnIndex(KEY_expand1));
							if (TextUtils.isEmpty(tpCount)) {
								data.useCount = 0l;
							} else {
								data.useCount = Long.valueOf(tpCount);
							}
						} catch (Exception e) {
							data.useCount = 0l;
						}

						list.add(data);
					}
				} catch (Exception e) {
				}
		
			}
			// Reached after whichever branch ran, so all three cursors get closed here unless an
			// exception skipped past.
			cursor_name.close();
			cursor_barCode.close();
			cursor_rule.close();
			db.close();
			
		} catch (Exception e) {
		}
		return list;
	}

	/**
	 * 根据条件分页查询，"-1"表示不限该条件
	 * @param pageId
	 * @param pageCount
	 * @return
	 */
	public synchronized List<RuleTableInfo> selestDataByPageId(int pageId,
			int pageCount, String factory, String brand, String category) {

		// Builds the where clause piece by piece and adds " and " only once a condition is
		// present; a bare " where " marks that none has been added yet. Each filter that is not
		// "-1" adds one bound argument, in the same order as its placeholder.
		String where = "";
		List<String> args = new ArrayList<String>();
		
		if( !"-1".equals(factory)){
			where = " where " + KEY_factoryID + " = ?";
			args.add(factory);
		}else{
			where = " where " ;
		}
		
		if( !"-1".equals(brand)){
			if( !" where ".equals(where)){
				where = where + " and " + KEY_brandID + " = ?" ;
			}else{
				where = where + KEY_brandID + " = ?" ;
			}
			args.add(brand);
		}
		
		if( !"-1".equals(category)){
			if( !" where ".equals(where)){
				where = where + " and " + KEY_categoryID + " = ? ";
			}else{
				where = where + KEY_categoryID + " = ? ";
			}
			args.add(category);
		}else{
			// When factory and brand were "-1" and category is "-1" too, the bare " where "
			// becomes a space so the SQL stays valid. Example: factory "3", brand "-1" and
			// category "5" give " where factoryID = ? and categoryID = ? " with args ["3","5"].
			if( " where ".equals(where)){
				where = " ";
			}
		}
		
		// pageId is used as the SQL OFFSET, which counts rows, not pages. pageId 20 with pageCount
		// 10 returns rows 21 to 30, so callers pass a row offset.
		String table_sql = "select * from company_rule" + where
					+ " Limit " + String.valueOf(pageCount) + " Offset "
					+ String.valueOf(pageId);
		
		LogX.e("CompanyRule_BataBase==",table_sql);

		List<RuleTableInfo> list = new ArrayList<RuleTableInfo>();
		try {
			SQLiteDatabase db = this.getWritableDatabase();

			// 查询数据
			Cursor cursor = db
					.rawQuery(table_sql, args.toArray(new String[args.size()]));
			if (cursor != null && cursor.getCount() > 0) {
				try {
					while (cursor.moveToNext()) {
						RuleTableInfo data = new RuleTableInfo();
						data.ProductID = cursor.getString(cursor
								.getColumnIndex(KEY_productID));
						data.name = cursor.getString(cursor
								.getColumnIndex(KEY_saleRoom));
						data.rule = cursor.getString(cursor
								.getColumnIndex(KEY_returnSaleRoom));
						data.price = cursor.getString(cursor
								.getColumnIndex(KEY_salePrice));
						data.barCode = cursor.getString(cursor
								.getColumnIndex(KEY_saleCount));
						data.factoryID = cursor.getString(cursor
								.getColumnIndex(KEY_factoryID));
						data.categoryID = cursor.getString(cursor
								.getColumnIndex(KEY_categoryID));
						data.brandID = cursor.getString(cursor
								.getColumnIndex(KEY_brandID));
						
						// 获取自定义字段
						try {
							String tpCount = cursor.getString(cursor
									.getColumnIndex(KEY_expand1));
							if (TextUtils.isEmpty(tpCount)) {
								data.useCount = 0l;
							} else {
								data.useCount = Long.valueOf(tpCount);
							}
						} catch (Exception e) {
							data.useCount = 0l;
						}
						
						list.add(data);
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
		return list;

	}

	/**
	 * 获取总数据量
	 * @return
	 */
	synchronized public int getDataToTalCount() {
		// Counts every company_rule row, ignoring the filters that selestDataByPageId applies, and
		// returns 0 when the query fails. The column is read by its generated name "count(*)".
		int count = 0;
		try {
			SQLiteDatabase db = this.getWritableDatabase();
			 Cursor cursor = db.rawQuery("select count(*) from company_rule", null);
			if (cursor != null && cursor.getCount() > 0) {
				while (cursor.moveToNext()) {
					count = cursor.getInt(cursor.getColumnIndex("count(*)"));
				}
			}
			cursor.close();
			db.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return count;
	}
}
