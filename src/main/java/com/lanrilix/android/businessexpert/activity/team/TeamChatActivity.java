/*
 * Team chat screen for the Team passed in the "team" extra. It lists the messages of the matching
 * ChatManager Conversation through GroupMessageListAdapter and sends typed text as team messages.
 * It creates the conversation on the first send if none exists. While the screen is resumed, a
 * receiver reloads the list on new group messages and closes the screen when the user is kicked.
 * Leaving the screen or receiving a message marks every message of the conversation as read.
 */
package com.lanrilix.android.businessexpert.activity.team;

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
import android.widget.Toast;

import com.lanrilix.android.businessexpert.R;
import com.lanrilix.android.businessexpert.activity.BaseActivity;
import com.lanrilix.android.businessexpert.activity.MyApplication;
import com.lanrilix.android.businessexpert.activity.im.ViewUserActivity;
import com.lanrilix.android.businessexpert.entity.Team;
import com.lanrilix.android.businessexpert.ui.GroupMessageListAdapter;
import com.lanrilix.android.businessexpert.ui.ResizeListView;
import com.lanrilix.android.businessexpert.util.Util;
import com.lanrilix.android.logic.imservice.ChatManager;
import com.lanrilix.android.logic.imservice.Conversation;
import com.lanrilix.android.logic.imservice.Message;

import java.util.List;
import java.util.UUID;

import org.apache.commons.lang3.StringUtils;

public class TeamChatActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener,
		ResizeListView.OnSizeChangedListener, AbsListView.OnScrollListener{
	
	private ResizeListView messageListView;
	private List<Message> chatMessages;
	private GroupMessageListAdapter adapter;
	private EditText messageEditText;
	private Team team;
	private MessageReceiver receiver;
	private ChatManager manager;
	private Conversation thisConversation;
	private MyApplication application;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		application = (MyApplication) getApplication();
		manager=application.getMessageService().getChatManager();
		setContentView(R.layout.activity_im_team_chat);
		team=(Team) getIntent().getSerializableExtra("team");
		
		messageEditText=(EditText) findViewById(R.id.chat_edit);
		messageEditText.setOnClickListener(this);
		
		TextView title=(TextView) findViewById(R.id.title);
		title.setText(team.name);
		
		messageListView=(ResizeListView) findViewById(R.id.message_list_view);
        messageListView.setOnItemClickListener(this);
        messageListView.setOnScrollListener(this);
        messageListView.setListener(this);
        
        adapter=new GroupMessageListAdapter(getApplicationContext(),application.getMe());
        // Finds the conversation by team uid and type. It can be null when the team has never had
        // messages, and then the adapter gets a null list until the first send.
        thisConversation=ChatManager.concersationContainsContact(manager.getConversations(), team.uid,team.type);
		if (thisConversation != null) {
			chatMessages = thisConversation.getMessages();
		} 
		messageListView.setAdapter(adapter);
		adapter.setDataList(chatMessages);
		adapter.notifyDataSetChanged();
		// Selecting the position equal to the item count scrolls the list to its last message; the
		// other setSelection(adapter.getCount()) calls do the same.
		messageListView.setSelection(adapter.getCount());
		
		receiver=new MessageReceiver();
	}
	
	class MessageReceiver extends BroadcastReceiver{

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			// A new group message causes a reload on the UI thread and marks everything read,
			// because the chat is open.
			if("com.lanrilix.android.GROUP_MESSAGE".equals(action)){
				runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						synchronized (adapter) {
							readAllMessages();
						}
						
					}
				});
			}else if("com.lanrilix.android.KICKED_FROM_GROUP".equals(action)){
				TeamChatActivity.this.finish();
			}
		}
		
	}
	
	@Override
	protected void onResume() {
		// The receiver is registered on resume and unregistered on pause, so broadcasts are
		// handled only while the chat is in the foreground.
		IntentFilter filter=new IntentFilter();
		filter.addAction("com.lanrilix.android.GROUP_MESSAGE");
		filter.addAction("com.lanrilix.android.KICKED_FROM_GROUP");
		registerReceiver(receiver, filter);
		super.onResume();
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		unregisterReceiver(receiver);
		readAllMessages();
		
	}
	
	/**
	 * Sets status 1 on each message of the conversation on a background thread, then notifies the
	 * adapter and scrolls to the bottom on the UI thread. Nothing happens while there is no
	 * conversation.
	 */
	private void readAllMessages(){
		if(thisConversation!=null)
			new Thread(new Runnable(){

				@Override
				public void run() {
					for(Message message:thisConversation.getMessages()){
						message.status = 1;
					}
					runOnUiThread(new Runnable() {
						
						@Override
						public void run() {
							adapter.notifyDataSetChanged();
					        messageListView.setSelection(adapter.getCount());							
						}
					});
				}
			}).start();
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.chat_edit:
			messageListView.setSelection(adapter.getCount());
			break;
		case R.id.send_message:
			
			String messageBodyString = messageEditText.getEditableText().toString();
			if (StringUtils.isBlank(messageBodyString)) {
				Toast.makeText(getApplicationContext(),
						getString(R.string.im_can_not_send_empty_comment), Toast.LENGTH_LONG).show();
			} else {
				// Swaps ASCII colon, comma and double quote for their full-width forms; for
				// example a:b,c becomes a：b，c.
				messageBodyString = messageBodyString.replaceAll("\\:",
						"：").replaceAll("\\,", "，").replaceAll("\\\"", "“");
				
				Message message=new Message();
				message.from=application.getMe().uid;
				message.mid=UUID.randomUUID().toString();
				message.to=team.uid;
				// Own messages are created already marked read with status 1. type 2 and the extra
				// fields carry the team uid, text, sender name and head icon for group display.
				message.status=1;
				message.type=2;
				message.extra1=team.uid;
				message.extra2=messageBodyString;
				message.extra3 = application.getMe().name;
				message.extra4=application.getMe().headIconUrl;
				message.date=Util.getStringDate();
				// On the first send the conversation is created, and its message list becomes the
				// list the adapter shows.
				if(thisConversation==null){
					thisConversation=manager.createConversation(team);
					chatMessages=thisConversation.getMessages();
					adapter.setDataList(chatMessages);
				}
				// The message is shown and the conversations are re-sorted before sending. The
				// message returned by sendTeamMessages is the one saved to the database.
				chatMessages.add(message);
				application.getMessageService().getChatManager().sortConversations();
				adapter.notifyDataSetChanged();
				message=manager.sendTeamMessages(message, null);
				application.getMessageService().getChatDbHelper().insertMessage(message);
				
				messageEditText.setText("");
				messageListView.setSelection(adapter.getCount());
			}

			break;
		}
	}
	
	@Override
	public void onBack(View v) {
		TeamChatActivity.this.finish();
		
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Message message=(Message) adapter.getItem(position);
		// Tapping another member's message opens their profile, passing their uid as "data" with
		// "id" true; taps on the user's own messages are ignored.
		if(!message.from.equals(application.getMe().uid)){
		Intent user=new Intent(getApplicationContext(),ViewUserActivity.class);
		user.putExtra("id", true);
		user.putExtra("data", message.from);
		startActivity(user);
		}
	}

	@Override
	public void onSizeChanged() {
		runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				// Keeps the newest message in view whenever the list reports a size change.
				messageListView.setSelection(adapter.getCount());
			}
		});
		
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// isBusy is true during touch scrolling and flinging. When scrolling stops, it is cleared
		// and the adapter is notified so that its rows are redrawn.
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
