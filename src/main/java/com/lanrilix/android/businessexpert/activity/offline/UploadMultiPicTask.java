/*
 * Uploads every pending offline image that OfflineImage_DataBase returns for this user and
 * resource URL, then registers each returned URL with a CreateDailyShowRequest. Each image's
 * record supplies its own sid and local path. onPreExecute loads the records on the calling thread
 * and sizes the progress dialog to their count before doInBackground reads the same list. As each
 * registration returns 0, the handler removes that image's database row and local file. Once all
 * have succeeded, the handler closes the dialog and then finishes or notifies the host activity,
 * depending on its type.
 */
package com.lanrilix.android.businessexpert.activity.offline;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.download.ImageDownloader;
import com.lanrilix.android.businessexpert.R;
import com.lanrilix.android.businessexpert.activity.MyPOICustomerActivity;
import com.lanrilix.android.businessexpert.entity.ImageInfo;
import com.lanrilix.android.businessexpert.ui.ProgressBarDialog;
import com.lanrilix.android.businessexpert.util.ImageUploadUtil;
import com.lanrilix.android.logic.http.RequestManager;
import com.lanrilix.android.logic.http.impl.CreateDailyShowRequest;

import java.io.File;
import java.util.List;

import org.json.JSONObject;

import system.util.SystemUtil;

public class UploadMultiPicTask extends AsyncTask<String, Void, String> {

	private ProgressBarDialog dialog;
	private Activity mActivity;
	private OfflineImage_DataBase dataBase;
	private List<ImageInfo> infos;
	private String mUserId;
	private String mResUrl;
	private String mSid;

	public UploadMultiPicTask(Activity activity, String userId,String resUrl) {
		mActivity = activity;
		mUserId = userId;
		mResUrl = resUrl;
	};

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		// The records are loaded here rather than in doInBackground, so infos is already set when
		// the loop starts and the dialog maximum matches the list size.
		dataBase = OfflineImage_DataBase.getInstance(mActivity, mUserId,mResUrl);
		infos = dataBase.selectOrder();
		dialog = new ProgressBarDialog(mActivity);
		dialog.setMax(infos.size());
		dialog.setMessage(R.string.sending_file);
		dialog.setCanceledOnTouchOutside(false);
		dialog.show();
	}

	@Override
	protected String doInBackground(String... params) {
		for (int i = 0; i < infos.size(); i++) {
			// mSid is overwritten for every image; parseResponse runs synchronously within the
			// same iteration, so the request built there still sees this image's sid.
			mSid = infos.get(i).sid;
			String result = ImageUploadUtil.uploadFile(
					ImageDownloader.Scheme.FILE.crop(infos.get(i).url), params[0], 
							mUserId);
			// The path is passed on so the handler can find the row and file that belong to this
			// upload.
			parseResponse(result,infos.get(i).url);
		}
		return "";
	}

	public void parseResponse(String result,String imagePath) {
		// resultCode=0表示正常，url返回地址
		if ("80007".equals(result)) {
			// Maps the plain-string results before the JSON parse: 80007 to message 8, 80006 to 7,
			// 80008 to 9 and FAILURE to 2.
			taskHandler.obtainMessage(8).sendToTarget();
		} else if ("80006".equals(result)) {
			taskHandler.obtainMessage(7).sendToTarget();
		} else if ("80008".equals(result)) {
			taskHandler.obtainMessage(9).sendToTarget();
		} else if (ImageUploadUtil.FAILURE.equals(result)) {
			taskHandler.obtainMessage(2).sendToTarget();
		} else {
			try {
				JSONObject rootObject = new JSONObject(result);
				// A missing or non-numeric resultCode throws; the exception is only printed and no
				// message is posted for this image.
				int resultCode = Integer.valueOf(rootObject.getString("resultCode"));
				if (resultCode == 0) {
					String urlString = rootObject.getString("url");
					CreateDailyShowRequest request = new CreateDailyShowRequest(mUserId, mSid, urlString,System.currentTimeMillis()+"");
					// obtainMessage() sets no what, so it is set to 1 by hand. obj carries this
					// image's request and the data its local path, so the handler reads its own
					// result and removes the matching row and file.
					Message msg = taskHandler.obtainMessage();
					msg.obj = request;
					msg.getData().putString("path", imagePath);
					msg.what = 1;
					RequestManager.sendRequest(mActivity, request, msg);
				} else if (resultCode == 500) {
					taskHandler.obtainMessage(3).sendToTarget();
				} else if (resultCode == 80002) {
					taskHandler.obtainMessage(4).sendToTarget();
				} else {
					taskHandler.obtainMessage(5).sendToTarget();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

	}

	/**
	 * Message 1 reports a finished registration; messages 2 to 9 close the dialog and show a toast
	 * for a failure.
	 */
	private Handler taskHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {

			case 1:// success
				int resultCode = ((CreateDailyShowRequest) msg.obj).getResultCode();
				if (resultCode == 0) {
					// Each successful image is cleaned up at once rather than at the end, so
					// images finished before a later failure are already removed from the database
					// and the disk.
					dialog.incrementProgressBy(1);
					// 修改数据库
					String path = msg.getData().getString("path");
					// 删除数据库中，上传成功的图片
					dataBase.deleteDataByPath(path);
					// 删除本图片缓存
					SystemUtil.deleteFile(new File(ImageDownloader.Scheme.FILE.crop(path)));
					// 判断所有文件是否上传完毕
					if (dialog.getProgress() == dialog.getMax()) {
						dialog.dismiss();
						Toast.makeText(mActivity, "所有照片上传完成!", Toast.LENGTH_LONG).show();
						// Only these two activity types get a follow-up; any other host gets just
						// the toast.
						if (mActivity instanceof ViewOfflinePhotoActivity) {
							mActivity.finish();
						}
						if (mActivity instanceof MyPOICustomerActivity) {
							// Tells MyPOICustomerActivity, through its broadcast action, that the
							// offline photos are all uploaded.
							mActivity.sendBroadcast(new Intent(MyPOICustomerActivity.ACTION_HIDDEN_OFFLINE_PHOTO_BUTTON));
						}
					}
				} else if (resultCode == 500) {
					Toast.makeText(mActivity, "服务器内部异常! 错误码：10500", Toast.LENGTH_LONG).show();
				} else if (resultCode == 80002) {
					Toast.makeText(mActivity, "网络异常,请检查网络连接!错误码：10501", Toast.LENGTH_LONG).show();
				}
				break;

			case 2:// 内部处理错误
				if (dialog != null && dialog.isShowing()) {
					dialog.dismiss();
				}
				Toast.makeText(mActivity, "内部处理错误!", Toast.LENGTH_LONG).show();
				break;

			case 3:// 服务器内部异常
				if (dialog != null && dialog.isShowing()) {
					dialog.dismiss();
				}
				Toast.makeText(mActivity, "服务器内部异常! 错误码：10400", Toast.LENGTH_LONG).show();
				break;
			case 4:// 网络异常,请检查网络连接
				if (dialog != null && dialog.isShowing()) {
					dialog.dismiss();
				}
				Toast.makeText(mActivity, "网络异常,请检查网络连接!错误码：10401", Toast.LENGTH_LONG).show();
				break;
			case 5: // 未知异常
				if (dialog != null && dialog.isShowing()) {
					dialog.dismiss();
				}
				Toast.makeText(mActivity, "未知异常", Toast.LENGTH_LONG).show();
				break;
			case 7:// 连接超时，请检查网络连接
				if (dialog != null && dialog.isShowing()) {
					dialog.dismiss();
				}
				Toast.makeText(mActivity, "连接超时，请检查网络连接", Toast.LENGTH_LONG).show();
				break;
			case 8:// 创建图片失败
				if (dialog != null && dialog.isShowing()) {
					dialog.dismiss();
				}
				Toast.makeText(mActivity, "创建图片失败", Toast.LENGTH_LONG).show();
				break;
			case 9: // 上传路径错误
				if (dialog != null && dialog.isShowing()) {
					dialog.dismiss();
				}
				Toast.makeText(mActivity, "上传路径错误", Toast.LENGTH_LONG).show();
				break;
			}
		};
	};
}
