/*
 * Uploads a list of local image files one by one on a background thread, and for each upload whose
 * JSON reply carries resultCode 0 it sends a follow-up create request with the returned url, user
 * id, sid and current time. parseResponse runs on the worker thread and reports every outcome as a
 * message to taskHandler. That handler shows a toast for each failure, and on a confirmed create
 * it deletes the image's database row and file and advances a progress dialog whose maximum is the
 * image count. When the progress reaches that maximum, it broadcasts the updated customer and
 * finishes the activity.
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
import com.lanrilix.android.businessexpert.entity.PoiInfo;
import com.lanrilix.android.businessexpert.ui.ProgressBarDialog;
import com.lanrilix.android.businessexpert.util.ImageUploadUtil;
import com.lanrilix.android.businessexpert.util.Util;
import com.lanrilix.android.logic.http.RequestManager;
import com.lanrilix.android.logic.http.impl.CreateDailyShowRequest;

import java.io.File;
import java.util.ArrayList;

import org.json.JSONObject;

import system.util.SystemUtil;

/**
 * 上传照片的异步类
 */
public class UploadPicTask extends AsyncTask<String, Void, String> {

	private Activity mActivity;
	ArrayList<String> mImagePaths;
	// 用户信息
	private String mUserId;
	// 标识
	private String mSid;
	private PoiInfo myPoiInfo;
	private ProgressBarDialog dialog;

	private String mActivationCode;

	/**
	 * The list is kept as passed, not copied. myPoiInfo must not be null, because its sid is read
	 * here.
	 */
	public UploadPicTask(Activity activity, ArrayList<String> imagesPaths,
                         String userId, PoiInfo myPoiInfo, String activationCode) {
		mActivity = activity;
		mImagePaths = imagesPaths;
		this.mUserId = userId;
		this.myPoiInfo = myPoiInfo;
		this.mSid = myPoiInfo.sid;
		this.mActivationCode = activationCode;
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		// Opened here rather than in doInBackground because taskHandler's case 1 uses it on the UI
		// thread after each confirmation.
		dataBase = OfflineImage_DataBase.getInstance(mActivity,
				mUserId, mActivationCode);
		// 需要上传的图片总数
		dialog = new ProgressBarDialog(mActivity);
		// Each confirmed image adds 1 to the progress. For example, with 3 paths the maximum is 3,
		// and only the third confirmation completes the run.
		dialog.setMax(mImagePaths.size());
		dialog.setMessage(R.string.sending_file);
		dialog.setCanceledOnTouchOutside(false);
		dialog.show();
	}

	@Override
	protected String doInBackground(String... params) {
		String result = ""; 
		for (int i = 0; i < mImagePaths.size(); i++) {
			result = ImageUploadUtil.uploadFile(ImageDownloader.Scheme.FILE.crop(mImagePaths.get(i)),
					params[0], mUserId);
			parseResponse(result, mImagePaths.get(i));
		}
		// The return value carries nothing; every outcome reaches the UI only through taskHandler
		// messages.
		return "";
	}

	/**
	 * 返回结果处理
	 * @param result
	 * @param imagePath
	 */
	public void parseResponse(String result, String imagePath) {
		// These bare codes and FAILURE are compared before the JSON parse, since such replies are
		// matched as plain strings and never reach new JSONObject.
		if ("80006".equals(result)) {
			taskHandler.obtainMessage(7).sendToTarget();
		} else if ("80007".equals(result)) {
			taskHandler.obtainMessage(8).sendToTarget();
		} else if ("80008".equals(result)) {
			taskHandler.obtainMessage(9).sendToTarget();
		} else if (ImageUploadUtil.FAILURE.equals(result)) {
			taskHandler.obtainMessage(2).sendToTarget();
		} else {
			try {
				JSONObject rootObject = new JSONObject(result);
				// A missing or non-numeric resultCode throws and lands in the catch below. There
				// it is only printed, so no message is sent for this image and its progress step
				// never happens.
				int resultCode = Integer.valueOf(rootObject.getString("resultCode"));

				// 成功
				if (resultCode == 0) {

					String urlString = rootObject.getString("url");

					CreateDailyShowRequest request = new CreateDailyShowRequest(
							mUserId,
							mSid,
							urlString,
							String.valueOf(System.currentTimeMillis()));

					// 发送成功,更新UI
					Message msg = taskHandler.obtainMessage();
					// The request and the path travel with the message, so case 1 reads this image's
					// own result and removes that image's database row and its file.
					msg.obj = request;
					msg.getData().putString("path", imagePath);
					msg.what = 1;

					// The message travels with the request. Case 1 then casts msg.obj back to
					// CreateDailyShowRequest to read its result code.
					RequestManager.sendRequest(mActivity, request, msg);
				} else if (resultCode == 500) {// 服务器异常
					taskHandler.obtainMessage(3).sendToTarget();
					// 网络异常
				} else if (resultCode == 80002) {
					taskHandler.obtainMessage(4).sendToTarget();
					// 未知异常
				} else {
					taskHandler.obtainMessage(5).sendToTarget();
				}

			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * A Handler built without a Looper binds to the thread running this field initializer. The
	 * task must therefore be constructed on the UI thread for the dialog and toast calls to work.
	 */
	private Handler taskHandler = new Handler() {
		@Override
		public void handleMessage(final Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			// 创建日常展示请求返回
			case 1:
				// A nonzero code shows a toast only for 500 or 80002, and it never increments the
				// progress. In that case this path never dismisses the dialog.
				int resultCode = ((CreateDailyShowRequest) msg.obj).getResultCode();
				if (resultCode == 0) {
					dialog.incrementProgressBy(1);
					String path = msg.getData().getString("path");
					dataBase.deleteDataByPath(path);
					// 删除文件
					SystemUtil.deleteFile(new File(ImageDownloader.Scheme.FILE
							.crop(path)));

					// With 3 images, the third confirmed create moves progress from 2 to 3, which
					// equals max. The dialog closes, the customer is broadcast, and the activity
					// finishes.
					if (dialog.getProgress() == dialog.getMax()) {
						dialog.dismiss();
						Toast.makeText(mActivity, "所有照片上传完成!",
								Toast.LENGTH_LONG).show();
						sendBroadcast(mActivity, myPoiInfo);
						mActivity.finish();
					}
				} else {
					// 服务器异常
					if (resultCode == 500) {
						Toast.makeText(mActivity, "服务器内部异常! 错误码：10500",
								Toast.LENGTH_LONG).show();
					} else if (resultCode == 80002) {
						Toast.makeText(mActivity, "网络异常,请检查网络连接!错误码：10501",
								Toast.LENGTH_LONG).show();
					}

				}
				break;
			// Cases 2 to 9 close the dialog and show a toast, but the loop in doInBackground keeps
			// uploading the remaining paths.
			case 2:
				if (dialog != null && dialog.isShowing()) {
					dialog.dismiss();
				}
				Toast.makeText(mActivity, "内部处理错误!", Toast.LENGTH_LONG).show();
				break;
			case 3:
				if (dialog != null && dialog.isShowing()) {
					dialog.dismiss();
				}
				Toast.makeText(mActivity, "服务器内部异常! 错误码：10400",
						Toast.LENGTH_LONG).show();
				break;
			case 4:
				if (dialog != null && dialog.isShowing()) {
					dialog.dismiss();
				}
				Toast.makeText(mActivity, "网络异常,请检查网络连接!错误码：10401",
						Toast.LENGTH_LONG).show();
				break;
			case 5:
				if (dialog != null && dialog.isShowing()) {
					dialog.dismiss();
				}
				Toast.makeText(mActivity, "未知异常", Toast.LENGTH_LONG).show();
				break;
			case 7:
				if (dialog != null && dialog.isShowing()) {
					dialog.dismiss();
				}
				Toast.makeText(mActivity, "连接超时，请检查网络连接", Toast.LENGTH_LONG).show();
				break;
			case 8:
				if (dialog != null && dialog.isShowing()) {
					dialog.dismiss();
				}
				Toast.makeText(mActivity, "创建图片失败", Toast.LENGTH_LONG).show();
				break;
			case 9:
				if (dialog != null && dialog.isShowing()) {
					dialog.dismiss();
				}
				Toast.makeText(mActivity, "上传路径错误", Toast.LENGTH_LONG).show();
				break;
			}
		}
	};

	// 以下是发送广播代码
	private void sendBroadcast(Activity activity, PoiInfo cusBean) {
		// 广播更新客户的日常展示信息

		String dailyShowLastModifyTime = Util.getStringDate6();

		// Mutates the caller's PoiInfo before broadcasting it. dailyShowCount must parse as an
		// int, and it grows by exactly 1 per completed run however many images were sent, e.g. "4"
		// becomes "5".
		cusBean.dailyShowLastModifyTime = dailyShowLastModifyTime;
		cusBean.dailyShowCount = String.valueOf(Integer
				.valueOf(cusBean.dailyShowCount) + 1);
		cusBean.dailyShowToday = true;
		cusBean.showDailyShowTime = Util.getDateTime(activity,
				dailyShowLastModifyTime);

		Intent intent = new Intent(
				MyPOICustomerActivity.ACTION_UPDATE_daily_property);
		intent.putExtra("customer", cusBean);
		activity.sendBroadcast(intent);
	}

	private OfflineImage_DataBase dataBase;

}
