/*
 * Uploads a list of local photo files one at a time to the URL passed as the first argument of
 * execute, then registers each returned image URL for this customer's sid with a
 * CreateDailyShowRequest. onPreExecute shows a progress dialog whose maximum is the file count.
 * doInBackground uploads the files, and parseResponse turns each result into a handler message.
 * The handler is created as a field, so it runs on the thread that builds the task. It counts
 * registrations whose result code is 0; when the count reaches the maximum it deletes the files,
 * broadcasts the updated customer and finishes the activity.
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

import java.util.List;

import org.json.JSONObject;

import system.util.SystemUtil;

/*
 * 上传当前照片的异步任务
 */
public class UploadCurrentPicTask extends AsyncTask<String, Void, String> {

	private ProgressBarDialog dialog;
	private Activity mActivity;
	private List<String> filePaths;
	private PoiInfo myPoiInfo;
	private String mSid;
	private String mUserId;

	public UploadCurrentPicTask(Activity activity, List<String> imagePaths,String userId,PoiInfo myPoiInfo) {
		mActivity = activity;
		filePaths = imagePaths;
		mUserId = userId;
		this.myPoiInfo = myPoiInfo;
		// The sid is read once here, so myPoiInfo must not be null and every file is registered
		// under the same customer.
		mSid = myPoiInfo.sid;
	};

//	在doInBackground之前执行，只执行一次
	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		dialog = new ProgressBarDialog(mActivity);
		// One step per file, so the bar is full only after every file's registration has returned
		// 0.
		dialog.setMax(filePaths.size());
		dialog.setMessage(R.string.sending_file);
		dialog.setCanceledOnTouchOutside(false);
		dialog.show();
	}
	
	@Override
	protected String doInBackground(String... params) {
		for (int i = 0; i < filePaths.size(); i++) {
			// crop strips the file scheme prefix so the uploader gets a plain filesystem path;
			// params[0] means execute must be given at least one argument.
			String result = ImageUploadUtil.uploadFile(
					ImageDownloader.Scheme.FILE.crop(filePaths.get(i)), 
					params[0], // url
					mUserId);
			// This runs on the background thread, so parseResponse only posts messages and leaves
			// all dialog and toast work to the handler.
			parseResponse(result);
		}
		return "";
	}

	public void parseResponse(String result) {
		// resultCode=0表示正常，url返回地址
		if ("80007".equals(result)) {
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
				// resultCode arrives as a string; if it is missing or not numeric the exception is
				// only printed and no message is sent for this file.
				int resultCode = Integer.valueOf(rootObject.getString("resultCode"));
				if (resultCode == 0) {
					String urlString = rootObject.getString("url");
					CreateDailyShowRequest request = new CreateDailyShowRequest(mUserId, mSid, urlString, System.currentTimeMillis() + "");
					// the message carries this file's own request, so its own result counts
					RequestManager.sendRequest(mActivity, request,taskHandler.obtainMessage(1, request));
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
	 * Message codes: 1 is a finished registration, and 2 to 9 are failures that close the dialog
	 * and show a toast.
	 */
	private Handler taskHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {

			case 1:// success

				// The request object sent in the message holds the server's result code for this
				// file's registration.
				int resultCode = ((CreateDailyShowRequest) msg.obj).getResultCode();
				if (resultCode == 0) {
					dialog.incrementProgressBy(1);
					// 判断所有文件是否上传完毕
					if (dialog.getProgress() == dialog.getMax()) {
						dialog.dismiss();
						// 删除本地照片
						SystemUtil.deleteMultiFile(filePaths);
						Toast.makeText(mActivity, "所有照片上传完成!", Toast.LENGTH_LONG).show();
						sendBroadcast(mActivity, myPoiInfo);
						mActivity.finish();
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
	
	/**
	 * Updates the passed customer in place before broadcasting it: it sets the modify time, raises
	 * dailyShowCount by one (for example "4" becomes "5"; a non-numeric count throws), marks
	 * today's show and stores the display form of the time.
	 */
	private void sendBroadcast(Activity context, PoiInfo customer) {
		// 日更图片更新时间
		String lastTime = Util.getStringDate6();
		customer.dailyShowLastModifyTime = lastTime;
		customer.dailyShowCount = String.valueOf(Integer.valueOf(customer.dailyShowCount)+1);
		//用于修改已读未读
		customer.dailyShowToday = true;
		// 更新时间转换
		String showDailyShowTime = Util.getDateTime(context, lastTime);
		customer.showDailyShowTime = showDailyShowTime;

		Intent intent = new Intent(MyPOICustomerActivity.ACTION_UPDATE_daily_property);
		intent.putExtra("customer", customer);
		context.sendBroadcast(intent);
	}
	
}
