/*
 * Shows the team's members in a list from which one member's attendance records can be opened, and
 * filters that list by typed or spoken text. onCreate builds the search popup and a progress
 * dialog, then sends GetAllTeamMembersRequest with the current user's uid and the team's uid. The
 * reply arrives on requestHandler as message 1, which copies each returned UserInfo into
 * personItem, the same list object the SignAdapter was built over. Tapping a row opens
 * SignShowContainActivity for that member. Each change to the popup's text field, whether typed or
 * filled from a speech-recognition result, is passed to the adapter's filter.
 */
package com.lanrilix.android.businessexpert.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.speech.RecognizerIntent;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.lanrilix.android.businessexpert.R;
import com.lanrilix.android.businessexpert.entity.SerchMsgInfo;
import com.lanrilix.android.businessexpert.entity.UserInfo;
import com.lanrilix.android.businessexpert.ui.ProgressDialog;
import com.lanrilix.android.businessexpert.ui.SignAdapter;
import com.lanrilix.android.logic.http.RequestManager;
import com.lanrilix.android.logic.http.impl.GetAllTeamMembersRequest;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/****
 * 
 * 考勤信息主页面
 * 
 * 
 */
public class SignRecordActivity extends BaseActivity implements  android.widget.AdapterView.OnItemClickListener, OnClickListener,TextWatcher {
	/**
	 * Supplies the current user's uid and, through the message service's chat manager, the team
	 * uid for the member request.
	 */
	private MyApplication application;
	/**
	 * Backing list shared with the adapter; it is cleared and refilled in place rather than
	 * replaced, so the adapter keeps seeing the same object.
	 */
	private List<SerchMsgInfo> personItem;
	private com.lanrilix.android.businessexpert.ui.SignAdapter adapter;
	private Handler requestHandler;
	private ProgressDialog waitingDialog;
	private GetAllTeamMembersRequest getAllTeamMembersRequest;
	private ListView personListView;
	private PopupWindow serchPopupWindow;

	private EditText searchEditText;

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.sign_show);
		this.application = (MyApplication) this.getApplication();

		initSerchPopwindow();

		this.waitingDialog = new ProgressDialog(this);
		this.waitingDialog.setMessage(this.getString(R.string.refreshing));
		this.waitingDialog.setCanceledOnTouchOutside(false);

		this.requestHandler = new Handler() {
			@Override
			public void handleMessage(final Message msg) {
				// Bundle.getInt returns 0 when the key is absent, and 0 matches none of the
				// branches below, so such a reply only dismisses the dialog.
				final int httpCode = msg.getData().getInt("httpCode");
				// The dialog is dismissed for every reply, whatever its HTTP or result code.
				if (waitingDialog != null) {
					SignRecordActivity.this.waitingDialog.dismiss();
				}
				switch (msg.what) {
				case 1:
					if (httpCode == 200) {
						// Cleared before the result code is checked, so a non-zero result code
						// leaves the list empty.
						SignRecordActivity.this.personItem.clear();
						if (SignRecordActivity.this.getAllTeamMembersRequest
								.getResultCode() == 0) {
							final List<UserInfo> users = SignRecordActivity.this.getAllTeamMembersRequest
									.getUserInfos();
							if (users != null) {
								for (int i = 0; i < users.size(); i++) {
									final SerchMsgInfo teamUser = new SerchMsgInfo();
									// Maps uid, name and headIconUrl onto the row entry's id, name
									// and urlPic.
									teamUser.id = users.get(i).uid;
									teamUser.name = users.get(i).name;
									teamUser.urlPic = users.get(i).headIconUrl;
									SignRecordActivity.this.personItem
											.add(teamUser);
								}
                                adapter.notifyDataSetChanged();

                                // Repeats the refresh one second later from a worker thread; the
                                // call is posted back through runOnUiThread because adapter
                                // changes must happen on the UI thread.
                                new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        Thread.sleep(1000);
                                        runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                adapter.notifyDataSetChanged();
                                            }
                                        });
                                    } catch (InterruptedException e) {
                                        e.printStackTrace();
                                    }
                                }
                                }).start();
							}
						}
					} else if (httpCode == 500) {
						// HTTP 500 and code 80002 show different messages; any other non-200 code
						// shows nothing.
						SignRecordActivity.this
								.showToastMessages(SignRecordActivity.this
										.getString(R.string.network_error500));
					} else if (httpCode == 80002) {
						SignRecordActivity.this
								.showToastMessages(SignRecordActivity.this
										.getString(R.string.network_error));
					}
					break;
				default:
					break;
				}
			}
		};

		// Created before the request is sent, so the handler never finds personItem null.
		this.personItem = new ArrayList<SerchMsgInfo>();
		this.personListView = (ListView) this.findViewById(R.id.person_list);
		this.personListView.setOnItemClickListener(this);
		// The adapter wraps the same list that the handler fills.
		this.adapter = new com.lanrilix.android.businessexpert.ui.SignAdapter(this.getApplicationContext(), this.personItem);
		this.personListView.setAdapter(this.adapter);
		// Shown before sending; the handler dismisses it when the reply arrives.
		this.waitingDialog.show();
		this.getAllTeamMembersRequest = new GetAllTeamMembersRequest(
				this.application.getMe().uid, this.application
						.getMessageService().getChatManager().getMyTeam().uid);
		// The reply comes back as this message with what == 1, which selects case 1 in
		// requestHandler.
		RequestManager.sendRequest(this.getApplicationContext(),
				this.getAllTeamMembersRequest,
				this.requestHandler.obtainMessage(1));
	}

	@Override
	public void onItemClick(final AdapterView<?> arg0, final View arg1,
			final int arg2, final long arg3) {
		Calendar date = Calendar.getInstance();
		final Intent intent = new Intent(this.getApplicationContext(),
				SignShowContainActivity.class);
		// The row is read through the adapter rather than personItem, so after filtering the
		// position maps to the row actually shown.
		intent.putExtra("memberId", ((SerchMsgInfo) this.adapter.getItem(arg2)).id);
		intent.putExtra("memberName", ((SerchMsgInfo) this.adapter.getItem(arg2)).name);
		// The current time is sent as the "time" extra.
		intent.putExtra("time", date.getTimeInMillis());
		this.startActivity(intent);
	}

	@Override
	public void onClick(final View v){
		switch (v.getId()){
			case R.id.serchBar:
				// Shows the full-screen search popup anchored at the bottom of the clicked view.
				this.serchPopupWindow.showAtLocation(v, Gravity.BOTTOM, 0, 0);
				break;
			case R.id.voice_search:
				// If MyPOICustomerActivity.checkVoice returns true the recognizer is launched;
				// otherwise SerchProductOrder.downloadVoiceSearch is called instead.
				if (MyPOICustomerActivity.checkVoice(this.getApplicationContext()))
				{
					startVoiceSearch();
				}else
					SerchProductOrder.downloadVoiceSearch(this);
				break;
			case R.id.dims:
				if (this.serchPopupWindow != null && this.serchPopupWindow.isShowing())
				{
					this.serchPopupWindow.dismiss();
				}
				break;
		}
	}


	/*
	搜索框实现语音搜索
	 */
	private void initSerchPopwindow(){
		final View meView = ((LayoutInflater)this.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.serch_layout, null);
		this.serchPopupWindow = new PopupWindow(meView, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		// An empty background together with outside-touchable lets touches outside the popup
		// dismiss it, because PopupWindow needs a background for that.
		this.serchPopupWindow.setBackgroundDrawable(new BitmapDrawable());
		this.serchPopupWindow.setOutsideTouchable(true);
		this.serchPopupWindow.setFocusable(true);
		this.searchEditText = (EditText) meView.findViewById(R.id.search_rules);
		// The activity itself is the TextWatcher, so every edit reaches afterTextChanged and
		// refilters the list.
		this.searchEditText.addTextChangedListener(this);
		meView.findViewById(R.id.voice_search).setOnClickListener(this);
		meView.findViewById(R.id.dims).setOnClickListener(this);
	}

	private void startVoiceSearch() {
        Intent intent;
        intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
        intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL,
                RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
        intent.putExtra(RecognizerIntent.EXTRA_PROMPT, "voice");
        // Request code 1 is the value onActivityResult matches.
        startActivityForResult(intent, 1);
    }
	@Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a RESULT_OK reply to request code 1 is handled; cancelled or failed recognition
        // leaves the search text unchanged.
        switch (resultCode) {
			case RESULT_OK:
            switch (requestCode) {
                case 1:
                    ArrayList<String> matches = data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
                    if (matches != null) {
                        // Takes the first, most likely recognition result; setting it as the text
                        // triggers afterTextChanged, which filters the list.
                        String txt = matches.get(0);
                        searchEditText.setText(txt);
                    }
                    break;
            }
            break;
        }
    }

	@Override
	public void afterTextChanged(Editable s) {
		if (s != null){
			// Leading and trailing spaces are trimmed before filtering, so " Li " and "Li" filter
			// alike.
			this.adapter.getFilter().filter(s.toString().trim());
		}
	}
	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}
	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}
}
