/*
 * Menu screen for finding friends and groups, creating a group, friend invitations and the user's
 * groups. Two badges count unread invitations held by the chat manager of the application's
 * message service: friend invitations, and group invites plus group requests. The counts are
 * rebuilt on every resume and on each matching broadcast while the screen is in front. Clicks map
 * view ids to target Activities.
 */
package com.lanrilix.android.businessexpert.activity.im;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.lanrilix.android.businessexpert.R;
import com.lanrilix.android.businessexpert.activity.BaseActivity;
import com.lanrilix.android.businessexpert.activity.MyApplication;
import com.lanrilix.android.logic.imservice.Invitation;
import com.lanrilix.android.logic.imservice.Message;

/**
 * 交流平台的“添加”页：查找好友、查找群、创建群、好友邀请、我的群。
 * 两个入口带未读角标：好友邀请（类型 7）和群邀请/入群申请（类型 3、12）。
 */
public class AddFriendActivity extends BaseActivity implements View.OnClickListener {
	private TextView invitationBadge, groupBadge;
	/**
	 * Any of the three invitation broadcasts triggers a full recount, not an increment.
	 */
	private BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			setBadges();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_im_add_friend);
		invitationBadge = (TextView) findViewById(R.id.add_friend_invitation_badge);
		groupBadge = (TextView) findViewById(R.id.add_friend_group_badge);
		int[] entries = { R.id.add_friend_find, R.id.add_friend_search_group, R.id.add_friend_create_group,
				R.id.add_friend_invitations, R.id.add_friend_my_groups };
		for (int id : entries) {
			findViewById(id).setOnClickListener(this);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		IntentFilter filter = new IntentFilter();
		filter.addAction(Message.ACTION_INVITE_FROM_FRIENDE);
		filter.addAction(Message.ACTION_GROUP_REQUEST);
		filter.addAction(Message.ACTION_GROUP_INVITE);
		// Registered in onResume and removed in onPause, so updates arrive only while the screen
		// is visible, and the recount here covers anything missed.
		registerReceiver(receiver, filter);
		setBadges();
	}

	@Override
	protected void onPause() {
		super.onPause();
		unregisterReceiver(receiver);
	}

	private void setBadges() {
		int friendCount = 0, groupCount = 0;
		for (Invitation invitation : ((MyApplication) getApplication()).getMessageService().getChatManager()
				.getInvitatios()) {
			// Only unread invitations are counted; all other statuses are skipped.
			if (invitation.status != Message.UNREAD) {
				continue;
			}
			if (invitation.type == Message.TYPE_INVITE_FRIEND) {
				friendCount++;
			} else if (invitation.type == Message.TYPE_GROUP_INVITE
					|| invitation.type == Message.TYPE_GROUP_REQUEST) {
				groupCount++;
			}
		}
		showBadge(invitationBadge, friendCount);
		showBadge(groupBadge, groupCount);
	}

	private static void showBadge(TextView badge, int count) {
		badge.setText(String.valueOf(count));
		// INVISIBLE keeps the badge's space in the layout when the count is zero.
		badge.setVisibility(count > 0 ? View.VISIBLE : View.INVISIBLE);
	}

	@Override
	public void onClick(View v) {
		Class<?> target;
		switch (v.getId()) {
		case R.id.add_friend_find:
			target = FindFriendActivity.class;
			break;
		case R.id.add_friend_search_group:
			target = SearchGroupActivity.class;
			break;
		case R.id.add_friend_create_group:
			target = CreateGroupActivity.class;
			break;
		case R.id.add_friend_invitations:
			target = FriendInvitationListActivity.class;
			break;
		// Every click that matches no other id, including the my-groups entry, opens the group
		// list.
		default:
			target = GroupListActivity.class;
			break;
		}
		startActivity(new Intent(getApplicationContext(), target));
	}
}
