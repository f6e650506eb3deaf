/*
 * Sends an invitation carrying the sender's name and head icon URL plus a Team's uid and name,
 * with a message type the caller chooses. The body object is serialised and passed through
 * AES.encrypt with a fixed key string, and the whole message is sent on a new background thread
 * via ShortLinkConnector. MessageCallback.onMessageSend gets 0 when the server's result equals
 * ConnectionStatus.OK, 1 for another result or an unparsable reply, and 2 when the connector's
 * Response status is not OK.
 */
package com.lanrilix.android.logic.imservice.socket;

import com.lanrilix.android.businessexpert.entity.Team;
import com.lanrilix.android.businessexpert.entity.UserInfo;
import com.lanrilix.android.businessexpert.util.AES;
import com.lanrilix.android.logic.imservice.ConnectionInfo;
import com.lanrilix.android.logic.imservice.MessageCallback;
import com.lanrilix.android.logic.imservice.Response;

import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class InviteGroupMemberPacket {
	private String uid;
	private ConnectionInfo connectionInfo;
	private String toUid;
	private UserInfo myInfo;
	private Team group;
	private int type = 0;
	
	public ConnectionInfo getConnectionInfo() {
		return connectionInfo;
	}
	
    /**
     * actionType becomes the outgoing "type" field, team supplies teamId and teamName, and
     * friendUid is the recipient.
     */
    public InviteGroupMemberPacket(ConnectionInfo connectionInfo, String friendUid, UserInfo myInfo, int actionType, Team team){
    	this.myInfo = myInfo;
    	this.type = actionType;
    	this.uid = myInfo.uid;
    	this.connectionInfo = connectionInfo;
    	this.toUid = friendUid;
    	this.group = team;
    }
    
    /**
     * connectionInfo is read here on the calling thread to build the connector, so it must be
     * non-null when excute is called.
     */
    public void excute(final MessageCallback callBack){
    	final ShortLinkConnector sl = new ShortLinkConnector(connectionInfo.host, connectionInfo.sendMessageChannalPort);
    	
    	new Thread(new Runnable() {
			
			@Override
			public void run() {
		    	int result = 0;
		    	if(connectionInfo == null){
		    		if(null != callBack){
		    			callBack.onMessageSend(null, 9001);
		    		}
		    		return;
		    	}
		    	JSONObject parasJsonObject = new JSONObject();
		    	try {
		    		parasJsonObject.put("type", type);
		    		parasJsonObject.put("session", connectionInfo.session);
					parasJsonObject.put("from", uid);
					parasJsonObject.put("to", toUid);
					JSONObject bodyObject = new JSONObject();
					bodyObject.put("name", myInfo.name);
					bodyObject.put("headUrl", myInfo.headIconUrl);
					// The keys are always teamId and teamName here, whatever type was given.
					bodyObject.put("teamId", group.uid);
					bodyObject.put("teamName", group.name);
					parasJsonObject.put("body", AES.encrypt(bodyObject.toString(), "YOUR_AES_KEY_16B"));
					String messages = UUID.randomUUID().toString();
					parasJsonObject.put("messageid", messages);
				} catch (JSONException e) {
					result = 1;
					e.printStackTrace();
				}
		    	
		    	sl.setEntity(parasJsonObject.toString());
		    	Response re = sl.excute();
		    	if(re.getStatusCode() == Response.OK){
		    		try {
						JSONObject jsonObject = new JSONObject(re.getEntity());
						result = Integer.valueOf(jsonObject.getString("result"));
						if(result == ConnectionStatus.OK){
							result = 0;
						}else{
							result = 1;
						}
					} catch (JSONException e) {
						e.printStackTrace();
						result = 1;
					}
		    	}else{
		    		result = 2;
		    	}
		    	if(null != callBack){
			    	callBack.onMessageSend(null, result);
		    	}
			}
		}).start();
    }
}
