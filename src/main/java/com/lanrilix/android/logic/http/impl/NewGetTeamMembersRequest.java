/*
 * Loads a team's member details through two chained requests and reports the outcome in the
 * caller's Message. exute sends a GetTeamMembersIDRequest; on HTTP 200 and resultCode 0 the
 * handler feeds the returned ids to a GetTeamMembersByIdArrayRequest. When that reply comes, its
 * resultCode and users are stored and the caller's message is sent with httpCode set. A non-200
 * code at either step is forwarded in that message instead. Callers should read getUsers and
 * getResultCode only after their message arrives.
 */
package com.lanrilix.android.logic.http.impl;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.lanrilix.android.businessexpert.entity.UserInfo;
import com.lanrilix.android.logic.http.RequestManager;

import java.util.ArrayList;
import java.util.List;

public class NewGetTeamMembersRequest {

	private String uid;
	/**
	 * 群Id
	 */
	private String teamId;

	private List<UserInfo> users = new ArrayList<UserInfo>();
	/**
	 * Stays -1 until the second request completes with HTTP 200.
	 */
	int resultCode = -1;

	private GetTeamMembersIDRequest membersRequest;
	private GetTeamMembersByIdArrayRequest arrayRequest;
	private Message mMessage;
	private Context mContext;

	public int getResultCode() {
		return resultCode;
	}

	public List<UserInfo> getUsers() {
		return users;
	}

	public NewGetTeamMembersRequest(Context context, Message message,
			String uid, String teamId) {
		this.uid = uid;
		this.teamId = teamId;
		mContext = context;
		mMessage = message;
	}

	public void exute() {
		membersRequest = new GetTeamMembersIDRequest(uid, teamId);
		RequestManager.sendRequest(mContext, membersRequest,
				handler.obtainMessage(1));
	}

	// 1: 成员Id列表返回，再按Id获取成员详情；2: 成员详情返回
	private Handler handler = new Handler() {
		// The handler is built with the no-argument constructor, so it runs on the looper of the
		// thread that created this object; httpCode reads 0 if the bundle lacks it.
		@Override
		public void handleMessage(Message msg) {
			int httpCode = msg.getData().getInt("httpCode");
			switch (msg.what) {
			case 1:
				if (httpCode == 200) {
					if (membersRequest.getResultCode() == 0) {
						arrayRequest = new GetTeamMembersByIdArrayRequest(uid,
								membersRequest.getUsers());
						RequestManager.sendRequest(mContext, arrayRequest,
								handler.obtainMessage(2));
					}
				} else {
					// Each branch that sends mMessage ends the chain, so one exute call sends it
					// at most once.
					mMessage.getData().putInt("httpCode", httpCode);
					mMessage.sendToTarget();
				}
				break;
			case 2:
				if (httpCode == 200) {
					// resultCode is recorded even when non-zero, while users is replaced only on 0
					// and otherwise stays the initial empty list.
					resultCode = arrayRequest.getResultCode();
					if (arrayRequest.getResultCode() == 0) {
						users = arrayRequest.getUsers();
					}
					mMessage.getData().putInt("httpCode", 200);
					mMessage.sendToTarget();
				} else {
					mMessage.getData().putInt("httpCode", httpCode);
					mMessage.sendToTarget();
				}
				break;
			}

		}
	};
}
