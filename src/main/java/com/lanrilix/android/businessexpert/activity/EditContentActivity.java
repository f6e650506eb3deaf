/*
 * Lets the user edit one field of their own profile, chosen by the integer extra "data" (0 name, 3
 * phone, 5 remark), and sends the new value to the server. submit cleans and checks the text,
 * shows a progress dialog and sends an UpdateUserInfoRequest whose reply comes back to
 * requestHandler as message 1. On a zero result code the handler updates the cached profile for
 * name and remark, returns the text and type with RESULT_OK, and closes.
 */
package com.lanrilix.android.businessexpert.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.lanrilix.android.businessexpert.R;
import com.lanrilix.android.businessexpert.entity.UserInfo;
import com.lanrilix.android.businessexpert.ui.ProgressDialog;
import com.lanrilix.android.businessexpert.ui.Toast;
import com.lanrilix.android.businessexpert.util.SharedPrefUtil;
import com.lanrilix.android.logic.http.RequestManager;
import com.lanrilix.android.logic.http.impl.UpdateUserInfoRequest;

import org.apache.commons.lang3.StringUtils;

public class EditContentActivity extends BaseActivity {
	private MyApplication myApplication;
	private EditText contentEditText;
	private TextView title;
	private int type = 0;
	private Handler requestHandler;
	private ProgressDialog dialog;
	private UpdateUserInfoRequest request;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_edit);
		myApplication = (MyApplication) getApplication();
		contentEditText = (EditText) findViewById(R.id.edit);
		title = (TextView) findViewById(R.id.title);
		type = getIntent().getIntExtra("data", -1);
		// A missing extra gives -1 and ends the activity; finish only schedules the close, so the
		// rest of onCreate still runs.
		if (-1 == type) {
			finish();
		}
		switch (type) {
		case 0:
			title.setText(getString(R.string.user_edit_name));
			break;
		case 3:
			title.setText(getString(R.string.user_edit_phone));
			break;
		case 5:
			title.setText(getString(R.string.user_edit_remark));
			break;

		default:
			break;
		}

		requestHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				// The dialog is created in submit, so this handler expects replies only to
				// requests sent from there.
				dialog.dismiss();
				switch (msg.what) {
				case 1:

					// A non-zero result leaves the screen open with no message, so the user can
					// edit and submit again.
					if (request.getResultCode() == 0) {
						// The text is read again from the field, so the stored and returned value
						// keeps the ASCII colon, comma and quote that submit replaced before
						// sending.
						final String content = contentEditText.getEditableText().toString();
						UserInfo userInfo;
						// Only name and remark change the cached profile and are saved and
						// broadcast; phone (type 3) is only returned to the caller.
						switch (type) {
						case 0:
							userInfo = myApplication.getMe();
							userInfo.name = content;
							SharedPrefUtil.setUserInfo(getApplicationContext(), userInfo);
							sendBroadcast(new Intent("com.lanrilix.android.modify_name_success"));
							break;
						case 5:
							userInfo = myApplication.getMe();
							userInfo.remark = content;
							SharedPrefUtil.setUserInfo(getApplicationContext(), userInfo);
							sendBroadcast(new Intent("com.lanrilix.android.modify_remark_success"));
							break;

						default:
							break;
						}

						Intent i = new Intent();
						i.putExtra("content", content);
						i.putExtra("type", type);
						setResult(RESULT_OK, i);
						finish();
					}
					break;

				default:
					break;
				}
			};
		};
	}

	@Override
	public void onBack(View view) {
		finish();
	}

	public void submit(View view) {
		// ASCII colon, comma and double quote become a full-width colon, a full-width comma and a
		// left double quotation mark before any check, so the length limits count the replaced
		// text.
		String contentString = contentEditText.getEditableText().toString()
				.replaceAll("\\:", "\uff1a")
				.replaceAll("\\,", "\uff0c")
				.replaceAll("\\\"", "\u201c");
		// isBlank also rejects text made only of whitespace.
		if (StringUtils.isBlank(contentString)) {
			com.lanrilix.android.businessexpert.ui.Toast.makeText(this, R.string.input_is_not_empty,
					Toast.STYLE_WARNING).show();
		} else {
			switch (type) {
			case 0:
				// A name may have at most 6 characters and a remark 20; phone has no length limit
				// here.
				if (contentString.length() > 6) {
					com.lanrilix.android.businessexpert.ui.Toast.makeText(this, R.string.name_too_long,
							Toast.STYLE_WARNING).show();
					return;
				}
				break;
			case 5:
				if (contentString.length() > 20) {
					com.lanrilix.android.businessexpert.ui.Toast.makeText(this, R.string.content_too_long,
							Toast.STYLE_WARNING).show();
					return;
				}
				break;

			default:
				break;
			}
			// The dialog cannot be closed by touching outside it; it stays until requestHandler
			// dismisses it when the reply comes.
			dialog = new ProgressDialog(this);
			dialog.setMessage(getString(R.string.update_user_info));
			dialog.setCanceledOnTouchOutside(false);
			dialog.show();
			request = new UpdateUserInfoRequest(type, myApplication.getMe().uid, contentString);
			RequestManager.sendRequest(getApplicationContext(), request,
					requestHandler.obtainMessage(1));
		}

	}
}
