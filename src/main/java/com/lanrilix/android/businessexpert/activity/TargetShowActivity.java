/*
 * Shows the performance targets of one member or team, loaded with a request whose reply comes
 * back as message 1 on requestHandler. When the caller allows editing (canSet true and checkTarget
 * false), a tap opens the modify screen, a long press confirms and sends a delete whose reply is
 * message 2, and the create button opens the create screen. targetInfos is the list the adapter
 * shows, so the handler changes it in place and then notifies the adapter. The getTargeting and
 * deletingTarget flags stop a second load or delete while one is pending. Leaving the screen
 * returns currentMonthTarget to the caller.
 */
package com.lanrilix.android.businessexpert.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;

import com.lanrilix.android.businessexpert.R;
import com.lanrilix.android.businessexpert.entity.TargetInfo;
import com.lanrilix.android.businessexpert.ui.AlertDialog;
import com.lanrilix.android.businessexpert.ui.MyListView;
import com.lanrilix.android.businessexpert.ui.TargetListAdapter;
import com.lanrilix.android.logic.http.RequestManager;
import com.lanrilix.android.logic.http.impl.DeleteTargetRequest;
import com.lanrilix.android.logic.http.impl.GetAllTargetRequest;

import java.util.ArrayList;
import java.util.List;

public class TargetShowActivity extends BaseActivity implements
		MyListView.OnRefreshListener, AbsListView.OnScrollListener,
		AdapterView.OnItemClickListener, View.OnClickListener,
		AdapterView.OnItemLongClickListener {

	/**
	 * Created once in initView and handed to the adapter, so clear/addAll on this same instance
	 * followed by notifyDataSetChanged is what updates the rows.
	 */
	private List<TargetInfo> targetInfos;

	private TargetListAdapter adapter;

	private MyListView targetListView;

	private GetAllTargetRequest getAllTargetRequest;

	private DeleteTargetRequest deleteTargetRequest;

	private Handler requestHandler;

	private String memberId;

	private String teamId;

	private boolean canSet;

	// 是否是查看自己业绩目标
	private boolean checkTarget;

	private ImageView loading;

	/**
	 * Stays null until a load reply arrives; it is set to "0" when the server answers with a
	 * non-zero result code, and it is returned to the caller on back.
	 */
	private String currentMonthTarget;

	private View loadingView;

	private MyApplication application;

	// true:目标获取中
	private boolean getTargeting = false;
	
	/**
	 * True from sendDeleteRequest until its reply is handled; while set, confirming another delete
	 * shows a toast instead of sending a request.
	 */
	private boolean deletingTarget = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_target_show);
		application = (MyApplication) getApplication();
		initView();
	}

	private void initView() {
		loadingView = findViewById(R.id.loading);
		loading = (ImageView) loadingView.findViewById(R.id.loading_ani);
		loading.startAnimation(AnimationUtils.loadAnimation(
				getApplicationContext(), R.drawable.rotate));

		memberId = getIntent().getStringExtra("memberId");

		teamId = getIntent().getStringExtra("teamId");

		canSet = getIntent().getBooleanExtra("canSet", false);

		checkTarget = getIntent().getBooleanExtra("checkTarget", false);

		targetListView = (MyListView) findViewById(R.id.target_list_view);
		targetListView.setOnScrollListener(this);
		targetListView.setonRefreshListener(this);
		// Tap and long-press handlers are attached only in edit mode, so read-only viewers can
		// neither open the modify screen nor delete.
		if (!checkTarget && canSet) {
			targetListView.setOnItemClickListener(this);
			targetListView.setOnItemLongClickListener(this);
		}
		requestHandler = new Handler() {

			@Override
			public void handleMessage(Message msg) {
				// 80002 is handled here with the same general network-error toast used for
				// connection failures.
				int httpCode = msg.getData().getInt("httpCode");
				// state 2: the list is refreshing
				if (targetListView.getState() == 2) {
					targetListView.onRefreshComplete();
				}
				switch (msg.what) {
				case 1:
					loading.setVisibility(View.GONE);
					loading.clearAnimation();

					// The old rows are dropped before the status is checked, so a failed load
					// leaves the list empty with the background image shown.
					targetInfos.clear();
					adapter.notifyDataSetChanged();
					if (httpCode == 200) {
						int resultCode = getAllTargetRequest.getResultCode();
						if (resultCode == 0) {
							List<TargetInfo> dataList = getAllTargetRequest
									.getTargetInfos();
							if (dataList != null && dataList.size() > 0) {
								targetInfos.addAll(dataList);
								adapter.notifyDataSetChanged();
							}
							currentMonthTarget = getAllTargetRequest
									.getCurrentMonthTarget();
							findViewById(R.id.bg_img)
									.setVisibility(View.GONE);
						} else {
							findViewById(R.id.bg_img)
									.setVisibility(View.VISIBLE);
							// A non-zero result is shown as no targets for this month.
							currentMonthTarget = "0";
						}
					} else if (httpCode == 500) {
						findViewById(R.id.bg_img).setVisibility(View.VISIBLE);
						showToastMessages(getString(R.string.network_error500));
					} else if (httpCode == 80002) {
						findViewById(R.id.bg_img).setVisibility(View.VISIBLE);
						showToastMessages(getString(R.string.network_error));
					}

					// Reset for every reply, including status codes other than 200, 500 and 80002,
					// which leave an empty list without a toast.
					getTargeting = false;
					break;
				case 2:
					if (httpCode == 200) {
						int resultCode = deleteTargetRequest.getResultCode();
						if (resultCode == 0) {
							showToastMessages(getString(R.string.del_order_ok));
							// After a successful delete the whole list is reloaded rather than
							// removing the row locally.
							targetListView.onRefresh();
						} else {
							showToastMessages(getString(R.string.del_order_bad));
						}
					} else if (httpCode == 500) {
						showToastMessages(getString(R.string.network_error500));
					} else if (httpCode == 80002) {
						showToastMessages(getString(R.string.network_error));
					}
					
					deletingTarget = false;
					break;

				default:
					break;
				}
			}
		};

		// The background image starts hidden and is shown only after a failed load.
		findViewById(R.id.bg_img).setVisibility(View.GONE);
		targetInfos = new ArrayList<TargetInfo>();
		// The adapter's third argument is true only in the same edit mode that attaches the click
		// handlers.
		if (!checkTarget && canSet) {
			adapter = new TargetListAdapter(getApplicationContext(),
					targetInfos, true);
		} else {
			adapter = new TargetListAdapter(getApplicationContext(),
					targetInfos, false);
		}
		targetListView.setAdapter(adapter);
		sendGetAllTarget();
		if (canSet) {
			findViewById(R.id.taget_create).setVisibility(View.VISIBLE);
		} else {
			findViewById(R.id.taget_create).setVisibility(View.INVISIBLE);
		}
	}

	private void sendGetAllTarget() {
		getTargeting = true;
		// A null or empty team id is replaced with "0", and the field keeps it, so the create
		// screen also receives "0".
		if (TextUtils.isEmpty(teamId)) {
			teamId = "0";
		}
		getAllTargetRequest = new GetAllTargetRequest(application.getMe().uid,
				memberId, teamId);
		RequestManager.sendRequest(getApplicationContext(),
				getAllTargetRequest, requestHandler.obtainMessage(1));
	}

	private void sendDeleteRequest(String targetId) {
		deletingTarget = true;
		deleteTargetRequest = new DeleteTargetRequest(application.getMe().uid,
				targetId);
		RequestManager.sendRequest(getApplicationContext(),
				deleteTargetRequest, requestHandler.obtainMessage(2));
	}

	@Override
	public void onStartRefreshing() {
		// A pull-to-refresh while a load is pending sends nothing.
		if (!getTargeting) {
			sendGetAllTarget();
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Intent modIntent = new Intent(getApplicationContext(),
				TargetModifyActivity.class);
		// List positions are one higher than targetInfos indexes, so position 1 maps to index 0.
		modIntent.putExtra("targetInfo", targetInfos.get(position - 1));
		// Request code 1 marks the modify screen and 2 the create screen; onActivityResult reloads
		// for either.
		startActivityForResult(modIntent, 1);
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view,
			int position, long id) {
		// Copied into a final local so the confirm listener can read the position after the dialog
		// closes.
		final int selected = position;
		final AlertDialog myAlertDialog = new AlertDialog(this);
		myAlertDialog.setMessage(R.string.del_target);
		myAlertDialog.setPositiveButton(getString(R.string.confirm),
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						myAlertDialog.dismiss();
						if (!deletingTarget) {
							sendDeleteRequest(targetInfos.get(selected - 1).TargetID);		
						}else {
							showToastMessages(getString(R.string.cmt));
						}
					}
				});

		myAlertDialog.setNegativeButton(getString(R.string.cancel),

		new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				myAlertDialog.dismiss();
			}
		});
		// 长按已处理：不再触发点击（修改界面）
		return true;
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		targetListView.setFirstItemIndex(firstVisibleItem);
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.taget_create:

			Intent createIntent = new Intent(getApplicationContext(),
					TargetCreateAvtivity.class);
			createIntent.putExtra("memberId", memberId);
			createIntent.putExtra("teamId", teamId);
			startActivityForResult(createIntent, 2);
			break;

		default:
			break;
		}
	}

	/**
	 * Copies only TargetAmount into the first entry with the same TargetID; with no match the list
	 * is unchanged but the adapter is still notified.
	 */
	private void updateData(TargetInfo data) {
		for (int i = 0; i < targetInfos.size(); i++) {
			if (targetInfos.get(i).TargetID.equals(data.TargetID)) {
				targetInfos.get(i).TargetAmount = data.TargetAmount;
				break;
			}
		}
		adapter.notifyDataSetChanged();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only RESULT_OK triggers a reload; a cancelled modify or create leaves the list as it is.
		switch (resultCode) {
		case RESULT_OK:
			switch (requestCode) {
			case 1:
				targetListView.onRefresh();
				break;
			case 2:
				targetListView.onRefresh();
				break;
			}
			break;

		default:
			break;
		}
	}

	@Override
	public void onBack(View v) {
		// The title-bar back and the hardware back key both end the screen with RESULT_OK and the
		// current month target.
		Intent intent = new Intent();
		intent.putExtra("currentMonthTarget", currentMonthTarget);
		setResult(RESULT_OK, intent);
		finish();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			Intent intent = new Intent();
			intent.putExtra("currentMonthTarget", currentMonthTarget);
			setResult(RESULT_OK, intent);
			finish();
			return true;
		default:
			// Keys other than back are also reported as handled and are not passed to super.
			return true;
		}
	}
}
