/*
 * Shows a team's information list and lets the board's owner delete entries. The list is fetched
 * with GetTeamInfoRequest each time the screen resumes or an ACTION_GET_TEAM_INFO broadcast
 * arrives, and requestHandler applies the result on message 1. When the intent extra "data" is
 * true, the create button is visible and a long press on an entry opens a confirm dialog. Its
 * confirm button sends DeleteTeamInfoRequest, and a successful delete (message 2) triggers a fresh
 * fetch.
 */
package com.lanrilix.android.businessexpert.activity.team;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;

import com.lanrilix.android.businessexpert.R;
import com.lanrilix.android.businessexpert.activity.BaseActivity;
import com.lanrilix.android.businessexpert.activity.MyApplication;
import com.lanrilix.android.businessexpert.entity.TeamInfo;
import com.lanrilix.android.businessexpert.ui.AlertDialog;
import com.lanrilix.android.businessexpert.ui.TeamInfoListAdapter;
import com.lanrilix.android.businessexpert.util.LogX;
import com.lanrilix.android.logic.database.dao.TeamInfoDao;
import com.lanrilix.android.logic.http.RequestManager;
import com.lanrilix.android.logic.http.impl.DeleteTeamInfoRequest;
import com.lanrilix.android.logic.http.impl.GetTeamInfoRequest;

/**
 * 团队信息墙
 * @ClassName: TeamInfoBoardAcitivty
 */
public class TeamInfoBoardAcitivty extends BaseActivity implements View.OnClickListener,
						AdapterView.OnItemClickListener ,AdapterView.OnItemLongClickListener{
	private static final String TAG = "TeamInfoBoardAcitivty";
	
	private Handler requestHandler;
	/**
	 * Action a broadcast must carry to make an open board reload its list; the receiver is
	 * registered for it in onCreate.
	 */
	public static final String ACTION_GET_TEAM_INFO ="com.lanrilix.android.GET_TEAM_INFO";
	//其他数据
	private MyApplication application;
	/**
	 * Replaced on every fetch; the handler reads whichever request this field holds when message 1
	 * arrives.
	 */
	private GetTeamInfoRequest request;
	private DeleteTeamInfoRequest deleteTeamInfoRequest;
	private TeamInfoListAdapter adapter;
	private ListView infoListView;
	private TeamInfoReceiver receiver;
	private TeamInfoDao dao;
	/**
	 * True when the board belongs to the caller (intent extra "data"); it decides whether the
	 * create button is visible and whether a long press offers deletion.
	 */
	private boolean mine = false;
	private String teamKing;
	private ImageView rotate;
	private View loadingView;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		application = (MyApplication) getApplication();
		setContentView(R.layout.activity_team_info);
		mine = getIntent().getBooleanExtra("data", false);
		teamKing = getIntent().getStringExtra("teamKing");
		Button create=(Button) findViewById(R.id.create_new_info);
		if(mine){
			create.setVisibility(View.VISIBLE);
		}else{
			create.setVisibility(View.INVISIBLE);
		}
		infoListView = (ListView) findViewById(R.id.team_info_list_view);
		adapter = new TeamInfoListAdapter(getApplicationContext());
		infoListView.setAdapter(adapter);
		infoListView.setOnItemLongClickListener(this);
		// Runs on the main thread, so it can touch views; message 1 carries a fetch result,
		// message 2 a delete result, and either one hides the loading view. loadingView is
		// assigned further down, but requests start only from onResume or the receiver, and both
		// run after onCreate finishes.
		requestHandler = new Handler() {
			public void handleMessage(Message msg) {
				loadingView.setVisibility(View.GONE);
				switch (msg.what) {
				//获取信息
				case 1:
					LogX.e(TAG, "当前的结果码是：" + request.getResultCode());
					// Result code 0 means success: the list is replaced rather than appended to,
					// and the empty-state background is hidden. Any other code empties the list
					// and shows the background.
					if (request.getResultCode() == 0) {
						adapter.getDataList().clear();
						adapter.addData(request.getInformations());
						adapter.notifyDataSetChanged();
						findViewById(R.id.bg_img).setVisibility(View.GONE);
					}else{
						findViewById(R.id.bg_img).setVisibility(View.VISIBLE);
						adapter.getDataList().clear();
						adapter.notifyDataSetChanged();
					}
					break;
				//删除信息
				case 2:
					if (deleteTeamInfoRequest.getResultCode() == 0) {
						showToastMessages(getString(R.string.delete_team_info_ok));
						// Reloads after a successful delete so the removed entry disappears from
						// the list.
						getTeamsIn();
					}else{
						showToastMessages(getString(R.string.delete_team_info_failed));
					}
					break;
				default:
					break;
				}
			};
		};
		loadingView=findViewById(R.id.loading);
		rotate = (ImageView) loadingView.findViewById(R.id.rotate);
		Animation rotatess = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.rotate);
		rotate.startAnimation(rotatess);
		receiver = new TeamInfoReceiver();
		// Paired with unregisterReceiver in onDestroy; dropping the register would make that
		// unregister throw, and dropping the unregister would leak the receiver.
		registerReceiver(receiver, new IntentFilter(ACTION_GET_TEAM_INFO));
	}
	
	private void getTeamsIn() {
		// Uses the signed-in user's uid and the teamKing extra; the reply reaches requestHandler
		// as message 1.
		request = new GetTeamInfoRequest(application.getMe().uid,teamKing,"0");
		RequestManager.sendRequest(getApplicationContext(), request,
				requestHandler.obtainMessage(1));
	}
	
	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.create_new_info:
			Intent intent = new Intent(getApplicationContext(), CreateTeamInfoActivity.class);
			startActivity(intent);
			break;
		default:
			break;
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(receiver);
	}
	
	public class TeamInfoReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			getTeamsIn();
		}
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view,
			int position, long id) {
		if(mine)
		   showDeletDialog(position);
		// Returns false, so this listener does not consume the long press.
		return false;
	}
	
	private void showDeletDialog(int selectedIndex) {
		// Held in a final local so the confirm listener deletes the entry that was pressed,
		// identified by its noticeId.
		final TeamInfo info = (TeamInfo) adapter.getItem(selectedIndex);
		AlertDialog myAlertDialog = new AlertDialog(this);
		myAlertDialog.setTitle(R.string.delete_title);
		myAlertDialog.setMessage(R.string.delete_team_info_message);
		myAlertDialog.setPositiveButton(getString(R.string.confirm),new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						myAlertDialog.dismiss();
						deleteTeamInfoRequest=new DeleteTeamInfoRequest(application.getMe().uid,info.noticeId);
						RequestManager.sendRequest(getApplicationContext(), deleteTeamInfoRequest,
								requestHandler.obtainMessage(2));
					}
				});
		myAlertDialog.setNegativeButton(getString(R.string.cancel), new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						myAlertDialog.dismiss();
					}
				});
	}
	
	@Override
	protected void onResume() {
		// Fetching here reloads the list on first display and again whenever the screen comes back
		// to the front, such as after CreateTeamInfoActivity closes.
		getTeamsIn();
		super.onResume();
	}
}
