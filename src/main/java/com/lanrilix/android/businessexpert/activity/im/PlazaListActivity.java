/*
 * Pages through plaza topics in an AutoListView with pull-to-refresh and load-more. onRefresh
 * resets to page 1 and fetches in replace mode (type 0), while onLoad fetches the current page in
 * append mode (type 1). Both post what=1 to requestHandler with the mode in msg.obj. The handler
 * advances pageIndex and tells the list whether rows remain by comparing the server total with the
 * adapter count. Each onResume also fetches the unread count (what=2) for the badge. The look-new
 * row hides the badge before opening PlazaCommentListActivity.
 */
package com.lanrilix.android.businessexpert.activity.im;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lanrilix.android.businessexpert.R;
import com.lanrilix.android.businessexpert.activity.MyApplication;
import com.lanrilix.android.businessexpert.entity.TopicInfo;
import com.lanrilix.android.businessexpert.ui.AutoListView;
import com.lanrilix.android.businessexpert.ui.IMPlazaListAdapter;
import com.lanrilix.android.logic.http.HttpRequest;
import com.lanrilix.android.logic.http.RequestManager;
import com.lanrilix.android.logic.http.impl.GetPlazaListRequest;
import com.lanrilix.android.logic.http.impl.GetUnReadMessageCountRequest;

import java.util.List;

public class PlazaListActivity extends Activity implements View.OnClickListener,
		AutoListView.OnRefreshListener, AutoListView.OnLoadListener {

	private MyApplication application;

	private RelativeLayout im_plaza_list_look_new_content;
	private View loadingView;
	private ImageView rotate;
	private AutoListView im_plaza_list_content_list;
	private IMPlazaListAdapter imPlazaListAdapter;
	private GetPlazaListRequest request;
	private GetUnReadMessageCountRequest unReadCountRequest;
	private TextView badge;
	
	private List<TopicInfo> topicInfos;

	private static final int pageSize = 5;
	/**
	 * Static, so every instance of this activity shares it. It holds the next page to request, and
	 * only a successful reply in the handler advances it.
	 */
	private static int pageIndex = 1;

	private String unReadMessageCount;

	private Handler requestHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1:
				if (request.getResultCode() == 0) {
					// The mode set in loadData: 0 replaces the adapter data and 1 appends to it.
					int type = (Integer) msg.obj;
					switch (type) {
					case 0:
						topicInfos = request.getTopicInfos();
						imPlazaListAdapter.setData(topicInfos);
						imPlazaListAdapter.notifyDataSetChanged();
						// After page 1 loads pageIndex becomes 2, so the next onLoad asks for page
						// 2.
						pageIndex++;
						im_plaza_list_content_list.onRefreshComplete();
						int totalCount = request.getCount();
						int currentCount = imPlazaListAdapter.getCount();
						// setResultSize gets 0 when the adapter holds as many rows as the server
						// total and 1 while rows remain. For example, a total of 12 after two
						// pages of 5 gives 12 - 10 = 2 > 0, so 1. A negative difference sets
						// neither.
						if (totalCount - currentCount == 0) {
							im_plaza_list_content_list.setResultSize(0);
						} else if (totalCount - currentCount > 0) {
							im_plaza_list_content_list.setResultSize(1);
						}
						break;
					case 1:
						topicInfos = request.getTopicInfos();
						imPlazaListAdapter.addData(topicInfos);
						imPlazaListAdapter.notifyDataSetChanged();
						pageIndex++;
						im_plaza_list_content_list.onLoadComplete();
						int totalCount1 = request.getCount();
						int currentCount1 = imPlazaListAdapter.getCount();
						if (totalCount1 - currentCount1 == 0) {
							im_plaza_list_content_list.setResultSize(0);
						}  else if (totalCount1 - currentCount1 > 0) {
							im_plaza_list_content_list.setResultSize(1);
						}
						break;
					}
				} else {
					// The failure branch cannot tell which gesture started the request, so it
					// completes both and sets result size 0 as when nothing remains.
					im_plaza_list_content_list.onLoadComplete();
					im_plaza_list_content_list.onRefreshComplete();
					im_plaza_list_content_list.setResultSize(0);
				}
				// Hidden after every topic reply, success or not.
				loadingView.setVisibility(View.GONE);
				rotate.clearAnimation();
				break;
			case 2:
				// The badge is shown only on success, with the count string used as-is.
				if (unReadCountRequest.getResultCode() == 0) {
					unReadMessageCount = unReadCountRequest.getCount();
					badge.setVisibility(View.VISIBLE);
					badge.setText(unReadMessageCount);
				}
				break;
			}
		};
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		application = (MyApplication) getApplication();
		setContentView(R.layout.im_plaza_list);

		init();
	}

	private void init() {
		im_plaza_list_look_new_content = (RelativeLayout) findViewById(R.id.im_plaza_list_look_new_content);
		im_plaza_list_look_new_content.setOnClickListener(this);

		loadingView = findViewById(R.id.loading);
		rotate = (ImageView) loadingView.findViewById(R.id.rotate);
		rotate.startAnimation(AnimationUtils.loadAnimation(
				getApplicationContext(), R.anim.rotate));

		im_plaza_list_content_list = (AutoListView) findViewById(R.id.im_plaza_list_content_list);
		imPlazaListAdapter = new IMPlazaListAdapter(getApplicationContext());
		im_plaza_list_content_list.setAdapter(imPlazaListAdapter);
		im_plaza_list_content_list
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> arg0, View arg1,
							int arg2, long arg3) {
						// position 0 is the header, position count + 1 the footer
						if (arg2 == 0 || (arg2 - 1) == imPlazaListAdapter.getCount()) {
							
						} else {
							Intent intent = new Intent(
									getApplicationContext(),
									PlazaReplyDetailsActivity.class);
							// The header takes position 0, so arg2 - 1 indexes the adapter.
							TopicInfo topicInfo = (TopicInfo) imPlazaListAdapter.getItem(arg2-1);
							intent.putExtra("topicInfo", topicInfo);
							startActivity(intent);
						}
					}
				});
		im_plaza_list_content_list.setOnRefreshListener(this);
		im_plaza_list_content_list.setOnLoadListener(this);
		badge = (TextView) findViewById(R.id.badge);
	}

	private void initData() {
		// 每次回到本页都从第 1 页重新加载（替换模式），不在已有列表后重复追加
		onRefresh();
	}

	/**
	 * The what parameter is the mode, not the Message code; the Message always has what=1 and
	 * carries the mode in obj.
	 */
	private void loadData(int pageIndex, int pageSize, final int what) {
		// Filled in on the calling thread before the task starts, so the background send only
		// forwards it.
		final Message msg = requestHandler.obtainMessage();
		msg.what = 1;
		msg.obj = what;
		// Stored in the field before sending so the handler reads this request's result; a newer
		// call replaces it.
		request = new GetPlazaListRequest(application.getMe().uid, pageIndex,
				pageSize);
		new AsyncTask<HttpRequest, String, String>() {
			@Override
			protected String doInBackground(HttpRequest... params) {
				RequestManager.sendRequest(getApplicationContext(), params[0],
						msg);
				return null;
			}
		}.execute(request);
	}

	@Override
	protected void onResume() {
		// Reloads page 1 on every resume, then asks for the unread count in a separate task.
		initData();
		unReadCountRequest = new GetUnReadMessageCountRequest(application
				.getMe().uid);
		new AsyncTask<HttpRequest, String, String>() {
			@Override
			protected String doInBackground(HttpRequest... params) {
				RequestManager.sendRequest(getApplicationContext(), params[0],
						requestHandler.obtainMessage(2));
				return null;
			}
		}.execute(unReadCountRequest);
		super.onResume();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.im_plaza_list_look_new_content:
			badge.setVisibility(View.GONE);
			Intent intent = new Intent(getApplicationContext(),
					PlazaCommentListActivity.class);
			startActivity(intent);
			break;
		}
	}

	@Override
	public void onRefresh() {
		// Reset before loading, so the reply's increment leaves pageIndex at 2.
		pageIndex = 1;
		loadData(pageIndex, 5, 0);
	}

	@Override
	public void onLoad() {
		// Requests the page after the last one loaded, because the handler has already advanced
		// pageIndex.
		loadData(pageIndex, 5, 1);
	}
}
