/*
 * Takes photos with the system camera and either uploads them or stores them for offline use. The
 * camera opens at once; each capture is written to a temp file, then decoded, re-saved through
 * CameraUtil and appended to photoPaths as a file URI, after which the grid is refilled. The
 * upload button hands photoPaths to UploadCurrentPicTask when the network is up. Back with photos
 * pending offers to save them: a background thread copies each photo into a per-user, per-store
 * folder, records it in the offline database and posts IS_WRITING, which advances a progress
 * dialog until every photo is counted and the activity finishes.
 */
package com.lanrilix.android.businessexpert.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.download.ImageDownloader;
import com.nostra13.universalimageloader.core.listener.ImageLoadingProgressListener;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.lanrilix.android.businessexpert.R;
import com.lanrilix.android.businessexpert.activity.offline.OfflineImage_DataBase;
import com.lanrilix.android.businessexpert.activity.offline.UploadCurrentPicTask;
import com.lanrilix.android.businessexpert.entity.ImageInfo;
import com.lanrilix.android.businessexpert.entity.PoiInfo;
import com.lanrilix.android.businessexpert.entity.UserInfo;
import com.lanrilix.android.businessexpert.ui.AlertDialog;
import com.lanrilix.android.businessexpert.ui.ProgressBarDialog;
import com.lanrilix.android.businessexpert.util.CameraUtil;
import com.lanrilix.android.businessexpert.util.ImageUtil;
import com.lanrilix.android.logic.http.HttpRequest;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import system.util.NetUtils;
import system.util.SystemUtil;

public class UploadPicActivity extends Activity implements View.OnClickListener, AdapterView.OnItemClickListener {

	/**
	 * Message code posted once per photo saved by save().
	 */
	private static final int IS_WRITING = 1;
	/**
	 * Request code that onActivityResult matches to recognise the camera result.
	 */
	private static final int CALL_SYSTEM_CAMERA = 1003;
	private GridView upload_pic_gv_wall;
	private LinearLayout upload_pic_capture_container;
	
	//读取缓存返回图片
	private String filePath = "";
	/**
	 * File-scheme URIs in capture order; read by the adapter, the upload task and the save thread.
	 */
	private List<String> photoPaths = new ArrayList<String>();
	
	//异步加载
	protected boolean		pauseOnScroll	= true;
	protected boolean		pauseOnFling	= true;
	/**
	 * Camera output target; each call replaces it, so onActivityResult only checks the latest
	 * capture.
	 */
	private File tempFile;
	private MyApplication application;
	private PoiInfo myPoiInfo;
	private Button upload_pic_bt_upload;
	private UploadPicAdapter mAdapter;
	private ProgressBarDialog dialog;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		application = (MyApplication) getApplication();
		setContentView(R.layout.activity_upload_pic);
		init();
		
		callSystemCamera();  //一进入界面就调起拍照
	}
	
	
	  private void init() {
			
		    upload_pic_bt_upload = (Button)findViewById(R.id.upload_pic_bt_upload);
		    upload_pic_bt_upload.setOnClickListener(this);
		
		    upload_pic_gv_wall = (GridView) findViewById(R.id.upload_pic_gv_wall);
		    upload_pic_gv_wall.setOnScrollListener(new PauseOnScrollListener(ImageLoader.getInstance(), pauseOnScroll, pauseOnFling));
		    mAdapter = new UploadPicAdapter(this);
		    upload_pic_gv_wall.setAdapter(mAdapter);
	    	
	    	upload_pic_capture_container = (LinearLayout)findViewById(R.id.upload_pic_capture_container);
	    	upload_pic_capture_container.setOnClickListener(this);

	    	// The store info sent as the "data" extra; save() reads its sid and name.
	    	myPoiInfo = (PoiInfo) getIntent().getSerializableExtra("data");

	    }
		

	@Override
	public void onClick(View v) {
		switch(v.getId()){ 
			case R.id.upload_pic_bt_upload:
				//上传
				if(!NetUtils.checkNet(getApplicationContext())){
					Toast.makeText(getApplicationContext(), "网络异常,请检查网络连接!", 3000).show();
				}else{
					// The task gets the current photoPaths, the user's uid and the store info,
					// with the upload URL as its execute argument.
					UploadCurrentPicTask task = new UploadCurrentPicTask(this, photoPaths,application.getMe().uid,myPoiInfo);
					task.execute("http://203.0.113.10:66/upload.ashx");
				}
				break;
			case R.id.upload_pic_capture_container:
				// Takes another photo, which is appended to the existing list.
				callSystemCamera();
				break;
		}
	
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
	}
	
	//调用系统照相
	private void callSystemCamera() {
		
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		// Naming by current milliseconds gives each capture a fresh file in the image cache
		// directory.
		String picName = System.currentTimeMillis()+".jpg";
		tempFile = new File(SystemUtil.getAppImageCacheDirectory(), picName); //缓存文件
		filePath = tempFile.getAbsolutePath();
		// EXTRA_OUTPUT makes the camera write the full image to tempFile, which is why the result
		// intent's data is not read.
		intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(tempFile));
		startActivityForResult(intent, CALL_SYSTEM_CAMERA);
	}


	
	
	/**
	 * 处理拍照后的返回
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		
		// RESULT_OK with any other request code does nothing.
		if(resultCode == RESULT_OK){
			switch(requestCode){
				case CALL_SYSTEM_CAMERA:
					//读取由系统返回的bitmap文件
					//获取图像
					
					if (!tempFile.exists() && !tempFile.isFile()) {
						com.lanrilix.android.businessexpert.ui.Toast.makeText(this, R.string.get_file_stream_failure, com.lanrilix.android.businessexpert.ui.Toast.STYLE_ERROR).show();
						break;
					}
					
					try {   
						Bitmap bitmap = ImageUtil.getOptimizeBitmap(filePath);
						// A null bitmap means decoding failed; break skips the adapter refresh.
						if(bitmap == null){
							com.lanrilix.android.businessexpert.ui.Toast.makeText(this, R.string.picture_decode_failure, com.lanrilix.android.businessexpert.ui.Toast.STYLE_ERROR).show();
							break;
						}
						
						//保存图片
						filePath = CameraUtil.saveBitmap(bitmap);
						
						// An empty path from saveBitmap marks a failed write; nothing is added.
						if(filePath.equals("")){
							com.lanrilix.android.businessexpert.ui.Toast.makeText(this, R.string.data_write_failure, com.lanrilix.android.businessexpert.ui.Toast.STYLE_WARNING).show();
							break;
						}
						photoPaths.add(ImageDownloader.Scheme.FILE.wrap(filePath));
					} catch (Exception e) {
						// Exceptions are only logged; execution still reaches the adapter refresh
						// below.
						e.printStackTrace();
					}
					
			    	// The whole list is copied into the adapter on every capture.
			    	mAdapter.fillData(photoPaths);
					mAdapter.notifyDataSetChanged();
				
					break;
				
			}
		}else if(resultCode == RESULT_CANCELED){  //点击取消返回
			// Cancelling the camera, on the first or any later capture, closes the activity
			// directly without the save prompt of onBack.
			finish();
		}else{
			com.lanrilix.android.businessexpert.ui.Toast.makeText(this, R.string.call_camera_exception, com.lanrilix.android.businessexpert.ui.Toast.STYLE_ERROR).show();
		}
	}
	
	/**
	 * With photos pending, asks whether to keep them locally: yes shows a progress dialog and
	 * starts save(), no finishes at once. With no photos, it finishes directly.
	 */
	public void onBack(View view){

		//当点击返回时先判断图片是否已经保存到本地了
		if(photoPaths.size()>0){
			final AlertDialog alertDialog = new AlertDialog(UploadPicActivity.this);
			alertDialog.setTitle(R.string.tip);
			alertDialog.setMessage(R.string.native_have_no_upload_photo);
			alertDialog.setPositiveButton(getString(R.string.yes), new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							alertDialog.dismiss();
							
							//show loading 
							dialog = new ProgressBarDialog(UploadPicActivity.this);
							dialog.setMessage(R.string.photo_is_writting_native);
							// Max equals the photo count, so the handler sees progress reach max
							// right after the last IS_WRITING.
							dialog.setMax(photoPaths.size());
							// The dialog cannot be dismissed by the user; only the handler closes
							// it once all photos are written.
							dialog.setCancelable(false);
							dialog.setCanceledOnTouchOutside(false);
							dialog.show();
							save();
						}
					});
			alertDialog.setNegativeButton(getString(R.string.no), new View.OnClickListener() {
				
						@Override
						public void onClick(View v) {
							alertDialog.dismiss();
							finish();
						}
					});
		}else{
			finish();
		}
		
	}
	
	private void save(){
		
		// File copies and database inserts run off the UI thread; progress goes back through
		// mHandler.
		new Thread(new Runnable() {
			
			@Override
			public void run() {

				UserInfo me = application.getMe();
				
				// The folder key joins resUrl, the user's uid and the store sid, so each user and
				// store gets its own folder.
				String dirPath = SystemUtil.getPosPicCacheDir(getApplicationContext(),	HttpRequest.resUrl+"_"+me.uid+"_"+myPoiInfo.sid);
				
				File fDir = new File(dirPath);
				if(!fDir.exists()){
					fDir.mkdirs();
				}
				
				// The database instance is obtained per uid and resUrl.
				OfflineImage_DataBase manager = OfflineImage_DataBase.getInstance(getApplicationContext(), me.uid,me.resUrl);		
				for (String url : photoPaths) {
					//保存在本地目录（同一毫秒内保存的几张照片靠序号区分，否则互相覆盖）
					String file = dirPath+File.separator+System.currentTimeMillis()+"_"+photoPaths.indexOf(url)+".jpg";
					
					// crop strips the file scheme back to a plain path for copying.
					SystemUtil.copyFileToTargetFolder(ImageDownloader.Scheme.FILE.crop(url), file);
					ImageInfo info = new ImageInfo();
					info.uid = me.uid;
					info.sid = myPoiInfo.sid;
					// Recorded in the same file URI form as photoPaths, pointing at the copy.
					info.url = ImageDownloader.Scheme.FILE.wrap(file);
					info.productionCompany = myPoiInfo.name;
					info.date = String.valueOf(System.currentTimeMillis());
					manager.insertData(info);
					// Posted after the insert, one per photo, which is what the handler counts.
					mHandler.obtainMessage(IS_WRITING).sendToTarget();
				}
				
				
			}
		}).start();
	}
	
	@Override
	protected void onDestroy() {
		
		super.onDestroy();
	}


	/**
	 * 处理拍照之后的异步图片加载
	 * 
	 */
	private class UploadPicAdapter extends BaseAdapter {

		
		/**
		 * The adapter's own list, refilled by fillData.
		 */
		private List<String> imageThumbUrls = new ArrayList<String>();
		private	LayoutInflater	mInflater;
		private	DisplayImageOptions	options;

		public UploadPicAdapter(Context context) {
			
			mInflater = LayoutInflater.from(context);

			// Placeholder while loading or for empty URIs, a failure image, memory and disk
			// caching, EXIF orientation, RGB_565 at two bytes per pixel, and a 300 ms fade-in.
			options = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.com_image_default_small)
					.showImageForEmptyUri(R.drawable.com_image_default_small)
					.showImageOnFail(R.drawable.com_image_loding_failed).cacheInMemory(true).cacheOnDisk(true)
					.considerExifParams(true).bitmapConfig(Bitmap.Config.RGB_565).displayer(new FadeInBitmapDisplayer(300))
					.build();
		}
		
		@Override
		public int getCount() {
			return imageThumbUrls.size();
		}

		@Override
		public Object getItem(int position) {
			return imageThumbUrls.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}
		
		//填充数据
		public void fillData(List<String> lists){
			if(imageThumbUrls != null){
				imageThumbUrls.clear();
				imageThumbUrls.addAll(lists);
			}
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			
			ViewHolder holder;
			// A new row inflates its views and caches them in a holder kept in the tag; a recycled
			// row reuses that holder.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = mInflater.inflate(R.layout.offline_photo_preview_item, parent, false);
				assert convertView != null;
				holder.upload_pic_item_image = (ImageView) convertView.findViewById(R.id.offline_photo_preview_item_image);
				holder.upload_pic_item_progress = (ProgressBar) convertView.findViewById(R.id.offline_photo_preview_item_progress);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			// A final copy is needed so the anonymous listeners can reach the holder.
			final ViewHolder viewHolder = holder;
			ImageLoader.getInstance().displayImage(imageThumbUrls.get(position), holder.upload_pic_item_image, options, new SimpleImageLoadingListener() {
						@Override
						public void onLoadingStarted(String imageUri, View view) {
							viewHolder.upload_pic_item_progress.setProgress(0);
							viewHolder.upload_pic_item_progress.setVisibility(View.VISIBLE);
						}

						@Override
						public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
							viewHolder.upload_pic_item_progress.setVisibility(View.GONE);
						}

						@Override
						public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
							viewHolder.upload_pic_item_progress.setVisibility(View.GONE);
						}
					}, new ImageLoadingProgressListener() {
						@Override
						public void onProgressUpdate(String imageUri, View view, int current, int total) {
							// Converts bytes to a percentage, e.g. current 512 of total 2048 gives
							// 25.
							viewHolder.upload_pic_item_progress.setProgress(Math.round(100.0f * current / total));
						}
					});
			return convertView;
		}

		 class ViewHolder {
			ImageView	upload_pic_item_image;
			ProgressBar	upload_pic_item_progress;
		}
	}
	
	/**
	 * Created during activity construction on the main thread, so handleMessage runs where the
	 * dialog can be touched.
	 */
	private Handler mHandler = new Handler(){

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch(msg.what){
				case IS_WRITING:
					// Each photo adds one: with three photos, progress goes 1, 2, 3, and at 3,
					// which equals max, the dialog closes, a success toast shows and the activity
					// finishes.
					dialog.incrementProgressBy(1);
					if(dialog.getProgress() == dialog.getMax()){
						dialog.dismiss();
						Toast.makeText(getApplicationContext(), R.string.photo_writting_success, 2).show();
						finish();
					}
				break;
			}

		}
	};
	
}
