// Stand-in for the CRM and IM servers' database: one in-memory store, seeded from the data file /stub/seed.json.
// The HTTP handlers run while holding its lock; records are JSONObjects keyed as on the wire.
package standin;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONObject;

final class Store {
	// uid -> Reply.USER_KEYS + passWord, CompanyID
	final Map<String, JSONObject> accounts = new LinkedHashMap<String, JSONObject>();
	// CrowdID / TeamID -> wire fields + "members" (uids, creator included)
	final Map<String, JSONObject> groups = new LinkedHashMap<String, JSONObject>();
	final Map<String, JSONObject> teams = new LinkedHashMap<String, JSONObject>();
	final JSONArray products, categories, trademarks, cardTemplate;
	final List<String> feedback = new ArrayList<String>();
	final List<String> errorLogs = new ArrayList<String>();
	private final Map<String, JSONObject> companies = new HashMap<String, JSONObject>();
	private final Map<String, String> smsCodes = new HashMap<String, String>();
	private final Map<String, List<String>> offline = new HashMap<String, List<String>>();
	private final Map<String, byte[]> files = new HashMap<String, byte[]>();
	private final Map<String, List<JSONObject>> tables = new HashMap<String, List<JSONObject>>();
	private final Random random = new Random();
	private int lastId;

	Store() {
		try (InputStream in = Store.class.getResourceAsStream("/stub/seed.json")) {
			JSONObject seed = new JSONObject(new String(StandInServer.readAll(in), "UTF-8"));
			JSONArray companies = seed.getJSONArray("companies");
			for (int i = 0; i < companies.length(); i++) {
				this.companies.put(companies.getJSONObject(i).getString("CompanyID"), companies.getJSONObject(i));
			}
			index(seed.getJSONArray("accounts"), "AccountID", accounts);
			index(seed.getJSONArray("groups"), "CrowdID", groups);
			index(seed.getJSONArray("teams"), "TeamID", teams);
			JSONArray friends = seed.optJSONArray("friends");
			for (int i = 0; friends != null && i < friends.length(); i++) table("friends").add(friends.getJSONObject(i));
			products = seed.getJSONArray("products");
			categories = seed.getJSONArray("categories");
			trademarks = seed.getJSONArray("trademarks");
			cardTemplate = seed.getJSONArray("cardTemplate");
			JSONArray shops = seed.optJSONArray("shops");
			for (int i = 0; shops != null && i < shops.length(); i++) {
				table("shops").add(shops.getJSONObject(i));
				lastId = Math.max(lastId, Integer.parseInt(shops.getJSONObject(i).getString("ShopID")));
			}
		} catch (Exception e) {
			throw new IllegalStateException("cannot read /stub/seed.json", e);
		}
	}

	private void index(JSONArray a, String idKey, Map<String, JSONObject> into) throws Exception {
		for (int i = 0; i < a.length(); i++) {
			JSONObject o = a.getJSONObject(i);
			into.put(o.getString(idKey), o);
			lastId = Math.max(lastId, Integer.parseInt(o.getString(idKey)));
		}
	}

	/** An area's records by table name (shops, orders, signs, ...), empty on first use. */
	synchronized List<JSONObject> table(String name) {
		List<JSONObject> t = tables.get(name);
		if (t == null) tables.put(name, t = new ArrayList<JSONObject>());
		return t;
	}

	/** A new numeric id, above every seeded and issued one. */
	synchronized String newId() {
		return String.valueOf(++lastId);
	}

	synchronized JSONObject accountByPhone(String phone) {
		for (JSONObject a : accounts.values()) {
			if (a.optString("AccountPhone").equals(phone)) return a;
		}
		return null;
	}

	/** The company an account belongs to. */
	synchronized JSONObject companyOf(JSONObject account) {
		return companies.get(account.optString("CompanyID"));
	}

	/** Puts a new account in place for a company, as the seed does (no name or profile yet); returns its uid. */
	synchronized String putAccount(String company, String phone, String password) throws Exception {
		if (!companies.containsKey(company) || accountByPhone(phone) != null) throw new IllegalArgumentException(company + " " + phone);
		String uid = newId();
		accounts.put(uid, new JSONObject().put("AccountID", uid).put("AccountName", "").put("AccountSex", 0)
				.put("ProfessionalID", 0).put("AccountPhone", phone).put("AccountAddress", "").put("AccountRemark", "")
				.put("AccountIconUrl", "").put("passWord", password).put("CompanyID", company));
		return uid;
	}

	/** Generates the SMS code for a phone, "sends" it to the log and remembers it. */
	synchronized String sendSms(String phone) {
		String code = String.format("%06d", random.nextInt(1000000));
		smsCodes.put(phone, code);
		System.out.println("[stand-in] SMS code for " + phone + ": " + code);
		return code;
	}

	synchronized String lastSms(String phone) {
		return smsCodes.get(phone);
	}

	synchronized boolean smsOk(String phone, String code) {
		return code != null && code.equals(smsCodes.get(phone));
	}

	/** Members (uids) of group (IM type 1) or team (type 2) id; empty if unknown. */
	synchronized List<String> members(int type, String id) {
		List<String> r = new ArrayList<String>();
		JSONObject g = (type == 1 ? groups : teams).get(id);
		JSONArray m = g == null ? null : g.optJSONArray("members");
		for (int i = 0; m != null && i < m.length(); i++) r.add(m.optString(i));
		return r;
	}

	/** Holds an IM message (push JSON text) for an offline receiver. */
	synchronized void hold(String uid, String message) {
		List<String> l = offline.get(uid);
		if (l == null) offline.put(uid, l = new ArrayList<String>());
		l.add(message);
	}

	synchronized List<String> takeOffline(String uid) {
		List<String> l = offline.remove(uid);
		return l == null ? new ArrayList<String>() : l;
	}

	/** Stores uploaded bytes under a generated file name (no "_": plan pictures join names with it). */
	synchronized String putFile(byte[] data) {
		String name = UUID.randomUUID().toString().replace("-", "") + ".jpg";
		files.put(name, data);
		return name;
	}

	synchronized void putFile(String name, byte[] data) {
		files.put(name, data);
	}

	synchronized byte[] file(String name) {
		return files.get(name);
	}
}
