/*
 * Shows sales totals per day or per month and lets the user narrow them by team member, store and
 * product through three drop-down lists. Every lookup goes out through RequestManager with a
 * Message from requestHandler, and its what code (1 to 7) picks the handler branch that reads the
 * matching request object held in a field and then refreshes lists, totals or calendar marks.
 * Selection state lives in uID, storeID, productID, checkByDay, isgetAllData and the teamData
 * bundle. Each send method reads those fields when it builds its request, so they must be set
 * first. Start-up loads the user's team, then checks each member's team before the person list
 * fills.
 */
package com.lanrilix.android.businessexpert.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.speech.RecognizerIntent;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.lanrilix.android.businessexpert.R;
import com.lanrilix.android.businessexpert.entity.SchedulingInfo;
import com.lanrilix.android.businessexpert.entity.SerchMsgInfo;
import com.lanrilix.android.businessexpert.entity.TeamUserInfo;
import com.lanrilix.android.businessexpert.entity.UserInfo;
import com.lanrilix.android.businessexpert.ui.AlertDialog;
import com.lanrilix.android.businessexpert.ui.OnSelectCallBack;
import com.lanrilix.android.businessexpert.ui.SelectDateView;
import com.lanrilix.android.businessexpert.ui.SerchMsgAdapter;
import com.lanrilix.android.businessexpert.ui.TeamProductsAdapter;
import com.lanrilix.android.businessexpert.util.LogX;
import com.lanrilix.android.businessexpert.util.Util;
import com.lanrilix.android.calendar.CalendarView;
import com.lanrilix.android.logic.http.RequestManager;
import com.lanrilix.android.logic.http.impl.CheckHasTeamRequest;
import com.lanrilix.android.logic.http.impl.GetAllProductRequest;
import com.lanrilix.android.logic.http.impl.GetAllShopRequest;
import com.lanrilix.android.logic.http.impl.GetAllTeamMembersRequest;
import com.lanrilix.android.logic.http.impl.GetOrderMarkOnCalendarRequest;
import com.lanrilix.android.logic.http.impl.GetSerchProductRequest;
import com.lanrilix.android.logic.http.impl.GetTeamProductsRequest;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * 按动销查询界面
 */
public class SerchProductOrder extends BaseActivity implements OnClickListener,
	AdapterView.OnItemClickListener, TextWatcher, OnSelectCallBack{

	/**
	 * Main result table; its adapter is handed the same list object as items.
	 */
	private ListView dayListView;
	private TeamProductsAdapter adapter;
	private GetTeamProductsRequest getTeamProductsRequest;
	private GetAllShopRequest getAllShopRequest;
	private GetAllProductRequest getAllProductRequest;
	private GetAllTeamMembersRequest getAllTeamMembersRequest;
	private GetOrderMarkOnCalendarRequest getOrderMarkOnCalendarRequest;
	private GetSerchProductRequest getSerchProductRequest;
	/**
	 * Members returned by the member request (handler code 6); inputdata copies them into the
	 * person popup list.
	 */
	private List<UserInfo> teamMember;
	/**
	 * Starts true and turns false once any checked member reports a non-empty team id; every
	 * search and product request forwards it.
	 */
	private boolean isSecondLevel = true;
	/**
	 * Counts successful team checks from handler code 1; the person list fills when it reaches the
	 * chat manager's member count minus one.
	 */
	private int hasCheck = 0;
	private Handler requestHandler;
	private MyApplication application;
	/**
	 * Rows of the current result, replaced by each successful totals or search reply, cleared on a
	 * new person, store or product choice, and summed by showSum.
	 */
	private List<TeamUserInfo> items;
	/**
	 * yyyy-MM-dd text in day mode; in month mode it holds the same yyyy-MM text as YYYYMM, so the
	 * date button shows the month.
	 */
	private String dateString;
	private String YYYYMM;
	private Button dateText;
	private TextView mTitle;
	private TextView order_total;
	private ImageView orderLoading;
	/**
	 * Selected member; "0" is written on every reset, and sendGetOrderMarkOnCalendar falls back to
	 * the user's own uid when it sees it.
	 */
	private String uID = "0";
	/**
	 * storeID "0" and productID "-1" are the values written on every reset and are passed
	 * unchanged into the requests.
	 */
	private String storeID = "0";
	private String productID = "-1";
	/**
	 * Person, store and product popups; onActivityResult checks which one is showing to decide
	 * where recognised speech goes.
	 */
	private PopupWindow mPopupWindow;
	private PopupWindow mPopupWindow2;
	private PopupWindow mPopupWindow3;
	private ListView personListView;
	private ListView storeListView;
	private ListView productListView;
	private List<SerchMsgInfo> personItem;
	private List<SerchMsgInfo> storeItem;
	private List<SerchMsgInfo> productItem;
	private SerchMsgAdapter adapter1;
	private SerchMsgAdapter adapter2;
	private SerchMsgAdapter adapter3;
	private Button returnPersonBtn;
	private Button returnStoreBtn;
	private Button returnProductBtn;
	private TextView sPerson;
	private TextView sStroe;
	private TextView sproduct;
	private EditText serchPerson;
	private EditText serchStore;
	private EditText serchProduct;
	/**
	 * Maps a member uid to that member's team id, or to "0" when there is none; filled for the
	 * user in initstep and for each member in handler code 1, and read whenever a request is built
	 * for a uid.
	 */
	private Bundle teamData = new Bundle();
	/**
	 * True in day mode and false in month mode; it decides whether requests carry dateString with
	 * flag "0" or YYYYMM with flag "1".
	 */
	private boolean checkByDay = true;
	/**
	 * Chooses which picker the date button opens: the calendar for days or the month selector.
	 */
	private boolean showDayselecter = true;
	private Button cleanPerson;
	private Button cleanStore;
	private Button cleanProduct;
	private SelectDateView selectdate;
	private CalendarView calendarView;
	private PopupWindow daysleectPopWindow;
	private PopupWindow monthselectPopupWindow;
	private ImageView pop_loading;
	/**
	 * False while a calendar mark request is in flight; page changes are refused until handler
	 * code 7 sets it back to true.
	 */
	private boolean is_getorderMarkfinish = true;
	private Button showBtn;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.serch_productorder);
		application = (MyApplication) getApplication();
		// initView must run first: it builds the three popups whose list views get adapters below,
		// the date strings the first requests read, and pop_loading, which
		// sendGetOrderMarkOnCalendar animates.
		initView();
		// Single dispatcher for every request: msg.what names the request, and httpCode in the
		// data bundle gives the outcome, with 200 as success; several branches turn 500 and 80002
		// into toasts.
		requestHandler = new Handler(){

			@Override
			public void handleMessage(Message msg) {
				int httpCode = msg.getData().getInt("httpCode");
				switch (msg.what) {
				// Code 5 is a member's daily or monthly totals from sendDailyProductDataRequest or
				// its month variant; resultCode 0 carries rows and 1 means nothing was found.
				case 5:
					if(httpCode == 200){
						orderLoading.setVisibility(View.GONE);
						orderLoading.clearAnimation();
						int resultCode = getTeamProductsRequest.getResultCode();
						if(resultCode == 0){
							List<TeamUserInfo> orderInfos =
									getTeamProductsRequest.getOrderSumItem();
							if(orderInfos != null){
								items = orderInfos;
								adapter.setDataList(items);
								adapter.notifyDataSetChanged();
								showSum();

							}

							dayListView.invalidateViews();
							//根据查询结果更新产品列表
							new Thread(new Runnable() {

								@Override
								public void run() {
									productItem.clear();
									SerchMsgInfo s;
									for (TeamUserInfo teamUserInfo : items) {
										s = new SerchMsgInfo();
										s.id = teamUserInfo.uId;
										s.name = teamUserInfo.userName;
										productItem.add(s);
									}
									runOnUiThread(new Runnable() {

										@Override
										public void run() {
											adapter3.notifyDataSetChanged();
											productListView.invalidateViews();
										}
									});

								}
							}).start();

						} else  if(resultCode == 1){
							// resultCode 1 leaves items as it was and only refreshes the table and
							// total before the toast.
							adapter.notifyDataSetChanged();
						    dayListView.invalidateViews();
						    showSum();
							showToastMessages(getString(R.string.emptyteam_order));
						}
					} else if(httpCode == 500){
						showToastMessages(getString(R.string.network_error500));
					} else if(httpCode == 80002){
						showToastMessages(getString(R.string.network_error));
					}
					break;
				// Code 1 answers one checkTeam call; msg.obj carries that call's own request
				// object, because several checks are in flight at once and one field could not
				// hold them all.
				case 1:
					if(httpCode == 200){
						CheckHasTeamRequest checkHasTeamRequest =
								(CheckHasTeamRequest)msg.obj;
						if(checkHasTeamRequest.getResultCode() == 0){
							String uID = checkHasTeamRequest.returnUID();
							String tID = checkHasTeamRequest.returnTID();
							// Only successful checks count. Example: with 4 members in the chat
							// manager's list the threshold is 3, so the third successful reply
							// calls inputdata.
							hasCheck ++;

							// An empty team id is stored as "0", the same value initstep uses for
							// a user without a team.
							if(!tID.equals("")){
								isSecondLevel = false;
								teamData.putString(uID, tID);

							} else{
								teamData.putString(uID, "0");
							}

							if(hasCheck == application.getMessageService().getChatManager().
									getMyTeamMembers().size() - 1 ){
								inputdata();
							}
						}
					}
					break;
				// Code 6 is the member list from initstep; the spinner is hidden and teamMember
				// emptied before httpCode is checked, so a failed reply leaves the list empty.
				case 6:
					orderLoading.setVisibility(View.GONE);
					orderLoading.clearAnimation();
					teamMember.clear();
					if(httpCode == 200){
						if(getAllTeamMembersRequest.getResultCode() == 0){
							List<UserInfo> users;
							users = getAllTeamMembersRequest.getUserInfos();
							if(users != null){
								teamMember.addAll(users);
								boolean hasmember = false;
								for (int i = 0; i < teamMember.size(); i++) {
									// Each member other than the user gets a checkTeam call, and
									// hasmember records that at least one was sent.
									if (!teamMember.get(i).uid.equals(application.getMe().uid)) {
										checkTeam(teamMember.get(i));
										hasmember = true;
									}
								}
								// No other member: select the user's own uid and load the user's
								// own stores instead.
								if(!hasmember){
									orderLoading.setVisibility(View.GONE);
									orderLoading.clearAnimation();
									uID = application.getMe().uid;
									getAllMyShopRequest();
								}
							}
						}
					} else if(httpCode == 500){
						showToastMessages(getString(R.string.network_error500));
					} else if(httpCode == 80002){
						showToastMessages(getString(R.string.network_error));
					}
					break;
				// Code 3 is the store list from getAllShopRequest or getAllMyShopRequest; both
				// write the same field, so the request sent last is the one read.
				case 3:
					if(httpCode == 200){
						int resultCode = getAllShopRequest.getResultCode();
						if(resultCode == 0){
							List<SerchMsgInfo> temp = getAllShopRequest.getSerchMsgInfo();
							if(temp != null){
								storeItem.clear();
								storeItem.addAll(temp);
								adapter2.notifyDataSetChanged();
							}
							storeListView.invalidateViews();
						}
					}

					break;
				// Code 4 fills the product popup list from getAllProductRequest, also written by
				// the My and month variants.
				case 4:
					if(httpCode == 200){
						int resultCode = getAllProductRequest.getResultCode();
						if(resultCode == 0){
							List<SerchMsgInfo> temp = getAllProductRequest.getSerchMsgInfo();
							if(temp != null){
								productItem.clear();
								productItem.addAll(temp);
								adapter3.notifyDataSetChanged();
							}
							productListView.invalidateViews();
						}
					}

					break;
			    // Code 2 is a filtered search from the send*OrderDataRequest methods; it is
			    // handled like code 5 but does not rebuild the product list.
			    case 2:
					if(httpCode == 200){
						orderLoading.setVisibility(View.GONE);
						orderLoading.clearAnimation();
						int resultCode = getSerchProductRequest.getResultCode();
						if(resultCode == 0){
							List<TeamUserInfo> orderInfos =
									getSerchProductRequest.getOrderSumItem();
							if(orderInfos != null){
								items = orderInfos;
								adapter.setDataList(items);
								adapter.notifyDataSetChanged();
								showSum();
							}
							dayListView.invalidateViews();
						} else  if(resultCode == 1){
							adapter.notifyDataSetChanged();
						    dayListView.invalidateViews();
						  showSum();
							showToastMessages(getString(R.string.emptyteam_order));
						}
					} else if(httpCode == 500){
						showToastMessages(getString(R.string.network_error500));
					} else if(httpCode == 80002){
						showToastMessages(getString(R.string.network_error));
					}
			    	break;
				// Code 7 holds calendar marks for one month; an empty list is pushed on any
				// non-zero result so the calendar is redrawn without the earlier marks.
				case 7:
					if(httpCode == 200){
						int resultCode =
								getOrderMarkOnCalendarRequest.getResultCode();
						if(resultCode == 0){
							List<SchedulingInfo> schedulingList =
									getOrderMarkOnCalendarRequest.getDataList();
							if(schedulingList != null && schedulingList.size() > 0){
								  calendarView.remarkData(schedulingList,true);
							} else {
								calendarView.remarkData(new ArrayList<SchedulingInfo>(),true);
							}
						} else {
							calendarView.remarkData(new ArrayList<SchedulingInfo>(),true);
						}
					}
					// Runs for any httpCode, so the spinner stops and page changes are allowed
					// again even after a failed request.
					pop_loading.clearAnimation();
					pop_loading.setVisibility(View.GONE);
					is_getorderMarkfinish = true;
					break;
				default:
					break;
				}
			}
		};
		// These lists must exist before initstep and the first requests below, because the handler
		// branches fill them.
		teamMember = new ArrayList<UserInfo>();
		personItem = new ArrayList<SerchMsgInfo>();
		storeItem = new ArrayList<SerchMsgInfo>();
		productItem = new ArrayList<SerchMsgInfo>();
		items = new ArrayList<TeamUserInfo>();
		dayListView = (ListView) findViewById(R.id.order_list);
		adapter = new TeamProductsAdapter(getApplicationContext(), items);
		dayListView.setAdapter(adapter);
		//默认的颜色显示
		adapter1 = new SerchMsgAdapter(getApplicationContext(), personItem, R.color.popwinColor);
		adapter2 = new SerchMsgAdapter(getApplicationContext(), storeItem, R.color.popwinColor);
		adapter3 = new SerchMsgAdapter(getApplicationContext(), productItem, R.color.popwinColor);
		personListView.setAdapter(adapter1);
		storeListView.setAdapter(adapter2);
		productListView.setAdapter(adapter3);
		// initstep writes the user's team id into teamData before the next request reads it for
		// the user's uid.
		initstep();
		// checkByDay still holds its initial true here, so the daily request is the one sent.
		if(checkByDay){
			sendDailyProductDataRequest(application.getMe().uid);
		}else{
			sendDailyProductDataRequestByMonth(application.getMe().uid);
		}
		//获取自己的客户资料

		getAllMyShopRequest();
		// Calendar.MONTH counts from zero, hence the +1: in June it returns 5, and 6 is passed to
		// Util.mdNumber to build the year-month text.
		Calendar currentTime = Calendar.getInstance();
		sendGetOrderMarkOnCalendar(currentTime.get(Calendar.YEAR)+"-"+Util.mdNumber(currentTime.get(Calendar.MONTH)+1));
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Empties and drops the shared result list when the screen closes.
		if(items != null){
			items.clear();
			items = null;
		}


	}

	/**
	 * Builds the date popups, header views and filter popups, seeds dateString with today and
	 * YYYYMM with the current month, and starts the spinner for the first load.
	 */
	private void initView(){
		initDayselectPopwin();
		initMonthselectPopwin();
		dateText = (Button) findViewById(R.id.date);
		dateText.setOnClickListener(this);
		mTitle = (TextView) findViewById(R.id.title);
		order_total = (TextView) findViewById(R.id.today_total);
		Calendar   calendar   =   Calendar.getInstance();
		SimpleDateFormat  formatter = new SimpleDateFormat("yyyy-MM-dd");
		dateString = formatter.format(calendar.getTime());
		dateText.setText(dateString);
		//月份
		SimpleDateFormat  formatter1 = new SimpleDateFormat("yyyy-MM");
		YYYYMM = formatter1.format(calendar.getTime());
		// showPerson, showStore and showProduct create personListView, storeListView and
		// productListView, which onCreate later gives adapters.
		showPerson();
		showStore();
		showProduct();
		sPerson = (TextView) findViewById(R.id.person_btn);
		sStroe = (TextView) findViewById(R.id.store_btn);
		sproduct = (TextView) findViewById(R.id.product_btn);
		sPerson.setOnClickListener(this);
		sStroe.setOnClickListener(this);
		sproduct.setOnClickListener(this);
		orderLoading = (ImageView) findViewById(R.id.ld_img);
		orderLoading.startAnimation(AnimationUtils.loadAnimation
				(getApplicationContext(), R.anim.rotate));
	}



	/**
	 * Copies each teamMember uid and name into the person popup list and shows the person button;
	 * with no members it only empties the list.
	 */
	private void inputdata(){
		sPerson.setVisibility(View.VISIBLE);
		personItem.clear();
		if(teamMember != null && teamMember.size() > 0){
			for (int i = 0; i< teamMember.size(); i++) {
				SerchMsgInfo temp = new SerchMsgInfo();
				temp.id = teamMember.get(i).uid;
				temp.name = teamMember.get(i).name;
				personItem.add(temp);
			}
			adapter1.notifyDataSetChanged();
			personListView.invalidateViews();
		}

	}

	/**
	 * Records the user's own team id in teamData, then either falls back to the user's own stores
	 * when the chat manager has no member list, or asks the server for the members, answered by
	 * handler code 6.
	 */
	private void initstep(){
		//获取下属信息的信息
		List<UserInfo> tmember =	application.getMessageService().
				getChatManager().getMyTeamMembers();
		if(application.getMessageService().
				getChatManager().getMyTeam() == null){
			teamData.putString(application.getMe().uid, "0");
		} else{
			teamData.putString(application.getMe().uid,
					application.getMessageService().
					getChatManager().getMyTeam().uid);
		}




		// A null member list hides the person button, so only the user's own data can be browsed.
		if(tmember == null){
			orderLoading.setVisibility(View.GONE);
			orderLoading.clearAnimation();
			sPerson.setVisibility(View.GONE);
			uID = application.getMe().uid;
			getAllMyShopRequest();
		} else{
			//重新获取用户信息
			getAllTeamMembersRequest =
					new GetAllTeamMembersRequest(application.getMe().uid,
					teamData.getString(application.getMe().uid));
			RequestManager.sendRequest(getApplicationContext(),
					getAllTeamMembersRequest,
					requestHandler.obtainMessage(6));
		}

	}

	/**
	 * Sends one team check for a member; the request rides in msg.obj so handler code 1 reads the
	 * uid and team id of that exact member.
	 */
	private void checkTeam(UserInfo teamUsers){
			CheckHasTeamRequest checkHasTeamRequest = new CheckHasTeamRequest();
			checkHasTeamRequest.setSerchMsg(application.getMe().uid,
					teamUsers.uid);
			Message message = requestHandler.obtainMessage(1);
			message.obj = checkHasTeamRequest;
			RequestManager.sendRequest(getApplicationContext(),
					checkHasTeamRequest, message);
	}


	//每人每天的销售记录
	private void sendOrderDataRequest() {
		// Searches totals for the selected member uID with the current storeID and productID on
		// dateString, flag "0"; the reply arrives as handler code 2, and teamData must already
		// hold uID's team id.
		orderLoading.setVisibility(View.VISIBLE);
		orderLoading.startAnimation(AnimationUtils.loadAnimation
				(getApplicationContext(), R.anim.rotate));
		getSerchProductRequest = new GetSerchProductRequest();
		getSerchProductRequest.setSerchMsg(application.getMe().uid,uID,teamData.getString(uID),storeID,productID,"0",
				dateString, isSecondLevel);
		RequestManager.sendRequest(getApplicationContext(),
				getSerchProductRequest,
				requestHandler.obtainMessage(2));
	}
	//每人每月的销售记录
	private void sendOrderDataRequestByMonth() {
		// Month counterpart: the same filters, with flag "1" and YYYYMM.
		orderLoading.setVisibility(View.VISIBLE);
		orderLoading.startAnimation(AnimationUtils.loadAnimation
				(getApplicationContext(), R.anim.rotate));
		getSerchProductRequest = new GetSerchProductRequest();
		getSerchProductRequest.setSerchMsg(application.getMe().uid,uID,teamData.getString(uID),storeID,productID,"1",
				YYYYMM, isSecondLevel);
		RequestManager.sendRequest(getApplicationContext(),
				getSerchProductRequest,
				requestHandler.obtainMessage(2));
	}

	//用户拜访过的客户
	private void getAllShopRequest(){
		// Marks that the store list now belongs to the selected member, so later store and product
		// choices use the uID-based request methods instead of the My variants.
		isgetAllData = false;
		getAllShopRequest = new GetAllShopRequest();
		getAllShopRequest.setSerchMsg(application.getMe().uid, uID);
		RequestManager.sendRequest(getApplicationContext(),
				getAllShopRequest,
				requestHandler.obtainMessage(3));
	}
	//用户购有的商品
	private void getAllProductRequest(){
		// Products for the selected member and store on dateString, with the product fixed at
		// "-1"; the reply arrives as handler code 4.
		getAllProductRequest = new GetAllProductRequest();

		getAllProductRequest.
		setSerchMsg(application.getMe().uid, uID,teamData.getString(uID), storeID, "-1","0",
				dateString, isSecondLevel);

		RequestManager.sendRequest(getApplicationContext(),
				getAllProductRequest,
				requestHandler.obtainMessage(4));
	}
	//用户购有的商品
	private void getAllProductRequestByMonth(){
		// Month counterpart of getAllProductRequest, with flag "1" and YYYYMM.
		getAllProductRequest = new GetAllProductRequest();

		getAllProductRequest.
		setSerchMsg(application.getMe().uid, uID,teamData.getString(uID), storeID, "-1","1",
				YYYYMM, isSecondLevel);

		RequestManager.sendRequest(getApplicationContext(),
				getAllProductRequest,
				requestHandler.obtainMessage(4));
	}



	/**
	 * 获取销售记录 每天
	 */
	private void sendDailyProductDataRequest(String memberId) {
		// Loads totals for memberId alone, without store or product filters, on dateString with
		// flag "0"; the reply is handler code 5, which also rebuilds the product list from the
		// rows.
		orderLoading.setVisibility(View.VISIBLE);
		orderLoading.startAnimation(AnimationUtils.loadAnimation
				(getApplicationContext(), R.anim.rotate));
		getTeamProductsRequest = new GetTeamProductsRequest();

		getTeamProductsRequest.setSerchMsg(getApplicationContext(), application.getMe().uid, memberId,
				teamData.getString(memberId), "0", dateString);
		RequestManager.sendRequest(getApplicationContext(),
				getTeamProductsRequest,
				requestHandler.obtainMessage(5));
	}

	/**
	 * 获取销售记录 每月
	 */
	private void sendDailyProductDataRequestByMonth(String memberId) {
		// Month counterpart of the member totals request, with flag "1" and YYYYMM.
		orderLoading.setVisibility(View.VISIBLE);
		orderLoading.startAnimation(AnimationUtils.loadAnimation
				(getApplicationContext(), R.anim.rotate));
		getTeamProductsRequest = new GetTeamProductsRequest();

		getTeamProductsRequest.setSerchMsg(getApplicationContext(), application.getMe().uid, memberId,
				teamData.getString(memberId), "1", YYYYMM);
		RequestManager.sendRequest(getApplicationContext(),
				getTeamProductsRequest,
				requestHandler.obtainMessage(5));
	}
	/**
	 * True while the store list holds the user's own stores and false once a member's stores are
	 * requested; store, product and reset handlers use it to choose between the My methods and the
	 * uID-based ones.
	 */
	private boolean isgetAllData = false;
	private void getAllMyShopRequest(){
		isgetAllData = true;
		getAllShopRequest = new GetAllShopRequest();
		getAllShopRequest.setSerchMsg(application.getMe().uid, application.getMe().uid);
		RequestManager.sendRequest(getApplicationContext(),
				getAllShopRequest,
				requestHandler.obtainMessage(3));
	}

	private void sendAllMyOrderDataRequest(){
		// Same search as sendOrderDataRequest, but pinned to the user's own uid and team id; used
		// while isgetAllData is true.
		orderLoading.setVisibility(View.VISIBLE);
		orderLoading.startAnimation(AnimationUtils.loadAnimation
				(getApplicationContext(), R.anim.rotate));
		getSerchProductRequest = new GetSerchProductRequest();
		getSerchProductRequest.setSerchMsg(application.getMe().uid,
				application.getMe().uid, teamData.getString(application.getMe().uid),
				storeID, productID, "0", dateString, isSecondLevel);
		RequestManager.sendRequest(getApplicationContext(),
				getSerchProductRequest,
				requestHandler.obtainMessage(2));
	}
	//查询我自己的申报记录by月份
	private void sendAllMyOrderDataRequestByMonth(){
			// Month counterpart of the user's own search.
			orderLoading.setVisibility(View.VISIBLE);
			orderLoading.startAnimation(AnimationUtils.loadAnimation
					(getApplicationContext(), R.anim.rotate));
			getSerchProductRequest = new GetSerchProductRequest();
			getSerchProductRequest.setSerchMsg(application.getMe().uid,
					application.getMe().uid, teamData.getString(application.getMe().uid),
					storeID, productID, "1", YYYYMM, isSecondLevel);
			RequestManager.sendRequest(getApplicationContext(),
					getSerchProductRequest,
					requestHandler.obtainMessage(2));
		}
	private void getAllMyProductRequest(){
		// Products for the user's own uid and the chosen store on dateString; used while
		// isgetAllData is true.
		getAllProductRequest = new GetAllProductRequest();
		getAllProductRequest.
		setSerchMsg(application.getMe().uid, application.getMe().uid,teamData.getString(application.getMe().uid), storeID, "-1","0",
				dateString, isSecondLevel);
		RequestManager.sendRequest(getApplicationContext(),
				getAllProductRequest,
				requestHandler.obtainMessage(4));
	}
	//按月份
	private void getAllMyProductRequestByMonth(){
			// Month counterpart of the user's own product request.
			getAllProductRequest = new GetAllProductRequest();
			getAllProductRequest.
			setSerchMsg(application.getMe().uid, application.getMe().uid,teamData.getString(application.getMe().uid), storeID, "-1","1",
					YYYYMM, isSecondLevel);
			RequestManager.sendRequest(getApplicationContext(),
					getAllProductRequest,
					requestHandler.obtainMessage(4));
		}


	private void showSum(){
		// Shows 0.00 at once. When rows exist, a worker thread passes the running total and each
		// row's sumMoney through Util.round to 2 places, combines them with Util.addBigDecimal,
		// and posts the text back on the UI thread.
		order_total.setText("0.00");
		if(items != null && !items.isEmpty()){
			new Thread(new Runnable() {
				public void run() {
					String order_sum = "0.00";
					for(int i = 0; i < items.size(); i++){
						order_sum = Util.addBigDecimal(Util.round(order_sum, 2),
								Util.round(items.get(i).sumMoney, 2));

					}
					// The anonymous Runnable can only capture a final local, so the loop result is
					// copied here.
					final String order_sum2 = order_sum;
					//调用ui线程
					runOnUiThread(new Runnable() {

						@Override
						public void run() {
							order_total.setText(order_sum2);
						}
					});
				}
			}).start();

		}
	}

	@Override
	public void onBack(View view) {
		finish();
	}

	@Override
	public void onClick(View view) {

		// A fresh Calendar on each click lets the day and month tabs reset to the current date.
		Calendar   calendar   =   Calendar.getInstance();
		SimpleDateFormat  formatter = new SimpleDateFormat("yyyy-MM-dd");
		SimpleDateFormat  formatter1 = new SimpleDateFormat("yyyy-MM");
		switch (view.getId()) {
		// Day tab: back to today, clear every filter, and load the user's own daily totals and
		// stores.
		case R.id.day_select:
			titleSelector(1);
			YYYYMM = formatter1.format(calendar.getTime());
			dateString = formatter.format(calendar.getTime());
			showDayselecter = true;
			checkByDay = true;
			dateText.setText(dateString);

			mTitle.setText(R.string.serch_product);
			sPerson.setText(getString(R.string.s_person));
			sStroe.setText(getString(R.string.s_store));
			sproduct.setText(getString(R.string.s_product));
			storeItem.clear();
			productItem.clear();

			uID = "0";
			storeID="0";
			productID="-1";

			// checkByDay was just set true, so the daily request runs.
			if(checkByDay){
				sendDailyProductDataRequest(application.getMe().uid);
			}else{
				sendDailyProductDataRequestByMonth(application.getMe().uid);
			}
			//获取自己的客户资料
			getAllMyShopRequest();
			break;
		// Month tab: dateString takes the yyyy-MM text as well, and every filter resets as for the
		// day tab.
		case R.id.month_select:
			titleSelector(0);
			YYYYMM = formatter1.format(calendar.getTime());
			showDayselecter = false;
			checkByDay = false;
			dateString = YYYYMM;
			dateText.setText(dateString);

			mTitle.setText(R.string.serch_month_product);
			sPerson.setText(getString(R.string.s_person));
			sStroe.setText(getString(R.string.s_store));
			sproduct.setText(getString(R.string.s_product));
			storeItem.clear();
			productItem.clear();

			uID = "0";
			storeID="0";
			productID="-1";

			// checkByDay was just set false, so only the monthly request runs.
			if(checkByDay){
				sendDailyProductDataRequest(application.getMe().uid);
			}else{
				sendDailyProductDataRequestByMonth(application.getMe().uid);
			}
			//获取自己的客户资料
			getAllMyShopRequest();
			break;
		//日期选择
		case R.id.date:
			// The arrow goes up while a picker is open; each picker's dismiss listener turns it
			// back down.
			dateText.setCompoundDrawablesWithIntrinsicBounds
			(0, 0, R.drawable.im_contacts_arrow_up, 0);//上
			if(showDayselecter){
				daysleectPopWindow.showAsDropDown(view);
			}else{
				monthselectPopupWindow.showAsDropDown(view);
			}

			break;
		//语音搜索人
		case R.id.voice_person :
			// MyPOICustomerActivity.checkVoice decides between starting recognition and offering
			// the download dialog.
			if (MyPOICustomerActivity.checkVoice(getApplicationContext())) {
				startVoiceSearch();
			} else {
				downloadVoiceSearch(this);
			}
			break;
		//回到所有人员选择
		case R.id.returnpersonBtn :
			// Clears the person, store and product filters, reloads the user's own totals and
			// stores, and unmarks the rows the person adapter shows.
			sPerson.setText(getString(R.string.s_person));
			sStroe.setText(getString(R.string.s_store));
			sproduct.setText(getString(R.string.s_product));
			storeItem.clear();
			productItem.clear();

			uID = "0";
			storeID="0";
			productID="-1";
			if(checkByDay){
				mTitle.setText(R.string.serch_product);
				sendDailyProductDataRequest(application.getMe().uid);
			}else{
				mTitle.setText(R.string.serch_month_product);
				sendDailyProductDataRequestByMonth(application.getMe().uid);
			}
			//获取自己的客户资料
			getAllMyShopRequest();
			//持有选择
			if(mPopupWindow != null && mPopupWindow.isShowing()){
				mPopupWindow.dismiss();
			}
			for (int i = 0; i < adapter1.getShowList().size(); i++) {
				((SerchMsgInfo) adapter1.getShowList().get(i)).showSelected = false;
			}
			adapter1.notifyDataSetChanged();
			break;
		//语音搜索产品
		case R.id.voice_product :
			if (MyPOICustomerActivity.checkVoice(getApplicationContext())) {
				startVoiceSearch();
			} else {
				downloadVoiceSearch(this);
			}
			break;
		//回到所有产品选择
		case R.id.returnproductBtn :
			// Drops only the product filter; person and store stay, and isgetAllData picks whether
			// the search runs for uID or for the user's own uid.
			sproduct.setText(getString(R.string.s_product));
			productID="-1";

			if(!isgetAllData){
				if(checkByDay){
					sendOrderDataRequest();
				}else{
					sendOrderDataRequestByMonth();
				}
			} else{
				if(checkByDay){
					sendAllMyOrderDataRequest();
				}else{
					sendAllMyOrderDataRequestByMonth();
				}
			}
			//持有选择
			if(mPopupWindow3 != null && mPopupWindow3.isShowing()){
				mPopupWindow3.dismiss();
			}
			for (int i = 0; i < adapter3.getShowList().size(); i++) {
				((SerchMsgInfo) adapter3.getShowList().get(i)).showSelected = false;
			}
			adapter3.notifyDataSetChanged();
			break;
		// refashTitle turns this button's arrow up and the others down before the popup opens.
		case R.id.person_btn:
			refashTitle(1);
			mPopupWindow.showAsDropDown(view);
			break;
		case R.id.store_btn:
			refashTitle(2);
			mPopupWindow2.showAsDropDown(view);
			break;
		case R.id.product_btn:
			refashTitle(3);
			mPopupWindow3.showAsDropDown(view);
			break;
		//语音搜索客户
		case R.id.voice_store :
			if (MyPOICustomerActivity.checkVoice(getApplicationContext())) {
				startVoiceSearch();
			} else {
				downloadVoiceSearch(this);
			}
			break;
		//回到所有客户选择
		case R.id.returnstoreBtn :
			// Drops the store and product filters; with the user's own data it reloads like the
			// person reset, otherwise it reloads the selected member's totals and stores.
			sStroe.setText(getString(R.string.s_store));
			sproduct.setText(getString(R.string.s_product));
			storeItem.clear();
			productItem.clear();
			storeID="0";
			productID="-1";

			if(isgetAllData){
				if(checkByDay){
					sendDailyProductDataRequest(application.getMe().uid);
				}else{
					sendDailyProductDataRequestByMonth(application.getMe().uid);
				}
				//获取自己的客户资料
				getAllMyShopRequest();
			} else{
				if(checkByDay){
					sendDailyProductDataRequest(uID);
				}else{
					sendDailyProductDataRequestByMonth(uID);
				}
				getAllShopRequest();
			}

			//持有选择
			if(mPopupWindow2 != null && mPopupWindow2.isShowing()){
				mPopupWindow2.dismiss();
			}
			for (int i = 0; i < adapter2.getShowList().size(); i++) {
				((SerchMsgInfo) adapter2.getShowList().get(i)).showSelected = false;
			}
			adapter2.notifyDataSetChanged();
			break;

		default:
			break;
		}
	}
	/**
	 * Highlights the month tab for type 0 or the day tab for type 1 by swapping backgrounds and
	 * text colours; padding is set again because a new background drawable can bring its own
	 * padding.
	 */
	private void titleSelector(int type){
		switch (type) {
		case 0:
			((Button) findViewById(R.id.day_select)).
			setBackgroundResource(R.drawable.com_navbar_item_left_normal);
			((Button) findViewById(R.id.month_select)).
			setBackgroundResource(R.drawable.com_navbar_item_right_selected);
			((Button) findViewById(R.id.day_select)).setTextColor(getResources().getColor(R.color.white));
			((Button) findViewById(R.id.month_select)).setTextColor(getResources().getColor(R.color.app_title_bg_color));
			((Button) findViewById(R.id.day_select)).setPadding(10, 0, 10, 0);
			((Button) findViewById(R.id.month_select)).setPadding(10, 0, 10, 0);
			break;
		case 1:
			((Button) findViewById(R.id.day_select)).
			setBackgroundResource(R.drawable.com_navbar_item_left_selected);
			((Button) findViewById(R.id.month_select)).
			setBackgroundResource(R.drawable.com_navbar_item_right_normal);
			((Button) findViewById(R.id.day_select)).setTextColor(getResources().getColor(R.color.app_title_bg_color));
			((Button) findViewById(R.id.month_select)).setTextColor(getResources().getColor(R.color.white));
			((Button) findViewById(R.id.day_select)).setPadding(10, 0, 10, 0);
			((Button) findViewById(R.id.month_select)).setPadding(10, 0, 10, 0);
			break;
		default:
			break;
		}
	}

	/**
	 * 提示下载语音搜索插件
	 * @param context
	 */
	public  static void downloadVoiceSearch(final Context context) {

		// Builds a two-button dialog on the given context: confirm closes it and opens a fixed
		// download address through an ACTION_VIEW intent, and cancel only closes it.
		Context sContext = context;
		final AlertDialog myAlertDialog = new AlertDialog(context);
		myAlertDialog.setTitle(sContext.getString(R.string.title_download));
		myAlertDialog.setMessage(sContext.getString(R.string.voice_not_ready));
		myAlertDialog.setPositiveButton(sContext.getString(R.string.confirm),
				new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				myAlertDialog.dismiss();
				Intent intent = new Intent();
				intent.setAction("android.intent.action.VIEW");
				Uri content_url = Uri.parse("http://203.0.113.10:90/plugin/yuyinsousuo.apk");
				intent.setData(content_url);
				context.startActivity(intent);
			}
		});

		myAlertDialog.setNegativeButton(sContext.getString(R.string.cancel),
				new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				myAlertDialog.dismiss();
			}
		});

	}
	/**
	 * 进入语音识别界面
	 */
	private void startVoiceSearch() {
		// Launches speech recognition with the free-form model; request code 1 is the code
		// onActivityResult matches.
		Intent intent = new Intent("android.speech.action.RECOGNIZE_SPEECH");
		intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL,
				RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
		intent.putExtra(RecognizerIntent.EXTRA_PROMPT, "voice");
		startActivityForResult(intent, 1);
	}

	 /**
     * 获取语音搜索的文本
     */
	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		// Only RESULT_OK with request code 1 is handled. The first recognised phrase goes into the
		// search box of the open popup, checked as person, store, then product, and setting that
		// text runs afterTextChanged, which filters the list.
		super.onActivityResult(requestCode, resultCode, data);
		switch (resultCode) {
		case RESULT_OK:
			switch (requestCode) {
			case 1:
				ArrayList<String> matches = data
						.getStringArrayListExtra(
								RecognizerIntent.EXTRA_RESULTS);
				if(matches != null){
					String txt = matches.get(0);
					if(mPopupWindow.isShowing()){
						serchPerson.setText(txt);
					} else if(mPopupWindow2.isShowing()){
						serchStore.setText(txt);
					} else if(mPopupWindow3.isShowing()){
						serchProduct.setText(txt);
					}



				}

				break;

			default:
				break;
			}
		}
	}


	//显示持有人的popupwindow
	private void showPerson(){
		// Builds the full-screen person popup; focusable with a background drawable lets outside
		// taps and Back close it, and the dismiss listener resets the arrow.
		LayoutInflater inflater = (LayoutInflater)
				getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View menuView = inflater.inflate(R.layout.person_list, null);
		mPopupWindow = new PopupWindow(menuView, LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT);
		mPopupWindow.setBackgroundDrawable(new BitmapDrawable());
		mPopupWindow.setAnimationStyle(R.anim.popwind_anim);
		mPopupWindow.setOutsideTouchable(true);// 设置是否允许在外点击使其消失
		mPopupWindow.setFocusable(true);  //设置是否可操作

		personListView = (ListView) menuView.findViewById(R.id.list_person);
		personListView.setOnItemClickListener(this);

		returnPersonBtn = (Button) menuView.findViewById(R.id.returnpersonBtn);
		returnPersonBtn.setOnClickListener(this);

		serchPerson = (EditText) menuView.findViewById(R.id.search_person);
		serchPerson.addTextChangedListener(this);
		// clean_content is looked up inside this popup's own view, so each popup has its own clear
		// button.
		cleanPerson = (Button) menuView.findViewById(R.id.clean_content);
		//清除内容
		menuView.findViewById(R.id.clean_content).setOnClickListener(
				new OnClickListener() {

					@Override
					public void onClick(View arg0) {
						serchPerson.setText("");
					}
				});
		mPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener()
		{
			// 关闭时恢复向下箭头
			public void onDismiss()
			{
				sPerson.setCompoundDrawablesWithIntrinsicBounds
				(0, 0, R.drawable.im_contacts_arrow_down, 0);//下
			}
		});
	}

	//显示商店的popupwindow
	private void showStore(){
		LayoutInflater inflater = (LayoutInflater)
				getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Store popup, built the same way over store_list with its own search box and clear
		// button.
		View menuView = inflater.inflate(R.layout.store_list, null);
		mPopupWindow2 = new PopupWindow(menuView, LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT);
		mPopupWindow2.setBackgroundDrawable(new BitmapDrawable());

		mPopupWindow2.setOutsideTouchable(true);// 设置是否允许在外点击使其消失

		mPopupWindow2.setAnimationStyle(R.anim.popwind_anim);
		mPopupWindow2.setFocusable(true);
		storeListView = (ListView) menuView.findViewById(R.id.list_store);
		storeListView.setOnItemClickListener(this);
		returnStoreBtn = (Button) menuView.findViewById(R.id.returnstoreBtn);
		returnStoreBtn.setOnClickListener(this);
		serchStore = (EditText) menuView.findViewById(R.id.search_store);
		serchStore.addTextChangedListener(this);
		cleanStore = (Button) menuView.findViewById(R.id.clean_content);
		//清除内容
		menuView.findViewById(R.id.clean_content).setOnClickListener(
				new OnClickListener() {

					@Override
					public void onClick(View arg0) {
						serchStore.setText("");
					}
				});
		mPopupWindow2.setOnDismissListener(new PopupWindow.OnDismissListener()
		{
			// 关闭时恢复向下箭头
			public void onDismiss()
			{

				sStroe.setCompoundDrawablesWithIntrinsicBounds
				(0, 0, R.drawable.im_contacts_arrow_down, 0);//下
			}
		});
	}

	//显示产品的popupwindow
	private void showProduct(){
		LayoutInflater inflater = (LayoutInflater)
				getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Product popup, built the same way over product_list.
		View menuView = inflater.inflate(R.layout.product_list, null);
		mPopupWindow3 = new PopupWindow(menuView, LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT);
		mPopupWindow3.setBackgroundDrawable(new BitmapDrawable());
		mPopupWindow3.setAnimationStyle(R.anim.popwind_anim);
		mPopupWindow3.setOutsideTouchable(true);// 设置是否允许在外点击使其消失
		mPopupWindow3.setFocusable(true);
		productListView = (ListView) menuView.findViewById(R.id.list_product);
		productListView.setOnItemClickListener(this);
		returnProductBtn = (Button) menuView.findViewById(R.id.returnproductBtn);
		returnProductBtn.setOnClickListener(this);
		serchProduct = (EditText) menuView.findViewById(R.id.search_product);
		serchProduct.addTextChangedListener(this);
		cleanProduct = (Button) menuView.findViewById(R.id.clean_content);
		//清除内容
		menuView.findViewById(R.id.clean_content).setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View arg0) {
						serchProduct.setText("");
					}
				});
		mPopupWindow3.setOnDismissListener(new PopupWindow.OnDismissListener()
		{
			// 关闭时恢复向下箭头
			public void onDismiss()
			{
				sproduct.setCompoundDrawablesWithIntrinsicBounds
				(0, 0, R.drawable.im_contacts_arrow_down, 0);//下
			}
		});
	}

	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
		// The clicked list is identified by reference comparison with the three popup lists.
		if(personListView == arg0){
			// Picking a member sets uID, resets store and product, reloads that member's totals
			// and stores, and reloads the calendar marks, since sendGetOrderMarkOnCalendar now
			// resolves to this member.
			uID = ((SerchMsgInfo) adapter1.getItem(arg2)).id;
			sPerson.setText(((SerchMsgInfo) adapter1.getItem(arg2)).name);
			sStroe.setText(getString(R.string.s_store));
			sproduct.setText(getString(R.string.s_product));
			storeID="0";
			productID="-1";

			if(checkByDay){
				mTitle.setText(((SerchMsgInfo) adapter1.getItem(arg2)).name+getString(R.string.userproduct));
				sendDailyProductDataRequest(uID);
			}else{
				mTitle.setText(((SerchMsgInfo) adapter1.getItem(arg2)).name+getString(R.string.usermproduct));
				sendDailyProductDataRequestByMonth(uID);
			}
			//获取客户资料
			getAllShopRequest();
			// Old rows, stores and products are cleared at once so nothing from the previous
			// member stays on screen while the replies are pending.
			items.clear();
			storeItem.clear();
			productItem.clear();
			adapter2.notifyDataSetChanged();
			adapter3.notifyDataSetChanged();
			adapter.notifyDataSetChanged();
			order_total.setText(String.valueOf("0.00"));
			Calendar currentTime = Calendar.getInstance();
			sendGetOrderMarkOnCalendar(currentTime.get(Calendar.YEAR)+"-"+Util.mdNumber(currentTime.get(Calendar.MONTH)+1));
			//持有选择
			if(mPopupWindow != null && mPopupWindow.isShowing()){
				mPopupWindow.dismiss();
			}
			// Clears every shown row's mark so that only the clicked row stays selected.
			for (int i = 0; i < adapter1.getShowList().size(); i++) {
				((SerchMsgInfo) adapter1.getShowList().get(i)).showSelected = false;
			}
			((SerchMsgInfo) adapter1.getItem(arg2)).showSelected = true;
			adapter1.notifyDataSetChanged();
		} else if(storeListView == arg0){
			// Picking a store resets the product filter and requests both the filtered totals and
			// that store's products; isgetAllData chooses the uID-based or own-uid variants.
			storeID = ((SerchMsgInfo) adapter2.getItem(arg2)).id;
			productID = "-1";
			sStroe.setText(((SerchMsgInfo) adapter2.getItem(arg2)).name);
			sproduct.setText(getString(R.string.s_product));
			items.clear();
			productItem.clear();
			adapter3.notifyDataSetChanged();
			adapter.notifyDataSetChanged();
			if(!isgetAllData){
				if(checkByDay){
					sendOrderDataRequest();
					getAllProductRequest();
				}else{
					sendOrderDataRequestByMonth();
					getAllProductRequestByMonth();
				}
			} else{
				if(checkByDay){
					getAllMyProductRequest();
					sendAllMyOrderDataRequest();
				}else{
					getAllMyProductRequestByMonth();
					sendAllMyOrderDataRequestByMonth();
				}
			}
			order_total.setText(String.valueOf("0.00"));
			//持有选择
			if(mPopupWindow2 != null && mPopupWindow2.isShowing()){
				mPopupWindow2.dismiss();
			}
			for (int i = 0; i < adapter2.getShowList().size(); i++) {
				((SerchMsgInfo) adapter2.getShowList().get(i)).showSelected = false;
			}
			((SerchMsgInfo) adapter2.getItem(arg2)).showSelected = true;
			adapter2.notifyDataSetChanged();
		} else if(productListView == arg0){
			// Picking a product only re-runs the search; the store and product lists stay as they
			// are.
			productID = ((SerchMsgInfo) adapter3.getItem(arg2)).id;
			sproduct.setText(((SerchMsgInfo) adapter3.getItem(arg2)).name);
			items.clear();
			adapter.notifyDataSetChanged();

			if(!isgetAllData){
				if(checkByDay){
					sendOrderDataRequest();
				}else{
					sendOrderDataRequestByMonth();
				}
			} else{
				if(checkByDay){
					sendAllMyOrderDataRequest();
				}else{
					sendAllMyOrderDataRequestByMonth();
				}
			}
			order_total.setText(String.valueOf("0.00"));
			//持有选择
			if(mPopupWindow3 != null && mPopupWindow3.isShowing()){
				mPopupWindow3.dismiss();
			}
			for (int i = 0; i < adapter3.getShowList().size(); i++) {
				((SerchMsgInfo) adapter3.getShowList().get(i)).showSelected = false;
			}
			((SerchMsgInfo) adapter3.getItem(arg2)).showSelected = true;
			adapter3.notifyDataSetChanged();
		}

	}
	/**
	 * Sets the arrows of the three filter buttons: 0 turns all three down, and 1 to 3 raise the
	 * person, store or product arrow respectively.
	 */
	private void refashTitle(int type) {
		switch (type) {
		case 0:
			sPerson.setCompoundDrawablesWithIntrinsicBounds
			(0, 0, R.drawable.im_contacts_arrow_down, 0);//下
			sStroe.setCompoundDrawablesWithIntrinsicBounds
			(0, 0, R.drawable.im_contacts_arrow_down, 0);//下
			sproduct.setCompoundDrawablesWithIntrinsicBounds
			(0, 0, R.drawable.im_contacts_arrow_down, 0);//下
			break;
		case 1:
			sPerson.setCompoundDrawablesWithIntrinsicBounds
			(0, 0, R.drawable.im_contacts_arrow_up, 0);//上
			sStroe.setCompoundDrawablesWithIntrinsicBounds
			(0, 0, R.drawable.im_contacts_arrow_down, 0);//下
			sproduct.setCompoundDrawablesWithIntrinsicBounds
			(0, 0, R.drawable.im_contacts_arrow_down, 0);//下
			break;
		case 2:
			sPerson.setCompoundDrawablesWithIntrinsicBounds
			(0, 0, R.drawable.im_contacts_arrow_down, 0);//下
			sStroe.setCompoundDrawablesWithIntrinsicBounds
			(0, 0, R.drawable.im_contacts_arrow_up, 0);//上
			sproduct.setCompoundDrawablesWithIntrinsicBounds
			(0, 0, R.drawable.im_contacts_arrow_down, 0);//下
			break;
		case 3:
			sPerson.setCompoundDrawablesWithIntrinsicBounds
			(0, 0, R.drawable.im_contacts_arrow_down, 0);//下
			sStroe.setCompoundDrawablesWithIntrinsicBounds
			(0, 0, R.drawable.im_contacts_arrow_down, 0);//下
			sproduct.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.im_contacts_arrow_up, 0);//上
			break;

		default:
			break;
		}
	}

	/**
	 * 显示日期选择控件
	 */
	private void initDayselectPopwin() {
		// Builds the calendar popup; calendarView reports day picks and page changes through this
		// activity's OnSelectCallBack methods, and pop_loading here is the spinner for calendar
		// marks.
		LayoutInflater inflater = (LayoutInflater)
				getSystemService(LAYOUT_INFLATER_SERVICE);
		View mView = inflater.inflate(R.layout.day_select_pop, null);
		daysleectPopWindow = new PopupWindow(mView, LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT);
		daysleectPopWindow.setFocusable(true);
		daysleectPopWindow.
		setAnimationStyle(R.anim.popwind_anim);//设置动画
		daysleectPopWindow.setOutsideTouchable(true);
		daysleectPopWindow.setBackgroundDrawable(new BitmapDrawable());
		daysleectPopWindow.update();

		pop_loading = (ImageView) mView.findViewById(R.id.loading_ani);
		calendarView = (CalendarView) mView.findViewById(R.id.calendar);
		calendarView.setSelectCallBack(this);
		calendarView.setWindowsManager(getWindowManager());
		daysleectPopWindow.setOnDismissListener(new PopupWindow.OnDismissListener()
		{
			// 关闭时恢复向下箭头
			public void onDismiss()
			{
				dateText.setCompoundDrawablesWithIntrinsicBounds
				(0, 0, R.drawable.im_contacts_arrow_down, 0);//下
			}
		});
	}


	/**
	 * 显示月份选择控件
	 */
	private void initMonthselectPopwin() {
		// Builds the month popup; SelectDateView reports the picked month to
		// OnMonthSelectCallBack.
		LayoutInflater inflater = (LayoutInflater)
				getSystemService(LAYOUT_INFLATER_SERVICE);
		View mView = inflater.inflate(R.layout.month_select_pop, null);
		monthselectPopupWindow =
				new PopupWindow(mView, LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT);
		monthselectPopupWindow.setBackgroundDrawable(new BitmapDrawable());
		monthselectPopupWindow.
		setAnimationStyle(R.anim.popwind_anim);//设置动画
		monthselectPopupWindow.setFocusable(true);
		monthselectPopupWindow.setOutsideTouchable(true);
		monthselectPopupWindow.update();

		selectdate = (SelectDateView) mView.findViewById(R.id.selectdate);
		selectdate.setSelectCallBack(this);
		monthselectPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener()
		{
			// 关闭时恢复向下箭头
			public void onDismiss()
			{
				dateText.setCompoundDrawablesWithIntrinsicBounds
				(0, 0, R.drawable.im_contacts_arrow_down, 0);//下
			}
		});
	}

	@Override
	public void afterTextChanged(Editable e) {
		// Editables are compared by identity to find the search box that changed; that box's
		// adapter filter runs with the text, and its clear button shows only while the text is not
		// empty.
		if(e != null){
			if(e == serchPerson.getEditableText()){
				adapter1.getFilter().filter(e.toString());
				if(TextUtils.isEmpty(e.toString())){
					cleanPerson.setVisibility(View.GONE);
				} else{
					cleanPerson.setVisibility(View.VISIBLE);
				}
			} else if(e == serchStore.getEditableText()){
				adapter2.getFilter().filter(e.toString());
				if(TextUtils.isEmpty(e.toString())){
					cleanStore.setVisibility(View.GONE);
				} else{
					cleanStore.setVisibility(View.VISIBLE);
				}
			} else if(e == serchProduct.getEditableText()){
				adapter3.getFilter().filter(e.toString());
				if(TextUtils.isEmpty(e.toString())){
					cleanProduct.setVisibility(View.GONE);
				} else{
					cleanProduct.setVisibility(View.VISIBLE);
				}
			}
		}

	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {

	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {


	}

	@Override
	public void OnMonthSelectCallBack(String data) {
		// A picked month sets both dateString and YYYYMM to the yyyy-MM text, resets every filter,
		// and reloads the user's own monthly totals and stores before the popup closes.
		checkByDay = false;
		dateString = data;
		YYYYMM = data;
		dateText.setText(dateString);

		mTitle.setText(R.string.serch_month_product);
		sPerson.setText(getString(R.string.s_person));
		sStroe.setText(getString(R.string.s_store));
		sproduct.setText(getString(R.string.s_product));
		storeItem.clear();
		productItem.clear();

		uID = "0";
		storeID="0";
		productID="-1";

		// checkByDay was set false just above, so the monthly request is the one sent.
		if(checkByDay){
			sendDailyProductDataRequest(application.getMe().uid);
		}else{
			sendDailyProductDataRequestByMonth(application.getMe().uid);
		}
		//获取自己的客户资料
		getAllMyShopRequest();
		if(monthselectPopupWindow != null && monthselectPopupWindow.isShowing()){
			monthselectPopupWindow.dismiss();
		}

	}

	private void sendGetOrderMarkOnCalendar(String date) {
		// Loads marks for the selected member, or for the user while uID is still "0", for the
		// given year-month with the product fixed at "-1"; is_getorderMarkfinish stays false until
		// handler code 7.
		String memberID;
		if (!"0".equals(uID)) {
			memberID = uID;
		} else {
			memberID = application.getMe().uid;
		}
		is_getorderMarkfinish = false;
		pop_loading.startAnimation(AnimationUtils.loadAnimation(getApplicationContext(), R.drawable.rotate));
		pop_loading.setVisibility(View.VISIBLE);
		getOrderMarkOnCalendarRequest =
				new GetOrderMarkOnCalendarRequest(application.getMe().uid,memberID,"-1");
		getOrderMarkOnCalendarRequest.setSearchDate(date);
		RequestManager.sendRequest(getApplicationContext(),
				getOrderMarkOnCalendarRequest,
				requestHandler.obtainMessage(7));
	}
	@Override
	public void OnDateSelectCallBack(String data,String YYYYMM) {
		// The calendar supplies the day and its year-month; day mode is set, every filter resets,
		// and the user's own daily totals and stores reload before the popup closes.
		checkByDay = true;
		this.dateString = data;
		this.YYYYMM = YYYYMM;
		dateText.setText(this.dateString);

		mTitle.setText(R.string.serch_product);
		sPerson.setText(getString(R.string.s_person));
		sStroe.setText(getString(R.string.s_store));
		sproduct.setText(getString(R.string.s_product));
		storeItem.clear();
		productItem.clear();

		uID = "0";
		storeID="0";
		productID="-1";

		if(checkByDay){
			sendDailyProductDataRequest(application.getMe().uid);
		}else{
			sendDailyProductDataRequestByMonth(application.getMe().uid);
		}
		//获取自己的客户资料
		getAllMyShopRequest();
		if(daysleectPopWindow != null && daysleectPopWindow.isShowing()){
			daysleectPopWindow.dismiss();
		}
	}
	@Override
	public void OnCalendarPageChangeCallBack(String YYYYMM) {
		LogX.e("OnCalendarPageChangeCallBack=>",YYYYMM);
		// A page change requests that month's marks only when no mark request is pending;
		// otherwise it shows the getordermark toast.
		if(is_getorderMarkfinish){
			sendGetOrderMarkOnCalendar(YYYYMM);
		} else{
			showToastMessages(getString(R.string.getordermark));
		}
	}

}
