/*
 * Lists the images waiting in the offline database, grouped by production company in a grid, and
 * starts their upload. onCreate binds the views, then a background scan reads every row, sorts by
 * company, and gives each company a section number. It then fills the grid, or shows the
 * empty-state text when there is nothing to show. The upload button checks connectivity before
 * starting UploadMultiPicTask for the same user and resource key.
 */
package com.lanrilix.android.businessexpert.activity.offline;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;
import com.lanrilix.android.businessexpert.R;
import com.lanrilix.android.businessexpert.activity.MyApplication;
import com.lanrilix.android.businessexpert.entity.ImageInfo;
import com.lanrilix.android.businessexpert.ui.ProgressDialog;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;

import system.util.NetUtils;

/**
 * 显示等待上传的图片
 */
public class ViewOfflinePhotoActivity extends Activity implements View.OnClickListener {

	private MyApplication application;

	private GridView mGridView;
	
	/**
	 * Static, so the count survives across activity instances, while sectionMap is per instance.
	 * For example, if a first visit assigns companies 1 and 2, the next visit starts numbering at
	 * 3.
	 */
	private static  int section = 1;// 分组编号计数器
	private Button upload_pic_bt_upload;
	private Map<String, Integer> sectionMap = new HashMap<String, Integer>();
	/**
	 * Passed to PauseOnScrollListener, so image loading is suspended while the grid is dragged or
	 * flung.
	 */
	protected boolean pauseOnScroll = true;
	protected boolean pauseOnFling = true;
	private TextView offline_photo_preview_iv_empty;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		application = (MyApplication) getApplication();
		setContentView(R.layout.activity_view_offline_photo);
		initView();
		loadNativeImage();
	}
	
	private void initView(){
		upload_pic_bt_upload = (Button) findViewById(R.id.upload_pic_bt_upload);
		upload_pic_bt_upload.setOnClickListener(this);
		// 照瀑布流的形式
		mGridView = (GridView) findViewById(R.id.mGridView);
		// 设置滑动的时候停止加载
		mGridView.setOnScrollListener(new PauseOnScrollListener(ImageLoader.getInstance(), pauseOnScroll, pauseOnFling));
		offline_photo_preview_iv_empty = (TextView) findViewById(R.id.offline_photo_preview_iv_empty);
	}
	
	/**
	 * 加载本地图片
	 */
	private void loadNativeImage() {
		// The "" argument is ignored by doInBackground.
		new ScanNativePhotoTask(ViewOfflinePhotoActivity.this).execute("");
	}
	
	 private class ScanNativePhotoTask extends AsyncTask<String, Void, List<ImageInfo>> {

	        List<ImageInfo> images;
	        ProgressDialog dialog = null;
	        private Activity mActivity;

	        public ScanNativePhotoTask(Activity activity) {
	            mActivity = activity;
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
			protected List<ImageInfo> doInBackground(String... params) {
				// 从数据库获取离线图片数据
				OfflineImage_DataBase dataBase =   OfflineImage_DataBase.getInstance(mActivity,application.getMe().uid, application.getMe().resUrl);
				images = dataBase.selectOrder();// 查询所有的图片
				if (images != null && images.size() > 0) {
					// 按生产公司排序，并为每个生产公司分配分组编号
					Collections.sort(images, new YMComparator());
					ListIterator<ImageInfo> iterator = images.listIterator();
					while (iterator.hasNext()) {
						ImageInfo mImageInfo = iterator.next();
						String ym = mImageInfo.productionCompany;
						// 判断生产公司是否包含在已有的生产公司...
						if (!sectionMap.containsKey(ym)) {
							mImageInfo.setSection(section);
							// 存储到生产公司,用来排重...
							sectionMap.put(ym, section);
							// 累加器自增
							section++;
						} else {
							// 从Map获取已有的生产公司所对应的section...
							int num = sectionMap.get(ym);
							mImageInfo.setSection(num);
						}
					}
					return images;
				}
				// An empty or null query result returns null, which onPostExecute treats the same
				// as an empty list.
				return null;
			}

	        @Override
	        protected void onPostExecute(List<ImageInfo> result) {
	            if (dialog != null && dialog.isShowing()) {
	                dialog.dismiss();
	            }
	            if (result == null || result.size() == 0) {
	            	mGridView.setVisibility(View.GONE);
	            	offline_photo_preview_iv_empty.setVisibility(View.VISIBLE);
	                return;
	            }
	            // Uses the field images, which is the same list doInBackground returned as result.
	            mGridView.setAdapter(new StickyGridHeadersAdapter(getApplicationContext(), images));
	        }
	    }

		public void onBack(View view) {
			finish();
		}

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.upload_pic_bt_upload:
				if (!NetUtils.checkNet(getApplicationContext())) {
					Toast.makeText(getApplicationContext(),
							"网络异常,请检查网络连接!", 3000).show();
					return;
				}
				UploadMultiPicTask task = new UploadMultiPicTask(ViewOfflinePhotoActivity.this, application
						.getMe().uid, application.getMe().resUrl);
				// Every upload goes to this fixed endpoint, and the network check above runs
				// first.
				task.execute("http://203.0.113.10:66/upload.ashx");
				break;
			}
			
		}
}
