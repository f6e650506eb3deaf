/*
 * Hosts three messaging list screens as an ActivityGroup: conversations, friends and the plaza.
 * Each is started through the local activity manager and placed in one container by
 * setCurrentView, and onCreate opens the friends tab first. The header buttons follow the tab:
 * none on conversations, an add button on friends and a write button on the plaza. Three badges
 * mark unread messages, pending friend invitations and pending group invitations. Each badge is
 * worked out on a new background thread from the message service's chat manager and then set on
 * the UI thread. A receiver registered in onResume reruns the matching badge check for each
 * broadcast action.
 */
package com.lanrilix.android.businessexpert.activity;

import android.app.ActivityGroup;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.lanrilix.android.businessexpert.R;
import com.lanrilix.android.businessexpert.activity.im.AddFriendActivity;
import com.lanrilix.android.businessexpert.activity.im.ConversationListActivity;
import com.lanrilix.android.businessexpert.activity.im.FriendsListActivity;
import com.lanrilix.android.businessexpert.activity.im.PlazaListActivity;
import com.lanrilix.android.businessexpert.activity.im.PlazaPublishNewsActivity;
import com.lanrilix.android.logic.imservice.Conversation;
import com.lanrilix.android.logic.imservice.Invitation;

import java.util.List;

public class CommunicationPlatformActivity extends ActivityGroup implements View.OnClickListener{
	/**
	 * Tab indices used by setCurrentView; onCreate passes 1, so the friends tab appears first.
	 */
	private static final int INDEX_CONVERSATION = 0;
	private static final int INDEX_CONTACTS = 1;
	private static final int INDEX_GROUP = 2;

	private LinearLayout container;
	private MyApplication application;

	private Button conversation;
	private Button contacts;
	private Button group;

	private ImageButton add;
	private ImageButton write;

	private ImageView newMessageBadge;
	private ImageView contanctBadge;
	private ImageView groupBadge;
	private MessageReceiver receiver;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		receiver = new MessageReceiver();
		application = (MyApplication) getApplication();
		setContentView(R.layout.activity_communication);
		init();
		setCurrentView(1);
	}
	
	private void init(){
		container = (LinearLayout)findViewById(R.id.container);
		
		conversation  = (Button)findViewById(R.id.conversations);
		contacts  = (Button)findViewById(R.id.contacs);
		group  = (Button)findViewById(R.id.group);
		
		add  = (ImageButton)findViewById(R.id.add);
		add.setOnClickListener(this);
		write  = (ImageButton)findViewById(R.id.write);
		write.setOnClickListener(this);
		
		newMessageBadge = (ImageView) findViewById(R.id.new_message_badge);
		contanctBadge = (ImageView) findViewById(R.id.new_contact_badge);
		groupBadge = (ImageView) findViewById(R.id.new_group_badge);
	}
	
	private void showAddButton(){
		// This acts only while add is hidden: it hides write and shows add, and calling it again
		// changes nothing.
		if(add != null && add.getVisibility() == View.GONE){
			write.setVisibility(View.GONE);
			add.setVisibility(View.VISIBLE);
		}
	}
	private void showWriteButton(){
		if(write != null && write.getVisibility() == View.GONE){
			add.setVisibility(View.GONE);
			write.setVisibility(View.VISIBLE);
		}
	}
	private void hiddenAllButton(){
		if(add != null && write != null){
			add.setVisibility(View.GONE);
			write.setVisibility(View.GONE);
		}
	}

	/**
	 * The first two tabs set this to 0 and the add button reads it; both of its cases start
	 * AddFriendActivity.
	 */
	private int addType = 0;
	@Override
	public void onClick(View v) {
		// Dispatches by view id: the three tab ids switch the hosted screen, while add and write
		// open new screens.
		switch (v.getId()){
		case R.id.conversations:
			setCurrentView(0);
			break;
		case R.id.contacs:
			setCurrentView(1);
			break;
		case R.id.group:
			setCurrentView(2);
			break;
		case R.id.add:
			switch(addType){
			case 0:
				startActivity(new Intent(getApplicationContext(),AddFriendActivity.class));
				break;
			case 1:
				startActivity(new Intent(getApplicationContext(),AddFriendActivity.class));
				break;
			}
			break;
		case R.id.write:
			Intent intent = new Intent(getApplicationContext(),PlazaPublishNewsActivity.class);
			startActivity(intent);
		}
	}
	private void setCurrentView(int index){
		View subView = null;
		switch(index){
		case INDEX_CONVERSATION:
			hiddenAllButton();
			Intent intent =new Intent(getApplicationContext(), ConversationListActivity.class);
			// Children are keyed by class name, so switching back to a tab reuses the child
			// already started under that key and takes its window.
			subView=getLocalActivityManager().startActivity(ConversationListActivity.class.getName(),intent).getDecorView();
			conversation.setBackgroundResource(R.drawable.com_navbar_item_left_selected);
			// Padding is set again after each background change because a new background drawable
			// can replace the view's padding with its own.
			conversation.setPadding(25, 5, 25, 5);
			conversation.setTextColor(getResources().getColor(R.color.im_blue));
			contacts.setBackgroundResource(R.drawable.com_navbar_item_right_normal);
			contacts.setPadding(25, 5, 25, 5);
			contacts.setTextColor(Color.WHITE);
			group.setBackgroundResource(R.drawable.com_navbar_item_right_normal);
			group.setTextColor(Color.WHITE);
			addType = 0;
			break;
		case INDEX_CONTACTS:
			showAddButton();
			Intent intent1 =new Intent(getApplicationContext(), FriendsListActivity.class);
			subView=getLocalActivityManager().startActivity(FriendsListActivity.class.getName(),intent1).getDecorView();
			contacts.setBackgroundResource(R.drawable.com_navbar_item_right_selected);
			contacts.setTextColor(getResources().getColor(R.color.im_blue));
			contacts.setPadding(25, 5, 25, 5);
			conversation.setBackgroundResource(R.drawable.com_navbar_item_left_normal);
			conversation.setTextColor(Color.WHITE);
			conversation.setPadding(25, 5, 25, 5);
			group.setBackgroundResource(R.drawable.com_navbar_item_left_normal);
			group.setTextColor(Color.WHITE);
			addType = 0;
			break;
		case INDEX_GROUP:
			// 广场：本页带“写”按钮（发表话题）
			showWriteButton();
			Intent intent2 = new Intent(getApplicationContext(), PlazaListActivity.class);
			subView = getLocalActivityManager().startActivity(PlazaListActivity.class.getName(), intent2).getDecorView();
			break;
		default:
			break;
		}
		// The previous child's window is removed before the new one is added to fill the
		// container.
		container.removeAllViews();
		container.addView(subView,new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT));
	}
	private void setCommunicationBadgeByNewMessage(){
		new Thread(new Runnable(){
			@Override
			public void run() {
				int count = 0;
				// The loop holds the conversation list's lock, so other code that synchronizes on
				// the same list cannot change it during the scan.
				synchronized(application.getMessageService().getChatManager().getConversations()){
					outer: for(Conversation conversation : application.getMessageService().getChatManager().getConversations()){
						for(com.lanrilix.android.logic.imservice.Message message : conversation.getMessages()){
							// count becomes 1 at the first message with status 0 and both loops
							// stop, so it acts as a yes/no flag; ten such messages still give 1.
							if(message.status == 0){
								count = 1;
								break outer;
							}
						}
					}
				}
				// Copied to a final local so the UI-thread runnable can read it; the views are
				// changed only on the UI thread.
				final int sise = count;
				CommunicationPlatformActivity.this.runOnUiThread(new Runnable(){
					@Override
					public void run(){
						if(sise > 0){
							newMessageBadge.setVisibility(View.VISIBLE);
						}else{
							newMessageBadge.setVisibility(View.INVISIBLE);
						}
					}
				});
			}
		}).start();
	}
	@Override
	protected void onResume() {
		super.onResume();
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.lanrilix.android.INVITE_TO_FRIEND");
		filter.addAction("com.lanrilix.android.GROUP_REQUEST");
		filter.addAction("com.lanrilix.android.GROUP_INVITE");
		filter.addAction("com.lanrilix.android.GROUP_MESSAGE");
		filter.addAction("com.lanrilix.android.TEAM_MESSAGE");
		filter.addAction("com.lanrilix.android.NORMAL_MESSAGE");
		registerReceiver(receiver, filter);
		// All three badges are worked out again on each resume, which picks up changes made while
		// other screens were in front.
		setCommunicationBadgeByNewMessage();
		setFriendBadge();
		setGroupInvitationBadge();
	}
	@Override
	protected void onDestroy(){
		super.onDestroy();
		unregisterReceiver(receiver);
	}
	private void setGroupInvitationBadge() {
		new Thread(new Runnable(){
			@Override
			public void run() {
				// When the message service is not started no update is posted, so the group badge
				// keeps its current visibility.
				if(application.getMessageService().isStarted()){
					List<Invitation> invitations = application.getMessageService().getChatManager().getInvitatios();
					int count = 0;
					
					outer: for(Invitation invitation : invitations){
						// Only invitations of type 12 or 3 with status 0 count here; type 7
						// invitations drive the friend badge instead.
						if((invitation.type == 12 || invitation.type == 3) 
								&& invitation.status == 0){
							count = 1;
							break outer;
						}
					}
					final int sise = count;
					CommunicationPlatformActivity.this.runOnUiThread(new Runnable(){
						@Override
						public void run(){
							if(sise > 0){
								groupBadge.setVisibility(View.VISIBLE);
							}else{
								groupBadge.setVisibility(View.INVISIBLE);
							}
						}
					});
				}
			}
		}).start();
	}
	private void setFriendBadge(){
			new Thread(new Runnable(){
				@Override
				public void run() {
					if(application.getMessageService().isStarted()){
						List<Invitation> invitations = application.getMessageService().getChatManager().getInvitatios();
						int count = 0;
						outer: for(Invitation invitation : invitations){
							if(invitation.type == 7
									&& invitation.status == 0){
								count = 1;
								break outer;
							}
						}
						final int sise = count;
						CommunicationPlatformActivity.this.runOnUiThread(new Runnable(){
							@Override
							public void run(){
								if(sise > 0){
									contanctBadge.setVisibility(View.VISIBLE);
								}else{
									contanctBadge.setVisibility(View.INVISIBLE);
								}
							}
						});
					}
				}
			
		}).start();
	}
	
	
	
	
	class MessageReceiver extends BroadcastReceiver{

			@Override
			public void onReceive(Context context, Intent intent) {
				final String action = intent.getAction();
				// Each action reruns only its own check: friend invitations, the three message
				// actions, or the two group actions.
				if("com.lanrilix.android.INVITE_TO_FRIEND".equals(action)){
					setFriendBadge();
				}else if("com.lanrilix.android.NORMAL_MESSAGE".equals(action) || "com.lanrilix.android.TEAM_MESSAGE".equals(action)
						|| "com.lanrilix.android.GROUP_MESSAGE".equals(action)){
					setCommunicationBadgeByNewMessage();
				}else if("com.lanrilix.android.GROUP_REQUEST".equals(action) || "com.lanrilix.android.GROUP_INVITE".equals(action)){
					setGroupInvitationBadge();
				}
			}
		}
	 @Override
	 public boolean onKeyDown(int keyCode, KeyEvent event) {
	        // Every key returns false without calling super, so the activity's default key
	        // handling is skipped and the event is reported as unhandled.
	        switch (keyCode) {
	            default:
	                break;
	        }
	        return false;
	    }
}
