/*
 * Sends a type 7 friend invitation whose body is the sender's name and head icon URL, JSON-encoded
 * and passed through AES.encrypt with a fixed key string. The work happens on a new background
 * thread. MessageCallback.onMessageSend then receives 0 for a server result of
 * ConnectionStatus.OK, 1 for any other result or an unparsable reply, and 2 when the connector's
 * Response status is not OK.
 */
package com.lanrilix.android.logic.imservice.socket;

import com.lanrilix.android.businessexpert.entity.UserInfo;
import com.lanrilix.android.businessexpert.util.AES;
import com.lanrilix.android.logic.imservice.ConnectionInfo;
import com.lanrilix.android.logic.imservice.MessageCallback;
import com.lanrilix.android.logic.imservice.Response;

import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class InviteFriendPacket {
	private String uid;
	private ConnectionInfo connectionInfo;
	private String friendUid;
	private UserInfo myInfo;
	
	public ConnectionInfo getConnectionInfo() {
		return connectionInfo;
	}
	
    /**
     * myInfo is kept whole because the thread reads its name and headIconUrl only when it builds
     * the body.
     */
    public InviteFriendPacket(ConnectionInfo connectionInfo, String friendUid, UserInfo myInfo){
    	this.myInfo = myInfo;
    	this.uid = myInfo.uid;
    	this.connectionInfo = connectionInfo;
    	this.friendUid = friendUid;
    }
    
    public void excute(final MessageCallback callBack){
    	if(connectionInfo == null){
    		// Unlike the accept and heartbeat packets, this reports -2 synchronously on the
    		// calling thread when there is no connection info.
    		if(callBack != null){
    			callBack.onMessageSend(null, -2);
    		}
    		return;
    	}
    	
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
		    		parasJsonObject.put("type", 7);
		    		parasJsonObject.put("session", connectionInfo.session);
					parasJsonObject.put("from", uid);
					parasJsonObject.put("to", friendUid);
					// The body fields are serialised to a JSON string before encryption, so the
					// receiver must decrypt and then parse the JSON to get name and headUrl.
					JSONObject bodyObject = new JSONObject();
					bodyObject.put("name", myInfo.name);
					bodyObject.put("headUrl", myInfo.headIconUrl);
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
