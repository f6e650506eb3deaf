// Part of the server stand-in (for the app's CRM.ashx server): createOfflineOrder, an order placed offline, stored as
// setOrder stores one (its lines in table "orders", the document in "orderDocs") under the number the app gave it; one
// deleted on the phone (status 1) keeps only its document.
// The kept shelf photos arrive as createDailyShow, which SignTypes answers.
package standin;

import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

final class OfflineTypes {

	static void register(Map<String, StandInServer.Handler> types, final Store s) {
		types.put("createOfflineOrder", r -> {
			if (!s.accounts.containsKey(r.optString("userId"))) return Reply.code(1);
			String number = r.getString("orderNumber");
			// a resent order (its local rows were kept) replaces the stored one
			for (String table : new String[] {"orders", "orderDocs"}) {
				for (Iterator<JSONObject> it = s.table(table).iterator(); it.hasNext();) {
					if (number.equals(it.next().optString("OrderNumber"))) it.remove();
				}
			}
			// status 1: deleted on the phone, kept as a document only; its lines are no sale
			if (!"1".equals(r.optString("status")))
				OrderTypes.store(s, r.getString("userId"), new JSONArray(r.getString("orderList")), number);
			s.table("orderDocs").add(new JSONObject().put("OrderNumber", number).put("Remark", r.optString("Remark"))
					.put("sales", r.optString("Sales")).put("Discount", r.optString("Discount", "1"))
					.put("status", r.optString("status")));
			return Reply.ok();
		});
	}
}
