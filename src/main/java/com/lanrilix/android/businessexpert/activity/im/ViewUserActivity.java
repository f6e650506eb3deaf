/*
 * Shows another user's profile and lets the current user invite, message or delete them. The
 * profile comes either from a serialized UserInfo in the intent or from a server lookup by id, and
 * initUser fills the views once it is available. Invite results come back through a
 * MessageCallback. Delete and lookup results come back through reHandler as message 1 and message
 * 2, which read the request object stored in a field. A successful action ends the screen with a
 * broadcast so that other screens can refresh.
 */
package com.lanrilix.android.businessexpert.activity.im;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.lanrilix.android.businessexpert.R;
import com.lanrilix.android.businessexpert.activity.BaseActivity;
import com.lanrilix.android.businessexpert.activity.MyApplication;
import com.lanrilix.android.businessexpert.entity.UserInfo;
import com.lanrilix.android.businessexpert.ui.AlertDialog;
import com.lanrilix.android.businessexpert.ui.ProgressDialog;
import com.lanrilix.android.businessexpert.ui.Toast;
import com.lanrilix.android.logic.http.RequestManager;
import com.lanrilix.android.logic.http.impl.DeleteFriendRequest;
import com.lanrilix.android.logic.http.impl.GetUserInfoById;
import com.lanrilix.android.logic.imservice.Friend;
import com.lanrilix.android.logic.imservice.MessageCallback;
import com.lanrilix.android.logic.imservice.MessageService;
import com.lanrilix.android.logic.imservice.socket.InviteFriendPacket;

import java.util.List;

public class ViewUserActivity extends BaseActivity {

	/**
	 * Profile being shown: it is set from the intent extra or from the lookup result, and submit,
	 * delete and the handler read its uid and phone.
	 */
	private UserInfo userInfo;
	/**
	 * Set on a background thread by initUser when the friend list holds this uid, and stays null
	 * otherwise; sendMessage passes it to ChatActivity as it is.
	 */
	private Friend mappedFriend;
	private Button addButton;
	private Button deleteButton;
	private MyApplication application;
	private MessageService service;
	private ImageView headIcon;
	private ProgressDialog dialog;
	private TextView remark;
	private GetUserInfoById getUserInfoById;
	private TextView name;
	private TextView jobs;
	private TextView sexTextView;
	private int mode = USE_FOR_SEARCH;
	private final static int USE_FOR_SEARCH = 0;
	/**
	 * Kept in a field so reHandler can read its result code when message 1 comes back.
	 */
	private DeleteFriendRequest request;
	DisplayImageOptions options;
	private Handler reHandler;
	
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_view_user);
		application = (MyApplication)getApplication();
		service= application.getMessageService();
		addButton  = (Button) findViewById(R.id.submit);
		deleteButton =(Button) findViewById(R.id.delete);
		headIcon = (ImageView) findViewById(R.id.head_icon);
		name = (TextView) findViewById(R.id.name);
		jobs = (TextView) findViewById(R.id.jobs);
		remark = (TextView) findViewById(R.id.remark);
		
		// Avatars are disk-cached only and decoded as RGB_565, with a 300px corner radius. The
		// default avatar is shown while loading, for an empty URL and on failure.
		options = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.im_avater_default)
				.showImageForEmptyUri(R.drawable.im_avater_default).showImageOnFail(R.drawable.im_avater_default)
				.cacheInMemory(false).cacheOnDisk(true).considerExifParams(true).bitmapConfig(Bitmap.Config.RGB_565)
				.displayer(new RoundedBitmapDisplayer(300)).build();
		
		
		
		// Both server requests report here: what 1 is a delete and what 2 is a user lookup. Any
		// HTTP status other than 200 only dismisses the progress dialog.
		reHandler = new Handler() {
			public void handleMessage(android.os.Message msg) {
				dialog.dismiss();
				// The HTTP status travels in the message's data bundle under "httpCode".
				int code = msg.getData().getInt("httpCode");
				super.handleMessage(msg);
				switch (msg.what) {
				case 1://删除好友
					if (code == 200) {
						// Result 0: the friend is removed from the shared friend list and its
						// conversation is dropped, then the refresh and success broadcasts are
						// sent.
						if(request.getResultCode()==0){
							List<Friend> friends = service.getChatManager().getFriends();
							//删除列表中的好友
							for(Friend friend:friends){
								if(friend.uid.equals(userInfo.uid)){
									// The break right after remove ends the for-each before its
									// iterator advances again over the modified list.
									friends.remove(friend);
									//发送广播更新好友列表
									sendBroadcast(new Intent("com.lanrilix.android.REFRESH_FRIEND"));
									//删除对话列表
									service.getChatManager().removeConversationByUids(0, userInfo.uid);
									//通知删除成功
									Intent intent = new Intent("com.lanrilix.android.DELETE_FRIEND_SUCCESS");
									sendBroadcast(intent);
									finish();
									break;
								}
							}
							
						}else if(request.getResultCode()==1){
							//系统存在异常
							Toast.makeText(ViewUserActivity.this, R.string.delete_friend_exception, Toast.STYLE_ERROR).show();
							// Result 1 shows an error toast but still removes the friend and
							// conversation locally, then broadcasts the failure action instead of
							// success.
							List<Friend> friends = service.getChatManager().getFriends();
							//删除列表中的好友
							for(Friend friend:friends){
								if(friend.uid.equals(userInfo.uid)){
									friends.remove(friend);
									//发送广播更新好友列表
									sendBroadcast(new Intent("com.lanrilix.android.REFRESH_FRIEND"));
									//删除对话列表
									service.getChatManager().removeConversationByUids(0, userInfo.uid);
									//通知删除失败
									Intent intent = new Intent("com.lanrilix.android.DELETE_FRIEND_FAILED");
									sendBroadcast(intent);
									finish();
									break;
								}
							}
							
						}else{
							
							// Any other result code only shows the error toast and keeps the
							// screen open.
							Toast.makeText(ViewUserActivity.this, R.string.delete_friend_error, Toast.STYLE_ERROR).show();
						}
					}	
					break;
				case 2://查询好友信息
					if(dialog!=null){
						dialog.dismiss();
					}
					if(code==200){
						// Only result 0 replaces userInfo and renders it. Otherwise the screen
						// stays blank behind the dismissed dialog.
						if(getUserInfoById.getResultCode()==0){
							//查询成功
							userInfo = getUserInfoById.getUserInfo();
							initUser();
						}
					}
					
					break;
				}
			}
		};
		// A true "id" extra means "data" holds a user id string to look up. Otherwise "data" is a
		// serialized UserInfo.
		boolean formDetail=getIntent().getBooleanExtra("id", false);
		if(formDetail){
			String id =getIntent().getStringExtra("data");
			dialog = new ProgressDialog(this);
			dialog.setMessage(getString(R.string.im_search_usering));
			dialog.setCanceledOnTouchOutside(false);
			dialog.show();
			// The lookup is sent on behalf of the logged-in user and answers through reHandler as
			// message 2.
			getUserInfoById = new GetUserInfoById(application.getMe().uid, id);
			RequestManager.sendRequest(application,getUserInfoById , reHandler.obtainMessage(2));
			

		}else{
			userInfo = (UserInfo) getIntent().getSerializableExtra("data");
			if(userInfo==null){
				// Without a profile there is nothing to show, so the screen closes at once.
				finish();
			}else{
				initUser();
			}
		}			
		
	}
	private void initUser(){
		headIcon = (ImageView) findViewById(R.id.head_icon);
		ImageLoader.getInstance().displayImage(userInfo.headIconUrl, headIcon,options);
		
		sexTextView = (TextView) findViewById(R.id.sex);
		// Sex 0 and 1 pick the first and second entries of the sex array. Any other value leaves
		// the view's text unchanged.
		switch (userInfo.sex) {
		case 0:
			sexTextView.setText(getResources().getStringArray(R.array.sex)[0]);
			break;
		case 1:
			sexTextView.setText(getResources().getStringArray(R.array.sex)[1]);
			break;	
		}
	
		mode = getIntent().getIntExtra("mode", USE_FOR_SEARCH);		
		if(TextUtils.isEmpty(userInfo.remark)){
			remark.setText(getString(R.string.remark_null));
		}else{
			remark.setText(userInfo.remark);
		}
		
		
		// The friend list is scanned off the UI thread, matching by uid, to find mappedFriend. If
		// getFriends returns null, the scan is skipped.
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				List<Friend> friends=application.getMessageService().getChatManager().getFriends();
				if(friends!=null){
					boolean find  =false;
					for(Friend f:friends){
						if(f.uid.equals(userInfo.uid)){
							find = true;
							mappedFriend = f;
							break;
						}
					}
					if(find){
						
						runOnUiThread(new Runnable() {
							
							@Override
							public void run() {
							}
						});
					}else{
						
						runOnUiThread(new Runnable() {
							
							@Override
							public void run() {
							}
						});
					}
				}
			}
		}).start();
		name.setText(userInfo.name);
		// pid is used directly as an index into the jobs array, so pid 2 shows its third entry.
		jobs.setText(getResources().getStringArray(R.array.jobs)[userInfo.pid]);
	}
	
	public void submit(View view){
		
		// Inviting yourself is blocked by comparing phone numbers, not uids.
		if(application.getMe().phone.equals(userInfo.phone)){

			Toast.makeText(this, R.string.myself, Toast.STYLE_WARNING).show();
		}else{
			dialog = new ProgressDialog(this);
			dialog.setMessage(getString(R.string.regist_ending));
			dialog.setCanceledOnTouchOutside(false);
			dialog.show();
			// The invite carries the service's connection info, the target uid and the current
			// user.
			final InviteFriendPacket packaet = new InviteFriendPacket(service.getConnectionInfo(),userInfo.uid,application.getMe());
			packaet.excute(new MessageCallback() {
				
				@Override
				public void onMessageSend(com.lanrilix.android.logic.imservice.Message message,final int code) {
					dialog.dismiss();
					runOnUiThread(new Runnable() {
						
						@Override
						public void run() {
							// Code 0 means the invite was sent. The success broadcast lets the
							// calling page react before this screen finishes.
							if(code==0){
								//发送邀请成功返回通知页面
								Intent intent = new Intent("com.lanrilix.android.SEND_FRIEND_INIVTATION_SUCCESS");
								ViewUserActivity.this.sendBroadcast(intent);
								finish();
							}else{
								Toast.makeText(ViewUserActivity.this, R.string.im_invite_failed, Toast.STYLE_ERROR).show();
							}
							
						}
					});
				}
			});
			
		}
	}
	
	@Override
	public void onBack(View view) {
		finish();
	}
	public void sendMessage(View view){
		Intent frdIntent = new Intent(getApplicationContext(), ChatActivity.class);
 		frdIntent.putExtra("friend", mappedFriend);
 		startActivity(frdIntent);
 		finish();
	}
	
	/**
	 * 删除好友
	 * @param view
	 */
	public void delete(View view){
		final AlertDialog alertDialog = new AlertDialog(this);
		alertDialog.setTitle(R.string.delete_title);
		alertDialog.setMessage(R.string.delete_friend_message);
		alertDialog.setPositiveButton(getString(R.string.yes), new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
					alertDialog.dismiss();
					dialog = new ProgressDialog(ViewUserActivity.this);
					dialog.setMessage(getString(R.string.delete_friend_ing));
					dialog.setCanceledOnTouchOutside(false);
					dialog.show();
					//删除服务器端好友记录
					request = new DeleteFriendRequest(application.getMe().uid, userInfo.uid);
					// The delete answers through reHandler as message 1, where the stored
					// request's result code decides what happens.
					RequestManager.sendRequest(getApplicationContext(), request, reHandler.obtainMessage(1));
			}
		});
		alertDialog.setNegativeButton(getString(R.string.no), new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				alertDialog.dismiss();
				
			}
		});
		
	}
	

}
