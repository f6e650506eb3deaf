/*
 * Sends a type 17 message from myUid to friendUid whose body is the plain teamId string. On a new
 * background thread it builds the JSON, sends it via ShortLinkConnector and passes
 * MessageCallback.onMessageSend a code: 0 if the server's result is ConnectionStatus.OK, 1 for
 * another result or an unparsable reply, and 2 if the connector's Response status is not OK.
 */
package com.lanrilix.android.logic.imservice.socket;

import com.lanrilix.android.logic.imservice.ConnectionInfo;
import com.lanrilix.android.logic.imservice.MessageCallback;
import com.lanrilix.android.logic.imservice.Response;

import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class KickMemberFromTeamPacket {
	private String uid;
	private ConnectionInfo connectionInfo;
	private String toUid;
	private String teamId;
	
	public ConnectionInfo getConnectionInfo() {
		return connectionInfo;
	}
	
    /**
     * Takes the sender's uid directly rather than a UserInfo, so no user object needs to exist.
     */
    public KickMemberFromTeamPacket(ConnectionInfo connectionInfo, String friendUid, String myUid, String teamId){
    	this.uid = myUid;
    	this.connectionInfo = connectionInfo;
    	this.toUid = friendUid;
    	this.teamId = teamId;
    }
    
    /**
     * connectionInfo must be non-null when this is called, because the connector is built from it
     * before the thread starts.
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
		    		parasJsonObject.put("type", 17);
		    		parasJsonObject.put("session", connectionInfo.session);
					parasJsonObject.put("from", uid);
					parasJsonObject.put("to", toUid);
					parasJsonObject.put("body", teamId);
					// Each call gets a new random UUID.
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
