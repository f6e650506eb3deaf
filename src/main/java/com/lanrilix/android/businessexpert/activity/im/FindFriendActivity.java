/*
 * Looks up a user by phone number, either typed in or picked from the device contacts, and opens
 * that user's profile. Both submit and the contact pick build a GetUserInfoByPhone request whose
 * reply reaches handler as message 1, and the shared request field lets the handler read the
 * result. A found user opens ViewUserActivity with the UserInfo under "data" and closes this
 * screen, while result code 1 shows a user-not-found warning. Any other HTTP status or result code
 * only dismisses the progress dialog.
 */
package com.lanrilix.android.businessexpert.activity.im;

import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.ContactsContract;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.lanrilix.android.businessexpert.R;
import com.lanrilix.android.businessexpert.activity.BaseActivity;
import com.lanrilix.android.businessexpert.activity.MyApplication;
import com.lanrilix.android.businessexpert.entity.UserInfo;
import com.lanrilix.android.businessexpert.ui.ProgressDialog;
import com.lanrilix.android.businessexpert.ui.Toast;
import com.lanrilix.android.logic.http.RequestManager;
import com.lanrilix.android.logic.http.impl.GetUserInfoByPhone;

import org.apache.commons.lang3.StringUtils;

public class FindFriendActivity extends BaseActivity implements View.OnClickListener {

	private Button back;
	private Button id_find_friend_bt_addFromContact;
	private Handler handler;
	private GetUserInfoByPhone request;
	private ProgressDialog dialog;
	private EditText id_find_friend_et_phone;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.il_im_find_friend);
		// initView must run before setListener, which uses the back button that initView finds.
		initView();
		setListener();
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				int httpCode = msg.getData().getInt("httpCode");
				// Any reply closes the dialog, whether the lookup worked or not.
				if (dialog != null)
					dialog.dismiss();
				switch (msg.what) {
				case 1:// 按手机号查询用户
					if (httpCode == 200) {
						if (request.getResultCode() == 0) {
							UserInfo userInfo = request.getUserInfo();
							Intent intent = new Intent(
									getApplicationContext(),
									ViewUserActivity.class);
							intent.putExtra("data", userInfo);
							startActivity(intent);
							finish();
						} else if (request.getResultCode() == 1) {
							Toast.makeText(FindFriendActivity.this,
									R.string.error_user_null,
									Toast.STYLE_WARNING).show();
						}
					}
					break;
				}
			}
		};

		id_find_friend_et_phone = (EditText) findViewById(R.id.id_find_friend_et_phone);

		// Created once and reused by both lookup paths; it can still be cancelled with back, but
		// not by touching outside it.
		dialog = new ProgressDialog(this);
		dialog.setMessage(getString(R.string.regist_ending));
		dialog.setCanceledOnTouchOutside(false);
	}

	private void setListener() {
		back.setOnClickListener(this);
	}

	private void initView() {
		back = (Button) findViewById(R.id.back);
		id_find_friend_bt_addFromContact = (Button) findViewById(R.id.id_find_friend_bt_addFromContact);
	}

	public void submit(View v) {
		String phone = id_find_friend_et_phone.getEditableText().toString();
		// This is an empty check, not a blank one, so input made only of spaces is still sent.
		if (StringUtils.isEmpty(phone)) {
			Toast.makeText(this, R.string.error_content_null,
					Toast.STYLE_WARNING).show();
		} else {
			dialog.show();
			MyApplication application = (MyApplication) getApplication();
			request = new GetUserInfoByPhone(application.getMe().uid, phone);
			RequestManager.sendRequest(application, request,
					handler.obtainMessage(1));
		}
	}

	public void fromContact(View view) {
		Intent i = new Intent(Intent.ACTION_PICK,
				ContactsContract.Contacts.CONTENT_URI);
		// Request code 0 is the value onActivityResult matches to handle this pick.
		startActivityForResult(i, 0);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled pick can return no data, and then nothing below runs.
		if (data == null) {
			return;
		}
		switch (resultCode) {
		case RESULT_OK:
			switch (requestCode) {
			case 0:
				Uri contactData = data.getData();
				@SuppressWarnings("deprecation")
				Cursor cursor = managedQuery(contactData, null, null, null,
						null);
				// Reads the picked contact's _ID, then queries the phone table for rows with that
				// CONTACT_ID.
				cursor.moveToFirst();
				ContentResolver reContentResolverol = getContentResolver();
				String contactId = cursor.getString(cursor
						.getColumnIndex(ContactsContract.Contacts._ID));
				Cursor phone = reContentResolverol.query(
						ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
						null,
						ContactsContract.CommonDataKinds.Phone.CONTACT_ID
								+ " = ?", new String[] { contactId }, null);
				// 联系人没有电话号码
				if (phone == null || !phone.moveToFirst()) {
					break;
				}
				// When a contact has several numbers, only the first phone row is used.
				String phoneNumber = phone
						.getString(phone
								.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
				phone.close();
				// Trims the number and strips every space, so " 123 456 7890 " becomes
				// "1234567890"; the lookup runs only if something is left.
				id_find_friend_et_phone.setText(phoneNumber.trim().replaceAll(
						" ", ""));
				if (!TextUtils.isEmpty(phoneNumber.trim().replaceAll(" ", ""))) {
					dialog.show();
					MyApplication application = (MyApplication) getApplication();
					request = new GetUserInfoByPhone(application.getMe().uid,
							phoneNumber.trim().replaceAll(" ", ""));
					RequestManager.sendRequest(application, request,
							handler.obtainMessage(1));
				}
				break;
			}
			break;
		default:
			break;
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		default:
			break;
		}
	}
}
