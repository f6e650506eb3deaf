/*
 * Shows the offline photos saved for one POI in a grid and uploads them on request. The PoiInfo
 * arrives in the intent under "data", and together with the user's resUrl and uid it names the
 * cache folder that getImageThumbUrls lists. Each onResume rescans that folder on a background
 * task, then either fills the grid or closes the screen when the folder is empty. Tapping a photo
 * opens the detail screen at that position, and the upload button hands the same list to
 * UploadPicTask.
 */
package com.lanrilix.android.businessexpert.activity.offline;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;
import com.lanrilix.android.businessexpert.R;
import com.lanrilix.android.businessexpert.activity.MyApplication;
import com.lanrilix.android.businessexpert.entity.PoiInfo;
import com.lanrilix.android.businessexpert.ui.ProgressDialog;

import java.util.ArrayList;

import system.util.NetUtils;
import system.util.SystemUtil;

/**
 * 离线图片 上传前的预览界面，此界面显示上传的所有图片列表，并可进行上传操作
 *
 */
public class OfflinePhotoPreviewActivity extends Activity implements AdapterView.OnItemClickListener, View.OnClickListener {

	private TextView offline_photo_preview_iv_empty;
	private Button offline_photo_preview_bt_upload;
	private GridView mPhotoWall;
	private OfflinePhotoPreviewAdapter mAdapter;

	private PoiInfo myPoiInfo;
	private OfflineImage_DataBase dataBase;
	private MyApplication application;


	protected boolean pauseOnScroll = true;
	protected boolean pauseOnFling = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Taken before super.onCreate; initView, called below, reads the current user from it.
		application = (MyApplication) this.getApplication();
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_offline_photo_preview);
		initView();
	}

	//控件初始化
	private void initView() {
		offline_photo_preview_bt_upload = (Button) findViewById(R.id.offline_photo_preview_bt_upload);
		offline_photo_preview_bt_upload.setOnClickListener(this);
		offline_photo_preview_iv_empty = (TextView) findViewById(R.id.offline_photo_preview_iv_empty);
		mPhotoWall = (GridView) findViewById(R.id.offline_photo_preview_gv_wall);
		// Image loading pauses while the grid scrolls or flings, as set by the two flags above.
		mPhotoWall.setOnScrollListener(new PauseOnScrollListener(ImageLoader.getInstance(), pauseOnScroll, pauseOnFling));
		mPhotoWall.setOnItemClickListener(this);

		//获取传递数据
		myPoiInfo = (PoiInfo) getIntent().getSerializableExtra("data");
		dataBase = OfflineImage_DataBase.getInstance(this, application.getMe().uid, application.getMe().resUrl);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Rescanning on every resume keeps the grid in step with the folder after returning from
		// another screen.
		loadOfflinePhoto();
	}

	private void loadOfflinePhoto() {
		new ScanNativePhotoTask(this).execute("");
	}

	//离线图片所在路径缓存中查找
	private ArrayList<String> getImageThumbUrls() {
		// The folder name is resUrl_uid_sid; for example resUrl "r", uid "7" and sid "42" give
		// "r_7_42", which is passed to SystemUtil.getPosPicCacheDir.
		String imageFolder = SystemUtil.getPosPicCacheDir(getApplicationContext(), application.getMe().resUrl + "_" + application.getMe().uid + "_" + myPoiInfo.sid);
		return SystemUtil.getAppPicturePaths(imageFolder);
	}

	//点击事件逻辑
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.offline_photo_preview_bt_upload://上传离线照片
			// The upload starts only when NetUtils reports a connection; otherwise only a toast is
			// shown.
			if (!NetUtils.checkNet(getApplicationContext())) {
				Toast.makeText(getApplicationContext(), "网络异常,请检查网络连接!", 3000).show();
			} else {
				ArrayList<String> imageThumbUrls = getImageThumbUrls();
				UploadPicTask task = new UploadPicTask(this, imageThumbUrls, application.getMe().uid, myPoiInfo, application.getMe().resUrl);
				task.execute("http://203.0.113.10:66/upload.ashx");
			}
			break;
		default:
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Intent intent = new Intent(this, OfflinePhotoPreviewDetailActivity.class);
		// The detail screen receives the tapped position and the same PoiInfo.
		intent.putExtra("position", position);
		intent.putExtra("data", myPoiInfo);
		startActivity(intent);
	}
	
	/**
	 * Lists the photo folder off the main thread behind a progress dialog that cannot be
	 * cancelled.
	 */
	private class ScanNativePhotoTask extends AsyncTask<String, Void, String> {
		ProgressDialog dialog = null;
		ArrayList<String> imageThumbUrls;
		private Activity mActivity;

		public ScanNativePhotoTask(Activity mActivity) {
			this.mActivity = mActivity;
		}

		@Override
		protected void onPreExecute() {
			dialog = new ProgressDialog(mActivity);
			dialog.setMessage(R.string.scanning_native_photo);
			dialog.setCancelable(false);
			dialog.setCanceledOnTouchOutside(false);
			dialog.show();
		}

		@Override
		protected String doInBackground(String... params) {
			imageThumbUrls = getImageThumbUrls();
			// An empty string means photos were found, and "0" means none (including a null list).
			return imageThumbUrls != null && imageThumbUrls.size() > 0 ? "" : "0";
		}

		@Override
		protected void onPostExecute(String result) {
			if (dialog != null && dialog.isShowing()) {
				dialog.dismiss();
			}
			if (result.equals("0")) {
				// With no photos there is nothing to preview, so the screen closes.
				OfflinePhotoPreviewActivity.this.finish();
			} else {
				mAdapter = new OfflinePhotoPreviewAdapter(mActivity);
				mAdapter.fillData(imageThumbUrls);
				mPhotoWall.setAdapter(mAdapter);
			}
		}
	}

	/**
	 * Takes a View so it can serve as a click handler; it only finishes the activity.
	 */
	public void onBack(View v){
		finish();
	}
}
