/*
 * Edits a group's remark (type 2 from the "data" extra) for the group whose id arrives in the
 * "groupId" extra. submit replaces ASCII punctuation, shows a progress dialog and sends an
 * UpdateGroupInfoRequest. Its reply arrives as message 1, after which the new remark is written
 * into the matching in-memory groups and returned to the caller.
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
import com.lanrilix.android.businessexpert.ui.ProgressDialog;
import com.lanrilix.android.logic.http.RequestManager;
import com.lanrilix.android.logic.http.impl.UpdateGroupInfoRequest;
import com.lanrilix.android.logic.imservice.Group;

public class EditGroupContentActivity extends BaseActivity {
	private MyApplication myApplication;
	private EditText contentEditText;
	private TextView title;
	private int type = 0;
	private Handler requestHandler;
	private ProgressDialog dialog;
	private UpdateGroupInfoRequest request;
	private String groupId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_edit);
		myApplication = (MyApplication) getApplication();// 获取application
		contentEditText = (EditText) findViewById(R.id.edit);
		title = (TextView) findViewById(R.id.title);
		type = getIntent().getIntExtra("data", -1);
		groupId = getIntent().getStringExtra("groupId");
		if (-1 == type) {
			finish();
		}
		// Only type 2 gets a title; other types keep the layout's default.
		switch (type) {
		case 2:
			title.setText(getString(R.string.edit_group_remark_title));
			break;
		default:
			break;
		}

		requestHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				dialog.dismiss();
				switch (msg.what) {
				case 1:

					// Every message 1 is handled as success, since the request's result code is
					// not read; the text taken from the field keeps its ASCII punctuation.
					final String content = contentEditText.getEditableText().toString();
					// Groups are updated on a worker thread while the activity finishes at once,
					// so the caller can receive the result before the remark is set in the chat
					// manager.
					new Thread(new Runnable() {
						@Override
						public void run() {
							MyApplication application = (MyApplication) getApplication();
							for (Group group : application.getMessageService().getChatManager().getGroups()) {
								// Every group with that uid is changed, not only the first.
								if (group.uid.equals(groupId)) {
									group.remark = content;
								}
							}
						}
					}).start();
					Intent i = new Intent();
					i.putExtra("data", content);
					setResult(RESULT_OK, i);
					finish();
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
		// This screen has no empty check, so an empty remark is sent as well.
		String contentString = contentEditText.getEditableText().toString().replaceAll(":", "：").replaceAll(",", "，")
				.replaceAll("\"", "“");
		dialog = new ProgressDialog(this);
		dialog.setMessage(getString(R.string.update_user_info));
		dialog.setCanceledOnTouchOutside(false);
		dialog.show();
		request = new UpdateGroupInfoRequest(type, myApplication.getMe().uid, contentString, groupId);
		RequestManager.sendRequest(getApplicationContext(), request,
				requestHandler.obtainMessage(1));
	}
}
