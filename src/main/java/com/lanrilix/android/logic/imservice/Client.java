/*
 * Keeps one TCP connection to the message channel. connect opens it and sends a handshake frame:
 * an 8-character hex length, then UTF-8 JSON with userid and session. It reads the reply and, only
 * when result is 0, starts a daemon thread running run. run reads each frame, gives it to the
 * listener and acknowledges it with "0". Read errors end that loop and report 8888 after
 * dissConnect, or 9999 otherwise.
 */
package com.lanrilix.android.logic.imservice;

import com.lanrilix.android.businessexpert.util.LogX;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.ConnectException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketAddress;
import java.net.SocketException;
import java.net.SocketTimeoutException;

import org.json.JSONException;
import org.json.JSONObject;

public class Client extends PacketReader implements Runnable {
	private ConnectionInfo info;

	private Socket socket;

	private SocketAddress address;

	private BufferedInputStream reader;

	private BufferedOutputStream writer;

	private IChannalListener listener;

	/**
	 * Set to true as soon as the socket connects, even before the handshake reply; run's error
	 * handlers clear it, which ends the read loop.
	 */
	private boolean connected = false;

	/**
	 * Set by dissConnect, so that the SocketException caused by its own close is reported as 8888
	 * instead of 9999.
	 */
	private boolean mannual = false;

	private String uid;

	public Client(ConnectionInfo info,String uid) {
		this.info = info;
		this.uid = uid;
		this.address = new InetSocketAddress(info.host, info.messageChannalPort);
		
		socket = new Socket();
	}

	public void setListener(IChannalListener listener) {
		this.listener = listener;
	}

	/**
	 * Closing the socket makes a read blocked in run throw SocketException; mannual is set first
	 * so that the handler already sees it.
	 */
	public void dissConnect() {
		
		mannual = true;
		
		closSocket(socket);
	}

	public boolean isConnected() {
		return connected;
	}

	/**
	 * Returns the server's result code, or -1 when the connection is refused, the reply is not
	 * valid JSON, or an I/O error happens before a result is read.
	 */
	public int connect() {
		int code = -1;
		try {
			// isConnected stays true after a socket is closed, so this branch also runs for a
			// socket used earlier; closing it a second time has no effect.
			if (socket != null && socket.isConnected()) {
				socket.close();
			}
			// a closed socket cannot be connected again
			if (socket == null || socket.isClosed()) {
				socket = new Socket();
			}
			
			this.socket.connect(address);
			socket.setReceiveBufferSize(16 * 1024);
			
			connected = true;

			socket.setKeepAlive(true);
			// A timeout of zero means reads block with no time limit.
			socket.setSoTimeout(0);

			reader = new BufferedInputStream(this.socket.getInputStream());
			writer = new BufferedOutputStream(this.socket.getOutputStream());

			JSONObject trying = new JSONObject();
			trying.put("userid", uid);
			trying.put("session", info.session);
			String data = "" + trying.toString();
			// The header counts UTF-8 bytes, not characters; a 40-byte payload, for example, gets
			// the header "00000028".
			byte[] datas = data.getBytes("utf-8");
			datas = ByteUtil.addBytes(ByteUtil.formatByte(datas.length),
					datas);
			writer.write(datas);
			writer.flush();

			// The reply is read from the same stream that run reads from later, so the handshake
			// must finish before the listener thread starts.
			data = readData(reader);
			trying = new JSONObject(data);
			code = Integer.valueOf(trying.getString("result"));
			// Only result 0 starts the listener thread; any other code is returned, and the socket
			// stays open.
			switch (code) {
			case 0:
				Thread listener = new Thread(this);
				listener.setName("MessageListener");
				listener.setDaemon(true);
				listener.start();
				break;

			default:
				break;
			}
		} catch (ConnectException e) {
			code = -1;
		} catch (JSONException e) {
			code = -1;
			e.printStackTrace();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return code;
	}

	private void resetAllData() {
		connected = true;
	}

	/**
	 * Sets connected before calling connect, and ignores connect's return code.
	 */
	public void reconnect() {
		resetAllData();

		connect();
	}

	@Override
	public void run() {
		// The loop ends once an error handler clears connected or the socket's input is shut down.
		while (socket.isConnected() && connected
				&& !socket.isInputShutdown()) {
			try {
				// read the message output from server
				String data = readData(reader);
				if (listener != null) {
					listener.onDataReceive(data);
				}
				// Each frame is acknowledged only after the listener returns, so a slow listener
				// delays the acknowledgement.
				writer.write("0".getBytes("utf-8"));
				writer.flush();
			} catch (SocketTimeoutException e) {
				LogX.e("error!!!!!!!","SocketTimeoutException!!error!!!!!!!");
				connected = false;
				closSocket(socket);
				if (listener != null) {
					listener.onChannalError(9999);
				}
			} catch (NumberFormatException e) {

			} catch (SocketException e) {
				LogX.e("error!!!!!!!","SocketException!!!!error!!!!!!!");
				connected = false;
				closSocket(socket);
				if (listener != null) {
					// 8888 means the error followed a call to dissConnect; 9999 means it did not.
					if(!mannual){
						listener.onChannalError(9999);
					}else{
						listener.onChannalError(8888);
					}
					
				}
			} catch (IOException e) {
				LogX.e("error!!!!!!!","IOException!!!!error!!!!!!!");
				connected = false;
				closSocket(socket);
				e.printStackTrace();
				if (listener != null) {
					listener.onChannalError(9999);
				}
			}
		}
	}

	private void closSocket(Socket socket){
		if (socket != null) {
			try {
				socket.close();
			} catch (IOException e1) {
				e1.printStackTrace();
			}
		}
	}
	
}
