/*
 * Lets the user edit the summary and plan text of a scheduled item, attach pictures and submit
 * them. initView fills the views from the SchedulingInfo extra and lists its earlier pictures.
 * Camera, gallery and crop results add local file paths to dataList, which the grid and the popup
 * gallery both display. On commit, uploadpicture uploads each local file and collects the returned
 * ids in picString. When all succeed, handler message 2 calls sendRequest, which merges in the
 * kept earlier names and sends the worklog; message 3 handles the reply and finishes with
 * RESULT_OK on success.
 */
package com.lanrilix.android.businessexpert.activity;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Gallery;
import android.widget.GridView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.lanrilix.android.businessexpert.R;
import com.lanrilix.android.businessexpert.entity.SchedulingInfo;
import com.lanrilix.android.businessexpert.pictureUploader.FileCallBack;
import com.lanrilix.android.businessexpert.pictureUploader.FileTransfer;
import com.lanrilix.android.businessexpert.ui.PicGallaryAdapter;
import com.lanrilix.android.businessexpert.ui.ProgressDialog;
import com.lanrilix.android.businessexpert.ui.Toast;
import com.lanrilix.android.businessexpert.util.CacheManager;
import com.lanrilix.android.businessexpert.util.LogX;
import com.lanrilix.android.businessexpert.util.Util;
import com.lanrilix.android.logic.http.HttpRequest;
import com.lanrilix.android.logic.http.RequestManager;
import com.lanrilix.android.logic.http.impl.SetWorklogRequest;

import java.io.File;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class SummaryActivity extends BaseActivity implements View.OnClickListener,
		AdapterView.OnItemClickListener {

	private SchedulingInfo schedulingInfo;
	private Button handleBtn;
	private PopupWindow planPopupWindow;
	private EditText plan;
	private EditText summary;
	private Button camera;
	private Button gallary;
	private TextView title_date;
	private Button commit;
	private GridView pic_Gallary;
	/**
	 * Local path of the picture being captured or cropped, shared between the intent launch and
	 * onActivityResult.
	 */
	private String fileFPathString;
	/**
	 * Ids returned by uploads joined with "_"; it stays null until the first successful upload,
	 * and sendRequest uses that to choose how to merge tmpPic.
	 */
	private String picString = null;
	private int count = 0;
	/**
	 * Counts successful uploads; uploadpicture compares it with dataList.size() to detect that the
	 * last one finished.
	 */
	private int pic_count = 0;
	/**
	 * Single list backing both picGallaryAdapter and imGalleryAdapter, so a change to it shows in
	 * the grid and the popup gallery after their notify calls.
	 */
	private List<String> dataList;
	private PicGallaryAdapter picGallaryAdapter;
	private PopupWindow imagePopupWindow;
	private Gallery imageGallery;
	private TextView imageCount;
	private PicGallaryAdapter imGalleryAdapter;
	private SetWorklogRequest setWorklogRequest;
	private Handler requestHandler;
	private MyApplication application;
	/**
	 * Set by sendRequest and cleared when the reply arrives, so a second commit tap while a
	 * request is pending only shows a message.
	 */
	private boolean committing = false;
	private ProgressDialog dialog;
	/**
	 * Earlier picture names split from summaryPic; deleting an image blanks its entry so
	 * sendRequest leaves that name out.
	 */
	private String[] tmpPic;
	/**
	 * Picture folder, chosen in initView and used by PicByTakePhoto.
	 */
	private static String path;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.summary_page);
		application = (MyApplication) getApplication();
		initView();
		requestHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				// Empty messages from uploadpicture carry no bundle value, so httpCode reads 0
				// there; only message 3 gets a real code from the request.
				int httpCode = msg.getData().getInt("httpCode");
				switch (msg.what) {
				// Upload failure: only the progress dialog is closed, and the user may commit
				// again.
				case 1:
					if (dialog != null)
						dialog.dismiss();
					break;
				// Every upload succeeded, or there was nothing to upload: send the worklog itself.
				case 2:
					if (dialog != null)
						dialog.dismiss();
					sendRequest();
					break;
				case 3:
					if (httpCode == 200) {
						// The activity finishes only on HTTP 200 with result code 0; any other
						// reply leaves it open for another try.
						if (setWorklogRequest.getResultCode() == 0) {
							com.lanrilix.android.businessexpert.ui.Toast.makeText(
									SummaryActivity.this,
									getString(R.string.tijiao_ok),
									com.lanrilix.android.businessexpert.ui.Toast.STYLE_SUCCESS)
									.show();
							setResult(RESULT_OK);
							finish();
						}
					} else if (httpCode == 500)
						showToastMessages(getString(R.string.network_error500));
					else if (httpCode == 80002)
						showToastMessages(getString(R.string.network_error));
					// Cleared for every reply, so the user can resubmit after an error.
					committing = false;
					break;

				default:
					break;
				}
			}
		};
	}

	private void initView() {
		// Uses app-private storage when external storage is removed, and external storage
		// otherwise.
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_REMOVED))
			path = getFilesDir() + "/businessexpert/picture/";
		else
			path = Environment.getExternalStorageDirectory()
					+ "/businessexpert/picture/";
		LogX.e("qqqqqqqqqqqqqqqqqqqqqqqqqqqqqqqqqq", "" + getFilesDir());
		LogX.e("currentPath", path);
		schedulingInfo = (SchedulingInfo) getIntent().getSerializableExtra(
				"SchedulingInfo");
		title_date = (TextView) findViewById(R.id.date);
		commit = (Button) findViewById(R.id.committ);
		summary = (EditText) findViewById(R.id.edit_summary);
		summary.setText(schedulingInfo.summary);
		commit.setOnClickListener(this);
		handleBtn = (Button) findViewById(R.id.handle);
		handleBtn.setOnClickListener(this);
		camera = (Button) findViewById(R.id.camera_sel);
		gallary = (Button) findViewById(R.id.gallary_sel);
		camera.setOnClickListener(this);
		gallary.setOnClickListener(this);
		initPlanPopWindows();
		dialog = new ProgressDialog(this);
		dialog.setMessage(getString(R.string.sending_file));
		dialog.setCanceledOnTouchOutside(false);
		dataList = new ArrayList<String>();
		picGallaryAdapter = new PicGallaryAdapter(getApplicationContext(),
				dataList, null, true);
		pic_Gallary = (GridView) findViewById(R.id.pic_gallary);
		pic_Gallary.setAdapter(picGallaryAdapter);
		pic_Gallary.setOnItemClickListener(this);
		DateFormat df = new SimpleDateFormat("yyyy-MM-dd");
		title_date
				.setText(df.format(Util.stringToDate2(schedulingInfo.schedulingTime)));
		showImagePopWindow();
		// summaryPic holds "_"-separated names; for example "a__b" splits into "a", "", "b", and
		// the empty part is skipped below.
		tmpPic = schedulingInfo.summaryPic.split("_");
		if (tmpPic != null && tmpPic.length > 0) {
			for (int i = 0; i < tmpPic.length; i++) {
				if (!TextUtils.isEmpty(tmpPic[i])) {
					try {
						// An earlier picture is listed only if its bitmap is in the cache; if the
						// cache read throws, it is listed anyway.
						if (CacheManager.getInstance(getApplicationContext())
								.readBitmapCache(
										HttpRequest.plan_dowloadUrlString
												+ tmpPic[i]) != null) {
							dataList.add(HttpRequest.plan_dowloadUrlString
									+ tmpPic[i]);
						}
					} catch (Exception e) {
						dataList.add(HttpRequest.plan_dowloadUrlString
								+ tmpPic[i]);
					}
				}
			}
			picGallaryAdapter.notifyDataSetChanged();
		}
	}

	@Override
	public void onBack(View v) {
		finish();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			if (imagePopupWindow != null && imagePopupWindow.isShowing()) {
				imagePopupWindow.dismiss();
			}
			break;
		case R.id.delete:
			// Removes the image shown in the popup gallery. Indexes below tmpPic.length also blank
			// that tmpPic entry; pictures added later sit past that range and are only dropped
			// from the list.
			int position = imageGallery.getSelectedItemPosition();
			dataList.remove(position);
			if (position <= tmpPic.length - 1)
				tmpPic[position] = "";
			imGalleryAdapter.notifyDataSetChanged();
			picGallaryAdapter.notifyDataSetChanged();
			// Closes the popup once no images are left to show.
			if (dataList.size() == 0) {
				if (imagePopupWindow != null && imagePopupWindow.isShowing()) {
					imagePopupWindow.dismiss();
				}
			}
			break;
		case R.id.camera_sel:
			// Broadcasts a request to hide a popup before the camera opens.
			Intent intent = new Intent("com.lanrilix.android.action.HIDE_POPVIEW");
			sendBroadcast(intent);
			PicByTakePhoto();
			break;
		case R.id.gallary_sel:
			PicByGallary();
			break;
		case R.id.committ:

			// The plan must be at least 4 characters after trimming; for example "  ab  " trims to
			// "ab", length 2, so the field shakes and shows an error.
			if (plan.getEditableText().toString().equals("")
					|| plan.getEditableText().toString().trim().length() < 4) {
				plan.setError(getString(R.string.plan_short),
						getResources().getDrawable(R.drawable.star_enable));
				plan.startAnimation(AnimationUtils.loadAnimation(
						getApplicationContext(), R.drawable.shake));
				return;
			}
			// The summary is limited to 300 characters, counted without trimming.
			if (summary.getEditableText().toString().length() > 300) {
				Toast.makeText(this, R.string.error_content_long300,
						Toast.STYLE_WARNING).show();
				return;
			}
			if (committing) {
				showToastMessages(getString(R.string.cmt));
				return;
			}
			// Uploads pictures first; the worklog is sent only after the handler gets message 2.
			uploadpicture();
			break;
		case R.id.handle:
			planPopupWindow.showAsDropDown(v);
			break;
		default:
			break;
		}
	}

	private void PicByTakePhoto() {
		// Creates the picture folder before the camera writes into it, and names the output so
		// onActivityResult can find the file under request code 1.
		new File(path).mkdirs();
		fileFPathString = path + getPhotoFileName();
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(fileFPathString)));
		startActivityForResult(intent, 1);
	}

	private void PicByGallary() {
		Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
		intent.setType("image/*");
		startActivityForResult(intent, 2);
	}

	/**
	 * Runs a media store query for the DATA column and returns the value from the first row, which
	 * is a file path.
	 */
	public String getAbsoluteImagePath(Uri uri) {
		String[] proj = { MediaStore.Images.Media.DATA };
		Cursor cursor = managedQuery(uri, proj, null, null, null);
		int column_index = cursor
				.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
		cursor.moveToFirst();
		return cursor.getString(column_index);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Results other than RESULT_OK, such as a cancel, are ignored.
		switch (resultCode) {
		case RESULT_OK:
			switch (requestCode) {
			case 1:
				// Request 1 is the camera, which writes the file PicByTakePhoto named; the file
				// must exist to be listed.
				String path = fileFPathString;
				if (!TextUtils.isEmpty(path)) {
					File testFile = new File(path);
					if (testFile.exists()) {
						fileFPathString = path;
						dataList.add(fileFPathString);
						picGallaryAdapter.notifyDataSetChanged();
					} else
						showToastMessages(getString(R.string.no_pic));
				} else
					showToastMessages(getString(R.string.no_pic));
				break;
			case 2:
				// Gallery pick: resolves the chosen image to a file path, then crops it into that
				// same path under request code 3.
				Uri uri = data.getData();
				if (uri != null) {
					fileFPathString = getAbsoluteImagePath(uri);
					cropPhoto(uri, fileFPathString);
				}
				break;
			// Crop done: the cropped file path is added to the list; the size log is only written
			// when the file exists.
			case 3:
				try {
					File file = new File(fileFPathString);
					if (file.exists()) {
						LogX.e(fileFPathString + "==", ""
								+ (file.length() / 1024) + "kb");
					}
				} catch (Exception e) {
				}
				dataList.add(fileFPathString);
				picGallaryAdapter.notifyDataSetChanged();
				break;
			default:
				break;
			}
		}
	}

	private void uploadpicture() {
		// Gives up the list entries that are not files on the device, such as download URLs of
		// earlier pictures, then uploads what is left; with nothing left it goes straight to
		// message 2.
		if (dataList.size() > 0) {
			dialog.show();
			List<String> toremove = new ArrayList<String>();
			for (int i = 0; i < dataList.size(); i++) {
				File testFile = new File(dataList.get(i));
				if (!testFile.exists()) {
					toremove.add(dataList.get(i));
				}
			}
			if (toremove.size() > 0)
				dataList.removeAll(toremove);
			if (dataList.size() > 0) {
				// One upload runs per file, each with its own callback; they all share picString
				// and pic_count.
				for (String pic_urlString : dataList) {
					FileTransfer.upload(new FileCallBack() {

						@Override
						public void onFileTransferSuccessed(String result) {
							LogX.e("onFileTransferSuccessed", "result:" + result);
							JSONObject obj;
							try {
								obj = new JSONObject(result);
								int resultCode = Integer.valueOf(obj
										.getString("resultCode"));
								// On result code 0 the returned url is appended to picString. For
								// example, with three files, the third success makes pic_count 3,
								// equal to dataList.size(), and sends message 2.
								if (resultCode == 0) {
									String rid = obj.getString("url");
									if (picString != null
											&& !TextUtils.isEmpty(picString)) {
										picString = picString + "_" + rid;
									} else
										picString = rid;
									pic_count++;
									if (pic_count == dataList.size())
										requestHandler.sendEmptyMessage(2);
								} else {
									requestHandler.sendEmptyMessage(1);
									Toast.makeText(SummaryActivity.this,
											R.string.send_err,
											Toast.STYLE_WARNING).show();
								}

							} catch (JSONException e) {
								e.printStackTrace();
							}
						}

						@Override
						public void onFileTransferFailed(String ex) {
							requestHandler.sendEmptyMessage(1);
						}
					}, pic_urlString, HttpRequest.plan_pic_uploadUrl,
							application.getMe().uid);
				}
			} else
				requestHandler.sendEmptyMessage(2);
		} else
			requestHandler.sendEmptyMessage(2);
	}

	/**
	 * Returns a new bitmap rotated by degree, with filtering; a 400x300 bitmap turned 90 degrees
	 * comes back 300x400. A null bitmap returns null.
	 */
	public static Bitmap rotateBitmap(Bitmap bitmap, int degree) {
		Bitmap returnBm = null;
		if (bitmap == null)
			return null;
		else {
			int w = bitmap.getWidth();
			int h = bitmap.getHeight();

			Matrix matrix = new Matrix();
			matrix.postRotate(degree);
			returnBm = Bitmap.createBitmap(bitmap, 0, 0, w, h, matrix, true);

		}
		return returnBm;
	}

	private String getPhotoFileName() {
		Date date = new Date(System.currentTimeMillis());
		// The quoted 'IMG' is literal text, so names take the form IMG_yyyyMMdd_HHmmss.jpg, unique
		// to the second.
		SimpleDateFormat dateFormat = new SimpleDateFormat(
				"'IMG'_yyyyMMdd_HHmmss");
		return dateFormat.format(date) + ".jpg";
	}

	private void initPlanPopWindows() {
		LayoutInflater inflater = (LayoutInflater) this
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// The plan editor lives in this popup, but commit reads it even if the popup is never
		// shown, so it is filled with schedulingContent at once.
		View meView = inflater.inflate(R.layout.plan_popwind, null);
		planPopupWindow = new PopupWindow(meView, LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT);
		// The popup gets a background drawable and outside touch so that touches outside can
		// dismiss it.
		planPopupWindow.setBackgroundDrawable(new BitmapDrawable());
		planPopupWindow.setOutsideTouchable(true);
		planPopupWindow.setAnimationStyle(R.anim.popwind_anim);
		planPopupWindow.setFocusable(true);
		plan = (EditText) meView.findViewById(R.id.edit_plan);
		plan.setText(schedulingInfo.schedulingContent);
	}

	/**
	 * Builds and sends the worklog from the picture ids and text fields; the reply comes back as
	 * handler message 3.
	 */
	private void sendRequest() {
		committing = true;
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		setWorklogRequest = new SetWorklogRequest();
		// With no uploads, picString is just the kept earlier names: tmpPic "a", "", "c" gives
		// "a_c". After an upload returned "x", the same names are appended to give "x_a_c".
		if (picString == null) {
			picString = "";
			for (int i = 0; i < tmpPic.length; i++) {
				if (!TextUtils.isEmpty(tmpPic[i])) {
					if (TextUtils.isEmpty(picString))
						picString = tmpPic[i];
					else
						picString = picString + "_" + tmpPic[i];
				}
			}
		}else{
			for (int i = 0; i < tmpPic.length; i++) {
				if (!TextUtils.isEmpty(tmpPic[i])) {
						picString = picString + "_" + tmpPic[i];
				}
			}
		}
		// The request also carries the user id, the scheduling id and picture, the summary, the
		// trimmed plan and the reminder settings.
		setWorklogRequest.setID(application.getMe().uid,
				schedulingInfo.schedulingID, schedulingInfo.schedulingPic);
		setWorklogRequest.setSummaryPic(picString);
		setWorklogRequest.setSummary(summary.getText().toString());
		setWorklogRequest.setPlan(plan.getEditableText().toString().trim());
		setWorklogRequest.setClock(schedulingInfo.isWarn, schedulingInfo.warnDate);
		RequestManager.sendRequest(getApplicationContext(), setWorklogRequest,
				requestHandler.obtainMessage(3));
	}

	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
		// The counter starts at "1/n" no matter which grid item was tapped; the popup is shown
		// 48dp above the back view's bottom edge.
		imageCount.setText("1/" + dataList.size());
		imagePopupWindow.showAsDropDown(findViewById(R.id.back), 0,
				-Util.dip2px(getApplicationContext(), 48));
		imGalleryAdapter.notifyDataSetChanged();

	}

	private void showImagePopWindow() {
		LayoutInflater inflater = (LayoutInflater) this
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View menuView = inflater.inflate(R.layout.image_popwindow, null);
		imagePopupWindow = new PopupWindow(menuView,
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		imagePopupWindow.setBackgroundDrawable(new BitmapDrawable());
		imagePopupWindow.setAnimationStyle(R.anim.popwind_anim);
		imagePopupWindow.setOutsideTouchable(true);
		imagePopupWindow.setFocusable(true);
		imageGallery = (Gallery) menuView.findViewById(R.id.image_gallery);
		// This second adapter shares dataList with the grid, so deletions show in both views after
		// each notify.
		imGalleryAdapter = new PicGallaryAdapter(getApplicationContext(),
				dataList, null, false);
		imageGallery.setAdapter(imGalleryAdapter);
		imageCount = (TextView) menuView.findViewById(R.id.image_count);
		imageGallery.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> arg0, View arg1,
					int arg2, long arg3) {
				// Shows the selected position as a one-based count, for example "2/5".
				imageCount.setText((arg2 + 1) + "/"
						+ imGalleryAdapter.getCount());
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {

			}
		});
		menuView.findViewById(R.id.delete).setOnClickListener(this);
		menuView.findViewById(R.id.back).setOnClickListener(this);
	}

	/**
	 * Asks a crop activity for a square 480x480 image written to fileName instead of returned as
	 * data; the result arrives as request code 3.
	 */
	private void cropPhoto(Uri uri, String fileName) {
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", 480);
		intent.putExtra("outputY", 480);
		intent.putExtra("return-data", false);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(fileName)));
		startActivityForResult(intent, 3);
	}
}
