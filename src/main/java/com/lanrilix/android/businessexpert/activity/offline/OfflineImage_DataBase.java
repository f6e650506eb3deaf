/*
 * Keeps a per-user SQLite table of offline images waiting for upload, with each image's record
 * fields and its grouping key sid. A single shared helper is handed out by getInstance, and every
 * public method is synchronized on it. The table is created lazily in onOpen, which runs whenever
 * a connection is opened. Each read or write opens the writable database, does its work and closes
 * it again, so the next call reopens it. The grouped queries turn the rows into per-sid summaries
 * for list display.
 */
package com.lanrilix.android.businessexpert.activity.offline;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.lanrilix.android.businessexpert.entity.ImageInfo;
import com.lanrilix.android.businessexpert.entity.OfflineStickyViewItem;
import com.lanrilix.android.businessexpert.util.LogX;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class OfflineImage_DataBase extends SQLiteOpenHelper{

	private static Context mContext = null;
	/**
	 * The one shared helper; once created, later getInstance calls return it whatever userId and
	 * Activation they pass.
	 */
	private static OfflineImage_DataBase instance = null;
	//表的字段
	private String KEY_id ="id";
	private String KEY_imageid ="imageid";
	private String KEY_uid = "uid";
	private String KEY_sid = "sid";
	private String KEY_url ="url";
	private String KEY_status ="status";
	private String KEY_productCompany ="productionCompany";
	private String KEY_date ="date";
	private String KEY_expand1 ="expand1";
	private String KEY_expand2 ="expand2";
	private String KEY_expand3 ="expand3";
	private String KEY_expand4 ="expand4";
	private String KEY_expand5 ="expand5";
	private String KEY_expand6 ="expand6";
	private String KEY_expand7 ="expand7";
	private String KEY_expand8 ="expand8";
	private String KEY_expand9 ="expand9";
	private String KEY_expand10 ="expand10";

	/**
	 * Ends in a comma so columns can be chained; the last column is appended with a bare " text"
	 * so the column list does not end in a comma.
	 */
	private String data_type = " text,";

	private OfflineImage_DataBase(Context context,String userId,String Activation){
		// The file name joins the activation value, the user id and two fixed parts; for example
		// Activation "A" and userId "42" give "A42offline_image_uploadbusiness.db", so each user
		// and activation pair gets its own file.
		super(context, Activation+userId+"offline_image_upload"+"business.db", null, 1);
	}
	@Override
	public void onCreate(SQLiteDatabase db) {
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}
	/**
	 * Synchronized so two threads cannot both see null and build two helpers; the context and user
	 * values only take effect on the very first call.
	 */
	public static synchronized OfflineImage_DataBase getInstance(Context context,String userId,String Activation){
		mContext = context;
		if (instance == null) {
			instance = new OfflineImage_DataBase(context,userId,Activation);
		}
		return instance;
	}

	// The table is created on every open, so no schema work is done in onCreate.
	public void onOpen(SQLiteDatabase db) {
		super.onOpen(db);

		StringBuilder sb = new StringBuilder();
		// The autoincrement id is the only column the table fills itself; every other column is
		// text, and expand1 to expand10 are never written by this class.
		sb.append(KEY_id +" integer primary key autoincrement, ");
		sb.append(KEY_imageid +data_type);
		sb.append(KEY_uid +data_type);
		sb.append(KEY_sid +data_type);
		sb.append(KEY_url +data_type);
		sb.append(KEY_status +data_type);
		sb.append(KEY_productCompany +data_type);
		sb.append(KEY_date +data_type);
		sb.append(KEY_expand1 +data_type);
		sb.append(KEY_expand2 +data_type);
		sb.append(KEY_expand3 +data_type);
		sb.append(KEY_expand4 +data_type);
		sb.append(KEY_expand5 +data_type);
		sb.append(KEY_expand6 +data_type);
		sb.append(KEY_expand7 +data_type);
		sb.append(KEY_expand8 +data_type);
		sb.append(KEY_expand9 +data_type);
		sb.append(KEY_expand10+" text");
		String vaString = sb.toString();

		// "if not exists" lets this run on every open without failing or wiping rows already
		// stored.
		StringBuilder sb1 = new StringBuilder( "create table if not exists offline_image_upload (" );
		sb1.append(vaString);
		sb1.append(");" );
		String createTableString = sb1.toString();
		LogX.e("table==>", createTableString);

		db.execSQL(createTableString);
	}
	/**
	 * Matches on the row's id column, which is the value the select methods put into
	 * ImageInfo.imageid, not the stored imageid column. Any exception is swallowed.
	 */
	public synchronized void deleteData(String imageid) {
		String[] whereValue = {imageid};
		try{
			SQLiteDatabase db = this.getWritableDatabase( );
			db.execSQL( "delete from offline_image_upload where "+KEY_id+" =?",whereValue);
			db.close();

		}catch(Exception e){

		}
	}

	/**
	 * Deletes every row whose url equals the given path, so duplicate entries for one file all go
	 * at once.
	 */
	public synchronized void deleteDataByPath(String imagePath) {
		String[] whereValue = {imagePath};
		try{
			SQLiteDatabase db = this.getWritableDatabase( );
			db.execSQL( "delete from offline_image_upload where "+KEY_url+" =?",whereValue);
			db.close();

		}catch(Exception e){

		}
	}

	/**
	 * Adds one image row inside a transaction; the id column is left for the table to assign.
	 */
	public synchronized void insertData(ImageInfo imageInfo)  {
		try
		{
			SQLiteDatabase db = this.getWritableDatabase( );
			ContentValues values = new ContentValues();
			db.beginTransaction();
			LogX.e("start=ssssssssssssssssssssss", "RuleRecordDataBase");
			try {
				values.put(KEY_imageid, imageInfo.imageid);
				values.put(KEY_uid, imageInfo.uid);
				values.put(KEY_sid, imageInfo.sid);
				values.put(KEY_url, imageInfo.url);
				values.put(KEY_status, imageInfo.status);
				values.put(KEY_productCompany, imageInfo.productionCompany);
				values.put(KEY_date, imageInfo.date);
				db.insert("offline_image_upload", null, values);

			} catch (Exception e) {
			} finally{
				// These run in finally, so the transaction is marked successful and the connection
				// closed even if the insert threw.
				db.setTransactionSuccessful();
				db.endTransaction();
				db.close();
			}
		} catch (Exception e) {}
	} 

	/**
	 * Writes the whole list in one transaction, so the rows are committed together instead of one
	 * commit per row.
	 */
	public synchronized void insertData(List<ImageInfo> dataList)  {
		try
		{
			SQLiteDatabase db = this.getWritableDatabase( );
			ContentValues values = new ContentValues();
			db.beginTransaction();
			LogX.e("start=ssssssssssssssssssssss", "RuleRecordDataBase");
			try {
				Iterator<ImageInfo> iterator = dataList.iterator();
				while (iterator.hasNext()) {
					ImageInfo imageInfo = iterator.next();
					// One ContentValues object is reused for every row, so it must be cleared to
					// stop one image's values leaking into the next.
					values.clear();
					values.put(KEY_imageid, imageInfo.imageid);
					values.put(KEY_uid, imageInfo.uid);
					values.put(KEY_sid, imageInfo.sid);
					values.put(KEY_url, imageInfo.url);
					values.put(KEY_status, imageInfo.status);
					values.put(KEY_productCompany, imageInfo.productionCompany);
					values.put(KEY_date, imageInfo.date);
					db.insert("offline_image_upload", null, values);
				}
				LogX.e("end=ssssssssssssssssssssss", "offline_image_upload");

			} catch (Exception e) {
			} finally {
				db.setTransactionSuccessful();
				db.endTransaction();
				db.close();
			}
		} catch (Exception e) {}
	} 

	/**
	 * Returns every row, newest first, since a higher autoincrement id means a later insert; an
	 * empty table gives an empty list.
	 */
	public synchronized  List<ImageInfo> selectOrder() {
		SQLiteDatabase db = this.getWritableDatabase( );	
		List<ImageInfo> orderInfos = new ArrayList<ImageInfo>();
		String query = "select * from "+"offline_image_upload"+" order by " +KEY_id+" desc";
		Cursor cursor = db.rawQuery(query, null);
		if (cursor != null  && cursor.getCount() > 0) {
			try
			{
				while(cursor.moveToNext()){
					ImageInfo item = new ImageInfo();
					// imageid is filled from the id column, so callers get the row key that
					// deleteData expects.
					item.imageid = cursor.getString(cursor.getColumnIndex(KEY_id));
					item.uid = cursor.getString(cursor.getColumnIndex(KEY_uid));
					item.sid = cursor.getString(cursor.getColumnIndex(KEY_sid));
					item.url = cursor.getString(cursor.getColumnIndex(KEY_url));
					item.status = cursor.getString(cursor.getColumnIndex(KEY_status));
					item.productionCompany = cursor.getString(cursor.getColumnIndex(KEY_productCompany));
					item.date = cursor.getString(cursor.getColumnIndex(KEY_date));
					orderInfos.add(item);
				} 
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		cursor.close();
		db.close();
		return orderInfos;
	} 

	/**
	 * Same mapping as selectOrder but only for one sid, with no ordering clause.
	 */
	public synchronized  List<ImageInfo> selectOrderBySid(String sid) {
		SQLiteDatabase db = this.getWritableDatabase( );	
		List<ImageInfo> orderInfos = new ArrayList<ImageInfo>();
		String query = "select * from "+"offline_image_upload"+" where "+KEY_sid+" = ?";
		Cursor cursor = db.rawQuery(query, new String[]{String.valueOf(sid)});
		if (cursor != null  && cursor.getCount() > 0) {
			try
			{
				while(cursor.moveToNext()){
					ImageInfo item = new ImageInfo();
					item.imageid = cursor.getString(cursor.getColumnIndex(KEY_id));
					item.uid = cursor.getString(cursor.getColumnIndex(KEY_uid));
					item.sid = cursor.getString(cursor.getColumnIndex(KEY_sid));
					item.url = cursor.getString(cursor.getColumnIndex(KEY_url));
					item.status = cursor.getString(cursor.getColumnIndex(KEY_status));
					item.productionCompany = cursor.getString(cursor.getColumnIndex(KEY_productCompany));
					item.date = cursor.getString(cursor.getColumnIndex(KEY_date));
					orderInfos.add(item);
				} 
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		cursor.close();
		db.close();
		return orderInfos;
	} 

	public synchronized  List<OfflineStickyViewItem> selectListOrder() {
		SQLiteDatabase db = this.getWritableDatabase( );	
		List<OfflineStickyViewItem> orderInfos = new ArrayList<OfflineStickyViewItem>();
		// One result row per distinct sid; "total" is how many images share that sid, and
		// productionCompany comes from one of the group's rows.
		String query = "select "+KEY_sid+","+"count(*) total"+","+KEY_productCompany+" from "+"offline_image_upload"+" group by "+KEY_sid;
		Cursor cursor = db.rawQuery(query, null);
		if (cursor != null  && cursor.getCount() > 0) {
			try
			{
				while(cursor.moveToNext()){
					OfflineStickyViewItem item = new OfflineStickyViewItem();
					// The count is read as a string because the item stores the image number as
					// text.
					item.setImageNum(cursor.getString(cursor.getColumnIndex("total")));
					item.setImgPoi(cursor.getString(cursor.getColumnIndex(KEY_productCompany)));
					item.setPoiId(cursor.getString(cursor.getColumnIndex(KEY_sid)));
					orderInfos.add(item);
				} 
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		cursor.close();
		db.close();
		return orderInfos;
	} 

	public synchronized void removeAllData() {
		try{
			SQLiteDatabase db = this.getWritableDatabase( );
			db.delete("offline_image_upload", null, null);
			db.close(); 

		}catch(Exception e){

		}
	}

	/**
	 * Counts the groups of the per-sid query, which is the number of distinct sid values; the date
	 * column is not used in this query.
	 */
	public synchronized  int selectPoiNumberAtToday() {
		SQLiteDatabase db = this.getWritableDatabase( );	

		int num = 0;
		String query = "select "+KEY_sid+","+"count(*) total"+","+KEY_productCompany+" from "+"offline_image_upload"+" group by "+KEY_sid;
		Cursor cursor = db.rawQuery(query, null);
		if (cursor != null  && cursor.getCount() > 0) {
			try
			{
				num = cursor.getCount();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		cursor.close();
		db.close();
		return num;
	}

	public synchronized int getDataToTalCount() {
		int count = 0;
		try
		{
			SQLiteDatabase db = this.getWritableDatabase( );
			String sql = "select count(*) from offline_image_upload";
			Cursor c = db.rawQuery(sql, null);
			if (c != null && c.getCount() > 0) {
				while (c.moveToNext()) {
					// SQLite names an expression column by its own text, so "count(*)" finds it;
					// the query yields a single row, so the loop sets count once.
					count = c.getInt(c.getColumnIndex("count(*)"));
				}
			}
			c.close();
			db.close();
		} catch (Exception e)
		{
			e.printStackTrace( );
		}
		return count;
	}

	/**
	 * Number of images stored under one sid; 0 when there are none or when the query throws.
	 */
	public synchronized int getDataToTalCountBySid(String sid) {
		int count = 0;
		try
		{
			SQLiteDatabase db = this.getWritableDatabase( );
			String sql = "select count(*) from offline_image_upload where "+KEY_sid+" = ?";
			Cursor c = db.rawQuery(sql, new String[]{String.valueOf(sid)});
			if (c != null && c.getCount() > 0) {
				while (c.moveToNext()) {
					count = c.getInt(c.getColumnIndex("count(*)"));
				}
			}
			c.close();
			db.close();
		} catch (Exception e)
		{
			e.printStackTrace( );
		}
		return count;
	}

}
