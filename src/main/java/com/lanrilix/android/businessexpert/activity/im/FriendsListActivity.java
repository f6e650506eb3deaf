/*
 * Shows the user's friends and chat groups in two expandable lists filled from the chat manager.
 * Tapping a friend opens ChatActivity with the Friend under "friend", and tapping a group opens
 * GroupChatActivity with the Group under "group". onResume reloads both lists from the chat
 * manager into their adapters, so changes made while another screen was open, such as the group
 * list stored after a group is created, show up on return. A receiver registered in onCreate and
 * removed in onDestroy shows a toast for friend-deletion results and for dissolving or leaving a
 * group.
 */
package com.lanrilix.android.businessexpert.activity.im;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ExpandableListView;

import com.lanrilix.android.businessexpert.R;
import com.lanrilix.android.businessexpert.activity.BaseActivity;
import com.lanrilix.android.businessexpert.activity.MyApplication;
import com.lanrilix.android.businessexpert.ui.IMFriendAdapter;
import com.lanrilix.android.businessexpert.ui.IMGroupAdapter;
import com.lanrilix.android.businessexpert.ui.Toast;
import com.lanrilix.android.logic.imservice.Friend;
import com.lanrilix.android.logic.imservice.Group;
import com.lanrilix.android.logic.imservice.MessageService;

import java.util.List;

public class FriendsListActivity extends BaseActivity {
	private ExpandableListView group_list_view;
	private ExpandableListView friend_list_view;
	private List<Friend> friends;
	private List<Group> groups;
	private MyApplication application;
	private IMFriendAdapter friendAdapter;
	private IMGroupAdapter groupAdapter;
	private ResultReceiver resultReceiver;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.application = (MyApplication) this.getApplication();
		setContentView(R.layout.activity_im_contact);
		// 好友
		friends = application.getMessageService().getChatManager().getFriends();
		friend_list_view = (ExpandableListView) this
				.findViewById(R.id.friend_list_view);
		friend_list_view
				.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {

					@Override
					public boolean onChildClick(ExpandableListView parent,
							View v, int groupPosition, int childPosition,
							long id) {
						Friend friend = (Friend) friendAdapter.getChild(
								groupPosition, childPosition);
						Intent frdIntent = new Intent(
								getApplicationContext(), ChatActivity.class);
						frdIntent.putExtra("friend", friend);
						startActivity(frdIntent);
						// Returning false reports the click as not consumed, after the chat has
						// been started.
						return false;
					}
				});

		friendAdapter = new IMFriendAdapter(this.getApplicationContext(),
				friends);
		friend_list_view.setAdapter(friendAdapter);
		// 群
		groups = application.getMessageService().getChatManager().getGroups();
		group_list_view = (ExpandableListView) findViewById(R.id.group_list_view);
		group_list_view
				.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {

					@Override
					public boolean onChildClick(ExpandableListView parent,
							View v, int groupPosition, int childPosition, long id) {
						Group group = (Group) groupAdapter.getChild(groupPosition, childPosition);
						Intent intent = new Intent(getApplicationContext(),
								GroupChatActivity.class);
						intent.putExtra("group", group);
						startActivity(intent);
						return false;
					}
				});

		// Unlike the friend adapter, the group adapter also takes the user's uid.
		groupAdapter = new IMGroupAdapter(this.getApplicationContext(), groups,
				application.getMe().uid);
		group_list_view.setAdapter(groupAdapter);

		// Registered here and unregistered in onDestroy, so toasts arrive for the whole life of
		// the activity, even while it is in the background.
		resultReceiver = new ResultReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.lanrilix.android.DELETE_FRIEND_SUCCESS");
		filter.addAction("com.lanrilix.android.DELETE_FRIEND_FAILED");
		filter.addAction("com.lanrilix.android.ACTION_DISSOLVE_GROUP_SUCCESS");
		filter.addAction("com.lanrilix.android.ACTION_LOGOUT_GROUP_SUCCESS");
		this.registerReceiver(resultReceiver, filter);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
		}
		// Returns false for every key without calling super, so no key, back included, is reported
		// as handled here.
		return false;
	}

	@Override
	protected void onResume() {
		// Also runs on first start, right after onCreate, because every start passes through
		// onResume.
		refreshFriends();
		refreshGroups();
		super.onResume();
	}

	/** 刷新好友列表 */
	private void refreshFriends() {
		MessageService messageService = application.getMessageService();
		// Replaces the field with the list the chat manager holds now and gives that list to the
		// adapter.
		friends = messageService.getChatManager().getFriends();
		friendAdapter.setFriendList(friends);
		friendAdapter.notifyDataSetChanged();
	}

	/** 刷新群组列表 */
	private void refreshGroups() {
		MessageService messageService = application.getMessageService();
		groups = messageService.getChatManager().getGroups();
		groupAdapter.setGroupList(groups);
		groupAdapter.notifyDataSetChanged();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(resultReceiver);
	}

	private class ResultReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent != null) {
				String action = intent.getAction();
				// The receiver only shows toasts; the list contents change on the next onResume.
				if (action.equals("com.lanrilix.android.DELETE_FRIEND_SUCCESS")) {
					Toast.makeText(FriendsListActivity.this,
							R.string.delete_friend_ok).show();
				} else if (action.equals("com.lanrilix.android.DELETE_FRIEND_FAILED")) {
					Toast.makeText(FriendsListActivity.this,
							R.string.delete_friend_exception, Toast.STYLE_ERROR)
							.show();
				} else if (action
						.equals("com.lanrilix.android.ACTION_DISSOLVE_GROUP_SUCCESS")) {
					Toast.makeText(FriendsListActivity.this,
							R.string.im_group_dismiss_group_ok).show();
				} else if (action
						.equals("com.lanrilix.android.ACTION_LOGOUT_GROUP_SUCCESS")) {
					Toast.makeText(FriendsListActivity.this,
							R.string.im_group_quit_group_ok).show();
				}
			}
		}
	}

}
