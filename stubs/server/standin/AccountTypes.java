// Part of the server stand-in (for the app's CRM.ashx server): the account and settings request types
// (login, SMS codes, registration, profile, passwords, activation code, feedback, update check) and the main screen's
// start-up types (getconnectStatus, getShopRemark, getMyOffline, getShowDate).
package standin;

import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONObject;

final class AccountTypes {
	// updateUserInfo editType 0..7 -> account field
	private static final String[] EDIT_KEYS = {"AccountName", "AccountSex", "ProfessionalID", "AccountPhone",
			"AccountAddress", "AccountRemark", "AccountIconUrl", "AccountLocation"};
	// login copies these from the account's company
	private static final String[] COMPANY_KEYS = {"CompanyName", "PrintRise", "CompanyTel", "GpsDistance", "ServerAddress",
			"ConnectionString", "PicturesFolder"};

	static void register(Map<String, StandInServer.Handler> types, final Store s) {
		types.put("login", r -> {
			JSONObject a = s.accountByPhone(r.optString("phone"));
			if (a == null || !a.getString("passWord").equals(r.optString("passWord"))) return Reply.code(1);
			JSONObject o = new JSONObject(s.companyOf(a), COMPANY_KEYS)
					.put("resultCode", "0")
					.put("token", UUID.randomUUID().toString())
					.put("serviceToken", UUID.randomUUID().toString())
					.put("userInfo", Reply.user(a));
			if (a.has("Administer")) o.put("Administer", a.getString("Administer"));
			return o;
		});
		types.put("sendCode", r -> {
			if (s.accountByPhone(r.getString("phone")) != null) return Reply.code(9999);
			s.sendSms(r.getString("phone"));
			return Reply.ok();
		});
		types.put("resetCode", r -> {
			if (s.accountByPhone(r.getString("phone")) == null) return Reply.code(9999);
			s.sendSms(r.getString("phone"));
			return Reply.ok();
		});
		// the activation code is the company's licence check: this stand-in, like a licence server here, refuses every
		// code (2), after the SMS code's own check; accounts are put in place by the seed or StandInServer.putAccount
		types.put("setAccount", r -> Reply.code(s.smsOk(r.getString("phone"), r.optString("code")) ? 2 : 1));
		types.put("setUserInfo", r -> {
			JSONObject a = s.accounts.get(r.optString("userId"));
			if (a == null) return Reply.code(1);
			a.put("AccountName", r.getString("name")).put("ProfessionalID", Integer.parseInt(r.getString("pId")));
			return Reply.ok();
		});
		types.put("resetPassWord", r -> {
			JSONObject a = s.accountByPhone(r.getString("phone"));
			if (a == null || !s.smsOk(r.getString("phone"), r.optString("code"))) return Reply.code(1);
			a.put("passWord", r.getString("passWord"));
			return Reply.ok();
		});
		types.put("updatePassWord", r -> {
			JSONObject a = s.accounts.get(r.optString("userId"));
			if (a == null || !a.getString("passWord").equals(r.optString("oldPassWord"))) return Reply.code(1);
			a.put("passWord", r.getString("newPassWord"));
			return Reply.ok();
		});
		types.put("updateUserInfo", r -> {
			JSONObject a = s.accounts.get(r.optString("userId"));
			int t = Integer.parseInt(r.getString("editType"));
			if (a == null || t < 0 || t >= EDIT_KEYS.length) return Reply.code(1);
			String p = r.optString("parameter");
			a.put(EDIT_KEYS[t], t == 1 || t == 2 ? (Object) Integer.parseInt(p) : p);
			return Reply.ok();
		});
		types.put("resetActiveCode", r -> {
			JSONObject a = s.accountByPhone(r.getString("phone"));
			if (a == null || !s.smsOk(r.getString("phone"), r.optString("code"))) return Reply.code(1);
			return Reply.code(2); // every activation code is refused, as setAccount does
		});
		types.put("setFeedBack", r -> {
			s.feedback.add(r.optString("userId") + ": " + r.optString("ContentFeedback"));
			return Reply.ok();
		});
		// the newest build that the test published (StandInServer.offerUpdate) and that is newer than the app's
		types.put("checkUpdate", r -> {
			JSONObject u = null;
			for (JSONObject o : s.table("updates")) {
				if (newer(o.getString("version"), u == null ? r.optString("version") : u.getString("version"))) u = o;
			}
			return u == null ? Reply.ok().put("NeedUpdate", 0).put("Desc", "").put("UpdateUrl", "")
					: Reply.ok().put("NeedUpdate", 1).put("Desc", u.getString("desc")).put("UpdateUrl", u.getString("url"));
		});
		// company settings (seed) and the account's rights
		types.put("getconnectStatus", r -> {
			JSONObject a = s.accounts.get(r.optString("userId"));
			if (a == null) return Reply.code(1);
			JSONObject o = Reply.ok().put("ConnectStatus",
					a.optString("ConnectStatus", s.companyOf(a).getString("ConnectStatus")));
			return a.has("Administer") ? o.put("Jurisdiction", a.getString("Administer")) : o;
		});
		types.put("getShowDate", r -> {
			JSONObject a = s.accounts.get(r.optString("userId"));
			return a == null ? Reply.code(1) : Reply.ok().put("Days", s.companyOf(a).getString("ShowDays"));
		});
		types.put("getMyOffline", r -> {
			JSONArray list = new JSONArray();
			for (String m : s.takeOffline(r.getString("userId"))) list.put(new JSONObject().put("OfflineMessagesContent", m));
			return Reply.ok().put("OfflineList", list);
		});
	}

	/** Whether dotted version a is above b ("1.10" > "1.9"; a missing version is the lowest). */
	static boolean newer(String a, String b) {
		String[] x = a.split("\\."), y = b.isEmpty() ? new String[0] : b.split("\\.");
		for (int i = 0; i < Math.max(x.length, y.length); i++) {
			int d = (i < x.length ? Integer.parseInt(x[i]) : 0) - (i < y.length ? Integer.parseInt(y[i]) : 0);
			if (d != 0) return d > 0;
		}
		return false;
	}
}
