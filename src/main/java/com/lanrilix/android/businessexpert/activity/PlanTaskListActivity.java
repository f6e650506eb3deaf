/*
 * Shows one member's schedule entries in a pull-to-refresh list, opens a plan or summary editor
 * for a tapped row, and shows that row's pictures in a popup gallery where one can be deleted.
 * onCreate builds a single Handler that takes both network replies: message 1 carries the schedule
 * fetch sent by getScheduling, and message 2 carries the picture update sent by deletePic. The
 * gettingScheduling flag is set before each fetch and cleared when reply 1 arrives, so a refresh
 * asked for during a fetch only closes the refresh header. onSelectButton stores the tapped row in
 * schedulingPosition, and the delete path in onClick and deletePic later read that index, so a row
 * must be tapped before its pictures can be deleted.
 */
package com.lanrilix.android.businessexpert.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.lanrilix.android.businessexpert.R;
import com.lanrilix.android.businessexpert.entity.SchedulingInfo;
import com.lanrilix.android.businessexpert.ui.MyListView;
import com.lanrilix.android.businessexpert.ui.PlanPictureAdapter;
import com.lanrilix.android.businessexpert.ui.SchedulingInfoAdapter;
import com.lanrilix.android.businessexpert.ui.Toast;
import com.lanrilix.android.businessexpert.util.CacheManager;
import com.lanrilix.android.businessexpert.util.LogX;
import com.lanrilix.android.businessexpert.util.Util;
import com.lanrilix.android.logic.http.RequestManager;
import com.lanrilix.android.logic.http.impl.GetMySchedulingRequest;
import com.lanrilix.android.logic.http.impl.SetWorklogRequest;

import java.util.ArrayList;
import java.util.List;

/**
 * @ClassName: PlanTaskListActivity
 * @Description: 日程列表
 * 
 */
public class PlanTaskListActivity extends BaseActivity implements
		MyListView.OnRefreshListener, SchedulingInfoAdapter.OnSelectButtonLisener,
		AbsListView.OnScrollListener, View.OnClickListener {
	private MyApplication application;
	private SchedulingInfoAdapter adapter;
	private PlanPictureAdapter imGalleryAdapter;
	private MyListView plan_list;
	private Handler requestHandler;
	private View loadingView;
	private ImageView rotate;
	/** 访问接口 */
	private GetMySchedulingRequest getMySchedulingRequest;
	/**
	 * Kept in a field so that handler case 2 can read the result code of the request that
	 * deletePic sent.
	 */
	private SetWorklogRequest setWorklogRequest;
	/** 是否正在获取数据 */
	private boolean gettingScheduling = false;
	/**
	 * Shared with the adapter as its data list, so a new fetch refills it in place under its own
	 * lock instead of replacing the object.
	 */
	private List<SchedulingInfo> schedulingList;
	/**
	 * Index of the row last tapped in onSelectButton; deletePic builds its update from this row.
	 */
	private int schedulingPosition;

	/** 是否可添加 */
	private boolean canCreate;
	/**
	 * Member whose schedule is fetched; initView falls back to the logged-in user's uid when the
	 * intent carries none.
	 */
	private String memberId;
	private PopupWindow imagePopupWindow;
	private Gallery imageGallery;
	private TextView imageCount;
	/**
	 * True while the popup shows plan pictures and false for summary pictures; deletePic uses it
	 * to choose which picture field to replace.
	 */
	private boolean deletePlanPic;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_plantask_list);
		application = (MyApplication) getApplication();
		requestHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				// A message without "httpCode" reads as 0, which matches no branch below, so only
				// the loading and refresh state is reset.
				int httpCode = msg.getData().getInt("httpCode");
				switch (msg.what) {
				// 获取日程
				case 1:
					if (plan_list.getState() == 2) {
						plan_list.onRefreshComplete();
					}
					loadingView.setVisibility(View.GONE);
					rotate.clearAnimation();
					if (httpCode == 200) {
						int resultCode = getMySchedulingRequest.getResultCode();
						if (resultCode == 0) {
							List<SchedulingInfo> schedulings = getMySchedulingRequest
									.getSchedulingInfo();
							// A null or empty result leaves the rows already shown in place rather
							// than clearing them.
							if (schedulings != null && schedulings.size() > 0) {
								synchronized (schedulingList) {
									schedulingList.clear();
									schedulingList.addAll(schedulings);
								}
							}
							adapter.notifyDataSetChanged();
							// A background thread sleeps two seconds and then posts a second
							// notifyDataSetChanged back to the UI thread.
							new Thread(new Runnable() {

								@Override
								public void run() {
									try {
										Thread.sleep(2000);
										runOnUiThread(new Runnable() {

											@Override
											public void run() {
												adapter.notifyDataSetChanged();
											}
										});

									} catch (InterruptedException e) {
										e.printStackTrace();
									}
								}
							}).start();
						}
					} else if (httpCode == 500) {
						showToastMessages(getString(R.string.network_error500));
					} else if (httpCode == 80002) {
						showToastMessages(getString(R.string.network_error));
					}
					// Cleared for every outcome of reply 1, errors included, so that a later
					// refresh can start a new fetch.
					gettingScheduling = false;
					break;
				// 更新日程图片
				case 2:
					if (httpCode == 200) {
						int resultCode = setWorklogRequest.getResultCode();
						if (resultCode == 0) {
							Toast.makeText(
									PlanTaskListActivity.this,
									getString(R.string.del_order_ok),
									Toast.STYLE_SUCCESS).show();
							// After a successful picture update the list is fetched again, unless
							// a fetch is already running, in which case only the refresh header is
							// closed.
							if (!gettingScheduling) {
								getScheduling();
							} else {
								if (plan_list.getState() == 2) {
									plan_list.onRefreshComplete();
								}
							}
						}
					} else if (httpCode == 500) {
						showToastMessages(getString(R.string.network_error500));
					} else if (httpCode == 80002) {
						showToastMessages(getString(R.string.network_error));
					}
					break;
				}
			}
		};
		initView();
		getScheduling();
	}

	private void initView() {
		memberId = getIntent().getStringExtra("memberId");
		if (memberId == null) {
			memberId = application.getMe().uid;
		}

		// Defaults to true; it controls the commit button, the popup's delete button, and whether
		// tapping a row opens an editor.
		canCreate = getIntent().getBooleanExtra("canCreate", true);
		plan_list = (MyListView) findViewById(R.id.plan_list);
		plan_list.setonRefreshListener(this);
		plan_list.setOnScrollListener(this);
		loadingView = findViewById(R.id.loading);
		rotate = (ImageView) loadingView.findViewById(R.id.rotate);
		// The spinner starts here and is stopped when reply 1 arrives.
		rotate.startAnimation(AnimationUtils.loadAnimation(
				getApplicationContext(), R.anim.rotate));
		schedulingList = new ArrayList<SchedulingInfo>();
		adapter = new SchedulingInfoAdapter(getApplicationContext(),
				schedulingList, this);
		plan_list.setAdapter(adapter);
		if (canCreate) {
			findViewById(R.id.commit).setVisibility(View.VISIBLE);
		} else {
			findViewById(R.id.commit).setVisibility(View.GONE);
		}
		// The popup is built once here and reused for both plan and summary pictures by swapping
		// the adapter's data.
		showImagePopWindow();
	}

	/**
	 * 获取日程
	 */
	private void getScheduling() {
		// A new request object is made for each fetch, so handler case 1 always reads the results
		// of the latest one.
		gettingScheduling = true;
		getMySchedulingRequest = new GetMySchedulingRequest();
		getMySchedulingRequest.setUID(application.getMe().uid, memberId);
		RequestManager.sendRequest(getApplicationContext(),
				getMySchedulingRequest,
				requestHandler.obtainMessage(1));
	}

	private void showImagePopWindow() {
		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View menuView = inflater.inflate(R.layout.image_popwindow, null);
		imagePopupWindow = new PopupWindow(menuView, LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT);
		// A background drawable, together with outside-touchable and focusable, lets a touch
		// outside the popup dismiss it.
		imagePopupWindow.setBackgroundDrawable(new BitmapDrawable());
		imagePopupWindow.setAnimationStyle(R.anim.popwind_anim);
		imagePopupWindow.setOutsideTouchable(true);
		imagePopupWindow.setFocusable(true);
		imageGallery = (Gallery) menuView.findViewById(R.id.image_gallery);
		imGalleryAdapter = new PlanPictureAdapter(getApplicationContext(),
				new ArrayList<String>());
		imageGallery.setAdapter(imGalleryAdapter);
		imageCount = (TextView) menuView.findViewById(R.id.image_count);
		imageGallery.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				// Positions are zero-based, so selecting the first of three pictures shows "1/3".
				imageCount.setText(new StringBuilder().append(position + 1)
						.append("/").append(imGalleryAdapter.getCount())
						.toString());
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
		menuView.findViewById(R.id.delete).setOnClickListener(this);
		menuView.findViewById(R.id.back).setOnClickListener(this);
		if (!canCreate) {
			// INVISIBLE hides the delete button but keeps its space in the popup layout.
			menuView.findViewById(R.id.delete).setVisibility(View.INVISIBLE);
		}
	}

	@Override
	public void onBack(View v) {
		finish();
	}

	public void createPlan(View v) {
		Intent intent = new Intent(getApplicationContext(),
				PlanTaskShowActivity.class);
		// Request code 1 is refreshed in onActivityResult when the editor returns RESULT_OK.
		startActivityForResult(intent, 1);
	}

	@Override
	public void onStartRefreshing() {
		// Skips a second fetch while one is running and only closes the refresh header.
		if (!gettingScheduling) {
			getScheduling();
		} else {
			if (plan_list.getState() == 2) {
				plan_list.onRefreshComplete();
			}
		}
	}

	@Override
	public void onSelectButton(int id, final int position) {
		// Stored before the switch so that a later delete in the popup targets this row.
		schedulingPosition = position;
		switch (id) {
		// 展开计划
		case R.id.expand_jh:
			LogX.e("@@@@@@@@", "expand_jh");
			if (canCreate) {
				Intent intent = new Intent(getApplicationContext(),
						PlanTaskShowActivity.class);
				intent.putExtra("SchedulingInfo", schedulingList.get(position));
				startActivityForResult(intent, 2);
			}
			break;
		// 展开计划 图片
		case R.id.jhimage_container:
			deletePlanPic = true;
			List<String> pics = new ArrayList<String>();
			if (schedulingList.get(position).schedulingPic != null) {
				// Pictures are held as one underscore-joined string; for example "a_b_c" splits
				// into three gallery items.
				String[] temp = schedulingList.get(position).schedulingPic
						.split("_");
				for (int i = 0; i < temp.length; i++) {
					pics.add(temp[i]);
				}
			}
			imageCount.setText("1/" + pics.size());
			imGalleryAdapter.setDataList(pics);
			imGalleryAdapter.notifyDataSetChanged();
			// The popup opens only when the row has at least one picture; it is anchored under the
			// cancel view and shifted up by 48dp.
			if (imagePopupWindow != null && pics.size() > 0) {
				imagePopupWindow.showAsDropDown(findViewById(R.id.cancel), 0,
						-Util.dip2px(getApplicationContext(), 48));
				// A second adapter refresh is posted to the UI thread after one second.
				Thread thread = new Thread(new Runnable() {
					@Override
					public void run() {
						try {
							Thread.sleep(1000);
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									imGalleryAdapter.notifyDataSetChanged();
									imageGallery.refreshDrawableState();
								}
							});

						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}
				});
				thread.start();
			}
			break;
		// 展开总结
		case R.id.expand_zj:
			LogX.e("@@@@@@@@", "expand_zj");
			if (canCreate) {
				Intent intent = new Intent(getApplicationContext(),
						SummaryActivity.class);
				intent.putExtra("SchedulingInfo", schedulingList.get(position));
				startActivityForResult(intent, 2);
			}
			break;
		// 展开总结 图片
		case R.id.zjimage_container:
			// Same flow as the plan pictures, but it reads summaryPic and marks the popup as
			// showing summary pictures.
			deletePlanPic = false;
			List<String> sum_pics = new ArrayList<String>();
			if (schedulingList.get(position).summaryPic != null) {
				String[] temp = schedulingList.get(position).summaryPic
						.split("_");
				for (int i = 0; i < temp.length; i++) {
					sum_pics.add(temp[i]);
				}
			}

			imageCount.setText("1/" + sum_pics.size());
			imGalleryAdapter.setDataList(sum_pics);
			imGalleryAdapter.notifyDataSetChanged();
			if (imagePopupWindow != null && sum_pics.size() > 0) {
				imagePopupWindow.showAsDropDown(findViewById(R.id.cancel), 0,
						-Util.dip2px(getApplicationContext(), 48));
				Thread thread = new Thread(new Runnable() {

					@Override
					public void run() {
						try {
							Thread.sleep(1000);
							runOnUiThread(new Runnable() {

								@Override
								public void run() {
									imGalleryAdapter.notifyDataSetChanged();
									imageGallery.refreshDrawableState();
								}
							});

						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}
				});
				thread.start();
			}
			break;
		}

	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// Passes the first visible row index to MyListView on every scroll.
		plan_list.setFirstItemIndex(firstVisibleItem);
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			if (imagePopupWindow != null && imagePopupWindow.isShowing()) {
				imagePopupWindow.dismiss();
			}
			break;
		case R.id.delete:
			if (canCreate) {
				List<String> pic_data = imGalleryAdapter.getDataList();
				if (pic_data.size() > 0) {
					// Removes the selected picture from the adapter's own list, which deletePic
					// then sends as the remaining pictures.
					pic_data.remove(imageGallery.getSelectedItemPosition());
				}
				imGalleryAdapter.notifyDataSetChanged();
				// An update is sent even when the list was already empty; it then carries an empty
				// picture string.
				deletePic(pic_data);

				if (imagePopupWindow != null && imagePopupWindow.isShowing()) {
					imagePopupWindow.dismiss();
				}
			}
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only RESULT_OK reloads the list; both request codes, new entry (1) and edit (2), trigger
		// the same refresh.
		switch (resultCode) {
		case RESULT_OK:
			switch (requestCode) {
			// 增加日程
			case 1:
				plan_list.onRefresh();
				break;
			// 编辑计划或总结
			case 2:
				plan_list.onRefresh();
				break;
			}
			break;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The cache is cleared on the UI thread, while the row list is emptied on a background
		// thread under its lock.
		CacheManager.getInstance(getApplicationContext()).clearAllCache();
		new Thread(new Runnable() {

			@Override
			public void run() {
				if (schedulingList != null) {
					synchronized (schedulingList) {
						schedulingList.clear();
						schedulingList = null;
						System.gc();
					}
				}
			}
		}).start();
	}

	/**
	 * 删除图片
	 * 
	 * @param dataList
	 */
	private void deletePic(List<String> dataList) {
		// The remaining pictures are joined with "_"; for example ["a", "c"] becomes "a_c", and an
		// empty list gives "".
		String picString = "";
		setWorklogRequest = new SetWorklogRequest();
		for (String pic : dataList) {
			if ("".equals(picString)) {
				picString = pic;
			} else {
				picString += "_" + pic;
			}
		}
		// Only the edited picture field gets the new string; the other picture field and the
		// remaining fields are copied from the row, so the update resends them as they were.
		if (deletePlanPic) {
			setWorklogRequest.setID(application.getMe().uid,
					schedulingList.get(schedulingPosition).schedulingID,
					picString);
			setWorklogRequest
					.setSummaryPic(schedulingList.get(schedulingPosition).summaryPic);
		} else {
			setWorklogRequest.setID(application.getMe().uid,
					schedulingList.get(schedulingPosition).schedulingID,
					schedulingList.get(schedulingPosition).schedulingPic);
			setWorklogRequest.setSummaryPic(picString);
		}
		setWorklogRequest
				.setSummary(schedulingList.get(schedulingPosition).summary);
		setWorklogRequest
				.setPlan(schedulingList.get(schedulingPosition).schedulingContent);
		setWorklogRequest.setClock(
				schedulingList.get(schedulingPosition).isWarn,
				schedulingList.get(schedulingPosition).warnDate);
		// The reply comes back as message 2 to the shared handler.
		RequestManager.sendRequest(getApplicationContext(),
				setWorklogRequest,
				requestHandler.obtainMessage(2));
	}
}
