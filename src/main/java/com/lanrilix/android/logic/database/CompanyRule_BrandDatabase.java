/*
 * Caches brand id and name pairs in a SQLite table, company_rule_brand, inside a per-activation,
 * per-user database, and filters them by factory and category through the company_rule table.
 * Callers get the shared instance from getInstance, then fill the table with insertData, clear it
 * with removeAllData and query it with selectAllData. All three are synchronized on the instance
 * and swallow their exceptions. The table is created in onOpen when missing.
 */
package com.lanrilix.android.logic.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.lanrilix.android.businessexpert.entity.SerchMsgInfo;
import com.lanrilix.android.businessexpert.util.LogX;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

// 根据工厂和类别过滤品牌，保存结果
public class CompanyRule_BrandDatabase extends SQLiteOpenHelper 
{
	/**
	 * Single shared helper, replaced whenever getInstance sees a different userId.
	 */
	private static CompanyRule_BrandDatabase instance = null;	//实例

	private String KEY_bId = "bId";
	private String KEY_bName = "bName";
	private String KEY_expand1 = "expand1";
	private String KEY_expand2 = "expand2";
	private String KEY_expand3 = "expand3";
	private String KEY_expand4 = "expand4";
	private String KEY_expand5 = "expand5";
	private String KEY_expand6 = "expand6";
	private String KEY_expand7 = "expand7";
	private String KEY_expand8 = "expand8";

	private String data_type = " text,";

	private static String userId_static = null;
	/**
	 * Overwritten on every getInstance call.
	 */
	private static Context mContext;

	private CompanyRule_BrandDatabase(Context context, String userId, String Activation)
	{
		// The file name joins Activation, userId and "company_rulebusiness.db"; for example "A"
		// and "7" give "A7company_rulebusiness.db".
		super(context, Activation+userId+"company_rule" + "business.db", null, 1);
	}
	
	@Override
	public void onCreate(SQLiteDatabase db) 
	{
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) 
	{
	}

	/**
	 * * 单例的创建数据库
	 */
	public synchronized static CompanyRule_BrandDatabase getInstance(Context context, String userId, String Activation) 
	{
		mContext = context;
		if (CompanyRule_BrandDatabase.instance == null)
		{
			userId_static = userId;
			CompanyRule_BrandDatabase.instance = new CompanyRule_BrandDatabase(context, userId, Activation);
		}
		// A userId different from the stored one builds a new helper for that user's file; a
		// change in Activation alone keeps the current instance.
		if (userId_static != null && !userId_static.equals(userId)) 
		{
			userId_static = userId;
			CompanyRule_BrandDatabase.instance = new CompanyRule_BrandDatabase(context, userId, Activation);
		}
		return CompanyRule_BrandDatabase.instance;
	}

	@Override
	public void onOpen(SQLiteDatabase db)
	{
		super.onOpen(db);

		// 创建表
		String vaString = KEY_bId+" text primary key,"+KEY_bName+data_type+
					KEY_expand1+data_type+KEY_expand2+data_type+
					KEY_expand3+data_type+KEY_expand4+data_type+
					KEY_expand5+data_type+KEY_expand6+data_type+
					KEY_expand7+data_type+KEY_expand8+" text";

		String createTableString = "create table if not exists company_rule_brand (" + vaString + ");";
		LogX.e("table==>", createTableString);
		db.execSQL(createTableString);
	}

	/**
	 * 添加品牌数据
	 */
	public synchronized void insertData(List<SerchMsgInfo> dataList) 
	{
		try
		{
			SQLiteDatabase db = this.getWritableDatabase();
			ContentValues values = new ContentValues();

			db.beginTransaction();
			LogX.e("start=ssssssssssssssssssssss", "RuleRecordDataBase");
			try
			{
				// 更新数据
				Iterator<SerchMsgInfo> it_data = dataList.iterator();
				while (it_data.hasNext()) 
				{
					SerchMsgInfo data = it_data.next();
					// 判断品牌id是否存在
					String[] cols = { data.id };
					// Looks up bId first, so an existing id is skipped, not replaced, and a
					// repeated id within dataList keeps only its first entry; expand columns stay
					// null.
					Cursor cursor = db.rawQuery("select * from " + "company_rule_brand" + " where " + KEY_bId + " =?", cols);
					if (cursor.getCount() == 0) 
					{
						values.clear();

						values.put(KEY_bId, data.id);
						values.put(KEY_bName, data.name);

						db.insert("company_rule_brand", null, values);
					}
					cursor.close();
				}
				LogX.e("end=ssssssssssssssssssssss", "RuleRecordDataBase");

			} 
			catch (Exception e)
			{

			} 
			finally
			{
				// Marked successful in finally, so rows inserted before an exception are still
				// committed.
				db.setTransactionSuccessful();
				db.endTransaction();
			}

			db.close();
		} catch (Exception e)
		{
		}

	}

	/**
	 * 删除全部数据
	 */
	public synchronized void removeAllData() 
	{
		try 
		{
			SQLiteDatabase db = this.getWritableDatabase();
			db.delete("company_rule_brand", null, null);
			db.close();

		} catch (Exception e)
		{
		}
	}

	/**
	 * 根据工厂和类别查询条件，返回表2中符合条件的品牌
	 */
	public synchronized List<SerchMsgInfo> selectAllData(String fId, String cId)
	{
		List<SerchMsgInfo> resultList = new ArrayList<SerchMsgInfo> ();

		try
		{
			SQLiteDatabase db = this.getWritableDatabase();

			List<String> args = new ArrayList<String>();
			String whereString = " where ";
			// "-1" means no filter for that argument; placeholders and args are appended in the
			// same order, so the bind values line up, e.g. fId "3" and cId "5" give two conditions
			// joined by and with args ["3","5"].
			if (!"-1".equals(fId)) 
			{
				whereString+=CompanyRule_DataBase.KEY_factoryID+" = ?";
				args.add(String.valueOf(fId));
			}

			if (!"-1".equals(cId))
			{
				if (!whereString.equals(" where "))
				{
					whereString+=" and "+CompanyRule_DataBase.KEY_categoryID+" = ? ";
				}
				else
				{
					whereString+=CompanyRule_DataBase.KEY_categoryID+" = ? ";
				}
				args.add(String.valueOf(cId));
			}
			else
			{
				if (whereString.equals(" where ")) 
				{
					// With neither filter, the subquery has no WHERE at all.
					whereString = " ";
				}
			}

			// Returns brands whose bId appears as a brand id in matching company_rule rows;
			// company_rule must exist in this same database file, because the subquery runs on
			// this connection.
			String sql = "select * from " + "company_rule_brand" + " where "+KEY_bId+" in(select distinct "+
			CompanyRule_DataBase.KEY_brandID+" from " + "company_rule"
			+whereString+")";
			LogX.e("CompanyRule_BrandDatabase==", sql);

			Cursor cursor = db.rawQuery(sql, args.toArray(new String[args.size()]));

			// An empty result or any exception yields an empty list, never null.
			if (cursor != null && cursor.getCount() > 0)
			{
				try 
				{
					// 生成记录列表
					while (cursor.moveToNext()) 
					{
						SerchMsgInfo data = new SerchMsgInfo();
						data.id = cursor.getString(cursor.getColumnIndex(KEY_bId));
						data.name = cursor.getString(cursor.getColumnIndex(KEY_bName));
						resultList.add(data);
					}
				} catch (Exception e) 
				{
					e.printStackTrace();
				} 
				finally
				{
					cursor.close();
				}
			}

			db.close();
		} catch (Exception e)
		{
			e.printStackTrace();
		}

		return resultList;
	}
}
