/*
 * Shows the members of one group, fetched over HTTP. onCreate reads the Group from the "data"
 * extra, starts a loading spinner and builds the adapter from the current user, the group and
 * whether the user created it. It then sends GetGroupMembersRequest with a Handler message whose
 * what is 1. The handler stops the spinner on an HTTP 200 reply and fills the list when the
 * request's result code is 0. A receiver registered in onCreate and removed in onDestroy shows
 * toasts for friend invitation and deletion results.
 */
package com.lanrilix.android.businessexpert.activity.im;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.lanrilix.android.businessexpert.R;
import com.lanrilix.android.businessexpert.activity.BaseActivity;
import com.lanrilix.android.businessexpert.activity.MyApplication;
import com.lanrilix.android.businessexpert.entity.UserInfo;
import com.lanrilix.android.businessexpert.ui.GroupMemberListAdapter;
import com.lanrilix.android.businessexpert.ui.Toast;
import com.lanrilix.android.logic.http.RequestManager;
import com.lanrilix.android.logic.http.impl.GetGroupMembersRequest;
import com.lanrilix.android.logic.imservice.Group;
import com.lanrilix.android.logic.imservice.MessageService;

public class GroupMemberListActivity extends BaseActivity implements View.OnClickListener,AdapterView.OnItemClickListener {

	private GroupMemberListAdapter adapter;
	private MyApplication application;
	private MessageService service;
	private View loadingView;
	private ImageView rotate;
	private ListView listView;
	private GetGroupMembersRequest request;
	private ResultReceiver resultReceiver;
	private Group group;
	private Handler requestHandler;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_im_group_member);
		application = (MyApplication) getApplication();
		service = application.getMessageService();
		group = (Group) this.getIntent().getSerializableExtra("data");
		TextView titleTextView = (TextView) findViewById(R.id.title);
		titleTextView.setText(group.name);
		loadingView = findViewById(R.id.loading);
		rotate = (ImageView) loadingView.findViewById(R.id.rotate);
		rotate.startAnimation(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.rotate));
		listView = (ListView) findViewById(R.id.friend_list_view);
		listView.setOnItemClickListener(this);

		// the group creator gets extra rights in the member list
		boolean yes = false;
		// yes becomes true only when the group's createUid equals the current user's uid; the
		// adapter also receives this activity.
		if (group.createUid.equals(application.getMe().uid)) {
			yes = true;
		}
		adapter = new GroupMemberListAdapter(application,application.getMe().uid, group.uid,yes,this);
		listView.setAdapter(adapter);
		requestHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				// The HTTP status is read from the message's data bundle under "httpCode".
				int code = msg.getData().getInt("httpCode");
				switch (msg.what) {
				case 1:
					// Any other status leaves the loading view visible and the list empty.
					if (code == 200) {
						loadingView.setVisibility(View.GONE);
						rotate.clearAnimation();

						// Results are read from the request field, so that field must be assigned
						// before sendRequest below, as it is.
						if (request.getResultCode() == 0) {
							adapter.setDataList(request.getUsers());
							adapter.notifyDataSetChanged();
						}
					}
					break;
				default:
					break;
				}
			}
		};
		initReceiver();
		// The request carries the user's uid and the group uid; its reply comes back to
		// requestHandler as message 1.
		request = new GetGroupMembersRequest(application.getMe().uid,group.uid);
		RequestManager.sendRequest(getApplicationContext(), request,requestHandler
				.obtainMessage(1));
	}

	private void initReceiver(){
		resultReceiver = new ResultReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.lanrilix.android.SEND_FRIEND_INIVTATION_SUCCESS");
		filter.addAction("com.lanrilix.android.DELETE_FRIEND_SUCCESS");
		this.registerReceiver(resultReceiver, filter);
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		this.unregisterReceiver(resultReceiver);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		default:
			return;
		}
	}

	/**
	 * Opens MemberChoseActivity with this group under "data" so members can be added.
	 */
	public void addMember(View v) {
		Intent groupIntent = new Intent(getApplicationContext(), MemberChoseActivity.class);
		groupIntent.putExtra("data",group);
		startActivity(groupIntent);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
		// Adapter items are UserInfo objects; the tapped one is passed whole to ViewUserActivity
		// under "data".
		UserInfo friend=(UserInfo) adapter.getItem(position);
		Intent frdIntent = new Intent(getApplicationContext(),ViewUserActivity.class);
		frdIntent.putExtra("data",friend);
		startActivity(frdIntent);
	}

	/**
	 * A friend invitation success shows a plain toast; a friend deletion success shows an
	 * error-styled toast.
	 */
	private class ResultReceiver extends BroadcastReceiver{
		@Override
		public void onReceive(Context context, Intent intent) {
			if(intent != null){
				String action = intent.getAction();
				if(action.equals("com.lanrilix.android.SEND_FRIEND_INIVTATION_SUCCESS")){
					Toast.makeText(GroupMemberListActivity.this, R.string.im_invite_ok).show();
				}else if(action.equals("com.lanrilix.android.DELETE_FRIEND_SUCCESS")){
				Toast.makeText(GroupMemberListActivity.this, R.string.delete_friend_ok,
				Toast.STYLE_ERROR).show();
				}
			}
		}
	}
}
