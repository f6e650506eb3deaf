/*
 * Shows and edits the signed-in user's profile: head icon, name, remark, company, sex and job, all
 * read from the application's user record. Sex and job changes are sent to the server as
 * UpdateUserInfoRequest objects and also saved with SharedPrefUtil. Tapping the icon opens a
 * bottom sheet that leads to the camera (request 1003) or the gallery (1004). Either result goes
 * to the crop screen (9999), which returns a 320x320 bitmap; that bitmap is uploaded, cached, and
 * its URL is sent with a type 6 request whose reply requestHandler handles. Name and remark are
 * edited in EditContentActivity, and leaving the account logs out before returning to
 * MainActivity.
 */
package com.lanrilix.android.businessexpert.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.lanrilix.android.businessexpert.R;
import com.lanrilix.android.businessexpert.entity.AccountInfo;
import com.lanrilix.android.businessexpert.entity.UserInfo;
import com.lanrilix.android.businessexpert.pictureUploader.PictureCallBack;
import com.lanrilix.android.businessexpert.pictureUploader.PictureTransfer;
import com.lanrilix.android.businessexpert.printer.BTPrinterManager;
import com.lanrilix.android.businessexpert.ui.AlertDialog;
import com.lanrilix.android.businessexpert.ui.ProgressDialog;
import com.lanrilix.android.businessexpert.ui.Toast;
import com.lanrilix.android.businessexpert.util.CacheManager;
import com.lanrilix.android.businessexpert.util.ImageAsynTask;
import com.lanrilix.android.businessexpert.util.LogX;
import com.lanrilix.android.businessexpert.util.SharedPrefUtil;
import com.lanrilix.android.businessexpert.util.TaskCallback;
import com.lanrilix.android.logic.http.RequestManager;
import com.lanrilix.android.logic.http.impl.UpdateUserInfoRequest;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * All clicks from the main layout and from the picture sheet go through the single onClick below,
 * switched on view id.
 */
public class SetMyInfoActivity extends BaseActivity implements OnClickListener {
	public static final String ACTION_DISPLAY_POPVIEW = "com.lanrilix.android.action.DISPLAY_POPVIEW";
	/**
	 * Sent just before each launch of the gallery, the camera from the sheet, and the crop screen.
	 */
	public static final String ACTION_HIDE_POPVIEW = "com.lanrilix.android.action.HIDE_POPVIEW";
	private PopupWindow popUpWindow;
	private View popView;
	private ProgressDialog dialog;
	private ImageView headIconView;
	private String filePath = "";

	/**
	 * The file the camera was told to write to. Case 1003 of onActivityResult crops from this
	 * file, so it must still name that output when the camera returns; customCamera gives it a
	 * first value and the take_photo click replaces it.
	 */
	private File tempFile = null;
	private MyApplication application;
	private TextView name;
	private TextView remark;
	private Button exit_current_account;
	private String fileName;
	private File sdcardTempFile;
	private TextView companyName;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		application = (MyApplication) getApplication();
		// "removed" is the value of Environment.MEDIA_REMOVED; with no external storage, pictures
		// go under the app's internal files directory. path is static, so each onCreate resets it
		// for every instance.
		if (Environment.getExternalStorageState().equals("removed")) {
			path = getFilesDir() + "/businessexpert/picture/";
		} else {
			path = Environment.getExternalStorageDirectory()
					+ "/businessexpert/picture/";
		}
		LogX.e("qqqqqqqqqqqqqqqqqqqqqqqqqqqqqqqqqq", getFilesDir() + "");

		LogX.e("currentPath", path);
		setContentView(R.layout.activity_my);
		init();
		// Runs after init so that tempFile has a value before any camera result can arrive.
		customCamera();
	}

	private void customCamera() {
		fileName = getPhotoFileName();
		// The name comes from getPhotoFileName: IMG_, then the date and time as yyyyMMdd_HHmmss,
		// then .jpg.
		tempFile = new File(Environment.getExternalStorageDirectory() + "/businessexpert/picture/", fileName);
		sdcardTempFile = new File("/mnt/sdcard/",
				"tmp_pic_" + SystemClock.currentThreadTimeMillis() + ".jpg");
	}

	private void init() {
		headIconView = (ImageView) findViewById(R.id.head_icon);
		headIconView.setOnClickListener(this);
		UserInfo info = application.getMe();
		// The cache is keyed by the icon URL, the same key the upload success path writes under.
		// That is why a freshly uploaded icon shows on the next opening without a download.
		Bitmap temp = CacheManager.getInstance(SetMyInfoActivity.this)
				.readBitmapCache(info.headIconUrl);
		if (temp == null) {
			// The flag is set and saved as soon as the download starts, not when it ends. Later
			// openings therefore never start another download, even if this one produced no
			// bitmap.
			if (!info.imageDownloaded) {
				new ImageAsynTask(SetMyInfoActivity.this, info.headIconUrl,
						new TaskCallback() {
							@Override
							public void onTaskEnd(Object result) {
								// instanceof is already false for null, so any result that is not
								// a bitmap is ignored and the view keeps its layout image.
								if (result != null && result instanceof Bitmap)
									headIconView
											.setImageBitmap((Bitmap) result);

							}
						}).execute();
				info.imageDownloaded = true;
				SharedPrefUtil.setUserInfo(getApplicationContext(), info);
			}
		} else {
			headIconView.setImageBitmap(temp);
		}

		// The sheet is inflated once with no parent and reused for every icon tap; its three
		// buttons route to this activity's onClick.
		popView = ((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE))
				.inflate(R.layout.actionsheet_choose_pic, null);
		LinearLayout gallery = (LinearLayout) popView
				.findViewById(R.id.pic_gallery);
		gallery.setOnClickListener(this);
		LinearLayout takePhoto = (LinearLayout) popView
				.findViewById(R.id.take_photo);
		takePhoto.setOnClickListener(this);
		ImageButton cacel = (ImageButton) popView.findViewById(R.id.cancel);
		cacel.setOnClickListener(this);
		popUpWindow = new PopupWindow(popView,
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		// A background drawable is what lets a PopupWindow close on outside touches and the back
		// key, together with the focusable and outside-touchable flags.
		popUpWindow.setBackgroundDrawable(new BitmapDrawable());
		popUpWindow.setFocusable(true);
		popUpWindow.setOutsideTouchable(true);
		popUpWindow.update();

		RelativeLayout settings_name = (RelativeLayout) findViewById(R.id.settings_name);
		settings_name.setOnClickListener(this);
		name = (TextView) findViewById(R.id.name);
		RelativeLayout settings_remark = (RelativeLayout) findViewById(R.id.settings_remark);
		settings_remark.setOnClickListener(this);
		remark = (TextView) findViewById(R.id.remark);
		exit_current_account = (Button) findViewById(R.id.exit_current_account);
		exit_current_account.setOnClickListener(this);
		companyName = (TextView) findViewById(R.id.companyName);

		selectSexSpinner = (Spinner) findViewById(R.id.sex);
		final String[] level = getResources().getStringArray(R.array.sex);
		// getDropDownView ignores convertView and inflates a new row each time, marking only the
		// row at the spinner's current selection with the check image.
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(
				getApplicationContext(),
				R.layout.simple_spinner_item,
				level) {
			@Override
			public View getDropDownView(int position, View convertView,
					ViewGroup parent) {
				View view = LayoutInflater.from(getApplicationContext()).inflate(
						R.layout.settings_spiner_sex_item, null);
				TextView settings_item_sex = (TextView) view
						.findViewById(R.id.settings_item_sex);
				ImageView settings_item_sex_selected = (ImageView) view
						.findViewById(R.id.settings_item_sex_selected);
				settings_item_sex.setText(level[position]);
				if (selectSexSpinner.getSelectedItemPosition() == position) {
					settings_item_sex_selected.setVisibility(View.VISIBLE);
				} else {
					settings_item_sex_selected.setVisibility(View.INVISIBLE);
				}
				return view;
			}
		};
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		selectSexSpinner.setAdapter(adapter);
		// The stored sex index is selected before the listener is attached, while the job
		// selection further down is set only after its listener is attached.
		selectSexSpinner.setSelection(application.getMe().sex);
		selectSexSpinner.setOnItemSelectedListener(new OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> arg0, View arg1,
					int arg2, long arg3) {
				// Request type 1 carries the sex index. A Spinner also reports its initial
				// selection here, so the value is sent once on opening.
				UpdateUserInfoRequest infoRequest = new UpdateUserInfoRequest(
						1, application.getMe().uid,
						arg2 + "");
				RequestManager.sendRequest(getApplicationContext(), infoRequest,
						null);
				UserInfo me = application.getMe();
				me.sex = arg2;
				SharedPrefUtil.setUserInfo(getApplicationContext(), me);
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {

			}
		});

		final String[] j = getResources().getStringArray(R.array.jobs);
		selectJobSpinner = (Spinner) findViewById(R.id.jobs);
		ArrayAdapter<String> jobs = new ArrayAdapter<String>(
				getApplicationContext(), R.layout.simple_spinner_item, j) {
			@Override
			public View getDropDownView(int position, View convertView,
					ViewGroup parent) {
				View view = LayoutInflater.from(getApplicationContext()).inflate(
						R.layout.settings_spiner_job_item, null);
				TextView settings_item_job = (TextView) view
						.findViewById(R.id.settings_item_job);
				ImageView settings_item_job_selected = (ImageView) view
						.findViewById(R.id.settings_item_job_selected);
				settings_item_job.setText(j[position]);
				if (selectJobSpinner.getSelectedItemPosition() == position) {
					settings_item_job_selected.setVisibility(View.VISIBLE);
				} else {
					settings_item_job_selected.setVisibility(View.INVISIBLE);
				}
				return view;
			}
		};
		jobs.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		selectJobSpinner.setAdapter(jobs);
		selectJobSpinner
				.setOnItemSelectedListener(new OnItemSelectedListener() {
					@Override
					public void onItemSelected(AdapterView<?> arg0, View arg1,
							int arg2, long arg3) {
						// Request type 2 carries the job index. The job is also saved with
						// SharedPrefUtil.
						UpdateUserInfoRequest infoRequest = new UpdateUserInfoRequest(
								2,
								application.getMe().uid, arg2 + "");
						RequestManager.sendRequest(getApplicationContext(),
								infoRequest, null);
						UserInfo userInfo = application.getMe();
						// The job index is kept in the pid field and restored from it at the end
						// of init.
						userInfo.pid = arg2;
						SharedPrefUtil.setUserInfo(getApplicationContext(), userInfo);
					}

					@Override
					public void onNothingSelected(AdapterView<?> arg0) {

					}
				});
		selectJobSpinner.setSelection(application.getMe().pid);
		// Created on the main thread in onCreate, so handleMessage runs on the UI thread. Message
		// 1 comes from the type 6 icon request; only when HTTP code is 200 and result code is 0 is
		// the stored headIconUrl rebuilt from the fixed server prefix plus the returned content.
		// The progress dialog is dismissed in every case.
		requestHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				int code = msg.getData().getInt("httpCode");
				switch (msg.what) {
				case 1:
					if (dialog != null) {
						dialog.dismiss();
					}
					if (code == 200) {
						if (userInfoRequest.getResultCode() == 0) {
							UserInfo me = application.getMe();
							me.headIconUrl = "http://203.0.113.10:77/userIcon/"
									+ userInfoRequest.getContent();
							SharedPrefUtil.setUserInfo(getApplicationContext(), me);
						}
					}
					break;
				default:
					break;
				}
			}
		};
	}

	/**
	 * Kept as a field so requestHandler can read the result code and content of the same request
	 * after it completes.
	 */
	private UpdateUserInfoRequest userInfoRequest;
	private Spinner selectJobSpinner;
	private Spinner selectSexSpinner;
	private Handler requestHandler;

	@Override
	protected void onResume() {
		super.onResume();
		MyApplication application = (MyApplication) getApplication();
		// Read again on every resume, so values changed by other screens show when this one
		// returns to the front.
		name.setText(application.getMe().name);
		remark.setText(application.getMe().remark);
		companyName.setText(application.getMe().companyName);
	}

	/**
	 * Static, so all instances share it; onCreate sets it before any picture launch.
	 */
	private static String path = "";
	private static String picName;

	/**
	 * true starts the camera writing to path plus a millisecond timestamp .jpg, with result 1003;
	 * false asks for any image content, with result 1004.
	 */
	public void getImage(boolean isCamera) {
		// 启动照相机
		if (isCamera == true) {
			picName = System.currentTimeMillis() + ".jpg";
			String fileName = path;
			File out = new File(fileName);
			if (!out.exists()) {
				out.mkdirs();
			}
			out = new File(fileName, picName);
			Uri uri = Uri.fromFile(out);
			Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
			startActivityForResult(intent, 1003);
		} else {
			// 启动相册
			Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
			intent.setType("image/*");
			startActivityForResult(intent, 1004);
		}
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.cancel:
			popUpWindow.dismiss();
			break;
		// Creates the picture folder if needed and a new file named by the current milliseconds.
		// The camera writes the full image to that file because of EXTRA_OUTPUT, and case 1003
		// reads it back through tempFile.
		case R.id.take_photo:
			popUpWindow.dismiss();
			sendBroadcast(new Intent(SetMyInfoActivity.ACTION_HIDE_POPVIEW));
			Intent cameraintent = new Intent(
					MediaStore.ACTION_IMAGE_CAPTURE);
			String picName = System.currentTimeMillis() + ".jpg";
			File file = new File(path);
			if (!file.exists()) {
				file.mkdirs();
			}
			tempFile = new File(file, picName);
			filePath = tempFile.getAbsolutePath();
			cameraintent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(tempFile));
			startActivityForResult(cameraintent, 1003);
			break;
		case R.id.pic_gallery:
			popUpWindow.dismiss();
			sendBroadcast(new Intent(SetMyInfoActivity.ACTION_HIDE_POPVIEW));
			getImage(false);
			break;
		case R.id.head_icon:
			// Shows the sheet at the bottom of the window; the view is used only to reach its
			// window token.
			popUpWindow.showAtLocation(view, Gravity.BOTTOM, 0, 0);
			break;
		case R.id.settings:
			startActivity(new Intent(getApplicationContext(), MoreActivity.class));
			break;
		case R.id.settings_name:
			Intent intent = new Intent(getApplicationContext(), EditContentActivity.class);
			// The "data" extra is 0 for the name and 5 for the remark. The request code, 1001 or
			// 1002, decides which text view gets the returned "content".
			intent.putExtra("data", 0);
			startActivityForResult(intent, 1001);
			break;
		case R.id.settings_remark:
			Intent remark = new Intent(getApplicationContext(), EditContentActivity.class);
			remark.putExtra("data", 5);
			startActivityForResult(remark, 1002);
			break;
		case R.id.modify_passwd:
			Intent p = new Intent(getApplicationContext(), ChangePasswordActivity.class);
			startActivityForResult(p, 1009);
			break;
		// The printer is disconnected and the saved account cleared before logout starts, while a
		// non-cancelable progress dialog covers the wait. When logOut runs the callback, the
		// dialog closes, user and account are reset to empty objects, and quitApp returns to
		// MainActivity.
		case R.id.exit_current_account:
			BTPrinterManager.getManager(null).disconnect();
			dialog = new ProgressDialog(this);
			dialog.setMessage(getString(R.string.changing_account));
			dialog.setCanceledOnTouchOutside(false);
			dialog.show();
			SharedPrefUtil.saveAccountInfo(getApplicationContext(), new AccountInfo(null, null));
			application.getMessageService().logOut(new Runnable() {

				@Override
				public void run() {
					if (dialog != null && dialog.isShowing()) {
						dialog.dismiss();
					}
					finish();
					SharedPrefUtil.setUserInfo(getApplicationContext(), new UserInfo());
					SharedPrefUtil.setAccountInfo(getApplicationContext(), new AccountInfo());
					quitApp();
				}
			});
			break;
		default:
			break;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			if (popUpWindow.isShowing()) {
				popUpWindow.dismiss();
			}
			break;
		default:
			break;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only RESULT_OK is handled; a canceled camera, gallery, crop or edit screen changes
		// nothing.
		switch (resultCode) {
		case RESULT_OK:
			switch (requestCode) {
			case 1001:
				if (data != null) {
					String content = data.getStringExtra("content");
					name.setText(content);
					Toast.makeText(this, R.string.modify_success).show();
				}
				break;
			case 1002:
				if (data != null) {
					String content2 = data.getStringExtra("content");
					remark.setText(content2);
					Toast.makeText(this, R.string.modify_success).show();
				}
				break;
			case 1003:
				// 从摄像头回来
				Uri c = Uri.fromFile(tempFile); 
				if (c != null) {
					startPhotoCrop(c);
				}
				break;
			case 1004:
				if (data == null) {
					return;
				}
				// 从本地选择回来
				Uri originalUri = data.getData();

				if (originalUri != null) {
					startPhotoCrop(originalUri);
				}
				break;
			case 9999:
				if (data == null) {
					return;
				}
				Bitmap tmap = null;
				Bundle extras = data.getExtras();
				if (extras != null) {
					// With return-data set in startPhotoCrop, the cropped bitmap comes back in the
					// extras under "data" rather than as a file.
					tmap = extras.getParcelable("data");
				}
				final Bitmap map = tmap;
				PictureCallBack callBack = new PictureCallBack() {
					@Override
					public void onFileTransferSuccessed(String result) {
						try {
							JSONObject jsonObject = new JSONObject(result);
							// resultCode arrives as a JSON string and is parsed to an int; a
							// non-numeric value throws NumberFormatException, which this catch
							// does not cover.
							int code = Integer.valueOf(jsonObject.getString("resultCode"));
							if (code == 0) {
								final String urlString = jsonObject.getString("url");
								// Cached under the same URL that requestHandler later stores as
								// headIconUrl, so init finds this bitmap on the next opening.
								CacheManager.getInstance(getApplicationContext()).writeBitmapCache(map,
												"http://203.0.113.10:77/userIcon/" + urlString);
								// The view update and the type 6 request run on the UI thread;
								// requestHandler dismisses the dialog when the reply arrives as
								// message 1.
								runOnUiThread(new Runnable() {

									@Override
									public void run() {
										headIconView.setImageBitmap(map);
										userInfoRequest = new UpdateUserInfoRequest(
												6,
												application.getMe().uid,
												urlString);
										RequestManager.sendRequest(
												getApplicationContext(),
												userInfoRequest,
												requestHandler.obtainMessage(1));
									}
								});
							} else {
								// A non-zero result code ends the upload with only the dialog
								// closed; the old icon stays.
								dissmissDialog();
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onFileTransferFailed(String ex) {
						dissmissDialog();
					}
				};
				// Shown before the upload starts. It stays until dissmissDialog runs on failure or
				// requestHandler handles the icon request's reply.
				dialog = new ProgressDialog(this);
				dialog.setMessage(getString(R.string.head_icon_transfering));
				dialog.setCanceledOnTouchOutside(false);
				dialog.show();
				PictureTransfer.upload(callBack, map, "http://203.0.113.10:66/UserIcon.ashx", application.getMe().uid);
				break;
			case 1009:
				Toast.makeText(this, R.string.modify_success).show();
				break;
			case 1018:
				quitApp();
				break;

			default:
				break;
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Posts to the UI thread because upload callbacks use it, and the dialog field is read when
	 * the runnable runs.
	 */
	private void dissmissDialog() {
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				dialog.dismiss();
			}
		});
	}

	public String getAbsoluteImagePath(Uri uri) {
		String[] proj = { MediaStore.Images.Media.DATA };
		// managedQuery leaves the cursor's lifetime to the activity. The path is read from the
		// first row, so a query with no rows makes getString throw.
		Cursor cursor = managedQuery(uri, proj, null, null, null);
		int column_index = cursor
				.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
		cursor.moveToFirst();
		return cursor.getString(column_index);
	}

	/**
	 * Asks for a 1:1 crop scaled to 320x320 pixels, with the bitmap returned in the result extras.
	 * The result comes back as 9999 and goes to the upload.
	 */
	private void startPhotoCrop(Uri uri) {
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", 320);
		intent.putExtra("outputY", 320);
		intent.putExtra("return-data", true);
		sendBroadcast(new Intent(SetMyInfoActivity.ACTION_HIDE_POPVIEW));
		startActivityForResult(intent, 9999);
	}

	public void logout(View view) {
		final AlertDialog alertDialog = new AlertDialog(this);
		alertDialog.setTitle(R.string.tip);
		alertDialog.setMessage(R.string.settings_is_exit);
		// Yes goes straight to quitApp, without the message service logout or the account clearing
		// done by the exit button.
		alertDialog.setPositiveButton(getString(R.string.yes),
				new OnClickListener() {
					@Override
					public void onClick(View v) {
						alertDialog.dismiss();
						quitApp();
					}
				});
		alertDialog.setNegativeButton(getString(R.string.no),
				new OnClickListener() {
					@Override
					public void onClick(View v) {
						alertDialog.dismiss();
					}
				});
	}

	private void quitApp() {
		Intent intent = new Intent();
		intent.setClass(this, MainActivity.class);
		// CLEAR_TOP removes the activities above an existing MainActivity. The action is the
		// current time in milliseconds, so each of these intents carries a different action.
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.setAction(Long.toString(System.currentTimeMillis()));
		startActivity(intent);
		finish();
	}

	public void changeVersion(View view) {
		Intent change = new Intent(getApplicationContext(), ChangeVersionCodeActivity.class);
		// A RESULT_OK from this screen arrives as 1018, and onActivityResult then calls quitApp.
		startActivityForResult(change, 1018);
	}

	@SuppressLint("SimpleDateFormat")
	private String getPhotoFileName() {
		Date date = new Date(System.currentTimeMillis());
		SimpleDateFormat dateFormat = new SimpleDateFormat("'IMG'_yyyyMMdd_HHmmss");
		return dateFormat.format(date) + ".jpg";
	}
}
