/*
 * Resets a forgotten password using a text-message code. The phone field feeds two network calls:
 * onClick requests a code and starts a one-second countdown on the code button, and submit
 * validates the form and sends the reset request. Both replies reach requestHandler, which tells
 * them apart by message what (1 for reset, 2 for code). Both calls share the single dialog field,
 * which each reply dismisses. The countdown ticks on a background scheduler, while mHandler
 * applies each tick to the button on the thread that created it.
 */
package com.lanrilix.android.businessexpert.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.lanrilix.android.businessexpert.R;
import com.lanrilix.android.businessexpert.entity.AccountInfo;
import com.lanrilix.android.businessexpert.ui.ProgressDialog;
import com.lanrilix.android.businessexpert.ui.Toast;
import com.lanrilix.android.businessexpert.util.SharedPrefUtil;
import com.lanrilix.android.logic.http.RequestManager;
import com.lanrilix.android.logic.http.impl.GetSMSCode2Request;
import com.lanrilix.android.logic.http.impl.ResetPasswordRequest;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

public class ResetPasswordActivity extends BaseActivity implements
		View.OnClickListener {
	private EditText newPasswordEditText;
	private EditText confirmPasswordEditText;
	private EditText codeEditText;
	/**
	 * Holds whichever progress dialog was shown last, and each reply to either request dismisses
	 * this one.
	 */
	private ProgressDialog dialog;
	// 重发验证码
	private EditText phoneEditText;
	private Button get_code;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_reset_password);
		initView();
	}

	private void initView() {
		codeEditText = (EditText) findViewById(R.id.code);
		phoneEditText = (EditText) findViewById(R.id.phone);

		newPasswordEditText = (EditText) findViewById(R.id.password);
		confirmPasswordEditText = (EditText) findViewById(R.id.confirm_password);
		get_code = (Button) findViewById(R.id.get_code);
		get_code.setOnClickListener(this);

	}

	private ResetPasswordRequest resetPassword;

	/**
	 * Checks the code, the new password, the matching confirmation and the phone in that order,
	 * and stops with a toast at the first failure. Only after all pass does it send the request
	 * and show the progress dialog.
	 */
	public void submit(View view) {
		String codeString = codeEditText.getEditableText().toString();
		if (TextUtils.isEmpty(codeString)) {
			Toast.makeText(this, R.string.sms_code_is_not_empty,
					Toast.STYLE_WARNING).show();
			return;
		}
		String newString = newPasswordEditText.getEditableText().toString();
		if (TextUtils.isEmpty(newString)) {
			Toast.makeText(this, R.string.new_password_is_not_empty,
					Toast.STYLE_WARNING).show();
			return;
		}

		String confirmString = confirmPasswordEditText.getEditableText()
				.toString();
		if (!newString.equals(confirmString)) {
			Toast.makeText(this, R.string.password_must_same, Toast.STYLE_ERROR)
					.show();
			return;
		}

		String phoneString = phoneEditText.getEditableText().toString();
		if (TextUtils.isEmpty(phoneString)) {
			Toast.makeText(this, R.string.error_content_null,
					Toast.STYLE_WARNING).show();
			return;
		}

		resetPassword = new ResetPasswordRequest(phoneString, codeString,
				newString);
		RequestManager.sendRequest(getApplicationContext(), resetPassword,
				requestHandler.obtainMessage(1));
		dialog = new ProgressDialog(this);
		dialog.setMessage(getString(R.string.changing_password));
		dialog.setCanceledOnTouchOutside(false);
		dialog.show();
	}

	private Handler requestHandler = new Handler() {
		public void handleMessage(Message msg) {
			dialog.dismiss();
			int code = msg.getData().getInt("httpCode");
			switch (msg.what) {
			case 1:
				if (code == 200) {
					// Result 0 closes the screen and stores the password held by the request in
					// the saved account info, and result 1 means a wrong code. Any other result
					// code or a non-200 status only dismisses the dialog.
					if (resetPassword.getResultCode() == 0) {
						finish();
						AccountInfo info = SharedPrefUtil
								.getAccountInfo(getApplicationContext());
						info.password = resetPassword.getPassword();
						SharedPrefUtil.saveAccountInfo(getApplicationContext(),
								info);
					} else if (resetPassword.getResultCode() == 1) {
						Toast.makeText(ResetPasswordActivity.this,
								R.string.sms_code_error, Toast.STYLE_ERROR)
								.show();
					}
				}
				break;
			case 2:
				if (code == 200) {
					// For the code request, result 0 confirms sending and 9999 means the phone
					// number isn't registered. Other results show nothing.
					if (codeRequest.getResultCode() == 0) {
						Toast.makeText(ResetPasswordActivity.this,
								R.string.get_code_ok).show();
					} else if (codeRequest.getResultCode() == 9999) {
						Toast.makeText(ResetPasswordActivity.this,
								R.string.phone_not_exist, Toast.STYLE_ERROR)
								.show();
					}
				}
				break;
			}
		}
	};
	/***
	 * 获得验证码计时器
	 */
	private ScheduledExecutorService scheduledExecutorService;
	/**
	 * Countdown length in seconds; the counter starts at this value and is reset to it when a
	 * countdown ends.
	 */
	private final static int MAX_TIME = 60;
	private AtomicInteger atomicInteger = new AtomicInteger(MAX_TIME);
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// The counter reaches 0 after 60 ticks. The task runs at once and then every second,
			// so the button shows 59, 58 … 1 before it restores its label, background and
			// clickability and stops the scheduler.
			if (atomicInteger.intValue() == 0) {
				atomicInteger.set(MAX_TIME);
				get_code.setClickable(true);
				get_code.setText("获取验证码");
				get_code.setBackgroundResource(R.drawable.com_btn_selector);
				scheduledExecutorService.shutdown();
			} else {
				get_code.setText("重新获取(" + atomicInteger.intValue() + ")");
			}
		}
	};
	private GetSMSCode2Request codeRequest;

	@Override
	public void onBack(View view) {
		finish();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.get_code:
			String phoneString = phoneEditText.getEditableText().toString();
			if (TextUtils.isEmpty(phoneString)) {
				Toast.makeText(this, R.string.error_telephone_null,
						Toast.STYLE_WARNING).show();
				return;
			}
			// The button stays unclickable for the whole countdown, so no second scheduler starts
			// until this one ends.
			get_code.setClickable(false);
			get_code.setBackgroundResource(R.drawable.login_timing);
			scheduledExecutorService = Executors
					.newSingleThreadScheduledExecutor();
			// A zero initial delay makes the first tick immediate, so the label switches to the
			// countdown right away.
			scheduledExecutorService.scheduleWithFixedDelay(new TimingTask(),
					0, 1, TimeUnit.SECONDS);
			dialog = new ProgressDialog(ResetPasswordActivity.this);
			dialog.setMessage(getString(R.string.phone_sending));
			dialog.setCanceledOnTouchOutside(false);
			dialog.show();
			codeRequest = new GetSMSCode2Request();
			codeRequest.setPhone(phoneString);
			RequestManager.sendRequest(getApplicationContext(), codeRequest,
					requestHandler.obtainMessage(2));
			break;
		}

	}

	/**
	 * Runs on the scheduler thread and only decrements the shared counter and posts an empty
	 * message. All view changes are left to mHandler on the thread that created it.
	 */
	private class TimingTask implements Runnable {
		@Override
		public void run() {
			atomicInteger.decrementAndGet();
			mHandler.obtainMessage().sendToTarget();
		}
	}
}
