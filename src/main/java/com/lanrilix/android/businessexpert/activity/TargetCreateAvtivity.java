/*
 * Lets the user pick a month on a wheel picker, enter a target amount and send it to the server
 * for the member and team given in the intent extras. A click checks the amount, sets a busy flag
 * and sends a request whose response comes back to the handler as message 1, and the handler
 * clears the flag. On success the returned TargetInfo goes back to the caller. When the server
 * reports code 5, the returned target opens in TargetModifyActivity, and that screen's result is
 * passed on to the caller.
 */
package com.lanrilix.android.businessexpert.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.EditText;

import com.wheelview.ScreenInfo;
import com.wheelview.WheelMain;
import com.lanrilix.android.businessexpert.R;
import com.lanrilix.android.businessexpert.entity.TargetInfo;
import com.lanrilix.android.businessexpert.ui.Toast;
import com.lanrilix.android.logic.http.RequestManager;
import com.lanrilix.android.logic.http.impl.SetTargetRequest;

import java.math.BigDecimal;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;

public class TargetCreateAvtivity extends BaseActivity implements
		View.OnClickListener {
	private SetTargetRequest setTargetRequest;
	private Handler requestHandler;
	private MyApplication application;
	private String memberId;
	private String teamId;
	private WheelMain wheelMain;
	private EditText target_editor;
	private String targetAmount;
	/**
	 * Set while a request is in flight, so that repeated clicks show a message instead of sending
	 * again; only the handler's message 1 branch clears it.
	 */
	private boolean sendingRequest = false;
	private DateFormat format = new SimpleDateFormat("yyyy-MM");

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_target_create);
		application = (MyApplication) getApplication();
		initView();
	}

	private void initView() {
		// Any exception while setting up the picker or reading the extras is printed and skipped,
		// so the handler below is still created.
		try {
			target_editor = (EditText) findViewById(R.id.target_editor);
			ScreenInfo screenInfo = new ScreenInfo(TargetCreateAvtivity.this);
			wheelMain = new WheelMain(findViewById(R.id.date_picker));
			wheelMain.screenheight = screenInfo.getHeight();
			Calendar calendar = Calendar.getInstance();
			int year = calendar.get(Calendar.YEAR);
			WheelMain.setSTART_YEAR(year);
			int month = calendar.get(Calendar.MONTH);
			int day = calendar.get(Calendar.DAY_OF_MONTH);
			wheelMain.setTime(year, month, day, false);
			memberId = getIntent().getStringExtra("memberId");
			teamId = getIntent().getStringExtra("teamId");
		} catch (Exception e) {
			e.printStackTrace();
		}

		requestHandler = new Handler() {
			public void handleMessage(Message msg) {
				Bundle data = msg.getData();
				// The status code arrives in the message's data bundle under "httpCode"; if the
				// key is absent, getInt returns 0, which matches no branch below.
				int httpCode = data.getInt("httpCode");
				switch (msg.what) {
				case 1:
					if (httpCode == 200) {
						int resultCode = setTargetRequest.getResultCode();
						if (resultCode == 0) {
							Toast.makeText(TargetCreateAvtivity.this,
									R.string.target_ok,
									com.lanrilix.android.businessexpert.ui.Toast.STYLE_SUCCESS).show();
							Intent intent = new Intent();
							intent.putExtra("targetInfo",
									setTargetRequest.getReturnData());
							setResult(RESULT_OK, intent);
							finish();
						} else if (resultCode == 5) {
							// A target already exists for this month: open it for modification
							Toast.makeText(TargetCreateAvtivity.this,
									R.string.target_hasset,
									com.lanrilix.android.businessexpert.ui.Toast.STYLE_WARNING).show();
							TargetInfo targetInfo = setTargetRequest
									.getReturnData();
							Intent intent = new Intent(getApplicationContext(),
									TargetModifyActivity.class);
							intent.putExtra("targetInfo", targetInfo);
							// Request code 1 is matched in onActivityResult, which passes the
							// modified target on to this screen's caller.
							startActivityForResult(intent, 1);
						} else {
							Toast.makeText(TargetCreateAvtivity.this,
									R.string.target_bad,
									com.lanrilix.android.businessexpert.ui.Toast.STYLE_WARNING).show();
						}
					} else if (httpCode == 500) {
						showToastMessages(getString(R.string.network_error500));
					} else if (httpCode == 80002) {
						showToastMessages(getString(R.string.network_error));
					}

					// The flag is cleared for every status, including codes other than 200, 500
					// and 80002 that show no message, so the user can submit again.
					sendingRequest = false;
					break;
				default:
					break;
				}
			}
		};
	}

	@Override
	public void onBack(View v) {
		finish();
	}


	private void sendSetTargetRequest() {
		sendingRequest = true;
		setTargetRequest = new SetTargetRequest();
		// The month is sent as the picker year, a hyphen and the month padded to two digits; the
		// amount is the raw text that onClick checked.
		setTargetRequest.setMessage(application.getMe().uid, memberId, teamId,
				wheelMain.getYear() + "-" + mdNumber(wheelMain.getMonth()),
				targetAmount);
		RequestManager.sendRequest(getApplicationContext(),
				setTargetRequest,
				requestHandler.obtainMessage(1));
	}

	/**
	 * Pads values below 10 with one leading zero: 7 gives "07" and 12 gives "12".
	 */
	private String mdNumber(int num) {
		String res = "";
		if (num < 10) {
			res = "0" + String.valueOf(num);
		} else {
			res = String.valueOf(num);
		}
		return res;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.taget_create:
			if (!sendingRequest) {
				targetAmount = target_editor.getEditableText().toString();
				if (TextUtils.isEmpty(targetAmount)) {
					showToastMessages(getString(R.string.target_empty));
					target_editor.startAnimation(AnimationUtils.loadAnimation(
							getApplicationContext(), R.drawable.shake));
					break;
				} else {
					BigDecimal decimal = new BigDecimal(targetAmount);
					// Accepts only amounts strictly between 0 and 1,000,000,000: "0" and
					// "1000000000" are rejected with the shake animation, while "0.5" and
					// "999999999" are sent.
					if (decimal.compareTo(new BigDecimal("0")) > 0 && decimal.compareTo(new BigDecimal("1000000000")) < 0) {
						sendSetTargetRequest();
					} else {
						showToastMessages(getString(R.string.target_zero));
						target_editor.startAnimation(AnimationUtils.loadAnimation(
								getApplicationContext(), R.drawable.shake));
						break;
					}
				}
			} else {
				showToastMessages(getString(R.string.cmt));
			}
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Only an OK result for request code 1 is handled, so cancelling the modify screen leaves
		// this one open.
		switch (resultCode) {
		case RESULT_OK:
			switch (requestCode) {
			case 1:
				TargetInfo dataInfo = (TargetInfo) data
						.getSerializableExtra("targetInfo");
				// If the returned intent carries no target, this screen still finishes but sets no
				// result.
				if (dataInfo != null) {
					Intent intent = new Intent();
					intent.putExtra("targetInfo", dataInfo);
					setResult(RESULT_OK, intent);
				}
				finish();
				break;
			default:
				break;
			}
			break;
		default:
			break;
		}
	}
}
