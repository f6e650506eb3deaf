// Part of the server stand-in: the IM server's TCP side (login server 13919, push channel, send channel 13921) on
// a loopback address 127.0.0.x. Frames are 8 lowercase hex digits of the UTF-8 length, then the JSON text, each written in one write().
package standin;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.json.JSONObject;

final class ImServer {
	static final int LOGIN_PORT = 13919, SEND_PORT = 13921;
	// the client sends AES(session, this key) as its session
	private static final String SESSION_KEY = "YOUR_AES_KEY_16B";
	private static final String[] PUSH_KEYS = {"to", "type", "from", "body", "messageid", "datetime"};

	private interface Conn {
		void serve(Socket s) throws Exception;
	}

	private final Store store;
	private final ServerSocket login, push, send;
	private final Map<String, String> sessions = new HashMap<String, String>(); // uid -> session
	private final Map<String, Socket> online = new HashMap<String, Socket>(); // uid -> push connection

	ImServer(Store store) throws IOException {
		this.store = store;
		// the app fixes the IM ports: each JVM (test runs may overlap) takes the first loopback address where both are free
		ServerSocket l = null, s = null;
		for (int i = 1; s == null; i++) {
			InetAddress host = InetAddress.getByAddress(new byte[] {127, 0, 0, (byte) i});
			try {
				l = bind(host, LOGIN_PORT);
				s = bind(host, SEND_PORT);
			} catch (IOException e) {
				if (l != null) close(l);
				if (i == 254) throw e;
			}
		}
		login = listen(l, this::onLogin);
		push = listen(bind(l.getInetAddress(), 0), this::onPush);
		send = listen(s, this::onSend);
	}

	/** The loopback address the IM server listens on (the app's IM host setting). */
	String host() {
		return login.getInetAddress().getHostAddress();
	}

	void stop() {
		close(login);
		close(push);
		close(send);
		synchronized (online) {
			for (Socket s : online.values()) close(s);
			online.clear();
		}
	}

	private static ServerSocket bind(InetAddress host, int port) throws IOException {
		ServerSocket ss = new ServerSocket();
		ss.setReuseAddress(true);
		ss.bind(new InetSocketAddress(host, port));
		return ss;
	}

	private ServerSocket listen(final ServerSocket ss, final Conn conn) {
		daemon(() -> {
			while (!ss.isClosed()) {
				try {
					final Socket s = ss.accept();
					daemon(() -> {
						try {
							conn.serve(s);
						} catch (Exception e) {
							close(s);
						}
					});
				} catch (IOException e) {
					// closed by stop()
				}
			}
		});
		return ss;
	}

	/** Login server, short link: type 0 login (reply names the push channel), type 1 logout. */
	private void onLogin(Socket s) throws Exception {
		JSONObject r = new JSONObject(readFrame(s.getInputStream()));
		String uid = r.optString("userid");
		JSONObject reply = new JSONObject().put("result", "0");
		if (r.optInt("type") == 0) {
			JSONObject a;
			synchronized (store) {
				a = store.accounts.get(uid);
			}
			// after registration the app logs in with its uid only (no name/password saved)
			if (a == null || r.has("password") && !r.getString("password").equals(a.getString("passWord"))) {
				reply.put("result", "1");
			} else {
				String session = UUID.randomUUID().toString();
				synchronized (sessions) {
					sessions.put(uid, session);
				}
				reply.put("ip", host()).put("port", String.valueOf(push.getLocalPort())).put("session", session);
			}
		} else {
			synchronized (sessions) {
				sessions.remove(uid);
			}
			drop(uid, null);
		}
		System.out.println("[stand-in IM] login type " + r.optInt("type") + " uid " + uid + " -> " + reply.getString("result"));
		reply(s, reply);
	}

	boolean hasSession(String uid) {
		synchronized (sessions) {
			return sessions.containsKey(uid);
		}
	}

	private boolean sessionOk(String uid, String encrypted) {
		String plain = StandInServer.aesDecrypt(encrypted, SESSION_KEY);
		synchronized (sessions) {
			return plain != null && plain.equals(sessions.get(uid));
		}
	}

	/** Push channel: handshake, then the connection stays open; the client acks each push with one byte "0". */
	private void onPush(Socket s) throws Exception {
		InputStream in = s.getInputStream();
		JSONObject r = new JSONObject(readFrame(in));
		String uid = r.optString("userid");
		if (!sessionOk(uid, r.optString("session"))) {
			reply(s, new JSONObject().put("result", "1"));
			return;
		}
		synchronized (s) {
			writeFrame(s.getOutputStream(), "{\"result\":\"0\"}");
		}
		Socket old;
		synchronized (online) {
			old = online.put(uid, s);
		}
		if (old != null) close(old);
		try {
			while (in.read() >= 0) {
				// acks
			}
		} finally {
			drop(uid, s);
		}
	}

	/** Send channel, short link: relays a packet to its receiver, or to the members of group/team "to". */
	private void onSend(Socket s) throws Exception {
		JSONObject r = new JSONObject(readFrame(s.getInputStream()));
		String from = r.optString("from"), to = r.optString("to");
		if (!sessionOk(from, r.optString("session"))) {
			reply(s, new JSONObject().put("result", "1"));
			return;
		}
		JSONObject m = new JSONObject(r.put("datetime", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date())), PUSH_KEYS);
		int type = r.optInt("type");
		if (type != 8) System.out.println("[stand-in IM] relay type " + type + " from " + from + " to " + to);
		if (type == 1 || type == 2) {
			for (String uid : store.members(type, to)) {
				if (!uid.equals(from)) deliver(uid, m);
			}
		} else {
			deliver(to, m);
		}
		reply(s, new JSONObject().put("result", "0"));
	}

	/** Pushes a message to uid's push connection; holds it for getMyOffline when uid is offline (heartbeats excepted). */
	void deliver(String uid, JSONObject m) {
		Socket s;
		synchronized (online) {
			s = online.get(uid);
		}
		if (s != null) {
			try {
				synchronized (s) {
					writeFrame(s.getOutputStream(), m.toString());
				}
				return;
			} catch (IOException e) {
				drop(uid, s);
			}
		}
		if (m.optInt("type") != 8) store.hold(uid, m.toString());
	}

	/** Forgets uid's push connection (only that one, if given) and closes it. */
	private void drop(String uid, Socket s) {
		Socket cur;
		synchronized (online) {
			cur = online.get(uid);
			if (cur == null || s != null && cur != s) return;
			online.remove(uid);
		}
		close(cur);
	}

	private static void reply(Socket s, JSONObject reply) throws IOException {
		writeFrame(s.getOutputStream(), reply.toString());
		s.close();
	}

	static String readFrame(InputStream in) throws IOException {
		DataInputStream d = new DataInputStream(in);
		byte[] head = new byte[8];
		d.readFully(head);
		byte[] body = new byte[Integer.parseInt(new String(head, "US-ASCII"), 16)];
		d.readFully(body);
		return new String(body, "UTF-8");
	}

	static void writeFrame(OutputStream out, String json) throws IOException {
		byte[] body = json.getBytes("UTF-8");
		byte[] frame = new byte[8 + body.length];
		System.arraycopy(String.format("%08x", body.length).getBytes("US-ASCII"), 0, frame, 0, 8);
		System.arraycopy(body, 0, frame, 8, body.length);
		out.write(frame);
		out.flush();
	}

	private static void daemon(Runnable r) {
		Thread t = new Thread(r, "stand-in IM");
		t.setDaemon(true);
		t.start();
	}

	private static void close(java.io.Closeable c) {
		try {
			c.close();
		} catch (IOException e) {
			// already closed
		}
	}
}
