/*
 * Searches property shops by a name the user picks or types, then returns the chosen shop's
 * properties to the calling screen. onCreate reads a PoiInfo "data" extra and, if present, fills
 * the edit box and searches at once. getValue sends a GetMorePropertyShopSearchRequest through
 * RequestManager, and requestHandler fills the list when message 1 comes back. Tapping a row opens
 * a full-screen popup with that row's properties. Its confirm button puts the non-null ones in the
 * result intent under "data" and finishes.
 */
package com.lanrilix.android.businessexpert.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.speech.RecognizerIntent;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.lanrilix.android.businessexpert.R;
import com.lanrilix.android.businessexpert.entity.CustomerProperty;
import com.lanrilix.android.businessexpert.entity.PoiInfo;
import com.lanrilix.android.businessexpert.entity.ProPertyItem;
import com.lanrilix.android.businessexpert.entity.SerchMsgInfo;
import com.lanrilix.android.businessexpert.ui.MySelecteEditText;
import com.lanrilix.android.businessexpert.ui.ProgressDialog;
import com.lanrilix.android.businessexpert.ui.PropertySerchAdapter;
import com.lanrilix.android.businessexpert.ui.ShowPropertyAdapter;
import com.lanrilix.android.businessexpert.ui.Toast;
import com.lanrilix.android.logic.http.RequestManager;
import com.lanrilix.android.logic.http.impl.GetMorePropertyShopSearchRequest;

import java.util.ArrayList;
import java.util.List;

public class MorePrepertSearchActivity extends BaseActivity implements View.OnClickListener,
		AdapterView.OnItemClickListener, MySelecteEditText.OnMySelecteEditTextCallBack {
	private PoiInfo customer;
	private ListView customerListView;
	private MySelecteEditText myEditText;
	private ProgressDialog waitingDialog;
	private Handler requestHandler;
	private MyApplication application;
	private PropertySerchAdapter adapter;
	private List<ProPertyItem> myDataLists;
	private PopupWindow propertyPopupWindow;
	private ListView propertyListView;
	/**
	 * Position in myDataLists of the row last tapped; the popup's confirm button reads it to pick
	 * which item's properties to return.
	 */
	private int selectIndex = 0;
	private GetMorePropertyShopSearchRequest getMorePropertyShopSearchRequest;
	/**
	 * Set only by SelecteEditTextCallBack, so the search button uses the last text reported by the
	 * edit box's callback rather than reading the box itself.
	 */
	private String serchString = "";
	/**
	 * Passed to each request as the search type; reset to 0 whenever the callback reports empty
	 * text.
	 */
	private int searchType = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.moreproperty_search);
		customer = (PoiInfo) getIntent().getSerializableExtra("data");
		application = (MyApplication) getApplication();
		findViewById();

		adapter = new PropertySerchAdapter(getApplicationContext());
		customerListView.setAdapter(adapter);
		customerListView.setOnItemClickListener(this);
		// Only what == 1 is handled, matching the message getValue obtains. The HTTP status comes
		// from the message's data bundle. Status 500 and 80002 show network toasts, and any other
		// non-200 status shows nothing.
		requestHandler = new Handler() {

			@Override
			public void handleMessage(Message msg) {
				int httpCode;
				int resultCode;
				httpCode = msg.getData().getInt("httpCode");
				switch (msg.what) {
				case 1:
					// Dismissed before the status is checked, so the dialog closes on every
					// outcome.
					if (waitingDialog != null) {
						waitingDialog.dismiss();
					}
					if (httpCode == 200) {
						resultCode = getMorePropertyShopSearchRequest.getResultCode();
						if (resultCode == 0) {
							// myDataLists also backs onItemClick and the confirm button, so list
							// positions index into it; an empty successful result leaves the rows
							// already shown in place.
							myDataLists = getMorePropertyShopSearchRequest.getCustomerProperty();
							if ((myDataLists != null) && (myDataLists.size() > 0)) {
								adapter.setDataList(myDataLists);
								adapter.notifyDataSetChanged();
							}
						} else {
							// A nonzero result code empties the adapter's list, then shows a
							// no-property warning.
							if (adapter.getDataList() != null) {
								adapter.getDataList().clear();
							}
							adapter.notifyDataSetChanged();
							Toast.makeText(MorePrepertSearchActivity.this, R.string.noproperty, Toast.STYLE_WARNING)
									.show();
						}
					} else if (httpCode == 500) {
						showToastMessages(getString(R.string.network_error500));
					} else if (httpCode == 80002) {
						showToastMessages(getString(R.string.network_error));
					}
					break;

				default:
					break;
				}
			}

		};

		// Only the trimmed name is searched here with searchType still 0; serchString stays empty
		// until the edit box callback fires, so the search button alone would report empty
		// content.
		if (customer != null) {
			myEditText.setText(customer.name.trim());
			getValue(customer.name.trim());
		}

	}

	/**
	 * Each call creates a new progress dialog, replacing the one built in findViewById, so the
	 * handler dismisses the latest one. The request carries the signed-in user's uid, the name,
	 * the application's properties and the current searchType.
	 */
	private void getValue(String searchName) {
		waitingDialog = new ProgressDialog(MorePrepertSearchActivity.this);
		waitingDialog.setMessage(getString(R.string.getting));
		waitingDialog.setCanceledOnTouchOutside(false);
		waitingDialog.show();
		getMorePropertyShopSearchRequest = new GetMorePropertyShopSearchRequest(getApplicationContext(),
				application.getMe().uid, searchName, application.getProperties(),searchType);

		RequestManager.sendRequest(getApplicationContext(), getMorePropertyShopSearchRequest,
				requestHandler.obtainMessage(1));
	}

	/**
	 * Must run before the adapter and item listener are set in onCreate, since it assigns the
	 * list, edit box and popup views used there.
	 */
	private void findViewById() {
		customerListView = (ListView) findViewById(R.id.customer_list_view);
		myEditText = (MySelecteEditText) findViewById(R.id.my_edit);
		myEditText.setSelectCallBack(this);
		myEditText.setVoiceHide();
		List<SerchMsgInfo> editList = new ArrayList<>();
		// One SerchMsgInfo is built per entry of the poi_serch string array, with only its name
		// set, as the edit box's selectable options.
		for (int i = 0; i < getResources().getStringArray(R.array.poi_serch).length; i++) {
			SerchMsgInfo tp = new SerchMsgInfo();
			tp.name = getResources().getStringArray(R.array.poi_serch)[i];
			editList.add(tp);
		}
		myEditText.setSelectData(editList);
		waitingDialog = new ProgressDialog(MorePrepertSearchActivity.this);
		waitingDialog.setMessage(getString(R.string.getting));
		waitingDialog.setCanceledOnTouchOutside(false);
		initPreportyPoPWindow();
	}

	/**
	 * 响应按键事件
	 */
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.search:
			// Checks the stored serchString, not the edit box text.
			if (TextUtils.isEmpty(serchString)) {
				showToastMessages(getString(R.string.error_content_null));
				return;
			}
			getValue(serchString);
			break;
		case R.id.pro_cancel:
			if ((propertyPopupWindow != null) && (propertyPopupWindow.isShowing())) {
				propertyPopupWindow.dismiss();
			}
			break;
		case R.id.pro_confirm:
			List<CustomerProperty> returnData = new ArrayList<>();
			// Copies only non-null entries of the selected item's properties array; an array of
			// three with one null gives a list of two.
			for (int i = 0; i < myDataLists.get(selectIndex).properties.length; i++) {
				if (myDataLists.get(selectIndex).properties[i] != null) {
					returnData.add(myDataLists.get(selectIndex).properties[i]);
				}
			}
			Intent intent = new Intent();
			// The cast holds because returnData was built as an ArrayList, which lets it go in as
			// a Serializable extra.
			intent.putExtra("data", (ArrayList<CustomerProperty>) returnData);
			setResult(Activity.RESULT_OK, intent);

			finish();
			break;
		default:
			break;
		}
	}

	/**
	 * 开始语音搜索操作
	 */
	private void startVoiceSearch() {
		Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
		intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
		intent.putExtra(RecognizerIntent.EXTRA_PROMPT, "voice");
		// Request code 1 is the one onActivityResult matches for speech results.
		startActivityForResult(intent, 1);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only RESULT_OK with request code 1 is acted on; the first recognition match is put in
		// the edit box but no search is started.
		switch (resultCode) {
		case Activity.RESULT_OK:
			switch (requestCode) {
			case 1:
				ArrayList<String> matches = data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
				if (matches != null) {
					String txt = matches.get(0);
					myEditText.setText(txt);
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
	public void onBack(View v) {
		this.finish();
	}

	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
		// A fresh adapter is built from the tapped row's properties on each tap, and selectIndex
		// is stored so the confirm button returns the same row.
		ShowPropertyAdapter myAdapter = new ShowPropertyAdapter(getApplicationContext(), myDataLists.get(arg2).properties);
		propertyListView.setAdapter(myAdapter);
		selectIndex = arg2;
		myAdapter.notifyDataSetChanged();
		propertyPopupWindow.showAtLocation(myEditText, Gravity.CENTER, 0, 0);

	}

	private void initPreportyPoPWindow() {

		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		View mView = inflater.inflate(R.layout.property_item_pop, null);

		// -1 is MATCH_PARENT for width and height; the background drawable, focus and
		// outside-touch settings let a touch outside the content or the back key close the popup.
		propertyPopupWindow = new PopupWindow(mView, -1, -1);
		propertyPopupWindow.setBackgroundDrawable(new BitmapDrawable());
		propertyPopupWindow.setFocusable(true);
		propertyPopupWindow.setOutsideTouchable(true);
		propertyPopupWindow.update();

		propertyListView = (ListView) mView.findViewById(R.id.prolist);
		mView.findViewById(R.id.pro_confirm).setOnClickListener(this);
		mView.findViewById(R.id.pro_cancel).setOnClickListener(this);
	}

	@Override
	public void SelecteEditTextCallBack(int button,String data) {
		// Stores the text and the button as search type together, or resets both when the text is
		// empty.
		if (!TextUtils.isEmpty(data)) {
			serchString = data;
			searchType = button;
		}else {
			serchString = "";
			searchType = 0;
		}

	}


	@Override
	public void VoiceSearchButton() {
		// If the voice check fails, the download helper is called instead of starting recognition.
		if (MyPOICustomerActivity.checkVoice(getApplicationContext())) {
			startVoiceSearch();
		} else {
			SerchProductOrder.downloadVoiceSearch(this);
		}
	}
}
