// Part of the server stand-in (for the app's CRM.ashx server): the team request types (teams and members, notices,
// team sales and targets). Teams live in Store.teams (members = uids, creator first), which the IM part fans type 2
// out to; notices in table "notices". Sales read table "orders" (AccountID, SaleRoom, SaleDate) and targets table
// "targets" (accountId, data, targetAmount, targetId, teamId), as the order and target types store them.
package standin;

import java.math.BigDecimal;
import java.util.Collections;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

final class TeamTypes {
	private static final String[] TEAM_KEYS = {"TeamID", "TeamName", "CreateTime", "AccountID"};
	private static final String[] NOTICE_KEYS = {"NoticeID", "NoticeContent", "CreateTime", "NoticeType", "AccountID"};

	static void register(Map<String, StandInServer.Handler> types, final Store s) {
		types.put("createTeam", r -> {
			String uid = r.getString("userId");
			if (createdBy(s, uid) != null || r.optString("TeamName").trim().isEmpty()) return Reply.code(1);
			String id = s.newId();
			s.teams.put(id, new JSONObject().put("TeamID", id).put("TeamName", r.getString("TeamName"))
					.put("CreateTime", Reply.now()).put("AccountID", uid).put("members", new JSONArray().put(uid)));
			return Reply.ok().put("teamID", id);
		});
		// 1 = no such team, 2 = already a member
		types.put("joinTeam", r -> {
			JSONObject t = s.teams.get(r.optString("teamID"));
			String uid = r.getString("memberId");
			if (t == null) return Reply.code(1);
			if (s.members(2, t.getString("TeamID")).contains(uid)) return Reply.code(2);
			t.getJSONArray("members").put(uid);
			return Reply.ok();
		});
		types.put("getTeam", r -> {
			JSONArray list = teamsOf(s, r.getString("memberId"));
			return list.length() == 0 ? Reply.code(1) : Reply.ok().put("teamList", list);
		});
		types.put("getTeamMember", r -> {
			if (!s.teams.containsKey(r.optString("teamID"))) return Reply.code(1);
			JSONArray list = new JSONArray();
			for (String uid : s.members(2, r.getString("teamID"))) list.put(Reply.user(s.accounts.get(uid)));
			return Reply.ok().put("membersList", list);
		});
		types.put("getTeamStoresCount", r -> {
			List<String> members = s.members(2, r.optString("teamId"));
			int n = 0;
			for (JSONObject shop : s.table("shops")) if (members.contains(shop.optString("AccountID"))) n++;
			return Reply.ok().put("count", String.valueOf(n));
		});
		types.put("getMyteam", r -> {
			JSONObject t = createdBy(s, r.getString("memberId"));
			return Reply.ok().put("userId", r.getString("memberId")).put("InformationList", t == null ? "" : t.getString("TeamID"));
		});
		// notices: posted by the team's creator, listed by the creator's uid
		types.put("setNotice", r -> {
			JSONObject t = s.teams.get(r.optString("TeamID"));
			if (t == null || !t.getString("AccountID").equals(r.optString("userId"))) return Reply.code(1);
			JSONObject n = new JSONObject().put("NoticeID", s.newId()).put("NoticeContent", r.getString("NoticeContent"))
					.put("CreateTime", Reply.now()).put("NoticeType", r.get("NoticeType").toString())
					.put("AccountID", r.getString("userId")).put("TeamID", t.getString("TeamID"));
			s.table("notices").add(n);
			return Reply.ok().put("Date", new JSONObject(n, NOTICE_KEYS));
		});
		types.put("getNotice", r -> {
			JSONObject t = createdBy(s, r.optString("memberId"));
			JSONArray list = new JSONArray();
			List<JSONObject> notices = s.table("notices");
			for (int i = notices.size() - 1; t != null && i >= 0; i--) {
				if (notices.get(i).getString("TeamID").equals(t.getString("TeamID")))
					list.put(new JSONObject(notices.get(i), NOTICE_KEYS));
			}
			return list.length() == 0 ? Reply.code(1) : Reply.ok().put("noticeList", list);
		});
		types.put("deleteNotice", r -> {
			for (Iterator<JSONObject> it = s.table("notices").iterator(); it.hasNext();) {
				JSONObject n = it.next();
				if (n.getString("NoticeID").equals(r.optString("NoticeID")) && n.getString("AccountID").equals(r.optString("userId"))) {
					it.remove();
					return Reply.ok();
				}
			}
			return Reply.code(1);
		});
		// sales of a day (selectType 0, yyyy-MM-dd) or month (1, yyyy-MM); the reply echoes memberId as userId
		types.put("getTeamUserOrder", r -> Reply.ok().put("userId", r.getString("memberId"))
				.put("OrderList", sales(s, Collections.singletonList(r.getString("memberId")), r.getString("date"))));
		types.put("getMyTeamOrder", r -> Reply.ok().put("userId", r.getString("memberId"))
				.put("OrderList", sales(s, s.members(2, r.optString("TeamID")), r.getString("date"))));
		types.put("getMyTarget", r -> {
			for (JSONObject t : s.table("targets")) {
				if (t.optString("accountId").equals(r.getString("memberId")) && t.optString("data").equals(r.optString("Data")))
					return Reply.ok().put("TargetAmount", new JSONObject().put("AccountID", t.getString("accountId"))
							.put("TeamID", t.optString("teamId")).put("Data", t.getString("data"))
							.put("TargetAmount", t.getString("targetAmount")).put("TargetID", t.optString("targetId")));
			}
			return Reply.code(1);
		});
	}

	private static JSONObject createdBy(Store s, String uid) throws Exception {
		for (JSONObject t : s.teams.values()) if (t.getString("AccountID").equals(uid)) return t;
		return null;
	}

	/** The teams uid created or joined, in the shape of getTeam's and getMessage's teamList. */
	private static JSONArray teamsOf(Store s, String uid) throws Exception {
		JSONArray list = new JSONArray();
		for (JSONObject t : s.teams.values()) {
			List<String> members = s.members(2, t.getString("TeamID"));
			if (members.contains(uid)) list.put(new JSONObject(t, TEAM_KEYS).put("count", String.valueOf(members.size())));
		}
		return list;
	}

	private static String sales(Store s, List<String> uids, String date) throws Exception {
		BigDecimal sum = BigDecimal.ZERO;
		for (JSONObject o : s.table("orders")) {
			if (uids.contains(o.optString("AccountID")) && o.optString("SaleDate").replace('/', '-').startsWith(date))
				sum = sum.add(new BigDecimal(o.optString("SaleRoom", "0")));
		}
		return sum.setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString();
	}

}
