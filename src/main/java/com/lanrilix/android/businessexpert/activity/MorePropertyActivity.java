/*
 * Shows a customer's list of properties, lets the viewing user edit them when the memberId extra
 * equals their own uid, and sends them to the server. onCreate builds three popup windows: a
 * search bar, a free-text editor and a yes/no chooser. It fills the adapter from the properties
 * cached on the application, then fetches fresh ones through getValue. Network replies come back
 * on requestHandler, with message 1 for the fetch and message 2 for the submit. Edits from the
 * popups or from the search screen write straight into customer.properties and set is_editContent.
 * Submitting needs a sign record for the shop; without one, SignMapActivity opens with request
 * code 3, and an OK result from it submits.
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
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager.LayoutParams;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RadioGroup.OnCheckedChangeListener;
import android.widget.TextView;

import com.lanrilix.android.businessexpert.R;
import com.lanrilix.android.businessexpert.entity.CustomerProperty;
import com.lanrilix.android.businessexpert.entity.PoiInfo;
import com.lanrilix.android.businessexpert.ui.AlertDialog;
import com.lanrilix.android.businessexpert.ui.ProgressDialog;
import com.lanrilix.android.businessexpert.ui.PropertyListAdapter;
import com.lanrilix.android.businessexpert.ui.PropertyListAdapter.OnClickCallback;
import com.lanrilix.android.businessexpert.util.Util;
import com.lanrilix.android.logic.database.CustomerRecordDataBase;
import com.lanrilix.android.logic.database.SignRecordCashDataBase;
import com.lanrilix.android.logic.http.HttpRequest;
import com.lanrilix.android.logic.http.RequestManager;
import com.lanrilix.android.logic.http.impl.CreatePropertyRequest;
import com.lanrilix.android.logic.http.impl.GetCustomerPropertyRequest;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * @desc 客户卡片
 */
public class MorePropertyActivity extends BaseActivity implements
		OnClickCallback, TextWatcher, OnClickListener {
	private ProgressDialog waitingDialog;
	private MyApplication application;

	/**
	 * requestHandler reads the result code back from these request fields, so each must be
	 * assigned before its request is sent.
	 */
	private GetCustomerPropertyRequest propertyRequest;// 获取客户卡片的
	private CreatePropertyRequest createPropertyRequest;
	private RadioGroup radioGroup;
	private TextView title, title2;
	private Button confitmButton, confitmButton2;
	private Handler requestHandler;
	private PoiInfo customer;
	private CustomerRecordDataBase shopDataBase;
	private String memberID;
	private ProgressDialog progressDialog;

	private PopupWindow popUpWindow, singleChoicePopupWindow;
	/**
	 * Index into R.array.single_choice set by the radio group: 0 for select_yes, 1 for select_no.
	 * It is kept between dialogs, so confirming without touching the radios reuses the last value.
	 */
	private int choice = 0;
	private View dialogView;
	private EditText contentEditText;
	private SignRecordCashDataBase signRecordCashDataBase;

	private ListView propListView;
	private PropertyListAdapter adapter;

	private PopupWindow serchPopupWindow;
	private EditText serchProperty;
	private Button cleanSearch;
	/**
	 * Chooses which header block is visible, lin1 when true and lin2 when false; it defaults to
	 * true.
	 */
	private boolean isshowtitle;
	/**
	 * Becomes true once any property content is changed here or merged from the search screen;
	 * exitPopperty reads it to decide whether to close at once.
	 */
	private boolean is_editContent = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		application = getMyApplication();
		setContentView(R.layout.activity_more_property);

		propListView = (ListView) findViewById(R.id.prop_list_view);

		// Must run before serchProperty is used further down, because this call creates that
		// field.
		initSerchPopwindow();

		adapter = new PropertyListAdapter(getApplicationContext(), this);

		propListView.setAdapter(adapter);

		customer = (PoiInfo) getIntent().getSerializableExtra("data");
		memberID = getIntent().getStringExtra("memberId");

		// The application's cached properties replace the ones in the serialized extra, so the
		// list shows at once and the fetch below refreshes it.
		customer.properties = application.getProperties();

		if (customer.properties != null) {
			adapter.setProperties(customer.properties);
		}

		adapter.notifyDataSetChanged();

		waitingDialog = new ProgressDialog(this);
		waitingDialog.setMessage(getString(R.string.refreshing));
		waitingDialog.setCanceledOnTouchOutside(false);
		// Both local databases are opened per current user uid and server URL.
		signRecordCashDataBase = SignRecordCashDataBase.getInstance(
				getApplicationContext(), application.getMe().uid + "",
				HttpRequest.resUrl + "");
		shopDataBase = CustomerRecordDataBase.getInstance(
				getApplicationContext(), application.getMe().uid + "",
				HttpRequest.resUrl + "");
		// Both progress dialogs are dismissed for every message, whatever its code, before the
		// reply is handled.
		requestHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				if (progressDialog != null) {
					progressDialog.dismiss();
				}
				if (waitingDialog != null) {
					waitingDialog.dismiss();
				}
				switch (msg.what) {
				case 1:
					// A non-zero result code leaves the cached list on screen without any message.
					if (propertyRequest.getResultCode() == 0) {
						customer.properties = propertyRequest.getProperties();
						if (customer.properties != null) {
							adapter.setProperties(customer.properties);
						}
						adapter.notifyDataSetChanged();
					}
					break;// 获取客户卡片
				case 2:
					if (createPropertyRequest.getResultCode() == 0) {// 提交数据成功
						// Both stored times format the same Calendar instant with the pattern
						// yyyy/MM/dd HH:mm:ss; showPropertyTime is that string passed through
						// Util.getDateTime.
						SimpleDateFormat formatter = new SimpleDateFormat(
								"yyyy/MM/dd HH:mm:ss");
						Calendar currCalendar = Calendar.getInstance();
						customer.propertyLastModifyTime = formatter
								.format(currCalendar.getTime());
						customer.showPropertyTime = Util.getDateTime(
								getApplicationContext(),
								formatter.format(currCalendar.getTime()));
						customer.propertyToday = true;
						// The updated customer is saved locally, then returned to the caller and
						// broadcast to MyPOICustomerActivity receivers before the screen closes.
						shopDataBase.updateDataByShopId(customer);
						Intent intent = new Intent();
						intent.putExtra("customer", customer);
						setResult(RESULT_OK, intent);
						Intent intent2 = new Intent(
								MyPOICustomerActivity.ACTION_UPDATE_daily_property);

						intent2.putExtra("customer", customer);
						sendBroadcast(intent2);
						showToastMessages(getString(R.string.customer_card_ok));
						// When this activity runs inside a parent activity, the parent is finished
						// instead, which closes the whole host.
						if (getParent() != null) {
							getParent().finish();
						} else {
							finish();
						}
					} else {// 提交失败。
						showToastMessages(getString(R.string.customer_card_failed));
					}
					break;// 提交客户卡片

				default:
					break;
				}

			}

		};
		initSingleChoicePopWindow();

		dialogView = getLayoutInflater().inflate(R.layout.dialog_view, null);

		title = (TextView) dialogView.findViewById(R.id.title);
		confitmButton = (Button) dialogView.findViewById(R.id.confirm);
		contentEditText = (EditText) dialogView.findViewById(R.id.content_edite);
		serchProperty.addTextChangedListener(this);
		dialogView.findViewById(R.id.cancel).setOnClickListener(this);
		popUpWindow = new PopupWindow(dialogView, LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT);
		popUpWindow.setSoftInputMode(LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE
				| LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		popUpWindow.setAnimationStyle(R.anim.popwind_anim);
		popUpWindow.setFocusable(true);
		popUpWindow.setBackgroundDrawable(new BitmapDrawable());
		popUpWindow.setOutsideTouchable(true);
		contentEditText.setFocusable(true);
		popUpWindow.update();
		// Called only after requestHandler exists, because getValue obtains its reply message from
		// it.
		getValue();

		// Submit and search controls show only when the viewed member is the current user;
		// onClick(CustomerProperty, int) applies the same test to editing.
		if (memberID.equals(application.getMe().uid)) {
			findViewById(R.id.submit).setVisibility(View.VISIBLE);
			findViewById(R.id.search).setVisibility(View.VISIBLE);
		} else {
			findViewById(R.id.submit).setVisibility(View.INVISIBLE);
			findViewById(R.id.search).setVisibility(View.GONE);
		}

		isshowtitle = getIntent().getBooleanExtra("showTitle", true);
		if (isshowtitle) {
			findViewById(R.id.lin1).setVisibility(View.VISIBLE);
			findViewById(R.id.lin2).setVisibility(View.GONE);
		} else {
			findViewById(R.id.lin1).setVisibility(View.GONE);
			findViewById(R.id.lin2).setVisibility(View.VISIBLE);
		}
	}

	/**
	 * The waiting dialog shown here is dismissed by requestHandler when message 1 arrives.
	 */
	private void getValue() {
		waitingDialog.show();
		propertyRequest = new GetCustomerPropertyRequest(application.getMe().uid,
				memberID, customer.sid);
		RequestManager.sendRequest(getApplicationContext(), propertyRequest,
				requestHandler.obtainMessage(1));
	}

	/**
	 * The recognised text comes back in onActivityResult with request code 1.
	 */
	private void startVoiceSearch() {
		// 启动Activity获取语音数据
		// 创建Intent
		Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
		// 设定语言模型为自由格式
		intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL,
				RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
		intent.putExtra(RecognizerIntent.EXTRA_PROMPT, "voice");
		startActivityForResult(intent, 1);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, final Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (resultCode) {
		case RESULT_OK:
			switch (requestCode) {
			case 1:// 语音识别返回
				ArrayList<String> matches = data
						.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
				if (matches != null) {
					// Only the first match is used; setting it into the search field fires
					// afterTextChanged, which filters the list.
					String txt = matches.get(0);
					serchProperty.setText(txt);
				}
				break;
			case 2:
				waitingDialog.show();
				// The merge runs on a worker thread, and the adapter is notified only back on the
				// UI thread.
				new Thread(new Runnable() {

					@Override
					public void run() {

						List<CustomerProperty> daList = (List<CustomerProperty>) data
								.getSerializableExtra("data");

						// A missing or empty list leaves the properties and is_editContent as they
						// were.
						if (daList != null && daList.size() > 0) {
							is_editContent = true;
							for (int i = 0; i < customer.properties.length; i++) {
								for (int j = 0; j < daList.size(); j++) {
									// Properties match by id, and a returned value that is blank
									// after trimming is skipped. For example, returned content "
									// " keeps the old value, while " 5" is copied untrimmed.
									if (customer.properties[i].id.equals(daList
											.get(j).id)
											&& !"".equals(daList.get(j).content
													.trim())) {
										customer.properties[i].content = daList
												.get(j).content;
									}
								}
							}
						}
						runOnUiThread(new Runnable() {

							@Override
							public void run() {
								if (waitingDialog != null) {
									waitingDialog.dismiss();
								}
								adapter.notifyDataSetChanged();
							}
						});
					}
				}).start();
				break;
			case 3:
				// An OK from the sign screen means the shop is now signed, so submission proceeds
				// just as in submit().
				if (customer.properties != null) {
					progressDialog = new ProgressDialog(this);
					progressDialog.setMessage(getString(R.string.customer_card_subminting));
					progressDialog.setCanceledOnTouchOutside(false);
					progressDialog.show();
					createPropertyRequest = new CreatePropertyRequest(application
							.getMe().uid, customer.properties, customer.sid);
					RequestManager.sendRequest(getApplicationContext(),
							createPropertyRequest, requestHandler.obtainMessage(2));
				} else {
					showToastMessages(getString(R.string.no_property));
				}
				break;

			default:
				break;
			}
			break;

		default:
			break;
		}
	}

	@Override
	public void onClick(CustomerProperty property, int position) {
		if (memberID.equals(application.getMe().uid)) {
			switch (property.dataType) {
			case 0:// 文本
				contentEditText.setInputType(InputType.TYPE_CLASS_TEXT);
				contentEditText.setText(property.content);
				showEditableDialog(property);
				break;
			case 1:// 数字
				contentEditText.setInputType(InputType.TYPE_CLASS_NUMBER);
				contentEditText.setText(property.content);
				showEditableDialog(property);
				break;
			case 2:// 单选
				showsingChoiceDialog(property);
				break;
			default:
				contentEditText.setInputType(InputType.TYPE_CLASS_TEXT);
				contentEditText.setText(property.content);
				showEditableDialog(property);
				break;
			}

		}

	}

	/**
	 * Close action, the same path the back key takes.
	 */
	public void onStopClick(View v) {
		exitPopperty();
	}

	private void exitPopperty() {
		// Without edits the screen closes at once, finishing the parent when there is one. With
		// edits, an AlertDialog is built whose confirm button closes the screen and whose cancel
		// button only dismisses the dialog.
		if (!is_editContent) {
			if (getParent() != null) {
				getParent().finish();
			} else {
				finish();
			}
		} else {
			final AlertDialog myAlertDialog = new AlertDialog(this);
			myAlertDialog.setMessage(R.string.property_edit);
			myAlertDialog.setPositiveButton(getString(R.string.confirm),
					new OnClickListener() {

						@Override
						public void onClick(View v) {
							myAlertDialog.dismiss();
							if (getParent() != null) {
								getParent().finish();
							} else {
								finish();
							}

						}
					});
			myAlertDialog.setNegativeButton(getString(R.string.cancel),
					new OnClickListener() {

						@Override
						public void onClick(View v) {
							myAlertDialog.dismiss();
						}
					});
		}

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			if (popUpWindow.isShowing()) {
				popUpWindow.dismiss();
			}
			exitPopperty();
			break;

		default:
			break;
		}
		return true;
	}

	/**
	 * The editor popup is shared, and its confirm listener is replaced on each call, so it always
	 * writes into the property clicked last.
	 */
	private void showEditableDialog(final CustomerProperty property) {
		title.setText(property.name);
		popUpWindow.showAtLocation(title, Gravity.CENTER, 0, 0);
		contentEditText.setFocusable(true);
		confitmButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Text longer than 50 characters is refused and the popup stays open; exactly 50
				// is accepted. For example, 51 characters shows the toast and leaves the property
				// unchanged.
				if (contentEditText.getEditableText().toString().length() > 50) {
					showToastMessages(getString(R.string.error_content_long50));
				} else {
					is_editContent = true;
					popUpWindow.dismiss();
					property.content = contentEditText.getEditableText()
							.toString();
					adapter.notifyDataSetChanged();

				}

			}
		});

	}

	private void showsingChoiceDialog(final CustomerProperty property) {
		title2.setText(property.name);

		// title only anchors the window for showAtLocation; the popup is centred in it.
		singleChoicePopupWindow.showAtLocation(title, Gravity.CENTER, 0, 0);
		confitmButton2.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				is_editContent = true;
				singleChoicePopupWindow.dismiss();
				// Stores the array entry at choice, so 0 stores the first entry and 1 the second.
				property.content = getResources().getStringArray(
						R.array.single_choice)[choice];
				adapter.notifyDataSetChanged();

			}
		});
		// Preselects a radio only for non-blank content: content equal to R.string.yes after
		// trimming marks the first button, and anything else marks the second. Both cases need the
		// group to have exactly two children.
		if (!TextUtils.isEmpty(property.content.trim())) {

			if (getResources().getString(R.string.yes).equals(
					property.content.trim())) {
				if (radioGroup.getChildCount() == 2) {
					((RadioButton) radioGroup.getChildAt(0)).setSelected(true);
				}

			} else {
				if (radioGroup.getChildCount() == 2) {
					((RadioButton) radioGroup.getChildAt(1)).setSelected(true);
				}
			}
		}

		// The listener is set again on each call, and it changes only choice, never the property
		// itself.
		radioGroup.setOnCheckedChangeListener(new OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				switch (checkedId) {
				case R.id.select_yes:
					choice = 0;
					break;
				case R.id.select_no:
					choice = 1;
					break;
				default:
					break;
				}
			}
		});

	}

	/**
	 * Built once in onCreate; its cancel button goes to onClick(View), which dismisses whichever
	 * popup is showing.
	 */
	private void initSingleChoicePopWindow() {
		LayoutInflater mInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View mView = mInflater.inflate(R.layout.single_choice, null);
		singleChoicePopupWindow = new PopupWindow(mView,
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		singleChoicePopupWindow.setBackgroundDrawable(new BitmapDrawable());
		singleChoicePopupWindow.setAnimationStyle(R.anim.popwind_anim);
		singleChoicePopupWindow.setFocusable(true);
		singleChoicePopupWindow.setOutsideTouchable(true);
		confitmButton2 = (Button) mView.findViewById(R.id.confirm);
		radioGroup = (RadioGroup) mView.findViewById(R.id.radioGroup);
		title2 = (TextView) mView.findViewById(R.id.title);
		singleChoicePopupWindow.update();
		mView.findViewById(R.id.cancel).setOnClickListener(this);
	}

	/**
	 * The sign check uses the shop sid. When the check passes but properties are null, a toast is
	 * shown and nothing is sent.
	 */
	public void submit(View view) {
		if (signRecordCashDataBase.checkSign(customer.sid)) {
			if (customer.properties != null) {
				progressDialog = new ProgressDialog(this);
				progressDialog.setMessage(getString(R.string.customer_card_subminting));
				progressDialog.setCanceledOnTouchOutside(false);
				progressDialog.show();
				createPropertyRequest = new CreatePropertyRequest(application.getMe().uid,
						customer.properties, customer.sid);
				RequestManager.sendRequest(getApplicationContext(), createPropertyRequest,
						requestHandler.obtainMessage(2));
			} else {
				showToastMessages(getString(R.string.no_property));
			}
		} else {
			showToastMessages(getString(R.string.firstsign));
			Intent sinIntent = new Intent(getApplicationContext(), SignMapActivity.class);
			sinIntent.putExtra("data", customer);
			sinIntent.putExtra("visitSign", false);
			sinIntent.putExtra("secondTitle", true);
			sinIntent.putExtra("canClose", true);
			startActivityForResult(sinIntent, 3);
		}
	}

	/**
	 * One watcher serves several fields, and comparing the Editable tells which one changed.
	 * Search text filters the adapter, and the clear button hides when the text is empty. The
	 * content warning fires at 50 or more characters, while the confirm button refuses only more
	 * than 50.
	 */
	@Override
	public void afterTextChanged(Editable s) {

		if (s != null) {
			if (s.equals(serchProperty.getEditableText())) {
				adapter.getFilter().filter(s.toString());
				if (TextUtils.isEmpty(s.toString())) {
					cleanSearch.setVisibility(View.GONE);
				} else {
					cleanSearch.setVisibility(View.VISIBLE);
				}
			}
			if (s.equals(contentEditText.getEditableText())) {
				if (contentEditText.getEditableText().toString().length() >= 50) {
					showToastMessages(getString(R.string.error_content_long50));
				}
			}
		}

	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {

	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {

	}

	/**
	 * The edited list comes back with request code 2 and is merged in onActivityResult.
	 */
	public void onSearchClick(View v) {
		Intent intent = new Intent(getApplicationContext(),
				MorePrepertSearchActivity.class);
		intent.putExtra("data", customer);
		startActivityForResult(intent, 2);
	}

	/**
	 * A full-screen popup; touching the dims view closes it, and the clear button empties the
	 * query, which resets the filter through afterTextChanged.
	 */
	private void initSerchPopwindow() {
		LayoutInflater mLayoutInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View meView = mLayoutInflater.inflate(R.layout.serch_layout, null);

		serchPopupWindow = new PopupWindow(meView, LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT);
		serchPopupWindow.setBackgroundDrawable(new BitmapDrawable());
		serchPopupWindow.setOutsideTouchable(true);
		serchPopupWindow.setFocusable(true);
		serchProperty = (EditText) meView.findViewById(R.id.search_rules);

		serchProperty.addTextChangedListener(this);
		meView.findViewById(R.id.voice_search).setOnClickListener(this);
		meView.findViewById(R.id.dims).setOnClickListener(this);
		cleanSearch = (Button) meView.findViewById(R.id.clean_content);
		meView.findViewById(R.id.clean_content).setOnClickListener(
				new OnClickListener() {

					@Override
					public void onClick(View v) {
						serchProperty.setText("");

					}
				});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.cancel:
			if (singleChoicePopupWindow != null
					&& singleChoicePopupWindow.isShowing()) {
				singleChoicePopupWindow.dismiss();
			}
			if (popUpWindow != null && popUpWindow.isShowing()) {
				popUpWindow.dismiss();
			}
			break;
		case R.id.serchBar:
			serchPopupWindow.showAsDropDown(v);
			break;
		case R.id.voice_search:
			if (MyPOICustomerActivity.checkVoice(getApplicationContext())) {
				startVoiceSearch();
			} else {
				if (getParent() != null) {
					SerchProductOrder.downloadVoiceSearch(getParent());
				} else {
					SerchProductOrder.downloadVoiceSearch(MorePropertyActivity.this);
				}
			}
			break;
		case R.id.dims:
			if (serchPopupWindow != null && serchPopupWindow.isShowing()) {
				serchPopupWindow.dismiss();
			}
			break;
		default:
			break;
		}

	}
}
