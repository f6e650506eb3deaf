/*
 * Shows the user's teams in two tabs inside an ActivityGroup: index 0 for the team the user joined
 * and index 1 for the team the user created. Each tab either embeds the decor view of
 * MyJoinedTeamActivity or MyteamActivity in container, or shows bg_image as an empty-state
 * placeholder. Team state lives in ChatManager; refreshTeam copies it into myTeam/myJoinedTeam and
 * into Boolean tags on the tab buttons, and onClick reads those tags. The refresh button sends
 * GetAllTeamsRequest, and requestHandler sorts the reply back into ChatManager before redrawing
 * the current tab. Tapping the placeholder on the empty own-team tab creates a team, and a
 * successful creation triggers that same refresh.
 */
package com.lanrilix.android.businessexpert.activity.team;

import android.app.ActivityGroup;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanrilix.android.businessexpert.R;
import com.lanrilix.android.businessexpert.activity.MyApplication;
import com.lanrilix.android.businessexpert.entity.Team;
import com.lanrilix.android.businessexpert.ui.Toast;
import com.lanrilix.android.logic.http.RequestManager;
import com.lanrilix.android.logic.http.impl.CreateTeamRequest;
import com.lanrilix.android.logic.http.impl.GetAllTeamsRequest;
import com.lanrilix.android.logic.imservice.ChatManager;

import java.util.List;

public class TeamActivity extends ActivityGroup implements View.OnClickListener{

	private LinearLayout container;
	private Team myJoinedTeam;
	private Team myTeam;
	private Button joinedTeamButton;
	private Button myTeamButton;
	private GroupInviteBrocastReceiver receiver;
	private ChatManager manager;
	/**
	 * Time in milliseconds of the previous BACK press, compared in onKeyDown to detect a double
	 * press.
	 */
	private long lastBackPressed;
	protected Button refresh;
	private TextView bg_image;
	private GetAllTeamsRequest teamsRequest;
	private CreateTeamRequest createTeamRequest;
	/**
	 * True from the moment a GetAllTeamsRequest is sent until requestHandler handles its reply, so
	 * only one team fetch runs at a time.
	 */
	private boolean gettingteam=false;
	/**
	 * Recomputed on every team-list reply; refresh() reads hasTeam and hasJoinTeam to choose
	 * between the embedded activity and the placeholder.
	 */
	private boolean hasTeam=false;
	private boolean hasJoinTeam=false;
	/**
	 * 0 means the joined-team tab and 1 means the own-team tab; onClick, refresh and the reply
	 * handler all branch on it.
	 */
	private int curIndex;
	private MyApplication application;
	/**
	 * Message what 1 carries the team-list reply and what 2 carries the create-team reply; both
	 * read the HTTP status from the "httpCode" entry of the message data.
	 */
	private Handler requestHandler;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		receiver=new GroupInviteBrocastReceiver();
		setContentView(R.layout.activity_team);
		application=(MyApplication) getApplication();
		manager=application.getMessageService().getChatManager();
		joinedTeamButton = (Button) findViewById(R.id.my_jointeam);
		myTeamButton = (Button) findViewById(R.id.my_team);
		bg_image=(TextView) findViewById(R.id.bg_image);
		bg_image.setOnClickListener(this);
		container=(LinearLayout) findViewById(R.id.container);
		refresh=(Button)findViewById(R.id.refash);
		refresh.setOnClickListener(this);
		// refreshTeam must run before setCurrentView(0), because setCurrentView decides from
		// myJoinedTeam, and onClick later casts the button tags set here.
		refreshTeam();
		setCurrentView(0);
		
		requestHandler=new Handler(){
			@Override
			public void handleMessage(Message msg) {
				int httpCode = msg.getData().getInt("httpCode");
				switch (msg.what) {
				case 1:
					hasTeam=false;
					hasJoinTeam=false;
					if (httpCode == 200) {
						// A non-zero result code is treated as "no teams": both teams are cleared
						// in ChatManager and the placeholder for the current tab is shown.
						if(teamsRequest.getResultCode()!=0){
							manager.setMyJoinedTeam(null);
							manager.setMyTeam(null);
							refreshTeam();
							if(curIndex==1){
								bg_image.setText(R.string.ept_mteam);
								bg_image.setVisibility(View.VISIBLE);
								bg_image.setCompoundDrawablesWithIntrinsicBounds(
										0, R.drawable.team_myteam_blank_tips, 0, 0);
								container.setVisibility(View.GONE);
							}else if(curIndex==0){
								bg_image.setText(R.string.ept_jteam);
								bg_image.setVisibility(View.VISIBLE);
								bg_image.setCompoundDrawablesWithIntrinsicBounds(
										0, R.drawable.team_myleader_blank_tips, 0, 0);
								container.setVisibility(View.GONE);
							}
						}else{
							List<Team> teams=teamsRequest.getTeams();
							// Each team is classified by creator. For example, with own uid "u1"
							// and teams [A by u1, B by u2], A goes to setMyTeam with hasTeam true,
							// and B goes to setMyJoinedTeam with hasJoinTeam true.
							for(Team team:teams){
								if(team.createUid.equals(application.getMe().uid)){
									application.getMessageService().getChatManager().setMyTeam(team);
									bg_image.setVisibility(View.GONE);
									hasTeam=true;
								}else{
									application.getMessageService().getChatManager().setMyJoinedTeam(team);
									bg_image.setVisibility(View.GONE);
									hasJoinTeam=true;
								}
							}
							// Clears any team that is missing from this reply, so a team left or
							// deleted since the last fetch is not kept in ChatManager.
							if(!hasTeam)
								manager.setMyTeam(null);
							if(!hasJoinTeam)
								manager.setMyJoinedTeam(null);
							// refreshTeam reloads the fields and button tags from ChatManager
							// first, so that refresh() updates the visible tab from the new state.
							refreshTeam();
							refresh();
						}
					}else if(httpCode==500){
						Toast.makeText(TeamActivity.this, R.string.network_error500, Toast.STYLE_WARNING).show();
					}else if(httpCode==80002){
						Toast.makeText(TeamActivity.this, R.string.network_error, Toast.STYLE_WARNING).show();
					}
						// Reset for every status, including ones that show no toast, so a failed
						// fetch never blocks the next refresh.
						gettingteam=false;
					break;
				case 2:// 创建团队：成功后重新获取团队
					if (httpCode == 200 && createTeamRequest.getResultCode() == 0) {
						// Goes through the refresh-button path, so the new team is fetched under
						// the same gettingteam guard.
						onClick(refresh);
					} else {
						Toast.makeText(TeamActivity.this, R.string.team_create_failed, Toast.STYLE_WARNING).show();
					}
					break;
				}
				
			}
		};
	}

	/**
	 * When container already holds an embedded activity, that activity refreshes itself if the
	 * team still exists, and otherwise the placeholder replaces it. When container is empty,
	 * setCurrentView builds the embedded activity. The casts assume the current local activity
	 * matches curIndex, as set up by setCurrentView.
	 */
	private void refresh(){
		if(container.getChildCount()>0){
			if(curIndex==1){
				if(hasTeam){
					// The embedded activity started in setCurrentView (its views' context is a DecorContext).
					MyteamActivity activity=(MyteamActivity) getLocalActivityManager().getCurrentActivity();
					activity.superRefresh();
					container.setVisibility(View.VISIBLE);
				}else{
					bg_image.setText(R.string.ept_mteam);
					bg_image.setVisibility(View.VISIBLE);
					bg_image.setCompoundDrawablesWithIntrinsicBounds(
							0, R.drawable.team_myteam_blank_tips, 0, 0);
					container.setVisibility(View.GONE);
				}
			}else if(curIndex==0){
				if(hasJoinTeam){
					MyJoinedTeamActivity activity=(MyJoinedTeamActivity) getLocalActivityManager().getCurrentActivity();
					activity.superRefresh();
					container.setVisibility(View.VISIBLE);
				}else{
					bg_image.setText(R.string.ept_jteam);
					bg_image.setVisibility(View.VISIBLE);
					bg_image.setCompoundDrawablesWithIntrinsicBounds(
							0, R.drawable.team_myleader_blank_tips, 0, 0);
					container.setVisibility(View.GONE);
				}
			}
		}else{
			setCurrentView(curIndex);
		}
	}
	/**
	 * 设置当前显示界面
	 * 
	 * @param id
	 *            视图ID
	 */
	private void setCurrentView(int id) {
		// The embedded activity is started under its class name, and its decor view replaces the
		// container's children. When the team is null, the container is only hidden and its old
		// children stay, which affects the child-count check in refresh().
		View subView = null;
		curIndex=id;
		switch (id) {
		case 0:
			if (myJoinedTeam != null) {
				container.setVisibility(View.VISIBLE);
				bg_image.setVisibility(View.GONE);
				Intent intent = new Intent(getApplicationContext(),
						MyJoinedTeamActivity.class);
				subView = getLocalActivityManager().startActivity(
						MyJoinedTeamActivity.class.getName(), intent)
						.getDecorView();
			} else{
				bg_image.setText(R.string.ept_jteam);
				bg_image.setVisibility(View.VISIBLE);
				bg_image.setCompoundDrawablesWithIntrinsicBounds(
						0, R.drawable.team_myleader_blank_tips, 0, 0);
				container.setVisibility(View.GONE);
			}
			break;
		case 1:
			if (myTeam != null) {
				container.setVisibility(View.VISIBLE);
				bg_image.setVisibility(View.GONE);
				Intent intent = new Intent(getApplicationContext(),
						MyteamActivity.class);
				subView = getLocalActivityManager().startActivity(
						MyteamActivity.class.getName(), intent)
						.getDecorView();
			} else{
				bg_image.setText(R.string.ept_mteam);
				bg_image.setVisibility(View.VISIBLE);
				bg_image.setCompoundDrawablesWithIntrinsicBounds(
						0, R.drawable.team_myteam_blank_tips, 0, 0);
				container.setVisibility(View.GONE);
			}
			break;
		}
		
		if (subView != null) {
			container.removeAllViews();
			container.addView(subView, new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
		}
		
	}

	
	/**
	 * The selected tab gets the selected background and app_title_bg_color text, and the other tab
	 * gets the normal background and white text. Padding is set again after the background because
	 * setting a background can apply the drawable's own padding.
	 */
	private void titleSelector(int position) {

		switch (position) {
		case 0:
			((Button) findViewById(R.id.my_jointeam))
					.setBackgroundResource(R.drawable.com_navbar_item_left_selected);
			((Button) findViewById(R.id.my_team))
					.setBackgroundResource(R.drawable.com_navbar_item_right_normal);
			((Button) findViewById(R.id.my_jointeam)).setTextColor(getResources()
					.getColor(R.color.app_title_bg_color));
			((Button) findViewById(R.id.my_team)).setTextColor(getResources()
					.getColor(R.color.white));

			((Button) findViewById(R.id.my_jointeam)).setPadding(10, 0, 10, 0);
			((Button) findViewById(R.id.my_team)).setPadding(10, 0, 10, 0);
			break;
		case 1:
			((Button) findViewById(R.id.my_jointeam))
					.setBackgroundResource(R.drawable.com_navbar_item_left_normal);
			((Button) findViewById(R.id.my_team))
					.setBackgroundResource(R.drawable.com_navbar_item_right_selected);
			((Button) findViewById(R.id.my_jointeam)).setTextColor(getResources()
					.getColor(R.color.white));
			((Button) findViewById(R.id.my_team)).setTextColor(getResources()
					.getColor(R.color.app_title_bg_color));
			((Button) findViewById(R.id.my_jointeam)).setPadding(10, 0, 10, 0);
			((Button) findViewById(R.id.my_team)).setPadding(10, 0, 10, 0);
			break;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Reloads the team state on every resume, so changes made to ChatManager while this screen
		// was paused show up in the tabs.
		refreshTeam();
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.lanrilix.android.TEAM_INVITE");
		filter.addAction("com.lanrilix.android.REFRESH_TEAM");
		registerReceiver(receiver, filter);
	}

	/**
	 * The tags are always Boolean, never null, after this runs; onClick unboxes them directly.
	 */
	private void refreshTeam(){
		myJoinedTeam=manager.getMyJoinedTeam();
		myTeam=manager.getMyTeam();
		if(myTeam==null){
			myTeamButton.setTag(false);
		}else{
			myTeamButton.setTag(true);
		}
		if(myJoinedTeam==null){
			joinedTeamButton.setTag(false);
		}else{
			joinedTeamButton.setTag(true);
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(receiver);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.my_jointeam:
			curIndex=0;
			titleSelector(0);
			// A true tag embeds the team's activity. Otherwise the container is emptied, so the
			// next refresh() finds no children and rebuilds the view through setCurrentView.
			if((Boolean)v.getTag()){
				setCurrentView(0);
			}else{
				bg_image.setText(R.string.ept_jteam);
				bg_image.setVisibility(View.VISIBLE);
				bg_image.setCompoundDrawablesWithIntrinsicBounds(
						0, R.drawable.team_myleader_blank_tips, 0, 0);
				container.removeAllViews();
				container.setVisibility(View.GONE);
			}
			break;
		case R.id.my_team:
			curIndex=1;
			titleSelector(1);
			if((Boolean)v.getTag()){
				setCurrentView(1);
			}else{
				bg_image.setText(R.string.ept_mteam);
				bg_image.setVisibility(View.VISIBLE);
				bg_image.setCompoundDrawablesWithIntrinsicBounds(
						0, R.drawable.team_myteam_blank_tips, 0, 0);
				container.removeAllViews();
				container.setVisibility(View.GONE);
			}
			break;
		case R.id.bg_image:// 空的“我的团队”提示处创建团队
			// Team creation is offered only on the own-team tab while the user has no team of
			// their own. A name that is empty after trimming sends nothing.
			if (curIndex == 1 && myTeam == null) {
				final EditText name = new EditText(this);
				name.setHint(R.string.team_create_hint);
				new android.app.AlertDialog.Builder(this).setTitle(R.string.team_create).setView(name)
						.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								if (name.getText().toString().trim().length() > 0) {
									createTeamRequest = new CreateTeamRequest(application.getMe().uid, name.getText().toString().trim());
									RequestManager.sendRequest(getApplicationContext(), createTeamRequest, requestHandler.obtainMessage(2));
								}
							}
						}).setNegativeButton(R.string.cancel, null).show();
			}
			break;
		case R.id.refash://刷新
			// While a fetch is already pending, a further tap only shows the refreshing toast.
			if(!gettingteam){
				gettingteam=true;
				teamsRequest=new GetAllTeamsRequest(application.getMe().uid,application.getMe().uid);
				RequestManager.sendRequest(getApplicationContext(), teamsRequest, requestHandler.obtainMessage(1));
				// The request is already sent; this only starts the spinner on the embedded
				// activity. If no embedded activity of the expected type is current, the cast or
				// the null access throws, and a toast is shown instead.
				if(curIndex==1){
				try{
				MyteamActivity activity=(MyteamActivity) getLocalActivityManager().getCurrentActivity();
				activity.rotateImage.setVisibility(View.VISIBLE);
				activity.rotateImage.startAnimation(AnimationUtils.loadAnimation(getApplicationContext(),
						R.anim.rotate));
				}catch(Exception e){
					Toast.makeText(this, R.string.not_team, Toast.STYLE_WARNING).show();
				}
				}else if(curIndex==0){
					try{
						MyJoinedTeamActivity activity=(MyJoinedTeamActivity) getLocalActivityManager().getCurrentActivity();
						activity.rotateImage.setVisibility(View.VISIBLE);
						activity.rotateImage.startAnimation(AnimationUtils.loadAnimation(getApplicationContext(),
								R.anim.rotate));
						}catch(Exception e){
							Toast.makeText(this, R.string.not_jointeam, Toast.STYLE_WARNING).show();
						}
				}
			}else{
				Toast.makeText(this, R.string.refreshing, Toast.STYLE_WARNING).show();
			}
			break;
			
			
		}
	}

	@Override
	public boolean onKeyDown(int keyCode,KeyEvent key){
		switch(keyCode){
		case KeyEvent.KEYCODE_BACK:
			long currentBackPressed = System.currentTimeMillis();
			// Example: with the first press at 10000 ms and lastBackPressed 0, the 10000 ms gap
			// shows the quit hint. A second press at 11000 ms gives a gap of 1000, which is not
			// above 1500, so the home screen is launched and this task is left running behind it.
			if (currentBackPressed - lastBackPressed > 1500) {
				android.widget.Toast.makeText(getApplicationContext(), R.string.quit,
						android.widget.Toast.LENGTH_SHORT).show();
			} else {
				Intent i = new Intent("android.intent.action.MAIN");
				i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				i.addCategory("android.intent.category.HOME");
				startActivity(i);
			}
			lastBackPressed = currentBackPressed;
			break;
		}
		return false;
	}

	class GroupInviteBrocastReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			intent.getAction();
		}

	}

	
}
