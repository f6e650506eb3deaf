/*
 * Shows one team member's monthly dashboard: sales against target, visited against unvisited
 * points, today's activity counts, and a button that leads into the member's own team. onCreate
 * binds the views and reads the member from the "userInfo" extra. It then fires several
 * asynchronous requests, and every reply comes back to one Handler that switches on the message's
 * what code. Sales is a chain: the team check (1) picks a team total (2) or a personal total (3),
 * which stores totalmoney and then requests the target (4) that drives the progress ring. Clicks
 * open detail screens for the member, and results from the target and team screens refresh the
 * figures.
 */
package com.lanrilix.android.businessexpert.activity.team;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brabetix.android.image.ImageLoader;
import com.lanrilix.android.businessexpert.R;
import com.lanrilix.android.businessexpert.activity.BaseActivity;
import com.lanrilix.android.businessexpert.activity.MyApplication;
import com.lanrilix.android.businessexpert.activity.PlanTaskListActivity;
import com.lanrilix.android.businessexpert.activity.SignShowContainActivity;
import com.lanrilix.android.businessexpert.activity.TargetShowActivity;
import com.lanrilix.android.businessexpert.activity.im.ViewUserActivity;
import com.lanrilix.android.businessexpert.entity.TargetInfo;
import com.lanrilix.android.businessexpert.entity.Team;
import com.lanrilix.android.businessexpert.entity.UserInfo;
import com.lanrilix.android.businessexpert.ui.RoundProgressBar;
import com.lanrilix.android.businessexpert.util.LogX;
import com.lanrilix.android.businessexpert.util.Util;
import com.lanrilix.android.logic.http.RequestManager;
import com.lanrilix.android.logic.http.impl.CheckHasTeamRequest;
import com.lanrilix.android.logic.http.impl.GetAllTeamsRequest;
import com.lanrilix.android.logic.http.impl.GetDayCountRequest;
import com.lanrilix.android.logic.http.impl.GetMyTargetRequest;
import com.lanrilix.android.logic.http.impl.GetPersonTotalMoneyRequest;
import com.lanrilix.android.logic.http.impl.GetTeamMembersRequest;
import com.lanrilix.android.logic.http.impl.GetTeamTotalMoneyRequest;
import com.lanrilix.android.logic.http.impl.GetVisitTotalDistinctCountRequest;

import java.io.InputStream;
import java.math.BigDecimal;
import java.net.URL;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * 团队人员首页
 */
public class TeamUserHomeActivity extends BaseActivity implements
		View.OnClickListener {

	private TextView update_order_time, update_daily_time, update_card_time,
			update_sign_time;
	/**
	 * These containers start INVISIBLE in initView and become visible only when the day-count
	 * reply carries a non-empty value for them.
	 */
	private LinearLayout order_conatiner, daily_conatiner, card_conatiner,
			sign_conatiner;

	private ImageView headIcon;
	private TextView phoneText;
	private RelativeLayout headContainer;
	private MyApplication application;
	private TextView titleText;

	/**
	 * The member whose page this is, read from the "userInfo" extra in initView; its uid and name
	 * are used right away and its uid goes into every request, so a missing extra fails in
	 * initView.
	 */
	private UserInfo teamUsers;
	private RoundProgressBar my_saleProgressBar;
	private RoundProgressBar my_visitProgressBar;

	/**
	 * Guards menuAnimation against re-entry: it is cleared on click and set again when the hide
	 * animation ends or the header is shown.
	 */
	private boolean animationFlag = true;

	/**
	 * Month's sales total as text, written by replies 2 and 3 ("0" on a non-zero result code) and
	 * read by reply 4 and by the target-screen result; it stays null until one of those replies
	 * arrives.
	 */
	private String totalmoney;

	private Handler requestHandler;
	private Bitmap bitmapTemp;
	private TextView setTargetBtn;
	/**
	 * Created once with the activity, so sendGetTargetRequest formats the month of creation, while
	 * the total-money methods each build a fresh Calendar.
	 */
	private Calendar scalendar = Calendar.getInstance();
	/**
	 * Passed unchanged as "count" to MyteamActivity.
	 */
	private int recursionCount = 5;
	/**
	 * Both are read from the chat manager in onCreate; setCurrTeam calls made later in reply 5 do
	 * not update currenTeam.
	 */
	private Team currenTeam, myTeam;
	private String currentMonthTarget;
	/**
	 * Set when reply 5 finds a team created by this member; reset before the team list is
	 * reloaded.
	 */
	private boolean childteam = false;
	/**
	 * The handler reads replies 5, 6, 8 and 9 from these request fields rather than from msg.obj,
	 * so each field must hold the request whose reply is being handled.
	 */
	private GetAllTeamsRequest teamsRequest;
	private GetTeamMembersRequest teamMembersRequest;
	/**
	 * Replaced by each members reply and passed as an ArrayList to MyteamActivity.
	 */
	private List<UserInfo> teamMembers = new ArrayList<UserInfo>();
	/**
	 * Last team created by this member in reply 5, handed to MyteamActivity.
	 */
	private Team saveTeam;
	private boolean waiting = false;
	private TextView m_sales, m_visit, m_novisit, m_today_visit;

	private GetDayCountRequest getDayCountRequest;
	private GetVisitTotalDistinctCountRequest getVisitTotalDistinctCountRequest;

	private LinearLayout histeamButton;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.team_userhome);
		initView();
		// Created on the main thread, so replies run on the main looper only after onCreate
		// returns, by which time currenTeam and myTeam have been read.
		requestHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				// Cases 1 to 4 cast msg.obj, which the sending method set to the request; the
				// other cases use the request fields.
				int httpCode = msg.getData().getInt("httpCode");
				switch (msg.what) {
				case 1:
					if (httpCode == 200) {
						CheckHasTeamRequest check = (CheckHasTeamRequest) msg.obj;
						if (check.getResultCode() == 0) {
							String UID = check.returnUID();
							String TID = check.returnTID();
							LogX.e("返回的UID", UID);
							LogX.e("返回的TID", TID);

							// A non-empty team id means the member belongs to a team, so the team
							// total is requested; otherwise the personal total is.
							if (!TID.equals("")) {
								getTeamToTalMoney(UID, TID);
							} else {
								getPersonTotalMoney(UID);
							}
						}
					}
					break;
				case 2:
					if (httpCode == 200) {
						GetTeamTotalMoneyRequest request = (GetTeamTotalMoneyRequest) msg.obj;
						int code = request.getResultCode();
						String returnUID = request.getReturnID();
						// A non-zero result still continues to the target request, with the total
						// forced to "0".
						if (code == 0) {
							totalmoney = request.getToTalMoney();
						} else {
							totalmoney = "0";
						}
						sendGetTargetRequest(returnUID);
					}

					break;
				case 3:
					if (httpCode == 200) {
						GetPersonTotalMoneyRequest request = (GetPersonTotalMoneyRequest) msg.obj;
						int code = request.getResultCode();
						String returnUID = request.getReturnID();
						if (code == 0) {
							totalmoney = request.getToTalMoney();
						} else {
							totalmoney = "0";
						}
						sendGetTargetRequest(returnUID);
					}

					break;
				case 4:
					if (httpCode == 200) {
						GetMyTargetRequest request = (GetMyTargetRequest) msg.obj;
						int code = request.getResultCode();
						if (code == 0) {
							TargetInfo info = request.getTargetInfo();
							// If either parse throws (including a null totalmoney), the catch
							// zeroes total and target stays 0, so the ring is set to 0 and m_sales
							// shows 0.
							float target = 0;
							float total;
							try {
								total = Float.valueOf(totalmoney);
								target = Float.valueOf(info.TargetAmount);
							} catch (Exception e) {
								total = 0;
							}
							
							m_sales.setText(Util.getStringFromBigNumber(total));
							setTargetBtn.setText(Util.round(info.TargetAmount, 0));
							
							// Zero target skips the division. Example: totalmoney "1500" and
							// target "6000" give 1500/6000*100 = 25, which passes through
							// Util.round with 2 and BigDecimal before reaching the ring.
							if(target > 0){
								String percent = Util.round((total/target)*100, 2);
								
								BigDecimal bg = new BigDecimal(percent);
								my_saleProgressBar.setProgress(bg.doubleValue());
							}else{
								my_saleProgressBar.setProgress(0);
							}
						}
					}
					break;
				case 5:
					if (httpCode == 200) {
						if (teamsRequest.getResultCode() == 0) {
							List<Team> teams = teamsRequest.getTeams();
							// Every team whose creator is this member becomes the chat manager's
							// current team and triggers a members request; with several matches
							// the last one wins saveTeam.
							for (Team team : teams) {
								if (team.createUid.equals(teamUsers.uid)) {
									application.getMessageService()
											.getChatManager().setCurrTeam(team);
									saveTeam = team;
									getTeamMembers(team);
									childteam = true;
								}
							}
							// No team created by this member hides the team button; a non-zero
							// result code shows it instead.
							if (!childteam) {
								histeamButton.setVisibility(View.INVISIBLE);
							}
						} else {
							showHisteamButton();
						}
					} else if (httpCode == 500) {
						showHisteamButton();
						showToastMessages(getString(R.string.network_error500));
					} else if (httpCode == 80002) {
						showHisteamButton();
						showToastMessages(getString(R.string.network_error));
					}
					break;
				case 6:
					if (httpCode == 200) {
						if (teamMembersRequest.getResultCode() == 0) {
							List<UserInfo> list = teamMembersRequest.getUsers();
							// The stored list and the chat manager's members are replaced with
							// this reply.
							teamMembers.clear();
							teamMembers.addAll(list);
							application.getMessageService().getChatManager()
									.setCurrTeamMembers(list);
							// The team button appears only when the team has more than one member.
							if (list != null && list.size() > 1) {
								showHisteamButton();
							}
						}
					}
					break;
				case 8:
					if (httpCode == 200) {
						int code = getDayCountRequest.getResultCode();
						if (code == 0) {

							// Each of the four counts is shown only when non-empty; an empty value
							// hides its container again.
							if (!TextUtils.isEmpty(getDayCountRequest
									.getOrderCount())) {
								order_conatiner.setVisibility(View.VISIBLE);
								update_order_time
										.setText(getDayCountRequest
												.getOrderCount());
							} else {
								order_conatiner.setVisibility(View.INVISIBLE);
							}

							if (!TextUtils.isEmpty(getDayCountRequest
									.getDailyshowCount())) {
								daily_conatiner.setVisibility(View.VISIBLE);
								update_daily_time.setText(getDayCountRequest
										.getDailyshowCount());
							} else {
								daily_conatiner.setVisibility(View.INVISIBLE);
							}

							if (!TextUtils.isEmpty(getDayCountRequest
									.getPropertyCount())) {
								card_conatiner.setVisibility(View.VISIBLE);
								update_card_time.setText(getDayCountRequest
										.getPropertyCount());
							} else {
								card_conatiner.setVisibility(View.INVISIBLE);
							}

							if (!TextUtils.isEmpty(getDayCountRequest
									.getSignCount())) {
								sign_conatiner.setVisibility(View.VISIBLE);
								update_sign_time.setText(getDayCountRequest
										.getSignCount());
								
								// The sign count doubles as today's visit figure; when it is empty
								// m_today_visit keeps its old text.
								m_today_visit.setText(getDayCountRequest
										.getSignCount());
							} else {
								sign_conatiner.setVisibility(View.INVISIBLE);
							}

						}
					}
					break;
				case 9:
					if (httpCode == 200) {
						int code = getVisitTotalDistinctCountRequest
								.getResultCode();
						if (code == 0) {
							String visitString = getVisitTotalDistinctCountRequest
									.getRegistrationCount();
							String total = getVisitTotalDistinctCountRequest
									.getTotalPoi();
							
							
							m_visit.setText(visitString);
							
							// A failed parse leaves total_long at 0, which later sets the visit
							// ring to 0.
							long total_long = 0;
							try {
								total_long = Long.valueOf(total);
							} catch (Exception e) {
								
							}
							
							// Unvisited = total points minus registered visits; if either string
							// fails to parse the value stays 0. Example: "40" total and "25"
							// visited show 15.
							long visit_long = 0;
							try {
								visit_long = Long.valueOf(total)
										- Long.valueOf(visitString);
							} catch (Exception e) {
								
							}
							
							m_novisit.setText(visit_long + "");
							
							// Registered visits are divided by the total through Util and the
							// quotient is multiplied by "100" before being parsed into the ring.
							if(total_long > 0){
								String percent = Util.divideBigDecimal(visitString, total_long+"");
								
								percent = Util.multiplyBigDecimal(percent, "100");
								
								BigDecimal bg = new BigDecimal(percent);
								
								my_visitProgressBar.setProgress(bg.doubleValue());
							}else{
								my_visitProgressBar.setProgress(0);
							}
							

						}
					}
					break;
				}

			}

		};

		histeamButton = (LinearLayout) findViewById(R.id.histeam);
		// Hidden until a team or members reply decides to show it.
		histeamButton.setVisibility(View.INVISIBLE);
		// Loads the member's avatar into headIcon, falling back to the default profile drawable.
		getBitMap(teamUsers);
		checkTeam();
		// Read after the first request is sent but before any reply can be handled, so
		// sendGetTargetRequest and the click handlers can use it.
		currenTeam = application.getMessageService().getChatManager()
				.getCurrTeam();
		myTeam = application.getMessageService().getChatManager().getMyTeam();
		getAllTeam();
		getDayCount();
		getVisitDataRequest();
	}

	/**
	 * Must run before the requests in onCreate, because it sets application and teamUsers, which
	 * every request method dereferences.
	 */
	private void initView() {
		setTargetBtn = (TextView) findViewById(R.id.m_target);
		application = getMyApplication();
		teamUsers = (UserInfo) getIntent().getSerializableExtra("userInfo");
		my_saleProgressBar = (RoundProgressBar) findViewById(R.id.my_saleProgressBar);
		my_saleProgressBar.setProgress(0);
		my_saleProgressBar.setTextSize(28);
		my_saleProgressBar.setStrokeWidth(10);
		// Both rings get the same text size, stroke width and label color; only the visit ring
		// sets its own stroke color.
		my_saleProgressBar.setRoundText(getString(R.string.currMonthSale),
				3);
		my_saleProgressBar.setTextColor(67, 67, 67);

		my_visitProgressBar = (RoundProgressBar) findViewById(R.id.my_visitProgressBar);
		my_visitProgressBar.setProgress(0);
		my_visitProgressBar.setStrokeWidth(10);
		my_visitProgressBar.setTextSize(28);
		my_visitProgressBar.setStrokeColor(243, 118, 160);
		my_visitProgressBar.setRoundText(getString(R.string.currMonthvisit),
				3);
		my_visitProgressBar.setTextColor(67, 67, 67);
		headIcon = (ImageView) findViewById(R.id.head_icon);
		headIcon.setOnClickListener(this);
		phoneText = (TextView) findViewById(R.id.phone);
		phoneText.setText(getString(R.string.print_phone) + "\n"
				+ teamUsers.phone);
		headContainer = (RelativeLayout) findViewById(R.id.head_container);
		titleText = (TextView) findViewById(R.id.title);
		titleText.setText(teamUsers.name);

		order_conatiner = (LinearLayout) findViewById(R.id.order_conatiner);
		daily_conatiner = (LinearLayout) findViewById(R.id.daily_conatiner);
		card_conatiner = (LinearLayout) findViewById(R.id.card_conatiner);
		sign_conatiner = (LinearLayout) findViewById(R.id.sign_conatiner);

		update_order_time = (TextView) findViewById(R.id.update_order_time);
		update_daily_time = (TextView) findViewById(R.id.update_daily_time);
		update_card_time = (TextView) findViewById(R.id.update_card_time);
		update_sign_time = (TextView) findViewById(R.id.update_sign_time);

		order_conatiner.setVisibility(View.INVISIBLE);
		daily_conatiner.setVisibility(View.INVISIBLE);
		card_conatiner.setVisibility(View.INVISIBLE);
		sign_conatiner.setVisibility(View.INVISIBLE);

		m_sales = (TextView) findViewById(R.id.m_sales);
		m_visit = (TextView) findViewById(R.id.m_visit);
		m_novisit = (TextView) findViewById(R.id.m_novisit);
		m_today_visit = (TextView) findViewById(R.id.m_today_visit);

	}

	/**
	 * Asks for today's counts of this member; the reply is handled as case 8 through the
	 * getDayCountRequest field.
	 */
	private void getDayCount() {
		getDayCountRequest = new GetDayCountRequest(application.getMe().uid,
				teamUsers.uid);

		RequestManager.sendRequest(getApplicationContext(), getDayCountRequest,
				requestHandler.obtainMessage(8));
	}

	private void checkTeam() {
		CheckHasTeamRequest checkHasTeamRequest = new CheckHasTeamRequest();
		checkHasTeamRequest.setSerchMsg(application.getMe().uid, teamUsers.uid);
		LogX.e("传入的memberId", teamUsers.uid);
		// The request travels as msg.obj so case 1 can cast it back.
		Message message = requestHandler.obtainMessage(1);
		message.obj = checkHasTeamRequest;
		RequestManager.sendRequest(getApplicationContext(),
				checkHasTeamRequest, message);

	}

	/**
	 * Requests the member's target for the month of scalendar within currenTeam; the reply is case
	 * 4, which combines it with totalmoney.
	 */
	private void sendGetTargetRequest(String memberID) {
		DateFormat format2 = new SimpleDateFormat("yyyy-MM");
		String dates = format2.format(scalendar.getTime());
		GetMyTargetRequest getMyTargetRequest = new GetMyTargetRequest();
		getMyTargetRequest.setMessage(application.getMe().uid, memberID, dates,
				currenTeam.uid);
		Message message = requestHandler.obtainMessage(4);
		message.obj = getMyTargetRequest;
		RequestManager.sendRequest(getApplicationContext(),
				getMyTargetRequest, message);
	}

	/**
	 * Asks for the team's sales total for the current month ("yyyy-MM"), passing the fixed "1"
	 * argument; the reply is case 2.
	 */
	private void getTeamToTalMoney(String TUser, String TeamId) {
		DateFormat format2 = new SimpleDateFormat("yyyy-MM");
		// This local Calendar shadows the scalendar field.
		Calendar scalendar = Calendar.getInstance();
		String dates = format2.format(scalendar.getTime());
		GetTeamTotalMoneyRequest getTeamTotalMoneyRequest = new GetTeamTotalMoneyRequest();
		getTeamTotalMoneyRequest.setSerchMsg(application.getMe().uid, TUser,
				TeamId, "1", dates);
		Message message = requestHandler.obtainMessage(2);
		message.obj = getTeamTotalMoneyRequest;
		RequestManager.sendRequest(getApplicationContext(),
				getTeamTotalMoneyRequest, message);
	}

	/**
	 * Same as the team total but without a team id; the reply is case 3.
	 */
	private void getPersonTotalMoney(String TUser) {
		DateFormat format2 = new SimpleDateFormat("yyyy-MM");
		Calendar scalendar = Calendar.getInstance();
		String dates = format2.format(scalendar.getTime());
		GetPersonTotalMoneyRequest getPersonTotalMoneyRequest = new GetPersonTotalMoneyRequest();
		getPersonTotalMoneyRequest.setSerchMsg(application.getMe().uid, TUser,
				"1", dates);
		Message message = requestHandler.obtainMessage(3);
		message.obj = getPersonTotalMoneyRequest;
		RequestManager.sendRequest(getApplicationContext(),
				getPersonTotalMoneyRequest, message);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.head_icon:
			// Tapping the avatar opens a profile only when the page shows someone other than the
			// signed-in user.
			if (!teamUsers.uid.equals(application.getMe().uid)) {
				Intent frdIntent = new Intent(getApplicationContext(),
						ViewUserActivity.class);
				frdIntent.putExtra("data", teamUsers);
				startActivity(frdIntent);
			}
			break;
		case R.id.show_info:
			// Ignores taps while the header is still fading out.
			if (animationFlag) {
				animationFlag = false;
				menuAnimation();
			}
			break;
		case R.id.check_order:

			Intent mIntent = new Intent(getApplicationContext(),
					TeamOrderActivity.class);
			mIntent.putExtra("userId", teamUsers.uid);
			mIntent.putExtra("teamId", currenTeam.uid);
			startActivity(mIntent);
			break;
		case R.id.check_dailyshow:
			Intent poiIntentx = new Intent(getApplicationContext(),
					ShowTeamUserPoiActivity.class);
			poiIntentx.putExtra("memberId", teamUsers.uid);
			poiIntentx.putExtra("showdaily", true);
			startActivity(poiIntentx);
			break;
		case R.id.more_property:
			Intent propertyIntent = new Intent(getApplicationContext(),
					ShowTeamUserPoiActivity.class);
			propertyIntent.putExtra("memberId", teamUsers.uid);
			propertyIntent.putExtra("moreProperty", true);
			startActivity(propertyIntent);
			break;
		case R.id.sign_message:
			Calendar date = Calendar.getInstance();
			Intent signIntent = new Intent(getApplicationContext(),
					SignShowContainActivity.class);
			signIntent.putExtra("memberId", teamUsers.uid);
			signIntent.putExtra("memberName", teamUsers.name);
			signIntent.putExtra("time", date.getTimeInMillis());

			startActivity(signIntent);
			break;
		case R.id.task_plan:
			Intent planIntent = new Intent(getApplicationContext(),
					PlanTaskListActivity.class);
			planIntent.putExtra("memberId", teamUsers.uid);
			planIntent.putExtra("canCreate", false);
			startActivity(planIntent);
			break;
		case R.id.his_target:
			Intent targetIntent = new Intent(getApplicationContext(),
					TargetShowActivity.class);
			targetIntent.putExtra("memberId", teamUsers.uid);
			targetIntent.putExtra("teamId", currenTeam.uid);

			// Targets may be set only when the current team is the signed-in user's own team.
			if (currenTeam.uid.equals(myTeam.uid)) {
				targetIntent.putExtra("canSet", true);
			} else {
				targetIntent.putExtra("canSet", false);
			}

			// Request code 3 brings back "currentMonthTarget" in onActivityResult.
			startActivityForResult(targetIntent, 3);
			break;
		case R.id.histeam:
			Intent intent = new Intent(getApplicationContext(),
					MyteamActivity.class);
			intent.putExtra("type", true);
			intent.putExtra("count", recursionCount);
			intent.putExtra("memberId", teamUsers.uid);
			LogX.e("传入的值", recursionCount + "");
			intent.putExtra("data", (ArrayList<UserInfo>) teamMembers);
			intent.putExtra("team", saveTeam);
			// Request code 2 makes onActivityResult reload the team list.
			startActivityForResult(intent, 2);
			break;
		}
	}

	/**
	 * Fetches the given team's members; the reply is case 6 and is read through
	 * teamMembersRequest.
	 */
	private void getTeamMembers(Team team) {
		teamMembersRequest = new GetTeamMembersRequest(application.getMe().uid,
				team.uid);
		RequestManager.sendRequest(getApplicationContext(),
				teamMembersRequest, requestHandler.obtainMessage(6));
	}

	/**
	 * Fetches the teams related to this member; the reply is case 5, read through teamsRequest, so
	 * a reload replaces the previous request.
	 */
	private void getAllTeam() {
		teamsRequest = new GetAllTeamsRequest(application.getMe().uid,
				teamUsers.uid);
		RequestManager.sendRequest(getApplicationContext(), teamsRequest,
				requestHandler.obtainMessage(5));

	}

	/**
	 * A null info skips the load and leaves headIcon as laid out.
	 */
	private void getBitMap(final UserInfo info) {
		if (info != null) {
			ImageLoader imageLoader = new ImageLoader(this.getApplicationContext(), true);
			
			imageLoader.displayImage(info.headIconUrl, headIcon, null, R.drawable.profile_avater_default);

		}
	}

	/**
	 * Opens the URL, decodes the stream and closes it; an empty URL, any exception or an
	 * OutOfMemoryError all return null.
	 */
	protected Bitmap loadImageFromUrl(String url) {

		Bitmap bm = null;
		if (TextUtils.isEmpty(url)) {
			return bm;
		}

		BitmapFactory.Options opt = new BitmapFactory.Options();
		opt.inSampleSize = 4;
		try {
			URL picUrl = new URL(url);
			InputStream is = picUrl.openStream();
			bm = BitmapFactory.decodeStream(is);
			is.close();
		} catch (Exception e) {
			bm = null;
		} catch (OutOfMemoryError e) {
			e.printStackTrace();
			bm = null;
		}

		return bm;
	}

	/**
	 * 切换头部信息区域的显示与隐藏
	 */
	private void menuAnimation() {
		((LinearLayout) findViewById(R.id.lin)).invalidate();
		// A visible header fades out with show_alpha and is set GONE only when the animation ends,
		// which also swaps the toggle's background and releases the flag.
		if (headContainer.isShown()) {
			headContainer.clearAnimation();
			headContainer
					.setAnimation(AnimationUtils.loadAnimation(
							getApplicationContext(), R.anim.show_alpha));
			headContainer.getAnimation().setAnimationListener(
					new Animation.AnimationListener() {
						@Override
						public void onAnimationStart(Animation animation) {
						}

						@Override
						public void onAnimationRepeat(Animation animation) {
						}

						@Override
						public void onAnimationEnd(Animation animation) {
							headContainer.setVisibility(View.GONE);
							headContainer.clearAnimation();
							findViewById(R.id.show_info)
									.setBackgroundResource(
											R.drawable.button_down_selector);
							animationFlag = true;
						}
					});

		} else {
			// Showing is immediate: the flag is released at once, the background swapped, and the
			// header made visible with the show_alpha2 fade.
			animationFlag = true;
			headContainer.clearAnimation();
			findViewById(R.id.show_info).setBackgroundResource(
					R.drawable.button_up_selector);
			headContainer.setVisibility(View.VISIBLE);
			headContainer.setAnimation(AnimationUtils.loadAnimation(
					getApplicationContext(), R.anim.show_alpha2));
		}
	}

	@Override
	public void onBack(View v) {
		finish();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only RESULT_OK results are handled; cancelled screens leave the page unchanged.
		switch (resultCode) {
		case RESULT_OK:
			switch (requestCode) {
			case 1:
				sendGetTargetRequest(teamUsers.uid);
				break;
			case 2:
				// Clears the child-team state and hides the button before reloading, so reply 5
				// decides visibility afresh.
				childteam = false;
				histeamButton.setVisibility(View.INVISIBLE);
				getAllTeam();
				break;
			case 3:
				currentMonthTarget = data
						.getStringExtra("currentMonthTarget");
				// An empty target leaves the label and ring unchanged.
				if(!TextUtils.isEmpty(currentMonthTarget)){
					
					float target = 0;
					float total;
					// Repeats reply 4's calculation with the returned target; a parse failure or a
					// null totalmoney gives 0 progress.
					try {
						total = Float.valueOf(totalmoney);
						target = Float.valueOf(currentMonthTarget);
					} catch (Exception e) {
						total = 0;
					}
					
					
					setTargetBtn.setText(Util.round(currentMonthTarget, 0));
					if(target > 0){
						String percent = Util.round((total/target)*100, 2);
						
						BigDecimal bg = new BigDecimal(percent);
						my_saleProgressBar.setProgress(bg.doubleValue());
					}else{
						my_saleProgressBar.setProgress(0);
					}
				}
				break;
			}
		}

	}

	/**
	 * Makes the team button visible and fades it in with show_alpha2.
	 */
	private void showHisteamButton() {
		histeamButton.setVisibility(View.VISIBLE);

		histeamButton.startAnimation(AnimationUtils.loadAnimation(
				getApplicationContext(), R.anim.show_alpha2));

	}

	private void getVisitDataRequest() {
		Calendar dateCalendar = Calendar.getInstance();
		// MONTH is zero-based, hence the +1; the range runs from day 01 to the month's last day,
		// taken from getActualMaximum(DATE), so a 30-day month ends on 30.
		String startDateString = dateCalendar.get(Calendar.YEAR) + "-"
				+ Util.mdNumber(dateCalendar.get(Calendar.MONTH) + 1) + "-01";

		String endDateString = dateCalendar.get(Calendar.YEAR) + "-"
				+ Util.mdNumber(dateCalendar.get(Calendar.MONTH) + 1) + "-"
				+ Util.mdNumber(dateCalendar.getActualMaximum(Calendar.DATE));

		getVisitTotalDistinctCountRequest = new GetVisitTotalDistinctCountRequest();
		getVisitTotalDistinctCountRequest.setMsg(application.getMe().uid,
				teamUsers.uid, startDateString, endDateString);

		// The reply is case 9, read through getVisitTotalDistinctCountRequest.
		RequestManager.sendRequest(getApplicationContext(),
				getVisitTotalDistinctCountRequest,
				requestHandler.obtainMessage(9));
	}

}
