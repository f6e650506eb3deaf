/*
 * Shows an about screen with the app version from AppConfig, and closes when the logo is tapped.
 */
package com.lanrilix.android.businessexpert.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanrilix.android.businessexpert.R;
import com.lanrilix.android.businessexpert.util.AppConfig;

/**
 * 关于页面
 * 
 */
public class AboutMeActivity extends BaseActivity {

	private TextView version;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.about_me);
		
		version = (TextView) findViewById(R.id.version);
		// The version gets a V prefix, so a version string of 1.0 displays as V1.0.
		version.setText("V" + AppConfig.version);
		
		ImageView lofo = (ImageView) findViewById(R.id.logo);
		
		lofo.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
}
