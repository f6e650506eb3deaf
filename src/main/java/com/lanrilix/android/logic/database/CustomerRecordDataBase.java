/*
 * Keeps customer points of interest in one SQLite file per user and converts rows to and from
 * PoiInfo objects. getInstance holds one shared helper and builds a new one when a different
 * userId arrives. The file name joins the Activation string, the userId and "business.db". onOpen
 * creates the customer table on every open, with every column typed text, so the schema does not
 * rely on onCreate. Writers store numbers in their string form, and readers rebuild each PoiInfo
 * through getlist, which parses those strings back. The data methods are synchronized, open the
 * database through getWritableDatabase and catch their own exceptions.
 */
package com.lanrilix.android.logic.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;

import com.baidu.platform.comapi.basestruct.GeoPoint;
import com.lanrilix.android.businessexpert.R;
import com.lanrilix.android.businessexpert.entity.PoiInfo;
import com.lanrilix.android.businessexpert.util.DistanceUtil;
import com.lanrilix.android.businessexpert.util.LogX;
import com.lanrilix.android.businessexpert.util.Util;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * 数据库操作类
 */

public class CustomerRecordDataBase extends SQLiteOpenHelper {

	/**
	 * Shared helper returned by getInstance; it is replaced when the userId changes or after
	 * recycle.
	 */
	private static CustomerRecordDataBase instance = null;
	/**
	 * Overwritten on every getInstance call; getlist passes it to Util.getDateTime, so it must be
	 * set before any read.
	 */
	private static Context mContext;
	// *******************数据库基本信息******************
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
	/**
	 * The expandN columns hold: 1 the Util.getStringDate value taken at insert, 2
	 * propertyLastModifyTime, 3 dailyShowCount, 4 dailyShowLastModifyTime, 5 the distance written
	 * by updatePoiDistance, 6 vip_shop, 7 the letter from getLetter.
	 */
	private String KEY_expand1 = "expand1";
	private String KEY_expand2 = "expand2";
	private String KEY_expand3 = "expand3";
	private String KEY_expand4 = "expand4";
	private String KEY_expand5 = "expand5";
	private String KEY_expand6 = "expand6";
	private String KEY_expand7="expand7";
	private String KEY_expand8="expand8";
	
	/**
	 * The userId the current instance was built for, which getInstance compares against each
	 * caller's userId.
	 */
	private static String userId_static = null;
	private String KEY_maxCount = "maxCount";

	/**
	 * Appended after each column name so the schema reads "name text," per column; maxCount comes
	 * last and gets " text" with no comma.
	 */
	private String data_type = " text,";
	// *******************数据库结束******************

	private final int dataCount = 500;// 按距离获取时返回的最大数量

	/**
	 * Taken once, when the helper is built, so getlist's "today" checks use that date rather than
	 * the time of the read.
	 */
	private Calendar curCalendar = Calendar.getInstance();

	/**
	 * Database version 1 is fixed. The file name is Activation + userId + "business.db", so
	 * Activation "A" and userId "42" give "A42business.db".
	 */
	private CustomerRecordDataBase(Context context, String userId,
			String Activation) {
		super(context, new StringBuilder().append(Activation).append(userId)
				.append("business.db").toString(), null, 1);
	}

	/**
	 * A call with the same userId returns the existing helper even if Activation differs. If the
	 * first userId was null, userId_static stays null and the switch check below never fires until
	 * recycle.
	 */
	public synchronized static CustomerRecordDataBase getInstance(Context mContext1,
			String userId, String Activation) {
		mContext = mContext1;
		if (instance == null) {
			userId_static = userId;
			instance = new CustomerRecordDataBase(mContext1, userId, Activation);
		}
		// A new userId points the singleton at another file; the earlier helper is only dropped,
		// not closed here.
		if ((userId_static != null) && (!userId_static.equals(userId))) {
			userId_static = userId;
			instance = new CustomerRecordDataBase(mContext1, userId, Activation);
		}
		return instance;
	}

	/**
	 * Only clears the static reference; the next getInstance call builds a fresh helper and
	 * records its userId.
	 */
	public synchronized void recycle() {
		instance = null;
	}

	/**
	 * Left empty because onOpen creates the table on every open.
	 */
	@Override
	public void onCreate(SQLiteDatabase db) {
	}

	/**
	 * Empty; version 1 is the only version passed to the constructor.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	@Override
	public void onOpen(SQLiteDatabase db) {
		super.onOpen(db);
		// The table has no primary key or unique constraint, so one row per shopId is kept only by
		// the check in insertData.
		String table = "customer";
		String vaString = new StringBuilder().append(KEY_shopId)
				.append(data_type).append(KEY_shopName).append(data_type)
				.append(KEY_address).append(data_type).append(KEY_city)
				.append(data_type).append(KEY_phoneNum).append(data_type)
				.append(KEY_type).append(data_type).append(KEY_uid)
				.append(data_type).append(KEY_longitude).append(data_type)
				.append(KEY_latitude).append(data_type)
				.append(KEY_remarkName).append(data_type)
				.append(KEY_remarkPhone).append(data_type)
				.append(KEY_remarkAddress).append(data_type)
				.append(KEY_fixedCount).append(data_type).append(KEY_contacts)
				.append(data_type).append(KEY_source).append(data_type)
				.append(KEY_expand1).append(data_type).append(KEY_expand2)
				.append(data_type).append(KEY_expand3).append(data_type)
				.append(KEY_expand4).append(data_type).append(KEY_expand5)
				.append(data_type).append(KEY_expand6).append(data_type)
				.append(KEY_expand7).append(data_type)
				.append(KEY_expand8).append(data_type)
				.append(KEY_maxCount).append(" text").toString();

		// "if not exists" lets this run on every open without failing once the table is there.
		String createTableString = "create table if not exists " + table
				+ " (" + vaString + ");";
		LogX.e("table==>", createTableString);
		db.execSQL(createTableString);
	}

	/**
	 * 保存用户数据
	 * 
	 * @param dataList
	 */
	public synchronized void insertData(List<PoiInfo> dataList) {
		// Adds only the PoiInfo entries whose sid is not already stored; existing rows are left
		// untouched rather than updated.
		try {
			SQLiteDatabase db = getWritableDatabase();
			// A single ContentValues is reused and cleared before each row, so no key from the
			// previous row leaks into the next.
			ContentValues values = new ContentValues();
			// The whole batch runs in one transaction, which is much faster than committing per
			// row.
			db.beginTransaction();
			LogX.e("start===================","CustomerRecordDataBase");
			try {
				for (PoiInfo dt : dataList) {
					// The lookup runs inside the same transaction, so a sid that appears twice in
					// dataList is inserted only the first time.
					String[] whereValue = { dt.sid };
					Cursor cursor = db.rawQuery("select * from customer where "
							+ KEY_shopId + " =?", whereValue);
					if (cursor.getCount() == 0) {
						values.clear();
						// StringBuilder.append turns a null field into the text "null", which is
						// why getlist maps "null" back to null for the remark columns.
						values.put(KEY_shopId,
								new StringBuilder().append(dt.sid).toString());
						values.put(KEY_shopName, new StringBuilder().append(
								dt.name).toString());
						values.put(KEY_address, new StringBuilder().append(
								dt.address).toString());
						values.put(KEY_city, new StringBuilder()
								.append(dt.city).toString());
						values.put(KEY_phoneNum, new StringBuilder().append(
								dt.phoneNum).toString());
						values.put(KEY_type, new StringBuilder().append(dt.type)
								.toString());
						values.put(KEY_uid, new StringBuilder().append(dt.uid)
								.toString());
						values.put(
								KEY_longitude,
								new StringBuilder().append(
										String.valueOf(dt.longitude)).toString());
						values.put(
								KEY_latitude,
								new StringBuilder().append(
										String.valueOf(dt.latitude)).toString());
						values.put(KEY_remarkName, new StringBuilder().append(
								dt.remarkName).toString());
						values.put(KEY_remarkPhone, new StringBuilder().append(
								dt.remarkPhone).toString());
						values.put(KEY_remarkAddress, new StringBuilder()
								.append(dt.remarkAddress).toString());
						values.put(
								KEY_fixedCount,
								new StringBuilder().append(
										String.valueOf(dt.fixedCount))
										.toString());
						values.put(KEY_contacts, new StringBuilder().append(
								dt.contacts).toString());
						values.put(KEY_source, new StringBuilder().append(
								dt.source).toString());
						values.put(KEY_maxCount, new StringBuilder().append(
								dt.maxCount).toString());
						// expand1 is written only here, at insert; updateDataByShopId never
						// changes it.
						values.put(KEY_expand1,
								new StringBuilder().append(
										Util.getStringDate()).toString());
						
						values.put(KEY_expand2, new StringBuilder().append(
								dt.propertyLastModifyTime).toString());
						values.put(KEY_expand3, new StringBuilder().append(
								dt.dailyShowCount).toString());
						// Put without StringBuilder, so a null dailyShowLastModifyTime is stored
						// as SQL NULL, which getlist reads back as "".
						values.put(KEY_expand4, dt.dailyShowLastModifyTime);
						values.put(KEY_expand7,dt.getLetter());
						
						// Any failure converting vip_shop stores "0", which getVipPoiList treats
						// as not VIP.
						try {
							values.put(KEY_expand6, Integer.toString(dt.vip_shop));
						}catch (Exception ex) {
							values.put(KEY_expand6, "0");
						}
						db.insert("customer", null, values);
					}
					cursor.close();
				}
			} catch (Exception e) {
			} finally {
				LogX.e("end===================","CustomerRecordDataBase");
				db.setTransactionSuccessful();
				db.endTransaction();
			}
			db.close();
		} catch (Exception e) {

		}
	}

	/**
	 * Deletes every row; the table itself remains and is reused on the next open.
	 */
	public synchronized void removeAllData() {
		try {
			SQLiteDatabase db = getWritableDatabase();
			db.delete("customer", null, null);
			db.close();
		} catch (Exception e) {

		}
	}

	/**
	 * 根据id删除
	 */
	public synchronized void removeDataByShopId(String shopId) {
		// Deletes every row whose shopId equals the argument; a missing id deletes nothing.
		try {
			String where = new StringBuilder().append(KEY_shopId).append("=?")
					.toString();
			String[] whereValue = { shopId };
			SQLiteDatabase db = getWritableDatabase();
			db.delete("customer", where, whereValue);
			db.close();
		} catch (Exception ex) {
		}
	}

	/**
	 * 根据id更新数据
	 */
	public synchronized void updateDataByShopId(PoiInfo data) {
		// Overwrites every column except expand1, expand5, expand7 and expand8 on rows matching
		// data.sid. If no row matches, nothing is inserted.
		try {
			String where = new StringBuilder().append(KEY_shopId).append("=?")
					.toString();
			String[] whereValue = { data.sid };
			SQLiteDatabase db = getWritableDatabase();
			ContentValues values = new ContentValues();
			values.put(KEY_shopId, new StringBuilder().append(data.sid)
					.toString());
			values.put(KEY_shopName, new StringBuilder().append(
					data.name).toString());
			values.put(KEY_address, new StringBuilder().append(
					data.address).toString());
			values.put(KEY_city, new StringBuilder()
			.append(data.city).toString());
			values.put(KEY_phoneNum, new StringBuilder().append(
					data.phoneNum).toString());
			// type and source pass through String.valueOf, so they are stored as digits that
			// getlist parses with Integer.valueOf.
			values.put(KEY_type, new StringBuilder().append(
					String.valueOf(data.type)).toString());
			values.put(KEY_uid, new StringBuilder().append(
					data.uid).toString());
			values.put(
					KEY_longitude,
					new StringBuilder().append(
							String.valueOf(data.longitude)).toString());
			values.put(
					KEY_latitude,
					new StringBuilder().append(
							String.valueOf(data.latitude)).toString());
			
			values.put(KEY_remarkName, new StringBuilder().append(
					data.remarkName).toString());
			values.put(KEY_remarkPhone, new StringBuilder().append(
					data.remarkPhone).toString());
			values.put(KEY_remarkAddress, new StringBuilder().append(
					data.remarkAddress).toString());
			values.put(
					KEY_fixedCount,
					new StringBuilder().append(
							String.valueOf(data.fixedCount)).toString());
			values.put(KEY_contacts, new StringBuilder().append(
					data.contacts).toString());
			values.put(KEY_source, new StringBuilder().append(
					String.valueOf(data.source)).toString());
			// Put directly, so a null maxCount is stored as SQL NULL here, unlike in insertData.
			values.put(KEY_maxCount, data.maxCount);
			values.put(KEY_expand2, new StringBuilder().append(
							data.propertyLastModifyTime).toString());
			values.put(KEY_expand3,
							new StringBuilder().append(data.dailyShowCount).toString());
			values.put(KEY_expand4, new StringBuilder().append(
					data.dailyShowLastModifyTime).toString());
			try {
				values.put(KEY_expand6, Integer.toString(data.vip_shop));
			}catch (Exception ex) {
				values.put(KEY_expand6, "0");
			}
			db.update("customer", values, where, whereValue);
			db.close();
		} catch (Exception ex) {

		}
	}

	/**
	 * The null where clause writes the same maxCount into every row.
	 */
	public synchronized void updateMaxCount(String maxCount) {
		try {
			SQLiteDatabase db = getWritableDatabase();
			ContentValues values = new ContentValues();
			values.put(KEY_maxCount, maxCount);
			db.update("customer", values, null, null);
			db.close();
		} catch (Exception e) {

		}
	}

	/**
	 * 根据id获取数据
	 */
	public synchronized PoiInfo selectDataByShopId(String shopId) {
		// Returns null when no row matches. If more than one row matches, the last one wins. If
		// opening or querying throws, the empty PoiInfo built here is returned instead of null.
		PoiInfo data1 = new PoiInfo();
		try {
			SQLiteDatabase db = getWritableDatabase();
			String[] whereVal = { shopId };
			Cursor cursor = db.rawQuery("select * from customer where "
					+ KEY_shopId + " =?", whereVal);
			if (cursor != null && cursor.getCount() > 0) {
				try {
					while (cursor.moveToNext()) {
						data1 = getlist(cursor);
					}
				} catch (Exception ex) {
					ex.printStackTrace();
				} finally {
					cursor.close();
				}
				db.close();
			} else {
				data1 = null;
			}
		} catch (Exception e) {
		}

		return data1;
	}

	/**
	 * 获取所有
	 */
	public synchronized List<PoiInfo> selectAllData() {
		// Returns an empty list when there are no rows or when the open fails. If getlist throws
		// partway through, the rows read so far are returned.
		List<PoiInfo> resultList = new ArrayList<PoiInfo>();
		SQLiteDatabase db = null;
		Cursor cursor = null;
		try {
			db = getWritableDatabase();
			cursor = db.rawQuery("select * from customer", null);
			if (cursor != null && cursor.getCount() > 0) {
				while (cursor.moveToNext()) {
					PoiInfo data = getlist(cursor);
					resultList.add(data);
				}
				// Returning inside try still runs the finally block, so the cursor and database
				// are closed.
				return resultList;
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
			if (db != null) {
				db.close();
			}
		}

		return resultList;
	}

	/**
	 * 按index用name(0)、电话(1)、地址(2)或联系人(3)搜索（与R.array.poi_serch同序）
	 */
	public synchronized List<PoiInfo> selestDataByName(int index, String name) {
		Cursor cursor = null;
		Cursor cursor_address = null;
		Cursor cursor_contacts = null;
		List<PoiInfo> resultList = new ArrayList<PoiInfo>();
		SQLiteDatabase db = null;
		// The term is wrapped in % so it matches anywhere in the column. A null name becomes
		// "%null%". Any % or _ inside name also acts as a wildcard, and SQLite LIKE ignores ASCII
		// case.
		String[] whereValue = { "%" + name + "%" };
		try {
			db = getWritableDatabase();
			// An index outside 0 to 3 runs no query and returns an empty list. Only one cursor is
			// ever set, so only one branch below reads rows.
			switch (index) {
			case 0:
				cursor = db.rawQuery("select * from customer where "
						+ KEY_shopName + " like ?", whereValue);
				break;
			case 1:
				cursor = db.rawQuery("select * from customer where "
						+ KEY_phoneNum + " like ?", whereValue);
				break;
			case 2:
				cursor_address = db.rawQuery("select * from customer where "
						+ KEY_address + " like ?", whereValue);
				break;
			case 3:
				cursor_contacts = db.rawQuery("select * from customer where "
						+ KEY_contacts + " like ?", whereValue);
				break;
			default:
				break;
			}
			// If the query ran but matched nothing, every branch is skipped and the empty list is
			// returned.
			if (cursor != null && cursor.getCount() > 0) {
				try {
					while (cursor.moveToNext()) {
						PoiInfo data = getlist(cursor);
						resultList.add(data);
					}
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			} else if (cursor_address != null && cursor_address.getCount() > 0) {
				try {
					while (cursor_address.moveToNext()) {
						PoiInfo data = getlist(cursor_address);
						resultList.add(data);
					}
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			} else if (cursor_contacts != null && cursor_contacts.getCount() > 0) {
				try {
					while (cursor_contacts.moveToNext()) {
						PoiInfo data = getlist(cursor_contacts);
						resultList.add(data);
					}
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}
		} catch (Exception e) {
		} finally {
			if (cursor != null) {
				cursor.close();
			}
			if (cursor_address != null) {
				cursor_address.close();
			}
			if (cursor_contacts != null) {
				cursor_contacts.close();
			}
			if (db != null) {
				db.close();
			}
		}
		return resultList;
	}

	/**
	 * pageId is used directly as a row OFFSET, not as a page number. pageId 20 with per_page 10
	 * returns rows 21 to 30. With no ORDER BY, row order is whatever SQLite returns.
	 */
	public synchronized List<PoiInfo> selestDataByPageId(int pageId,
			int per_page) {
		String sql = "select * from customer Limit "
				+ String.valueOf(per_page) + " Offset "
				+ String.valueOf(pageId);
		List<PoiInfo> resultList = new ArrayList<PoiInfo>();
		SQLiteDatabase db = null;
		Cursor cursor = null;
		try {
			db = getWritableDatabase();
			cursor = db.rawQuery(sql, null);
			if (cursor != null && cursor.getCount() > 0) {
				while (cursor.moveToNext()) {
					PoiInfo data = getlist(cursor);
					resultList.add(data);
				}
				return resultList;
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
			if (db != null) {
				db.close();
			}
		}

		return resultList;
	}

	/**
	 * 获取数据总数
	 */
	public synchronized int getDataToTalCount() {
		// Reads the single count(*) row by its column name. It returns 0 when the table is empty
		// or any step fails.
		int count = 0;
		SQLiteDatabase db = null;
		Cursor cursor = null;
		try {
			db = getWritableDatabase();
			cursor = db.rawQuery("select count(*) from customer", null);
			if (cursor != null && cursor.getCount() > 0) {
				while (cursor.moveToNext()) {
					count = cursor.getInt(cursor.getColumnIndex("count(*)"));
				}
				return count;
			}
		} catch (Exception ex) {
			ex.printStackTrace();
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

	/**
	 * 计算附近POI点与当前位置的直线距离
	 * 
	 * @param currentPoint
	 *            当前位置经纬度
	 */
	public synchronized void updatePoiDistance(GeoPoint currentPoint) {
		// Computes each row's distance from currentPoint using its stored integer longitude and
		// latitude. It writes the result as a string into expand5, which getDataListByGPS orders
		// by and getlist reads as distance.
		String sql = "select * from customer";
		String where = new StringBuilder().append(KEY_shopId).append("=?")
				.toString();
		SQLiteDatabase db = null;
		Cursor cursor = null;
		try {
			db = getWritableDatabase();
			cursor = db.rawQuery(sql, null);
			// The transaction starts after the select, so all the updates below are committed
			// together in the finally block.
			db.beginTransaction();
			LogX.e("updatePoiDistance-st","ww" );
			if (cursor != null && cursor.getCount() > 0) {
				// Only expand5 is ever put into these reused values, so each update changes just
				// the distance column.
				ContentValues values = new ContentValues();
				while (cursor.moveToNext()) {
					PoiInfo poiPoint = getlist(cursor);
					long distance = DistanceUtil.getFormatedDistance(
							currentPoint.getLongitudeE6(),
							currentPoint.getLatitudeE6(), poiPoint.longitude,
							poiPoint.latitude);
					// Rows sharing a shopId are all updated with the distance of whichever of them
					// is read last.
					String[] whereValue = { poiPoint.sid };
					values.put(KEY_expand5,
							new StringBuilder().append(Long.toString(distance))
									.toString());
					db.update("customer", values, where, whereValue);

				}
			}
		} catch (Exception ex) {
		} finally {
			LogX.e("updatePoiDistance-ed","ww" );
			if (cursor != null) {
				cursor.close();
			}
			if (db != null) {
				db.setTransactionSuccessful();
				db.endTransaction();
				db.close();
			}
		}
	}

	/**
	 * 获取全部数据,按距离从近到远排序,
	 * 10000米以内的排在前面,最多dataCount条
	 * @return 重新排序的List
	 */
	public synchronized List<PoiInfo> getDataListByGPS() {
		// Rows within 10000 come first, in query order, up to dataCount (500). Farther rows follow
		// until the total reaches 500. For example, 300 near and 400 far rows give all 300 near
		// plus the first 200 far. A distance that fails to parse becomes 0 and counts as near.
		String sql = "select * from customer order by " + KEY_expand5;
		List<PoiInfo> resultList = new ArrayList<PoiInfo>();
		List<PoiInfo> illegualList = new ArrayList<PoiInfo>();
		int poicount = 0;
		SQLiteDatabase db = null;
		Cursor cursor = null;
		try {
			db = getWritableDatabase();
			cursor = db.rawQuery(sql, null);
			LogX.e("getDataListByGPS-st","ww" );
			if (cursor != null && cursor.getCount() > 0) {
				while (cursor.moveToNext()) {
					PoiInfo data = getlist(cursor);
					if (data.distance <= 10000) {
						if(poicount<dataCount)
						resultList.add(data);
						// poicount still grows past dataCount for near rows, so once 500 near rows
						// exist no far row is added.
						poicount++;
					} else {
						illegualList.add(data);
					}
				}
				if(poicount<dataCount&&illegualList.size()>0){
					for(int i=0;i<illegualList.size();i++){
						if(poicount<dataCount){
							resultList.add(illegualList.get(i));
							poicount++;
						}
					}
				}
				illegualList.clear();
				illegualList = null;
			}
		} catch (Exception ex) {
		} finally {
			LogX.e("getDataListByGPS-ed","ww" );
			if (cursor != null) {
				cursor.close();
			}
			if (db != null) {
				db.close();
			}
		}
		return resultList;
	}

	public synchronized List<PoiInfo> getVisitPoiList() {
		// Selects customers whose shopId appears in the signRecord table. onOpen does not create
		// that table, so if the query fails the empty list is returned.
		String sql = "select * from customer where " + KEY_shopId
				+ " in(select distinct " + KEY_shopId + " from signRecord )";
		List<PoiInfo> resultList = new ArrayList<PoiInfo>();
		SQLiteDatabase db = null;
		Cursor cursor = null;
		try {
			db = getWritableDatabase();
			cursor = db.rawQuery(sql, null);
			if (cursor != null && cursor.getCount() > 0) {
				while (cursor.moveToNext()) {
					PoiInfo data = getlist(cursor);
					resultList.add(data);
				}
				return resultList;
			}
		} catch (Exception ex) {
		} finally {
			if (cursor != null) {
				cursor.close();
			}
			if (db != null) {
				db.close();
			}
		}

		return resultList;
	}
	public synchronized List<PoiInfo> getVipPoiList() {
		// expand6 has text affinity, so SQLite compares the literal 1 as the text "1" and matches
		// rows stored by Integer.toString.
		String sql = "select * from customer where " + KEY_expand6+ " = 1";
		List<PoiInfo> resultList = new ArrayList<PoiInfo>();
		SQLiteDatabase db = null;
		Cursor cursor = null;
		try {
			db = getWritableDatabase();
			cursor = db.rawQuery(sql, null);
			if (cursor != null && cursor.getCount() > 0) {
				while (cursor.moveToNext()) {
					PoiInfo data = getlist(cursor);
					resultList.add(data);
				}
				return resultList;
			}
		} catch (Exception ex) {
		} finally {
			if (cursor != null) {
				cursor.close();
			}
			if (db != null) {
				db.close();
			}
		}

		return resultList;
	}
	/**
	 * Reads the named column and turns the literal text "null" into a Java null; any other value,
	 * including SQL NULL, is returned as is.
	 */
	private String remark(Cursor cursor, String key) {
		String v = cursor.getString(cursor.getColumnIndex(key));
		return "null".equals(v) ? null : v;
	}

	/**
	 * Builds a PoiInfo from the current cursor row. type, longitude, latitude, fixedCount and
	 * source go through Integer.valueOf, so a non-numeric value throws NumberFormatException to
	 * the calling method's catch. distance, vip_shop and letter fall back to 0, 0 and "" instead.
	 */
	private PoiInfo getlist(Cursor cursor) {
		PoiInfo data = new PoiInfo();
		data.sid = cursor.getString(cursor.getColumnIndex(KEY_shopId));
		data.name = cursor.getString(cursor.getColumnIndex(KEY_shopName));
		data.address = cursor.getString(cursor.getColumnIndex(KEY_address));
		data.city = cursor.getString(cursor.getColumnIndex(KEY_city));
		data.phoneNum = cursor.getString(cursor.getColumnIndex(KEY_phoneNum));
		data.type = Integer.valueOf(cursor.getString(cursor
				.getColumnIndex(KEY_type)));
		data.uid = cursor.getString(cursor.getColumnIndex(KEY_uid));
		data.longitude = Integer.valueOf(cursor.getString(cursor
				.getColumnIndex(KEY_longitude)));
		data.latitude = Integer.valueOf(cursor.getString(cursor
				.getColumnIndex(KEY_latitude)));

		// remark columns hold "null" when the record had none (written through StringBuilder)
		data.remarkName = remark(cursor, KEY_remarkName);
		data.remarkPhone = remark(cursor, KEY_remarkPhone);
		data.remarkAddress = remark(cursor, KEY_remarkAddress);
		data.fixedCount = Integer.valueOf(cursor.getString(cursor
				.getColumnIndex(KEY_fixedCount)));
		data.contacts = cursor.getString(cursor.getColumnIndex(KEY_contacts));
		data.source = Integer.valueOf(cursor
				.getString(cursor.getColumnIndex(KEY_source)));
		data.maxCount = cursor.getString(cursor.getColumnIndex(KEY_maxCount));
		data.dailyShowCount = cursor.getString(cursor
						.getColumnIndex(KEY_expand3));
		try {
		data.distance = Long.valueOf(cursor.getString(cursor
				.getColumnIndex(KEY_expand5)));}catch(Exception ex){
					data.distance=0;} 
		try {
			data.vip_shop = Integer.valueOf(cursor.getString(cursor
					.getColumnIndex(KEY_expand6)));
			}catch(Exception ex){
						data.vip_shop=0;}
		try{
			data.setLetter(cursor.getString(cursor.getColumnIndex(KEY_expand7)));
		}catch(Exception ex){data.setLetter("");}
		
		// An empty or missing daily show count is normalised to "0".
		if (data.dailyShowCount == null || TextUtils.isEmpty(data.dailyShowCount))
			data.dailyShowCount = "0";
		data.propertyLastModifyTime = cursor
						.getString(cursor.getColumnIndex(KEY_expand2));
		if (data.propertyLastModifyTime == null)
			data.propertyLastModifyTime = "";
		data.dailyShowLastModifyTime = cursor.getString(cursor.getColumnIndex(KEY_expand4));
		if (data.dailyShowLastModifyTime == null)
			data.dailyShowLastModifyTime = "";
		// showDailyShowTime and dailyShowToday are set only when a time is stored. "Today" means
		// Util.dateToString1 of curCalendar equals that of the stored time, so both flags keep
		// their PoiInfo values when the field is empty.
		if (!TextUtils.isEmpty(data.dailyShowLastModifyTime)) {
			data.showDailyShowTime = Util.getDateTime(mContext,
							data.dailyShowLastModifyTime);
			if (Util.dateToString1(curCalendar.getTime()).equals(
							Util.dateToString1(Util
									.stringToDate2(data.dailyShowLastModifyTime)))) {
				data.dailyShowToday = true;
			} else {
				data.dailyShowToday = false;
			}
		}
		// Same rule as above, applied to propertyLastModifyTime for showPropertyTime and
		// propertyToday.
		if (!TextUtils.isEmpty(data.propertyLastModifyTime)) {
			data.showPropertyTime = Util.getDateTime(mContext,
							data.propertyLastModifyTime);
			if (Util.dateToString1(curCalendar.getTime()).equals(
							Util.dateToString1(Util
									.stringToDate2(data.propertyLastModifyTime)))) {
				data.propertyToday = true;
			} else {
				data.propertyToday = false;
			}
		}
		// Types 0 to 5 each pick an icon for rid; any other type leaves rid as PoiInfo holds it.
		switch (data.type) {
		case 0:
			data.rid = R.drawable.com_icon_cs;
			break;
		case 1:
			data.rid = R.drawable.com_icon_bld;
			break;
		case 2:
			data.rid = R.drawable.com_icon_sc;
			break;
		case 3:
			data.rid = R.drawable.com_icon_bh;
			break;
		case 4:
			data.rid = R.drawable.com_icon_wj;
			break;
		case 5:
			data.rid = R.drawable.com_icon_cy;
			break;
		default:
			break;
		}
		return data;
	}
}
