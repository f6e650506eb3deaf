/*
 * Sends one join-group request through a ShortLinkConnector on a new thread and reports a result
 * code to the callback. The outer JSON carries the action type, session, sender, receiver,
 * encrypted body and a random message id. The reply's result field decides success.
 */
package com.lanrilix.android.logic.imservice.socket;

import com.lanrilix.android.businessexpert.entity.UserInfo;
import com.lanrilix.android.businessexpert.util.AES;
import com.lanrilix.android.logic.imservice.ConnectionInfo;
import com.lanrilix.android.logic.imservice.Group;
import com.lanrilix.android.logic.imservice.MessageCallback;
import com.lanrilix.android.logic.imservice.Response;

import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 申请加入群：发给群主（type 12），body 为 AES 加密的 {name, headUrl, groupId, groupName}。
 */
public class RequestJoinGroupPacket {
	private String uid;
	private ConnectionInfo connectionInfo;
	private String toUid;
	private UserInfo myInfo;
	private Group group;
	/**
	 * Set from actionType in the constructor, so the packet type is whatever the caller passes.
	 */
	private int type = 0;

	/**
	 * myInfo must be non-null because its uid is read here; connectionInfo and group are only read
	 * later, inside excute.
	 */
	public RequestJoinGroupPacket(ConnectionInfo connectionInfo, String createUid, UserInfo myInfo, int actionType, Group group){
		this.myInfo = myInfo;
		this.type = actionType;
		this.uid = myInfo.uid;
		this.connectionInfo = connectionInfo;
		this.toUid = createUid;
		this.group = group;
	}

	public void excute(final MessageCallback callBack){
		new Thread(new Runnable() {

			@Override
			public void run() {
				int result = 0;
				// Without connection details nothing is sent and the callback receives 9001.
				if(connectionInfo == null){
					if(null != callBack){
						callBack.onMessageSend(null, 9001);
					}
					return;
				}
				ShortLinkConnector sl = new ShortLinkConnector(connectionInfo.host, connectionInfo.sendMessageChannalPort);
				JSONObject parasJsonObject = new JSONObject();
				try {
					parasJsonObject.put("type", type);
					parasJsonObject.put("session", connectionInfo.session);
					parasJsonObject.put("from", uid);
					parasJsonObject.put("to", toUid);
					JSONObject bodyObject = new JSONObject();
					bodyObject.put("name", myInfo.name);
					bodyObject.put("headUrl", myInfo.headIconUrl);
					bodyObject.put("groupId", group.uid);
					bodyObject.put("groupName", group.name);
					parasJsonObject.put("body", AES.encrypt(bodyObject.toString(), "YOUR_AES_KEY_16B"));
					// A new UUID on every call, so two sends of the same packet carry different
					// ids.
					parasJsonObject.put("messageid", UUID.randomUUID().toString());
				} catch (JSONException e) {
					e.printStackTrace();
				}

				sl.setEntity(parasJsonObject.toString());
				Response re = sl.excute();
				// Result codes: 0 when the reply's result equals ConnectionStatus.OK, 1 for any
				// other or unreadable reply, and 2 when the socket exchange itself failed.
				if(re.getStatusCode() == Response.OK){
					try {
						JSONObject jsonObject = new JSONObject(re.getEntity());
						result = Integer.valueOf(jsonObject.getString("result"));
						result = result == ConnectionStatus.OK ? 0 : 1;
					} catch (JSONException | NumberFormatException e) {
						e.printStackTrace();
						result = 1;
					}
				}else{
					result = 2;
				}
				if(null != callBack){
					// The first callback argument is always null, and the callback runs on this
					// worker thread rather than the caller's.
					callBack.onMessageSend(null, result);
				}
			}
		}).start();
	}
}
