/*
 * Lets the user type a group name, searches the server for it, and opens the result list when
 * matches come back. submit checks the input, shows a progress dialog that cannot be closed by
 * touching outside it, and sends the request with a message of code 1 from the handler built in
 * onCreate. The handler dismisses that dialog and reads the HTTP status from the message data. On
 * success it passes the groups to GroupSearchResultActivity and closes this screen; a result code
 * of 1 shows a warning instead.
 */
package com.lanrilix.android.businessexpert.activity.im;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;

import com.lanrilix.android.businessexpert.R;
import com.lanrilix.android.businessexpert.activity.BaseActivity;
import com.lanrilix.android.businessexpert.activity.MyApplication;
import com.lanrilix.android.businessexpert.ui.ProgressDialog;
import com.lanrilix.android.businessexpert.ui.Toast;
import com.lanrilix.android.logic.http.RequestManager;
import com.lanrilix.android.logic.http.impl.SearchGroupRequest;
import com.lanrilix.android.logic.imservice.Group;

import java.util.ArrayList;

import org.apache.commons.lang3.StringUtils;

public class SearchGroupActivity extends BaseActivity {
	private EditText groupName;
	
	private SearchGroupRequest request;
	private ProgressDialog dialog;
	private Handler handler;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_im_search_group);
		
		handler = new Handler() {

			@Override
			public void handleMessage(Message msg) {
				int httpCode = msg.getData().getInt("httpCode");
				// The dialog is created in submit, the only place a request is sent, so it is set
				// before any reply arrives here.
				dialog.dismiss();
				
				switch (msg.what) {
				case 1:
					if (httpCode == 200) {
						if (request.getResultCode() == 0) {
							// The cast gives putExtra a Serializable list to carry to the result
							// screen.
							ArrayList<Group> groups = (ArrayList<Group>) request.getGroups();
							Intent intent = new Intent(getApplicationContext(), GroupSearchResultActivity.class);
							intent.putExtra("data", groups);
							startActivity(intent);
							SearchGroupActivity.this.finish();
						} else if (request.getResultCode() == 1) {
                            Toast.makeText(SearchGroupActivity.this, R.string.error_group_null, Toast.STYLE_WARNING).show();
						}
					}
					break;
				}
			}
			
		};
		
		groupName = (EditText) findViewById(R.id.edit);
	}

	@Override
	public void onBack(View view) {
		finish();
	}
	
	public void submit(View v) {
		String name = groupName.getEditableText().toString();
		// isBlank rejects null, empty and whitespace-only input, so "   " shows a warning and
		// sends nothing.
		if (StringUtils.isBlank(name)) {
            Toast.makeText(this, R.string.error_content_null, Toast.STYLE_WARNING).show();
		} else {
			dialog = new ProgressDialog(this);
			dialog.setMessage(getString(R.string.im_search_group_searching));
			dialog.setCanceledOnTouchOutside(false);
			dialog.show();
			MyApplication application = (MyApplication) getApplication();
			request = new SearchGroupRequest(application.getMe().uid, name);
			RequestManager.sendRequest(application, request, handler.obtainMessage(1));
		}
	}
}
