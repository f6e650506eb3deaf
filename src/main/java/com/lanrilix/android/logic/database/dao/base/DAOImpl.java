/*
 * Maps annotated entity objects to rows of one per-user SQLite table through reflection. The
 * constructor resolves T from the subclass's generic superclass, builds the table name and splits
 * the @Column fields into the key field and the rest. Every later call reuses those cached fields.
 * Each public operation opens its own database from the helper and closes it before returning.
 * Rows come back by reading every column as text and converting it to the field's type in set.
 */
package com.lanrilix.android.logic.database.dao.base;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.lanrilix.android.logic.database.dao.DBHelper;
import com.lanrilix.android.logic.database.dao.annotation.Column;
import com.lanrilix.android.logic.database.dao.annotation.ID;
import com.lanrilix.android.logic.database.dao.annotation.Table;

import java.io.Serializable;
import java.lang.reflect.Field;
import java.lang.reflect.ParameterizedType;
import java.util.ArrayList;
import java.util.List;

/**
 * 注解驱动的 DAO：实体类用 @Table 标表名，@Column 标字段对应的列，@ID 标主键。
 * The table is the per-user one DBHelper creates: @Table value + userId + activation.
 * Values always go into the SQL as parameters. Supported field types: String, int, long.
 */
public class DAOImpl<T> implements DAO<T>
{
  private DBHelper          helper;

  private Class<T>          clazz;

  private String            tableName;

  private Field             idField;

  private String            idColumn;

  private List<Field>       columns = new ArrayList<Field>();

  @SuppressWarnings("unchecked")
  public DAOImpl(Context context, String userId, String possiAudit)
  {
    helper = new DBHelper(context, userId, possiAudit);
    // T 取自子类声明，例如 TeamInfoDaoImpl extends DAOImpl<TeamInfo>
    clazz = (Class<T>) ((ParameterizedType) getClass().getGenericSuperclass()).getActualTypeArguments()[0];
    // The parts are joined with no separator, e.g. annotation value "team", userId "42" and
    // possiAudit "A" give the table "team42A".
    tableName = clazz.getAnnotation(Table.class).value() + userId + possiAudit;
    // Only fields declared on T itself are scanned, not inherited ones, and fields without @Column
    // are skipped; if several carry @ID, the last one seen becomes the key.
    for (Field field : clazz.getDeclaredFields())
    {
      Column column = field.getAnnotation(Column.class);
      if (column == null)
      {
        continue;
      }
      // Lets get and set reach private fields later without an IllegalAccessException.
      field.setAccessible(true);
      if (field.getAnnotation(ID.class) != null)
      {
        idField = field;
        idColumn = column.value();
      }
      else
      {
        columns.add(field);
      }
    }
  }

  @Override
  public long insert(T obj)
  {
    SQLiteDatabase db = helper.getWritableDatabase();
    try
    {
      return insert(db, obj);
    }
    finally
    {
      db.close();
    }
  }

  @Override
  public long insertMultiRecords(List<T> objects)
  {
    long count = 0;
    SQLiteDatabase db = helper.getWritableDatabase();
    try
    {
      // All inserts share one transaction. A row whose insert returns -1 is not counted but does
      // not stop the batch, so the result is the number of rows written. An exception thrown from
      // reflection skips setTransactionSuccessful, so endTransaction rolls the whole batch back.
      db.beginTransaction();
      for (T obj : objects)
      {
        if (insert(db, obj) != -1)
        {
          count++;
        }
      }
      db.setTransactionSuccessful();
    }
    finally
    {
      db.endTransaction();
      db.close();
    }
    return count;
  }

  @Override
  public int update(T obj)
  {
    SQLiteDatabase db = helper.getWritableDatabase();
    try
    {
      // Writes every non-key column and matches the row on the key's string form; returns the
      // number of rows changed, 0 when no row has that key.
      return db.update(tableName, toValues(obj), idColumn + " = ?", new String[] { String.valueOf(get(idField, obj)) });
    }
    finally
    {
      db.close();
    }
  }

  @Override
  public List<T> queryAssignRecordByDesc()
  {
    // Sorts by the key column, largest value first.
    return query(idColumn + " DESC");
  }

  @Override
  public List<T> queryAll()
  {
    return query(null);
  }

  @Override
  public int delete(Serializable id)
  {
    SQLiteDatabase db = helper.getWritableDatabase();
    try
    {
      return db.delete(tableName, idColumn + " = ?", new String[] { String.valueOf(id) });
    }
    finally
    {
      db.close();
    }
  }

  @Override
  public T getInstence()
  {
    try
    {
      // query calls this once per row, so T needs an accessible no-arg constructor, or the query
      // ends with the wrapped IllegalStateException.
      return clazz.newInstance();
    }
    catch (Exception e)
    {
      throw new IllegalStateException(clazz.getName() + " needs a public no-arg constructor", e);
    }
  }

  // 自增主键不写入，插入后把新行号回填到实体
  private long insert(SQLiteDatabase db, T obj)
  {
    ContentValues values = toValues(obj);
    ID id = idField.getAnnotation(ID.class);
    if (!id.autoIncreament())
    {
      values.put(idColumn, String.valueOf(get(idField, obj)));
    }
    // A result of -1 means SQLite refused the row; the entity's key is then left as it was.
    long rowId = db.insert(tableName, null, values);
    if (rowId != -1 && id.autoIncreament())
    {
      set(idField, obj, String.valueOf(rowId));
    }
    return rowId;
  }

  private List<T> query(String orderBy)
  {
    List<T> result = new ArrayList<T>();
    SQLiteDatabase db = helper.getReadableDatabase();
    // No selection, so every row of the table is read; with a null orderBy the row order is
    // whatever SQLite returns.
    Cursor cursor = db.query(tableName, null, null, null, null, null, orderBy);
    try
    {
      while (cursor.moveToNext())
      {
        // Each row gets a fresh instance, and the key is read as text like any column and
        // converted by set, e.g. "7" becomes 7L for a long field.
        T obj = getInstence();
        set(idField, obj, cursor.getString(cursor.getColumnIndex(idColumn)));
        for (Field field : columns)
        {
          set(field, obj, cursor.getString(cursor.getColumnIndex(field.getAnnotation(Column.class).value())));
        }
        result.add(obj);
      }
    }
    finally
    {
      cursor.close();
      db.close();
    }
    return result;
  }

  private ContentValues toValues(T obj)
  {
    ContentValues values = new ContentValues();
    for (Field field : columns)
    {
      Object value = get(field, obj);
      // A null field writes NULL; anything else is stored as its String.valueOf text, e.g. int 3
      // as "3".
      values.put(field.getAnnotation(Column.class).value(), value == null ? null : String.valueOf(value));
    }
    return values;
  }

  private static Object get(Field field, Object obj)
  {
    try
    {
      return field.get(obj);
    }
    catch (IllegalAccessException e)
    {
      throw new IllegalStateException(e);
    }
  }

  // 按字段类型把列的文本值写回实体
  private static void set(Field field, Object obj, String value)
  {
    try
    {
      Class<?> type = field.getType();
      if (type == int.class || type == Integer.class)
      {
        // A NULL column becomes 0 for numeric fields, while text that is not a number throws
        // NumberFormatException out of the query.
        field.set(obj, value == null ? 0 : Integer.valueOf(value));
      }
      else if (type == long.class || type == Long.class)
      {
        field.set(obj, value == null ? 0L : Long.valueOf(value));
      }
      else
      {
        // Any other field type receives the raw string; a field of a type that cannot hold a
        // String makes field.set throw IllegalArgumentException.
        field.set(obj, value);
      }
    }
    catch (IllegalAccessException e)
    {
      throw new IllegalStateException(e);
    }
  }
}
