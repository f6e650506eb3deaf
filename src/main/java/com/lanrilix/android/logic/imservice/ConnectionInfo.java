/*
 * Serializable connection settings; Client connects to host on messageChannalPort and sends
 * session in its handshake.
 */
package com.lanrilix.android.logic.imservice;

import java.io.Serializable;

public class ConnectionInfo implements Serializable {

	private static final long serialVersionUID = -4738701083494763115L;

	public String host;

	public int messageChannalPort;
	
	public int sendMessageChannalPort = 13921;

	public String session;

}
