/*
 * Fetches team sales targets. setTarMessage stores the user, team and search date, and
 * createRequestBody encrypts a getTeamTarget query carrying them plus the connection string.
 * parseResponse collects one TargetInfo per entry of the TargetAmount array, and the results are
 * read through getAllTarget. Requests go to BUSINESS_URL.
 */
package com.lanrilix.android.logic.http.impl;

import com.lanrilix.android.businessexpert.entity.TargetInfo;
import com.lanrilix.android.businessexpert.util.AES;
import com.lanrilix.android.logic.http.HttpRequest;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetAllMyTargetRequest extends HttpRequest{
	
	private List<TargetInfo> myTargetInfos;
	/**
	 * Sent under the key Data exactly as the caller passed it, with no formatting here.
	 */
	private String serchDate;
	private String teamId;
	private String userId;
	
	/**
	 *参数set
	 */
	public void setTarMessage(String userId,String teamId,String serchDate){
		this.userId=userId;
		this.teamId=teamId;
		this.serchDate=serchDate;
	}
	
	
	/**
	 * null until parseResponse runs; each parse makes a fresh list, empty on a non-zero
	 * resultCode.
	 */
	public List<TargetInfo> getAllTarget(){
		return myTargetInfos;
	}
	
	@Override
	public void createRequestBody() throws JSONException {
		JSONObject rootObject = new JSONObject();
		rootObject.put("type", "getTeamTarget");
		rootObject.put("userId",userId);
		rootObject.put("TeamID", teamId);
		// put with a null value drops the key in org.json, so fields not set through setTarMessage
		// are simply omitted from the query.
		rootObject.put("Data",serchDate);
		rootObject.put("ConnectionString", CONNECTION_STRING);

		requestParas = AES
				.encrypt(rootObject.toString(), "YOUR_ENCRYPT_KEY");
	}

	@Override
	public void parseResponse() throws JSONException {
		myTargetInfos = new ArrayList<TargetInfo>();
		JSONObject rootObject = new JSONObject(responseContent);
		resultCode = Integer.valueOf(rootObject.getString("resultCode"));

		if (resultCode == 0) {
			// TargetAmount names both the array and a field inside each entry; a missing array
			// throws JSONException.
			JSONArray tarArray = rootObject.getJSONArray("TargetAmount");
			if (tarArray != null && tarArray.length() > 0) {
				for(int i=0;i<tarArray.length();i++){
					JSONObject tarJsonObject= tarArray.getJSONObject(i);
					TargetInfo temp=new TargetInfo();
					temp.userId=tarJsonObject.getString("AccountID");
					temp.TeamID=tarJsonObject.getString("TeamID");
					temp.TargetID=tarJsonObject.getString("TargetID");
					// Amount and date stay raw strings; no rounding or percentage is computed
					// here, unlike GetAllTargetRequest.
					temp.TargetAmount=tarJsonObject.getString("TargetAmount");
					temp.Data=tarJsonObject.getString("Data");
					myTargetInfos.add(temp);
				}
			} 
		} 

	}

	@Override
	public String getUrl() {
		return BUSINESS_URL;
	}

}
