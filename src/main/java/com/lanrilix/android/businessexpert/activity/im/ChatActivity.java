/*
 * Shows a one-to-one chat with the Friend passed as extra "friend" and lets the user send text to
 * that friend. onCreate looks up the friend's conversation in the shared ChatManager. For a normal
 * friend with no live conversation, it rebuilds one from at most MAX_HISTORY stored messages.
 * showMessages binds the conversation's message list to the adapter and scrolls to the end. While
 * the screen is resumed, each friend-message broadcast runs readAllMessages, as do onResume and
 * onPause; it marks every message read and redraws. Sending builds a Message, adds it to the
 * conversation, hands it to ChatManager and stores it in the chat database.
 */
package com.lanrilix.android.businessexpert.activity.im;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.lanrilix.android.businessexpert.R;
import com.lanrilix.android.businessexpert.activity.BaseActivity;
import com.lanrilix.android.businessexpert.activity.MyApplication;
import com.lanrilix.android.businessexpert.ui.MessageListAdapter;
import com.lanrilix.android.businessexpert.ui.ResizeListView;
import com.lanrilix.android.businessexpert.ui.Toast;
import com.lanrilix.android.businessexpert.util.Util;
import com.lanrilix.android.logic.imservice.ChatManager;
import com.lanrilix.android.logic.imservice.Conversation;
import com.lanrilix.android.logic.imservice.Friend;
import com.lanrilix.android.logic.imservice.Message;

import java.util.List;
import java.util.UUID;

import org.apache.commons.lang3.StringUtils;

/**
 * 与 extra "friend" 的单聊（类型 0）；系统消息（uid "admin"）只读。消息放在 ChatManager 的会话里，
 * 会话还没有时从聊天记录库读历史。
 */
public class ChatActivity extends BaseActivity implements View.OnClickListener,
		ResizeListView.OnSizeChangedListener {
	/**
	 * Upper bound passed to the chat database when a conversation is rebuilt from stored history.
	 */
	private static final int MAX_HISTORY = 200;
	private MyApplication application;
	private ChatManager manager;
	private Friend friend;
	/**
	 * Becomes Message.TYPE_ADMIN for the uid "admin". It is used both to find the conversation and
	 * to decide whether history is loaded.
	 */
	private int type = Message.TYPE_NORMAL_FREIND_MESSAGE;
	private Conversation thisConversation;
	private MessageListAdapter adapter;
	private ResizeListView messageListView;
	private EditText messageEditText;
	private MessageReceiver receiver = new MessageReceiver();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		friend = (Friend) getIntent().getSerializableExtra("friend");
		// 非好友的消息收发两端都会丢弃，无法单聊
		if (friend == null) {
			Toast.makeText(this, R.string.chat_not_friend, Toast.STYLE_WARNING).show();
			finish();
			return;
		}
		application = (MyApplication) getApplication();
		manager = application.getMessageService().getChatManager();
		setContentView(R.layout.activity_im_chat);
		((TextView) findViewById(R.id.title)).setText(friend.name);
		// For the admin uid the input bar is hidden, so the send button cannot be reached from
		// this screen.
		if ("admin".equals(friend.uid)) {
			type = Message.TYPE_ADMIN;
			findViewById(R.id.chat_input_bar).setVisibility(View.GONE);
		}
		messageEditText = (EditText) findViewById(R.id.chat_edit);
		messageEditText.setOnClickListener(this);
		findViewById(R.id.send_message).setOnClickListener(this);
		messageListView = (ResizeListView) findViewById(R.id.message_list_view);
		messageListView.setListener(this);
		adapter = new MessageListAdapter(getApplicationContext(), application.getMe(), friend);
		messageListView.setAdapter(adapter);

		// Lookup is by uid and type together, so the same uid under another type is a different
		// conversation. History is read only when no conversation exists yet and the type is a
		// normal friend chat, so an admin chat with no live conversation starts empty.
		thisConversation = ChatManager.concersationContainsContact(manager.getConversations(), friend.uid, type);
		if (thisConversation == null && type == Message.TYPE_NORMAL_FREIND_MESSAGE) {
			List<Message> history = application.getMessageService().getChatDbHelper()
					.getAllMessages(type, friend.uid, MAX_HISTORY);
			if (history != null && !history.isEmpty()) {
				// A conversation is created only when history is non-empty. Opening a chat with no
				// past messages creates nothing until a message is sent or received.
				thisConversation = manager.createConversation(friend);
				for (Message m : history) {
					thisConversation.insertMessage(m);
				}
			}
		}
		showMessages();
	}

	private void showMessages() {
		// With no conversation, the adapter keeps whatever list it already had. Selecting position
		// getCount() moves the list to its end.
		if (thisConversation != null) {
			adapter.setDataList(thisConversation.getMessages());
		}
		adapter.notifyDataSetChanged();
		messageListView.setSelection(adapter.getCount());
	}

	@Override
	protected void onResume() {
		super.onResume();
		// friend is null only when onCreate finished the activity early. Nothing was set up then,
		// so the receiver is neither registered nor unregistered.
		if (friend == null) {
			return;
		}
		IntentFilter filter = new IntentFilter(Message.ACTION_NORMAL_FRIEND_MESSAGE);
		registerReceiver(receiver, filter);
		// Messages that arrived while the screen was paused are marked read as soon as it shows
		// again.
		readAllMessages();
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (friend == null) {
			return;
		}
		unregisterReceiver(receiver);
		// Runs once more after unregistering, so anything received just before pausing is also
		// marked read.
		readAllMessages();
	}

	/** 界面可见时收到的消息都算已读 */
	private void readAllMessages() {
		// The conversation is looked up again while still null, because an incoming message may
		// have created it after onCreate.
		if (thisConversation == null) {
			// 对方的第一条消息会新建会话
			thisConversation = ChatManager.concersationContainsContact(manager.getConversations(),
					friend.uid, type);
		}
		if (thisConversation != null) {
			// Iterates while holding the message list's monitor, so code that also locks this list
			// cannot change it during the loop.
			synchronized (thisConversation.getMessages()) {
				for (Message m : thisConversation.getMessages()) {
					m.status = Message.READ;
				}
			}
		}
		showMessages();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.chat_edit:
			// Tapping the input field jumps to the newest message.
			messageListView.setSelection(adapter.getCount());
			break;
		case R.id.send_message:
			String body = messageEditText.getEditableText().toString();
			if (StringUtils.isBlank(body)) {
				Toast.makeText(this, R.string.im_chat_is_not_empty, Toast.STYLE_WARNING).show();
				break;
			}
			// ASCII colon, comma and double quote are replaced with full-width forms. For example,
			// a:b,"c" is sent as a：b，“c“.
			body = body.replaceAll("\\:", "：").replaceAll("\\,", "，").replaceAll("\\\"", "“");
			Message message = new Message();
			message.type = Message.TYPE_NORMAL_FREIND_MESSAGE;
			message.mid = UUID.randomUUID().toString();
			message.from = application.getMe().uid;
			message.to = friend.uid;
			message.body = body;
			// Own messages are stored as already read, stamped with the date from
			// Util.getStringDate.
			message.status = Message.READ;
			message.date = Util.getStringDate();
			// The first sent message creates the conversation if neither history nor an incoming
			// message did.
			if (thisConversation == null) {
				thisConversation = manager.createConversation(friend);
			}
			thisConversation.insertMessage(message);
			// The conversations are resorted after the insert, so their order takes this new
			// message into account.
			manager.sortConversations();
			manager.sendMessage(message, null);
			// Stored through the same chat database helper that onCreate reads history from.
			application.getMessageService().getChatDbHelper().insertMessage(message);
			messageEditText.setText("");
			showMessages();
			break;
		default:
			break;
		}
	}

	@Override
	public void onBack(View v) {
		finish();
	}

	@Override
	public void onSizeChanged() {
		// Called when the list view reports a size change. The scroll to the end is run on the UI
		// thread.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				messageListView.setSelection(adapter.getCount());
			}
		});
	}

	/**
	 * Every broadcast matching the filter set in onResume only triggers readAllMessages; the
	 * intent's content is not read.
	 */
	class MessageReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			readAllMessages();
		}
	}
}
