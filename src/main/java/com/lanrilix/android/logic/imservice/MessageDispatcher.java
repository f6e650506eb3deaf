package com.lanrilix.android.logic.imservice;

public class MessageDispatcher {

	/**
	 * 数据类型 0 对等消息 1 群消息 2 队消息 3 群邀请 4 群退群 5组队邀请 6退组 7 邀请加入为好友 8 心跳数据包 9接受对方的为好友邀请
	 * 10接收对方的群组邀请 11接收对方的组队邀请 12 群组申请 13审批群组申请 14组队申请 15审批组队申请
	 * */

	private String messageData;

	public MessageDispatcher(String messageData) {
		this.messageData = messageData;
	}

	public void excute() {
		
	}
}
