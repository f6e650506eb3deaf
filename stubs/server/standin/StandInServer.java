// Stand-in for the app's servers (CRM.ashx, the upload/picture/error-log hosts and the IM server), run in-process on
// 127.0.0.1. The app reaches the code's fixed 203.0.113.x addresses through the JVM proxy setting (useAsProxy), so this
// HTTP server sees the original paths and Host headers; it never connects anywhere itself.
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.zip.GZIPOutputStream;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONObject;

public final class StandInServer {

	/** Answers one CRM.ashx request type (a JSONObject, or plain text); runs while holding the store's lock. */
	interface Handler {
		Object handle(JSONObject request) throws Exception;
	}

	// the key strings the request classes pass to AES.encrypt; the body does not say which one was used
	private static final String[] KEYS = {"ENCRYPT_KEY_PLACEHOLDER", "PLACEHOLDER_KEY_", "YOUR-AES-KEY-16B",
			"placeholder-key1", "YOUR_AES_KEY_16B", "AES_KEY_16_BYTES", "YOUR_AES_KEY", "<AES_KEY>", "REPLACE_ME_KEY16",
			"YOUR_ENCRYPT_KEY"};
	// the types whose parseResponse runs MyCompression.deCompression on the reply
	private static final Set<String> COMPRESSED = new HashSet<String>(Arrays.asList("getOrderByuserPro",
			"getMyorderbyProduct", "getStore", "getShopRemark1", "getCustomerCard", "selectOrder", "getOrderDate",
			"getProduceInfo", "getMyTeamProductOrder"));

	private final Store store = new Store();
	private final Map<String, Handler> types = new HashMap<String, Handler>();
	private final ImServer im;
	private final HttpServer http;
	private final ExecutorService pool;

	private StandInServer() throws IOException {
		AccountTypes.register(types, store);
		ImTypes.register(types, store);
		OfflineTypes.register(types, store);
		SignTypes.register(types, store);
		TeamTypes.register(types, store);
		OrderTypes.register(types, store);
		CustomerTypes.register(types, store);
		im = new ImServer(store);
		http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		http.createContext("/", this::handle);
		pool = Executors.newCachedThreadPool(r -> {
			Thread t = new Thread(r, "stand-in HTTP");
			t.setDaemon(true);
			return t;
		});
		http.setExecutor(pool);
		http.start();
	}

	public static StandInServer start() {
		try {
			StandInServer s = new StandInServer();
			System.out.println("[stand-in] HTTP on 127.0.0.1:" + s.httpPort() + ", IM on " + s.im.host() + ":" + ImServer.LOGIN_PORT);
			return s;
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	public int httpPort() {
		return http.getAddress().getPort();
	}

	public void stop() {
		http.stop(0);
		pool.shutdownNow();
		im.stop();
	}

	/** Points the app's HTTP addresses and its IM login host at this server. */
	public void useAsProxy() {
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(httpPort()));
		System.setProperty("businessexpert.im.host", im.host());
	}

	/** A copy of the records of one table of the store (what requests stored). */
	public java.util.List<JSONObject> records(String table) {
		synchronized (store) {
			return new java.util.ArrayList<JSONObject>(store.table(table));
		}
	}

	/** Test-only: sets an account's stock of one product (as if it sold elsewhere meanwhile). */
	public void setStock(String uid, String productId, int count) {
		synchronized (store) {
			try {
				JSONObject a = store.accounts.get(uid);
				(a.has("stock") ? a.getJSONObject("stock") : a.put("stock", new JSONObject()).getJSONObject("stock")).put(productId, count);
			} catch (Exception e) {
				throw new IllegalStateException(e);
			}
		}
	}

	/**
	 * Puts an account in place for a seeded company ("beijing", "shanghai"), as the seed does: registration ends at the
	 * activation code, which this stand-in refuses. Returns the new uid; its name and job are still to be set.
	 */
	public String putAccount(String company, String phone, String password) {
		synchronized (store) {
			try {
				return store.putAccount(company, phone, password);
			} catch (Exception e) {
				throw new IllegalStateException(e);
			}
		}
	}

	/** The last SMS code "sent" to a phone (sendCode/resetCode), or null. */
	public String lastSmsCode(String phone) {
		return store.lastSms(phone);
	}

	/** Publishes a build newer than the app's: checkUpdate offers it and its file is served at the URL it names. */
	public void offerUpdate(String version, String desc, byte[] apk) throws Exception {
		synchronized (store) {
			store.putFile("businessexpert-" + version + ".apk", apk);
			store.table("updates").add(new JSONObject().put("version", version).put("desc", desc)
					.put("url", "http://203.0.113.10:77/apk/businessexpert-" + version + ".apk"));
		}
	}

	/** Withdraws every published build. */
	public void withdrawUpdates() {
		synchronized (store) {
			store.table("updates").clear();
		}
	}

	/** Whether uid holds an IM session (logged in to the IM server and not logged out). */
	public boolean imLoggedIn(String uid) {
		return im.hasSession(uid);
	}

	private void handle(HttpExchange ex) throws IOException {
		try {
			String path = ex.getRequestURI().getPath();
			byte[] body = readAll(ex.getRequestBody());
			if (path.endsWith("/CRM.ashx")) {
				crm(ex, new String(body, StandardCharsets.UTF_8).trim());
			} else if (path.endsWith("/UserIcon.ashx") || path.endsWith("/upload.ashx")
					|| path.endsWith("/PlanUpload.ashx")) {
				send(ex, 200, Reply.ok().put("url", store.putFile(body)).toString());
			} else if (path.endsWith("/ErrorLog.ashx")) {
				String text = new String(body, StandardCharsets.UTF_8);
				synchronized (store) {
					store.errorLogs.add(text);
				}
				System.out.println("[stand-in] error log: " + text);
				send(ex, 200, Reply.ok().toString());
			} else {
				// pictures: .../userIcon/<file>, .../pic/<file> and the other bases the app names
				byte[] file = "GET".equals(ex.getRequestMethod()) ? store.file(path.substring(path.lastIndexOf('/') + 1)) : null;
				if (file == null) {
					send(ex, 404, "not found: " + ex.getRequestHeaders().getFirst("Host") + path);
				} else {
					ex.getResponseHeaders().set("Content-Type", "image/jpeg");
					ex.sendResponseHeaders(200, file.length == 0 ? -1 : file.length);
					ex.getResponseBody().write(file);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			send(ex, 500, String.valueOf(e));
		} finally {
			ex.close();
		}
	}

	private void crm(HttpExchange ex, String body) throws Exception {
		JSONObject request = null;
		for (int i = 0; i < KEYS.length && request == null; i++) {
			String plain = aesDecrypt(body, KEYS[i]);
			try {
				request = plain == null ? null : new JSONObject(plain);
			} catch (Exception notThisKey) {
				// try the next key
			}
		}
		if (request == null || !request.has("type")) {
			send(ex, 400, "body does not decrypt");
			return;
		}
		String type = request.getString("type");
		Handler h = types.get(type);
		if (h == null) {
			System.out.println("[stand-in] CRM " + type + ": no handler");
			send(ex, 500, "no handler for type " + type);
			return;
		}
		Object reply;
		synchronized (store) {
			reply = h.handle(request);
		}
		System.out.println("[stand-in] CRM " + type + " -> "
				+ (reply instanceof JSONObject ? ((JSONObject) reply).optString("resultCode") : reply));
		send(ex, 200, COMPRESSED.contains(type) ? gzipBase64(reply.toString()) : reply.toString());
	}

	/** AES/ECB/PKCS5Padding, key = UTF-8 bytes zero-padded/truncated to 16, Base64 text; null on failure. */
	static String aesDecrypt(String base64, String key) {
		try {
			Cipher c = Cipher.getInstance("AES/ECB/PKCS5Padding");
			c.init(Cipher.DECRYPT_MODE, new SecretKeySpec(Arrays.copyOf(key.getBytes(StandardCharsets.UTF_8), 16), "AES"));
			return new String(c.doFinal(Base64.getDecoder().decode(base64)), StandardCharsets.UTF_8);
		} catch (Exception e) {
			return null;
		}
	}

	/** The format MyCompression.deCompression reads: Base64 of the GZIP-compressed UTF-8 text. */
	static String gzipBase64(String text) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try (GZIPOutputStream gz = new GZIPOutputStream(out)) {
			gz.write(text.getBytes(StandardCharsets.UTF_8));
		}
		return Base64.getEncoder().encodeToString(out.toByteArray());
	}

	static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[8192];
		for (int n; (n = in.read(buf)) > 0;) out.write(buf, 0, n);
		return out.toByteArray();
	}

	private static void send(HttpExchange ex, int status, String text) throws IOException {
		byte[] b = text.getBytes(StandardCharsets.UTF_8);
		ex.getResponseHeaders().set("Content-Type", "text/plain; charset=utf-8");
		ex.sendResponseHeaders(status, b.length == 0 ? -1 : b.length);
		ex.getResponseBody().write(b);
	}
}
