// Part of the server stand-in (for the app's CRM.ashx server): the IM request types (friends, groups, user look-ups,
// the plaza). Friendships live in table "friends" ({a, b}), topics in "topics", replies in "replies"; groups in s.groups.
package standin;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

final class ImTypes {
	private static final String[] GROUP_KEYS = {"CrowdID", "AccountID", "CrowdName", "ProfessionID", "CrowdDescription",
			"CrowdIcon"};
	// updateGroupInfo editType 0..2 -> group field
	private static final String[] GROUP_EDIT = {"CrowdIcon", "CrowdName", "CrowdDescription"};

	static void register(Map<String, StandInServer.Handler> types, final Store s) {
		types.put("getMessage", r -> {
			String me = r.getString("userId");
			JSONArray teams = new JSONArray();
			for (JSONObject t : s.teams.values()) {
				if (has(t.optJSONArray("members"), me)) teams.put(new JSONObject(t, new String[] {"TeamID", "TeamName",
						"CreateTime", "AccountID"}).put("count", String.valueOf(t.getJSONArray("members").length())));
			}
			return Reply.ok().put("friendsList", friends(s, me)).put("groupList", groups(s, me, null)).put("teamList", teams);
		});
		types.put("getMyFriend", r -> Reply.ok().put("friendsList", friends(s, r.getString("userId"))));
		types.put("getGroup", r -> Reply.ok().put("CrowdList", groups(s, r.getString("userId"), null)));
		types.put("getUserInfoByPhone", r -> user(s.accountByPhone(r.getString("phone"))));
		types.put("getUserInfoByUserId", r -> user(s.accounts.get(r.getString("fromuserId"))));
		types.put("addFriend", r -> {
			String a = r.getString("userId"), b = r.getString("friendsID");
			if (friendship(s, a, b) != null || !s.accounts.containsKey(b)) return Reply.code(1);
			s.table("friends").add(new JSONObject().put("a", a).put("b", b));
			return Reply.ok();
		});
		types.put("deletFriend", r -> Reply.code(s.table("friends").remove(friendship(s, r.getString("userId"),
				r.getString("friendsID"))) ? 0 : 1));
		types.put("type_accept_friend_invite", r -> Reply.ok());
		types.put("type_group_request_accept", r -> Reply.ok());
		types.put("createGroup", r -> {
			String id = s.newId();
			s.groups.put(id, new JSONObject().put("CrowdID", id).put("AccountID", r.getString("userId"))
					.put("CrowdName", r.getString("CrowdName")).put("ProfessionID", r.getInt("ProfessionID"))
					.put("CrowdDescription", r.optString("CrowdDescription")).put("CrowdIcon", "")
					.put("members", new JSONArray().put(r.getString("userId"))));
			return Reply.ok();
		});
		types.put("searchGroup", r -> {
			JSONArray found = groups(s, null, r.getString("groupName"));
			return found.length() == 0 ? Reply.code(1) : Reply.ok().put("groupList", found);
		});
		types.put("getGroupMembers", r -> {
			JSONObject g = s.groups.get(r.getString("CrowdID"));
			if (g == null) return Reply.code(1);
			JSONArray list = new JSONArray();
			for (String uid : s.members(1, g.getString("CrowdID"))) list.put(Reply.user(s.accounts.get(uid)));
			return Reply.ok().put("membersList", list);
		});
		// type 3 accepted by the invitee (memberId = userId) or type 12 accepted by the creator (memberId = asker)
		types.put("joinGroup", r -> {
			JSONObject g = s.groups.get(r.getString("CrowdID"));
			String member = r.getString("memberId");
			if (g == null || has(g.getJSONArray("members"), member)) return Reply.code(1);
			g.getJSONArray("members").put(member);
			return Reply.ok();
		});
		types.put("quitGroup", r -> Reply.code(removeMember(s, r.getString("CrowdID"), r.getString("userId")) ? 0 : 1));
		types.put("kickFromGroup", r -> {
			JSONObject g = s.groups.get(r.getString("CrowdID"));
			boolean ok = g != null && g.getString("AccountID").equals(r.getString("userId"))
					&& removeMember(s, r.getString("CrowdID"), r.getString("kickuserId"));
			return Reply.code(ok ? 0 : 1);
		});
		types.put("killGroup", r -> {
			JSONObject g = s.groups.get(r.getString("CrowdID"));
			if (g == null || !g.getString("AccountID").equals(r.getString("userId"))) return Reply.code(1);
			s.groups.remove(r.getString("CrowdID"));
			return Reply.ok();
		});
		types.put("updateGroupInfo", r -> {
			JSONObject g = s.groups.get(r.getString("CrowdID"));
			int t = Integer.parseInt(r.getString("editType"));
			if (g == null || t < 0 || t >= GROUP_EDIT.length) return Reply.code(1);
			g.put(GROUP_EDIT[t], r.optString("parameter"));
			return Reply.ok();
		});
		// plaza: newest topic first, pages counted from 1
		types.put("postMessage", r -> {
			s.table("topics").add(0, new JSONObject().put("id", s.newId()).put("userId", r.getString("userId"))
					.put("createDate", now()).put("topicContent", r.getString("topicContent"))
					.put("anonymity", r.optString("anonymity", "0")).put("likes", new JSONArray()));
			return Reply.ok();
		});
		types.put("getHotTopic", r -> {
			List<JSONObject> all = s.table("topics");
			JSONArray page = new JSONArray();
			for (JSONObject t : page(all, r)) {
				JSONObject a = s.accounts.get(t.getString("userId"));
				page.put(new JSONObject(t, new String[] {"id", "userId", "createDate", "topicContent", "anonymity"})
						.put("accountName", a.optString("AccountName")).put("accountIconUrl", a.optString("AccountIconUrl"))
						.put("likeCount", String.valueOf(t.getJSONArray("likes").length()))
						.put("replyCount", String.valueOf(replies(s, t.getString("id")).size())));
			}
			return Reply.ok().put("count", String.valueOf(all.size())).put("topicList", page);
		});
		types.put("createTopicLike", r -> {
			JSONObject t = byId(s.table("topics"), r.getString("topicId"));
			if (t == null) return Reply.code(1);
			JSONArray likes = t.getJSONArray("likes");
			boolean liked = has(likes, r.getString("userId"));
			if ("true".equals(r.optString("isLike")) && !liked) likes.put(r.getString("userId"));
			if (!"true".equals(r.optString("isLike")) && liked) likes.remove(indexOf(likes, r.getString("userId")));
			return Reply.ok().put("likeCount", String.valueOf(likes.length()));
		});
		types.put("createReply", r -> {
			if (byId(s.table("topics"), r.getString("topicId")) == null) return Reply.code(1);
			JSONObject c = new JSONObject().put("id", s.newId()).put("userId", r.getString("userId"))
					.put("topicId", r.getString("topicId")).put("typeContent", r.getString("content"))
					.put("createDate", now()).put("touserId", r.optString("touserId"))
					.put("anonymity", r.optString("anonymity", "0")).put("toanonymity", r.optString("toanonymity", "0"))
					.put("cleared", false);
			s.table("replies").add(c);
			return Reply.ok().put("reply", new JSONArray().put(comment(s, c)));
		});
		types.put("getReply", r -> {
			List<JSONObject> all = replies(s, r.getString("topicId"));
			JSONArray page = new JSONArray();
			for (JSONObject c : page(all, r)) page.put(comment(s, c));
			return Reply.ok().put("count", String.valueOf(all.size())).put("topic", page);
		});
		types.put("getPushMessage", r -> {
			JSONArray list = new JSONArray();
			for (JSONObject c : unread(s, r.getString("userId"))) {
				JSONObject t = byId(s.table("topics"), c.getString("topicId"));
				JSONObject from = s.accounts.get(c.getString("userId")), to = s.accounts.get(c.getString("touserId"));
				list.put(new JSONObject().put("id", c.get("id")).put("replyContent", c.get("typeContent"))
						.put("touserId", c.get("touserId")).put("fromuserId", c.get("userId"))
						.put("topicId", c.get("topicId")).put("status", "0").put("replyTime", c.get("createDate"))
						.put("accountName", from.optString("AccountName")).put("anonymity", c.get("anonymity"))
						.put("accountIconUrl", from.optString("AccountIconUrl"))
						.put("toaccountIconUrl", to.optString("AccountIconUrl"))
						.put("toaccountName", to.optString("AccountName")).put("toanonymity", c.get("toanonymity"))
						.put("topicContent", t.get("topicContent"))
						.put("likeCount", String.valueOf(t.getJSONArray("likes").length()))
						.put("replyCount", String.valueOf(replies(s, t.getString("id")).size())));
			}
			return Reply.ok().put("message", list);
		});
		types.put("getMessageCount", r -> Reply.ok().put("count", String.valueOf(unread(s, r.getString("userId")).size())));
		types.put("clearAllMessage", r -> {
			for (JSONObject c : unread(s, r.getString("userId"))) c.put("cleared", true);
			return Reply.ok();
		});
	}

	private static JSONObject user(JSONObject account) throws Exception {
		return account == null ? Reply.code(1) : Reply.ok().put("userInfo", Reply.user(account));
	}

	private static JSONObject friendship(Store s, String a, String b) {
		for (JSONObject f : s.table("friends")) {
			if (f.optString("a").equals(a) && f.optString("b").equals(b)
					|| f.optString("a").equals(b) && f.optString("b").equals(a)) return f;
		}
		return null;
	}

	private static JSONArray friends(Store s, String me) throws Exception {
		JSONArray list = new JSONArray();
		for (JSONObject f : s.table("friends")) {
			String other = f.getString("a").equals(me) ? f.getString("b") : f.getString("b").equals(me) ? f.getString("a") : null;
			if (other != null) list.put(Reply.user(s.accounts.get(other)));
		}
		return list;
	}

	/** The groups that member belongs to, or (member null) whose name contains the text, as G objects. */
	private static JSONArray groups(Store s, String member, String name) throws Exception {
		JSONArray list = new JSONArray();
		for (JSONObject g : s.groups.values()) {
			JSONArray m = g.getJSONArray("members");
			if (member != null ? has(m, member) : g.getString("CrowdName").contains(name))
				list.put(new JSONObject(g, GROUP_KEYS).put("count", String.valueOf(m.length())));
		}
		return list;
	}

	private static boolean removeMember(Store s, String groupId, String uid) {
		JSONObject g = s.groups.get(groupId);
		int i = g == null ? -1 : indexOf(g.optJSONArray("members"), uid);
		if (i < 0 || g.optString("AccountID").equals(uid)) return false;
		g.optJSONArray("members").remove(i);
		return true;
	}

	private static List<JSONObject> replies(Store s, String topicId) {
		List<JSONObject> l = new ArrayList<JSONObject>();
		for (JSONObject c : s.table("replies")) {
			if (c.optString("topicId").equals(topicId)) l.add(c);
		}
		return l;
	}

	/** Replies addressed to uid by someone else that clearAllMessage has not cleared. */
	private static List<JSONObject> unread(Store s, String uid) {
		List<JSONObject> l = new ArrayList<JSONObject>();
		for (JSONObject c : s.table("replies")) {
			if (c.optString("touserId").equals(uid) && !c.optString("userId").equals(uid) && !c.optBoolean("cleared"))
				l.add(c);
		}
		return l;
	}

	private static JSONObject comment(Store s, JSONObject c) throws Exception {
		JSONObject from = s.accounts.get(c.getString("userId")), to = s.accounts.get(c.optString("touserId"));
		return new JSONObject(c, new String[] {"id", "userId", "typeContent", "createDate", "topicId", "touserId",
				"anonymity", "toanonymity"}).put("nickName", from.optString("AccountName"))
				.put("accountIconUrl", from.optString("AccountIconUrl"))
				.put("tonickName", to == null ? "" : to.optString("AccountName"));
	}

	private static List<JSONObject> page(List<JSONObject> all, JSONObject r) {
		int size = Integer.parseInt(r.optString("pageSize", "5")), index = Integer.parseInt(r.optString("pageIndex", "1"));
		int from = Math.min(all.size(), Math.max(0, (index - 1) * size));
		return all.subList(from, Math.min(all.size(), from + size));
	}

	private static JSONObject byId(List<JSONObject> l, String id) {
		for (JSONObject o : l) {
			if (o.optString("id").equals(id)) return o;
		}
		return null;
	}

	private static boolean has(JSONArray a, String v) {
		return indexOf(a, v) >= 0;
	}

	private static int indexOf(JSONArray a, String v) {
		for (int i = 0; a != null && i < a.length(); i++) {
			if (a.optString(i).equals(v)) return i;
		}
		return -1;
	}

	private static String now() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
	}
}
