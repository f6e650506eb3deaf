/*
 * Validates the phone and password and sends a LoginRequest, showing a progress dialog until the
 * reply arrives on requestHandler. On success it copies the uid and credentials into the
 * application's AccountInfo, saves the user and account, and starts the message service. It then
 * opens the version guide the first time for this version, or MainActivity otherwise, and
 * finishes. Failures are reported by a toast that depends on the HTTP code and result code. Back
 * kills the whole process.
 */
package com.lanrilix.android.businessexpert.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;

import com.lanrilix.android.businessexpert.R;
import com.lanrilix.android.businessexpert.activity.offline.OfflineMainActivity;
import com.lanrilix.android.businessexpert.entity.AccountInfo;
import com.lanrilix.android.businessexpert.ui.ProgressDialog;
import com.lanrilix.android.businessexpert.ui.Toast;
import com.lanrilix.android.businessexpert.util.SharedPrefUtil;
import com.lanrilix.android.logic.http.RequestManager;
import com.lanrilix.android.logic.http.impl.LoginRequest;

/**
 * 登录：手机号和密码，成功后与 LoadingActivity.autoLogin 相同的流程；也可进入注册、找回密码和离线模式。
 */
public class LoginActivity extends BaseActivity {
	private EditText phoneEditText;
	private EditText passwordEditText;
	private ProgressDialog dialog;
	private LoginRequest loginRequest;
	private String phone;
	private String password;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
		phoneEditText = (EditText) findViewById(R.id.phone);
		passwordEditText = (EditText) findViewById(R.id.password);
		AccountInfo acc = SharedPrefUtil.getAccountInfo(getApplicationContext());
		// Pre-fills the phone field with the last saved user name.
		if (acc.userName != null)
			phoneEditText.setText(acc.userName);
	}

	public void login(View view) {
		phone = phoneEditText.getText().toString().trim();
		// The phone is trimmed but the password is used exactly as typed.
		password = passwordEditText.getText().toString();
		if (TextUtils.isEmpty(phone)) {
			Toast.makeText(this, R.string.phone_null, Toast.STYLE_WARNING).show();
			return;
		}
		if (TextUtils.isEmpty(password)) {
			Toast.makeText(this, R.string.password_is_not_empty, Toast.STYLE_WARNING).show();
			return;
		}
		loginRequest = new LoginRequest();
		loginRequest.setName(phone);
		loginRequest.setPassword(password);
		dialog = new ProgressDialog(this);
		dialog.setMessage(R.string.logining);
		dialog.setCanceledOnTouchOutside(false);
		dialog.show();
		// The reply comes back as message 1 on requestHandler; the dialog field must be set before
		// this call, because the handler dismisses it.
		RequestManager.sendRequest(getApplicationContext(), loginRequest, requestHandler.obtainMessage(1));
	}

	private Handler requestHandler = new Handler() {
		public void handleMessage(Message msg) {
			dialog.dismiss();
			int code = msg.getData().getInt("httpCode");
			// Success needs both HTTP 200 and result code 0; a 200 with any other result code is a
			// rejected login.
			if (code == 200 && loginRequest.getResultCode() == 0) {
				MyApplication application = (MyApplication) getApplication();
				AccountInfo info = application.getAccountInfo();
				info.uid = loginRequest.getMe().uid;
				info.userName = phone;
				info.password = password;
				SharedPrefUtil.setUserInfo(getApplicationContext(), loginRequest.getMe());
				SharedPrefUtil.saveAccountInfo(getApplicationContext(), info);
				application.startMessageService(null);
				// On the first login with this version the launch info is recorded, and the guide
				// is opened with "data" true so it continues to MainActivity.
				if (!SharedPrefUtil.getCurrentVersionLauchInfo(getApplicationContext())) {
					SharedPrefUtil.writeLaunchInfo(getApplicationContext());
					Intent intent = new Intent(getApplicationContext(), AboutViewPager.class);
					intent.putExtra("data", true);
					startActivity(intent);
				} else {
					startActivity(new Intent(getApplicationContext(), MainActivity.class));
				}
				finish();
			} else if (code == 200) {
				Toast.makeText(LoginActivity.this, R.string.login_failed, Toast.STYLE_ERROR).show();
			} else if (code == 500) {
				Toast.makeText(LoginActivity.this, R.string.network_error500, Toast.STYLE_ERROR).show();
			} else {
				Toast.makeText(LoginActivity.this, R.string.network_error, Toast.STYLE_ERROR).show();
			}
		}
	};

	public void regist(View view) {
		startActivity(new Intent(this, RegistActivity.class));
	}

	public void forgetPassword(View view) {
		startActivity(new Intent(this, ResetPasswordActivity.class));
	}

	/** 离线登录：使用上次在线登录保存的个人信息。 */
	public void offlineLogin(View view) {
		// Offline mode needs a uid saved by an earlier online login.
		if (SharedPrefUtil.getUserInfo(getApplicationContext()).uid == null) {
			Toast.makeText(this, R.string.offline_need_login, Toast.STYLE_WARNING).show();
			return;
		}
		startActivity(new Intent(this, OfflineMainActivity.class));
		finish();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Back ends the process at once, not just this Activity.
			android.os.Process.killProcess(android.os.Process.myPid());
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
