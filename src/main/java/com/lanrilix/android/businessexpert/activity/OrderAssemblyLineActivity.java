/*
 * Runs a five-step order flow inside one screen. Each step is a child activity started through the
 * local activity manager, and that activity's decor view is appended as a page of a swipeable
 * pager. Pages are created lazily, so the pager only holds the steps reached so far, and list
 * index matches step index. On start, cached sign records decide whether the flow opens on the
 * sign step, jumps straight to the rule table, or only builds an error dialog. next moves forward
 * or back through the steps, switchPage keeps the progress dots in line with the shown page, and
 * collected order data sits in the shared static lists of OrderListInterface.
 */
package com.lanrilix.android.businessexpert.activity;

import android.app.ActivityGroup;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.lanrilix.android.businessexpert.R;
import com.lanrilix.android.businessexpert.entity.PoiInfo;
import com.lanrilix.android.businessexpert.entity.SignInfo;
import com.lanrilix.android.businessexpert.ui.AlertDialog;
import com.lanrilix.android.businessexpert.ui.MyViewPage;
import com.lanrilix.android.businessexpert.ui.MyViewPageAdapter;
import com.lanrilix.android.businessexpert.util.LogX;
import com.lanrilix.android.logic.database.SignRecordCashDataBase;
import com.lanrilix.android.logic.http.HttpRequest;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class OrderAssemblyLineActivity extends ActivityGroup implements
		ViewPager.OnPageChangeListener, OrderListInterface {
	private MyViewPage myViewPage;
	private MyViewPageAdapter adapter;
	/**
	 * Backing list of the adapter; addViewToPage appends in step order, so index i holds step i as
	 * long as steps are added one after another.
	 */
	private List<View> viewList = new ArrayList<View>();
	private View signView, ruleTableView, orderStatusView, orderListView,
			orderShowView;
	private TextView page1, page1_1, page2, page2_1, page3, page3_1, page4;
	/**
	 * Number of steps; next never adds a page past index pageCount - 1, which is 4.
	 */
	private int pageCount = 5;
	private MyApplication application;
	private PoiInfo customer;
	private SignRecordCashDataBase signRecordCashDataBase;
	private String titleDate;

	/**
	 * Set when a same-day sign record exists for this shop, and passed to the sign page as an
	 * extra.
	 */
	private boolean sign_ok = false;
	/**
	 * Set back to true whenever next steps back from page 2; it is not read in this class.
	 */
	public boolean gonext = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.order_assemblyline);
		application = (MyApplication) getApplication();
		myViewPage = (MyViewPage) findViewById(R.id.view_page);

		this.customer = (PoiInfo) getIntent().getSerializableExtra("customer");
		// Opens the sign cache for the current user's id and the request base URL, each turned
		// into a string.
		signRecordCashDataBase = SignRecordCashDataBase.getInstance(
				getApplicationContext(), application.getMe().uid + "",
				HttpRequest.resUrl + "");

		adapter = new MyViewPageAdapter(viewList);
		myViewPage.setAdapter(adapter);
		myViewPage.setOnPageChangeListener(this);

		// initView must run before signSuggest, because setCurrentItem(1) there fires
		// onPageSelected, and switchPage then uses the indicator views.
		initView();
		signSuggest();
	}

	private void initView() {
		page1 = (TextView) findViewById(R.id.dot1);
		page1_1 = (TextView) findViewById(R.id.dot1_1);

		page2 = (TextView) findViewById(R.id.dot2);
		page2_1 = (TextView) findViewById(R.id.dot2_1);

		page3 = (TextView) findViewById(R.id.dot3);
		page3_1 = (TextView) findViewById(R.id.dot3_1);

		page4 = (TextView) findViewById(R.id.dot4);

	}

	/**
	 * Starts the child activity for the given step, adds its decor view as a new pager page and
	 * refreshes the adapter. Steps 0 to 4 are sign, rule table, order input, order status and
	 * order summary. A failure to start is swallowed, and the pager is then left without that
	 * page.
	 */
	private void addViewToPage(int currentItem) {
		LogX.e("currentItem======", currentItem + "");
		switch (currentItem) {
		case 0:
			try {
				Intent signIntent = new Intent(getApplicationContext(),
						SignMapActivity.class);
				signIntent.putExtra("data", customer);
				signIntent.putExtra("visitSign", false);
				signIntent.putExtra("sign_ok", sign_ok);
				signView = getLocalActivityManager().startActivity(
						SignMapActivity.class.getName(), signIntent)
						.getDecorView();

				viewList.add(signView);
				adapter.notifyDataSetChanged();
			} catch (Exception e) {

			}
			break;
		case 1:
			try {
				Intent ruleTableIntent = new Intent(getApplicationContext(),
						RuleTableActivity.class);
				ruleTableIntent.putExtra("customer", this.customer);
				ruleTableIntent.putExtra("showTitle", false);
				ruleTableIntent.putExtra("from_order", true);
				ruleTableView = getLocalActivityManager().startActivity(
						RuleTableActivity.class.getName(), ruleTableIntent)
						.getDecorView();
				viewList.add(ruleTableView);
				adapter.notifyDataSetChanged();
				/**
				 * 关闭签到上传地址的定时器
				 */

				// a page's decor view has a DecorContext, not the activity: ask the manager
				SignMapActivity signMapActivity = (SignMapActivity) getLocalActivityManager()
						.getActivity(SignMapActivity.class.getName());
				// Relies on step 0 having been started; if not, the exception is caught
				// and the timer is not closed.
				signMapActivity.closeTimer();

			} catch (Exception e) {

			}
			break;
		case 2:
			try {
				// Sent before the input activity is started, so only receivers registered earlier
				// get this refresh.
				this.sendBroadcast(new Intent(
						InputDataFormRuleActivity.ACTION_REFASH_ORDER));
				Intent orderListIntent = new Intent(getApplicationContext(),
						InputDataFormRuleActivity.class);
				orderListIntent.putExtra("customer", customer);
				orderListView = getLocalActivityManager().startActivity(
						InputDataFormRuleActivity.class.getName(),
						orderListIntent).getDecorView();
				viewList.add(orderListView);
				adapter.notifyDataSetChanged();
			} catch (Exception e) {

			}
			break;
		case 3:
			try {
				Intent orderStatusIntent = new Intent(getApplicationContext(),
						OrderStatusManagerActivity.class);
				orderStatusIntent.putExtra("customer", customer);
				orderStatusView = getLocalActivityManager().startActivity(
						OrderStatusManagerActivity.class.getName(),
						orderStatusIntent).getDecorView();
				viewList.add(orderStatusView);
				adapter.notifyDataSetChanged();
			} catch (Exception e) {

			}
			break;
		case 4:
			try {
				Intent orderShowIntent = new Intent(getApplicationContext(),
						ShowMyOrderActivity.class);
				orderShowIntent.putExtra("customer", customer);
				orderShowIntent.putExtra("titleDate", titleDate);
				orderShowIntent.putExtra("isfromMonth", false);
				orderShowIntent.putExtra("notMyOrder", false);
				orderShowIntent.putExtra("showTitle", false);
				orderShowIntent.putExtra("memberId", application.getMe().uid);
				orderShowView = getLocalActivityManager().startActivity(
						ShowMyOrderActivity.class.getName(), orderShowIntent)
						.getDecorView();
				viewList.add(orderShowView);
				adapter.notifyDataSetChanged();
			} catch (Exception e) {

			}
			LogX.e("@@@@@@@@@@cleanData#@@@@@@@@@@@", "cleanData3");
			try {
				// Resets the rule, input and status pages once the summary page is added.
				RuleTableActivity rTableActivity = (RuleTableActivity) getLocalActivityManager()
						.getActivity(RuleTableActivity.class.getName());
				rTableActivity.cleanData();
				InputDataFormRuleActivity inputDataFormRuleActivity = (InputDataFormRuleActivity) getLocalActivityManager()
						.getActivity(InputDataFormRuleActivity.class.getName());
				inputDataFormRuleActivity.cleanData();
			} catch (Exception e) {
				e.printStackTrace();
			}
			LogX.e("@@@@@@@@@@cleanData#@@@@@@@@@@@", "cleanData4");
			// The status reset has its own try block, so it still runs when the rule or input
			// reset throws.
			try {
				OrderStatusManagerActivity orderStatusManagerActivity = (OrderStatusManagerActivity) getLocalActivityManager()
						.getActivity(OrderStatusManagerActivity.class.getName());
				orderStatusManagerActivity.cleanData();
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Finds the first cached sign record whose shop id matches this customer. If its createTime
	 * equals today's date in yyyy-MM-dd form, steps 0 and 1 are added and the pager opens on step
	 * 1. If the date differs, no page is added and an error dialog is built whose button clears
	 * the cache and leaves. With no matching record, or an empty cache, only step 0 is added.
	 */
	private void signSuggest() {
		boolean signTimeErr = false;
		DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
		Calendar currCalendar = Calendar.getInstance();
		String currDate = dateFormat.format(currCalendar.getTime());
		java.util.List<SignInfo> signdataList = signRecordCashDataBase
				.selectAllSign();
		if (signdataList != null && signdataList.size() > 0) {
			for (SignInfo sign : signdataList) {
				// The break in both branches means only the first record for this shop is judged,
				// whatever records follow it.
				if (sign.shopId.equals(customer.sid)) {
					if (currDate.equals(sign.createTime)) {
						signTimeErr = false;
						sign_ok = true;
						addViewToPage(0);
						addViewToPage(1);
						myViewPage.setCurrentItem(1);
						break;
					} else {
						signTimeErr = true;
						break;
					}
				}
			}
			if (signTimeErr) {
				final AlertDialog myAlertDialog = new AlertDialog(this, 1);
				myAlertDialog.setCancelable(false);
				myAlertDialog.setMessage(R.string.signdate_err);
				myAlertDialog.setPositiveButton(getString(R.string.reLonin_ok),
						new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								myAlertDialog.dismiss();
								quitApp();
							}
						});

			} else if (!sign_ok) {
				addViewToPage(0);
			}

		} else {

			addViewToPage(0);
		}
	}

	/**
	 * Clears every cached sign record, then returns to MainActivity with CLEAR_TOP so activities
	 * above it are finished. The action is set to the current time in milliseconds, which gives
	 * each such intent its own action string.
	 */
	private void quitApp() {
		signRecordCashDataBase.deleteAllData();
		Intent intent = new Intent();
		intent.setClass(this, MainActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.setAction(Long.toString(System.currentTimeMillis()));
		startActivity(intent);
		finish();
	}

	@Override
	public void onPageScrollStateChanged(int arg0) {
		myViewPage.cleanFirstPush();

		LogX.e("StateChanged=========", myViewPage.getCurrentItem() + "");
	}

	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {

	}

	@Override
	public void onPageSelected(int pageId) {
		switchPage(pageId);

	}

	@Override
	protected void onDestroy() {

		super.onDestroy();
	}

	/**
	 * Maps five pages onto four dots and three connecting bars. Pages 0 and 1 both light dot 1,
	 * and page 1 also lights bar 1; page 2 adds dot 2, page 3 adds dot 3 and bar 2, and page 4
	 * lights everything. For example, page 3 shows dots 1 to 3 on, dot 4 off, and bars 1 and 2 on.
	 */
	private void switchPage(int pageId) {
		switch (pageId) {
		case 0:
			page1.setBackgroundResource(R.drawable.dot_on);
			page2.setBackgroundResource(R.drawable.lbxd);
			page3.setBackgroundResource(R.drawable.lbxd);
			page4.setBackgroundResource(R.drawable.lbxd);
			page1_1.setBackgroundResource(R.drawable.progress_un);
			page2_1.setBackgroundResource(R.drawable.progress_un);
			page3_1.setBackgroundResource(R.drawable.progress_un);
			break;
		case 1:
			page1.setBackgroundResource(R.drawable.dot_on);
			page2.setBackgroundResource(R.drawable.lbxd);
			page3.setBackgroundResource(R.drawable.lbxd);
			page4.setBackgroundResource(R.drawable.lbxd);
			page1_1.setBackgroundResource(R.drawable.progress_on);
			page2_1.setBackgroundResource(R.drawable.progress_un);
			page3_1.setBackgroundResource(R.drawable.progress_un);
			break;
		case 2:
			page1.setBackgroundResource(R.drawable.dot_on);
			page2.setBackgroundResource(R.drawable.dot_on);
			page3.setBackgroundResource(R.drawable.lbxd);
			page4.setBackgroundResource(R.drawable.lbxd);
			page1_1.setBackgroundResource(R.drawable.progress_on);
			page2_1.setBackgroundResource(R.drawable.progress_un);
			page3_1.setBackgroundResource(R.drawable.progress_un);
			break;
		case 3:
			page1.setBackgroundResource(R.drawable.dot_on);
			page2.setBackgroundResource(R.drawable.dot_on);
			page3.setBackgroundResource(R.drawable.dot_on);
			page4.setBackgroundResource(R.drawable.lbxd);
			page1_1.setBackgroundResource(R.drawable.progress_on);
			page2_1.setBackgroundResource(R.drawable.progress_on);
			page3_1.setBackgroundResource(R.drawable.progress_un);

			break;

		case 4:
			page2.setBackgroundResource(R.drawable.dot_on);
			page1.setBackgroundResource(R.drawable.dot_on);
			page3.setBackgroundResource(R.drawable.dot_on);
			page4.setBackgroundResource(R.drawable.dot_on);
			page1_1.setBackgroundResource(R.drawable.progress_on);
			page2_1.setBackgroundResource(R.drawable.progress_on);
			page3_1.setBackgroundResource(R.drawable.progress_on);
			break;

		default:
			break;
		}

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {

		case KeyEvent.KEYCODE_BACK:
			// Clears the shared order-number and return lists while holding the return list's
			// lock, so code that locks on that list sees both emptied together.
			synchronized (myReturnList) {

				myOrderNumber.clear();
				myReturnList.clear();
			}
			this.finish();

			break;

		default:
			break;
		}
		// Returning false leaves the key event unconsumed, after finish has already been
		// requested.
		return false;
	}

	/**
	 * A pageIndex of 0 opens step 1 from the sign step. Otherwise, previousPage goes back to step
	 * 1 and drops page 2, and a plain call appends and shows the page after the current one. Any
	 * exception is swallowed.
	 */
	public void next(int pageIndex, boolean previousPage) {

		LogX.e("@@@@@@@@@@@@@@@",
				"@@@@@@@@@@@@@@@");
		try {
			if (pageIndex == 0) {
				addViewToPage(1);
				myViewPage.setCurrentItem(1);

			} else if (previousPage) {
				myViewPage.setCurrentItem(1);
				// Drops the input page from both the pager and viewList, so a later forward move
				// from page 1 rebuilds it through addViewToPage(2) at index 2.
				myViewPage.removeViewAt(2);
				viewList.remove(2);
				adapter.notifyDataSetChanged();
				gonext = true;
			}

			else {
				// On the last page, index 4, nothing happens; from page 2, for example, it adds
				// step 3, which viewList appends at index 3, and then moves there.
				if (myViewPage.getCurrentItem() != pageCount - 1) {
					addViewToPage(myViewPage.getCurrentItem() + 1);
					myViewPage.setCurrentItem(myViewPage.getCurrentItem() + 1);
				}

			}

		} catch (Exception e) {

		}
	}

}
