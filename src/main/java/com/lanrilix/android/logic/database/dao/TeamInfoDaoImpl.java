/*
 * Binds the generic DAOImpl to TeamInfo and passes the context, user ID and possiAudit unchanged
 * to the base constructor.
 */
package com.lanrilix.android.logic.database.dao;

import android.content.Context;

import com.lanrilix.android.businessexpert.entity.TeamInfo;
import com.lanrilix.android.logic.database.dao.base.DAOImpl;

public class TeamInfoDaoImpl extends DAOImpl<TeamInfo> implements TeamInfoDao
{

  public TeamInfoDaoImpl(Context context, String userId, String possiAudit)
  {
    super(context, userId, possiAudit);
  }
}
