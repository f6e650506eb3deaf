/*
 * Lets a user write a team notice, pick one of five types from a full-screen popup, and post it to
 * the server for their own team. submit builds a CreateTeamInfoRequest from the text, the current
 * user's uid, the team uid and selectedtype. It then shows a progress dialog and hands the request
 * to RequestManager with message 1 of requestHandler. The handler closes the dialog. On result
 * code 0 it broadcasts a refresh intent, stores the returned notice through the DAO and closes the
 * activity.
 */
package com.lanrilix.android.businessexpert.activity.team;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.lanrilix.android.businessexpert.R;
import com.lanrilix.android.businessexpert.activity.BaseActivity;
import com.lanrilix.android.businessexpert.activity.MyApplication;
import com.lanrilix.android.businessexpert.ui.ProgressDialog;
import com.lanrilix.android.businessexpert.util.LogX;
import com.lanrilix.android.logic.database.dao.TeamInfoDao;
import com.lanrilix.android.logic.database.dao.TeamInfoDaoImpl;
import com.lanrilix.android.logic.http.HttpRequest;
import com.lanrilix.android.logic.http.RequestManager;
import com.lanrilix.android.logic.http.impl.CreateTeamInfoRequest;

import org.apache.commons.lang3.StringUtils;

public class CreateTeamInfoActivity extends BaseActivity implements
		RadioGroup.OnCheckedChangeListener, OnClickListener {
	private static final String TAG = "CreateTeamInfoActivity";

	private ProgressDialog dialog;
	private EditText contentEditText;
	private CreateTeamInfoRequest request;
	private Handler requestHandler;
	private MyApplication application;
	/**
	 * DAO keyed by the current user's uid; the handler stores each notice that the server confirms
	 * through it.
	 */
	private TeamInfoDao dao;

	private TextView typeText;
	private PopupWindow teamInfoPopupWindow;
	/**
	 * Type code sent with the notice, from 0 to 4. onCheckedChanged sets it, and it is reset to 0
	 * when the popup is built.
	 */
	private int selectedtype;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_create_team_info);
		contentEditText = (EditText) findViewById(R.id.edit);
		typeText = (TextView) findViewById(R.id.type);
		application = (MyApplication) getApplication();
		dao = new TeamInfoDaoImpl(this, application.getMe().uid,
				HttpRequest.resUrl);
		requestHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				// The dialog is created in submit before the request goes out, and message 1 is
				// only obtained there, so the dialog exists by the time this runs.
				dialog.dismiss();
				switch (msg.what) {
				case 1:
					// Result code 0 means success. The broadcast goes out before the notice is
					// inserted locally and the activity finishes; any other code only shows a
					// failure toast.
					if (request.getResultCode() == 0) {
						LogX.e(TAG, request.getInfo().getContent());
						showToastMessages(getString(R.string.creating_new_team_info_ok));
						sendBroadcast(new Intent(
								"com.lanrilix.android.GET_TEAM_INFO"));
						dao.insert(request.getInfo());
						CreateTeamInfoActivity.this.finish();
					} else {
						showToastMessages(getString(R.string.creating_new_team_info_failed));
					}

					break;
				default:
					break;
				}
			}
		};

		initTeamInfoPopupWindow();
	}

	private void initTeamInfoPopupWindow() {
		LayoutInflater mLayoutInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View mView = mLayoutInflater.inflate(R.layout.select_teaminfo, null);
		teamInfoPopupWindow = new PopupWindow(mView,
				android.view.WindowManager.LayoutParams.MATCH_PARENT,
				android.view.WindowManager.LayoutParams.MATCH_PARENT);
		// Setting a background drawable together with outside-touchable and focusable lets a touch
		// outside the popup dismiss it.
		teamInfoPopupWindow.setBackgroundDrawable(new BitmapDrawable());
		teamInfoPopupWindow.setOutsideTouchable(true);
		teamInfoPopupWindow.setFocusable(true);
		teamInfoPopupWindow.update();

		mView.findViewById(R.id.cancel).setOnClickListener(
				new OnClickListener() {

					@Override
					public void onClick(View v) {
						teamInfoPopupWindow.dismiss();
					}
				});

		((RadioGroup) mView.findViewById(R.id.radioGroup))
				.setOnCheckedChangeListener(this);
		// Starts on type 0 with its label and icon, matching the first case of onCheckedChanged,
		// so a notice has a type even if the popup is never opened.
		selectedtype = 0;
		typeText.setText(R.string.putong);
		typeText.setCompoundDrawablesWithIntrinsicBounds(
				R.drawable.team_notice_notification_icon_pttz, 0, 0, 0);

	}

	/**
	 * The signature fits an android:onClick layout attribute. Blank or whitespace-only text only
	 * flags the field with an error and sends nothing.
	 */
	public void submit(View v) {
		String contentString = contentEditText.getEditableText().toString();
		if (StringUtils.isBlank(contentString)) {
			contentEditText.setError(getString(R.string.error_content_null));
		} else {
			// ASCII colon, comma and double quote become a full-width colon, a full-width comma
			// and a curly opening quote, e.g. a:b,"c" becomes a：b，“c“.
			contentString = contentString.replaceAll("\\:", "：")
					.replaceAll("\\,", "，").replaceAll("\\\"", "“");
			// Each submit replaces the previous dialog and request. The dialog cannot be dismissed
			// by an outside touch while the request is pending.
			dialog = new ProgressDialog(CreateTeamInfoActivity.this);
			dialog.setMessage(getString(R.string.creating_new_team_info));
			dialog.setCanceledOnTouchOutside(false);
			dialog.show();
			request = new CreateTeamInfoRequest(application.getMe().uid,
					contentString, application.getMessageService()
							.getChatManager().getMyTeam().uid, selectedtype);
			RequestManager.sendRequest(getApplicationContext(), request,
					requestHandler.obtainMessage(1));
		}
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		// Each radio id maps to a type code, a label and an icon. An unknown id changes nothing
		// but still closes the popup below.
		switch (checkedId) {
		case R.id.putong:
			selectedtype = 0;
			typeText.setText(R.string.putong);
			typeText.setCompoundDrawablesWithIntrinsicBounds(
					R.drawable.team_notice_notification_icon_pttz, 0, 0, 0);
			break;
		case R.id.jingji:
			selectedtype = 1;
			typeText.setText(R.string.jingji);
			typeText.setCompoundDrawablesWithIntrinsicBounds(
					R.drawable.team_notice_notification_icon_jjtz, 0, 0, 0);
			break;
		case R.id.jiayou:
			selectedtype = 2;
			typeText.setText(R.string.jiayou);
			typeText.setCompoundDrawablesWithIntrinsicBounds(
					R.drawable.team_notice_notification_icon_zjzl, 0, 0, 0);
			break;
		case R.id.biaozhang:
			selectedtype = 3;
			typeText.setText(R.string.biaozhang);
			typeText.setCompoundDrawablesWithIntrinsicBounds(
					R.drawable.team_notice_notification_icon_gkbz, 0, 0, 0);
			break;
		case R.id.tonggao:
			selectedtype = 4;
			typeText.setText(R.string.tonggao);
			typeText.setCompoundDrawablesWithIntrinsicBounds(
					R.drawable.team_notice_notification_icon_tgpp, 0, 0, 0);
			break;

		default:
			break;
		}

		if (teamInfoPopupWindow != null && teamInfoPopupWindow.isShowing()) {
			teamInfoPopupWindow.dismiss();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.linearLayout2:
			// Opens the type picker anchored below the fabu view.
			teamInfoPopupWindow.showAsDropDown(findViewById(R.id.fabu));
			break;

		default:
			break;
		}
	}

}
