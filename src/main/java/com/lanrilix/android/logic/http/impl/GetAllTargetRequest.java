/*
 * Fetches a user's monthly sales targets and derives progress data from them. The constructor
 * takes the user, member and team IDs, createRequestBody encrypts a getTargetAmount query, and
 * parseResponse builds one TargetInfo per targetAmountList entry. For each entry it rounds the
 * target and computes the percentage reached from sales. It also compares the entry's month with
 * the current month to decide whether a progress bar is shown and which amount is this month's
 * target. Results are read through getTargetInfos and getCurrentMonthTarget after parsing.
 */
package com.lanrilix.android.logic.http.impl;

import com.lanrilix.android.businessexpert.entity.TargetInfo;
import com.lanrilix.android.businessexpert.util.AES;
import com.lanrilix.android.businessexpert.util.Util;
import com.lanrilix.android.logic.http.HttpRequest;

import java.math.BigDecimal;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 获取用户的目标总金额
 */
public class GetAllTargetRequest extends HttpRequest{
	
	private List<TargetInfo> targetInfos;
	private String userId;
	private String memberId;
	/**
	 * Rounded target of the entry whose month equals the current month; if several match, the last
	 * one wins.
	 */
	private String currentMonthTarget;
	private String teamID;
	//构造函数
	public GetAllTargetRequest(String userId,String memberId,String teamID){
		this.userId=userId;
		this.memberId=memberId;
		this.teamID=teamID;
	}

	@Override
	public void createRequestBody() throws JSONException {
		JSONObject rootObject = new JSONObject();
		rootObject.put("type", "getTargetAmount");
		rootObject.put("userId",userId);
		rootObject.put("memberId",memberId);
		rootObject.put("teamId",teamID);
		rootObject.put("ConnectionString", CONNECTION_STRING);

		requestParas = AES
				.encrypt(rootObject.toString(), "YOUR_ENCRYPT_KEY");
	}
	
	
	
	public List<TargetInfo> getTargetInfos()
	{
		return targetInfos;
	}
	
	public String getCurrentMonthTarget(){
		// Falls back to "0" when no entry matched the current month or no parse has run.
		return (currentMonthTarget!=null)?currentMonthTarget:"0";
	}
	
	
	@Override
	public void parseResponse() throws JSONException {
		// Month-level format, so any day inside a month compares equal to that month's yyyy-MM
		// value.
		DateFormat df =new SimpleDateFormat("yyyy-MM");

		JSONObject rootJsonObject=new JSONObject(responseContent);
		resultCode = Integer.valueOf(rootJsonObject.getString("resultCode"));
		
		if(resultCode==0){
			JSONArray jsonArray=rootJsonObject.getJSONArray("targetAmountList");
			if(jsonArray!=null && jsonArray.length()>0){
				// The list is created only when the array has entries, so getTargetInfos returns
				// null, not an empty list, for an empty array or a non-zero resultCode.
				targetInfos=new ArrayList<TargetInfo>();
				for(int i=0;i<jsonArray.length();i++){
					TargetInfo targetData=new TargetInfo();
					JSONObject tempdata=jsonArray.getJSONObject(i);
					targetData.userId=tempdata.getString("accountId");
					targetData.TargetID=tempdata.getString("targetId");
					targetData.TeamID=tempdata.getString("teamId");
					try {
						// Rounded through Util.round with a second argument of 0; any exception
						// there stores "0" instead of failing the parse.
						targetData.TargetAmount=Util.round(tempdata.getString("targetAmount"), 0);
					} catch (Exception e) {
						targetData.TargetAmount="0";
					}
					targetData.sales=tempdata.getString("sales");
					targetData.Data=tempdata.getString("data");
					
					try {
						// 完成百分比 = 销售额 / 目标金额 * 100
						String ctString=Util.multiplyBigDecimal(Util.divideBigDecimal(targetData.sales, targetData.TargetAmount), "100");
						BigDecimal countBigDecimal=new BigDecimal(ctString);
						targetData.reachPercent=countBigDecimal.floatValue();
						
					} catch (Exception e) {
						targetData.reachPercent=0.0;
					}
					
					Date currDate=new Date();
					try {
						// Formatting and re-parsing today's date truncates it to the start of the
						// current month, so it equals a parsed yyyy-MM value for this month.
						currDate =df.parse(df.format(currDate));
					} catch (ParseException e1) {
						currDate=new Date();
					}
					Date targetDate;
					try {
						// parse(String) reads only the leading yyyy-MM, so a Data value with a day
						// appended still maps to its month.
						targetDate = df.parse(targetData.Data);
					} catch (ParseException e) {
						
						// An unparsable Data falls back to now, which is later than the truncated
						// month start, so that entry's bar is hidden and it never counts as the
						// current month.
						targetDate=new Date();
					}
					// Months after the current one hide the progress bar; the current and earlier
					// months show it.
					if(currDate.compareTo(targetDate)<0){
						targetData.showProgressBar=false;
					}
					else{
						targetData.showProgressBar=true;
					}
					if(currDate.compareTo(targetDate)==0){
						currentMonthTarget=targetData.TargetAmount;
					}					
					
					targetInfos.add(targetData);
					
				}
			}
		}
	}

	@Override
	public String getUrl() {
		return BUSINESS_URL;
	}

}
