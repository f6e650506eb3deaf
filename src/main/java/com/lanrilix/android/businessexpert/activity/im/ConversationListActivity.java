/*
 * Lists the conversations held by the shared ChatManager and opens or deletes them. refresh
 * rebinds the adapter to manager.getConversations() and toggles the empty hint. It runs on resume
 * and whenever a friend, group or team message broadcast arrives while the screen is resumed. A
 * click picks the chat screen from the conversation's targetType. A confirmed long press removes
 * the conversation and broadcasts a friend-message action.
 */
package com.lanrilix.android.businessexpert.activity.im;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.lanrilix.android.businessexpert.R;
import com.lanrilix.android.businessexpert.activity.MyApplication;
import com.lanrilix.android.businessexpert.activity.team.TeamChatActivity;
import com.lanrilix.android.businessexpert.ui.AlertDialog;
import com.lanrilix.android.businessexpert.ui.ConersationListAdapter;
import com.lanrilix.android.logic.imservice.ChatManager;
import com.lanrilix.android.logic.imservice.Conversation;
import com.lanrilix.android.logic.imservice.Friend;
import com.lanrilix.android.logic.imservice.Message;

/**
 * 交流平台第 0 页：ChatManager 的会话列表。点开按 targetType 进单聊/群聊/团队聊天，长按删除会话。
 */
public class ConversationListActivity extends Activity implements AdapterView.OnItemClickListener,
		AdapterView.OnItemLongClickListener {
	private ChatManager manager;
	private ConersationListAdapter adapter;
	private View emptyHint;
	/**
	 * Registered in onResume and unregistered in onPause, so refreshes happen only while the list
	 * is in front. The broadcast's content is ignored.
	 */
	private BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			refresh();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_im_conversation_list);
		manager = ((MyApplication) getApplication()).getMessageService().getChatManager();
		emptyHint = findViewById(R.id.conversation_empty_hint);
		ListView listView = (ListView) findViewById(R.id.conversation_list_view);
		adapter = new ConersationListAdapter(getApplicationContext());
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);
		listView.setOnItemLongClickListener(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		IntentFilter filter = new IntentFilter();
		filter.addAction(Message.ACTION_NORMAL_FRIEND_MESSAGE);
		filter.addAction(Message.ACTION_GROUP_MESSAGE);
		filter.addAction(Message.ACTION_TEAM_MESSAGE);
		registerReceiver(receiver, filter);
		refresh();
	}

	@Override
	protected void onPause() {
		super.onPause();
		unregisterReceiver(receiver);
	}

	private void refresh() {
		adapter.setDataList(manager.getConversations());
		adapter.notifyDataSetChanged();
		// The hint is visible exactly when the adapter has no rows.
		emptyHint.setVisibility(adapter.getCount() == 0 ? View.VISIBLE : View.GONE);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Conversation c = (Conversation) adapter.getItem(position);
		Intent intent;
		switch (c.targetType) {
		case Message.TYPE_GROUP_MESSAGE:
		case Message.TYPE_TEAM_MESSAGE:
			// A group or team conversation without a target is ignored, so no chat screen is
			// started with a null extra.
			if (c.target == null) {
				return;
			}
			boolean group = c.targetType == Message.TYPE_GROUP_MESSAGE;
			intent = new Intent(getApplicationContext(), group ? GroupChatActivity.class : TeamChatActivity.class);
			// Group chats receive the target under the key "group", team chats under "team".
			intent.putExtra(group ? "group" : "team", c.target);
			break;
		default: // 0 好友、888 系统消息；非好友时 ChatActivity 自行提示
			intent = new Intent(getApplicationContext(), ChatActivity.class);
			// Every other targetType opens ChatActivity and casts the target to Friend. A null
			// target arrives there as a null extra.
			intent.putExtra("friend", (Friend) c.target);
			break;
		}
		startActivity(intent);
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
		final Conversation c = (Conversation) adapter.getItem(position);
		// ActivityGroup 的子页面要用父窗口弹框
		final AlertDialog dialog = new AlertDialog(getParent() != null ? getParent() : this);
		// The dialog is already showing once constructed, so the title, message and buttons are
		// filled in on the visible dialog.
		dialog.setTitle(R.string.conversation_delete_title);
		dialog.setMessage(R.string.conversation_delete_msg);
		dialog.setPositiveButton(getString(R.string.confirm), new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				// Removal is by targetType and cid, after which the list rebinds from the manager.
				// This activity's own receiver also matches the broadcast below.
				manager.removeConversationByUids(c.targetType, c.cid);
				refresh();
				// 通知交流平台重新计算未读角标
				sendBroadcast(new Intent(Message.ACTION_NORMAL_FRIEND_MESSAGE));
			}
		});
		// Cancel only closes the dialog.
		dialog.setNegativeButton(getString(R.string.cancel), new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		// Returning true consumes the long press, so the item click does not fire as well.
		return true;
	}
}
