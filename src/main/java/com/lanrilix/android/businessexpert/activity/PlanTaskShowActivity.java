/*
 * Shows one day's plan for viewing or editing and saves it to the server, together with its
 * pictures and an optional reminder. A SchedulingInfo passed in the intent loads an existing plan;
 * without one, schedulingID stays "-1" and saving creates a new schedule. On commit, sendPic
 * uploads local pictures with FileTransfer and collects the returned IDs in picString. Once every
 * upload has succeeded, it posts message 3 to requestHandler, which sends SetSchedulingRequest for
 * a new plan or SetWorklogRequest for an existing one. Reminder times are chosen in a bottom
 * time-picker popup and handed to ClockService, and switching a reminder off broadcasts a close
 * action carrying its time.
 */
package com.lanrilix.android.businessexpert.activity;

import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.Gravity;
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
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TimePicker;

import com.lanrilix.android.businessexpert.R;
import com.lanrilix.android.businessexpert.entity.SchedulingInfo;
import com.lanrilix.android.businessexpert.pictureUploader.FileCallBack;
import com.lanrilix.android.businessexpert.pictureUploader.FileTransfer;
import com.lanrilix.android.businessexpert.ui.OnSelectCallBack;
import com.lanrilix.android.businessexpert.ui.PicGallaryAdapter;
import com.lanrilix.android.businessexpert.ui.ProgressDialog;
import com.lanrilix.android.businessexpert.ui.Toast;
import com.lanrilix.android.businessexpert.util.CacheManager;
import com.lanrilix.android.businessexpert.util.LogX;
import com.lanrilix.android.businessexpert.util.Util;
import com.lanrilix.android.calendar.CalendarView;
import com.lanrilix.android.logic.http.HttpRequest;
import com.lanrilix.android.logic.http.RequestManager;
import com.lanrilix.android.logic.http.impl.SetSchedulingRequest;
import com.lanrilix.android.logic.http.impl.SetWorklogRequest;
import com.lanrilix.android.logic.imservice.ClockService;

import java.io.File;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves as click listener for its own buttons and for the delete, back and OK buttons inside its
 * popups, as item listener for the thumbnail grid, and as the calendar's selection callback.
 */
public class PlanTaskShowActivity extends BaseActivity implements View.OnClickListener,AdapterView.OnItemClickListener,OnSelectCallBack{

	private Button title;
	private Button commit;
	private Button clockOpenBtn;
	private Button clock_ok;
	private EditText plan;
	private CalendarView calendarView;

	private TimePicker timePicker;

	private PopupWindow mPopupWindow,daysleectPopWindow;
	/**
	 * Reminder moment: the date from dateString with the hour and minute from the time picker;
	 * read when starting ClockService and when building both requests.
	 */
	private Calendar warnTime;

	private Button clockBtn;

	private MyApplication application;

	/**
	 * Paths shown as thumbnails: local files from the camera or crop, plus download URLs for a
	 * loaded plan's pictures; both gallery adapters wrap this one list, so a change here shows in
	 * both after notify.
	 */
	private List<String> dataList;
	
	private PicGallaryAdapter picGallaryAdapter;
	private PicGallaryAdapter imGalleryAdapter;
	/**
	 * Camera output folder; static like picName and headPath, so the value is shared by every
	 * instance of this activity.
	 */
	private static String path;
	/**
	 * File name handed to the camera in PicByTakePhoto and read back when request code 1 returns.
	 */
	private static String picName;
	private static String headPath;
	private GridView pic_Gallary;
	private ProgressDialog dialog;
	private SetSchedulingRequest schedulingRequest;

	private String warningTimeString;
	private SetWorklogRequest setWorklogRequest;
	private Handler requestHandler;
	private SchedulingInfo schedulingInfo;
	private PopupWindow imagePopupWindow;
	private Gallery imageGallery;
	private TextView imageCount;
	private String dateString;
	private TextView warn_date;
	private String fileFPathString;
	private String memberId;
	private String downPicString;
	private String rID;
	/**
	 * "-1" marks a plan not yet on the server; that value chooses sendScheduling over sendRequest
	 * and allows the date to be changed.
	 */
	private String schedulingID = "-1";
	/**
	 * Picture IDs returned by uploads, joined with "_"; null until the first upload succeeds.
	 */
	private String picString = null;
	private String summaryString = "";
	private String summaryPic = "";
	private String planString = "";
	/**
	 * "1" when a reminder is on and "0" when it is off; sent with both requests.
	 */
	private String warnflag = "0";
	/**
	 * Server picture names of a loaded plan; a deleted picture's slot becomes "" so that
	 * sendRequest skips it.
	 */
	private String[] tmpPic;
	/**
	 * Set when the clock button opens the time picker, so that the next OK or commit starts
	 * ClockService once.
	 */
	private boolean changeClock = false;

	private String isWarning;

	private RelativeLayout clock_show_container;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.plantask_show);
		path = Environment.getExternalStorageDirectory()+"/businessexpert/picture/";
		application = (MyApplication)getApplication();
		warn_date = (TextView)findViewById(R.id.warn_date);
		memberId=this.getIntent().getStringExtra("memberId");
		schedulingInfo = (SchedulingInfo)this.getIntent().getSerializableExtra("SchedulingInfo");
		Calendar calendar = Calendar.getInstance();
		// Defaults the plan date to today; initFirstData replaces it for a loaded plan, and the
		// calendar callback replaces it for a new one.
		DateFormat format = new SimpleDateFormat("yyyy-MM-dd");
		dateString = format.format(calendar.getTime());

		findviewbyID();

		headPath = Environment.getExternalStorageDirectory()+"/businessexpert/planPic/";

		// Created on the main thread, it receives the network and upload outcomes: 1 is the
		// worklog reply, 2 an upload failure, 3 all uploads done or nothing to upload, and 5 the
		// new-schedule reply.
		requestHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				Bundle data = msg.getData();
				int httpCode = data.getInt("httpCode");
				switch (msg.what) {
				case 1:
					// Stops the commit button's animation whether or not the save succeeded.
					commit.clearAnimation();
					if(httpCode == 200){
						// A nonzero result code with HTTP 200 leaves the screen open with no
						// message.
						if(setWorklogRequest.getResultCode()==0){
							Toast.makeText(PlanTaskShowActivity.this, getString(R.string.tijiao_ok), Toast.STYLE_SUCCESS).show();
							setResult(RESULT_OK);
							finish();
						}
					}else{
						// Only 500 and 80002 show a toast; other failure codes show nothing.
						if (httpCode == 500) {
							showToastMessages(getString(R.string.network_error500));
						} else if (httpCode == 80002) {
							showToastMessages(getString(R.string.network_error));
						}
					}
					break;
				case 2:
					if(dialog!=null){
						dialog.dismiss();
					}
					break;
				case 3:
					if(dialog!=null){
						dialog.dismiss();
					}
					// The uploads are done and picString holds their IDs; a plan without a server
					// ID is created, and an existing one is updated.
					if("-1".equals(schedulingID)){
						sendScheduling(plan.getEditableText().toString().trim(), summaryString);
					}else{
						sendRequest();
					}
					
					break;
				case 5:
					if(httpCode == 200){
						if(schedulingRequest.getResultCode()==0){
							Toast.makeText(PlanTaskShowActivity.this, getString(R.string.addrok), Toast.STYLE_SUCCESS).show();;
							setResult(RESULT_OK);
							finish();
						}
					}else{
						if (httpCode == 500) {
							showToastMessages(getString(R.string.network_error500));
						} else if (httpCode == 80002) {
							showToastMessages(getString(R.string.network_error));
						}
					}
					break;
				default:
					break;
				}
			}
		};

		// Order matters here: showBottoPopupWindow builds warnTime from dateString before
		// initFirstData replaces it, so a loaded plan's warnTime starts on today's date until the
		// picker is moved.
		showBottoPopupWindow();
		initDayselectPopwin();
		initFirstData();
	}

	/**
	 * Binds the main views and routes their clicks to onClick, then creates the shared picture
	 * list, the thumbnail adapter and the upload dialog. showImagePopWindow comes last because its
	 * adapter takes the same list.
	 */
	private void findviewbyID(){
		clockBtn = (Button)findViewById(R.id.clock);
		title = (Button)this.findViewById(R.id.date);
		title.setText(dateString);
		commit = (Button)findViewById(R.id.commit);

		plan = (EditText)findViewById(R.id.edit_plan);
		clockOpenBtn= (Button)findViewById(R.id.clock_open);
		clock_show_container = (RelativeLayout)findViewById(R.id.clock_show_container);
		
		clockBtn.setOnClickListener(this);
		commit.setOnClickListener(this);
		clockOpenBtn.setOnClickListener(this);

		dataList = new ArrayList<String>();
		picGallaryAdapter = new PicGallaryAdapter(getApplicationContext(), dataList,null,true); 
		pic_Gallary = (GridView)findViewById(R.id.pic_gallary);
		pic_Gallary.setAdapter(picGallaryAdapter);
		pic_Gallary.setOnItemClickListener(this);
		dialog = new ProgressDialog(this);
		dialog.setMessage(getString(R.string.sending_file));
		dialog.setCanceledOnTouchOutside(false);
		showImagePopWindow();
	}

	/**
	 * Copies a passed-in plan into fields and views; warnDate and schedulingTime go through
	 * Util.stringToDate2 and are shown as HH:mm and yyyy-MM-dd.
	 */
	private void initFirstData(){
		if(schedulingInfo != null){
			schedulingID = schedulingInfo.schedulingID;
			summaryString = schedulingInfo.summary;
			summaryPic = schedulingInfo.summaryPic;
			warnflag = schedulingInfo.isWarn;
			DateFormat formata = new SimpleDateFormat("HH:mm");
			DateFormat format = new SimpleDateFormat("yyyy-MM-dd");
			warningTimeString = formata.format(Util.stringToDate2(schedulingInfo.warnDate));
			warn_date.setText(formata.format(Util.stringToDate2(schedulingInfo.warnDate)));
			title.setText(format.format(Util.stringToDate2(schedulingInfo.schedulingTime)));
			dateString = format.format(Util.stringToDate2(schedulingInfo.schedulingTime));
			plan.setText(schedulingInfo.schedulingContent);
			// The reminder row shows only when the loaded plan has isWarn "1"; otherwise the clock
			// button is shown so the user can set one.
			if("1".equals(schedulingInfo.isWarn)){
				clock_show_container.setVisibility(View.VISIBLE);
				clockBtn.setVisibility(View.GONE);
				clockOpenBtn.setBackgroundResource(R.drawable.com_switch_on);
			}else{
				clock_show_container.setVisibility(View.GONE);
				clockBtn.setVisibility(View.VISIBLE);
				clockOpenBtn.setBackgroundResource(R.drawable.com_switch_off);
			}
			// Example: schedulingPic "a__b" splits to {"a","","b"}, and the empty middle entry is
			// skipped below.
			tmpPic = schedulingInfo.schedulingPic.split("_");
			if(tmpPic!=null&&tmpPic.length>0){
				for(int i = 0;i<tmpPic.length;i++){
					if(!TextUtils.isEmpty(tmpPic[i])){
						try {
							// A name is shown when its bitmap is in the cache, and also when the
							// cache lookup throws; a name with no cached bitmap stays in tmpPic
							// and is still sent, but it gets no thumbnail.
							if( CacheManager.getInstance(getApplicationContext()).readBitmapCache(HttpRequest.plan_dowloadUrlString+tmpPic[i])!=null){
								dataList.add(HttpRequest.plan_dowloadUrlString+tmpPic[i]);
							}
						} catch (Exception e) {
							dataList.add(HttpRequest.plan_dowloadUrlString+tmpPic[i]);
						}
					}
				}
				picGallaryAdapter.notifyDataSetChanged();
			}
			
			title.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);// 去掉标题的图标
		}else{
			schedulingID = "-1";
		}
	}
	
	@Override
	public void onClick(View v) {
		// Used by ok_Clock to build warningTimeString and by clock_open to parse the stored warn
		// time.
		DateFormat format = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
		switch (v.getId()) {
		case R.id.back:
			if(imagePopupWindow!=null&&imagePopupWindow.isShowing())
				imagePopupWindow.dismiss();
			break;
		case R.id.date:
			// Only a new plan may change its date.
			if("-1".equals(schedulingID)){
				daysleectPopWindow.showAsDropDown(v);
			}
			break;
		case R.id.commit:
			// Rejects text shorter than 4 characters after trimming, so "  abc " fails and "ab c"
			// passes; the 300 limit below counts the untrimmed length.
			if(plan.getEditableText().toString().equals("")||plan.getEditableText().toString().trim().length()<4){
				Toast.makeText(this, R.string.plan_short, Toast.STYLE_WARNING).show();
				plan.startAnimation(AnimationUtils.loadAnimation(getApplicationContext(),
						R.drawable.shake));
				break;
			}
			if(plan.getEditableText().toString().length()>300){
				Toast.makeText(this, R.string.error_content_long300, Toast.STYLE_WARNING).show();
				break;
			}
			// sendPic returns before the uploads finish; the save request is sent later from
			// requestHandler message 3.
			sendPic();
			// Starts the alarm only when the clock button has been used since the last start and
			// the reminder is on.
			if(changeClock&&warnflag.equals("1")){ 
				changeClock = false;
				Intent minIntent = new Intent(getApplicationContext(),ClockService.class);
				minIntent.putExtra("time", warnTime.getTimeInMillis());
				startService(minIntent);
			}
			break;
		case R.id.delete:
			// Removes the picture shown in the full-size viewer; the matching tmpPic slot is
			// blanked so that sendRequest no longer names it.
			int selected = imageGallery.getSelectedItemPosition();
			dataList.remove(selected);
			if(tmpPic!=null&&selected<=tmpPic.length-1)
			tmpPic[selected] = "";
			imGalleryAdapter.notifyDataSetChanged();
			picGallaryAdapter.notifyDataSetChanged();
			if(dataList.size()==0){
				if(imagePopupWindow!=null&&imagePopupWindow.isShowing())
					imagePopupWindow.dismiss();
			}
			break;
		case R.id.ok_Clock:
			Calendar cuuutime = Calendar.getInstance();
			// The chosen moment must lie in the future; for example, 09:00 on today's date is
			// refused when it is already 09:30.
			if(warnTime.compareTo(cuuutime)<=0){
				showToastMessages(getString(R.string.wtime_err));
				break;
			}
			// Because warnflag is set to "1" just above, the check below depends only on
			// changeClock.
			warnflag = "1";
			clockOpenBtn.setBackgroundResource(R.drawable.com_switch_on);
			// An existing plan is updated with the new reminder at once; a new plan carries it
			// when it is saved.
			if(!"-1".equals(schedulingID))
				sendRequest();
			if(changeClock&&warnflag.equals("1")){ 
				changeClock = false;
				Intent minIntent = new Intent(getApplicationContext(),ClockService.class);
				minIntent.putExtra("time", warnTime.getTimeInMillis());
				startService(minIntent);
				DateFormat formata = new SimpleDateFormat("HH:mm");
				// warningTimeString gets the full yyyy/MM/dd HH:mm:ss form, which clock_open can
				// parse back, while the label shows only HH:mm.
				warningTimeString = format.format(warnTime.getTime());
				warn_date.setText(formata.format(warnTime.getTime()));
			}
			if(mPopupWindow!=null&&mPopupWindow.isShowing())
				mPopupWindow.dismiss();

			clock_show_container.setVisibility(View.VISIBLE);
			clockBtn.setVisibility(View.GONE);

			break;
		case R.id.clock_open:
			// Works only as an off switch; a reminder is turned on through the clock button and
			// the OK in the time picker.
			if(warnflag!=null && warnflag.trim().equals("1")){
				warnflag = "0";
				Intent intent2 = new Intent("com.example.action.close_clock");
				Calendar warn_Calendar = Calendar.getInstance();

				try {
					// Tries the loaded plan's warnDate first. If that fails, including when no
					// plan was loaded, it tries warningTimeString, and if both fail the broadcast
					// carries the current time.
					warn_Calendar.setTime(format.parse(schedulingInfo.warnDate));
				} catch (Exception e) {
					try {
						warn_Calendar.setTime(format.parse(warningTimeString));
					} catch (Exception e1) {
					}

				}
				intent2.putExtra("time",warn_Calendar.getTimeInMillis());
				// The close action carries the reminder time in milliseconds, the same form given
				// to ClockService when the reminder was set.
				sendBroadcast(intent2);
				if(!"-1".equals(schedulingID)){
					sendRequest();
				}
				clockOpenBtn.setBackgroundResource(R.drawable.com_switch_off);
				clock_show_container.setVisibility(View.GONE);
				clockBtn.setVisibility(View.VISIBLE);
			}
			break;
		case R.id.clock:
			// Marks that a new reminder time is being chosen, so that OK or commit starts
			// ClockService.
			changeClock = true;
			mPopupWindow.showAtLocation(v, Gravity.BOTTOM, 0, 0);
			break;
		case R.id.camera_sel: //拍照
			Intent  intent = new Intent("com.lanrilix.android.action.HIDE_POPVIEW");
			this.sendBroadcast(intent);
			PicByTakePhoto();
			break;
		case R.id.gallary_sel: //相册
			PicByGallary();
			break;
		default:
			break;
		}
	}

	/**
	 * Builds the full-screen time-picker popup and the initial warnTime: the date in dateString at
	 * midnight, then the current hour and minute, matching what the picker shows.
	 */
	private void showBottoPopupWindow() {
		View menuView = ((LayoutInflater) this
				.getSystemService(LAYOUT_INFLATER_SERVICE)).inflate(
						R.layout.choice_time, null);
		mPopupWindow = new PopupWindow(menuView, LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT);
		// 设置背景允许外部点击
		mPopupWindow.setBackgroundDrawable(new BitmapDrawable());
		// 动画效果
		mPopupWindow.setAnimationStyle(R.anim.popwind_anim);
		mPopupWindow.setOutsideTouchable(true);		
		mPopupWindow.setFocusable(true);
		DateFormat format = new SimpleDateFormat("yyyy-MM-dd");
		warnTime = Calendar.getInstance();
		try {
			warnTime.setTime(format.parse(dateString));
		} catch (Exception e) {
			e.printStackTrace();
		}
		timePicker = (TimePicker) menuView.findViewById(R.id.timePicker1);
		clock_ok = (Button) menuView.findViewById(R.id.ok_Clock);
		clock_ok.setOnClickListener(this);

		timePicker.setIs24HourView(true);
		Date time = new Date();
		timePicker.setCurrentHour(time.getHours());
		timePicker.setCurrentMinute(time.getMinutes());
		warnTime.set(Calendar.HOUR_OF_DAY, time.getHours());
		warnTime.set(Calendar.MINUTE, time.getMinutes());
		// Each change rereads dateString, so a date picked in the calendar is used, then applies
		// the chosen hour and minute. For example, 14:30 gives that date at 14:30, with seconds
		// left at zero from the parse.
		timePicker.setOnTimeChangedListener(new TimePicker.OnTimeChangedListener(){

			@Override
			public void onTimeChanged(TimePicker view, int hourOfDay, int minute) {
				// If dateString does not parse, warnTime keeps its previous date.
				try {
					warnTime.setTime(format.parse(dateString));
				} catch (Exception e) {
				}
				warnTime.set(Calendar.HOUR_OF_DAY, hourOfDay);
				warnTime.set(Calendar.MINUTE, minute);
				LogX.e("warnTime=====",warnTime.toString());

			}


		});
	}


	/**
	 * picString holds the "_"-joined IDs of the uploaded files. The surviving names in tmpPic are
	 * appended to it. Example: uploads "a" and "b" with tmpPic {"x","","y"} give "a_b_x_y". With
	 * no uploads, picString is null here and the result is "x_y". picString is cleared once sent,
	 * so a later run (提醒 OK, then save) names each picture once.
	 */
	private void sendRequest(){
		DateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		setWorklogRequest = new SetWorklogRequest();

		// tmpPic is set only in initFirstData, the only place where schedulingID leaves "-1", and
		// every caller of this method first checks that schedulingID is not "-1".
		if(picString==null){
			picString ="";
			for(int i =0;i<tmpPic.length;i++){
				if( !TextUtils.isEmpty(tmpPic[i])){
					if(TextUtils.isEmpty(picString)){
						picString = tmpPic[i];
					}else{
						picString +="_"+tmpPic[i];
					}
				}
			}
		}
		else{
			for(int i =0;i<tmpPic.length;i++){
				if( !TextUtils.isEmpty(tmpPic[i])){
					picString +="_"+tmpPic[i];
				}
			}
		}
		setWorklogRequest.setID(application.getMe().uid, schedulingID,picString);
		picString = null;
		setWorklogRequest.setSummary(summaryString);
		setWorklogRequest.setSummaryPic(summaryPic);
		setWorklogRequest.setPlan(plan.getEditableText().toString().trim());
		// The reminder time is sent even when warnflag is "0", formatted as yyyy-MM-dd HH:mm:ss.
		setWorklogRequest.setClock(warnflag, format.format(warnTime.getTime()));
		// The reply returns to requestHandler as message 1.
		RequestManager.sendRequest(getApplicationContext(), setWorklogRequest,requestHandler.obtainMessage(1));
	}

	/**
	 * Creates a new schedule whose time is the chosen date with the current hour and minute;
	 * saving at 16:45 stamps the picked date at 16:45. The uploaded picture IDs are sent as the
	 * RID.
	 */
	private void sendScheduling(String SchedulingContent,String summarys){
		DateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		DateFormat format1 = new SimpleDateFormat("yyyy-MM-dd");
		Calendar calendar_date = Calendar.getInstance();
		Date tempDate = new Date();
		try {
			calendar_date.setTime(format1.parse(dateString));
			calendar_date.set(Calendar.HOUR_OF_DAY,tempDate.getHours());
			calendar_date.set(Calendar.MINUTE, tempDate.getMinutes());
			schedulingRequest = new SetSchedulingRequest();
			schedulingRequest.setUID(application.getMe().uid);
			schedulingRequest.setScheduling(SchedulingContent, format.format(calendar_date.getTime()));
			schedulingRequest.setWarnDate(format.format(warnTime.getTime()),warnflag);
			// Unlike commit, this starts ClockService whenever the reminder is on, without
			// checking changeClock.
			if(warnflag.equals("1")){ 
				Intent minIntent = new Intent(getApplicationContext(),ClockService.class);
				minIntent.putExtra("time", warnTime.getTimeInMillis());
				startService(minIntent);
			}
			schedulingRequest.setSummary(summarys);
			if(picString==null)
				picString ="";
			schedulingRequest.setRID(picString);
			RequestManager.sendRequest(getApplicationContext(), schedulingRequest,requestHandler.obtainMessage(5));
		} catch (Exception e) {
			e.printStackTrace();
		}

	}






	@Override
	protected void onActivityResult(final int requestCode, int resultCode,Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (resultCode) {

		case RESULT_OK:

			switch (requestCode) {
			 case 1: //拍照返回
				 {String cachePath = path + picName; // 相机写入 PicByTakePhoto 指定的文件
					 // cachePath always begins with the folder prefix, so the existence test below
					 // is what decides whether a photo was saved.
					 if(!TextUtils.isEmpty(cachePath)){
						 File testFile = new File(cachePath);
						 if(testFile.exists()){
							 fileFPathString = cachePath;
							 dataList.add(fileFPathString);
							 picGallaryAdapter.notifyDataSetChanged();

						 }else{
							 showToastMessages(getString(R.string.no_pic));
						 }
					 }else{
						 showToastMessages(getString(R.string.no_pic));
					 }
				 }
				break;

			 case 2: //相册返回
					Uri originalUri = data.getData(); //获得图片的uri
					if(originalUri!=null){
						// The crop output is written to this same path, so request code 3 adds the
						// path resolved here.
						fileFPathString = getAbsoluteImagePath(originalUri);

						this.cropPhoto(originalUri,fileFPathString);
						break;
					}
				break;
			 case 3: //相册裁切返回
				 try {
					 File tpFile = new File(fileFPathString);
					if(tpFile.exists()){
						LogX.e(fileFPathString+"==", tpFile.length()/1024+"kb");
					}
				} catch (Exception e) {
				}
				 
				 // Adds the path even when the file is missing; sendPic drops missing files before
				 // uploading.
				 dataList.add(fileFPathString);
					picGallaryAdapter.notifyDataSetChanged();
				 break;
			default:
				break;
			}
			break;

		}
	}

	/**
	 * Returns the file path stored in the MediaStore DATA column of the first row for the given
	 * content URI.
	 */
	public String getAbsoluteImagePath(Uri uri) {
		String[] proj = { MediaStore.Images.Media.DATA };
		Cursor cursor = managedQuery(uri, proj, null, null, null);
		int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
		cursor.moveToFirst();
		return cursor.getString(column_index);
	}



	@Override
	public void onBack(View v) {
		finish();
	}


	
	
	/**
	 * Counts successful uploads; message 3 is posted when the count reaches dataList.size().
	 */
	private int count = 0;
	/**
	 * Removes list entries with no local file, such as download URLs of a loaded plan's pictures,
	 * whose names stay in tmpPic. It then starts one upload for each remaining file.
	 */
	private void sendPic() {

		if (dataList.size() > 0) {
			dialog.show();
			List<String> toremove = new ArrayList<String>();
			for(int i=0;i<dataList.size();i++){
				File testFile = new File(dataList.get(i));
				if(!testFile.exists()){
					toremove.add(dataList.get(i));
				}
			}
			if(toremove.size()>0)
				dataList.removeAll(toremove);

			if(dataList.size()>0){
				for(String pic_urlString : dataList){
					FileTransfer.upload(new FileCallBack() {

						@Override
						public void onFileTransferSuccessed(String result) {
							LogX.e("onFileTransferSuccessed", "result:" + result);
							try {
								JSONObject json = new JSONObject(result);
								// The upload reply is JSON whose "url" field is the picture ID
								// kept for the request; replies "a" then "b" give picString "a_b",
								// in the order the callbacks arrive.
								String rid = json.getString("url");
								if (picString!=null&&!TextUtils.isEmpty(picString))
									picString +="_"+rid;
								else{
									picString = rid;
								}
								count++;
								if(count == dataList.size()){
									requestHandler.sendEmptyMessage(3);
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}

						@Override
						public void onFileTransferFailed(String ex) {
							// A failed upload only dismisses the dialog, and no save request is
							// sent for that commit.
							requestHandler.sendEmptyMessage(2);
						}



					}, pic_urlString,
							HttpRequest.plan_pic_uploadUrl, application
							.getMe().uid);
				}


			}else{
				// Every listed file was missing, so the save goes ahead without uploads.
				requestHandler.sendEmptyMessage(3);
			}


		}else{
			requestHandler.sendEmptyMessage(3);
		}
	}

	/**
	 * Creates the folder, picks a timestamped name and asks the camera to write the full image
	 * there; the result arrives as request code 1.
	 */
	private void PicByTakePhoto() {
		new File(path).mkdirs();
		picName = getPhotoFileName();
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(path, picName)));
		startActivityForResult(intent, 1);
	}

	/**
	 * Opens any app that returns an image; the result arrives as request code 2.
	 */
	private void PicByGallary() {
		
		Intent intent = new Intent(Intent.ACTION_GET_CONTENT,null);
		intent.setType("image/*");
		startActivityForResult(intent, 2);
	}

	/**
	 * A photo taken at 14:05:09 gets a name ending "_140509.jpg".
	 */
	private String getPhotoFileName() {
		Date date = new Date(System.currentTimeMillis());
		SimpleDateFormat dateFormat = new SimpleDateFormat("'IMG'_yyyyMMdd_HHmmss");
		return dateFormat.format(date) + ".jpg";
	}





	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long id) {
		imageCount.setText("1/"+dataList.size());
		imagePopupWindow.showAsDropDown(findViewById(R.id.back), 0, -Util.dip2px(getApplicationContext(),48));
		imGalleryAdapter.notifyDataSetChanged();
	}





	/**
	 * Builds the full-screen viewer; its adapter wraps the same dataList as the thumbnail grid,
	 * and its delete and back buttons are handled in onClick.
	 */
	private void showImagePopWindow() {
		View menuView = ((LayoutInflater) this
				.getSystemService(LAYOUT_INFLATER_SERVICE)).inflate(
						R.layout.image_popwindow, null);
		imagePopupWindow = new PopupWindow(menuView, LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT);
		// 设置背景允许外部点击
		imagePopupWindow.setBackgroundDrawable(new BitmapDrawable());
		// 动画效果
		imagePopupWindow.setAnimationStyle(R.anim.popwind_anim);
		imagePopupWindow.setOutsideTouchable(true);		
		imagePopupWindow.setFocusable(true);
		imageGallery = (Gallery)menuView.findViewById(R.id.image_gallery);
		imGalleryAdapter = new PicGallaryAdapter(getApplicationContext(), dataList,null,false); 
		imageGallery.setAdapter(imGalleryAdapter);
		imageCount = (TextView)menuView.findViewById(R.id.image_count);
		imageGallery.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener(){

			@Override
			public void onItemSelected(AdapterView<?> arg0, View arg1,
					int arg2, long arg3) {
				// Shows the selected position as k/n; the third of five pictures reads 3/5.
				imageCount.setText((arg2+1)+"/"+imGalleryAdapter.getCount());
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
			}

		});
		menuView.findViewById(R.id.delete).setOnClickListener(this);
		menuView.findViewById(R.id.back).setOnClickListener(this);
	}
	
	/**
	 * Asks the system crop action for a square 480x480 image written to cachePath rather than
	 * returned in the intent; the result arrives as request code 3.
	 */
	private void cropPhoto(Uri uri,String cachePath){
		Intent intent = new Intent("com.android.camera.action.CROP"); 
		intent.setDataAndType(uri, "image/*");
		intent.putExtra("crop", "true");
		
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		
		intent.putExtra("outputX", 480);
		intent.putExtra("outputY", 480);
		
		intent.putExtra("return-data",false);
		intent.putExtra("output", Uri.fromFile(new File(cachePath)));
		startActivityForResult(intent,3);		
	}
	
	
	/**
	 * Builds the calendar popup that opens below the date title and registers this activity for
	 * its selection callbacks.
	 */
	private void initDayselectPopwin() {
		View mView = ((LayoutInflater) this.getSystemService(LAYOUT_INFLATER_SERVICE)).inflate(R.layout.day_select_pop,null);
		daysleectPopWindow = new PopupWindow(mView,
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		daysleectPopWindow.setFocusable(true);
		daysleectPopWindow.setAnimationStyle(R.anim.popwind_anim);
		daysleectPopWindow.setOutsideTouchable(true);
		daysleectPopWindow.setBackgroundDrawable(new BitmapDrawable());
		daysleectPopWindow.update();
		calendarView = (CalendarView) mView.findViewById(R.id.calendar);
		calendarView.setSelectCallBack(this);
		calendarView.setWindowsManager(getWindowManager());
	}
	
	@Override
	public void OnMonthSelectCallBack(String data) {
		
	}




	@Override
	public void OnDateSelectCallBack(String data,String YYYYMM) {
		// The chosen date is used by sendScheduling and by the next time-picker change, both of
		// which parse it as yyyy-MM-dd.
		dateString = data;
		title.setText(dateString);
		if(daysleectPopWindow!=null && daysleectPopWindow.isShowing()){
			daysleectPopWindow.dismiss();
		}
	}


	@Override
	public void OnCalendarPageChangeCallBack(String YYYYMM) {
		
	}
}
