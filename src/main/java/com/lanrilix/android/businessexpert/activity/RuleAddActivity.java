/*
 * Shows a form for a name, rule, price and bar code, and dispatches clicks by view id. The
 * bar-code button launches a scanner whose text comes back through onActivityResult.
 */
package com.lanrilix.android.businessexpert.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.lanrilix.android.businessexpert.R;
import com.lanrilix.android.logic.http.impl.SetRuleTableRequest;
import com.zxing.capture.CaptureActivity;

public class RuleAddActivity extends BaseActivity implements
		View.OnClickListener {
	private EditText e_name;
	private EditText e_rule;
	private EditText e_price;
	private EditText e_barCode;
	private ImageView loadingImage;
	private MyApplication application;
	private SetRuleTableRequest setRuleTableRequest;
	private String barCodeString;
	private Handler requsetHandler;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.add_rule);
		application = getMyApplication();
		initView();
	}

	private void initView() {
		e_name = (EditText) findViewById(R.id.r_name);
		e_rule = (EditText) findViewById(R.id.r_rule);
		e_price = (EditText) findViewById(R.id.r_price);
		e_barCode = (EditText) findViewById(R.id.r_barCode);
		loadingImage = (ImageView) findViewById(R.id.loading_ani);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_cancel:
			this.finish();
			break;
		case R.id.btn_barCode:
			// Any exception while starting the scanner is caught and ignored, which leaves the
			// screen unchanged.
			try {
				Intent intent = new Intent(getApplicationContext(), CaptureActivity.class);
				startActivityForResult(intent, 1);
			} catch (Exception e) {
				
			}

			break;

		}
	}

	/**
	 * Creates a fresh rule request on each call and replaces the one held in the field.
	 */
	private void sendCreateRule() {
		setRuleTableRequest=new SetRuleTableRequest();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only an OK result for request 1, the scanner, is handled. The text from its "data" extra
		// is kept in barCodeString and not shown in the bar-code field.
		switch (resultCode) {
		case RESULT_OK:
			switch (requestCode) {
			case 1:
				barCodeString=data.getStringExtra("data");
				break;
			}
			break;
		}
	}
}
