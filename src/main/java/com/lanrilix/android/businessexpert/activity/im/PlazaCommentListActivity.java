/*
 * Lists the new comments for the current user. Each onResume fetches them with
 * GetNewCommentRequest on an AsyncTask, and the reply reaches requestHandler as what=1. The
 * handler either fills the adapter, or hides the clear button and shows a no-message toast. Either
 * way it then sends ClearAllMessageRequest on a thread, with the reply posted as what=2. Tapping a
 * row builds a TopicInfo from the comment's fields and opens PlazaReplyDetailsActivity. The clear
 * button empties only the local list, and only after confirmation.
 */
package com.lanrilix.android.businessexpert.activity.im;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Toast;

import com.lanrilix.android.businessexpert.R;
import com.lanrilix.android.businessexpert.activity.MyApplication;
import com.lanrilix.android.businessexpert.entity.CommentInfo;
import com.lanrilix.android.businessexpert.entity.TopicInfo;
import com.lanrilix.android.businessexpert.ui.IMPlazaCommentCenterAdapter;
import com.lanrilix.android.logic.http.HttpRequest;
import com.lanrilix.android.logic.http.RequestManager;
import com.lanrilix.android.logic.http.impl.ClearAllMessageRequest;
import com.lanrilix.android.logic.http.impl.GetNewCommentRequest;

import java.util.List;

public class PlazaCommentListActivity extends Activity implements View.OnClickListener {

	private Button im_plaza_comment_list_back;
	private Button im_plaza_comment_list_clear;
	private ListView im_plaza_comment_list_content;
	
	private IMPlazaCommentCenterAdapter commentCenterAdapter;
	private GetNewCommentRequest getNewCommentRequest;
	private List<CommentInfo> commentInfos;
	private MyApplication application;
	
	private View loadingView;
	private ImageView rotate;
	
	private ClearAllMessageRequest clearAllMessageRequest;
	
	/**
	 * Created during construction on the main thread, so the replies it handles can touch views.
	 */
	private Handler requestHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1:
				// Any non-zero result code is treated as having no comments.
				if(getNewCommentRequest.getResultCode() == 0)
				{
					loadingView.setVisibility(View.GONE);
					// Stops the spinner animation that init started.
					rotate.clearAnimation();
					commentInfos = getNewCommentRequest.getCommentInfos();
					commentCenterAdapter.setData(commentInfos);
					commentCenterAdapter.notifyDataSetChanged();
				}
				else
				{
					loadingView.setVisibility(View.GONE);
					rotate.clearAnimation();
					im_plaza_comment_list_clear.setVisibility(View.GONE);
					Toast.makeText(getApplicationContext(), getString(R.string.im_have_no_message), Toast.LENGTH_LONG)
							.show();
				}
				// Sent after both branches, so every fetch reply, whatever its result code, is
				// followed by this request for the current user.
				clearAllMessageRequest = new ClearAllMessageRequest(application.getMe().uid);
				// Sent off the main thread, like the fetch in onResume.
				new Thread(new Runnable() {
					@Override
					public void run() {
						RequestManager.sendRequest(getApplicationContext(), clearAllMessageRequest, requestHandler.obtainMessage(2));
					}
				}).start();
				break;
			}
		};
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		application = (MyApplication) getApplication();
		setContentView(R.layout.activity_im_plaza_comment_list);

		// init runs first because it starts the spinner that the handler later stops and finds the
		// clear button the handler may hide.
		init();
		fillData();
	}

	private void fillData()
	{
		im_plaza_comment_list_content = (ListView) findViewById(R.id.im_plaza_comment_list_content);
		commentCenterAdapter = new IMPlazaCommentCenterAdapter(this.getApplicationContext());
		im_plaza_comment_list_content.setAdapter(commentCenterAdapter);
		im_plaza_comment_list_content.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3)
			{
				Intent intent = new Intent(getApplicationContext(), PlazaReplyDetailsActivity.class);
				// arg2 indexes the adapter directly; no header is added to this ListView.
				CommentInfo commentInfo = (CommentInfo)commentCenterAdapter.getItem(arg2);
				
				// The detail screen takes a TopicInfo, so one is built from the comment's To-side
				// fields, topic id, counts and original content rather than from the comment's own
				// text.
				TopicInfo topicInfo = new TopicInfo();
				topicInfo.setAnonymity(commentInfo.getToAnonymity());
				topicInfo.setHeadIconUrl(commentInfo.getToAccountIconUrl());
				topicInfo.setPostName(commentInfo.getTonickName());
				topicInfo.setPostTime(commentInfo.getCommentTime());
				topicInfo.setCommentContent(commentInfo.getOriginContent());
				topicInfo.setTopicId(commentInfo.getTopicId());
				topicInfo.setUserId(commentInfo.getTouserId());
				topicInfo.setSupportNum(commentInfo.getSupportNum());
				topicInfo.setCommentNum(commentInfo.getCommentNum());
				
				intent.putExtra("topicInfo", topicInfo);
				startActivity(intent);
			}
		});
	}
	
	private void init() {
		im_plaza_comment_list_back = (Button) findViewById(R.id.im_plaza_comment_list_back);
		im_plaza_comment_list_back.setOnClickListener(this);
		im_plaza_comment_list_clear = (Button) findViewById(R.id.im_plaza_comment_list_clear);
		im_plaza_comment_list_clear.setOnClickListener(this);
		
		loadingView = findViewById(R.id.loading);
		rotate		= (ImageView) loadingView.findViewById(R.id.rotate);
		rotate.startAnimation(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.rotate));
	}
	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
		case R.id.im_plaza_comment_list_back:
			finish();
			break;
		case R.id.im_plaza_comment_list_clear:
			// With no comments loaded the button does nothing.
			if(null != commentInfos && commentInfos.size()>0)
			{
				new AlertDialog.Builder(this)
				.setTitle(R.string.im_comment_clear_title) 
				.setMessage(R.string.im_comment_clear_comment)
				.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Only the in-memory list is emptied and handed back to the adapter;
						// nothing is sent to the server here, and the next onResume fetches again.
						commentInfos.clear();
						commentCenterAdapter.setData(commentInfos);
						commentCenterAdapter.notifyDataSetChanged();
						Toast.makeText(getApplicationContext(), getString(R.string.im_clear_success), Toast.LENGTH_LONG).show();
					}
				})  
				.setNegativeButton(getString(R.string.cancel), null)  
				.show();  
			}
			break;
		default:
			break;
		}
	}
	
	@Override
	protected void onResume() {
		// A new request on every resume; the handler reads the result from this field, so it must
		// be assigned before the task runs.
		getNewCommentRequest = new GetNewCommentRequest(application.getMe().uid);
		new AsyncTask<HttpRequest, String, String>() {
			@Override
			protected String doInBackground(HttpRequest... params) {
				// params[0] is the request passed to execute; the reply is posted as what=1.
				RequestManager.sendRequest(getApplicationContext(), params[0], requestHandler.obtainMessage(1));
				return null;
			}
		}.execute(getNewCommentRequest);
		super.onResume();
	}
}
