/*
 * Team notice record mapped to a database table through the Table, ID and Column annotations, each
 * field naming its DBHelper column. Fields are public; the setters and the two getters only copy
 * values in and out.
 */
package com.lanrilix.android.businessexpert.entity;

import com.lanrilix.android.logic.database.dao.DBHelper;
import com.lanrilix.android.logic.database.dao.annotation.Column;
import com.lanrilix.android.logic.database.dao.annotation.ID;
import com.lanrilix.android.logic.database.dao.annotation.Table;

/**
 * 团队公告。Stored by TeamInfoDaoImpl in the per-user table that DBHelper creates.
 */
@Table(DBHelper.TABLE_TEAM)
public class TeamInfo {

	/**
	 * The row id is marked for auto-increment, so new records need not set it.
	 */
	@ID(autoIncreament = true)
	@Column(DBHelper.TABLE_ID_COL)
	public int id;

	@Column(DBHelper.TABLE_TEAM_NOTICE_ID)
	public String noticeId;

	@Column(DBHelper.TABLE_TEAM_CONTENT)
	public String content;

	/**
	 * The timestamp column maps to the field date, kept as a string.
	 */
	@Column(DBHelper.TABLE_TEAM_TIMESTAMP)
	public String date;

	/** 公告类型 "0".."4"，对应 R.array.team_info_type */
	@Column(DBHelper.TABLE_TEAM_TYPE)
	public String type;

	@Column(DBHelper.TABLE_TEAM_PUBLISHER_ID)
	public String publisherUid;

	@Column(DBHelper.TABLE_TEAM_TEAM_UID)
	public String teamUid;

	public void setNoticeId(String noticeId) {
		this.noticeId = noticeId;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public void setPublisherUid(String publisherUid) {
		this.publisherUid = publisherUid;
	}

	public void setTeamUid(String teamUid) {
		this.teamUid = teamUid;
	}
}
