/*
 * Shows the daily display photos for one customer location, passed in as a PoiInfo, in two inline
 * galleries: the recent list and the previous list returned by a GetDailyShowRequest. onCreate
 * builds views, databases and a full-screen popup gallery only when the "data" extra is present.
 * onResume then calls refresh, which sends the request; replies, like delete and create results,
 * come back on the handler keyed by msg.what. Tapping an inline photo loads that gallery's list
 * into the popup, where the popup's delete button removes the selected photo. Capturing needs an
 * SD card and a sign-in record; otherwise SignMapActivity runs first with request code 3.
 */
package com.lanrilix.android.businessexpert.activity;

import android.content.Intent;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.Button;
import android.widget.Gallery;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.brabetix.android.image.ImageLoader;
import com.lanrilix.android.businessexpert.R;
import com.lanrilix.android.businessexpert.activity.offline.OfflineImage_DataBase;
import com.lanrilix.android.businessexpert.activity.offline.OfflinePhotoPreviewActivity;
import com.lanrilix.android.businessexpert.entity.DailyShowItem;
import com.lanrilix.android.businessexpert.entity.PoiInfo;
import com.lanrilix.android.businessexpert.ui.AlertDialog;
import com.lanrilix.android.businessexpert.ui.DailyShowListAdapter;
import com.lanrilix.android.businessexpert.ui.GalleryAdapter;
import com.lanrilix.android.businessexpert.ui.ProgressDialog;
import com.lanrilix.android.businessexpert.ui.Toast;
import com.lanrilix.android.businessexpert.util.LogX;
import com.lanrilix.android.businessexpert.util.Util;
import com.lanrilix.android.logic.database.CustomerRecordDataBase;
import com.lanrilix.android.logic.database.SignRecordCashDataBase;
import com.lanrilix.android.logic.http.HttpRequest;
import com.lanrilix.android.logic.http.RequestManager;
import com.lanrilix.android.logic.http.impl.CreateDailyShowRequest;
import com.lanrilix.android.logic.http.impl.DeleteDailyShowRequest;
import com.lanrilix.android.logic.http.impl.GetDailyShowRequest;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import system.util.SystemUtil;

/**
 * Single listener for both roles: onItemClick serves both inline galleries, and onClick dispatches
 * by view id for the activity's buttons and the popup's back and delete buttons.
 */
public class DailyShowActivity extends BaseActivity implements
		OnItemClickListener, OnClickListener {

	private TextView imageCount;

	/**
	 * imageGallery lives in the popup; imageGallery1 and imageGallery2 are the inline recent and
	 * previous galleries.
	 */
	private Gallery imageGallery,imageGallery1,imageGallery2;
	private MyApplication application;
	private LinearLayout camera;
	private ProgressDialog dialog;
	private PopupWindow imagePopupWindow;
	private String memberID;
	private PoiInfo myPoiInfo;
	private GalleryAdapter imGalleryAdapter;
	private DailyShowListAdapter imGalleryAdapter1,imGalleryAdapter2;
	/**
	 * Read from the "create" extra; it controls the capture button, the popup delete button and
	 * both list adapters.
	 */
	private boolean canCreate = false;
	private SignRecordCashDataBase signRecordCashDataBase;
	private OrderAssemblyLineActivity nextCallBack;
	private CustomerRecordDataBase shopDataBase;
	private ImageLoader loader;
	/**
	 * Which inline gallery opened the popup: 0 for the first, 1 for the second; after a deletion
	 * empties the popup list, it picks which counter to hide.
	 */
	private int selectIndex = 0;
	/**
	 * Popup position captured when delete is tapped, used in handler case 3 to find the item to
	 * drop locally.
	 */
	private int deleteIndex = 0;
	private TextView gallary1_count,gallary2_count;
	private int pic_count = 0;
	/**
	 * Current positions of the inline galleries, reused to rebuild their "n/total" counters after
	 * refresh or delete.
	 */
	private int selectIndex1 = 0;
	private int selectIndex2 = 0;
	private LinearLayout daily_show_gallery_container;
	private Button daily_show_bt_offline_photo;
	private TextView offline_photo_preview_iv_empty;
	private OfflineImage_DataBase offlineImage_DataBase;
	private TextView p_count2;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Order matters: initView creates imGalleryAdapter1, which showImagePopWindow reads for
		// the popup's first list, and prepareData opens the sign database that the capture click
		// needs.
		super.onCreate(savedInstanceState);
		application = (MyApplication) getApplication();
		setContentView(R.layout.activity_daily_show);
		loader = new ImageLoader(getApplicationContext(), false);
		memberID = getIntent().getStringExtra("memberId");
		myPoiInfo = (PoiInfo) getIntent().getSerializableExtra("data");
		if (myPoiInfo != null) {
			initView();
			prepareData();
			showImagePopWindow();
		}
	}

	private void initView() {
		camera = (LinearLayout) findViewById(R.id.capture_container);
		camera.setOnClickListener(this);
		// Defaults to false, so without the extra the capture button is hidden and the popup
		// delete button is invisible.
		canCreate = getIntent().getBooleanExtra("create", false);
		if (canCreate) {
			camera.setVisibility(View.VISIBLE);
		} else {
			camera.setVisibility(View.GONE);
		}
		
		daily_show_gallery_container=(LinearLayout) findViewById(R.id.daily_show_gallery_container);
		offline_photo_preview_iv_empty=(TextView) findViewById(R.id.offline_photo_preview_iv_empty);
		
		
		gallary1_count = (TextView)findViewById(R.id.pic_count1);
		gallary2_count = (TextView) findViewById(R.id.pic_count2);
		daily_show_bt_offline_photo=(Button) findViewById(R.id.daily_show_bt_offline_photo);
		daily_show_bt_offline_photo.setOnClickListener(this);
		
		// Both adapters share the one ImageLoader, whose cache onDestroy clears.
		imGalleryAdapter1 = new DailyShowListAdapter(getApplicationContext(),
				canCreate, loader);
		imGalleryAdapter2 = new DailyShowListAdapter(getApplicationContext(),
				canCreate, loader);
		
		imageGallery1 = (Gallery) findViewById(R.id.image_gallery_1);
		imageGallery2 = (Gallery) findViewById(R.id.image_gallery_2);
		imageGallery1.setAdapter(imGalleryAdapter1);
		imageGallery2.setAdapter(imGalleryAdapter2);
		
		imageGallery1.setOnItemSelectedListener(new OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> arg0, View arg1,
					int arg2, long arg3) {
				selectIndex1 = arg2;
				// Counter is 1-based: position 0 in a list of 5 shows "1/5".
				gallary1_count.setText(new StringBuilder(String.valueOf(arg2 + 1)).append("/").append(
						imGalleryAdapter1.getCount()).toString());
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {

			}

		});
		
		imageGallery2.setOnItemSelectedListener(new OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> arg0, View arg1,
					int arg2, long arg3) {
				selectIndex2 = arg2;
				gallary2_count.setText(new StringBuilder(String.valueOf(arg2 + 1)).append("/").append(
						imGalleryAdapter2.getCount()).toString());
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {

			}

		});

		// Defaults to true; when false, taps on inline photos do nothing and the popup never
		// opens.
		boolean zoom = getIntent().getBooleanExtra("zoom", true);
		if (zoom) {
			imageGallery1.setOnItemClickListener(this);
			imageGallery2.setOnItemClickListener(this);
		}
		p_count2=(TextView) findViewById(R.id.p_count2);
	}
   
	private void prepareData()
	{
		// Each database is fetched through getInstance with the user id and resource URL as
		// strings, so records are scoped per user and server.
		signRecordCashDataBase = SignRecordCashDataBase.getInstance(
				getApplicationContext(), new StringBuilder(String
						.valueOf(application.getMe().uid)).toString(),
				new StringBuilder(String.valueOf(HttpRequest.resUrl)).toString());
		shopDataBase = CustomerRecordDataBase.getInstance(
				getApplicationContext(), new StringBuilder(String
						.valueOf(application.getMe().uid)).toString(),
				new StringBuilder(String.valueOf(HttpRequest.resUrl)).toString());
		offlineImage_DataBase = OfflineImage_DataBase.getInstance(
				getApplicationContext(), new StringBuilder(String
						.valueOf(application.getMe().uid)).toString(),
				new StringBuilder(String.valueOf(HttpRequest.resUrl)).toString());
	}
	/**
	 * Builds today's date as yyyy-MM-dd from Date.getYear (years since 1900) and getMonth
	 * (zero-based), padding month and day to two digits: year 124, month 2, day 5 gives
	 * "2024-03-05".
	 */
	private void refresh() {
		//获取日期
		Date today = Util.getCurrentDate();
		
		int year = today.getYear() + 1900;
		int month = today.getMonth() + 1;
		int day = today.getDate();
		
		String yearString = new StringBuilder(String.valueOf(year)).toString();
		String monthString = "";
		String dayString = "";

		if (month < 10)
			monthString = "0" + month;
		else
			monthString = "" + month;

		if (day < 10)
			dayString = "0" + day;
		else
			dayString = "" + day;

		String days = yearString + "-" + monthString + "-" + dayString;
		// Queries by user, member, location sid and that date; the reply goes to handler case 2.
		GetDailyShowRequest getDailyShowRequest = new GetDailyShowRequest(
				application.getMe().uid, memberID, myPoiInfo.sid, days, "0",
				false);
		Message message = handler.obtainMessage(2);
		// The request rides on the message so handler case 2 can cast msg.obj back and read the
		// result lists.
		message.obj = getDailyShowRequest;

		RequestManager.sendRequest(getApplicationContext(),
				getDailyShowRequest, message);
	}

	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
		LogX.e("onItemClick",":"+arg2);
		// The frame is filled in but not read afterwards in this method.
		Rect frame = new Rect();
		getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
		// The source gallery is found by identity, and its adapter's list becomes the popup's
		// list.
		if(arg0 == imageGallery1)
		{
			selectIndex = 0;
			imGalleryAdapter.setDataList(imGalleryAdapter1.getDataList() );
			imGalleryAdapter.notifyDataSetChanged();
			if(imagePopupWindow != null)
			{
				// Anchors the popup to the activity's view with id back, shifted up by 48dp
				// converted to pixels.
				imagePopupWindow.showAsDropDown(
						findViewById(R.id.back),
						0,
						-Util.dip2px(getApplicationContext(), 48));
				// Opens the popup on the tapped photo and sets its counter to match, e.g. tap
				// index 2 of 4 shows "3/4".
				imageGallery.setSelection(arg2);
				imageCount.setText(new StringBuilder(String.valueOf(arg2 + 1)).append("/").append(
						imGalleryAdapter.getCount()).toString());
				// Sleeps 2000 ms on a background thread so the UI thread is not blocked, then
				// notifies and redraws the popup gallery on the UI thread once more.
				new Thread(new Runnable(){
					@Override
					public void run()
					{
						try
						{
							Thread.sleep(2000);
							runOnUiThread(new Runnable(){
								@Override
								public void run()
								{
									imGalleryAdapter.notifyDataSetChanged();
									imageGallery.refreshDrawableState();
								}
							});
							
						} catch(InterruptedException e)
						{
							e.printStackTrace();
						}
					}
				}).start();
			}
		}
		else if(arg0 == imageGallery2)
		{
			// Same path as the first gallery, but records selectIndex 1 so a later delete hides
			// the second counter.
			selectIndex = 1;
			imGalleryAdapter.setDataList(imGalleryAdapter2.getDataList() );
			imGalleryAdapter.notifyDataSetChanged();
			if(imagePopupWindow != null)
			{
				imagePopupWindow.showAsDropDown(
						findViewById(R.id.back),
						0,
						-Util.dip2px(getApplicationContext(), 48));
				imageGallery.setSelection(arg2);
				imageCount.setText(new StringBuilder(String.valueOf(arg2 + 1)).append("/").append(
						imGalleryAdapter.getCount()).toString());
				new Thread(new Runnable(){
					@Override
					public void run()
					{
						try
						{
							Thread.sleep(2000);
							runOnUiThread(new Runnable(){
								@Override
								public void run()
								{
									imGalleryAdapter.notifyDataSetChanged();
									imageGallery.refreshDrawableState();
								}
							});
							
						} catch(InterruptedException e)
						{
							e.printStackTrace();
						}
					}
				}).start();
			}
		}

	}

	private void showImagePopWindow() {
		LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);

		View menuView = inflater.inflate(R.layout.image_popwindow, null);

		// The popup fills the screen; with a background drawable set, plus outside-touchable and
		// focusable, PopupWindow lets outside touches and the back key dismiss it.
		imagePopupWindow = new PopupWindow(menuView, LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT);

		imagePopupWindow.setBackgroundDrawable(new BitmapDrawable());
		imagePopupWindow.setAnimationStyle(R.anim.popwind_anim);
		imagePopupWindow.setOutsideTouchable(true);
		imagePopupWindow.setFocusable(true);
		imageGallery = (Gallery) menuView.findViewById(R.id.image_gallery);
		// Starts with the first gallery's list; onItemClick replaces it on every tap.
		imGalleryAdapter = new GalleryAdapter(getApplicationContext(),
				imGalleryAdapter1.getDataList());
		imageGallery.setAdapter(imGalleryAdapter);
		imageCount = (TextView) menuView.findViewById(R.id.image_count);
		imageGallery.setOnItemSelectedListener(new OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> arg0, View arg1,
					int arg2, long arg3) {
				// Re-reads the count on each selection so the counter reflects items removed by
				// delete.
				pic_count = imGalleryAdapter.getCount();
				imageCount.setText(new StringBuilder(String.valueOf(arg2 + 1)
						+ "/" + pic_count));
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {

			}

		});

		menuView.findViewById(R.id.back).setOnClickListener(this);
		// INVISIBLE keeps the delete button's layout space; the click listener is attached either
		// way.
		if (canCreate)
			menuView.findViewById(R.id.delete).setVisibility(View.VISIBLE);
		else
			menuView.findViewById(R.id.delete).setVisibility(View.INVISIBLE);
		menuView.findViewById(R.id.delete).setOnClickListener(this);
	}

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Every reply first closes the progress dialog; the HTTP status comes from the
			// message's data bundle.
			dissmissDialog();
			int httpCode = msg.getData().getInt("httpCode");
			switch (msg.what) {
			// what 1 reports a create result, 2 a fetch, 3 a delete, and 4 only shows a failure
			// toast.
			case 1:
				dissmissDialog();
				if (httpCode == 200) {

					// On success: toast, reload the galleries, stamp the location's daily-show
					// fields, persist them, set the activity result and broadcast the updated
					// customer.
					CreateDailyShowRequest request = (CreateDailyShowRequest) msg.obj;
					if (request.getResultCode() == 0) {
						SimpleDateFormat formatter = new SimpleDateFormat(
								"yyyy/MM/dd HH:mm:ss");
						Calendar currCalendar = Calendar.getInstance();
						Toast.makeText(DailyShowActivity.this,
								R.string.trans_ok, Toast.STYLE_SUCCESS).show();
						refresh();
						myPoiInfo.dailyShowLastModifyTime = formatter
								.format(currCalendar.getTime());
						// dailyShowCount must hold a decimal integer string; "7" becomes "8".
						myPoiInfo.dailyShowCount = String.valueOf(Integer
								.valueOf(myPoiInfo.dailyShowCount) + 1);
						myPoiInfo.dailyShowToday = true;
						myPoiInfo.showDailyShowTime = Util.getDateTime(
								getApplicationContext(),
								formatter.format(currCalendar.getTime()));
						shopDataBase.updateDataByShopId(myPoiInfo);
						Intent intent = new Intent();
						intent.putExtra("customer", myPoiInfo);
						DailyShowActivity.this.setResult(RESULT_OK, intent);
						Intent intent2 = new Intent(
								MyPOICustomerActivity.ACTION_UPDATE_daily_property);
						intent2.putExtra("customer", myPoiInfo);
						sendBroadcast(intent2);
					} else {
						showToastMessages(getString(R.string.trans_failed));
					}
				} else if (httpCode == 500) {
					showToastMessages(getString(R.string.network_error500));
				} else if (httpCode == 80002) {
					showToastMessages(getString(R.string.network_error));
				}
				break;
			case 2:
				if (httpCode == 200) {
					GetDailyShowRequest dailyShowRequest = (GetDailyShowRequest) msg.obj;
					if (dailyShowRequest.getResultCode() == 0) {
						// A null or empty recent list hides the first counter and the gallery
						// container and shows the empty text; the list is still handed to the
						// adapter below.
						if(dailyShowRequest.getNearDailyShow()==null||dailyShowRequest.getNearDailyShow().size()==0){
							showToastMessages(getString(R.string.loading_pic_null));
							gallary1_count.setVisibility(View.GONE);
							daily_show_gallery_container.setVisibility(View.GONE);
							offline_photo_preview_iv_empty.setVisibility(View.VISIBLE);
						}
						else {
							gallary1_count.setVisibility(View.VISIBLE);
							daily_show_gallery_container.setVisibility(View.VISIBLE);
							offline_photo_preview_iv_empty.setVisibility(View.GONE);
						}
						imGalleryAdapter1.setDataList(dailyShowRequest.getNearDailyShow());
						// Keeps the earlier selectIndex1 rather than resetting it, so the counter
						// shows the last known position.
						gallary1_count.setText(new StringBuilder(String.valueOf(selectIndex1 + 1)).append("/").append(
								imGalleryAdapter1.getCount()).toString());
						imGalleryAdapter1.notifyDataSetChanged();
						// Only a non-empty previous list is shown; otherwise the old list is
						// cleared and the second counter hidden, while the shared container
						// follows the recent list alone.
						if(dailyShowRequest.getNearPreviousDailyShow()!=null&&dailyShowRequest.getNearPreviousDailyShow().size()>0){
							gallary2_count.setVisibility(View.VISIBLE);
							imGalleryAdapter2.setDataList(dailyShowRequest.getNearPreviousDailyShow());
							gallary2_count.setText(new StringBuilder(String.valueOf(selectIndex2 + 1)).append("/").append(
									imGalleryAdapter2.getCount()).toString());
							imGalleryAdapter2.notifyDataSetChanged();
						}else {
							imGalleryAdapter2.getDataList().clear();
							imGalleryAdapter2.notifyDataSetChanged();
							gallary2_count.setVisibility(View.GONE);
						}
						// Notifies both inline adapters again after 1500 ms, run on the UI thread.
						new Thread(new Runnable(){
							@Override
							public void run()
							{
								try
								{
									Thread.sleep(1500);
									runOnUiThread(new Runnable(){
										@Override
										public void run()
										{
											imGalleryAdapter1.notifyDataSetChanged();
											imGalleryAdapter2.notifyDataSetChanged();
										}
									});
									
								} catch(InterruptedException e)
								{
									e.printStackTrace();
								}
							}
						}).start();
					} else if (dailyShowRequest.getResultCode() == 2) {
						imGalleryAdapter1.getDataList().clear();
						imGalleryAdapter1.notifyDataSetChanged();
						
						daily_show_gallery_container.setVisibility(View.GONE);
						offline_photo_preview_iv_empty.setVisibility(View.VISIBLE);
						 
						showToastMessages(getString(R.string.loading_pic_null));
						
					}
				}
				break;
			case 3:
				// Delete replies are not checked for httpCode; only result code 0 triggers a
				// reload and the local removal below.
				DeleteDailyShowRequest deleteDailyShowfeedbackRequest = (DeleteDailyShowRequest) msg.obj;

				if (deleteDailyShowfeedbackRequest.getResultCode() == 0) {
					refresh();
					android.widget.Toast.makeText(getApplicationContext(),
							R.string.del_order_ok, android.widget.Toast.LENGTH_SHORT).show();
					try {
						// Removes the item at deleteIndex from the popup's list: with 3 items and
						// deleteIndex 1, two remain and the popup counter reads "2/2".
						DailyShowItem delData = (DailyShowItem) imGalleryAdapter.getDataList()
								.get(deleteIndex);
						if (delData != null) {
							imGalleryAdapter.getDataList().remove(delData);
							imageGallery.requestLayout();
							imGalleryAdapter.notifyDataSetChanged();
							imGalleryAdapter1.notifyDataSetChanged();
							imGalleryAdapter2.notifyDataSetChanged();
							imageCount.setText(new StringBuilder(String.valueOf(deleteIndex + 1)).append("/").append(
									imGalleryAdapter.getCount()).toString());
							gallary1_count.setText(new StringBuilder(String.valueOf(selectIndex1 + 1)).append("/").append(
									imGalleryAdapter1.getCount()).toString());
							gallary2_count.setText(new StringBuilder(String.valueOf(selectIndex2 + 1)).append("/").append(
									imGalleryAdapter2.getCount()).toString());
						}
						// An emptied inline adapter hides its counter.
						if(imGalleryAdapter1.getCount() == 0)
							gallary1_count.setVisibility(View.GONE);
						
						if(imGalleryAdapter2.getCount() == 0)
							gallary2_count.setVisibility(View.GONE);
						
						// Once the popup list is empty the popup closes, and the counter of the
						// gallery that opened it is hidden.
						if (imGalleryAdapter.getDataList().isEmpty()) {
							if (imagePopupWindow != null
									&& imagePopupWindow.isShowing()) {
								imagePopupWindow.dismiss();
							}
							if (selectIndex == 0) {
								gallary1_count.setVisibility(View.GONE);
							} else if (selectIndex == 1) {
								gallary2_count.setVisibility(View.GONE);
							}
						}
					} catch (Exception e) {
						// Any exception here, such as an out-of-range deleteIndex, just closes the
						// popup.
						if (imagePopupWindow != null
								&& imagePopupWindow.isShowing()) {
							imagePopupWindow.dismiss();
						}
					}

				}
				break;
			case 4:
				showToastMessages(getString(R.string.trans_failed));
				break;
			}
		}
	};

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Only request code 3 with RESULT_OK acts; that is the return from SignMapActivity started
		// by the capture button, which then proceeds to upload.
		switch (resultCode) {
		case RESULT_OK:
			switch (requestCode) {
			case 3:
				startUploadPicActivity();
				break;
			}
			break;
		}

	}

	@Override
	protected void onResume() {
		super.onResume();
		// Reloads on every resume, so photos uploaded in UploadPicActivity show up on return.
		refresh();
				// The offline cache folder key is resUrl, uid and sid joined by "_", e.g. "r_7_s".
				String folderName = SystemUtil.getPosPicCacheDir(
						getApplicationContext(), new StringBuilder(
								String.valueOf(application.getMe().resUrl))
								.append("_").append(application.getMe().uid)
								.append("_").append(myPoiInfo.sid).toString());

				int count = SystemUtil.calculateTotalCountFromFolder(folderName);
				// A positive count of cached offline pictures shows the count and the
				// offline-photo button; otherwise both are INVISIBLE.
				if (count > 0) {
					p_count2.setText("" + count);
					p_count2.setVisibility(View.VISIBLE);
					daily_show_bt_offline_photo.setVisibility(View.VISIBLE);
				} else {
					p_count2.setVisibility(View.INVISIBLE);
					daily_show_bt_offline_photo.setVisibility(View.INVISIBLE);
				}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			if (imagePopupWindow != null && imagePopupWindow.isShowing()) {
				imagePopupWindow.dismiss();
			}
			break;
		case R.id.daily_show_bt_offline_photo:
		{
			Intent intent = new Intent(getApplicationContext(),
					OfflinePhotoPreviewActivity.class);
			intent.putExtra("data", myPoiInfo);
			startActivity(intent);
		}
			break;
		// Capture requires an SD card and a sign record for this sid in signRecordCashDataBase;
		// unsigned users get a toast and SignMapActivity with request code 3.
		case R.id.capture_container: {
			if (!SystemUtil.hasSDCard()) {
				android.widget.Toast.makeText(getApplicationContext(),
						R.string.sdcard_has_not_found, android.widget.Toast.LENGTH_LONG)
						.show();
			} else if (signRecordCashDataBase.checkSign(myPoiInfo.sid)) {
				startUploadPicActivity();
			} else {
				showToastMessages(getString(R.string.firstsign));
				Intent sinIntent = new Intent(getApplicationContext(),
						SignMapActivity.class);
				sinIntent.putExtra("data", myPoiInfo);
				sinIntent.putExtra("visitSign", false);
				sinIntent.putExtra("secondTitle", true);
				sinIntent.putExtra("canClose", true);
				startActivityForResult(sinIntent, 3);
			}
			break;
		}
		// When hosted inside a parent activity, the whole parent is finished instead of only this
		// screen.
		case R.id.stop:
			if (getParent() != null) {
				getParent().finish();
			} else {
				finish();
			}
			break;
		// Only acts when hosted; the parent must be an OrderAssemblyLineActivity or the cast
		// throws ClassCastException.
		case R.id.next:
			if (getParent() != null) {
				nextCallBack = (OrderAssemblyLineActivity) getParent();

				nextCallBack.next(5, false);
			}
			break;
		case R.id.delete:
			// Captured now, before confirmation, for handler case 3 to use after the server
			// replies.
			deleteIndex = imageGallery.getSelectedItemPosition();

			final AlertDialog mydialog = new AlertDialog(this);
			mydialog.setTitle(R.string.delete_title);
			mydialog.setMessage(R.string.delet_pic);

			mydialog.setPositiveButton(getString(R.string.confirm),
					new OnClickListener() {

						@Override
						public void onClick(View v) {
							mydialog.dismiss();
							// Stored in the field so dissmissDialog in the handler can close it
							// when the reply arrives.
							dialog = new ProgressDialog(DailyShowActivity.this);
							dialog.setMessage(getString(R.string.delete_deleting));
							dialog.setCanceledOnTouchOutside(false);
							dialog.show();
							DailyShowItem item = (DailyShowItem) imGalleryAdapter
									.getItem(imageGallery
											.getSelectedItemPosition());
							DeleteDailyShowRequest deleteDailyShowRequest = new DeleteDailyShowRequest(
									getMyApplication().getMe().uid, item.id);

							// Routes the delete reply to handler case 3.
							Message message = handler.obtainMessage(3);
							message.obj = deleteDailyShowRequest;

							RequestManager.sendRequest(getApplicationContext(),
									deleteDailyShowRequest, message);
						}
					});

			mydialog.setNegativeButton(getString(R.string.cancel),
					new OnClickListener() {

						@Override
						public void onClick(View v) {

							mydialog.dismiss();
						}
					});
			break;
		}
	}

	private void startUploadPicActivity() {

		Intent intent = new Intent(getApplicationContext(),
				UploadPicActivity.class);
		intent.putExtra("data", myPoiInfo);
		startActivity(intent);
	}

	/**
	 * Posts via runOnUiThread so it may be called from any thread; the null check covers replies
	 * that arrive before any dialog was created.
	 */
	private void dissmissDialog() {
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				if (dialog != null) {
					dialog.dismiss();
				}
			}
		});
	}
    @Override
    protected void onDestroy() {
    	super.onDestroy();
    	if(loader != null)
    		loader.clearCache();
    }
}
