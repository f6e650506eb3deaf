// Part of the server stand-in (for the app's CRM.ashx server): createOfflineOrder, an order placed offline (table
// "orders"). The kept shelf photos arrive as createDailyShow, which SignTypes answers.
package standin;

import java.text.SimpleDateFormat;
import java.util.Date;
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
			for (Iterator<JSONObject> it = s.table("orders").iterator(); it.hasNext();) {
				if (number.equals(it.next().optString("OrderNumber"))) it.remove();
			}
			s.table("orders").add(new JSONObject().put("OrderNumber", number).put("AccountID", r.getString("userId"))
					.put("Remark", r.optString("Remark")).put("Discount", r.optString("Discount"))
					.put("Sales", r.optString("Sales")).put("status", r.optString("status")).put("Offline", true)
					.put("CreateTime", now()).put("orderList", new JSONArray(r.getString("orderList"))));
			return Reply.ok();
		});
	}

	private static String now() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
	}
}
