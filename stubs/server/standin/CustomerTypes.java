// Part of the server stand-in (for the app's CRM.ashx server): the customer (shop) request types, the customer card
// and the product catalogue sync. Shops live in table "shops" as getStore records plus "AccountID" (uid) and "remarks"
// (RemarkInfoID -> value).
package standin;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

final class CustomerTypes {
	// changeShopRemark editType 0..4 -> fields it writes
	private static final String[][] REMARK_KEYS = {{"ShopTitle"}, {"ShopPhone", "RemarkTel"},
			{"ShopAddress", "RemarkAddress"}, {"ShopName", "RemarkContact"}, {"ShopType"}};
	// getCustomerCard searchType 0..3 -> field searched
	private static final String[] SEARCH_KEYS = {"ShopTitle", "ShopPhone", "ShopAddress", "ShopName"};
	private static final String CATALOGUE_TIME = "2024/01/01 00:00:00";


	static List<JSONObject> shopsOf(Store s, String uid) {
		List<JSONObject> r = new ArrayList<JSONObject>();
		for (JSONObject o : s.table("shops")) if (o.optString("AccountID").equals(uid)) r.add(o);
		return r;
	}

	static JSONObject shop(Store s, String uid, String shopId) {
		for (JSONObject o : shopsOf(s, uid)) if (o.optString("ShopID").equals(shopId)) return o;
		return null;
	}

	private static JSONObject wire(JSONObject shop) throws Exception {
		JSONObject o = new JSONObject(shop.toString());
		o.remove("AccountID");
		o.remove("remarks");
		return o;
	}

	private static String catalogueTime(Store s) {
		String max = CATALOGUE_TIME;
		for (int i = 0; i < s.products.length(); i++) {
			String t = s.products.optJSONObject(i).optString("UpdateTime", CATALOGUE_TIME);
			if (t.compareTo(max) > 0) max = t;
		}
		return max;
	}

	static void register(Map<String, StandInServer.Handler> types, final Store s) {
		types.put("getStore", r -> {
			List<JSONObject> mine = shopsOf(s, r.optString("memberId", r.optString("userId")));
			int page = r.optInt("pageIndex"), size = r.optInt("pageSize");
			int from = page < 1 ? 0 : (page - 1) * size, to = page < 1 ? mine.size() : Math.min(mine.size(), from + size);
			if (page >= 1 && from >= mine.size()) return Reply.code(1);
			JSONArray list = new JSONArray();
			for (JSONObject o : mine.subList(from, to)) list.put(wire(o));
			return Reply.ok().put("count", String.valueOf(mine.size())).put("storesList", list);
		});
		// plain text: the user's store count
		types.put("getVerInformation", r -> String.valueOf(shopsOf(s, r.optString("userId")).size()));
		types.put("addStore", r -> {
			String uid = r.optString("userId");
			List<JSONObject> mine = shopsOf(s, uid);
			for (JSONObject o : mine) if (o.optString("UUID").equals(r.optString("UUID"))) return Reply.code(1);
			JSONObject a = s.accounts.get(uid);
			if (a != null && mine.size() >= s.companyOf(a).optInt("StoreLimit", Integer.MAX_VALUE))
				return Reply.code(55);
			String id = s.newId();
			s.table("shops").add(new JSONObject().put("AccountID", uid).put("remarks", new JSONObject()).put("ShopID", id)
					.put("ShopTitle", r.optString("ShopTitle")).put("ShopAddress", r.optString("ShopAddress"))
					.put("city", r.optString("city")).put("ShopPhone", r.optString("ShopPhone"))
					.put("UUID", r.optString("UUID")).put("longitude", r.optDouble("longitude"))
					.put("latitude", r.optDouble("latitude")).put("Source", r.optString("Source"))
					.put("ShopType", r.optString("ShopType")).put("KeyShopStatus", "0").put("RepairGpsCount", "0")
					.put("DailyShowCount", "0").put("UpdateTime", "").put("DailyShowTime", "").put("CreateTime", Reply.now())
					.put("ShopName", r.optString("contact")).put("RemarkTel", "").put("RemarkAddress", "")
					.put("RemarkContact", ""));
			return Reply.ok().put("shopId", id);
		});
		types.put("deleteStores", r -> {
			JSONObject o = shop(s, r.optString("userId"), r.optString("ShopID"));
			if (o == null) return Reply.code(3);
			s.table("shops").remove(o);
			return Reply.ok();
		});
		types.put("createKeyShopStatus", r -> {
			JSONObject o = shop(s, r.optString("userId"), r.optString("shopId"));
			if (o == null) return Reply.code(1);
			o.put("KeyShopStatus", r.getString("status"));
			return Reply.ok();
		});
		types.put("changeShopRemark", r -> {
			JSONObject o = shop(s, r.optString("userId"), r.optString("ShopID"));
			int t = r.optInt("editType", -1);
			if (o == null || t < 0 || t >= REMARK_KEYS.length) return Reply.code(1);
			for (String k : REMARK_KEYS[t]) o.put(k, r.optString("parameter"));
			return Reply.ok();
		});
		types.put("updateShopInfo", r -> {
			JSONObject o = shop(s, r.optString("userId"), r.optString("CrowdID"));
			int t = r.optInt("editType", -1);
			if (o == null || t < 0 || t > 1) return Reply.code(1);
			o.put(t == 0 ? "ShopPhone" : "ShopAddress", r.optString("parameter"));
			return Reply.ok();
		});
		types.put("fixGPS", r -> {
			JSONObject o = shop(s, r.optString("userId"), r.optString("shopId"));
			if (o == null) return Reply.code(3);
			o.put("longitude", Double.parseDouble(r.getString("longitude")))
					.put("latitude", Double.parseDouble(r.getString("latitude")))
					.put("RepairGpsCount", String.valueOf(o.optInt("RepairGpsCount") + 1));
			if (r.optString("city").length() > 0) o.put("city", r.optString("city"));
			return Reply.ok().put("RepairGpsCount", o.getString("RepairGpsCount"));
		});
		types.put("getShopRemark", r -> Reply.ok().put("RemarkList", s.cardTemplate));
		types.put("getShopRemark1", r -> {
			JSONObject o = shop(s, r.optString("memberId"), r.optString("ShopID"));
			if (o == null) return Reply.code(1);
			JSONArray list = new JSONArray();
			for (int i = 0; i < s.cardTemplate.length(); i++) {
				JSONObject t = s.cardTemplate.getJSONObject(i);
				list.put(new JSONObject(t, new String[] {"RemarkInfoID", "RemarkName", "RemarkType"})
						.put("RemarkValue", o.getJSONObject("remarks").optString(t.getString("RemarkInfoID")))
						.put("ParentID", String.valueOf(i)));
			}
			return Reply.ok().put("shopRemarkList", list);
		});
		types.put("createRemark", r -> {
			JSONObject o = shop(s, r.optString("userId"), r.optString("ShopID"));
			if (o == null) return Reply.code(1);
			JSONArray v = r.getJSONArray("Values");
			for (int i = 0; i < v.length(); i++)
				o.getJSONObject("remarks").put(v.getJSONObject(i).getString("RemarkInfoID"),
						v.getJSONObject(i).optString("RemarkValue"));
			o.put("UpdateTime", Reply.now());
			return Reply.ok();
		});
		// cards of the user's shops whose searched field contains "name"; the template's shop-name entry falls back to
		// the shop title
		types.put("getCustomerCard", r -> {
			int t = r.optInt("searchType");
			JSONArray list = new JSONArray();
			for (JSONObject o : shopsOf(s, r.optString("userId"))) {
				if (t < 0 || t >= SEARCH_KEYS.length || !o.optString(SEARCH_KEYS[t]).contains(r.optString("name"))) continue;
				JSONObject card = new JSONObject();
				for (int i = 0; i < s.cardTemplate.length(); i++)
					card.put(s.cardTemplate.getJSONObject(i).getString("RemarkInfoID"), "");
				card.put(s.cardTemplate.getJSONObject(0).getString("RemarkInfoID"), o.optString("ShopTitle"));
				for (Iterator<String> k = o.getJSONObject("remarks").keys(); k.hasNext();) {
					String id = k.next();
					if (o.getJSONObject("remarks").optString(id).length() > 0) card.put(id, o.getJSONObject("remarks").getString(id));
				}
				list.put(card);
			}
			return Reply.ok().put("CustomerCardList", list);
		});
		types.put("getProduceVersion", r -> Reply.ok().put("MaxTime", catalogueTime(s))
				.put("Count", String.valueOf(s.products.length())));
		types.put("getProduceInfo", r -> {
			int page = r.optInt("pageindex"), size = r.optInt("pagesize"), from = (page - 1) * size;
			if (page < 1 || from >= s.products.length()) return Reply.code(2);
			JSONArray list = new JSONArray();
			for (int i = from; i < Math.min(s.products.length(), from + size); i++) list.put(s.products.get(i));
			return Reply.ok().put("Count", String.valueOf(s.products.length())).put("MaxTime", catalogueTime(s))
					.put("ProduceList", list);
		});
		types.put("getTrademark", r -> Reply.ok().put("categoryList", s.categories).put("trademark", s.trademarks));
	}
}
