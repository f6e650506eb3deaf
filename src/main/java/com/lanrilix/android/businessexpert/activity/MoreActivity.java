/*
 * Settings screen whose sound checkbox reads and writes the stored preference. Its other buttons
 * open the about, feedback and printer screens. Checking for updates is delegated to MainActivity
 * by broadcast, and a successful feedback result shows a thank-you toast.
 */
package com.lanrilix.android.businessexpert.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.lanrilix.android.businessexpert.R;
import com.lanrilix.android.businessexpert.ui.Toast;
import com.lanrilix.android.businessexpert.util.SharedPrefUtil;

/**
 * 设置页：关于、意见反馈、蓝牙打印机、消息提示音和手动检查更新。
 */
public class MoreActivity extends BaseActivity {
	private static final int REQUEST_FEEDBACK = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_more);
		CheckBox sound = (CheckBox) findViewById(R.id.more_sound);
		// The stored state is applied before the listener is attached, so setting it here does not
		// write it back.
		sound.setChecked(SharedPrefUtil.checkSound(getApplicationContext()));
		sound.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				SharedPrefUtil.writeSound(getApplicationContext(), isChecked);
			}
		});
	}

	public void about(View view) {
		startActivity(new Intent(this, AboutMeActivity.class));
	}

	public void feedback(View view) {
		startActivityForResult(new Intent(this, FeedBackActivity.class), REQUEST_FEEDBACK);
	}

	public void printer(View view) {
		startActivity(new Intent(this, BTPrinterSettingActivity.class));
	}

	/** MainActivity 收到 ACTION_UPDATE 后检查更新，并在没有新版本时提示。 */
	public void checkUpdate(View view) {
		// Only sends the broadcast; whether anything happens depends on MainActivity being alive
		// to receive it.
		sendBroadcast(new Intent(MainActivity.ACTION_UPDATE));
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Thanks the user only when FeedBackActivity returns RESULT_OK.
		if (requestCode == REQUEST_FEEDBACK && resultCode == RESULT_OK) {
			Toast.makeText(this, R.string.feedback_thanks).show();
		}
	}
}
