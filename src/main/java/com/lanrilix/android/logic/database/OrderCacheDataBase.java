/*
 * Caches order line items for one user in a local SQLite table named orderRecord, where every
 * column is text. getInstance hands out one shared helper whose database file name is built from
 * the activation string and the user id, and it replaces that helper when a different user id is
 * passed. Each data method opens the writable database, does one job and closes it again, so each
 * later call reopens it through onOpen, which creates the table if it is absent. insertOrder
 * replaces the whole cache from a list, while the update, delete and select methods all match rows
 * by orderId, orderNumber or shopId.
 */
package com.lanrilix.android.logic.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.lanrilix.android.businessexpert.entity.OrderSumItem;
import com.lanrilix.android.businessexpert.util.LogX;

import java.util.ArrayList;
import java.util.List;

/**
 * 订单信息本地数据库存储
 * */
public class OrderCacheDataBase extends SQLiteOpenHelper{
	
	//数据库操作
	private static OrderCacheDataBase instance = null; 
	/**
	 * User id of the current instance; getInstance compares it with each new uid to decide whether
	 * to build a new helper.
	 */
	private static String userId_static = null;
	
	private String KEY_userId = "userId";
	private String KEY_orderId = "orderId";
	private String KEY_orderNumber = "OrderNumber";
	private String KEY_shopId = "shopId";
	private String KEY_productName = "productName";
	private String KEY_saleDate = "saleDate";
	private String KEY_saleRoom = "saleRoom";
	private String KEY_price = "price";
	private String KEY_count = "count";
	private String KEY_delayPay = "delayPay";
	private String KEY_productID = "productID";
	private String KEY_returnSaleRoom = "returnSaleRoom";
	private String KEY_productBarcode = "productBarcode";
	private String KEY_teamID = "teamID";
	private String KEY_returnCount = "returnCount";
	private String KEY_returnPrice = "returnPrice";

	/**
	 * Column type suffix with a trailing comma, placed after every column name except the last,
	 * which gets " text" so the list closes cleanly.
	 */
	private String data_type = " text,";
	
	private String KEY_expand1 = "expand1";
	private String KEY_expand2 = "expand2";
	private String KEY_expand3 = "expand3";
	private String KEY_expand4 = "expand4";
	private String KEY_expand5 = "expand5";
	private String KEY_expand6 = "expand6";
	private String KEY_expand7 = "expand7";
	private String KEY_expand8 = "expand8";
	
	/**
	 * The file name is Activation, then uid, then "business.db", so activation "A" and uid "7"
	 * give "A7business.db"; the schema version is fixed at 1.
	 */
	private OrderCacheDataBase(Context context,String uid,String Activation) {
		super(context, Activation+uid+"business.db", null,1);
	}
	
	// 单例
	public synchronized static OrderCacheDataBase getInstance(Context context,String uid,String Activation) {
		// On the first call the uid is stored and the first helper is built.
		if (instance == null){
			userId_static = uid;
			instance = new OrderCacheDataBase(context,uid,Activation);
		}
		// When the stored uid is null this check is skipped, so the first helper is returned
		// whatever uid is passed later.
		if(userId_static!=null){
			if(!userId_static.equals(uid)){
				userId_static = uid;
				instance = new OrderCacheDataBase(context,uid,Activation);
			}
		}
		return instance;
	}
	
	/**
	 * Only the static reference is cleared and userId_static is kept, so the next getInstance call
	 * builds a fresh helper.
	 */
	public synchronized void recycle() {
		instance = null;
	}

	/**
	 * onCreate and onUpgrade are left empty because the table is created in onOpen instead.
	 */
	@Override
	public void onCreate(SQLiteDatabase db) {
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	//创建表
	@Override
	public void onOpen(SQLiteDatabase db) {
		super.onOpen(db);
		// Builds the column list: sixteen named fields, then expand1 to expand8, all declared as
		// text.
		String vaString= KEY_userId+data_type
				+KEY_orderId+data_type
				+KEY_orderNumber+data_type
				+KEY_shopId+data_type
				+KEY_productName+data_type
				+KEY_saleDate+data_type
				+KEY_saleRoom+data_type
				+KEY_price+data_type
				+KEY_count+data_type
				+KEY_delayPay+data_type
				+KEY_productID+data_type
				+KEY_returnSaleRoom+data_type
				+KEY_productBarcode+data_type
				+KEY_teamID+data_type
				+KEY_returnCount+data_type
				+KEY_returnPrice+data_type
				+KEY_expand1+data_type
				+KEY_expand2+data_type
				+KEY_expand3+data_type
				+KEY_expand4+data_type
				+KEY_expand5+data_type
				+KEY_expand6+data_type
				+KEY_expand7+data_type
				+KEY_expand8+" text";
		String createTableString = "create table if not exists orderRecord (" 
			+ vaString
			+ ");";
		LogX.e("table==>", createTableString);
		// Runs on every open; "if not exists" makes it a no-op once the table is there.
		db.execSQL(createTableString);
	}
	/**
	 * 插入数据
	 * */
	public synchronized void insertOrder(final List<OrderSumItem> orderInfos){
		SQLiteDatabase db = null;
		Cursor cursor = null;
		try {
			db = getWritableDatabase();
			// The table is emptied before the loop, so after the call the cache holds only the
			// rows from this list.
			db.delete("orderRecord", null, null);
			ContentValues values = new ContentValues();
			db.beginTransaction();
			String where1;
			String [] where2;
			// For each item, rows are looked up by orderId; since the table starts empty, only an
			// orderId repeated inside the list itself is found and skipped.
			for(final OrderSumItem orderInfo:orderInfos){
				where1=KEY_orderId+" =?";
				where2=new String[]{orderInfo.orderId};
				cursor = db.rawQuery("select * from orderRecord where "+where1,where2);
				if(cursor.getCount() == 0){
					values.clear();
					// Appending "" turns each value into text, so a null field is stored as the
					// string "null".
					values.put(KEY_userId, orderInfo.userId+"");
					values.put(KEY_orderId, orderInfo.orderId+"");
					values.put(KEY_orderNumber, orderInfo.OrderNumber+"");
					values.put(KEY_shopId, orderInfo.shopId+"");
					values.put(KEY_productName, orderInfo.productName+"");
					values.put(KEY_saleDate, orderInfo.saleDate+"");
					values.put(KEY_saleRoom, orderInfo.saleRoom+"");
					values.put(KEY_price, orderInfo.price+"");
					values.put(KEY_count, orderInfo.count+"");
					values.put(KEY_delayPay, orderInfo.delayPay+"");
					values.put(KEY_productID, orderInfo.productID+"");
					values.put(KEY_returnSaleRoom, orderInfo.returnSaleRoom+"");
					values.put(KEY_productBarcode, orderInfo.productBarcode+"");
					values.put(KEY_teamID, orderInfo.teamID+"");
					values.put(KEY_returnCount, orderInfo.returnCount+"");
					values.put(KEY_returnPrice, orderInfo.returnPrice+"");
					// The expand columns are put as is, so if these fields are null they are
					// stored as SQL NULL here, while updateOrder appends "" and stores the text
					// "null".
					values.put(KEY_expand1, orderInfo.discount);
					values.put(KEY_expand2, orderInfo.discountType);
					values.put(KEY_expand3, orderInfo.shopName);
					db.insert("orderRecord", null, values);
				}
				// Closed on every pass because the cursor is replaced by the next rawQuery.
				cursor.close();
			}
			
		} catch (Exception e) {
			e.printStackTrace();
		}finally{
			if (db != null) {
				db.setTransactionSuccessful();
				db.endTransaction();
				db.close();
			}
		}
	}
	/**
	 * 更新数据
	 * */
	public synchronized void updateOrder(final OrderSumItem orderInfo){
		SQLiteDatabase db = null;
		try {
			db = getWritableDatabase();
			ContentValues values = new ContentValues();
			// Every row with this orderId is overwritten; if none match, nothing is inserted.
			String where = KEY_orderId + "=?";
			String[] whereValue = {orderInfo.orderId};
			values.put(KEY_userId, orderInfo.userId+"");
			values.put(KEY_orderId, orderInfo.orderId+"");
			values.put(KEY_orderNumber, orderInfo.OrderNumber+"");
			values.put(KEY_shopId, orderInfo.shopId+"");
			values.put(KEY_productName, orderInfo.productName+"");
			values.put(KEY_saleDate, orderInfo.saleDate+"");
			values.put(KEY_saleRoom, orderInfo.saleRoom+"");
			values.put(KEY_price, orderInfo.price+"");
			values.put(KEY_count, orderInfo.count+"");
			values.put(KEY_delayPay, orderInfo.delayPay+"");
			values.put(KEY_productID, orderInfo.productID+"");
			values.put(KEY_returnSaleRoom, orderInfo.returnSaleRoom+"");
			values.put(KEY_productBarcode, orderInfo.productBarcode+"");
			values.put(KEY_teamID, orderInfo.teamID+"");
			values.put(KEY_returnCount, orderInfo.returnCount+"");
			values.put(KEY_returnPrice, orderInfo.returnPrice+"");
			values.put(KEY_expand1, orderInfo.discount+"");
			values.put(KEY_expand2, orderInfo.discountType+"");
			values.put(KEY_expand3, orderInfo.shopName+"");
		
			db.update("orderRecord", values, where, whereValue);
		} catch (Exception e) {
			// Any failure is dropped silently, and the finally block still closes the database.
			return;
		}finally{
			if (db != null) {
				db.close();
			}
		}
		
	}
	
	/**
	 * 按小单号删除本地缓存
	 * */
	public synchronized void deleteSmallOrder(final String orderId){
		SQLiteDatabase db = null;
		try {
			String where = KEY_orderId + "=?";
			String[] whereValue = {orderId};
			db = getWritableDatabase();
			// Deletes every row whose orderId equals the argument.
			db.delete("orderRecord", where, whereValue);
		} catch (Exception e) {
			return;
		}finally{
			if (db != null) {
				db.close();
			}
		}
	}
	
	/**
	 * 按大单号删除本地缓存
	 * */
	public synchronized void deleteBigOrder(final String orderNumber){
		SQLiteDatabase db = null;
		try {
			String where = KEY_orderNumber + "=?";
			String[] whereValue = {orderNumber};
			db = getWritableDatabase();
			// Removes every row sharing this orderNumber, which can cover several orderId rows.
			db.delete("orderRecord", where, whereValue);
		} catch (Exception e) {
			return;
		}finally{
			if (db != null) {
				db.close();
			}
		}
	}
	
	/**
	 * 清除所有的缓存
	 * */
	public synchronized void removeAllData(){
		SQLiteDatabase db = null;
		try {
			db = getWritableDatabase();
			db.delete("orderRecord", null, null);
		} catch (Exception e) {
			return;
		}finally{
			if (db != null) {
				db.close();
			}
		}
	}
	
	/**
	 * 离线入单查询
	 * */
	public synchronized List<OrderSumItem> selectInputOrder(String shopId){
		SQLiteDatabase db = null;
		Cursor cursor = null;
		List<OrderSumItem> orderInfos = new ArrayList<OrderSumItem>();
		// Since saleRoom is a text column, the 0 is compared as text, so only rows whose stored
		// value is exactly "0" are left out; the shop id is bound as a parameter.
		String where = "select * from orderRecord where "+KEY_saleRoom + " !=0 and "+KEY_shopId+" =?";
		String[] whereVal = {shopId};
		try {
			db = getWritableDatabase();
			cursor = db.rawQuery(where, whereVal);
			// An empty result skips the loop and returns an empty list, never null.
			if (cursor != null && cursor.getCount() > 0) {
				while (cursor.moveToNext()) {
					OrderSumItem item=getItemData(cursor);
					orderInfos.add(item);
				}
			}
		} catch (Exception e) {
			// If reading a row throws, the loop ends and the rows read so far are still returned.
			e.printStackTrace();
		}finally{
			if(cursor != null ){
				cursor.close();
			}
			if (db != null) {
				db.close();
			}
		
		}
		return orderInfos;
	}
	
	/**
	 * 离线退单查询
	 * */
	public synchronized List<OrderSumItem> selectOutputOrder(String shopId){
		SQLiteDatabase db = null;
		Cursor cursor = null;
		List<OrderSumItem> orderInfos = new ArrayList<OrderSumItem>();
		// Same pattern as selectInputOrder, but filters on returnSaleRoom to pick rows holding a
		// return.
		String where = "select * from orderRecord where "+KEY_returnSaleRoom + " !=0 and "+KEY_shopId+" =?";
		String[] whereVal = {shopId};
		try {
			db = getWritableDatabase();
			cursor = db.rawQuery(where, whereVal);
			if (cursor != null && cursor.getCount() > 0) {
				while (cursor.moveToNext()) {
					OrderSumItem item=getItemData(cursor);
					orderInfos.add(item);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}finally{
			if(cursor != null ){
				cursor.close();
			}
			if (db != null) {
				db.close();
			}
		
		}
		return orderInfos;
	}
	
	/**
	 * Copies one cursor row into a new OrderSumItem by column name; a missing column among the
	 * first sixteen throws, and that error reaches the caller's loop.
	 */
	private OrderSumItem getItemData(Cursor cursor){
		OrderSumItem item=new OrderSumItem("");
		item.userId=cursor.getString(cursor.getColumnIndex(KEY_userId));
		item.orderId=cursor.getString(cursor.getColumnIndex(KEY_orderId));
		item.OrderNumber=cursor.getString(cursor.getColumnIndex(KEY_orderNumber));
		item.shopId=cursor.getString(cursor.getColumnIndex(KEY_shopId));
		item.productName=cursor.getString(cursor.getColumnIndex(KEY_productName));
		item.saleDate=cursor.getString(cursor.getColumnIndex(KEY_saleDate));
		item.saleRoom=cursor.getString(cursor.getColumnIndex(KEY_saleRoom));
		item.price=cursor.getString(cursor.getColumnIndex(KEY_price));
		item.count=cursor.getString(cursor.getColumnIndex(KEY_count));
		item.delayPay=cursor.getString(cursor.getColumnIndex(KEY_delayPay));
		item.productID=cursor.getString(cursor.getColumnIndex(KEY_productID));
		item.returnSaleRoom=cursor.getString(cursor.getColumnIndex(KEY_returnSaleRoom));
		item.productBarcode=cursor.getString(cursor.getColumnIndex(KEY_productBarcode));
		item.teamID=cursor.getString(cursor.getColumnIndex(KEY_teamID));
		item.returnCount=cursor.getString(cursor.getColumnIndex(KEY_returnCount));
		item.returnPrice=cursor.getString(cursor.getColumnIndex(KEY_returnPrice));
		// The expand columns are read in their own try blocks, so a failure there leaves those
		// fields at the values set by the constructor while the rest of the row is still returned.
		try{
			item.discount=cursor.getString(cursor.getColumnIndex(KEY_expand1));
			item.discountType=cursor.getString(cursor.getColumnIndex(KEY_expand2));
		}catch(Exception e){
			;
		}
		try{
			item.shopName=cursor.getString(cursor.getColumnIndex(KEY_expand3));
		}catch(Exception e){
			;
		}
		return item;
	}
}
