/*
 * Collects free-text feedback and sends it with the current user's uid as a FeedbackRequest.
 * submit shows a progress dialog before sending. The handler made in onCreate receives the reply
 * as message 1, dismisses that dialog and closes the screen with RESULT_OK.
 */
package com.lanrilix.android.businessexpert.activity;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.lanrilix.android.businessexpert.R;
import com.lanrilix.android.businessexpert.ui.ProgressDialog;
import com.lanrilix.android.businessexpert.ui.Toast;
import com.lanrilix.android.logic.http.RequestManager;
import com.lanrilix.android.logic.http.impl.FeedbackRequest;

public class FeedBackActivity extends BaseActivity {
	private EditText contentEditText;
	private MyApplication application ;
	private FeedbackRequest request ;
	private Handler requestHandler ;
	private ProgressDialog dialog ;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_feedback);
		contentEditText = (EditText)findViewById(R.id.edit);
		application = (MyApplication)getApplication();
		// Dismisses the dialog that submit created, so no message should arrive before submit has
		// run. Only message 1 closes the activity, and no request result code is read here.
		requestHandler = new Handler(){
			@Override
			public void handleMessage(Message msg) {
				dialog.dismiss();
				switch (msg.what) {
				case 1:
				setResult(Activity.RESULT_OK);
				finish();
					break;

				default:
					break;
				}
				
			
				
			}
		};
		
	}

	public void submit(View v) {
		String contentString =contentEditText.getEditableText().toString();
		if (TextUtils.isEmpty(contentString)){
			com.lanrilix.android.businessexpert.ui.Toast.makeText(this, R.string.input_is_not_empty, Toast.STYLE_WARNING).show();
			return ;
		}
//		替换一些特殊字符
		contentString = contentString.replaceAll("\\:", "：");
		// Example: the input a:b,"c" becomes a：b，“c“. Every straight double quote becomes the same
		// opening curly quote.
		contentString = contentString.replaceAll("\\,", "，");
		contentString = contentString.replaceAll("\\\"", "“");
		dialog = new ProgressDialog(this);
		dialog.setMessage(getString(R.string.feed_back_ing));
		dialog.setCanceledOnTouchOutside(false);
		dialog.show();
		request = new FeedbackRequest(application.getMe().uid, contentString);
		// The reply reaches requestHandler as a message with what equal to 1.
		RequestManager.sendRequest(getApplicationContext(), request, requestHandler.obtainMessage(1));
	}
	
}
