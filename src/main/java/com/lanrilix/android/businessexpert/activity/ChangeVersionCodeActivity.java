/*
 * Changes the signed-in user's version code in two steps: getCode asks the server to text a code
 * to the user's phone, then submit sends that code with the new version code. Both requests report
 * to one handler, message 2 for the SMS request and message 1 for the change. Both also use the
 * single progress dialog field that the handler dismisses. Result 0 on a change opens a
 * confirmation dialog that cannot be cancelled, and its button sets RESULT_OK and finishes;
 * results 1 to 3 only show a toast.
 */
package com.lanrilix.android.businessexpert.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.lanrilix.android.businessexpert.R;
import com.lanrilix.android.businessexpert.ui.AlertDialog;
import com.lanrilix.android.businessexpert.ui.ProgressDialog;
import com.lanrilix.android.businessexpert.ui.Toast;
import com.lanrilix.android.logic.http.RequestManager;
import com.lanrilix.android.logic.http.impl.ChangeVersionCodeRequest;
import com.lanrilix.android.logic.http.impl.GetSMSCode2Request;

import org.apache.commons.lang3.StringUtils;

public class ChangeVersionCodeActivity extends BaseActivity{

	private MyApplication application;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		application = (MyApplication) getApplication();
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_change_version_code);
		codeButton = (Button) findViewById(R.id.get_code);
		codEditText = (EditText) findViewById(R.id.code);
		newVersionCodEditText = (EditText) findViewById(R.id.new_code);
		
		requestHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				dialog.dismiss();
				int code = msg.getData().getInt("httpCode");
				switch (msg.what) {
				case 1:
					if (code == 200) {
						// Result codes are read only on HTTP 200; any other status, or a result
						// outside 0 to 3, just dismisses the dialog with no message.
						if (request.getResultCode() == 0) {
							Toast.makeText(ChangeVersionCodeActivity.this,
									 R.string.change_version_code_ok).show();
							showRes();
						} else if(request.getResultCode() == 1){
							Toast.makeText(ChangeVersionCodeActivity.this,
									 R.string.sms_code_error,Toast.STYLE_ERROR).show();
						} else if(request.getResultCode() == 2){
							Toast.makeText(ChangeVersionCodeActivity.this,
									 R.string.version_code_error,Toast.STYLE_ERROR).show();
						} else if(request.getResultCode() == 3){
							Toast.makeText(ChangeVersionCodeActivity.this,
									 R.string.version_code_reached_limted,Toast.STYLE_WARNING).show();
						}
					}
					break;
				case 2: // 获取验证码
					if (code == 200) {
						if (smsRequest.getResultCode() == 0) {
							Toast
									.makeText(ChangeVersionCodeActivity.this,
											 R.string.get_code_ok)
									.show();
							// Once a code has been sent the button stays disabled; nothing in this
							// class enables it again.
							codeButton.setEnabled(false);
						} else if (smsRequest.getResultCode() == 9999) {
							Toast
									.makeText(ChangeVersionCodeActivity.this,
											 R.string.phone_not_exist,Toast.STYLE_WARNING).show();
						}
					}
					break;
				}
			}
		};
	}

	private Button codeButton;
	private EditText codEditText;
	private EditText newVersionCodEditText;
	
	private ProgressDialog dialog;
	private ChangeVersionCodeRequest request;
	private Handler requestHandler;
	private GetSMSCode2Request smsRequest;
	
	private void showRes() {
		final AlertDialog dialog = new AlertDialog(this,1);
		// The dialog cannot be cancelled, so the user has to press its button, which also sets
		// RESULT_OK for the caller.
		dialog.setCancelable(false);
		dialog.setTitle(R.string.title_hint);
		dialog.setMessage(R.string.code_hint);
		dialog.setPositiveButton(getString(R.string.yes),new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				dialog.dismiss();
				ChangeVersionCodeActivity.this.setResult(RESULT_OK);
				ChangeVersionCodeActivity.this.finish();
			}});
		dialog.show();
	}
	
	@Override
	public void onBack(View view) {
		finish();
	}

	public void submit(View view) {
		
		
		String codeString = codEditText.getEditableText().toString();
		// isBlank treats null, empty and whitespace-only text alike, so "  " is refused before any
		// request is built.
		if(StringUtils.isBlank(codeString)){
			Toast.makeText(this, R.string.error_content_null,Toast.STYLE_WARNING).show();
			return;
		}
		
		String newVersionCodeString = newVersionCodEditText.getEditableText().toString();
		if(StringUtils.isBlank(newVersionCodeString)){
			Toast.makeText(this, R.string.error_content_null,Toast.STYLE_WARNING).show();
			return;
		}
		// The phone number comes from the signed-in user, not the form, so this request and
		// getCode use the same number.
		request = new ChangeVersionCodeRequest(application.getMe().phone, codeString,newVersionCodeString);
		RequestManager.sendRequest(getApplicationContext(), request, requestHandler.obtainMessage(1));
		dialog = new ProgressDialog(this);
		dialog.setMessage(getString(R.string.changing_version_code));
		dialog.setCanceledOnTouchOutside(false);
		dialog.show();
	}

	public void getCode(View view) {
		// 向服务器请求验证码
		dialog = new ProgressDialog(this);
		dialog.setMessage(getString(R.string.phone_sending));
		dialog.setCanceledOnTouchOutside(false);
		dialog.show();
		smsRequest = new GetSMSCode2Request();
		smsRequest.setPhone(application.getMe().phone);
		RequestManager.sendRequest(getApplicationContext(), smsRequest,
				requestHandler.obtainMessage(2));
	}
}
