/*
 * Lets the user create a chat group: onClick checks and cleans the name and remark, then sends a
 * create request whose reply reaches requestHandler as message 1. On success getGroups sends a
 * second request, answered as message 3, which stores the new group list in the chat manager,
 * broadcasts the create-success and refresh-group actions and closes the screen. A failure at
 * either step shows an error toast and leaves the screen open.
 */
package com.lanrilix.android.businessexpert.activity.im;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.lanrilix.android.businessexpert.R;
import com.lanrilix.android.businessexpert.activity.BaseActivity;
import com.lanrilix.android.businessexpert.activity.MyApplication;
import com.lanrilix.android.businessexpert.ui.ProgressDialog;
import com.lanrilix.android.businessexpert.ui.Toast;
import com.lanrilix.android.logic.http.RequestManager;
import com.lanrilix.android.logic.http.impl.CreateGroupRequest;
import com.lanrilix.android.logic.http.impl.GetAllGroupsRequest;

import org.apache.commons.lang3.StringUtils;

public class CreateGroupActivity extends BaseActivity implements View.OnClickListener {
	private EditText groupName, groupRemark;
	private ProgressDialog dialog;
	/**
	 * Holds the latest create request so the handler can read its result code when message 1
	 * arrives; each submit replaces it.
	 */
	private CreateGroupRequest request;
	private Handler requestHandler;
	private MyApplication application;
	private GetAllGroupsRequest groupsRequest;
	private TextView pid;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_im_create_group);
		groupName = (EditText) findViewById(R.id.group_name);
		groupRemark = (EditText) findViewById(R.id.group_remark);
		application = (MyApplication) getApplication();
		// Created on the main thread, so replies are handled there; msg.what values 1 and 3 tell
		// the two requests apart, and httpCode comes from the message's data bundle.
		requestHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				int httpCode = msg.getData().getInt("httpCode");
				// The dialog exists only after a submit and is not shown for the group-list
				// request, so these checks make sure dismiss only runs on a dialog that is on
				// screen.
				if (dialog != null && dialog.isShowing()) {
					dialog.dismiss();
				}
				switch (msg.what) {
				case 1:// 创建群返回
					if (httpCode == 200) {
						if (request.getResultCode() == 0) {
							getGroups();
						} else {
							Toast.makeText(CreateGroupActivity.this,
									R.string.internal_process_exception,
									Toast.STYLE_ERROR).show();
						}
					} else {
						Toast.makeText(CreateGroupActivity.this,
								R.string.network_error500, Toast.STYLE_ERROR)
								.show();
					}
					break;

				case 3:// 获取群列表返回
					if (httpCode == 200) {
						if (groupsRequest.getResultCode() == 0) {
							application.getMessageService().getChatManager()
									.setGroups(groupsRequest.getGroups());
							sendBroadcast(new Intent(
									"com.lanrilix.android.CREATE_GROUP_SUCCESS"));
							sendBroadcast(new Intent(
									"com.lanrilix.android.REFRESH_GROUP"));
							finish();
						} else {
							Toast.makeText(CreateGroupActivity.this,
									R.string.internal_process_exception,
									Toast.STYLE_ERROR).show();
						}
					} else {
						Toast.makeText(CreateGroupActivity.this,
								R.string.network_error500, Toast.STYLE_ERROR)
								.show();
					}
					break;
				}
			}
		};
		pid = (TextView) findViewById(R.id.cat);
		// Indexes the jobs array with the user's pid, so pid must be a valid index into it; for
		// example, pid 2 shows the third entry after the label.
		pid.setText(getString(R.string.im_group_group_cat2)
				+ getResources().getStringArray(R.array.jobs)[application
						.getMe().pid]);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.submit:
			String name = groupName.getEditableText().toString();
			if (StringUtils.isBlank(name)) {
				Toast.makeText(CreateGroupActivity.this,
						R.string.im_group_name_is_not_empty,
						Toast.STYLE_WARNING).show();
			} else if (name.length() > 8) {
				Toast.makeText(CreateGroupActivity.this,
						R.string.im_group_name_too_long, Toast.STYLE_WARNING)
						.show();
			} else {

				String remark = groupRemark.getEditableText().toString();
				// json特殊符号过滤
				name = name.replaceAll("\\:", "\uff1a");
				// Each swap replaces one char with one char, so the length checked above still
				// holds; for example, "a:b,c" becomes "a：b，c".
				name = name.replaceAll("\\,", "\uff0c");
				name = name.replaceAll("\\\"", "\u201c");
				remark = remark.replaceAll("\\:", "\uff1a");
				remark = remark.replaceAll("\\,", "\uff0c");
				remark = remark.replaceAll("\\\"", "\u201c");
				// The dialog cannot be cancelled by back or by touch, so it stays up until the
				// handler dismisses it when the reply comes.
				dialog = new ProgressDialog(this);
				dialog.setMessage(getString(R.string.im_group_creating));
				dialog.setCanceledOnTouchOutside(false);
				dialog.setCancelable(false);
				dialog.show();
				request = new CreateGroupRequest(application.getMe().uid, name,
						remark, application.getMe().pid);
				RequestManager.sendRequest(this.application, request,
						requestHandler.obtainMessage(1));
			}
			break;
		}
	}

	/**
	 * Called only after a successful create; its reply comes back as message 3.
	 */
	private void getGroups() {
		groupsRequest = new GetAllGroupsRequest(application.getMe().uid);
		RequestManager.sendRequest(getApplicationContext(), groupsRequest,
				requestHandler.obtainMessage(3));
	}

	@Override
	public void onBack(View view) {
		finish();
	}
}
