/*
 * Lists the groups the user belongs to, with a badge counting unread group invitations. Each
 * onResume recounts the badge, registers two receivers and reloads the groups from the chat
 * manager. One receiver reloads the groups on a group refresh broadcast, and the other recounts
 * the badge on group request or invite broadcasts. Tapping a group opens GroupChatActivity for it,
 * and the invitation button opens GroupInvitationListActivity. Both receivers are unregistered in
 * onDestroy.
 */
package com.lanrilix.android.businessexpert.activity.im;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.lanrilix.android.businessexpert.R;
import com.lanrilix.android.businessexpert.activity.BaseActivity;
import com.lanrilix.android.businessexpert.activity.MyApplication;
import com.lanrilix.android.businessexpert.ui.GroupListAdapter;
import com.lanrilix.android.logic.imservice.Group;
import com.lanrilix.android.logic.imservice.Invitation;
import com.lanrilix.android.logic.imservice.MessageService;

import java.util.List;

public class GroupListActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {

	private ListView listView;
	private MyApplication application;
	private GroupListAdapter adapter;
	private MessageReceiver receiver;
	private PopupWindow groupActionWindow;
	private TextView badge;
	private MessageService service;
	/**
	 * The last list given to the adapter; onItemClick indexes it by position, so it must match
	 * what the adapter shows.
	 */
	private List<Group> groups;
	private Group selectedGroup;
	GroupInviteBrocastReceiver invite_receiver;
	boolean canOperate = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		application = (MyApplication) getApplication();
		setContentView(R.layout.activity_im_group_list);
		service = application.getMessageService();
		Button button = (Button) findViewById(R.id.chech_invitation);
		listView = (ListView) findViewById(R.id.group_list_view);
		listView.setOnItemClickListener(this);
		adapter = new GroupListAdapter(getApplicationContext(), application.getMe().uid);
		listView.setAdapter(adapter);

		application = (MyApplication) getApplication();

		receiver = new MessageReceiver();
		invite_receiver = new GroupInviteBrocastReceiver();
		badge = (TextView) findViewById(R.id.badge);
	}

	/**
	 * Replaces the adapter data with the chat manager's current groups and redraws the list.
	 */
	private void readGroup() {
		groups = application.getMessageService().getChatManager().getGroups();
		adapter.setDataList(groups);
		adapter.notifyDataSetChanged();
	}

	@Override
	protected void onResume() {
		setInvitationBadge();

		IntentFilter filter = new IntentFilter();
		filter.addAction("com.lanrilix.android.REFRESH_GROUP");
		this.registerReceiver(receiver, filter);

		IntentFilter invite_filter = new IntentFilter();
		invite_filter.addAction("com.lanrilix.android.GROUP_REQUEST");
		invite_filter.addAction("com.lanrilix.android.GROUP_INVITE");
		this.registerReceiver(invite_receiver, invite_filter);

		// Groups are reloaded on each resume, so changes made on other screens appear on return.
		readGroup();

		super.onResume();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		this.unregisterReceiver(receiver);
		this.unregisterReceiver(invite_receiver);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.chech_invitation:
			Intent intent = new Intent(getApplicationContext(),
					GroupInvitationListActivity.class);
			startActivity(intent);
			break;
		case R.id.check_group:
			groupActionWindow.dismiss();
			Intent intent2 = new Intent(getApplicationContext(),
					ViewGroupActivity.class);
			// Sends selectedGroup with "from" set to true, the same extras GroupChatActivity gives
			// ViewGroupActivity.
			intent2.putExtra("data", selectedGroup);
			intent2.putExtra("from", true);
			startActivity(intent2);
			break;
			default:
				break;
		}
	}

	@Override
	public void onBack(View view) {
		// Back first dismisses the action popup if it is showing; only the next back closes the
		// screen.
		if(groupActionWindow != null && groupActionWindow.isShowing()){
			groupActionWindow.dismiss();
		}else{
			this.finish();
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Group group = groups.get(position);
		Intent intent = new Intent(getApplicationContext(),
				GroupChatActivity.class);

		intent.putExtra("group", group);
		startActivity(intent);
	}

	// shows the number of unread group invitations
	private void setInvitationBadge() {
		List<Invitation> invitations = service.getChatManager().getInvitatios();
		int unreaded = 0;
		for (Invitation invitation : invitations) {
			// An invitation is unread when its type is 12 or 3 and its status is 0;
			// GroupInvitationListActivity sets status to 1 on the ones it shows.
			if ((invitation.type == 12 || invitation.type == 3)
					&& invitation.status == 0) {
				unreaded++;
			}
		}
		// Example: two unread invitations show "2"; with none the badge is set INVISIBLE, which
		// keeps its space in the layout.
		if (unreaded > 0) {
			badge.setVisibility(View.VISIBLE);
			badge.setText(""+unreaded);
		} else {
			badge.setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * Recounts the badge whenever a group request or invitation broadcast arrives while
	 * registered.
	 */
	class GroupInviteBrocastReceiver extends BroadcastReceiver{
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if ("com.lanrilix.android.GROUP_REQUEST".equals(action) ||
					"com.lanrilix.android.GROUP_INVITE".equals(action)) {
				setInvitationBadge();
			}
		}
	}

	/**
	 * Reloads the group list when a group refresh broadcast arrives.
	 */
	public class MessageReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if ("com.lanrilix.android.REFRESH_GROUP".equals(action)) {
				readGroup();
			}
		}
	}
}
