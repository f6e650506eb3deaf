/*
 * Edits an existing target passed in as a serialized TargetInfo extra: the editor starts with its
 * amount, and a click checks the new amount and sends a change request. The handler's message 1
 * deals with the response. On success the same TargetInfo, with its amount replaced, is returned
 * as an OK result, which TargetCreateAvtivity passes on to its own caller.
 */
package com.lanrilix.android.businessexpert.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Selection;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.EditText;

import com.lanrilix.android.businessexpert.R;
import com.lanrilix.android.businessexpert.entity.TargetInfo;
import com.lanrilix.android.logic.http.RequestManager;
import com.lanrilix.android.logic.http.impl.ChangeTargetRequest;

import java.math.BigDecimal;

public class TargetModifyActivity extends BaseActivity implements
		View.OnClickListener {
	private ChangeTargetRequest changeTargetRequest;
	private Handler requestHandler;
	private MyApplication application;
	private TargetInfo targetInfo;
	private EditText mod_editor;
	/**
	 * Blocks repeat submissions while a request is pending; the handler resets it for every status
	 * code.
	 */
	private boolean sendingRequest = false;
	private String newTarget;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_target_modify);
		initView();
	}

	private void initView() {
		application = (MyApplication) getApplication();
		targetInfo = (TargetInfo) getIntent().getSerializableExtra("targetInfo");
		mod_editor = (EditText) findViewById(R.id.mod_editor);
		if (targetInfo != null) {
			mod_editor.setText(targetInfo.TargetAmount);
			// Selecting the whole prefilled amount lets the first keystroke replace it.
			Selection.selectAll(mod_editor.getText());
		}
		requestHandler = new Handler() {
			public void handleMessage(Message msg) {
				Bundle data = msg.getData();
				int httpCode = data.getInt("httpCode");
				switch (msg.what) {
				case 1:
					if (httpCode == 200) {
						int resultCode = changeTargetRequest.getResultCode();
						if (resultCode == 0) {
							// The amount changes locally only after the server reports result 0,
							// so a failed change returns nothing and the screen stays open.
							targetInfo.TargetAmount = newTarget;
							Intent returnIntent = new Intent();
							returnIntent.putExtra("targetInfo", targetInfo);
							setResult(RESULT_OK, returnIntent);
							showToastMessages(getString(R.string.mod_ok));
							finish();
						} else {
							showToastMessages(getString(R.string.mod_fail));
						}
					} else if (httpCode == 500) {
						showToastMessages(getString(R.string.network_error500));
					} else if (httpCode == 80002) {
						showToastMessages(getString(R.string.network_error));
					}
					sendingRequest = false;
					break;
				default:
					break;
				}
			}
		};
	}

	private void sendModifyRequest() {
		sendingRequest = true;
		changeTargetRequest = new ChangeTargetRequest();
		// The target is identified by its TargetID, so submitting expects the targetInfo extra to
		// have been supplied.
		changeTargetRequest.setMessage(application.getMe().uid,
				targetInfo.TargetID, newTarget);
		RequestManager
				.sendRequest(
						getApplicationContext(),
						changeTargetRequest,
						requestHandler
								.obtainMessage(1));
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.mod_target:
			if (!sendingRequest) {
				newTarget = mod_editor.getEditableText().toString();
				if (TextUtils.isEmpty(newTarget)) {
					showToastMessages(getString(R.string.target_empty));
					mod_editor.startAnimation(AnimationUtils.loadAnimation(
							getApplicationContext(), R.drawable.shake));
					break;
				} else {
					BigDecimal decimal = new BigDecimal(newTarget);
					// This is the same range as on creation: the amount must be above 0 and below
					// 1,000,000,000, so "0" or "1000000000" shakes the editor and sends nothing.
					if (decimal.compareTo(new BigDecimal("0")) > 0 && decimal.compareTo(new BigDecimal("1000000000")) < 0) {
						sendModifyRequest();
					} else {
						showToastMessages(getString(R.string.target_zero));
						mod_editor.startAnimation(AnimationUtils.loadAnimation(
								getApplicationContext(), R.drawable.shake));
						break;
					}
				}
			} else {
				showToastMessages(getString(R.string.cmt));
			}
			break;
		default:
			break;
		}

	}

	@Override
	public void onBack(View v) {
		finish();
	}

}
