/*
 * Opens the SQLite file business.db at version 1 and, each time it opens, creates a per-user
 * message table if that table does not exist yet. The constructor stores the user ID and
 * activation value in static fields, so the most recently built DBHelper sets the table name that
 * both onOpen and getTableName use for every caller. onCreate and onUpgrade are empty, so the
 * schema exists only in onOpen.
 */
package com.lanrilix.android.logic.database.dao;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DBHelper extends SQLiteOpenHelper
{
  /**
   * Static, so every instance shares it, and each constructor call overwrites it.
   */
  private static String           userId;

  private static String           activation;

  /***团队消息推送表*/
  public static final String      TABLE_TEAM                  = "team";

  /***团队消息推送表主键*/
  public static final String      TABLE_ID_COL                = "_ID";

  public static final String      TABLE_TEAM_CONTENT          = "CONTENT";

  public static final String      TABLE_TEAM_PUBLISHER_ID     = "PUBLISHER_ID";

  public static final String      TABLE_TEAM_TIMESTAMP        = "TIMESTAMP";

  public static final String      TABLE_TEAM_TEAM_UID         = "TEAM_UID";

  public static final String      TABLE_TEAM_NOTICE_ID        = "TEAM_NOTICE_ID";

  public static final String      TABLE_TEAM_TYPE             = "TYPE";

  public DBHelper(Context context, String userid, String acti)
  {
    // 构造函数
    super(context, "business.db", null, 1);

    userId = userid;
    activation = acti;
  }

  public static String getTableName()
  {
    String userID = userId;
    // The table name is the prefix, then the user ID, then the activation value: userId "42" with
    // activation "1" gives "team421", and a null part is appended as the text null.
    return TABLE_TEAM + userID + activation;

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
   * Runs on every open, so a newly constructed helper for another user gets its own table the
   * first time its database is opened.
   */
  @Override
  public void onOpen(SQLiteDatabase db)
  {
    // 建立团队消息推送表（每个用户一张表）

    db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE_TEAM + userId + activation + " (" + TABLE_ID_COL
                       + " integer primary key autoincrement, " + TABLE_TEAM_CONTENT + " varchar(200), " + TABLE_TEAM_TIMESTAMP
                       + " VARCHAR(30), " + TABLE_TEAM_PUBLISHER_ID + " VARCHAR(5), " + TABLE_TEAM_TEAM_UID
                       + " VARCHAR(5), " + TABLE_TEAM_NOTICE_ID + " VARCHAR(5), " + TABLE_TEAM_TYPE + " VARCHAR(5))");

  }
}
