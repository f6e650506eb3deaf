/*
 * Shows one team: a leader slot with avatar and name, the team name, its POI count, its member
 * count and a grid of the other members. onCreate builds a Handler whose message codes match three
 * requests sent through RequestManager: 1 for the POI count, 2 for a member refresh and 3 for the
 * first load of the user's own team members. Replies update the chat manager's cached team lists
 * and then the views. If cached members already exist, init runs on a worker thread at once;
 * otherwise it runs only after the code 3 reply. The refashingMembers flag allows only one member
 * refresh at a time, and changeRefashBackgrount starts and stops the spinner around each refresh.
 */
package com.lanrilix.android.businessexpert.activity.team;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.lanrilix.android.businessexpert.R;
import com.lanrilix.android.businessexpert.activity.BaseActivity;
import com.lanrilix.android.businessexpert.activity.MyApplication;
import com.lanrilix.android.businessexpert.activity.im.MemberChoseActivity;
import com.lanrilix.android.businessexpert.entity.Team;
import com.lanrilix.android.businessexpert.entity.UserInfo;
import com.lanrilix.android.businessexpert.ui.MemberListAdapter;
import com.lanrilix.android.logic.http.RequestManager;
import com.lanrilix.android.logic.http.impl.GetTeamMembersRequest;
import com.lanrilix.android.logic.http.impl.GetTeamPOICounts;

import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

public class MyteamActivity extends BaseActivity implements View.OnClickListener,
		AdapterView.OnItemClickListener {

	private Button addBtn;
	private GridView memberGridView;
	private ImageView kingBtn;
	private TextView kingName, teamName, poiCounts, memberCounts, pTitle,
			bg_img;
	private MemberListAdapter adapter;
	/**
	 * Grid position of the last tapped member; it is only read inside onItemClick.
	 */
	private int selectedIndex;
	private LinearLayout sendMessageBtn;
	private MyApplication application;
	private Team currTeam;
	/**
	 * The member whose uid equals currNumberId; he is shown in the leader slot instead of the
	 * grid.
	 */
	private UserInfo King;
	/**
	 * Uid kept out of the grid: the "memberId" extra in type mode, otherwise the signed-in user's
	 * uid.
	 */
	private String currNumberId;
	private List<UserInfo> myUserInfo;
	/**
	 * Copy of the "type" intent extra; when true the member list comes from the "data" extra and
	 * not from the chat manager.
	 */
	private boolean type = false;
	/**
	 * refashingMembers is true from refashTeamContent until the code 2 reply is handled;
	 * superRefresh and the receiver check it before sending another member request.
	 */
	public boolean secondFlag,refashingMembers = false;
	private Handler requestHandler;
	private GetTeamPOICounts getPOI;
	/**
	 * Kept as a field so the handler can read the result after RequestManager replies; codes 2 and
	 * 3 both read it, so each new request replaces the earlier one.
	 */
	private GetTeamMembersRequest teamMembersRequest;
	private TeammemberReceiver receiver;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Created before init can run, because non-type mode registers this receiver.
		receiver = new TeammemberReceiver();
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		height = dm.heightPixels;
		width = dm.widthPixels;
		setContentView(R.layout.activity_team_my_team);
		initView();
		// Captured once; onClick checks it before opening the team info, chat and report screens.
		mteam = application.getMessageService().getChatManager().getMyTeam();
		requestHandler = new Handler() {

			@Override
			public void handleMessage(final Message msg) {
				// A missing "httpCode" reads as 0 and is treated as a failed request.
				int httpCode = msg.getData().getInt("httpCode");
				switch (msg.what) {
				case 1:// 团队POI数量
					if (httpCode == 200) {
						// Only result code 0 updates the count; other codes leave the text as it
						// is and show no toast.
						if (getPOI.getResultCode() == 0) {
							if (getPOI.getPoiCounts() != null) {
								poiCounts.setText(getPOI.getPoiCounts());
							} else {
								poiCounts.setText("0");
							}
						}
					} else {
						Toast.makeText(MyteamActivity.this,
								R.string.network_error, Toast.LENGTH_SHORT)
								.show();
					}
					break;
				case 2:
					if (httpCode == 200) {
						// obj holds the team uid set in refashTeamContent, so the cached "my team"
						// list is replaced only when the reply is for that team; the current-team
						// list is replaced either way.
						String currTeamId = (String) msg.obj;
						if (teamMembersRequest.getResultCode() == 0) {
							List<UserInfo> members = teamMembersRequest
									.getUsers();
							Team myTeam = application.getMessageService()
									.getChatManager().getMyTeam();
							if (myTeam.uid.equals(currTeamId)) {
								application.getMessageService().getChatManager()
										.setMyTeamMembers(members);
							}
							application.getMessageService().getChatManager()
									.setCurrTeamMembers(members);
							filterTeamData(members);
						}
					}
					// Runs whatever the outcome, so a failed or rejected request still stops the
					// spinner and allows the next refresh.
					changeRefashBackgrount(2);
					refashingMembers=false;
					break;
				case 3:// 获取我的团队成员后初始化
					if (httpCode == 200) {
						if (teamMembersRequest.getResultCode() == 0) {
							List<UserInfo> members = teamMembersRequest
									.getUsers();
							application.getMessageService().getChatManager()
									.setMyTeamMembers(members);
							// init runs off the UI thread and posts its text updates through
							// runOnUiThread.
							new Thread(new Runnable() {

								@Override
								public void run() {
									init();
									// An explicit "team" extra wins; without it the chat manager's
									// current team is used.
									Team tempTeam = (Team) getIntent()
											.getSerializableExtra("team");
									if (tempTeam == null) {
										currTeam = application
												.getMessageService()
												.getChatManager().getCurrTeam();
									} else {
										currTeam = tempTeam;
									}
								}
							}).start();
						}
					}
					break;
				default:
					break;
				}
			}

		};
		List<UserInfo> tempuser = application.getMessageService()
				.getChatManager().getMyTeamMembers();
		// With a non-empty cache the screen fills at once; otherwise the members are fetched and
		// init waits for handler code 3.
		if (tempuser != null && tempuser.size() > 0) {
			new Thread(new Runnable() {

				@Override
				public void run() {
					init();
					Team tempTeam = (Team) getIntent().getSerializableExtra(
							"team");
					if (tempTeam == null) {
						currTeam = application.getMessageService()
								.getChatManager().getCurrTeam();
					} else {
						currTeam = tempTeam;
					}
				}
			}).start();
		} else {
			getMyTeamMembers();
		}
		// The title1 header appears only in type mode.
		if (getIntent().getBooleanExtra("type", false)) {
			findViewById(R.id.title1).setVisibility(View.VISIBLE);
		} else {
			findViewById(R.id.title1).setVisibility(View.GONE);
		}
		// The POI count is requested on every creation, whichever member path was taken.
		getTeamPOICounts();
		// When hosted by TeamActivity, its refresh button is borrowed so it can be disabled during
		// a refresh; standalone it stays null, and changeRefashBackgrount checks for that.
		if (((TeamActivity) getParent()) != null) {
			refashBtn = ((TeamActivity) getParent()).refresh;
		}
		// The spinner stays hidden until a refresh starts.
		rotateImage = (ImageView) findViewById(R.id.rotate);
		rotateImage.setVisibility(View.GONE);
	}

	/**
	 * Also assigns application, so it must run before any code in onCreate that reaches the chat
	 * manager.
	 */
	private void initView() {
		sendMessageBtn = (LinearLayout) findViewById(R.id.team_more);
		addBtn = (Button) findViewById(R.id.add);
		addBtn.setOnClickListener(this);
		pTitle = (TextView) findViewById(R.id.title);
		application = (MyApplication) getApplication();
		memberGridView = (GridView) findViewById(R.id.member_grid_view);
		memberGridView.setOnItemClickListener(this);
		adapter = new MemberListAdapter(getApplicationContext());
		memberGridView.setAdapter(adapter);
		kingName = (TextView) findViewById(R.id.king_name);
		teamName = (TextView) findViewById(R.id.team_name);
		poiCounts = (TextView) findViewById(R.id.team_poi_counts);
		memberCounts = (TextView) findViewById(R.id.team_member_counts);
		kingBtn = (ImageView) findViewById(R.id.king);
		kingBtn.setOnClickListener(this);
		bg_img = (TextView) findViewById(R.id.bg_img);
		bg_img.setVisibility(View.GONE);
	}

	/**
	 * Resolves currTeam from the "team" extra; otherwise it resets the chat manager's current team
	 * to the user's own team. It then requests the POI count with the user, team and creator uids,
	 * and the reply arrives as handler code 1.
	 */
	private void getTeamPOICounts() {
		Team tempTeam = (Team) getIntent().getSerializableExtra("team");
		if (tempTeam == null) {
			application.getMessageService().getChatManager()
					.setCurrTeam(application.getMessageService().getChatManager().getMyTeam());
			currTeam = application.getMessageService().getChatManager()
					.getCurrTeam();
		} else {
			currTeam = tempTeam;
		}
		getPOI = new GetTeamPOICounts(application.getMe().uid, currTeam.uid,
				currTeam.createUid);
		RequestManager.sendRequest(getApplicationContext(), getPOI,
				requestHandler.obtainMessage(1));
	}

	/**
	 * 刷新队组相关信息
	 */
	private void refashTeamContent() {
		refashingMembers=true;
		getTeamPOICounts();
		// 获取当前团队
		Team tempTeam = (Team) getIntent().getSerializableExtra("team");
		if (tempTeam == null) {
			application.getMessageService().getChatManager()
					.setCurrTeam(application.getMessageService().getChatManager().getMyTeam());
			currTeam = application.getMessageService().getChatManager()
					.getCurrTeam();
		} else {
			currTeam = tempTeam;
		}
		// Errors from setting the team name are ignored so the member request below is still sent.
		try {
			teamName.setText(currTeam.name);
		} catch (Exception e) {
		}
		// 调用网络刷新
		teamMembersRequest = new GetTeamMembersRequest(application.getMe().uid,
				currTeam.uid);
		// The team uid travels in obj so the code 2 handler can tell whether the reply belongs to
		// the user's own team.
		Message message = requestHandler.obtainMessage(2);
		message.obj = currTeam.uid;
		RequestManager.sendRequest(getApplicationContext(), teamMembersRequest,
				message);
	}

	/**
	 * Loads the avatar into kingBtn with Universal Image Loader, using the disk cache only and
	 * RGB_565, which takes two bytes per pixel. RoundedBitmapDisplayer(100) rounds the corners,
	 * and the default drawable is shown while loading, for an empty URL and on failure. A null
	 * info does nothing and keeps the previous image.
	 */
	private void getBitMap(final UserInfo info) {
		if (info!=null) {
			DisplayImageOptions options = new DisplayImageOptions.Builder()
					.showImageOnLoading(R.drawable.team_avatar_default)
					.showImageForEmptyUri(R.drawable.team_avatar_default)
					.showImageOnFail(R.drawable.team_avatar_default)
					.cacheInMemory(false).cacheOnDisk(true)
					.considerExifParams(true)
					.bitmapConfig(Bitmap.Config.RGB_565)
					.displayer(new RoundedBitmapDisplayer(100))
					.build();
			ImageLoader.getInstance()
					.displayImage(info.headIconUrl, kingBtn, options, null, null);
		}
	}

	/**
	 * Reads the image over the network on the calling thread, so it can't run on the main thread;
	 * it returns null for an empty URL, for any exception and for OutOfMemoryError.
	 */
	protected Bitmap loadImageFromUrl(String imageUrl) {
		Bitmap bitmap = null;
		if (TextUtils.isEmpty(imageUrl)) {
			return bitmap;
		} else {
			BitmapFactory.Options opts = new BitmapFactory.Options();
			opts.inSampleSize = 4;
			try {
				URL url = new URL(imageUrl);
				InputStream is = url.openStream();
				bitmap = BitmapFactory.decodeStream(is);
				is.close();
			} catch (Exception e) {
				bitmap = null;
			} catch (OutOfMemoryError e) {
				e.printStackTrace();
				bitmap = null;
			}
			return bitmap;
		}
	}

	/**
	 * Both callers run this on a worker thread. In type mode the member list comes from the
	 * intent, and a user who did not create the team loses the send-message and add buttons and
	 * gets title t2 instead of t1. In other mode it registers for the refresh broadcast and calls
	 * refresh.
	 */
	private void init() {
		type = getIntent().getBooleanExtra("type", false);
		if (type) {
			myUserInfo = (List<UserInfo>) getIntent().getSerializableExtra(
					"data");
			currNumberId = getIntent().getStringExtra("memberId");
			currTeam = application.getMessageService().getChatManager()
					.getCurrTeam();
			if (!currTeam.createUid.equals(application.getMe().uid)) {
				sendMessageBtn.setVisibility(View.GONE);
				addBtn.setVisibility(View.GONE);
				runOnUiThread(new Runnable() {
					public void run() {
						pTitle.setText(R.string.t2);
					}
				});
			} else {
				sendMessageBtn.setVisibility(View.VISIBLE);
				addBtn.setVisibility(View.VISIBLE);
				runOnUiThread(new Runnable() {
					public void run() {
						pTitle.setText(R.string.t1);
					}
				});
			}
			if (myUserInfo != null) {
				// Splits the list: for example, with members A, B and C and memberId B, King
				// becomes B and the grid shows A and C.
				List<UserInfo> temp = new ArrayList<UserInfo>();
				for (int i = 0; i < myUserInfo.size(); i++) {
					if (!myUserInfo.get(i).uid.equals(currNumberId)) {
						temp.add(myUserInfo.get(i));
					} else {
						King = myUserInfo.get(i);
					}
				}
				getBitMap(King);
				runOnUiThread(new Runnable() {
					public void run() {
						kingName.setText(King.name);
						teamName.setText(currTeam.name);
						// The count excludes the leader, so a team count of 5 displays 4.
						memberCounts.setText((Integer.valueOf(currTeam.count)-1)
								+ "");
						adapter.setDataList(temp);
						adapter.notifyDataSetChanged();
						if (adapter.getDataList().size() > 0) {
							bg_img.setVisibility(View.GONE);
						} else {
							bg_img.setVisibility(View.VISIBLE);
						}
					}
				});
				// Notifies the grid once more about one second after the list is set, posted back
				// to the UI thread.
				new Thread(new Runnable() {

					@Override
					public void run() {
						try {
							Thread.sleep(1000);
							runOnUiThread(new Runnable() {
								public void run() {
									adapter.notifyDataSetChanged();
								}
							});
						} catch (final InterruptedException e) {
							e.printStackTrace();
						}
					}
				}).start();
			}
		} else {
			currNumberId = application.getMe().uid;
			IntentFilter filter = new IntentFilter(
					"com.lanrilix.android.REFRESH_TEAM_MEMBER");
			registerReceiver(receiver, filter);
			// Records the registration so onDestroy unregisters only a receiver that was
			// registered.
			reg=true;
			refresh();
		}
	}

	private boolean reg=false;
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (reg) {
			unregisterReceiver(receiver);
		}
	}

	/**
	 * Points the chat manager's current team and current members at the user's own team, then uses
	 * the same split as init with the signed-in user's uid. The user fills the leader slot and
	 * everyone else fills the grid. Nothing changes when the cached member list is null.
	 */
	private void refresh() {
		application.getMessageService().getChatManager()
				.setCurrTeam(application.getMessageService().getChatManager().getMyTeam());
		application.getMessageService().getChatManager()
				.setCurrTeamMembers(application.getMessageService().getChatManager().getMyTeamMembers());
		List<UserInfo> tmember = application.getMessageService()
				.getChatManager().getMyTeamMembers();
		if (tmember != null) {
			List<UserInfo> temp = new ArrayList<UserInfo>();
			for (int i = 0; i < tmember.size(); i++) {
				if (!tmember.get(i).uid.equals(currNumberId)) {
					temp.add(tmember.get(i));
				} else {
					King = tmember.get(i);
				}
			}
			getBitMap(King);
			runOnUiThread(new Runnable() {
				public void run() {
					kingName.setText(King.name);
					teamName.setText(currTeam.name);
					memberCounts.setText((Integer.valueOf(currTeam.count)-1)
							+ "");
					adapter.setDataList(temp);
					adapter.notifyDataSetChanged();
					if (adapter.getDataList().size() > 0) {
						bg_img.setVisibility(View.GONE);
					} else {
						bg_img.setVisibility(View.VISIBLE);
					}
				}
			});
			new Thread(new Runnable() {

				@Override
				public void run() {
					try {
						Thread.sleep(1000);
						runOnUiThread(new Runnable() {
							public void run() {
								adapter.notifyDataSetChanged();
							}
						});
					} catch (final InterruptedException e) {
						e.printStackTrace();
					}
				}
			}).start();
		}
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.refash:
			superRefresh();
			break;
		// The current team is passed as "data" to the member picker.
		case R.id.add:// 邀请成员：MemberChoseActivity 选人后发出 IM 类型 5
			Intent invite = new Intent(getApplicationContext(), MemberChoseActivity.class);
			invite.putExtra("data", currTeam);
			startActivity(invite);
			break;
		case R.id.team_info:
			// The next three cases need the team captured in onCreate; without it they only show
			// team_error2.
			if (mteam != null) {
				Intent info = new Intent(getApplicationContext(),
						TeamInfoBoardAcitivty.class);
				// Marks the board with true and passes the team creator's uid as "teamKing".
				info.putExtra("data", true);
				info.putExtra("teamKing",application.getMessageService()
						.getChatManager().getMyTeam().createUid);
				startActivity(info);
			} else {
				Toast.makeText(this, getString(R.string.team_error2),
						Toast.LENGTH_SHORT).show();
			}
			break;
		case R.id.chat:
			if (mteam != null) {
				Intent chat = new Intent(getApplicationContext(),
						TeamChatActivity.class);
				chat.putExtra("team", application.getMessageService()
						.getChatManager().getMyTeam());
				startActivity(chat);
			} else {
				Toast.makeText(this, getString(R.string.team_error2),
						Toast.LENGTH_LONG).show();
			}
			break;
		case R.id.teamPersonOrder:
			if (mteam != null) {
				Intent teamReportIntent = new Intent(getApplicationContext(),
						TeamReportFormActivity.class);
				teamReportIntent.putExtra("teamId", mteam.uid);
				startActivity(teamReportIntent);
			} else {
				Toast.makeText(this, getString(R.string.team_error2),
						Toast.LENGTH_SHORT).show();
			}
			break;
		}
	}

	/**
	 * Starts a refresh only when none is pending; otherwise it just tells the user one is already
	 * running.
	 */
	public void superRefresh() {
		if (!refashingMembers) {
			changeRefashBackgrount(1);
			refashTeamContent();
		} else {
			Toast.makeText(MyteamActivity.this, R.string.refreshing,
					Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Index 1 shows the spinner and disables the parent's refresh button; index 2 reverses that
	 * and shows refresh_end only when that button exists. Other values do nothing.
	 */
	private void changeRefashBackgrount(int index) {
		switch (index) {
		case 1:
			rotateImage.setVisibility(View.VISIBLE);
			rotateImage.startAnimation(AnimationUtils.loadAnimation(
					getApplicationContext(), R.anim.rotate));
			if (refashBtn != null) {
				refashBtn.setClickable(false);
			}
			break;
		case 2:
			rotateImage.setVisibility(View.GONE);
			rotateImage.clearAnimation();
			if (refashBtn != null) {
				refashBtn.setClickable(true);
				Toast.makeText(this, R.string.refresh_end, Toast.LENGTH_SHORT)
						.show();
			}
			break;
		}

	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		selectedIndex = position;
		int[] location = new int[2];
		view.getLocationInWindow(location);
		final UserInfo teamUsers = (UserInfo) adapter.getItem(selectedIndex);
		// Taps before currTeam is set are ignored.
		if (currTeam != null) {
			Team tempTeam = (Team) getIntent().getSerializableExtra("team");
			if (tempTeam == null) {
				application.getMessageService().getChatManager()
						.setCurrTeam(application.getMessageService().getChatManager().getMyTeam());
			}
			// The team creator's tile opens nothing; any other member opens his home screen.
			if (!teamUsers.uid.equals(currTeam.createUid) && teamUsers != null) {
				Intent intent = new Intent(getApplicationContext(),
						TeamUserHomeActivity.class);
				intent.putExtra("userInfo", teamUsers);
				startActivity(intent);
			}
		}
	}

	private Button refashBtn = null;

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			// Standalone, back finishes with RESULT_OK; inside a parent nothing is done here.
			if (getParent() == null) {
				setResult(RESULT_OK);
				this.finish();
			}
			break;

		}
		// Returns false for every key, so no key event is reported as consumed.
		return false;
	}

	/**
	 * Closes with RESULT_OK whether or not a parent is present.
	 */
	@Override
	public void onBack(View v) {
		setResult(RESULT_OK);
		this.finish();
	}

	/**
	 * Runs on the UI thread from handler code 2 and sets the leader name and avatar directly. The
	 * count comes from the reply size, so 5 members show 4. A null list leaves every view
	 * unchanged.
	 */
	private void filterTeamData(List<UserInfo> data) {
		if (data != null) {
			List<UserInfo> temp = new ArrayList<UserInfo>();
			for (int i = 0; i < data.size(); i++) {
				if (!data.get(i).uid.equals(currNumberId)) {
					temp.add(data.get(i));
				} else {
					kingName.setText(data.get(i).name);
					getBitMap(data.get(i));
				}
			}
			memberCounts.setText((data.size() - 1) + "");
			adapter.setDataList(temp);
			adapter.notifyDataSetChanged();
			if (adapter.getDataList().size() > 0) {
				bg_img.setVisibility(View.GONE);
			} else {
				bg_img.setVisibility(View.VISIBLE);
			}
		}
	}

	protected ImageView rotateImage;
	private Team mteam;

	/**
	 * Needs the chat manager's own team to exist; the reply, handler code 3, stores the members
	 * and then runs init.
	 */
	private void getMyTeamMembers() {
		teamMembersRequest = new GetTeamMembersRequest(application.getMe().uid,
				application.getMessageService().getChatManager().getMyTeam().uid);
		RequestManager.sendRequest(getApplicationContext(),
				teamMembersRequest, requestHandler.obtainMessage(3));
	}

	/**
	 * Registered only in non-type mode, and it uses the same pending-refresh check as
	 * superRefresh.
	 */
	public class TeammemberReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			final String action = intent.getAction();
			if ("com.lanrilix.android.REFRESH_TEAM_MEMBER".equals(action)) {
				if (refashingMembers==false){
				changeRefashBackgrount(1);
				refashTeamContent();
				}else{
					 Toast.makeText(MyteamActivity.this,
					 R.string.refreshing, Toast.LENGTH_SHORT).show();
				}
			}
		}
		}
	/**
	 * Screen size in pixels, recorded in onCreate.
	 */
	int height,width;

}
