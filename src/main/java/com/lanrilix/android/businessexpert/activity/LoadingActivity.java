/*
 * Launch screen that shows the main layout, immediately hands over to LoginActivity and finishes
 * itself. autoLogin holds a second path: it logs in with the account saved through SharedPrefUtil.
 * On success it stores the user and account, starts the message service, then opens AboutViewPager
 * or MainActivity depending on the saved launch info. Each failed check leads to LoginActivity
 * instead.
 */
package com.lanrilix.android.businessexpert.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;

import com.lanrilix.android.businessexpert.R;
import com.lanrilix.android.businessexpert.entity.AccountInfo;
import com.lanrilix.android.businessexpert.util.SharedPrefUtil;
import com.lanrilix.android.logic.http.RequestManager;
import com.lanrilix.android.logic.http.impl.LoginRequest;

public class LoadingActivity extends BaseActivity {
	

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);
		startActivity(new Intent(getApplicationContext(), LoginActivity.class));
		finish();
	}

	private void autoLogin() {
		final MyApplication myApp = (MyApplication) getApplication();
		final LoginRequest loginRequest = new LoginRequest();
		final Handler requestHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				// httpCode is read from the message's data bundle. getInt yields 0 when the key is
				// absent, and that value takes the failure branch below.
				Bundle bundle = msg.getData();
				int httpCode = bundle.getInt("httpCode");
				switch (msg.what) {
				case 1:
					if (httpCode == 200) {
						switch (loginRequest.getResultCode()) {

						case 0:// 登陆成功

							MyApplication cApplication = (MyApplication)getApplication();
							
							AccountInfo info = cApplication.getAccountInfo();
							// Copies the uid returned by the server into the cached account before
							// both the user info and the account are persisted.
							info.uid = loginRequest.getMe().uid;

							SharedPrefUtil.setUserInfo(getApplicationContext(),
									loginRequest.getMe());
							SharedPrefUtil.saveAccountInfo(
									getApplicationContext(), info);
							cApplication.startMessageService(null);
							// Writes the launch info before opening AboutViewPager, with "data"
							// set to true. A later successful login that finds this info goes to
							// MainActivity instead.
							if (!SharedPrefUtil.getCurrentVersionLauchInfo(getApplicationContext())) {
								SharedPrefUtil.writeLaunchInfo(getApplicationContext());
								Intent intent = new Intent(getApplicationContext(),AboutViewPager.class);
								intent.putExtra("data", true);
								startActivity(intent);
								finish();
							}else {
								startActivity(new Intent(getApplicationContext(),
										MainActivity.class));
								finish();
							}

							break;

						default:
							finish();
							startActivity(new Intent(getApplicationContext(),
									LoginActivity.class));
							break;
						}
					} else {
						finish();
						startActivity(new Intent(getApplicationContext(),
								LoginActivity.class));
					}
					break;

				default:
					break;
				}
			}

		};
		AccountInfo acc = SharedPrefUtil.getAccountInfo(getApplicationContext());
		// A login is attempted only when a saved account has both a user name and a password.
		if (acc == null||acc.userName==null||acc.password==null) {
			finish();
			startActivity(new Intent(getApplicationContext(),
					LoginActivity.class));
		} else {
			loginRequest.setName(acc.userName);
			loginRequest.setPassword(acc.password);
			RequestManager.sendRequest(getApplicationContext(), loginRequest,
					requestHandler.obtainMessage(1));

		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			// Back kills the whole process instead of just finishing. Returning false leaves every
			// other key to default handling.
			android.os.Process.killProcess(android.os.Process.myPid());
			break;

		default:
			break;
		}
		return false;
	}
}
