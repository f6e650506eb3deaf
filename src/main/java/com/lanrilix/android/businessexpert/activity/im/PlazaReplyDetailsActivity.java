/*
 * Shows one plaza topic passed in the Intent under "topicInfo" and pages through its replies in an
 * AutoListView. The user can like the topic and post replies, either to the topic author or to a
 * tapped reply. onCreate binds the views, fills the header from topicInfo, then loads page 1.
 * Reply pages and sent replies run off the main thread with a message from requestHandler, whose
 * what picks the branch: 1 for a page of replies, 3 for a sent reply, 2 for a like result. The
 * reply target lives in commentUserId, toanonymity and isReplyToOthers; an item click or the
 * comment button sets them, and the send button reads them.
 */
package com.lanrilix.android.businessexpert.activity.im;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.lanrilix.android.businessexpert.R;
import com.lanrilix.android.businessexpert.activity.MyApplication;
import com.lanrilix.android.businessexpert.entity.CommentInfo;
import com.lanrilix.android.businessexpert.entity.TopicInfo;
import com.lanrilix.android.businessexpert.ui.AutoListView;
import com.lanrilix.android.businessexpert.ui.IMPlazaReplyDetailsAdapter;
import com.lanrilix.android.businessexpert.util.CacheManager;
import com.lanrilix.android.businessexpert.util.ImageAsynTask;
import com.lanrilix.android.businessexpert.util.TaskCallback;
import com.lanrilix.android.logic.http.HttpRequest;
import com.lanrilix.android.logic.http.RequestManager;
import com.lanrilix.android.logic.http.impl.CreateTopicReplyRequest;
import com.lanrilix.android.logic.http.impl.GetCommentDetailsRequest;
import com.lanrilix.android.logic.http.impl.IMPraiseTopicRequest;

import java.util.List;

import org.apache.commons.lang3.StringUtils;

public class PlazaReplyDetailsActivity extends Activity implements
		View.OnClickListener, AutoListView.OnRefreshListener, AutoListView.OnLoadListener {
	private Button im_plaza_reply_details_back;
	private Button im_plaza_list_support;
	private Button im_plaza_list_comment;
	private TextView im_plaza_list_support_num;
	private TextView im_plaza_list_comment_num;
	private ImageView im_plaza_list_head_icon;
	private TextView im_plaza_list_nick_name;
	private TextView im_plaza_list_time;
	private TextView im_plaza_list_message;
	/**
	 * Whether this screen counts the topic as liked; every support tap flips it and moves
	 * supportNum by one.
	 */
	private boolean status = false;
	private View loadingView;
	private ImageView rotate;
	private AutoListView im_plaza_reply_details_list;
	private EditText im_plaza_reply_details_chat_edit;
	private InputMethodManager imm;
	private Button im_plaza_reply_details_send_message;
	private ImageView im_plaza_reply_details_iv_anonymity;
	private boolean isChecked = false;
	private String anonymity = "0";
	/**
	 * Anonymity flag of the one being replied to, passed to CreateTopicReplyRequest; static, so it
	 * is one value for the whole class.
	 */
	private static String toanonymity ="0";
	private IMPlazaReplyDetailsAdapter adapter;
	private GetCommentDetailsRequest getCommentDetailsRequest;
	private CreateTopicReplyRequest createTopicReplyRequest;
	private IMPraiseTopicRequest iMPraiseTopicRequest;
	private MyApplication application;
	/**
	 * Next page to request; starts at 1, is advanced after each successful page and is reset to 1
	 * by onRefresh.
	 */
	private int pageIndex = 1;
	private final int pageSize = 5;
	private TopicInfo topicInfo;
	private List<CommentInfo> commentInfos;
	/**
	 * User id the next reply is addressed to; fillData sets it to the topic author and an item
	 * click replaces it.
	 */
	private String commentUserId = "";
	/**
	 * True until the first support tap, which is the only tap that sends the praise request.
	 */
	private boolean first = true;
    private int supportNum=0;
    private int commentNum = 0;
   /* 为了实现对其他的回复而不仅仅是回复发帖人这个功能所添加的变量*/
    private boolean isReplyToOthers = false;
    private boolean isLocked = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.im_plaza_reply_details);
		application = (MyApplication) getApplication();
		init();
		fillData();
		initData();
	}

	private void init() {
		im_plaza_list_head_icon = (ImageView) findViewById(R.id.im_plaza_list_head_icon);
		im_plaza_list_nick_name = (TextView) findViewById(R.id.im_plaza_list_nick_name);
		im_plaza_list_time = (TextView) findViewById(R.id.im_plaza_list_time);
		im_plaza_list_message = (TextView) findViewById(R.id.im_plaza_list_message);
		im_plaza_list_support = (Button) findViewById(R.id.im_plaza_list_support);
		im_plaza_list_support.setOnClickListener(this);
		im_plaza_list_comment = (Button) findViewById(R.id.im_plaza_list_comment);
		im_plaza_list_comment.setOnClickListener(this);
		im_plaza_list_support_num = (TextView) findViewById(R.id.im_plaza_list_support_num);
		im_plaza_list_comment_num = (TextView) findViewById(R.id.im_plaza_list_comment_num);
		loadingView = findViewById(R.id.loading);
		rotate = (ImageView) loadingView.findViewById(R.id.rotate);
		// The spinner keeps turning until requestHandler's case 1 hides the loading view after the
		// first page result.
		rotate.startAnimation(AnimationUtils.loadAnimation(this
				.getApplicationContext(), R.anim.rotate));
		im_plaza_reply_details_list = (AutoListView) findViewById(R.id.im_plaza_reply_details_list);
		im_plaza_reply_details_iv_anonymity = (ImageView) findViewById(R.id.im_plaza_reply_details_iv_anonymity);
		im_plaza_reply_details_iv_anonymity.setOnClickListener(this);
		im_plaza_reply_details_chat_edit = (EditText) findViewById(R.id.im_plaza_reply_details_chat_edit);
		im_plaza_reply_details_send_message = (Button) findViewById(R.id.im_plaza_reply_details_send_message);
		im_plaza_reply_details_send_message.setOnClickListener(this);
		im_plaza_reply_details_back = (Button) findViewById(R.id.im_plaza_reply_details_back);
		im_plaza_reply_details_back.setOnClickListener(this);
		adapter = new IMPlazaReplyDetailsAdapter(getApplicationContext());
		im_plaza_reply_details_list.setAdapter(adapter);
	    im_plaza_reply_details_list.setOnItemClickListener(new AdapterView.OnItemClickListener(){

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				// List positions are one ahead of adapter indices: with 5 replies, positions 1 to
				// 5 map to items 0 to 4, and positions 0 and 6 are ignored.
				if(arg2 != 0 && (arg2-1)!= adapter.getCount()){
				isReplyToOthers = true;//意味着回复了某人而不是发帖人
			    CommentInfo commentInfo = (CommentInfo) adapter.getItem(arg2-1);
			    String postName = commentInfo.getCommentUserName();
			    // The tapped reply's author becomes the target of the next send, along with that
			    // reply's anonymity flag.
			    toanonymity = commentInfo.getAnonymity();
			    commentUserId = commentInfo.getCommentUserId();
			    im_plaza_reply_details_chat_edit.setHint(getString(R.string.im_to_reply)+ postName );
				im_plaza_reply_details_chat_edit.setHintTextColor(getResources().getColor(R.color.im_gray_super_thin));
				imm.showSoftInput(im_plaza_reply_details_chat_edit, 0);
				}
			}});
		im_plaza_reply_details_list.setOnRefreshListener(this);
		im_plaza_reply_details_list.setOnLoadListener(this);
		// Assigned after the listeners are registered; they only use it when a click arrives,
		// which is after init returns.
		imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
	}

	private Handler requestHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			// 查看话题
			case 1:
				if (getCommentDetailsRequest.getResultCode() == 0) {
					// msg.obj holds the mode that loadData stored: 0 replaces the list (refresh)
					// and 1 appends to it (load more).
					int type = (Integer) msg.obj;
					switch (type) {
					// 下拉刷新
					case 0: {
						commentInfos = getCommentDetailsRequest
								.getCommentInfos();
						adapter.setData(commentInfos);
						adapter.notifyDataSetChanged();
						// After a refresh of page 1 this makes the next onLoad request page 2.
						pageIndex++;
						im_plaza_reply_details_list.onRefreshComplete();
						int total = getCommentDetailsRequest.getCount();
						int cur = adapter.getCount();
						// Example: total 12 with 10 shown gives 2, so setResultSize(1); with 12
						// shown it gives 0. A negative difference leaves the result size
						// unchanged.
						if ((total - cur) == 0) {
							im_plaza_reply_details_list.setResultSize(0);
						} else if ((total - cur) > 0) {
							im_plaza_reply_details_list.setResultSize(1);
						}
						break;
					}
					// 上拉加载更多
					case 1: {
						commentInfos = getCommentDetailsRequest
								.getCommentInfos();
						adapter.addData(commentInfos);
						adapter.notifyDataSetChanged();
						pageIndex++;
						im_plaza_reply_details_list.onLoadComplete();
						int total = getCommentDetailsRequest.getCount();
						int cur = adapter.getCount();
						if ((total - cur) == 0) {
							im_plaza_reply_details_list.setResultSize(0);
						} else if ((total - cur) > 0) {
							im_plaza_reply_details_list.setResultSize(1);
						}
						break;
					}
					}
				} else {
					// On a nonzero result code, both the refresh and the load-more states are
					// ended and the result size is set to 0.
					im_plaza_reply_details_list.onLoadComplete();
					im_plaza_reply_details_list.onRefreshComplete();
					im_plaza_reply_details_list.setResultSize(0);
				}
				// Runs after both success and failure, so the first-load spinner always stops once
				// a page result arrives.
				loadingView.setVisibility(View.GONE);
				rotate.clearAnimation();
				break;

//		 点赞		
			case 2:
				if (iMPraiseTopicRequest.getResultCode() == 0) {
					// The count shown comes from the server response, not from the local
					// supportNum.
					String likeCount = iMPraiseTopicRequest.getLikeCount();
					im_plaza_list_support.setBackgroundResource(R.drawable.im_plaza_list_support_pressed);
					im_plaza_list_support_num.setTextColor(Color.parseColor("#609CF0"));
				    im_plaza_list_support_num.setText(likeCount);
				    isLocked = true;
				}
	
				break;

			// 发送回复
			case 3:
				if (createTopicReplyRequest.getResultCode() == 0) {
					Toast.makeText(getApplicationContext(),getResources().getString(R.string.im_send_success), Toast.LENGTH_LONG).show();
					im_plaza_reply_details_chat_edit.setText("");
					// The returned reply is appended to the adapter, so it shows without reloading
					// the page.
					CommentInfo commentInfo = createTopicReplyRequest.getCommentInfo();	   
					adapter.addCommentInfo(commentInfo);					
					adapter.notifyDataSetChanged();
				}
				
				break;
			}
		};
	};

	private void fillData() {
		// The caller must supply "topicInfo"; an anonymity of "1" shows the anonymous name and
		// icon instead of the author's.
		topicInfo = (TopicInfo) getIntent().getSerializableExtra("topicInfo");

		if (topicInfo.getAnonymity().equals("1")) {
			im_plaza_list_nick_name.setText("匿名");
			im_plaza_list_head_icon.setImageResource(R.drawable.anonymity);
		} else {

			im_plaza_list_nick_name.setText(topicInfo.getPostName());
			Bitmap temp = CacheManager.getInstance(this).readBitmapCache(
					topicInfo.getHeadIconUrl());
			// 如果头像之前没有加载过，则加载之，加载完成后不再加载
			if (temp == null) {
				// The flag lives on the TopicInfo object and is set as soon as the download
				// starts, not when it finishes, so each object starts at most one download.
				if (!topicInfo.imageDownloaded) {
					new ImageAsynTask(PlazaReplyDetailsActivity.this,
							topicInfo.getHeadIconUrl(), new TaskCallback() {

								@Override
								public void onTaskEnd(Object result) {
									// Only a Bitmap result replaces the head icon; any other
									// result leaves it unchanged.
									if (result != null
											&& result instanceof Bitmap)
										im_plaza_list_head_icon
												.setImageBitmap((Bitmap) result);
								}
							}).execute();
					topicInfo.imageDownloaded = true;
				}
			} else {
				im_plaza_list_head_icon.setImageBitmap(temp);
			}
		}

		im_plaza_list_time.setText(topicInfo.getPostTime());
		im_plaza_list_message.setText(topicInfo.getCommentContent());
		commentUserId = topicInfo.getUserId();
		// Counts arrive as strings and must be numeric; they seed the local like and comment
		// counters.
		supportNum = Integer.parseInt(topicInfo.getSupportNum());
		im_plaza_list_support_num.setText(topicInfo.getSupportNum());
		commentNum = Integer.parseInt(topicInfo.getCommentNum());
		im_plaza_list_comment_num.setText(topicInfo.getCommentNum());
		// Built once here and reused by the support button.
		iMPraiseTopicRequest = new IMPraiseTopicRequest(application.getMe().uid,topicInfo.getTopicId(),true);
}

	private void initData() {
		// The first page is loaded in append mode (1) into the still-empty adapter.
		loadData(pageIndex, pageSize, 1);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// 点赞
		case R.id.im_plaza_list_support:
			// Only the first tap sends the praise request, on a plain thread with no handler
			// message; later taps change only the local count.
			if(first) {
			    new Thread(new Runnable() {

				@Override
				public void run() {
					RequestManager.sendRequest(getApplicationContext(), iMPraiseTopicRequest,
							null);
				}
			   }).start();
			first = !first;
			}
			// Example: with supportNum at 3, one tap shows 4 and a second tap shows 3 again.
			status = status ? false:true;
			if(status) supportNum ++;
			else supportNum--;
		    im_plaza_list_support_num.setText(String.valueOf(supportNum));
			break;
		//回复
		case R.id.im_plaza_list_comment:
			// The comment button points the next reply back at the topic author; its user id is
			// applied at send time.
			isReplyToOthers = false;
			im_plaza_reply_details_chat_edit.setHint(getString(R.string.im_to_reply)+ topicInfo.getPostName() );
			im_plaza_reply_details_chat_edit.setHintTextColor(getResources().getColor(R.color.im_gray_super_thin));
			imm.showSoftInput(im_plaza_reply_details_chat_edit, 0);
			
			break;
		case R.id.im_plaza_reply_details_iv_anonymity: {
			// Toggling one's own anonymity also resets the target's flag to the topic's anonymity.
			toanonymity = topicInfo.getAnonymity();
			if (!isChecked) {
				im_plaza_reply_details_iv_anonymity.setBackgroundResource(R.drawable.im_anonymity_pressed);
				Toast.makeText(getApplicationContext(),getString(R.string.im_no_name), Toast.LENGTH_LONG).show();
				anonymity = "1";
				isChecked = true;
			} else {
				im_plaza_reply_details_iv_anonymity.setBackgroundResource(R.drawable.im_anonymity);
				anonymity = "0";
				isChecked = false;
			}

			break;
		}
		case R.id.im_plaza_reply_details_back:
			finish();
			break;
		case R.id.im_plaza_reply_details_send_message:
			String replyContent = im_plaza_reply_details_chat_edit.getText().toString();
        // Same rules as a new post: blank or whitespace-only text is rejected, and the limit is 50
        // characters.
        if(StringUtils.isBlank(replyContent)){
			Toast.makeText(getApplicationContext(), getString(R.string.im_can_not_send_empty_comment), Toast.LENGTH_LONG).show();
			break;
		}
		if(replyContent.length()>50){
			Toast.makeText(getApplicationContext(), getString(R.string.im_length_too_long), Toast.LENGTH_LONG).show();
			break;
		}
		if(!isReplyToOthers)
			commentUserId = topicInfo.getUserId();
		// Stored in the field because requestHandler's case 3 reads the reply from it.
		createTopicReplyRequest = new CreateTopicReplyRequest(application.getMe().uid,topicInfo.getTopicId(),replyContent,anonymity,toanonymity,commentUserId);
		
		new AsyncTask<HttpRequest, String, String>() {
		@Override
		protected String doInBackground(HttpRequest... params) {
		// what 3 routes the result to the send-reply branch.
		RequestManager.sendRequest(getApplicationContext(), params[0], requestHandler.obtainMessage(3));
		return null;
		}
		}.execute(createTopicReplyRequest);
		Toast.makeText(getApplicationContext(), getResources().getString(R.string.im_sending), Toast.LENGTH_LONG).show();
		break;
		}
	}
	       
	/**
	 * The what argument is the list mode (0 replace, 1 append) and travels in msg.obj; msg.what is
	 * always 1. Each call builds a new request into the field that the handler reads.
	 */
	private void loadData(int pageIndex, int pageSize, int what) {

		final Message msg = requestHandler.obtainMessage();
		msg.what = 1;
		msg.obj = what;

		getCommentDetailsRequest = new GetCommentDetailsRequest(application.getMe().uid, topicInfo.getTopicId(), pageIndex, pageSize);

		new AsyncTask<HttpRequest, String, String>() {
			@Override
			protected String doInBackground(HttpRequest... params) {
				RequestManager.sendRequest(getApplicationContext(), params[0],msg);
				return null;
			}
		}.execute(getCommentDetailsRequest);
	}

	@Override
	public void onRefresh() {

		pageIndex = 1;
		// Restarts from page 1 in replace mode, so the list then holds only the first page.
		loadData(pageIndex, pageSize, 0);
	}

	@Override
	public void onLoad() {

		// Asks for the page after the last one loaded and appends it.
		loadData(pageIndex, pageSize, 1);
	}
}
