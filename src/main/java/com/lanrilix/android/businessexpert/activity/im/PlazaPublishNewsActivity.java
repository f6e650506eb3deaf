/*
 * Lets the user write a short new plaza post and send it, with an optional anonymous flag. A tap
 * on send checks the text and builds a SendNewCommentRequest from the current user's uid, the text
 * and the anonymity flag. That request goes to RequestManager on a background thread, together
 * with a message from requestHandler. requestHandler's case 1 reads the result code of the same
 * request field; on zero it shows a success toast, clears the input and closes the screen. The
 * anonymity image toggles the flag, which is read only when a request is built.
 */
package com.lanrilix.android.businessexpert.activity.im;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.lanrilix.android.businessexpert.R;
import com.lanrilix.android.businessexpert.activity.MyApplication;
import com.lanrilix.android.logic.http.HttpRequest;
import com.lanrilix.android.logic.http.RequestManager;
import com.lanrilix.android.logic.http.impl.SendNewCommentRequest;

import org.apache.commons.lang3.StringUtils;

public class PlazaPublishNewsActivity extends Activity implements View.OnClickListener {
	private Button im_plaza_publish_news_back;
	private Button im_plaza_publish_news_send;
	private ImageView im_plaza_reply_details_iv_anonymity;
	private EditText im_plaza_publish_news_content;
	/**
	 * Kept in step with anonymity: true goes with "1" and false with "0"; only the anonymity click
	 * flips both.
	 */
	private boolean isChecked = false;
	private String anonymity = "0";
	private MyApplication application;
	/**
	 * Replaced on every accepted send and read by requestHandler, so the handler always checks the
	 * most recently built request.
	 */
	private SendNewCommentRequest request;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		application=(MyApplication)getApplication();
		setContentView(R.layout.activity_im_plaza_publish_news);
		init();
	}

	private void init() {
		im_plaza_publish_news_back = (Button) this
				.findViewById(R.id.im_plaza_publish_news_back);
		im_plaza_publish_news_back.setOnClickListener(this);
		im_plaza_publish_news_send = (Button) this
				.findViewById(R.id.im_plaza_publish_news_send);
		im_plaza_publish_news_send.setOnClickListener(this);
		im_plaza_reply_details_iv_anonymity = (ImageView) findViewById(R.id.im_plaza_reply_details_iv_anonymity);
		im_plaza_reply_details_iv_anonymity.setOnClickListener(this);
		im_plaza_publish_news_content = (EditText) findViewById(R.id.im_plaza_publish_news_content);

	}

	/**
	 * Built as a field while the activity is created, so handleMessage runs on that thread and can
	 * touch the views; a nonzero result code does nothing, leaving the text in place.
	 */
	private Handler requestHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			// 发送新话题
			case 1:
				if (request.getResultCode() == 0) {
					Toast.makeText(getApplicationContext(),
							getString(R.string.im_send_success), Toast.LENGTH_LONG)
							.show();
					im_plaza_publish_news_content.setText("");
					finish();
				}
				break;
			}
		};
	};

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.im_plaza_publish_news_back:
			finish();
			break;
		case R.id.im_plaza_publish_news_send: {
			String prepare_str = im_plaza_publish_news_content.getText()
					.toString();
			// isBlank also rejects whitespace-only input, so "   " gets the empty-comment toast
			// and no request is built.
			if (StringUtils.isBlank(prepare_str)) {
				Toast.makeText(getApplicationContext(),
						getString(R.string.im_can_not_send_empty_comment),
						Toast.LENGTH_LONG).show();
				break;
			}
			// The limit is on Java string length, so exactly 50 characters pass and 51 are
			// rejected.
			if (prepare_str.length() > 50) {
				Toast.makeText(getApplicationContext(),
						getString(R.string.im_length_too_long),
						Toast.LENGTH_LONG).show();
				break;
			}
			// Stored in the field before the task starts, because requestHandler's case 1 reads
			// its result code.
			request = new SendNewCommentRequest(application.getMe().uid,prepare_str,anonymity);
			//发送新话题请求
			new AsyncTask<HttpRequest, Integer, String>() {

				@Override
				protected String doInBackground(HttpRequest... params) {
					// Runs off the main thread; what 1 on the obtained message matches the
					// handler's case 1.
					RequestManager.sendRequest(getApplicationContext(),
							params[0], requestHandler.obtainMessage(1));
					return null;
				}
			}.execute(request);

			// Shown straight after execute, before any response exists.
			Toast.makeText(getApplicationContext(), getResources().getString(R.string.im_sending), Toast.LENGTH_LONG)
					.show();
			break;
		}
		case R.id.im_plaza_reply_details_iv_anonymity: {

			// Each tap flips between plain and anonymous, swapping the icon; only switching on
			// shows a toast.
			if (!isChecked) {
				im_plaza_reply_details_iv_anonymity.setBackgroundResource(R.drawable.im_anonymity_pressed);
				Toast.makeText(getApplicationContext(),
						getString(R.string.im_no_name), Toast.LENGTH_LONG)
						.show();
				anonymity = "1";
				isChecked = true;
			} else {
				im_plaza_reply_details_iv_anonymity.setBackgroundResource(R.drawable.im_anonymity);
				anonymity = "0";
				isChecked = false;
			}

			break;
		}
		}
	}
}
