/*
 * Shows a sales report for team members over a chosen day or month: it builds one row per member,
 * asks the server for each member's order total and target, and computes each row's completion
 * percent plus a summed total and overall percent at the bottom. The work is a chain of
 * asynchronous requests whose replies all reach requestHandler, keyed by message code: 1 team
 * check, 2 team total, 3 personal total, 4 member target, 5 overall target, 6 joined-team member
 * list. The adapter's item list is the shared state; each reply finds its row by user id and
 * updates it in place. The date button, its popups and the day/month tabs clear that list and
 * restart the chain through refreshData.
 */
package com.lanrilix.android.businessexpert.activity.team;

import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.PopupWindow.OnDismissListener;
import android.widget.TextView;

import com.lanrilix.android.businessexpert.R;
import com.lanrilix.android.businessexpert.activity.BaseActivity;
import com.lanrilix.android.businessexpert.activity.MyApplication;
import com.lanrilix.android.businessexpert.entity.TargetInfo;
import com.lanrilix.android.businessexpert.entity.TeamUserInfo;
import com.lanrilix.android.businessexpert.entity.UserInfo;
import com.lanrilix.android.businessexpert.sort.RankComparator;
import com.lanrilix.android.businessexpert.ui.OnSelectCallBack;
import com.lanrilix.android.businessexpert.ui.SelectDateView;
import com.lanrilix.android.businessexpert.ui.TeamUserSummaryAdapter;
import com.lanrilix.android.businessexpert.util.LogX;
import com.lanrilix.android.businessexpert.util.Util;
import com.lanrilix.android.calendar.CalendarView;
import com.lanrilix.android.logic.http.RequestManager;
import com.lanrilix.android.logic.http.impl.CheckHasTeamRequest;
import com.lanrilix.android.logic.http.impl.GetMyTargetRequest;
import com.lanrilix.android.logic.http.impl.GetPersonTotalMoneyRequest;
import com.lanrilix.android.logic.http.impl.GetTeamMembersRequest;
import com.lanrilix.android.logic.http.impl.GetTeamTotalMoneyRequest;

import java.math.BigDecimal;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;

/**
 * 团队
 */
public class TeamReportFormActivity extends BaseActivity implements OnSelectCallBack,OnClickListener {
	
	private MyApplication application;
	private TextView mTitle;
	private TextView order_total;
	private TextView order_percent;
	private ListView dayListView;
	private ImageView msgLoading;
	private TeamUserSummaryAdapter mAdapter;
	private LinearLayout bottomContainer;
	
	private Handler requestHandler;
	
	/**
	 * Used only in onCreate to seed YYYYMM with the current month.
	 */
	private Calendar scalendar=Calendar.getInstance();
	/**
	 * Date sent with every total request: "yyyy-MM-dd" in day mode, and the same "yyyy-MM" string
	 * as YYYYMM in month mode.
	 */
	private String dataString;
	/**
	 * Month sent with every target request, in both day and month mode.
	 */
	private String YYYYMM;
	/**
	 * Overall target used by showSum as the percent denominator; "0.00" makes showSum fall back to
	 * the sum of the row targets.
	 */
	private String allTarget;
	private String order_sum="0.00";
	/**
	 * Counts code-4 replies, including failed ones; once it reaches the row count, the rows are
	 * sorted with RankComparator.
	 */
	private int checkCount=0;
	/**
	 * True sends total requests with period flag "0" and dataString as a day; false sends flag "1"
	 * with a month.
	 */
	private boolean checkByDay=true;
	/**
	 * Decides which popup the date button opens: the calendar when true, the month picker when
	 * false.
	 */
	private boolean showDayselecter=true;
	/**
	 * Read from the "myteam" extra, default true: true builds rows from the locally held team
	 * members and shows the bottom bar, false fetches the joined team's members from the server.
	 */
	private boolean isGetMyteam;
	
	/**
	 * Passed as the last argument of every target request, both per member and overall.
	 */
	private String teamId;
	
	private Button dateText;
	private PopupWindow daysleectPopWindow;
	private PopupWindow monthselectPopupWindow;
	private CalendarView calendarView;
	private SelectDateView selectdate;
	
	/**
	 * Kept as a field because case 6 reads its result from here rather than from msg.obj.
	 */
	private GetTeamMembersRequest teamMembersRequest;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.team_report);
		
		application=(MyApplication) getApplication();
		
		Calendar c=Calendar.getInstance();
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
		
		isGetMyteam=this.getIntent().getBooleanExtra("myteam", true);
		teamId=this.getIntent().getStringExtra("teamId");
		
		LogX.e("TeamReportFormActivity==>>", teamId+"");

		// Starts in day mode on today's date, matching the defaults checkByDay=true and
		// showDayselecter=true.
		dataString= formatter.format(c.getTime());
		mTitle=(TextView) findViewById(R.id.title);
		order_total=(TextView) findViewById(R.id.today_tota);
		order_percent=(TextView) findViewById(R.id.today_percen);
		bottomContainer=(LinearLayout) findViewById(R.id.bottom);
		
		dateText=(Button) findViewById(R.id.date);
		dateText.setOnClickListener(this);
		dateText.setText(dataString);
		
		SimpleDateFormat formatterymd = new SimpleDateFormat("yyyy-MM");
		YYYYMM=formatterymd.format(scalendar.getTime());
		
		// Created on the main thread without a Looper argument, so it is bound to the main looper
		// and can change the adapter and views directly.
		requestHandler=new Handler(){
			@Override
			public void handleMessage(Message msg) {
				// Each case goes down its success path only when this value is 200.
				int httpCode = msg.getData().getInt("httpCode");
				String tUser;
				String teamId;
				// These codes match the obtainMessage numbers used by the request methods below.
				switch (msg.what) {
				case 1:
					if (httpCode == 200) {
						CheckHasTeamRequest checkHasTeamRequest = (CheckHasTeamRequest) msg.obj;
						if (checkHasTeamRequest.getResultCode() == 0) {
							tUser = checkHasTeamRequest.returnUID();
							teamId = checkHasTeamRequest.returnTID();
							LogX.e("返回的UID", tUser);
							LogX.e("返回的TID", teamId);
							// An empty returned team id means the member is not in a team, so the
							// personal total (code 3) is requested instead of the team total (code
							// 2); checkByDay picks the day or month variant.
							if (!teamId.equals("")) {
								if(checkByDay){
									getTeamToTalMoney(tUser, teamId);
								}else{
									getTeamToTalMoneyByMonth(tUser,teamId);
								}
							} else {
								if(checkByDay){
									getPersonTotalMoney(tUser);
								}else{
									getPersonTotalMoneyByMonth(tUser);
								}
								
							}
						}
					}
					break;
				case 2:					
					// The spinner is hidden as soon as any team-total reply arrives, successful or
					// not.
					msgLoading.setVisibility(View.GONE);
					msgLoading.clearAnimation();
					if (httpCode == 200) {
						GetTeamTotalMoneyRequest getTeamTotalMoneyRequest = (GetTeamTotalMoneyRequest) msg.obj;
						int resultCode = getTeamTotalMoneyRequest.getResultCode();

						if (resultCode == 0) {
							String totalmoney = getTeamTotalMoneyRequest.getToTalMoney();
							String returnID = getTeamTotalMoneyRequest.getReturnID();

							// The row whose uId matches the returned id gets the total; an empty
							// total becomes "0.00" so the later Float and BigDecimal parsing in
							// cases 4 and showSum always gets a number.
							if (mAdapter.getItems() != null) {
								for (int i = 0; i < mAdapter.getItems().size(); i++) {
									if (mAdapter.getItems().get(i).uId.equals(returnID)) {
										if(!TextUtils.isEmpty(totalmoney)){											
											mAdapter.getItems().get(i).sumMoney=Util.getStringFromBigString(totalmoney.trim());
										}else{											
											mAdapter.getItems().get(i).sumMoney="0.00";
										}
										break;
									}
								}
								mAdapter.notifyDataSetChanged();
								// Each member's chain continues here: check, then total, then
								// target (code 4).
								sendGetTargetRequest(returnID);
							}
						}else{
							// On a non-zero result the row is found by the id stored in the
							// request rather than a returned one, zeroed, and its target is still
							// requested; allTarget is reset so showSum falls back to row targets.
							for (int i = 0; i < mAdapter.getItems().size(); i++) {
								if (mAdapter.getItems().get(i).uId.equals(getTeamTotalMoneyRequest.getUID())) {
									mAdapter.getItems().get(i).sumMoney="0.00";
									break;
								}
							}
							mAdapter.notifyDataSetChanged();
							
							sendGetTargetRequest(getTeamTotalMoneyRequest.getUID());
							allTarget="0.00";
							showSum();
						}
					}
					break;
				case 3:
					if (httpCode == 200) {
						GetPersonTotalMoneyRequest getPersonTotalMoneyRequest = (GetPersonTotalMoneyRequest) msg.obj;
						int resultCode = getPersonTotalMoneyRequest.getResultCode();

						if (resultCode == 0) {
							String totalmoney = getPersonTotalMoneyRequest.getToTalMoney();
							String returnID = getPersonTotalMoneyRequest.getReturnID();

							if (mAdapter.getItems() != null) {
								for (int i = 0; i < mAdapter.getItems().size(); i++) {
									if (mAdapter.getItems().get(i).uId.equals(returnID)) {
										if(!TextUtils.isEmpty(totalmoney)){
											mAdapter.getItems().get(i).sumMoney=Util.getStringFromBigString(totalmoney.trim());
										}else{											
											mAdapter.getItems().get(i).sumMoney="0.00";
										}
										break;
									}
								}
								mAdapter.notifyDataSetChanged();
								
								sendGetTargetRequest(returnID);
							}
						} else {
							msgLoading.setVisibility(View.GONE);
							msgLoading.clearAnimation();
							allTarget="0.00";
							showSum();
						}

					}

					break;

				case 4:
					msgLoading.setVisibility(View.GONE);
					msgLoading.clearAnimation();
					if (httpCode == 200) {
						GetMyTargetRequest getMyTargetRequest = (GetMyTargetRequest) msg.obj;
						int resultCode = getMyTargetRequest.getResultCode();
						
						if (resultCode == 0) {
							// Member target reply: the row matching the target's userId gets the
							// target, then its percent is worked out from sumMoney.
							TargetInfo myTarget = getMyTargetRequest.getTargetInfo();
							if (myTarget != null) {					
								for (int i = 0; i < mAdapter.getItems().size(); i++) {
									if (mAdapter.getItems().get(i).uId.equals(myTarget.userId)) {
										if(!TextUtils.isEmpty(myTarget.TargetAmount)){
											mAdapter.getItems().get(i).target=Util.getStringFromBigString(myTarget.TargetAmount.trim());
										}else{											
											mAdapter.getItems().get(i).target="0.00";
										}				
										
										float tp_percent;
										// A zero target gives 0 percent; float division by zero
										// would give Infinity or NaN rather than an exception.
										// Example: sumMoney "150.00" and target "200.00" give
										// 150/200*100 = 75.0, which goes through Util.round(…, 2)
										// and String.valueOf.
										if (Float.valueOf(mAdapter.getItems().get(i).target.trim())== 0) {
											tp_percent=0;
										}else{
											float smoney=Float.valueOf(mAdapter.getItems().get(i).sumMoney);
											float starget=Float.valueOf(mAdapter.getItems().get(i).target);
											
											if(starget==0){
												tp_percent = 0;
											}else{
												tp_percent = smoney/starget*100;
											}
											
										}										
										mAdapter.getItems().get(i).percent=String.valueOf(Util.round(tp_percent, 2));	
										break;
									}
								}
								mAdapter.notifyDataSetChanged();		
								// After each member target the overall target and the bottom sum
								// are refreshed, so the totals update as replies come in.
								getMyTarget();
							}
						}else{
							// No target for this member: the row keeps its "0.00" target. getMyTarget
							// still runs so the totals are refreshed.
							getMyTarget();		
						}
					}else{
						getMyTarget();	
					}
					checkCount++;
					// When every row has had a target reply, the rows are sorted off the main
					// thread and the list is redrawn back on the UI thread.
					if(checkCount>=mAdapter.getItems().size()){
						new Thread(new Runnable() {								
							@Override
							public void run() {
								Collections.sort(mAdapter.getItems(), new RankComparator());		

								runOnUiThread(new Runnable() {								
								@Override
								public void run() {
									mAdapter.notifyDataSetChanged();
								}
								});								
							}
						}).start();
					}
					
					break;
				case 5:
					// Overall target for the current user; any failure sets "0.00" so showSum sums
					// the row targets instead.
					if (httpCode == 200) {
						GetMyTargetRequest getMyTargetRequest = (GetMyTargetRequest) msg.obj;
						int resultCode = getMyTargetRequest.getResultCode();
						
						if (resultCode == 0) {
							TargetInfo myTarget = getMyTargetRequest.getTargetInfo();
							allTarget=myTarget.TargetAmount.trim();
							
							showSum();
						}else{
							allTarget="0.00";
							showSum();
						}
					}else{
						allTarget="0.00";
						showSum();
					}
					
					break;
				case 6:
					// Members come from teamMembersRequest, the field set by getMyJoinTeamMembers;
					// the team creator (createUid) is skipped here, whereas refreshData skips the
					// current user.
					if (httpCode == 200) {						
						if(teamMembersRequest.getResultCode() == 0){      
							List<UserInfo> tmember=teamMembersRequest.getUsers();			
							// A null member list hides the spinner and stops; no row or request is
							// made.
							if(tmember==null){
								msgLoading.setVisibility(View.GONE);
								msgLoading.clearAnimation();
								
								return;
							}
							for (int i = 0; i < tmember.size(); i++) {
								if(!tmember.get(i).uid.equals(application.getMessageService().getChatManager().getMyJoinedTeam().createUid)){
									// The check request is sent before the row is added; the row's
									// later replies find it by uId.
									checkTeam(tmember.get(i));
									
									TeamUserInfo teamUserInfo=new TeamUserInfo();
									teamUserInfo.uId=tmember.get(i).uid;
									teamUserInfo.userName=tmember.get(i).name;
									teamUserInfo.headIconUrl=tmember.get(i).headIconUrl;
									
									mAdapter.getItems().add(teamUserInfo);
								}
							}		
							mAdapter.notifyDataSetChanged();
							
							// With no rows, no reply will come to hide the spinner, so it is
							// hidden here.
							if(mAdapter.getItems().size()==0){
								msgLoading.setVisibility(View.GONE);
								msgLoading.clearAnimation();
							}
						}						
					}else if(httpCode == 500){
						msgLoading.setVisibility(View.GONE);
						msgLoading.clearAnimation();
						
						showToastMessages(getString(R.string.network_error500));
					}else if(httpCode == 80002){
						msgLoading.setVisibility(View.GONE);
						msgLoading.clearAnimation();
						
						showToastMessages(getString(R.string.network_error));
					}
					break;
				}
			};
		};
		// The adapter starts empty; rows are added later by refreshData or case 6.
		List<TeamUserInfo> items=new ArrayList<TeamUserInfo>();
		dayListView=(ListView) findViewById(R.id.order_list);		
		mAdapter=new TeamUserSummaryAdapter(getApplicationContext(), items);	
		dayListView.setAdapter(mAdapter);	
		
		msgLoading=(ImageView) findViewById(R.id.ld_img);
		msgLoading.setVisibility(View.GONE);
		
		// Both popups are built before refreshData so the date button works while data loads.
		initMonthselectPopwin();
		initDayselectPopwin();
		
		refreshData();
		
		if(isGetMyteam){
			bottomContainer.setVisibility(View.VISIBLE);
		}else{
			bottomContainer.setVisibility(View.GONE);
		}
		
	}
	/**
	 * Starts a load. Rows are appended to the adapter, so callers clear the items first, as the
	 * date callbacks and tab clicks do.
	 */
	private void refreshData(){
		msgLoading.setVisibility(View.VISIBLE);           //显示正在加载的进度轮
		Animation animation = AnimationUtils.loadAnimation(getApplicationContext(),
				R.drawable.rotate);
		msgLoading.startAnimation(animation); 
		
		if(isGetMyteam){
			List<UserInfo> tmember=application.getMessageService().getChatManager().getMyTeamMembers();
			if(tmember!=null){
				for (int i = 0; i < tmember.size(); i++) {
					// The current user gets no row; each other member gets a check request (code
					// 1) and a row with zero totals to be filled in by later replies.
					if(!tmember.get(i).uid.equals(application.getMe().uid)){
						checkTeam(tmember.get(i));
						
						TeamUserInfo teamUserInfo=new TeamUserInfo();
						teamUserInfo.uId=tmember.get(i).uid;
						teamUserInfo.userName=tmember.get(i).name;
						teamUserInfo.headIconUrl=tmember.get(i).headIconUrl;
						
						mAdapter.getItems().add(teamUserInfo);
					}
				}
				
				mAdapter.notifyDataSetChanged();
				
				// No other members: no reply will arrive, so the spinner is hidden here.
				if(mAdapter.getItems().size()==0){
					msgLoading.setVisibility(View.GONE);
					msgLoading.clearAnimation();
				}
				return;
			}
		}else{
			// Not my team: rows come from the server through code 6.
			getMyJoinTeamMembers();
		}
		
	}
	
	/**
	 * 进入查看我所在团队的团队成员
	 */
	private void getMyJoinTeamMembers(){
		// Asks for the members of the joined team using the current user's id; the reply comes
		// back as code 6.
		teamMembersRequest = new GetTeamMembersRequest(application.getMe().uid, application.getMessageService().getChatManager().getMyJoinedTeam().uid);
		RequestManager.sendRequest(getApplicationContext(), teamMembersRequest, requestHandler.obtainMessage(6));
	}
	
	/**
	 * Builds the day popup; focusable plus outside-touchable plus a background drawable let a tap
	 * outside close it, and closing turns the date arrow back down.
	 */
	private void initDayselectPopwin(){
		LayoutInflater inflater = (LayoutInflater)this 
				.getSystemService(LAYOUT_INFLATER_SERVICE);
		View mView=inflater.inflate(R.layout.day_select_pop, null);
		daysleectPopWindow=new PopupWindow(mView,LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		daysleectPopWindow.setFocusable(true);
		daysleectPopWindow.setOutsideTouchable(true);
		daysleectPopWindow.setBackgroundDrawable(new BitmapDrawable());
		daysleectPopWindow.update();
		
		calendarView=(CalendarView) mView.findViewById(R.id.calendar);
		// The calendar reports a picked day through OnDateSelectCallBack.
		calendarView.setSelectCallBack(this);
		calendarView.setWindowsManager(this.getWindowManager());
		
		daysleectPopWindow.setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss() {
            	dateText.setCompoundDrawablesWithIntrinsicBounds(
        				0,0,R.drawable.im_contacts_arrow_down,0);
            }
        });
	}


	/**
	 * Builds the month popup the same way as the day popup; the picker reports through
	 * OnMonthSelectCallBack.
	 */
	private void initMonthselectPopwin(){
		LayoutInflater inflater = (LayoutInflater)this 
				.getSystemService(LAYOUT_INFLATER_SERVICE);
		View mView=inflater.inflate(R.layout.month_select_pop, null);
		monthselectPopupWindow=new PopupWindow(mView,LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		monthselectPopupWindow.setBackgroundDrawable(new BitmapDrawable());
		monthselectPopupWindow.setFocusable(true);
		monthselectPopupWindow.setOutsideTouchable(true);
		monthselectPopupWindow.update();
		
		selectdate=(SelectDateView) mView.findViewById(R.id.selectdate);
		selectdate.setSelectCallBack(this);
		
		monthselectPopupWindow.setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss() {
            	dateText.setCompoundDrawablesWithIntrinsicBounds(
        				0,0,R.drawable.im_contacts_arrow_down,0);
            }
        });
	}
	/**
	 * Asks whether a member is in a team; the reply (code 1) carries this request as msg.obj so
	 * the handler can read the returned user and team ids.
	 */
	private void checkTeam(UserInfo teamUsers) {
		CheckHasTeamRequest checkHasTeamRequest = new CheckHasTeamRequest();
		checkHasTeamRequest.setSerchMsg(application.getMe().uid, teamUsers.uid);
		LogX.e("传入的memberId", teamUsers.uid);
		Message message = requestHandler.obtainMessage(1);
		message.obj = checkHasTeamRequest;

		RequestManager.sendRequest(getApplicationContext(),
				checkHasTeamRequest, message);
	}

	/**
	 * Day team total, period flag "0"; the reply is code 2.
	 */
	private void getTeamToTalMoney(String tUser, String teamId) {
		GetTeamTotalMoneyRequest getTeamTotalMoneyRequest = new GetTeamTotalMoneyRequest();
		getTeamTotalMoneyRequest.setSerchMsg(application.getMe().uid, tUser,
				teamId,"0",dataString);
		Message message = requestHandler.obtainMessage(2);
		message.obj = getTeamTotalMoneyRequest;

		RequestManager.sendRequest(getApplicationContext(),	getTeamTotalMoneyRequest, message);

	}
	
	/**
	 * Same as the day variant except for period flag "1", with dataString holding a month.
	 */
	private void getTeamToTalMoneyByMonth(String tUser, String teamId) {
		GetTeamTotalMoneyRequest getTeamTotalMoneyRequest = new GetTeamTotalMoneyRequest();
		getTeamTotalMoneyRequest.setSerchMsg(application.getMe().uid, tUser,
				teamId,"1",dataString);
		Message message = requestHandler.obtainMessage(2);
		message.obj = getTeamTotalMoneyRequest;

		RequestManager.sendRequest(getApplicationContext(),	getTeamTotalMoneyRequest, message);

	}

	/**
	 * Personal total for a member outside any team, flag "0"; the reply is code 3.
	 */
	private void getPersonTotalMoney(String tUser) {
		GetPersonTotalMoneyRequest getPersonTotalMoneyRequest = new GetPersonTotalMoneyRequest();
		getPersonTotalMoneyRequest.setSerchMsg(application.getMe().uid, tUser, "0",dataString);
		Message message = requestHandler.obtainMessage(3);
		message.obj = getPersonTotalMoneyRequest;

		RequestManager.sendRequest(getApplicationContext(),	getPersonTotalMoneyRequest, message);
	}
	
	/**
	 * Month variant of the personal total, flag "1".
	 */
	private void getPersonTotalMoneyByMonth(String tUser) {
		GetPersonTotalMoneyRequest getPersonTotalMoneyRequest = new GetPersonTotalMoneyRequest();
		getPersonTotalMoneyRequest.setSerchMsg(application.getMe().uid, tUser,"1",dataString);
		Message message = requestHandler.obtainMessage(3);
		message.obj = getPersonTotalMoneyRequest;

		RequestManager.sendRequest(getApplicationContext(),	getPersonTotalMoneyRequest, message);
	}
	/**
	 * Target of one member for month YYYYMM and this activity's teamId; the reply is code 4.
	 */
	private void sendGetTargetRequest(String memberID){
		GetMyTargetRequest getMyTargetRequest=new GetMyTargetRequest();
		getMyTargetRequest.setMessage(application.getMe().uid, memberID, YYYYMM,teamId);
		Message message=requestHandler.obtainMessage(4);
		message.obj=getMyTargetRequest;
		RequestManager.sendRequest(getApplicationContext(), getMyTargetRequest, message);
	}
	
	/**
	 * Without a joined team the overall target is summed locally from the row targets, for example
	 * "100.00" plus "50.50" gives "150.50"; with no rows nothing is shown. Otherwise the current
	 * user's own target is requested, member id equal to own id, with the reply as code 5.
	 */
	private void getMyTarget(){
		if(application.getMessageService().getChatManager().getMyJoinedTeam()==null){
			String total="0.00";
			if(mAdapter.getItems().size()>0){
				for (int i = 0; i < mAdapter.getItems().size(); i++) {
					total=Util.addBigDecimal(Util.round(total, 2), Util.round(mAdapter.getItems().get(i).target.trim(),2));
				}
				allTarget = String.valueOf(total);
				
				showSum();
			}
			
			return;
		}
		GetMyTargetRequest getMyTargetRequest=new GetMyTargetRequest();
		getMyTargetRequest.setMessage(application.getMe().uid, application.getMe().uid, YYYYMM,teamId);
		Message message=requestHandler.obtainMessage(5);
		message.obj=getMyTargetRequest;
		RequestManager.sendRequest(getApplicationContext(), getMyTargetRequest, message);
	}
	
	/**
	 * Sums every row's sumMoney into order_sum, then computes the overall percent as order_sum /
	 * allTarget * 100. For example, order_sum "300.00" and allTarget "600.00" give 0.5, times
	 * "100" gives 50. With an empty list nothing is updated.
	 */
	private void showSum() {
		if(!mAdapter.getItems().isEmpty()){
			order_sum = "0.00";
			String percent = "0.00";

			for (int i = 0; i < mAdapter.getItems().size(); i++) {
				order_sum = Util.addBigDecimal(Util.round(order_sum, 2),Util.round(mAdapter.getItems().get(i).sumMoney, 2));
				
			}
			// A zero overall target falls back to the summed row targets; if those are also zero
			// the percent stays "0.00". Any exception in this block is swallowed, leaving percent
			// at "0.00".
			if (Float.valueOf(allTarget.trim()) == 0) {					
				try{
					String total="0.00";
					if(mAdapter.getItems().size()>0){
						for (int i = 0; i < mAdapter.getItems().size(); i++) {
							total=Util.addBigDecimal(Util.round(total, 2), Util.round(mAdapter.getItems().get(i).target.trim(),2));
						}
						allTarget = String.valueOf(total);
						
						if(Float.valueOf(allTarget.trim())==0){
							percent = "0.00";
						}else{
							percent = Util.multiplyBigDecimal(Util.divideBigDecimal(order_sum,allTarget), "100");						
						}
					}
					
				}catch(Exception e){
					
				}			
			}else{					
				percent = Util.multiplyBigDecimal(Util.divideBigDecimal(order_sum,allTarget), "100");
			}
			
			order_total.setText(order_sum);
			BigDecimal bigDecimal=new BigDecimal(order_sum);
			
			// A total of zero or less always shows a "0.00" percent, whatever percent was
			// computed.
			if (bigDecimal.compareTo(new BigDecimal("0"))<=0) {
				order_percent.setText("0.00");
			} else {
				order_percent.setText(percent);
			}
		}
	}
	
	@Override
	public void OnMonthSelectCallBack(String data) {
		checkByDay=false;
		dataString=data;	
		YYYYMM=data;
		
		LogX.e("OnMonthSelectCallBack==", data);
		
		dateText.setText(dataString);
		mAdapter.getItems().clear();
		cleanText();
		refreshData();	
		if(monthselectPopupWindow!=null && monthselectPopupWindow.isShowing()){
			monthselectPopupWindow.dismiss();
		}
	}

	@Override
	public void OnDateSelectCallBack(String data, String YYYYMM) {
		checkByDay=true;
		dataString=data;	
		this.YYYYMM=YYYYMM;
		dateText.setText(dataString);		
		mAdapter.getItems().clear();
		
		LogX.e("OnMonthSelectCallBack==", data);
		LogX.e("OnMonthSelectCallBack==", YYYYMM);
		
		cleanText();
		refreshData();
		
		if(daysleectPopWindow!=null && daysleectPopWindow.isShowing()){
			daysleectPopWindow.dismiss();
		}
	}

	@Override
	public void OnCalendarPageChangeCallBack(String YYYYMM) {
		
	}

	@Override
	public void onClick(View v) {
		Calendar c = Calendar.getInstance();		
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
		SimpleDateFormat formatterymd = new SimpleDateFormat("yyyy-MM");
		
		switch (v.getId()) {
		case R.id.date:
			dateText.setCompoundDrawablesWithIntrinsicBounds(
					0,0,R.drawable.im_contacts_arrow_up,0);
			if(showDayselecter){
				daysleectPopWindow.showAsDropDown(v);
			}else{
				monthselectPopupWindow.showAsDropDown(v);				
			}			
			break;
		case R.id.day_serch:
			titleSelector(0);
			YYYYMM=formatterymd.format(c.getTime());
			dataString=formatter.format(c.getTime());
			
			mAdapter.getItems().clear();
			showDayselecter=true;
			checkByDay=true;
			dateText.setText(dataString);
			
			mAdapter.getItems().clear();
			cleanText();
			refreshData();
			
			mTitle.setText(R.string.tbaobiao);
			break;
		case R.id.month_serch:
			titleSelector(1);
			YYYYMM=formatterymd.format(c.getTime());
			mAdapter.getItems().clear();
			showDayselecter=false;
			checkByDay=false;
			dataString=YYYYMM;
			dateText.setText(dataString);
			
			mAdapter.getItems().clear();
			cleanText();
			refreshData();
			
			mTitle.setText(R.string.t_mbaobiao);
			break;
		default:
			break;
		}
	}
	/**
	 * Resets the bottom total and percent texts before a reload.
	 */
	private void cleanText(){
		order_total.setText("0.00");
		order_percent.setText("0.00");
	}
	
	/**
	 * Index 0 highlights the day tab, 1 the month tab; any other value changes nothing.
	 */
	private void titleSelector(int index) {
		switch (index) {
		case 0:
			((Button) findViewById(R.id.day_serch)).setBackgroundResource(R.drawable.com_navbar_item_left_selected);
			((Button) findViewById(R.id.month_serch)).setBackgroundResource(R.drawable.com_navbar_item_right_normal);

			((Button) findViewById(R.id.day_serch)).setTextColor(getResources().getColor(R.color.app_title_bg_color));
			((Button) findViewById(R.id.month_serch)).setTextColor(getResources().getColor(R.color.white));

			((Button) findViewById(R.id.day_serch)).setPadding(10, 0, 10, 0);
			((Button) findViewById(R.id.month_serch)).setPadding(10, 0, 10, 0);

			break;
		case 1:
			((Button) findViewById(R.id.day_serch)).setBackgroundResource(R.drawable.com_navbar_item_left_normal);
			((Button) findViewById(R.id.month_serch)).setBackgroundResource(R.drawable.com_navbar_item_right_selected);

			((Button) findViewById(R.id.day_serch)).setTextColor(getResources().getColor(R.color.white));
			((Button) findViewById(R.id.month_serch)).setTextColor(getResources().getColor(R.color.app_title_bg_color));

			((Button) findViewById(R.id.day_serch)).setPadding(10, 0, 10, 0);
			((Button) findViewById(R.id.month_serch)).setPadding(10, 0, 10, 0);

			break;

		default:
			break;
		}
	}

	
}
