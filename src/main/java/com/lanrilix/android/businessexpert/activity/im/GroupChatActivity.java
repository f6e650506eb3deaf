/*
 * Shows one group's chat and sends messages into it. onCreate reads the Group from the "group"
 * extra, looks up that group's conversation through ChatManager and binds its message list to the
 * adapter. Sending adds a new Message to the same list, creating the conversation on the first
 * send, then hands the message to the chat manager and the database helper. A broadcast receiver,
 * registered in onResume and unregistered in onPause, refreshes the list when a group message
 * arrives and closes the screen when the user is removed from the group. Leaving the screen marks
 * every message in the conversation as read.
 */
package com.lanrilix.android.businessexpert.activity.im;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import com.lanrilix.android.businessexpert.R;
import com.lanrilix.android.businessexpert.activity.BaseActivity;
import com.lanrilix.android.businessexpert.activity.MyApplication;
import com.lanrilix.android.businessexpert.ui.GroupMessageListAdapter;
import com.lanrilix.android.businessexpert.ui.ResizeListView;
import com.lanrilix.android.businessexpert.ui.Toast;
import com.lanrilix.android.businessexpert.util.Util;
import com.lanrilix.android.logic.imservice.ChatManager;
import com.lanrilix.android.logic.imservice.Conversation;
import com.lanrilix.android.logic.imservice.Group;
import com.lanrilix.android.logic.imservice.Message;

import java.util.Iterator;
import java.util.List;
import java.util.UUID;

import org.apache.commons.lang3.StringUtils;

public class GroupChatActivity extends BaseActivity implements View.OnClickListener,AdapterView.OnItemClickListener,ResizeListView.OnSizeChangedListener,AbsListView.OnScrollListener{
	/**
	 * Group taken from the launching intent; its uid and type locate the conversation, and its uid
	 * addresses outgoing messages.
	 */
	private Group group;
	private Conversation thisConversation;
	private GroupMessageListAdapter adapter;
	private EditText messageEditText;
	private MessageReceiver receiver;
	private ChatManager manager;
	private ResizeListView messageListView;
	private MyApplication application;
	/**
	 * Message list of thisConversation, also handed to the adapter; it stays null until a
	 * conversation exists, so the send path creates one before adding to it.
	 */
	private List<Message> chatMessages;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		application=(MyApplication) getApplication();
		manager = application.getMessageService().getChatManager();
		setContentView(R.layout.activity_im_group_chat);

		group = (Group) this.getIntent().getSerializableExtra("group");
		messageEditText = (EditText) findViewById(R.id.chat_edit);
		messageEditText.setOnClickListener(this);

		TextView title = (TextView) findViewById(R.id.title);
		title.setText(group.name);

		messageListView = (ResizeListView) findViewById(R.id.message_list_view);
		messageListView.setOnItemClickListener(this);
		messageListView.setListener(this);
		messageListView.setOnScrollListener(this);

		adapter = new GroupMessageListAdapter(getApplicationContext(),application.getMe());
		// Searches the manager's conversations for one matching this group's uid and type; null
		// means there is no chat with this group yet.
		thisConversation = ChatManager.concersationContainsContact(manager.getConversations(), group.uid, group.type);
		if (thisConversation != null) {
			chatMessages = thisConversation.getMessages();
		}
		messageListView.setAdapter(adapter);

		// 读取记录
		adapter.setDataList(chatMessages);
		adapter.notifyDataSetChanged();
		// Selecting position getCount() scrolls to the end: with 5 messages, position 5 brings the
		// newest one into view.
		messageListView.setSelection(adapter.getCount());

		// 初始化广播接收器
		receiver = new MessageReceiver();
	}

	@Override
	protected void onResume() {
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.lanrilix.android.GROUP_MESSAGE");
		filter.addAction("com.lanrilix.android.KICKED_FROM_GROUP");
		// The receiver is registered on each resume and removed in onPause, so broadcasts are
		// handled only while this screen is in front.
		this.registerReceiver(receiver, filter);
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
		this.unregisterReceiver(receiver);
		this.readAllMessages();
	}

	/**
	 * Sets status to 1 on each message of the conversation on a worker thread, then posts back to
	 * the UI thread to refresh the adapter and scroll to the end; it does nothing while no
	 * conversation exists.
	 */
	private void readAllMessages() {
		if(thisConversation != null){
			new Thread(new Runnable(){
				@Override
				public void run(){
					Iterator<Message> iterator = thisConversation.getMessages().iterator();
					while (iterator.hasNext()) {
						iterator.next().status=1;
					}
					GroupChatActivity.this.runOnUiThread(new Runnable(){
						@Override
						public void run() {
							adapter.notifyDataSetChanged();
							messageListView.setSelection(adapter.getCount());
						}
					});
				}
			}).start();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.chat_edit:
			// Tapping the input field scrolls to the newest message.
			messageListView.setSelection(adapter.getCount());
			break;
		case R.id.send_message:

			String messageBodyString = messageEditText.getEditableText().toString();
			// Blank text, including whitespace only, shows a warning and sends nothing.
			if(StringUtils.isBlank(messageBodyString)){
				Toast.makeText(this, R.string.im_chat_is_not_empty, Toast.STYLE_WARNING).show();
				break;
			}

			// replace ASCII colon, comma and quote with full-width forms
			messageBodyString = messageBodyString.replaceAll("\\:", "：");
			// Example: the text a:b,c is sent as a：b，c.
			messageBodyString = messageBodyString.replaceAll("\\,", "，");
			messageBodyString = messageBodyString.replaceAll("\\\"", "“");

			final Message message = new Message();
			message.from = application.getMe().uid;
			message.mid = UUID.randomUUID().toString();
			message.to = group.uid;
			// Status 1 is the value readAllMessages assigns, so the sender's own message already
			// counts as read.
			message.status = 1;
			message.type = 1;
			// extra1 to extra4 carry the group uid, the text, and the sender's name and head icon
			// URL alongside the addressing fields.
			message.extra1 = this.group.uid;
			message.extra2 = messageBodyString;
			message.extra3 = application.getMe().name;
			message.extra4 = application.getMe().headIconUrl;
			message.date = Util.getStringDate();

			// 确保conversation存在
			if(thisConversation == null){
				// The new conversation's list replaces the adapter's data, so the message added
				// below is shown right away.
				thisConversation = manager.createConversation(group);
				chatMessages = thisConversation.getMessages();
				adapter.setDataList(chatMessages);
			}
			// 立即更新UI
			chatMessages.add(message);
			// Re-sorts the manager's conversations now that this one holds a new message.
			application.getMessageService().getChatManager().sortConversations();
			adapter.notifyDataSetChanged();

			final Message sendedMessage = manager.sendGroupMessages(message,null);
			// The message returned by sendGroupMessages, not the local one, is what gets stored in
			// the database.
			application.getMessageService().getChatDbHelper().insertMessage(sendedMessage);

			messageEditText.setText("");
			messageListView.setSelection(adapter.getCount());
			break;
		case R.id.check_group:// 查看群组
			Intent intent = new Intent(getApplicationContext(),
					ViewGroupActivity.class);

			intent.putExtra("data", group);
			intent.putExtra("from", true);
			startActivity(intent);
			// The chat screen closes after it opens the group details.
			finish();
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
	public void onItemClick(AdapterView<?> parent, View view, int position,	long id) {
		Message message = (Message) adapter.getItem(position);
		// Tapping someone else's message opens that sender's profile by uid; the user's own
		// messages do nothing.
		if (!message.from.equals(application.getMe().uid)) {

			Intent intent = new Intent(getApplicationContext(), ViewUserActivity.class);
			intent.putExtra("id", true);
			intent.putExtra("data", message.from);
			startActivity(intent);
		}
	}

	/**
	 * On a group message it runs readAllMessages on the UI thread, holding the adapter's lock
	 * while the worker thread is started; on a kick it finishes the activity.
	 */
	class MessageReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if ("com.lanrilix.android.GROUP_MESSAGE".equals(action)) {
				GroupChatActivity.this.runOnUiThread(new Runnable(){
					@Override
					public void run() {
						synchronized(adapter){
							readAllMessages();
						}
					}
				});
			} else if ("com.lanrilix.android.KICKED_FROM_GROUP".equals(action)) {
				GroupChatActivity.this.finish();
			}
		}
	}

	@Override
	public void onSizeChanged() {
		// Scrolls back to the last message whenever the list view reports that its size changed.
		runOnUiThread(new Runnable(){
			@Override
			public void run(){
				messageListView.setSelection(adapter.getCount());
			}
		});
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
						 int visibleItemCount, int totalItemCount) {

	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// isBusy is true while the list is dragged or flung and false when it is idle; on idle the
		// rows are redrawn with the flag off.
		adapter.isBusy = false;
		switch (scrollState) {
		case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
			adapter.isBusy = false;
			adapter.notifyDataSetChanged();
			break;
		case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
			adapter.isBusy = true;
			break;
		case AbsListView.OnScrollListener.SCROLL_STATE_FLING:
			adapter.isBusy = true;
			break;
		}
	}
}
