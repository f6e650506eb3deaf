/*
 * Serves as a hub screen: its click handler starts one of several other activities, and on each
 * resume it hides two count panels and fetches counts through GetDayCountRequest. A broadcast
 * receiver, registered in onCreate and unregistered in onDestroy, reacts to two custom actions.
 * One action opens the order screen and the other sends a visit sign-in with the received
 * coordinates. Both requests report back through one handler: message 2 for the counts and message
 * 1 for the sign-in.
 */
package com.lanrilix.android.businessexpert.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lanrilix.android.businessexpert.R;
import com.lanrilix.android.logic.http.RequestManager;
import com.lanrilix.android.logic.http.impl.GetDayCountRequest;
import com.lanrilix.android.logic.http.impl.SigninRequest;

public class TargetEntry extends BaseActivity implements View.OnClickListener {
	private MyApplication application;
	private TextView update_daily_time, update_order_time;
	private Handler requestHandler;
	private GetDayCountRequest getDayCountRequest;
	private LinearLayout daily_conatiner, order_conatiner;
	private MyReceiver receiver;
	private SigninRequest signinRequest;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_target_entry);
		application = (MyApplication) getApplication();
		// Each branch reads its result from the request object the matching field holds at that
		// moment, which the next getDayCount call or sign-in broadcast replaces.
		requestHandler = new Handler() {
			public void handleMessage(Message msg) {
				Bundle data = msg.getData();
				int httpCode = data.getInt("httpCode");
				switch (msg.what) {
				case 2:
					if (httpCode == 200) {
						int resultCode = getDayCountRequest.getResultCode();
						if (resultCode == 0) {
							// A panel is shown only when its count string is non-empty. Otherwise,
							// or when the status or result code is not success, it stays invisible
							// as onResume left it and still takes its layout space.
							if (!TextUtils.isEmpty(getDayCountRequest
									.getOrderCount())) {
								order_conatiner.setVisibility(View.VISIBLE);
								update_order_time.setText(getDayCountRequest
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
						}
					}

					break;
				case 1:
					if (httpCode == 200) {
						int resultCode = signinRequest.getResultCode();
						if (resultCode == 0) {
							Toast.makeText(getApplicationContext(),
									R.string.visit_ok, Toast.LENGTH_SHORT)
									.show();
						} else {
							Toast.makeText(getApplicationContext(),
									R.string.visit_bad, Toast.LENGTH_SHORT)
									.show();
						}
					} else {
						// Any status other than 200, including 500, shows the general network
						// error.
						Toast.makeText(getApplicationContext(),
								getString(R.string.network_error),
								Toast.LENGTH_SHORT).show();
					}
					break;
				default:
					break;
				}
			}
		};
		order_conatiner = (LinearLayout) findViewById(R.id.order_conatiner);
		daily_conatiner = (LinearLayout) findViewById(R.id.daily_conatiner);
		update_order_time = (TextView) findViewById(R.id.update_order_time);
		update_daily_time = (TextView) findViewById(R.id.update_daily_time);
		receiver = new MyReceiver();
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("com.brabetix.action.refashrule_order");
		intentFilter.addAction("com.brabetix.action.visit_sign");
		// From API 33 a runtime receiver must state whether it is exported; RECEIVER_NOT_EXPORTED
		// keeps broadcasts from other apps from reaching it, and older versions use the plain
		// registration.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			registerReceiver(receiver, intentFilter,
					Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(receiver, intentFilter);
		}
	}

	/**
	 * Handles the order refresh and visit sign-in broadcasts.
	 */
	public class MyReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			// The two actions are checked one after the other, not as alternatives; the order
			// screen is started with "disms" set to true.
			if ("com.brabetix.action.refashrule_order".equals(intent.getAction())) {
				Intent intent2 = new Intent(getApplicationContext(),
						CustomerOrderActivity.class);
				intent2.putExtra("disms", true);
				startActivity(intent2);
			}
			if ("com.brabetix.action.visit_sign".equals(intent.getAction())) {
				String address = intent.getStringExtra("address");
				String Longitude = intent.getStringExtra("Longitude");
				String latitude = intent.getStringExtra("Latitude");
				// Missing or non-numeric coordinates end the handling silently, and no sign-in is
				// sent.
				if (Longitude == null || latitude == null) {
					return;
				}
				double dLongitude;
				double dlatitude;
				try {
					dLongitude = Double.valueOf(Longitude);
					dlatitude = Double.valueOf(latitude);
				} catch (NumberFormatException e) {
					return;
				}
				// Coordinates arrive as microdegrees
				dLongitude /= 1E6;
				// For example, "12345678" becomes 12.345678; the scaled values are then turned
				// back into strings for the request.
				dlatitude /= 1E6;
				Longitude = String.valueOf(dLongitude);
				latitude = String.valueOf(dlatitude);
				// Every sign-in from a broadcast is sent with type 3, the fixed "0" and an empty
				// string in the same places.
				int signType = 3;
				signinRequest = new SigninRequest();
				signinRequest.setSignRequest(application.getMe().uid, "0",
						signType + "", Longitude, latitude, "", address);
				RequestManager.sendRequest(getApplicationContext(),
						signinRequest,
						requestHandler
								.obtainMessage(1));
			}

		}

	}

	@Override
	protected void onResume() {
		super.onResume();
		// Both panels are hidden before the fetch so old counts do not stay visible while the new
		// response is pending; the handler shows them again.
		order_conatiner.setVisibility(View.INVISIBLE);
		daily_conatiner.setVisibility(View.INVISIBLE);
		getDayCount();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.order:
			Intent intent = new Intent(getApplicationContext(),
					CustomerOrderActivity.class);
			startActivity(intent);
			break;
		case R.id.daily_show:
			Intent intent1 = new Intent(getApplicationContext(),
					ShowAllMyPoiActivity.class);
			startActivity(intent1);
			break;
		case R.id.serch_product:
			startActivity(new Intent(getApplicationContext(),
					SerchProductOrder.class));
			break;
		case R.id.visit_shop:
			Intent mapinIntent = new Intent(getApplicationContext(),
					SignMapActivity.class);
			mapinIntent.putExtra("visitSign", true);
			mapinIntent.putExtra("secondTitle", true);
			startActivity(mapinIntent);

			break;
		case R.id.my_target:
			Intent intent2 = new Intent(getApplicationContext(),
					TargetShowActivity.class);
			intent2.putExtra("memberId", application.getMe().uid);
			// Without a joined team, "0" is sent as the team id; the target screen is opened with
			// canSet false and checkTarget true.
			if (application.getMessageService().getChatManager()
					.getMyJoinedTeam() != null) {
				intent2.putExtra("teamId", application.getMessageService()
						.getChatManager().getMyJoinedTeam().uid);
			} else {
				intent2.putExtra("teamId", "0");
			}
			intent2.putExtra("canSet", false);
			intent2.putExtra("checkTarget", true);
			startActivity(intent2);
			break;
		case R.id.stock:
			Intent intent3 = new Intent(getApplicationContext(),
					SetStockActivity.class);
			startActivity(intent3);
			break;
		case R.id.plan:
			Intent plans = new Intent(getApplicationContext(),
					PlanTaskListActivity.class);
			plans.putExtra("memberId", application.getMe().uid);
			startActivity(plans);
			break;
		case R.id.visit_manager:
			Intent visitIntent = new Intent(getApplicationContext(),
					VisitManagerActivity.class);
			startActivity(visitIntent);
			break;
		case R.id.data_analysis:
			Intent analysisIntent = new Intent(getApplicationContext(),
					DataAnalysisAcitvity.class);
			startActivity(analysisIntent);
			break;
		}

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pairs with the registration in onCreate so the receiver does not outlive the activity.
		unregisterReceiver(receiver);
	}

	private void getDayCount() {
		// The current user's uid is passed as both the first and the second argument.
		getDayCountRequest = new GetDayCountRequest(application.getMe().uid,
				application.getMe().uid);
		RequestManager
				.sendRequest(
						getApplicationContext(),
						getDayCountRequest,
						requestHandler
								.obtainMessage(2));
	}
}
