/*
 * Sends one Message over a short-lived connection. sendMessage turns the message and the session
 * from ConnectionInfo into a JSON request and maps the reply to a result code.
 */
package com.lanrilix.android.logic.imservice;

import com.lanrilix.android.logic.imservice.socket.ShortLinkConnector;

import org.json.JSONException;
import org.json.JSONObject;

public class MessageSender {

	private Message message;
	private ConnectionInfo info;

	public MessageSender(final Message message, final ConnectionInfo info) {
		this.message = message;
		this.info = info;
	}

	public int sendMessage(int type/* 消息类型 */) {
		// The result is 0 only when the response status is 0, 9001 when no connection info exists,
		// and -1 for any other status.
		int code = -1;
		if (info == null) {
			code = 9001;
		} else {
			ShortLinkConnector connector = new ShortLinkConnector(info.host,
					info.sendMessageChannalPort);
			JSONObject parasJsonObject = new JSONObject();
			try {
				parasJsonObject.put("type", type);
				parasJsonObject.put("session", info.session);
				parasJsonObject.put("from", message.from);
				parasJsonObject.put("to", message.to);
				parasJsonObject.put("body", message.body);
				parasJsonObject.put("messageid", message.mid);
			} catch (JSONException e1) {
				e1.printStackTrace();
			}
			// A JSONException is only printed, so the request still goes out with whatever fields
			// were added before it.
			connector.setEntity(parasJsonObject.toString());

			Response response = connector.excute();
			switch (response.getStatusCode()) {
			case 0:
				code = 0;
				break;

			default:
				break;
			}
		}
		return code;
	}
}
