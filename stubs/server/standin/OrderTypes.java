// Part of the server stand-in (for the app's CRM.ashx server): the order, return, product, stock and sales-query request
// types. Order lines (table "orders") and documents (table "orderDocs": Remark, sales, Discount per OrderNumber) are what
// setOrder/chargeBack stored; stock is the account's "stock" object (ProductID -> count), stock checking its "ConnectStatus".
package standin;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

final class OrderTypes {
	private static final String[] LINE_KEYS = {"ProductID", "SaleRoom", "ReturnSaleRoom", "SalePrice", "SaleCount",
			"ReturnCount", "IsCredit", "ProductBarcode", "Discount", "DiscountType", "TeamID", "ShopID"};

	static void register(Map<String, StandInServer.Handler> types, final Store s) {
		final List<JSONObject> orders = s.table("orders"), docs = s.table("orderDocs");
		types.put("setOrder", r -> {
			JSONArray in = new JSONArray(r.getString("orderList"));
			JSONObject stock = "1".equals(r.optString("stock")) ? stockOf(s, r.getString("userId")) : null;
			if (stock != null) {
				Map<String, Integer> want = new LinkedHashMap<String, Integer>();
				for (int i = 0; i < in.length(); i++) {
					String id = in.getJSONObject(i).getString("ProductID");
					want.put(id, (want.containsKey(id) ? want.get(id) : 0) + count(in.getJSONObject(i).getString("SaleCount")));
				}
				StringBuilder shortOf = new StringBuilder();
				for (Map.Entry<String, Integer> e : want.entrySet()) {
					if (stock.optInt(e.getKey()) < e.getValue())
						shortOf.append(shortOf.length() == 0 ? "" : "_").append(product(s, e.getKey()).getString("productName"));
				}
				if (shortOf.length() > 0) return Reply.code(3).put("errorDesc", shortOf.toString());
				for (Map.Entry<String, Integer> e : want.entrySet()) stock.put(e.getKey(), stock.optInt(e.getKey()) - e.getValue());
			}
			String number = store(s, r.getString("userId"), in, null);
			docs.add(new JSONObject().put("OrderNumber", number).put("Remark", r.optString("Remark"))
					.put("sales", r.optString("Sales")).put("Discount", r.optString("Discount", "1")));
			return Reply.ok().put("OrderNumber", number);
		});
		types.put("chargeBack", r -> {
			String list = r.getString("orderList");
			for (JSONObject d : docs) { // the same return sent again
				if (list.equals(d.optString("chargeBack"))) return Reply.code(1);
			}
			String number = store(s, r.getString("userId"), new JSONArray(list), null);
			docs.add(new JSONObject().put("OrderNumber", number).put("Remark", r.optString("Remark")).put("sales", "0")
					.put("Discount", "1").put("chargeBack", list));
			return Reply.ok().put("OrderNumber", number);
		});
		types.put("getOrderByOrderNumber", r -> {
			JSONArray a = new JSONArray();
			for (JSONObject o : orders) if (o.getString("OrderNumber").equals(r.getString("orderNumber"))) a.put(o);
			return Reply.ok().put("orderList", a);
		});
		types.put("selectOrder", r -> {
			JSONArray a = new JSONArray();
			for (JSONObject o : lines(orders, r.getString("memberId"), r.getString("date"), "-1")) a.put(o);
			return Reply.ok().put("OrderList", a);
		});
		types.put("getOrderAmount", r -> {
			String cash = "0", credit = "0";
			Map<String, JSONObject> byShop = new LinkedHashMap<String, JSONObject>();
			for (JSONObject o : lines(orders, r.getString("memberId"), r.getString("date"), "-1")) {
				if ("1".equals(o.optString("IsCredit"))) credit = add(credit, o.getString("SaleRoom"));
				else cash = add(cash, o.getString("SaleRoom"));
				JSONObject t = byShop.get(o.getString("ShopID"));
				if (t == null) byShop.put(o.getString("ShopID"), t = new JSONObject().put("ShopID", o.getString("ShopID"))
						.put("ShopTitle", o.getString("ShopTitle")).put("sales", "0").put("ReturnSaleRoom", "0"));
				t.put("sales", add(t.getString("sales"), o.getString("SaleRoom")));
				t.put("ReturnSaleRoom", add(t.getString("ReturnSaleRoom"), o.getString("ReturnSaleRoom")));
			}
			return Reply.ok().put("cashList", cash).put("creditList", credit).put("amountList", new JSONArray(byShop.values()));
		});
		types.put("getRealPrice", r -> {
			String sum = null;
			List<String> seen = new ArrayList<String>();
			for (JSONObject o : lines(orders, r.getString("memberId"), r.getString("createTime"), r.getString("shopId"))) {
				JSONObject d = doc(docs, o.getString("OrderNumber"));
				if (seen.contains(d.getString("OrderNumber")) || d.has("chargeBack")) continue;
				seen.add(d.getString("OrderNumber"));
				sum = add(sum == null ? "0" : sum, d.getString("sales"));
			}
			return sum == null ? Reply.code(44) : Reply.ok().put("sales", sum);
		});
		types.put("getOrderDate", r -> {
			JSONArray days = new JSONArray(), signs = new JSONArray();
			for (JSONObject o : lines(orders, r.getString("memberId"), r.getString("data"), r.getString("shopId")))
				days.put(new JSONObject().put("SaleDate", o.getString("SaleDate")));
			String month = r.getString("data").replace('-', '/');
			for (JSONObject g : s.table("signs")) {
				if (g.optString("AccountID").equals(r.getString("memberId")) && g.optString("CreateTime").startsWith(month))
					signs.put(new JSONObject().put("CreateTime", g.getString("CreateTime")));
			}
			return Reply.ok().put("DateTime", days).put("SignCount", signs);
		});
		types.put("getOrderRemark", r -> {
			JSONObject d = doc(docs, r.getString("OrderNumber"));
			return d == null ? Reply.code(2) : Reply.ok().put("remark", new JSONObject(d, new String[] {"Remark", "sales", "Discount"}));
		});
		StandInServer.Handler remark = r -> {
			JSONObject d = doc(docs, r.getString("OrderNumber"));
			if (d == null) return Reply.code(2);
			d.put("Remark", r.getString("Remark"));
			return Reply.ok();
		};
		types.put("setOrderRemark", remark);
		types.put("changeOrderRemark", remark);
		types.put("updateorderSales", r -> {
			JSONObject d = doc(docs, r.getString("OrderNumber"));
			if (d == null) return Reply.code(2);
			d.put("sales", r.getString("sales"));
			return Reply.ok();
		});
		types.put("UpdatePrintStatus", r -> {
			JSONObject d = doc(docs, r.getString("OrderNumber"));
			if (d == null) return Reply.code(2);
			d.put("printed", true);
			return Reply.ok();
		});
		types.put("changeOrder", r -> {
			JSONObject o = line(orders, r.getString("OrderId"));
			if (o == null) return Reply.code(2);
			o.put("SaleCount", r.getString("SaleCount")).put("SaleRoom", r.getString("sales"));
			return Reply.ok();
		});
		types.put("changeNewOrder", r -> {
			JSONArray a = new JSONArray(r.getString("orderId"));
			JSONObject stock = stockOf(s, r.getString("userId"));
			for (int i = 0; i < a.length(); i++) {
				JSONObject c = a.getJSONObject(i), o = line(orders, c.getString("orderId"));
				if (o == null) return Reply.code(2);
				if (count(r.getString("SaleCount")) == 0) orders.remove(o);
				else o.put("SaleCount", r.getString("SaleCount")).put("SaleRoom", r.getString("sales"));
				String id = c.optString("ProductId", o.getString("ProductID"));
				if (stock != null) stock.put(id, stock.optInt(id) + count(c.getString("Count")));
			}
			return Reply.ok();
		});
		types.put("changeReturnRoom", r -> {
			JSONObject o = line(orders, r.getString("orderId"));
			if (o == null) return Reply.code(2);
			o.put("ReturnSaleRoom", r.getString("ReturnSaleRoom")).put("ReturnCount", r.getString("ReturnCount"));
			return Reply.ok();
		});
		types.put("deleteOrder", r -> {
			for (String id : r.getString("orderId").split("_")) if (line(orders, id) == null) return Reply.code(2);
			for (String id : r.getString("orderId").split("_")) orders.remove(line(orders, id));
			return Reply.ok();
		});
		types.put("deleteNewOrder", r -> {
			JSONArray a = new JSONArray(r.getString("orderId"));
			JSONObject stock = stockOf(s, r.getString("userId"));
			for (int i = 0; i < a.length(); i++) if (line(orders, a.getJSONObject(i).getString("orderId")) == null) return Reply.code(2);
			for (int i = 0; i < a.length(); i++) {
				JSONObject c = a.getJSONObject(i), o = line(orders, c.getString("orderId"));
				orders.remove(o);
				if (stock != null) stock.put(o.getString("ProductID"), stock.optInt(o.getString("ProductID")) + count(c.getString("Count")));
			}
			return Reply.ok();
		});
		types.put("deleteOrderNumber", r -> {
			boolean found = false;
			for (Iterator<JSONObject> i = orders.iterator(); i.hasNext();) {
				if (i.next().getString("OrderNumber").equals(r.getString("OrderNumber"))) {
					i.remove();
					found = true;
				}
			}
			return Reply.code(found ? 0 : 2);
		});

		types.put("getProductStock", r -> {
			JSONObject stock = stockOf(s, r.getString("userId"));
			if (stock == null) return Reply.code(2);
			JSONArray a = new JSONArray();
			for (Iterator<String> i = stock.keys(); i.hasNext();) {
				String id = i.next();
				a.put(new JSONObject().put("ProductID", id).put("ProductName", product(s, id).getString("productName"))
						.put("ProductCount", String.valueOf(stock.getInt(id))));
			}
			return Reply.ok().put("ProductStock", a);
		});
		// the key says barcode, but every caller sends a product id
		types.put("selectProductStock", r -> {
			JSONObject stock = stockOf(s, r.getString("userId"));
			return stock == null ? Reply.code(2) : Reply.ok().put("Count", String.valueOf(stock.optInt(r.getString("ProductBarcode"))));
		});

		types.put("getMyTeamProductOrder", r -> {
			JSONArray a = byProduct(s, lines(orders, r.getString("memberId"), r.getString("date"), "-1"), "-1", "countd");
			return a.length() == 0 ? Reply.code(1) : Reply.ok().put("OrderList", a);
		});
		StandInServer.Handler byProduct = r -> {
			String shop = r.getString("ShopID");
			JSONArray a = byProduct(s, lines(orders, r.getString("memberId"), r.getString("date"), "0".equals(shop) ? "-1" : shop),
					r.getString("ProductID"), "sale");
			return a.length() == 0 ? Reply.code(1) : Reply.ok().put("productList", a);
		};
		types.put("getOrderByuserPro", byProduct);
		types.put("getMyorderbyProduct", byProduct);
	}

	/** Stores the lines of a new document and returns its OrderNumber. */
	/** Stores a document's lines under its number (a new one when null); returns the number. */
	static String store(Store s, String uid, JSONArray in, String number) throws Exception {
		List<JSONObject> orders = s.table("orders"), shops = s.table("shops");
		Date now = new Date();
		if (number == null) number = new SimpleDateFormat("yyyyMMddHHmmss").format(now) + s.newId();
		for (int i = 0; i < in.length(); i++) {
			JSONObject l = new JSONObject(in.getJSONObject(i), LINE_KEYS), shop = null;
			for (JSONObject o : shops) if (o.getString("ShopID").equals(l.optString("ShopID"))) shop = o;
			orders.add(l.put("AccountID", uid).put("OrderId", s.newId()).put("OrderNumber", number)
					.put("ShopTitle", shop == null ? "" : shop.getString("ShopTitle"))
					.put("ProductName", product(s, l.getString("ProductID")).getString("productName"))
					.put("SaleDate", new SimpleDateFormat("yyyy/MM/dd HH:mm:ss").format(now))
					.put("ReturnCount", l.optString("ReturnCount", "0")).put("TeamID", l.optString("TeamID", "0")));
		}
		return number;
	}

	/** A member's lines on a day ("yyyy-MM-dd") or in a month ("yyyy-MM"), of one shop or all ("-1"). */
	private static List<JSONObject> lines(List<JSONObject> orders, String uid, String date, String shop) {
		List<JSONObject> r = new ArrayList<JSONObject>();
		String prefix = date.replace('-', '/');
		for (JSONObject o : orders) {
			if (o.optString("AccountID").equals(uid) && o.optString("SaleDate").startsWith(prefix)
					&& ("-1".equals(shop) || o.optString("ShopID").equals(shop))) r.add(o);
		}
		return r;
	}

	/** Per-product sums (money under moneyKey, SaleCount) of the sale lines, of one product or all ("-1"). */
	private static JSONArray byProduct(Store s, List<JSONObject> lines, String productId, String moneyKey) throws Exception {
		Map<String, JSONObject> m = new LinkedHashMap<String, JSONObject>();
		for (JSONObject o : lines) {
			String id = o.getString("ProductID");
			if (!"-1".equals(productId) && !id.equals(productId) || count(o.getString("SaleCount")) == 0) continue;
			JSONObject t = m.get(id);
			if (t == null) m.put(id, t = new JSONObject().put("ProductID", id).put("ProductName", o.getString("ProductName"))
					.put(moneyKey, "0").put("SaleCount", "0"));
			t.put(moneyKey, add(t.getString(moneyKey), o.getString("SaleRoom")));
			t.put("SaleCount", String.valueOf(count(t.getString("SaleCount")) + count(o.getString("SaleCount"))));
		}
		return new JSONArray(m.values());
	}

	private static JSONObject stockOf(Store s, String uid) throws Exception {
		JSONObject a = s.accounts.get(uid); // stock checking: the account's own ConnectStatus over its company's (getconnectStatus)
		return a == null || !"1".equals(a.optString("ConnectStatus", s.companyOf(a).getString("ConnectStatus")))
				? null : a.optJSONObject("stock");
	}

	private static JSONObject product(Store s, String id) throws Exception {
		for (int i = 0; i < s.products.length(); i++) {
			if (s.products.getJSONObject(i).getString("productId").equals(id)) return s.products.getJSONObject(i);
		}
		return new JSONObject().put("productName", "");
	}

	private static JSONObject line(List<JSONObject> orders, String orderId) {
		for (JSONObject o : orders) if (o.optString("OrderId").equals(orderId)) return o;
		return null;
	}

	private static JSONObject doc(List<JSONObject> docs, String number) {
		for (JSONObject d : docs) if (d.optString("OrderNumber").equals(number)) return d;
		return null;
	}

	private static int count(String n) {
		return n == null || n.trim().isEmpty() ? 0 : Integer.parseInt(n.trim());
	}

	private static String add(String a, String b) {
		return new java.math.BigDecimal(a).add(new java.math.BigDecimal(b == null || b.isEmpty() ? "0" : b)).toPlainString();
	}
}
