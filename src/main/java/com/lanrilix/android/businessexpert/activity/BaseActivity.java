/*
 * Base Activity that supplies a layout back handler, a toast helper, typed access to MyApplication
 * and a GPS check. checkGps returns early when there is no location service or GPS is on.
 * Otherwise it builds a dialog whose positive button opens location settings, falling back to the
 * general settings screen.
 */
package com.lanrilix.android.businessexpert.activity;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.view.View;

import com.lanrilix.android.businessexpert.R;
import com.lanrilix.android.businessexpert.ui.AlertDialog;
import com.lanrilix.android.businessexpert.ui.Toast;

/**
 * 所有界面的基类
 */
public class BaseActivity extends Activity {

	/** 布局中返回按钮的 onClick */
	public void onBack(View view) {
		finish();
	}

	public void showToastMessages(String msg) {
		Toast.makeText(this, msg).show();
	}

	public MyApplication getMyApplication() {
		return (MyApplication) getApplication();
	}

	/** GPS 未开启时提示去设置 */
	public void checkGps() {
		LocationManager lm = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
		// A missing LocationManager is treated like enabled GPS, so no dialog is built.
		if (lm == null || lm.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
			return;
		}
		final AlertDialog dialog = new AlertDialog(this);
		dialog.setTitle(R.string.tip);
		dialog.setMessage(R.string.ui_gps_closed);
		dialog.setPositiveButton(getString(R.string.check_gps), new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS);
				try {
					startActivity(intent);
				} catch (ActivityNotFoundException e) {
					// Reuses the same intent with the general settings action when no Activity
					// handles location settings; a second failure is swallowed.
					intent.setAction(android.provider.Settings.ACTION_SETTINGS);
					try {
						startActivity(intent);
					} catch (Exception e1) {
					}
				}
			}
		});
		dialog.setNegativeButton(getString(R.string.cancel), null);
	}
}
