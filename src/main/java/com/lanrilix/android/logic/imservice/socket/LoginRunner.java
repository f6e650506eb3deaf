/*
 * Performs a synchronous login. It sends a type 0 JSON request with the user id, name and password
 * through ShortLinkConnector on the caller's thread and maps the reply to a ConnectionStatus code.
 * On success it builds a ConnectionInfo from the reply's ip, port and session.
 */
package com.lanrilix.android.logic.imservice.socket;

import com.lanrilix.android.businessexpert.util.AES;
import com.lanrilix.android.logic.imservice.ConnectionInfo;
import com.lanrilix.android.logic.imservice.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginRunner {
	
	private String host;
	private int port;
	
	private String uid;
	private String userName;
	private String password;
	private ConnectionInfo connectionInfo;
	private int type = 0;
	
	public LoginRunner(String host, int port, String uid, String userName, String password){
		this.uid = uid;
		this.userName = userName;
		this.password = password;
	
		this.host = host;
		this.port = port;
	}
	
	/**
	 * This is null until a login succeeds, and a later failed login leaves the earlier value in
	 * place.
	 */
	public ConnectionInfo getConnectionInfo() {
		return connectionInfo;
	}
	
	/**
	 * Blocks until the connector returns. It returns OK on success, FAILED for a server refusal or
	 * a bad reply, and EXCEPTION when the connector's status isn't OK.
	 */
	public int login(){
		int result = ConnectionStatus.FAILED;
		final ShortLinkConnector sl = new ShortLinkConnector(host, port);
    	JSONObject parasJsonObject = new JSONObject();
    	try {
    		parasJsonObject.put("type", type);
			parasJsonObject.put("userid", uid);
			parasJsonObject.put("username", userName);
			parasJsonObject.put("password", password);
		} catch (JSONException e1) {
			result = ConnectionStatus.FAILED;
			e1.printStackTrace();
			return result;
		}
    	
    	sl.setEntity(parasJsonObject.toString());
    	Response re = sl.excute();
    	if(re.getStatusCode() == Response.OK){
    		try {
				JSONObject jsonObject = new JSONObject(re.getEntity());
				int error_code = Integer.valueOf(jsonObject.getString("result"));
				if(error_code == ConnectionStatus.OK){
					result = ConnectionStatus.OK;
					String ip = jsonObject.getString("ip");
					// The port arrives as a string and is stored as messageChannalPort; for
					// example "9000" becomes 9000.
					int port = Integer.valueOf(jsonObject.getString("port"));
					String session = jsonObject.getString("session");
					connectionInfo = new ConnectionInfo();
					connectionInfo.host = ip;
					connectionInfo.messageChannalPort = port;
					// The session is kept only in its AES.encrypt-ed form.
					connectionInfo.session = AES.encrypt(session, "YOUR_AES_KEY_16B");
				}else{
					result = ConnectionStatus.FAILED;
				}
			} catch (JSONException e) {
				e.printStackTrace();
				result = ConnectionStatus.FAILED;
			}
    	}else{
    		result = ConnectionStatus.EXCEPTION;
    	}
    	return result;
	}
}
