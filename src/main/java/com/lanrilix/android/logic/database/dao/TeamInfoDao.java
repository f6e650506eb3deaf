/*
 * Typed DAO contract for TeamInfo records, adding nothing beyond the generic operations.
 */
package com.lanrilix.android.logic.database.dao;

import com.lanrilix.android.businessexpert.entity.TeamInfo;
import com.lanrilix.android.logic.database.dao.base.DAO;

public interface TeamInfoDao extends DAO<TeamInfo>
{

}
