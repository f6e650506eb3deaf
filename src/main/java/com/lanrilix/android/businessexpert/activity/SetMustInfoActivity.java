/*
 * Finishes registration by recording a display name and a job for a new account, then logging that
 * account in. The uid, user name and password arrive as intent extras in onCreate. finishRegist
 * sends the name and the selected job position, and a successful reply triggers autoLogin. A
 * successful login saves the account and profile, starts the message service and opens either the
 * about pages or the main screen, while a failed login closes this screen.
 */
package com.lanrilix.android.businessexpert.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import com.lanrilix.android.businessexpert.R;
import com.lanrilix.android.businessexpert.entity.AccountInfo;
import com.lanrilix.android.businessexpert.ui.ProgressDialog;
import com.lanrilix.android.businessexpert.util.SharedPrefUtil;
import com.lanrilix.android.logic.http.RequestManager;
import com.lanrilix.android.logic.http.impl.LoginRequest;
import com.lanrilix.android.logic.http.impl.SetMustInfoRequest;

public class SetMustInfoActivity extends BaseActivity {
	private EditText namEditText;
	private Spinner selectSpinner;
	private ProgressDialog dialog;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_set_info);
		namEditText = (EditText) findViewById(R.id.name);
		uid = getIntent().getStringExtra("uid");
		userName = getIntent().getStringExtra("userName");
		password = getIntent().getStringExtra("password");
		
		selectSpinner = (Spinner) findViewById(R.id.select_job);
		final String[] level = getResources().getStringArray(
				R.array.jobs);
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(
				getApplicationContext(), R.layout.register_simple_spinner_item,
				level) {
			// Each drop-down row is inflated fresh, ignoring convertView, and shows the check
			// image only for the position the spinner currently has selected.
			@Override
			public View getDropDownView(int position, View convertView,
					ViewGroup parent) {
				View view = LayoutInflater.from(getApplicationContext())
						.inflate(R.layout.settings_spiner_job_item, null);
				TextView settings_item_job = (TextView) view
						.findViewById(R.id.settings_item_job);
				ImageView settings_item_job_selected = (ImageView) view
						.findViewById(R.id.settings_item_job_selected);
				settings_item_job.setText(level[position]);
				if (selectSpinner.getSelectedItemPosition() == position) {
					settings_item_job_selected.setVisibility(View.VISIBLE);
				} else {
					settings_item_job_selected.setVisibility(View.INVISIBLE);
				}
				return view;
			}
		};
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		selectSpinner.setAdapter(adapter);
		
		

		// Every reply dismisses the dialog. Only HTTP 200 with result code 0 moves on to
		// autoLogin, and any other outcome leaves the screen open with nothing shown.
		requestHandler = new Handler(){
			public void handleMessage(Message msg) {
				int httpCode = msg.getData().getInt("httpCode");
				dialog.dismiss();
				switch (msg.what) {
				case 1:
					if(httpCode == 200){
						if(setInfoRequest.getResultCode() == 0){
							autoLogin();
						}
					}
					break;
				}
			}
		};
	}
	private String uid;
	private String userName;
	private String password;
	private Handler requestHandler;
	private LoginRequest loginRequest;
	private SetMustInfoRequest setInfoRequest;
	
	public void finishRegist(View view){
		String name = namEditText.getEditableText().toString();
		// An empty name only sets an error on the field, and no request is sent.
		if(TextUtils.isEmpty(name)){
			namEditText.setError(getString(R.string.error_content_null));
		}else{
			dialog =new ProgressDialog(this);
			dialog.setMessage(getString(R.string.regist_ending));
			dialog.setCanceledOnTouchOutside(false);
			dialog.show();

			// Swaps the ASCII colon, comma and double quote for their full-width forms, so "A:B,C"
			// is sent as "A：B，C".
			name = name.replaceAll("\\:", "：");
			name = name.replaceAll("\\,", "，");
			name = name.replaceAll("\\\"", "“");
			setInfoRequest = new SetMustInfoRequest();
			// The job is sent as its zero-based spinner position in text form, so the third entry
			// becomes "2".
			int p = selectSpinner.getSelectedItemPosition();
			setInfoRequest.setPid(p + "");
			setInfoRequest.setName(name);
			
			setInfoRequest.setUid(uid);
			RequestManager.sendRequest(getApplicationContext(), setInfoRequest, requestHandler.obtainMessage(1));
		}
	}
	

	private void autoLogin() {
		// This local request and handler shadow the fields of the same names, and the handler
		// reads the result of this local request.
		final LoginRequest loginRequest = new LoginRequest();
		Handler requestHandler = new Handler(){
			public void handleMessage(Message msg) {
				int code = msg.getData().getInt("httpCode");
				switch (msg.what) {
				case 1:
					if(code == 200){
						// Result 0 is success. Any other result code, or a status other than 200,
						// simply closes this screen.
						switch(loginRequest.getResultCode()){
						case 0:
							MyApplication application = (MyApplication) getApplication();
							AccountInfo info = application.getAccountInfo();
							// The new account's credentials come from the intent, its uid from the
							// login reply.
							info.userName = userName;
							info.password = password;
							info.uid = loginRequest.getMe().uid;
							
							
							SharedPrefUtil.saveAccountInfo(getApplicationContext(), info);
							SharedPrefUtil.setUserInfo(getApplicationContext(), loginRequest.getMe());
							application.startMessageService(null);

								// When the launch info isn't recorded yet, it is written before
								// the about pages open with extra "data" set to true, so later
								// logins go to MainActivity instead. Both paths close this screen.
								if(!SharedPrefUtil.getCurrentVersionLauchInfo(getApplicationContext())){
									SharedPrefUtil.writeLaunchInfo(getApplicationContext());
									Intent aboutIntent = new Intent(getApplicationContext(), AboutViewPager.class);
									aboutIntent.putExtra("data", true);
									startActivity(aboutIntent);
									finish();
								}else{
									startActivity(new Intent(getApplicationContext(), MainActivity.class));
									finish();
								}
							break;
						default:
							finish();
							break;
						}
					}else{
						finish();
					}
					break;
				}
			}
		};
		loginRequest.setName(userName);
		loginRequest.setPassword(password);
		RequestManager.sendRequest(getApplicationContext(), loginRequest, requestHandler.obtainMessage(1));
	
	}
	
}
