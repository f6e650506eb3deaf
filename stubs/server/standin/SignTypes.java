// Part of the server stand-in (for the app's CRM.ashx server): the sign-in area's request types (signs and visits,
// visit counts, work plans, sales targets, the shops' photo walls, the sales series), each reply computed from the
// tables "signs", "schedulings", "targets", "dailyShows" and what other areas keep in "shops" and "orders".
// getStore and getOrderDate (the shop list and the calendar's marks) are answered by CustomerTypes and OrderTypes.
package standin;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import org.json.JSONArray;
import org.json.JSONObject;

final class SignTypes {
	private static final String[] SIGN_KEYS = {"SignID", "ShopID", "SignType", "CreateTime"};
	private static final String[] MEMBER_SIGN_KEYS = {"AccountID", "ShopID", "SignType", "longitude", "latitude",
			"CreateTime", "Pic"};
	private static final String[] PLAN_EDIT_KEYS = {"Summary", "SchedulingPic", "SummaryPic", "SchedulingContent",
			"IsWarn"};
	private static final String[] DAILY_KEYS = {"AccountID", "DailyShowID", "ShopID", "Pic", "CreateTime"};

	static void register(Map<String, StandInServer.Handler> types, final Store s) {
		types.put("setSign", r -> {
			String user = r.getString("userId"), shop = r.getString("ShopID"), type = r.getString("SignType");
			String today = day(Reply.now());
			// a shop is signed once a day (type 3 = visit at a place, any number)
			for (JSONObject o : s.table("signs")) {
				if (!"3".equals(type) && o.getString("AccountID").equals(user) && o.getString("ShopID").equals(shop)
						&& !"3".equals(o.getString("SignType")) && day(o.getString("CreateTime")).equals(today))
					return Reply.code(6);
			}
			s.table("signs").add(new JSONObject().put("SignID", s.newId()).put("AccountID", user).put("ShopID", shop)
					.put("SignType", type).put("longitude", Double.parseDouble(r.getString("longitude")))
					.put("latitude", Double.parseDouble(r.getString("latitude"))).put("Pic", r.optString("Pic"))
					.put("CreateTime", Reply.now()));
			return Reply.ok();
		});
		types.put("getMySign", r -> {
			JSONArray list = new JSONArray();
			for (JSONObject o : signs(s, r.getString("memberId"), r.getString("date").replace('-', '/')))
				list.put(new JSONObject(o, SIGN_KEYS));
			return Reply.ok().put("signList", list);
		});
		types.put("selectSign", r -> {
			JSONArray list = new JSONArray();
			for (JSONObject o : signs(s, r.getString("memberId"), r.getString("date").replace('-', '/'))) {
				JSONObject shop = find(s.table("shops"), "ShopID", o.getString("ShopID"));
				list.put(new JSONObject(o, MEMBER_SIGN_KEYS).put("ShopTitle", shop == null ? "" : shop.getString("ShopTitle")));
			}
			return Reply.ok().put("signList", list);
		});
		types.put("getRegistration", r -> {
			String member = r.getString("memberId");
			String today = day(Reply.now()), yesterday = day(shift(-1));
			return Reply.ok().put("Today", String.valueOf(signs(s, member, today).size()))
					.put("Yesterday", String.valueOf(signs(s, member, yesterday).size()))
					.put("TodaySale", String.valueOf(sales(s, member, today)))
					.put("YesterdaySale", String.valueOf(sales(s, member, yesterday)))
					.put("Total", String.valueOf(shops(s, member).size()));
		});
		types.put("getCycleRegistrationCount", r -> {
			String member = r.getString("memberId");
			String from = r.getString("startTime").replace('-', '/'), to = r.getString("endTime").replace('-', '/');
			Set<String> visited = new LinkedHashSet<String>();
			for (JSONObject o : signs(s, member, "")) {
				String d = day(o.getString("CreateTime"));
				if (!"0".equals(o.getString("ShopID")) && d.compareTo(from) >= 0 && d.compareTo(to) <= 0)
					visited.add(o.getString("ShopID"));
			}
			return Reply.ok().put("Total", String.valueOf(shops(s, member).size()))
					.put("RegistrationCount", String.valueOf(visited.size()));
		});
		types.put("getDayCount", r -> {
			String member = r.getString("menberId"), today = day(Reply.now());
			Set<String> numbers = new LinkedHashSet<String>();
			for (JSONObject o : orders(s, member, today)) numbers.add(o.optString("OrderNumber"));
			int shows = 0;
			for (JSONObject o : s.table("dailyShows"))
				if (o.getString("AccountID").equals(member) && o.getString("CreateTime").startsWith(today)) shows++;
			return Reply.ok().put("orderCount", String.valueOf(numbers.size()))
					.put("coustomerCount", String.valueOf(shops(s, member).size()))
					.put("signCount", String.valueOf(signs(s, member, today).size()))
					.put("dailyShowCount", String.valueOf(shows));
		});
		types.put("getMyScheduling", r -> {
			JSONArray list = new JSONArray();
			for (JSONObject o : s.table("schedulings"))
				if (o.getString("AccountID").equals(r.getString("memberId"))) list.put(o);
			return Reply.ok().put("schedulingList", list);
		});
		types.put("setScheduling", r -> {
			s.table("schedulings").add(new JSONObject().put("SchedulingID", s.newId()).put("AccountID", r.getString("userId"))
					.put("SchedulingContent", r.getString("SchedulingContent"))
					.put("SchedulingTime", r.getString("SchedulingTime").replace('-', '/'))
					.put("WarnDate", r.getString("WarnDate").replace('-', '/')).put("IsWarn", r.getString("IsWarn"))
					.put("Summary", r.optString("Summary")).put("SchedulingPic", r.optString("SchedulingPic"))
					.put("SummaryPic", ""));
			return Reply.ok();
		});
		types.put("setWorkLog", r -> {
			JSONObject o = find(s.table("schedulings"), "SchedulingID", r.getString("SchedulingID"));
			if (o == null || !o.getString("AccountID").equals(r.getString("userId"))) return Reply.code(1);
			for (String k : PLAN_EDIT_KEYS) o.put(k, r.optString(k));
			o.put("WarnDate", r.optString("WarnDate").replace('-', '/'));
			return Reply.ok();
		});
		types.put("setTarget", r -> {
			String member = r.getString("memberId"), team = r.getString("TeamID"), month = r.getString("Data");
			for (JSONObject o : s.table("targets")) {
				if (o.getString("accountId").equals(member) && o.getString("teamId").equals(team)
						&& o.getString("data").equals(month))
					return Reply.code(5).put("errorDesc", o.toString());
			}
			JSONObject t = new JSONObject().put("accountId", member).put("targetId", s.newId()).put("teamId", team)
					.put("targetAmount", r.getString("TargetAmount")).put("data", month);
			s.table("targets").add(t);
			return Reply.ok().put("errorDesc", t.toString());
		});
		types.put("changeTarget", r -> {
			JSONObject o = find(s.table("targets"), "targetId", r.getString("TargetID"));
			if (o == null) return Reply.code(1);
			o.put("targetAmount", r.getString("TargetAmount"));
			return Reply.ok();
		});
		types.put("deleteTargetAmount", r -> Reply.code(s.table("targets")
				.remove(find(s.table("targets"), "targetId", r.getString("targetId"))) ? 0 : 1));
		types.put("getTargetAmount", r -> {
			String member = r.getString("memberId");
			JSONArray list = new JSONArray();
			for (JSONObject o : s.table("targets")) {
				if (o.getString("accountId").equals(member) && o.getString("teamId").equals(r.getString("teamId")))
					list.put(new JSONObject(o.toString()).put("sales", String.valueOf(sales(s, member, o.getString("data").replace('-', '/')))));
			}
			return Reply.ok().put("targetAmountList", list);
		});
		types.put("createDailyShow", r -> {
			// the picture must have been uploaded, by a known account, for a named shop
			if (!s.accounts.containsKey(r.optString("userId")) || r.optString("ShopID").isEmpty() || s.file(r.optString("rid")) == null)
				return Reply.code(1);
			String time = Reply.now();
			s.table("dailyShows").add(new JSONObject().put("DailyShowID", s.newId()).put("AccountID", r.getString("userId"))
					.put("ShopID", r.getString("ShopID")).put("Pic", r.getString("rid")).put("CreateTime", time));
			JSONObject shop = find(s.table("shops"), "ShopID", r.getString("ShopID"));
			if (shop != null) shop.put("DailyShowCount", String.valueOf(shop.optInt("DailyShowCount") + 1)).put("DailyShowTime", time);
			return Reply.ok();
		});
		types.put("getDailyShow", r -> {
			// the shop's pictures of its latest day up to the date, and of the day before that
			String until = r.getString("date").replace('-', '/');
			TreeSet<String> days = new TreeSet<String>();
			for (JSONObject o : s.table("dailyShows")) {
				String d = day(o.getString("CreateTime"));
				if (o.getString("ShopID").equals(r.getString("ShopID")) && d.compareTo(until) <= 0) days.add(d);
			}
			if (days.isEmpty()) return Reply.code(2);
			JSONArray latest = dailyShows(s, r.getString("ShopID"), days.pollLast());
			return Reply.ok().put("DailyShowList", latest)
					.put("DailyShowList1", days.isEmpty() ? "0" : dailyShows(s, r.getString("ShopID"), days.last()));
		});
		types.put("deleteDailyShow", r -> Reply.code(s.table("dailyShows")
				.remove(find(s.table("dailyShows"), "DailyShowID", r.getString("DailyShowID"))) ? 0 : 1));
		types.put("getSale", r -> {
			// one point per day of the month (per month of the year) up to today; none for the future
			String member = r.getString("memberId"), date = r.getString("date");
			boolean byMonth = "1".equals(r.getString("selectType"));
			Calendar c = Calendar.getInstance();
			c.clear();
			c.set(Integer.parseInt(date.substring(0, 4)), byMonth ? Integer.parseInt(date.substring(5, 7)) - 1 : 0, 1);
			int field = byMonth ? Calendar.DATE : Calendar.MONTH, end = c.getActualMaximum(field);
			JSONArray list = new JSONArray();
			for (int i = c.getActualMinimum(field); i <= end && !c.getTime().after(new Date()); i++) {
				String label = new SimpleDateFormat(byMonth ? "yyyy-MM-dd" : "yyyy-MM").format(c.getTime());
				list.put(new JSONObject().put("CountDate", label).put("Sale", String.valueOf(sales(s, member, label.replace('-', '/')))));
				c.add(field, 1);
			}
			return Reply.ok().put("saleList", list);
		});
	}


	private static String shift(int days) {
		Calendar c = Calendar.getInstance();
		c.add(Calendar.DATE, days);
		return new SimpleDateFormat("yyyy/MM/dd HH:mm:ss").format(c.getTime());
	}

	private static String day(String time) {
		return time.substring(0, 10);
	}

	static JSONObject find(List<JSONObject> table, String key, String value) {
		for (JSONObject o : table) {
			if (o.optString(key).equals(value)) return o;
		}
		return null;
	}

	/** A member's signs whose time starts with the prefix ("yyyy/MM/dd", "yyyy/MM" or ""). */
	private static List<JSONObject> signs(Store s, String member, String prefix) throws Exception {
		List<JSONObject> r = new ArrayList<JSONObject>();
		for (JSONObject o : s.table("signs"))
			if (o.getString("AccountID").equals(member) && o.getString("CreateTime").startsWith(prefix)) r.add(o);
		return r;
	}

	private static List<JSONObject> shops(Store s, String member) {
		List<JSONObject> r = new ArrayList<JSONObject>();
		for (JSONObject o : s.table("shops")) if (o.optString("AccountID").equals(member)) r.add(o);
		return r;
	}

	/** A member's order lines (as the orders area keeps them: AccountID, SaleDate, SaleRoom) of a day or month prefix. */
	private static List<JSONObject> orders(Store s, String member, String prefix) {
		List<JSONObject> r = new ArrayList<JSONObject>();
		for (JSONObject o : s.table("orders"))
			if (o.optString("AccountID").equals(member) && o.optString("SaleDate").startsWith(prefix)) r.add(o);
		return r;
	}

	private static double sales(Store s, String member, String prefix) {
		double sum = 0;
		for (JSONObject o : orders(s, member, prefix)) sum += o.optDouble("SaleRoom", 0);
		return sum;
	}

	private static JSONArray dailyShows(Store s, String shop, String day) throws Exception {
		JSONArray a = new JSONArray();
		for (JSONObject o : s.table("dailyShows"))
			if (o.optString("ShopID").equals(shop) && o.optString("CreateTime").startsWith(day)) a.put(new JSONObject(o, DAILY_KEYS));
		return a;
	}
}
