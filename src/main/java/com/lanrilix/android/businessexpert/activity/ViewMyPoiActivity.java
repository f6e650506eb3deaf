/*
 * Shows one saved shop, a PoiInfo passed in as the "data" extra. From this screen its name, phone,
 * address, contacts, type and VIP mark can be edited, the shop can be deleted or signed in at, and
 * order, return and detail screens can be opened. Edits either go to child activities started for
 * a result, whose returned values are written into customer, the local CustomerRecordDataBase and
 * an ACTION_UPDATE_POI broadcast, or go out as HTTP requests through RequestManager. Each request
 * carries a Message from requestHandler whose what code (1 delete, 2 sign-in, 3 VIP, 4 type, 7
 * visit plan) picks the reply branch. A MyReceiver registered in onCreate and unregistered in
 * onDestroy handles sign, refresh and sign-date broadcasts.
 */
package com.lanrilix.android.businessexpert.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import com.lanrilix.android.businessexpert.R;
import com.lanrilix.android.businessexpert.entity.PoiInfo;
import com.lanrilix.android.businessexpert.ui.AlertDialog;
import com.lanrilix.android.businessexpert.ui.ProgressDialog;
import com.lanrilix.android.businessexpert.ui.Toast;
import com.lanrilix.android.businessexpert.util.LogX;
import com.lanrilix.android.businessexpert.util.Util;
import com.lanrilix.android.logic.database.CustomerRecordDataBase;
import com.lanrilix.android.logic.database.SignRecordCashDataBase;
import com.lanrilix.android.logic.http.HttpRequest;
import com.lanrilix.android.logic.http.RequestManager;
import com.lanrilix.android.logic.http.impl.ChangeShopRemarkInfoRequest;
import com.lanrilix.android.logic.http.impl.ChangeVipPoiRequest;
import com.lanrilix.android.logic.http.impl.DeleteMyPoiInfoRequest;
import com.lanrilix.android.logic.http.impl.SendVisitPlanListRequest;
import com.lanrilix.android.logic.http.impl.SigninRequest;

import java.text.SimpleDateFormat;
import java.util.Calendar;

public class ViewMyPoiActivity extends BaseActivity implements View.OnClickListener,
		CompoundButton.OnCheckedChangeListener, RadioGroup.OnCheckedChangeListener {
	private Button typeTextView;
	private TextView nameTextView;
	private Button phoneButton;
	private Button addressButton;
	private Button contactsButton;
	/**
	 * The shop being shown. initView, the click handlers and every request read it, and it is
	 * replaced by results from the map, daily-show and more-property screens and by
	 * ACTION_UPDATE_POI broadcasts that carry a "poi" extra.
	 */
	private PoiInfo customer;
	/**
	 * Progress dialog shown only while a delete request runs; every handler message dismisses it
	 * if it exists.
	 */
	private ProgressDialog dialog;
	/**
	 * Each request object is kept in a field so that the matching requestHandler branch can read
	 * its result code after the reply arrives.
	 */
	private DeleteMyPoiInfoRequest deleteMyPoiInfoRequest;
	private ChangeVipPoiRequest changeVipPoiRequest;
	private Handler requestHandler;
	private MyApplication application;
	private SignRecordCashDataBase signRecordCashDataBase;
	private MyReceiver receiver;
	private TextView my_titletname;
	/**
	 * Broadcast action that makes this screen show a non-cancelable dialog whose button clears the
	 * sign cache and returns to MainActivity.
	 */
	public static String ACTION_Sign_Date_Error = "com.lanrilix.ACTION_sign_dateError";
	private LinearLayout huojia_conatiner, card_conatiner;
	private LinearLayout info_container;
	/**
	 * True when the info panel may be toggled; cleared while a hide animation runs so repeated
	 * taps on show_info cannot start overlapping animations.
	 */
	private boolean animationFlag = true;
	private CheckBox vipCheckBox;
	private int previousVip;// 0没选择，1选择
	/**
	 * vip_err is set for three seconds after a VIP request fails on the network, so that reverting
	 * the checkbox does not send a new request; order_btn_pressed blocks a second order screen
	 * until onResume clears it.
	 */
	private boolean vip_err = false, order_btn_pressed = false;
	private SigninRequest signinRequest;
	private TextView update_huojia_time, update_card_time;
	private CustomerRecordDataBase shopDataBase;
	private ChangeShopRemarkInfoRequest changeShopRemarkInfoRequest;
	private SendVisitPlanListRequest sendVisitPlanListRequest;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_view_my_poi);
		receiver = new MyReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.brabetix.action.sign");
		filter.addAction(MyPOICustomerActivity.ACTION_UPDATE_daily_property);
		filter.addAction(MyPOICustomerActivity.ACTION_UPDATE_POI);
		filter.addAction(ACTION_Sign_Date_Error);
		registerReceiver(receiver, filter);
		// The intent extra must be read before initView, because initView reads customer's fields
		// straight away.
		customer = (PoiInfo) this.getIntent().getSerializableExtra("data");
		application = (MyApplication) getApplication();
		initView();
		// Runs on the main thread and receives each RequestManager reply, with the HTTP status in
		// the "httpCode" data entry and msg.what naming the request kind.
		requestHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				if (dialog != null)
					dialog.dismiss();
				// Only 200, 500 and 80002 are handled in each branch; for any other status the
				// message does nothing beyond closing the progress dialog.
				int httpCode = msg.getData().getInt("httpCode");
				switch (msg.what) {
				// Delete reply. Result codes 0 and 3 are both treated as a successful delete.
				case 1:
					if (httpCode == 200) {
						int resultCode = deleteMyPoiInfoRequest.getResultCode();
						if ((resultCode == 0) || (resultCode == 3)) {
							showToastMessages(getString(R.string.delete_deleting_ok));
							{// 数据库们也要管理起来
								// The local copy is kept in step: the row for this sid is removed,
								// the rows are recounted, and the new count goes to both
								// application.maxStoreCount and the stored maximum count.
								shopDataBase
										.removeDataByShopId(""
												+ customer.sid);
								int shopcount = shopDataBase
										.getDataToTalCount();
								application.maxStoreCount = shopcount;
								shopDataBase.updateMaxCount(String
										.valueOf(shopcount));
							}

							// Tells the list screens to refresh, then closes this screen because
							// its shop no longer exists.
							Intent intent = new Intent(
									MyPOICustomerActivity.ACTION_UPDATE_POI);
							intent.putExtra("noVer", true);
							LogX.e("ViewMyPoiActivity", "delete_ok");
							sendBroadcast(intent);
							finish();
						} else {
							showToastMessages(getString(R.string.delete_deleting_failed));
						}
					} else if (httpCode == 500) {
						showToastMessages(getString(R.string.network_error500));
					} else if (httpCode == 80002) {
						showToastMessages(getString(R.string.network_error));
					}
					break;
				// Sign-in reply. Both result-code branches open the data entry form with request
				// code 2, so any 200 reply leads to the form.
				case 2:
					if (httpCode == 200) {
						int reulstcode = signinRequest.getResultCode();
						if (reulstcode == 0) {
							Intent sinIntent = new Intent(
									getApplicationContext(),
									InputDataFormRuleActivity.class);
							sinIntent.putExtra("customer", customer);
							startActivityForResult(sinIntent, 2);
						} else
						{
							Intent sinIntent = new Intent(
									getApplicationContext(),
									InputDataFormRuleActivity.class);
							sinIntent.putExtra("customer", customer);
							startActivityForResult(sinIntent, 2);
						}
					} else if (httpCode == 500) {
						showToastMessages(getString(R.string.network_error500));
					} else if (httpCode == 80002) {
						showToastMessages(getString(R.string.network_error));
					}
					break;
				// VIP change reply. On success the already-updated customer is saved locally; on a
				// failed result the checkbox is set back to previousVip, and clicking is enabled
				// again in both cases.
				case 3:
					if (httpCode == 200) {
						int resultCode = changeVipPoiRequest.getResultCode();
						if (resultCode == 0) {
							shopDataBase
									.updateDataByShopId(customer);
							Toast.makeText(ViewMyPoiActivity.this,
									R.string.mod_ok, Toast.STYLE_SUCCESS)
									.show();
							Intent intent = new Intent(
									MyPOICustomerActivity.ACTION_UPDATE_POI);
							intent.putExtra("noVer", true);
							sendBroadcast(intent);
						} else {
							showToastMessages(getString(R.string.mod_fail));
							if (previousVip == 1) {
								checkBoxSelected(true);
							} else {
								checkBoxSelected(false);
							}
						}
						vipCheckBox.setClickable(true);
					} else if (httpCode == 500) {
						{// 3秒内点击不可用
							// vip_err is set before checkBoxSelected, because setChecked fires
							// onCheckedChanged; with the flag set, that call only disables
							// clicking and sends no new request.
							vip_err = true;
							if (previousVip == 1) {
								checkBoxSelected(true);
							} else {
								checkBoxSelected(false);
							}
							showToastMessages(getString(R.string.network_error500));
							// A worker thread waits 3000 ms, then clears vip_err and enables the
							// checkbox again, so the user cannot retry for three seconds after a
							// network failure.
							new Thread(new Runnable() {
								@Override
								public void run() {
									try {
										Thread.sleep(3000);
									} catch (InterruptedException e) {
									}
									vip_err = false;
									vipCheckBox.setClickable(true);
								}
							}).start();
						}
					} else if (httpCode == 80002) {
						{
							vip_err = true;
							if (previousVip == 1) {
								checkBoxSelected(true);
							} else {
								checkBoxSelected(false);
							}
							showToastMessages(getString(R.string.network_error));
							new Thread(new Runnable() {
								@Override
								public void run() {
									try {
										Thread.sleep(3000);
									} catch (InterruptedException e) {
									}
									vip_err = false;
									vipCheckBox.setClickable(true);
								}
							}).start();
						}
					}
					break;
				// Shop type change reply. On success the new type already stored in customer is
				// saved locally and the list screens are told to refresh.
				case 4:

					if (httpCode == 200) {
						int resultCode = changeShopRemarkInfoRequest
								.getResultCode();
						if (resultCode == 0) {
							Toast.makeText(ViewMyPoiActivity.this,
									R.string.mod_ok, Toast.STYLE_SUCCESS)
									.show();
							shopDataBase
									.updateDataByShopId(customer);
							Intent intent = new Intent(
									MyPOICustomerActivity.ACTION_UPDATE_POI);
							intent.putExtra("noVer", true);
							sendBroadcast(intent);
						} else {
							showToastMessages(getString(R.string.mod_fail));
						}
					} else if (httpCode == 500) {
						showToastMessages(getString(R.string.network_error500));
					} else if (httpCode == 80002) {
						showToastMessages(getString(R.string.network_error));
					}
					break;
				// Visit plan reply. On success the today-customer screen is told to refresh its
				// list.
				case 7:
					if (httpCode == 200) {
						int resultCode = sendVisitPlanListRequest
								.getResultCode();
						if (resultCode == 0) {
							Toast.makeText(ViewMyPoiActivity.this,
									getString(R.string.visitPlan_ok),
									Toast.STYLE_SUCCESS).show();

							sendBroadcast(new Intent(
									TodayCustomerActivity.ACTION_REFRESH_POI));

						} else {

							Toast.makeText(ViewMyPoiActivity.this,
									getString(R.string.visitPlan_bad),
									Toast.STYLE_WARNING).show();
						}
					} else if (httpCode == 500) {
						showToastMessages(getString(R.string.network_error500));
					} else if (httpCode == 80002) {
						showToastMessages(getString(R.string.network_error));
					}

					break;
				default:
					break;
				}
			}
		};
		// Both databases are opened per user id and per HttpRequest.resUrl, so each account and
		// server has its own records; they are set up after the handler, which only uses them when
		// later replies arrive.
		shopDataBase = CustomerRecordDataBase.getInstance(
				getApplicationContext(), "" + application.getMe().uid, ""
						+ HttpRequest.resUrl);

		signRecordCashDataBase = SignRecordCashDataBase.getInstance(
				getApplicationContext(), "" + application.getMe().uid, ""
						+ HttpRequest.resUrl);
	}

	/**
	 * Sets the checkbox state and its label together: checked shows the VIP text, unchecked shows
	 * an empty label. setChecked here also fires onCheckedChanged when the state changes.
	 */
	private void checkBoxSelected(boolean selected) {
		if (selected) {
			vipCheckBox.setChecked(true);
			vipCheckBox.setText(R.string.vip_poi);
		} else {
			vipCheckBox.setChecked(false);
			vipCheckBox.setText("");
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Re-enables the order button once this screen is visible again, for example after the
		// order screen is closed.
		order_btn_pressed = false;
	}

	/**
	 * Binds the views to customer's fields. Remark values take priority over original ones: for
	 * example, a non-empty remarkPhone is shown instead of phoneNum.
	 */
	private void initView() {
		my_titletname = (TextView) findViewById(R.id.my_titletname);
		update_card_time = (TextView) findViewById(R.id.update_card_time);
		update_huojia_time = (TextView) findViewById(R.id.update_huojia_time);
		huojia_conatiner = (LinearLayout) findViewById(R.id.huojia_conatiner);
		card_conatiner = (LinearLayout) findViewById(R.id.card_conatiner);
		typeTextView = (Button) findViewById(R.id.type_text);
		typeTextView.setOnClickListener(this);
		nameTextView = (TextView) findViewById(R.id.name);
		nameTextView.setText(customer.name);
		nameTextView.setOnClickListener(this);
		phoneButton = (Button) findViewById(R.id.phone);
		contactsButton = (Button) findViewById(R.id.contacts);
		addressButton = (Button) findViewById(R.id.addr);
		vipCheckBox = (CheckBox) findViewById(R.id.vip_check);
		// previousVip keeps the state at load time so that a failed VIP request can put the
		// checkbox back.
		previousVip = customer.vip_shop;
		if (customer.vip_shop == 1) {
			checkBoxSelected(true);
		} else {
			checkBoxSelected(false);
		}
		// The listener is attached after the initial checkBoxSelected call, so setting the
		// starting state sends no request.
		vipCheckBox.setOnCheckedChangeListener(this);
		if (!TextUtils.isEmpty(customer.remarkPhone)) {
			this.phoneButton.setText(customer.remarkPhone);
		} else
			this.phoneButton.setText(customer.phoneNum);
		if (TextUtils.isEmpty(customer.contacts)) {
			this.contactsButton.setText(getString(R.string.remark_null));
		} else {
			this.contactsButton.setText(customer.contacts);
		}
		if (!TextUtils.isEmpty(customer.remarkAddress)) {
			this.addressButton.setText(customer.remarkAddress);
		} else {
			this.addressButton.setText("" + (customer.address));
		}
		info_container = (LinearLayout) findViewById(R.id.info_container);
		// The two last-modified times are shown only when present; each one is compared with today
		// using Util.dateToString1, and a match turns the text pink while any other date uses the
		// tip color.
		Calendar curCalendar = Calendar.getInstance();
		if (!TextUtils.isEmpty(customer.dailyShowLastModifyTime)) {
			update_huojia_time.setVisibility(View.VISIBLE);
			huojia_conatiner.setVisibility(View.VISIBLE);
			update_huojia_time.setText(Util.getDateTime(
					getApplicationContext(), customer.dailyShowLastModifyTime));
			if (Util.dateToString1(curCalendar.getTime()).equals(
					Util.dateToString1(Util
							.stringToDate2(customer.dailyShowLastModifyTime)))) {
				update_huojia_time.setTextColor(getResources().getColor(
						R.color.app_text_pink_color));
			} else {
				update_huojia_time.setTextColor(getResources().getColor(
						R.color.app_text_tip_color));
			}
		} else {
			huojia_conatiner.setVisibility(View.GONE);
			update_huojia_time.setVisibility(View.GONE);
		}

		if (!TextUtils.isEmpty(customer.propertyLastModifyTime)) {
			update_card_time.setVisibility(View.VISIBLE);
			card_conatiner.setVisibility(View.VISIBLE);
			update_card_time.setText(Util.getDateTime(getApplicationContext(),
					customer.propertyLastModifyTime));
			if (Util.dateToString1(curCalendar.getTime()).equals(
					Util.dateToString1(Util
							.stringToDate2(customer.propertyLastModifyTime)))) {
				update_card_time.setTextColor(getResources().getColor(
						R.color.app_text_pink_color));
			} else {
				update_card_time.setTextColor(getResources().getColor(
						R.color.app_text_tip_color));
			}
		} else {
			card_conatiner.setVisibility(View.GONE);
			update_card_time.setVisibility(View.GONE);
		}

		my_titletname.setText(customer.name);
		initPoiType();
		// A failure while building the type popup is only printed, and the rest of the screen
		// still loads.
		try {
			initSeparatePopupWindow();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Shows the type name and its icon. customer.type must be a valid index into
	 * R.array.search_keywords; values 0 to 5 also get an icon, and any other valid index gets text
	 * only.
	 */
	private void initPoiType() {
		typeTextView.setText(getResources().getStringArray(
				R.array.search_keywords)[customer.type]);
		switch (customer.type) {
		case 0:
			typeTextView.setCompoundDrawablesWithIntrinsicBounds(getResources()
					.getDrawable(R.drawable.com_icon_cs), null, null, null);
			break;
		case 1:
			typeTextView.setCompoundDrawablesWithIntrinsicBounds(getResources()
					.getDrawable(R.drawable.com_icon_bld), null, null, null);
			break;
		case 2:
			typeTextView.setCompoundDrawablesWithIntrinsicBounds(getResources()
					.getDrawable(R.drawable.com_icon_sc), null, null, null);
			break;
		case 3:
			typeTextView.setCompoundDrawablesWithIntrinsicBounds(getResources()
					.getDrawable(R.drawable.com_icon_bh), null, null, null);
			break;
		case 4:
			typeTextView.setCompoundDrawablesWithIntrinsicBounds(getResources()
					.getDrawable(R.drawable.com_icon_wj), null, null, null);
			break;
		case 5:
			typeTextView.setCompoundDrawablesWithIntrinsicBounds(getResources()
					.getDrawable(R.drawable.com_icon_cy), null, null, null);
			break;
		default:
			break;
		}
	}

	@Override
	public void onBack(View v) {
		finish();
	}

	/**
	 * Dials the original phoneNum and ignores any remark phone, unlike send_phone.
	 */
	public void dial(View v) {
		Uri uri = Uri.parse("tel:" + customer.phoneNum);
		Intent intent = new Intent(Intent.ACTION_DIAL, uri);
		startActivity(intent);
	}

	public void map(View v) {

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:

		default:
			break;
		}
		return super.onKeyDown(keyCode, event);
	}

	private PopupWindow poiTypePopupWindow;
	private RadioGroup radioGroup;

	/**
	 * Most rows open ChangePoiRemarkActivity with a "data" code for the field (0 name, 1 phone, 2
	 * address, 3 contacts) and a request code from 1001 to 1004, which onActivityResult uses to
	 * route the returned text.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.name:
			Intent change = new Intent(
					getApplicationContext(),
					ChangePoiRemarkActivity.class);
			change.putExtra("data", 0);
			change.putExtra("shop", customer);
			this.startActivityForResult(change,
					1001);
			break;
		case R.id.phone:
			Intent changePhone = new Intent(
					getApplicationContext(),
					ChangePoiRemarkActivity.class);
			changePhone.putExtra("data", 1);
			changePhone.putExtra("shop", customer);
			this.startActivityForResult(changePhone, 1002);
			break;
		case R.id.fix:
			Intent fix = new Intent(getApplicationContext(), FixMapActivity.class);
			fix.putExtra("data", customer);
			this.startActivityForResult(fix, 1009);
			break;
		case R.id.daily_show:
			Intent d = new Intent(getApplicationContext(),
					DailyShowActivity.class);
			d.putExtra("data", customer);
			d.putExtra("create", true);
			d.putExtra("memberId", application.getMe().uid);
			this.startActivityForResult(d, 1010);
			break;
		case R.id.show_info:
			if (animationFlag) {
				animationFlag = false;
				menuAnimation();
			}
			break;
		case R.id.type_text:
			// Arms canmdRadioGroup so that the next radio selection in the popup is sent to the
			// server.
			canmdRadioGroup = true;
			poiTypePopupWindow.showAsDropDown(findViewById(R.id.back));
			break;
		case R.id.contacts:
			Intent changeContacts = new Intent(
					getApplicationContext(),
					ChangePoiRemarkActivity.class);
			changeContacts.putExtra("data", 3);
			changeContacts.putExtra("shop", customer);
			this.startActivityForResult(changeContacts,
					1004);
			break;

		case R.id.send_phone:
			try {
				String phoneString;
				// Prefers the remark phone. If both numbers are empty, the phone edit screen opens
				// with code 1002 instead of the dialer.
				if (!TextUtils.isEmpty(customer.remarkPhone))
					phoneString = customer.remarkPhone;
				else
					phoneString = customer.phoneNum;
				if (!TextUtils.isEmpty(phoneString)) {
					Intent intent_phone = new Intent(
							"android.intent.action.DIAL", Uri.parse("tel:"
									+ phoneString));
					intent_phone.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					startActivity(intent_phone);
				} else {
					Intent changePhone2 = new Intent(getApplicationContext(),
							ChangePoiRemarkActivity.class);
					changePhone2.putExtra("data", 1);
					changePhone2.putExtra("shop", customer);
					startActivityForResult(changePhone2, 1002);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		case R.id.addr:
			Intent address = new Intent(
					getApplicationContext(),
					ChangePoiRemarkActivity.class);
			address.putExtra("data", 2);
			address.putExtra("shop", customer);
			this.startActivityForResult(address,
					1003);
			break;
		case R.id.order_btn:
			// Only the first tap launches the order screen until onResume resets the flag.
			if (!order_btn_pressed) {
				order_btn_pressed = true;
				{
					Intent intent = new Intent(getApplicationContext(),
							OrderAssemblyLineActivity.class);
					intent.putExtra("customer", customer);
					startActivity(intent);
				}
			}
			break;
		case R.id.sign_btn:
			// Opens the sign map only when the sign cache has no record for this sid; that
			// screen's sign broadcast is caught by MyReceiver.
			if (!this.signRecordCashDataBase.checkSign(customer.sid)) {
				{
					Intent sinIntent = new Intent(getApplicationContext(), SignMapActivity.class);
					sinIntent.putExtra("data", customer);
					sinIntent.putExtra("visitSign", false);
					sinIntent.putExtra("secondTitle", true);
					sinIntent.putExtra("canClose", true);
					startActivity(sinIntent);
				}
			} else {
				showToastMessages(getString(R.string.has_sign));
			}
			break;

		case R.id.return_order:
			Intent returnIntent = new Intent(getApplicationContext(),
					TuiOrderAssemblyLineActivity.class);
			returnIntent.putExtra("customer", customer);
			startActivity(returnIntent);
			break;
		case R.id.serch_order:
			// The order list screen gets today's date as a year-month-day title.
			SimpleDateFormat simpleDateFormat = new SimpleDateFormat(
					"yyyy-MM-dd");
			Calendar calendar = Calendar.getInstance();
			String titleDate = simpleDateFormat.format(calendar.getTime());
			Intent sintent = new Intent(getApplicationContext(),
					ShowMyOrderContainerActivity.class);
			sintent.putExtra("customer", customer);
			sintent.putExtra("titleDate", titleDate);
			sintent.putExtra("memberId", application.getMe().uid);
			startActivity(sintent);
			break;
		}
	}

	/**
	 * Toggles the info panel. Hiding plays show_alpha and only sets GONE, the down icon and
	 * animationFlag when the animation ends; showing sets VISIBLE first, plays show_alpha2 and
	 * re-enables toggling at once.
	 */
	private void menuAnimation() {
		ScrollView menuRel = (ScrollView) findViewById(R.id.scrollview);
		menuRel.invalidate();
		if (info_container.isShown()) {
			info_container.clearAnimation();
			info_container.setAnimation(AnimationUtils.loadAnimation(
					getApplicationContext(), R.anim.show_alpha));
			info_container.getAnimation().setAnimationListener(
					new Animation.AnimationListener() {
						@Override
						public void onAnimationStart(Animation animation) {
						}

						@Override
						public void onAnimationRepeat(Animation animation) {
						}

						@Override
						public void onAnimationEnd(Animation animation) {
							info_container.setVisibility(View.GONE);
							info_container.clearAnimation();
							findViewById(R.id.show_info).setBackgroundResource(
									R.drawable.button_down_selector);
							animationFlag = true;
						}
					});
		} else {
			info_container.clearAnimation();
			info_container.setVisibility(View.VISIBLE);
			info_container.setAnimation(AnimationUtils.loadAnimation(
					getApplicationContext(), R.anim.show_alpha2));
			findViewById(R.id.show_info).setBackgroundResource(
					R.drawable.button_up_selector);
			animationFlag = true;
		}
	}

	/**
	 * Asks for confirmation. Only the positive button shows the progress dialog and sends the
	 * delete request, whose reply arrives as message 1.
	 */
	public void delete(View v) {
		final AlertDialog myAlertDialog = new AlertDialog(this);
		myAlertDialog.setTitle(R.string.delete_title);
		myAlertDialog.setMessage(getString(R.string.confirm)
				+ getString(R.string.delete_my_poi) + "?");
		myAlertDialog.setPositiveButton(getString(R.string.confirm),
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						myAlertDialog.dismiss();
						dialog = new ProgressDialog(ViewMyPoiActivity.this);
						dialog.setMessage(getString(R.string.delete_deleting));
						dialog.setCanceledOnTouchOutside(false);
						dialog.show();
						deleteMyPoiInfoRequest = new DeleteMyPoiInfoRequest(
								getMyApplication().getMe().uid, customer.sid);
						RequestManager.sendRequest(getApplicationContext(),
								deleteMyPoiInfoRequest,
								requestHandler.obtainMessage(1));
					}
				});
		myAlertDialog.setNegativeButton(getString(R.string.cancel),
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						myAlertDialog.dismiss();
					}
				});
	}

	/**
	 * Only RESULT_OK results are handled, and data is then expected to be non-null. Request codes
	 * with no case here, such as 1 and 2 from edit and the sign form, are ignored.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			android.content.Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (resultCode) {
		case Activity.RESULT_OK:
			switch (requestCode) {
			// The returned name becomes both name and remarkName. The local row is written only
			// for a non-empty value, but the refresh broadcast is sent in every case.
			case 1001:
				nameTextView.setText(data.getStringExtra("content"));
				// 服务器的给改下，本地也要缓存下
				customer.name = customer.remarkName = data.getStringExtra("content");
				my_titletname.setText("" + customer.name);
				if (!TextUtils.isEmpty(customer.name)) {

					shopDataBase
							.updateDataByShopId(customer);
				}
				Intent intent = new Intent(
						MyPOICustomerActivity.ACTION_UPDATE_POI);
				intent.putExtra("noVer", true);
				sendBroadcast(intent);
				break;
			// The returned phone overwrites both remarkPhone and phoneNum, so dial and send_phone
			// use the new number afterwards.
			case 1002:
				phoneButton.setText(data.getStringExtra("content"));
				customer.remarkPhone = data.getStringExtra("content");
				customer.phoneNum = data.getStringExtra("content");
				if (!TextUtils.isEmpty(customer.phoneNum)) {
					shopDataBase
							.updateDataByShopId(customer);
				}
				intent = new Intent(MyPOICustomerActivity.ACTION_UPDATE_POI);
				intent.putExtra("noVer", true);
				sendBroadcast(intent);
				break;
			case 1003:
				addressButton.setText(data.getStringExtra("content"));
				customer.remarkAddress = data.getStringExtra("content");
				customer.address = data.getStringExtra("content");
				if (!TextUtils.isEmpty(customer.remarkAddress)) {
					shopDataBase
							.updateDataByShopId(customer);
				}
				intent = new Intent(MyPOICustomerActivity.ACTION_UPDATE_POI);
				intent.putExtra("noVer", true);
				sendBroadcast(intent);
				break;
			case 1004:
				contactsButton.setText(data.getStringExtra("content"));
				customer.contacts = data.getStringExtra("content");
				if (!TextUtils.isEmpty(customer.contacts)) {
					shopDataBase
							.updateDataByShopId(customer);
				}
				intent = new Intent(MyPOICustomerActivity.ACTION_UPDATE_POI);
				intent.putExtra("noVer", true);
				sendBroadcast(intent);
				break;
			// The map screen may return an updated shop; a missing or wrongly typed extra leaves
			// customer unchanged.
			case 1009:
				try {
					if (data.getSerializableExtra("poi") != null) {
						customer = (PoiInfo) data.getSerializableExtra("poi");
					}
				} catch (Exception e) {
				}
				break;
			// The daily-show screen has just saved a record, so the time row is shown and marked
			// pink without a date check, using showDailyShowTime from the returned or current
			// customer.
			case 1010:
				if (data.getSerializableExtra("customer") != null)
					customer = (PoiInfo) data.getSerializableExtra("customer");
				update_huojia_time.setVisibility(View.VISIBLE);
				huojia_conatiner.setVisibility(View.VISIBLE);
				update_huojia_time.setText(customer.showDailyShowTime);
				update_huojia_time.setTextColor(getResources().getColor(
						R.color.app_text_pink_color));
				LogX.e("ViewMyPoiActivity", "&&&&&&&&&&&&&");
				break;
			// Same handling as 1010 for the more-property screen's card time.
			case 1011:
				if (data.getSerializableExtra("customer") != null) {
					customer = (PoiInfo) data.getSerializableExtra("customer");
				}
				update_card_time.setVisibility(View.VISIBLE);
				card_conatiner.setVisibility(View.VISIBLE);
				update_card_time.setText(customer.showPropertyTime);
				update_card_time.setTextColor(getResources().getColor(
						R.color.app_text_pink_color));
				break;
			default:
				break;
			}
		}

	}

	/**
	 * Opens the edit screen for this sid, with data 0 and code 1 for phone or data 1 and code 2
	 * for address; other views do nothing.
	 */
	public void edit(View v) {
		Intent intent = new Intent(getApplicationContext(),
				EditShopContentActivity.class);
		intent.putExtra("groupId", customer.sid);
		switch (v.getId()) {
		case R.id.phone:
			intent.putExtra("data", 0);
			startActivityForResult(intent, 1);
			break;
		case R.id.addr:
			intent.putExtra("data", 1);
			startActivityForResult(intent, 2);
			break;
		default:
			break;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(receiver);
	}

	/**
	 * Result code 1011 lets onActivityResult refresh the card time when this screen returns.
	 */
	public void more(View v) {
		Intent more = new Intent(getApplicationContext(),
				MorePropertyActivity.class);
		more.putExtra("data", customer);
		more.putExtra("memberId", application.getMe().uid);
		startActivityForResult(more, 1011);
	}

	/**
	 * Inner receiver, so it can update this screen's views and send requests with its handler.
	 */
	public class MyReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// The sign broadcast carries coordinates in millionths of a degree. For example,
			// "116397000" becomes 116.397 before the sign-in request is sent as message 2.
			if ("com.brabetix.action.sign".equals(intent.getAction())) {
				String Longitude = intent.getStringExtra("Longitude");
				String Latitude = intent.getStringExtra("Latitude");
				double l = Double.valueOf(Longitude);
				double w = Double.valueOf(Latitude);
				// 坐标以百万分之一度传入
				l = l / 1E06;
				w = w / 1E06;
				Longitude = String.valueOf(l);
				Latitude = String.valueOf(w);
				String sid = intent.getStringExtra("sid");
				signinRequest = new SigninRequest();
				signinRequest.setSignRequest(application.getMe().uid, sid, "0", Longitude, Latitude, "", "");
				RequestManager.sendRequest(getApplicationContext(),
						signinRequest, requestHandler.obtainMessage(2));
			}
			// Uses the broadcast shop's own dailyShowToday and propertyToday flags for the color
			// rather than comparing dates. Rows are only ever shown here, never hidden, and any
			// failure, such as a missing extra, is ignored.
			if (MyPOICustomerActivity.ACTION_UPDATE_daily_property.equals(intent
					.getAction())) {
				PoiInfo temPoiInfo = (PoiInfo) intent
						.getSerializableExtra("customer");
				try {
					if (!TextUtils.isEmpty(temPoiInfo.dailyShowLastModifyTime)) {
						update_huojia_time.setVisibility(View.VISIBLE);
						huojia_conatiner.setVisibility(View.VISIBLE);
						update_huojia_time
								.setText(temPoiInfo.showDailyShowTime);
						if (temPoiInfo.dailyShowToday) {
							update_huojia_time.setTextColor(getResources()
									.getColor(R.color.app_text_pink_color));
						} else {
							update_huojia_time.setTextColor(getResources()
									.getColor(R.color.app_text_tip_color));
						}
						LogX.e("ViewMyPoiActivity", "&&&&&&&&&&&&&");
					}
					if (!TextUtils.isEmpty(temPoiInfo.propertyLastModifyTime)) {
						update_card_time.setVisibility(View.VISIBLE);
						card_conatiner.setVisibility(View.VISIBLE);
						update_card_time.setText(temPoiInfo.showPropertyTime);
						if (temPoiInfo.propertyToday) {
							update_card_time.setTextColor(getResources()
									.getColor(R.color.app_text_pink_color));
						} else {
							update_card_time.setTextColor(getResources()
									.getColor(R.color.app_text_tip_color));
						}
					}
				} catch (Exception e) {
				}
			}
			// Only the stored customer object is replaced, and no view is redrawn. This screen's
			// own ACTION_UPDATE_POI broadcasts carry no "poi" extra, so they come back here
			// without changing customer.
			if (MyPOICustomerActivity.ACTION_UPDATE_POI.equals(intent.getAction())) {
				try {
					if (intent.getSerializableExtra("poi") != null)
						customer = (PoiInfo) intent.getSerializableExtra("poi");
				} catch (Exception e) {
				}
			}
			if (ACTION_Sign_Date_Error.equals(intent.getAction())) {
				final AlertDialog myAlertDialog = new AlertDialog(
						ViewMyPoiActivity.this, 1);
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
			}
		}
	}

	/**
	 * Clears every cached sign record, then brings MainActivity to the top and closes this screen.
	 */
	private void quitApp() {
		signRecordCashDataBase.deleteAllData();
		Intent intent = new Intent();
		intent.setClass(this, MainActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		// The action is the current time in milliseconds, so each such intent carries a different
		// action string.
		intent.setAction(Long.toString(System.currentTimeMillis()));
		startActivity(intent);
		finish();
	}

	/**
	 * Disables the checkbox until the reply, or the 3-second wait, enables it again.
	 * customer.vip_shop and the label change before the server answers, and "1" or "0" is sent as
	 * the new mark.
	 */
	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		vipCheckBox.setClickable(false);
		if (!vip_err) {
			showToastMessages(getString(R.string.cmt));
			if (isChecked) {
				customer.vip_shop = 1;
				vipCheckBox.setText(R.string.vip_poi);
				sendChangeVipPoiRequest("1");
			} else {
				customer.vip_shop = 0;
				vipCheckBox.setText("");
				sendChangeVipPoiRequest("0");
			}
		}

	}

	/**
	 * A new request is built for each change, and its reply is handled as message 3.
	 */
	private void sendChangeVipPoiRequest(String markState) {
		changeVipPoiRequest = new ChangeVipPoiRequest(application.getMe().uid,
				customer.sid);
		changeVipPoiRequest.setMesg(markState);
		RequestManager.sendRequest(getApplicationContext(),
				changeVipPoiRequest, requestHandler.obtainMessage(3));
	}

	/**
	 * Builds the type picker popup once; a focusable popup with a background drawable and outside
	 * touch enabled closes when the user touches outside it.
	 */
	private void initSeparatePopupWindow() {
		LayoutInflater inflater = (LayoutInflater) this
				.getSystemService(LAYOUT_INFLATER_SERVICE);
		View mView = inflater.inflate(R.layout.poi_type_selectpop, null);
		poiTypePopupWindow = new PopupWindow(mView,
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		poiTypePopupWindow.setBackgroundDrawable(new BitmapDrawable());
		poiTypePopupWindow.setOutsideTouchable(true);
		poiTypePopupWindow.setAnimationStyle(R.anim.popwind_anim);
		poiTypePopupWindow.setFocusable(true);
		poiTypePopupWindow.update();

		radioGroup = (RadioGroup) mView.findViewById(R.id.radioGroup);
		radioGroup.setOnCheckedChangeListener(this);
		mView.findViewById(R.id.cancel).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						poiTypePopupWindow.dismiss();
					}
				});
	}

	/**
	 * True only between a tap on the type button and the next radio change, so that only a choice
	 * made from the popup sends a request.
	 */
	private boolean canmdRadioGroup = false;

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		// Radio ids map to types 0 to 5 in the same order as the icons in initPoiType, and each
		// choice closes the popup.
		switch (checkedId) {
		case R.id.chaoshi:
			customer.type = 0;
			if (poiTypePopupWindow != null && poiTypePopupWindow.isShowing()) {
				poiTypePopupWindow.dismiss();
			}
			break;
		case R.id.bianli:
			customer.type = 1;
			if (poiTypePopupWindow != null && poiTypePopupWindow.isShowing()) {
				poiTypePopupWindow.dismiss();
			}
			break;
		case R.id.shangchang:
			customer.type = 2;
			if (poiTypePopupWindow != null && poiTypePopupWindow.isShowing()) {
				poiTypePopupWindow.dismiss();
			}
			break;
		case R.id.baihuo:
			customer.type = 3;
			if (poiTypePopupWindow != null && poiTypePopupWindow.isShowing()) {
				poiTypePopupWindow.dismiss();
			}
			break;
		case R.id.wujin:
			customer.type = 4;
			if (poiTypePopupWindow != null && poiTypePopupWindow.isShowing()) {
				poiTypePopupWindow.dismiss();
			}
			break;
		case R.id.canyin:
			customer.type = 5;
			if (poiTypePopupWindow != null && poiTypePopupWindow.isShowing()) {
				poiTypePopupWindow.dismiss();
			}
			break;

		default:
			break;
		}
		// The flag is cleared first, then the new type is drawn and sent; its reply is handled as
		// message 4.
		if (canmdRadioGroup) {
			canmdRadioGroup = false;
			initPoiType();
			showToastMessages(getString(R.string.cmt));
			changeShopRemarkInfoRequest = new ChangeShopRemarkInfoRequest(4,
					application.getMe().uid, "" + customer.type, customer.sid);
			RequestManager.sendRequest(getApplicationContext(),
					changeShopRemarkInfoRequest, requestHandler.obtainMessage(4));
		}
	}
}
