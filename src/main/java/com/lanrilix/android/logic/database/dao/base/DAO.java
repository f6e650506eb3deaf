package com.lanrilix.android.logic.database.dao.base;

import java.io.Serializable;
import java.util.List;

public interface DAO<T>
{
  public long insert(T obj);

  /**
   * 添加多条数据
   * @param objects
   * @return
   */
  public long insertMultiRecords(List<T> objects);

  /**
   * 更新单条数据
   * @param obj
   * @return
   */
  public int update(T obj);

  /**
   * 查询添加顺序
   * @return
   */
  public List<T> queryAssignRecordByDesc();

  /**
   * 查询所有数据
   * @return
   */
  public List<T> queryAll();

  /**
   * 按id删除
   * @param id
   * @return
   */
  public int delete(Serializable id);

  public T getInstence();
}
