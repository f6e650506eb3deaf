/*
 * Builds a JSON message from the local user to a friend with a caller-supplied type and a fixed
 * "accept friend" body. It sends the message on a new background thread through
 * ShortLinkConnector. The reply's "result" field becomes the code passed to
 * MessageCallback.onMessageSend: 0 when the server reports ConnectionStatus.OK, 1 for any other
 * server result or an unparsable reply, and 2 when the connector's Response status is not OK.
 */
package com.lanrilix.android.logic.imservice.socket;

import com.lanrilix.android.businessexpert.entity.UserInfo;
import com.lanrilix.android.logic.imservice.ConnectionInfo;
import com.lanrilix.android.logic.imservice.MessageCallback;
import com.lanrilix.android.logic.imservice.Response;

import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class AcceptInvitationPacket {
	private String uid;
	private ConnectionInfo connectionInfo;
	private String friendUid;
	private int type = 0;
	private String[] extra;
	
	public ConnectionInfo getConnectionInfo() {
		return connectionInfo;
	}
	
    /**
     * Reads myInfo.uid at once, so myInfo must be non-null here; actionType becomes the message's
     * "type" field.
     */
    public AcceptInvitationPacket(ConnectionInfo connectionInfo, String friendUid, UserInfo myInfo, int actionType, String[] extra){
    	this.uid = myInfo.uid;
    	this.connectionInfo = connectionInfo;
    	this.friendUid = friendUid;
    	this.type = actionType;
    	this.extra = extra;
    }
    
    /**
     * Returns at once without calling the callback when there is no connection info; otherwise the
     * callback runs later on the worker thread, not the caller's thread.
     */
    public void excute(final MessageCallback callBack){
    	if(connectionInfo == null){
    		return;
    	}
    	
    	// The connector is created on the calling thread and then used only by the worker thread.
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
					parasJsonObject.put("to", friendUid);
					parasJsonObject.put("body", "accept friend");
					// Each call makes a fresh random UUID, so a resend gets a new message id.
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
						// The server sends result as a string; for example "0" parses to 0 and
						// gives callback code 0, while "3" gives code 1.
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
