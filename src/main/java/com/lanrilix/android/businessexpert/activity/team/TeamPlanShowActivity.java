/*
 * Shows a team member's daily plans on a calendar. onCreate fetches the member's scheduling list
 * with GetMySchedulingRequest, and requestHandler stores it on message 2 and marks the calendar;
 * tapping the date title opens that calendar in a popup. When the calendar reports a scheduling
 * id, the matching entry fills the plan and summary fields. If the entry names a picture,
 * getPlanPicture downloads it into a local folder and posts message 1 so the handler can display
 * it, while an id of "-1" resets the screen through clearFlag.
 */
package com.lanrilix.android.businessexpert.activity.team;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.lanrilix.android.businessexpert.R;
import com.lanrilix.android.businessexpert.activity.BaseActivity;
import com.lanrilix.android.businessexpert.activity.MyApplication;
import com.lanrilix.android.businessexpert.entity.SchedulingInfo;
import com.lanrilix.android.businessexpert.ui.OnSelectCallBack;
import com.lanrilix.android.calendar.CalendarView;
import com.lanrilix.android.logic.http.HttpRequest;
import com.lanrilix.android.logic.http.RequestManager;
import com.lanrilix.android.logic.http.impl.GetMySchedulingRequest;
import com.lanrilix.android.businessexpert.pictureUploader.FileCallBack;
import com.lanrilix.android.businessexpert.pictureUploader.FileTransfer;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class TeamPlanShowActivity extends BaseActivity implements
		OnSelectCallBack, CalendarView.SchedulingIDCallBack,View.OnClickListener {
	private CalendarView calendarView;
	private TextView title;
	private EditText summary, plan;
	private ImageView upPicture,planLoading;
	private MyApplication application;
	private String dateString;
	private String memberId;
	private PopupWindow daysleectPopWindow;
	private GetMySchedulingRequest getMySchedulingRequest;
	/**
	 * Filled only by message 2 and searched by OnSchedulingIDCallBack; it starts empty, so a
	 * callback that arrives before the fetch finds nothing.
	 */
	private List<SchedulingInfo> schedulingList;
	private String schedulingID;
	/**
	 * Picture name of the shown entry, where empty means no picture; it is also the local file
	 * name and the suffix of the download URL.
	 */
	private String rID;
	/**
	 * Local path reported by a successful download; it is set before message 1 is sent so the
	 * handler can read it.
	 */
	private String downPicString;
	/**
	 * Static, so every instance shares it; onCreate sets it to a planPic folder under external
	 * storage.
	 */
	private static String headPath;
	private Handler requestHandler;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.team_plan_show);
		memberId = getIntent().getStringExtra("memberId");
		Calendar c = Calendar.getInstance();
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		// The yyyy-MM-dd pattern yields a zero-padded year-month-day string, so the title starts
		// out showing today's date.
		this.dateString = sdf.format(c.getTime());
		application = (MyApplication) getApplication();
		title = (TextView) this.findViewById(R.id.date);
		title.setOnClickListener(this);
		plan = (EditText) this.findViewById(R.id.edit_plan);
		summary = (EditText) this.findViewById(R.id.edit_summary);
		upPicture = (ImageView) this.findViewById(R.id.up_picture);

		planLoading=(ImageView) this.findViewById(R.id.ld_img);
		planLoading.setVisibility(View.VISIBLE);
		Animation rotate = AnimationUtils.loadAnimation(getApplicationContext(), R.drawable.rotate);
		planLoading.startAnimation(rotate);
		schedulingList = new ArrayList<SchedulingInfo>();
		title.setText(dateString);
		headPath = Environment.getExternalStorageDirectory()
				+ "/businessexpert/planPic/";
		initDayselectPopwin();
		requestHandler = new Handler() {
			public void handleMessage(Message msg) {
				// getInt returns 0 when the bundle has no httpCode, as with the empty message 1
				// posted by the download callback; only case 2 checks this value.
				int httpCode = msg.getData().getInt("httpCode");
				switch (msg.what) {
				case 1:
					// A missing file leaves the view unchanged; a file that exists but cannot be
					// decoded shows the default avatar instead.
					File pFile = new File(downPicString);
					if (pFile.exists()) {
						Bitmap picData = BitmapFactory
								.decodeFile(downPicString);
						if (picData == null) {
							upPicture
									.setImageResource(R.drawable.im_avater_default);
						} else {
							upPicture.setImageBitmap(picData);
						}
					}
					break;
				case 2:
					planLoading.setVisibility(View.GONE);
					planLoading.clearAnimation();
					// Only HTTP 200 with result code 0 replaces the list and re-marks the
					// calendar; otherwise the old list and marks remain, though the spinner stops
					// either way.
					if (httpCode == 200) {
						if (getMySchedulingRequest.getResultCode() == 0) {
							schedulingList.clear();
							schedulingList.addAll(getMySchedulingRequest.getSchedulingInfo());
							calendarView.remarkData(schedulingList, true);
						}
					}
					break;
				default:
					break;
				}
			};
		};
		getMySchedulingRequest = new GetMySchedulingRequest();
		// Passes the viewer's uid together with the member whose schedule is shown.
		getMySchedulingRequest.setUID(application.getMe().uid, memberId);
		RequestManager.sendRequest(getApplicationContext(),
				getMySchedulingRequest, requestHandler
						.obtainMessage(2));
		// Starts with no entry selected: empty plan text, no picture id and a hidden picture.
		clearFlag();
	}
	
	private void getPlanPicture() {
		File mfile = new File(headPath);
		// mkdirs also creates any missing parent folders.
		if (!mfile.exists()) {
			mfile.mkdirs();
		}
		String filename = rID;
		String downloadPath = HttpRequest.plan_dowloadUrlString + filename;
		try {
			File temp = new File(mfile, filename);
			// Removes an older copy with the same name so the picture shown comes from the new
			// download.
			if (temp.exists()) {
				temp.delete();
			}
			FileTransfer.downLoad(new FileCallBack() {
				@Override
				public void onFileTransferSuccessed(String data) {
					downPicString = data;
					// Posting to requestHandler moves the image update onto the main thread, where
					// views may be touched.
					requestHandler.sendEmptyMessage(1);
				}

				@Override
				public void onFileTransferFailed(String data) {
				}
			}, downloadPath, headPath, filename);
		} catch (Exception e) {

		}
	}

	/***
	 * 后退
	 * 
	 * @param v
	 */
	@Override
	public void onBack(View v) {
		finish();
	}

	/**
	 * 初始化日历信息
	 */
	private void initDayselectPopwin() {
		LayoutInflater mLayoutInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View mView = mLayoutInflater.inflate(R.layout.day_select_pop, null);
		daysleectPopWindow = new PopupWindow(mView,
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		daysleectPopWindow.setFocusable(true);
		daysleectPopWindow.setOutsideTouchable(true);
		// A background drawable is set because a PopupWindow's outside-touch dismissal depends on
		// having one.
		daysleectPopWindow.setBackgroundDrawable(new BitmapDrawable());
		daysleectPopWindow.update();
		calendarView = (CalendarView) mView.findViewById(R.id.calendar);
		calendarView.setSelectCallBack(this);
		calendarView.setSchedulingIDCallBack(this);
		calendarView.setWindowsManager(getWindowManager());

	}

	@Override
	public void OnSchedulingIDCallBack(String scheduinID) {
		// "-1" means the chosen day has no entry. Otherwise the first entry with a matching
		// schedulingID fills the screen, and an id with no match leaves the screen as it was.
		if ("-1".equals(scheduinID)) {
			clearFlag();
		} else if (schedulingList != null && schedulingList.size() > 0) {
			for (int i = 0; i < schedulingList.size(); i++) {
				if (scheduinID.equals(schedulingList.get(i).schedulingID)) {
					setPlandata(schedulingList.get(i));
					break;
				}
			}
		}
	}

	@Override
	public void OnMonthSelectCallBack(String data) {

	}

	@Override
	public void OnDateSelectCallBack(String data, String chooseMonth) {
		this.dateString = data;
		title.setText(dateString);
		// Picking a date closes the popup only if it is currently open.
		if (daysleectPopWindow != null && daysleectPopWindow.isShowing()) {
			daysleectPopWindow.dismiss();
		}
	}

	@Override
	public void OnCalendarPageChangeCallBack(String changeData) {

	}

	private void clearFlag() {
		schedulingID = "-1";
		plan.setText("");
		rID = "";
		upPicture.setVisibility(View.GONE);
	}

	private void setPlandata(SchedulingInfo data) {
		schedulingID = data.schedulingID;
		plan.setText((data.schedulingContent));
		summary.setText(data.summary);
		rID = data.schedulingPic;
		// A non-empty picture id shows the image view and starts a download; until that finishes,
		// the view keeps whatever image it already had.
		if (!rID.equals("")) {
			upPicture.setVisibility(View.VISIBLE);
			getPlanPicture();
		} else
			upPicture.setVisibility(View.GONE);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			
				case R.id.date://选择时间
					daysleectPopWindow.showAsDropDown(v);
					break;
		}

	}
}
