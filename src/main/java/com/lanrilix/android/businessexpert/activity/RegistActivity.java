/*
 * First registration step: checks a phone number, requests an SMS code for it, and on success
 * opens the password screen with the number. A tap on get_code disables the button and starts a
 * one-second countdown on a single-thread scheduler. TimingTask decrements the shared
 * AtomicInteger off the UI thread and posts to mHandler, which updates the button text on the UI
 * thread. At zero, mHandler restores the button and shuts the scheduler down. requestHandler
 * handles the SMS reply as message 1.
 */
package com.lanrilix.android.businessexpert.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.lanrilix.android.businessexpert.R;
import com.lanrilix.android.businessexpert.ui.ProgressDialog;
import com.lanrilix.android.businessexpert.ui.Toast;
import com.lanrilix.android.logic.http.RequestManager;
import com.lanrilix.android.logic.http.impl.GetSMSCodeRequest;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Pattern;

/**
 * @ClassName: RegistActivity
 * @Description: 注册
 * 
 */
@SuppressLint("HandlerLeak")
public class RegistActivity extends BaseActivity implements View.OnClickListener {
	/**
	 * Countdown length in seconds before get_code can be tapped again.
	 */
	private final static int MAX_TIME = 60;
	private ScheduledExecutorService scheduledExecutorService;
	private AtomicInteger atomicInteger = new AtomicInteger(MAX_TIME);
	private EditText phoneEditText;
	private Button get_code;
	/** 访问接口 */
	private GetSMSCodeRequest smsRequest;
	/** 获取短信进度框 */
	private ProgressDialog dialog;
	private Handler requestHandler = new Handler() {
		public void handleMessage(Message msg) {
			int httpCode = msg.getData().getInt("httpCode");
			// Dismisses the dialog for every reply; the dialog is created in onClick before the
			// request is sent.
			dialog.dismiss();
			switch (msg.what) {
			case 1:// 获取短信
				if (httpCode == 200) {
					if (smsRequest.getResultCode() == 0) {
						Intent in = new Intent(getApplicationContext(),
								SetPasswordActivity.class);
						in.putExtra("phone", phoneEditText.getEditableText()
								.toString());
						startActivity(in);
						finish();
					} else if (smsRequest.getResultCode() == 9999) {
						Toast.makeText(RegistActivity.this,
								R.string.error_phone_registed, Toast.STYLE_ERROR)
								.show();
						phoneEditText.selectAll();
					}
				}
				break;
			}
		};
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_regist);
		initView();
	}

	private void initView() {
		phoneEditText = (EditText) findViewById(R.id.phone);
		get_code = (Button) findViewById(R.id.get_code);
		get_code.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_login:
			startActivity(new Intent(getApplicationContext(),
					LoginActivity.class));
			finish();
			break;
		// 获取验证码
		case R.id.get_code:
			String phone = phoneEditText.getEditableText().toString();
			if (TextUtils.isEmpty(phone)) {
				Toast.makeText(this, R.string.phone_null, Toast.STYLE_WARNING)
						.show();
				return;
			}
			String str = "^((1[0-9]))\\d{9}$";
			Pattern p = Pattern.compile(str);
			p.matcher(phone);
			// Long.valueOf throws on any non-digit text such as "138abc", and also on values
			// beyond the long range, so both cases end with the phone_err toast.
			try {
				Long.valueOf(phone);
				if (phone.length() >= 20) {
					Toast.makeText(RegistActivity.this, R.string.phone_err,
							Toast.STYLE_WARNING).show();
					return;
				}
			} catch (Exception e) {
				Toast.makeText(RegistActivity.this, R.string.phone_err,
						Toast.STYLE_WARNING).show();
				return;
			}
			// The button is locked and the countdown starts before the request goes out, so
			// repeated taps cannot send more SMS requests.
			get_code.setClickable(false);
			get_code.setBackgroundResource(R.drawable.login_timing);
			scheduledExecutorService = Executors
					.newSingleThreadScheduledExecutor();
			// Initial delay 0 runs the first tick at once, so the button shows 59 right after the
			// tap.
			scheduledExecutorService.scheduleWithFixedDelay(new TimingTask(),
					0, 1, TimeUnit.SECONDS);
			dialog = new ProgressDialog(this);
			dialog.setMessage(getString(R.string.phone_sending));
			dialog.setCanceledOnTouchOutside(false);
			dialog.show();
			smsRequest = new GetSMSCodeRequest();
			smsRequest.setPhone(phone);
			RequestManager.sendRequest(getApplicationContext(), smsRequest,
					requestHandler.obtainMessage(1));
			break;
		// 下一步
		case R.id.regist_next:
			startActivity(new Intent(getApplicationContext(), SetMustInfoActivity.class));
			finish();
			break;
		}
	}

	/**
	 * Runs on the scheduler thread; it posts to mHandler instead of touching the button directly.
	 */
	private class TimingTask implements Runnable {

		@Override
		public void run() {
			atomicInteger.decrementAndGet();
			mHandler.obtainMessage().sendToTarget();
		}

	}

	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// At zero the counter is reset to MAX_TIME so the next tap starts a full countdown.
			if (atomicInteger.intValue() == 0) {
				atomicInteger.set(MAX_TIME);
				get_code.setClickable(true);
				get_code.setText("获取验证码");
				get_code.setBackgroundResource(R.drawable.com_btn_normal);
				scheduledExecutorService.shutdown();
			} else {
				get_code.setText("重新获取(" + atomicInteger.intValue() + ")");
			}
		}
	};
}
