/*
 * Fetches friends, groups and teams in one round trip. createRequestBody sends an AES-encrypted
 * getMessage query that also carries BUSINESS_URL and CONNECTION_STRING, and parseResponse fills
 * three separate lists from one reply. Each section is optional: has() is checked for friendsList,
 * groupList and teamList before reading, so a reply holding only some of them still parses. Friend
 * and group entries use the same keys as the dedicated friend and group requests, except that
 * groups arrive under groupList rather than CrowdList.
 */
package com.lanrilix.android.logic.http.impl;

import com.lanrilix.android.businessexpert.entity.Team;
import com.lanrilix.android.businessexpert.util.AES;
import com.lanrilix.android.logic.http.HttpRequest;
import com.lanrilix.android.logic.imservice.Friend;
import com.lanrilix.android.logic.imservice.Group;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 获取所有的联系人(好友)、群和团队信息
 * 
 */
public class GetAllInfoRequest extends HttpRequest{
	
	/***
	 * 总的联系人信息
	 */
	private List<Friend> friends = new ArrayList<Friend>();
	/***
	 * 总的群信息
	 */
	private List<Group> groups = new ArrayList<Group>();
	
	/***
	 * 团队
	 */
	private List<Team> teams = new ArrayList<Team>();
	/**
	 * 当前用户的ID
	 */
	private String uid;
	
	/**
	 * 构造函数
	 * @param uid
	 */
	public GetAllInfoRequest(String uid){
		this.uid = uid;
	}

	/**
	 * All three getters return live lists that stay empty until a successful parse and grow again
	 * on every further parse.
	 */
	public List<Friend> getFriends() {
		return friends;
	}
	
	public List<Group> getGroups() {
		return groups;
	}
	 
	public List<Team> getTeams() {
		return teams;
	}

	@Override
	public void createRequestBody() throws JSONException {
		JSONObject rootObject = new JSONObject();
		rootObject.put("type", "getMessage");
		rootObject.put("userId", uid);
		// The base class's business server address and connection string are sent inside the
		// encrypted payload alongside the user ID.
		rootObject.put("ServerAddress", BUSINESS_URL);
		rootObject.put("ConnectionString", CONNECTION_STRING);
		requestParas = AES.encrypt(rootObject
				.toString(), "YOUR_ENCRYPT_KEY");
	}

	@Override
	public void parseResponse() throws JSONException {
		JSONObject rootObject = new JSONObject(responseContent);
		resultCode = Integer.valueOf(rootObject.getString("resultCode"));
		if (resultCode == 0) {
			// has() guards each section, so an absent list leaves its collection empty instead of
			// throwing, unlike the single-list requests.
			if(rootObject.has("friendsList")){
				JSONArray friendsArray = rootObject.getJSONArray("friendsList");
				if (friendsArray != null && friendsArray.length() > 0) {
					for (int i = 0; i < friendsArray.length(); i++) {
						JSONObject userinfObject = friendsArray.getJSONObject(i);
						// 创建用户信息
						Friend userInfo = new Friend();
						userInfo.uid = userinfObject.getString("AccountID");
						userInfo.name = userinfObject.getString("AccountName");
						// A missing key or a non-numeric sex or profession ID aborts the whole
						// parse; lists filled earlier keep their entries, so friends may be
						// complete while groups and teams stay empty.
						userInfo.sex=Integer.valueOf(userinfObject.getString("AccountSex"));
						userInfo.pid = Integer.valueOf(userinfObject.getString("ProfessionalID"));
						userInfo.phone = userinfObject.getString("AccountPhone");
						userInfo.address = userinfObject.getString("AccountAddress");
						userInfo.remark = userinfObject.getString("AccountRemark");
						userInfo.headIconUrl = "http://203.0.113.1:77/userIcon/"+userinfObject.getString("AccountIconUrl");
						friends.add(userInfo);
					}
				}
			}
			
			if(rootObject.has("groupList")){
				// The key is groupList here, not the CrowdList key read by the dedicated group
				// request.
				JSONArray groupsArray = rootObject.getJSONArray("groupList");
				if(groupsArray!=null && groupsArray.length()>0){
					for (int i = 0; i < groupsArray.length(); i++) {
						JSONObject groupObject=groupsArray.getJSONObject(i);
						// 创建群
						Group group=new Group();
						// In this parser groups get type 1 and teams get type 2.
						group.type=1;
						group.uid = groupObject.getString("CrowdID");
						group.createUid = groupObject.getString("AccountID");
						group.name = groupObject.getString("CrowdName");
						group.pid=Integer.valueOf(groupObject.getString("ProfessionID"));
						group.createUid = groupObject.getString("AccountID");
						group.remark = groupObject.getString("CrowdDescription");
						group.headIconUrl = "http://203.0.113.1:77/userIcon/"+groupObject.getString("CrowdIcon");
						group.count=groupObject.getString("count");
						groups.add(group);
					}
				}
			}
			
			if(rootObject.has("teamList")){
				JSONArray teamArray = rootObject.getJSONArray("teamList");
				if(teamArray!=null && teamArray.length()>0){
					for (int i = 0; i < teamArray.length(); i++) {
						JSONObject teamObject=teamArray.getJSONObject(i);
						//创建团队信息
						Team team=new Team();
						team.type=2;
						// Team count, like group count, stays the server's string.
						team.count=teamObject.getString("count");
						team.uid = teamObject.getString("TeamID");
						team.name = teamObject.getString("TeamName");
						// The team's CreateTime string is stored unchanged in birthDay.
						team.birthDay = teamObject.getString("CreateTime");
						team.createUid = teamObject.getString("AccountID");
						teams.add(team);
					}
				}
			}
		}
	}

	@Override
	public String getUrl() {
		return "http://203.0.113.2:89/CRM.ashx";
	}

}
