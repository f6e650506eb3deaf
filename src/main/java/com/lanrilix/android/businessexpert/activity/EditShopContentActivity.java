/*
 * Edits a shop's phone number (type 0) or address (type 1); the shop id arrives in the "groupId"
 * extra. On create, every cached PoiInfo is loaded from CustomerRecordDataBase into myStoreItems
 * on a worker thread. submit sends an UpdateShopInfoRequest, and its reply on message 1 writes the
 * new value into the matching in-memory items and returns it to the caller. The loader, the
 * updater and onDestroy all lock on the list itself.
 */
package com.lanrilix.android.businessexpert.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.lanrilix.android.businessexpert.R;
import com.lanrilix.android.businessexpert.entity.PoiInfo;
import com.lanrilix.android.businessexpert.ui.ProgressDialog;
import com.lanrilix.android.businessexpert.util.LogX;
import com.lanrilix.android.logic.database.CustomerRecordDataBase;
import com.lanrilix.android.logic.http.HttpRequest;
import com.lanrilix.android.logic.http.RequestManager;
import com.lanrilix.android.logic.http.impl.UpdateShopInfoRequest;

import java.util.ArrayList;
import java.util.List;

public class EditShopContentActivity extends BaseActivity {
	private MyApplication myApplication;
	private EditText contentEditText;
	private TextView title;
	private int type = 0;
	private Handler requestHandler;
	private ProgressDialog dialog;
	private UpdateShopInfoRequest request;
	private String shopId;
	private CustomerRecordDataBase shopDataBase;
	/**
	 * Used by three worker threads, so every read and write holds its monitor; onDestroy clears it
	 * and sets it to null.
	 */
	private List<PoiInfo> myStoreItems;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_edit);
		myApplication = (MyApplication) getApplication();// 获取application
		contentEditText = (EditText) findViewById(R.id.edit);
		title = (TextView) findViewById(R.id.title);
		type = getIntent().getIntExtra("data", -1);
		shopId = getIntent().getStringExtra("groupId");
		if (-1 == type) {
			finish();
		}
		switch (type) {
		case 0:
			title.setText(getString(R.string.edit_shop_phone));
			break;
		case 1:
			title.setText(getString(R.string.edit_shop_address));
			break;
		default:
			break;
		}

		requestHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				dialog.dismiss();
				switch (msg.what) {
				case 1:

					// Any message 1 counts as success without reading the result code; the value
					// taken from the field keeps its ASCII punctuation.
					final String content = contentEditText.getEditableText().toString();
					new Thread(new Runnable() {
						@Override
						public void run() {
							// If the loader thread has not finished yet, the list is empty and no
							// item is changed.
							if (myStoreItems != null && myStoreItems.size() > 0) {
								synchronized (myStoreItems) {
									for (PoiInfo po : myStoreItems) {
										// Only these in-memory objects change; nothing in this
										// class writes them back to the database.
										if (po.sid.equals(shopId)) {
											switch (type) {
											case 0:
												po.phoneNum = content;
												break;

											case 1:
												po.address = content;
												break;
											default:
												break;
											}
										}
									}
								}
							}
						}
					}).start();
					Intent i = new Intent();
					i.putExtra("data", content);
					setResult(RESULT_OK, i);
					finish();
					break;

				default:
					break;
				}
			};
		};
		// Created after the handler but before readCustomerFromCache, which locks on it.
		myStoreItems = new ArrayList<PoiInfo>();
		readCustomerFromCache();
	}

	private void readCustomerFromCache() {
		// The database instance is chosen by the user's uid and HttpRequest.resUrl, each turned
		// into a string by appending "".
		shopDataBase = CustomerRecordDataBase.getInstance(getApplicationContext(), myApplication.getMe().uid + "",
				HttpRequest.resUrl + "");
		synchronized (myStoreItems) {
			myStoreItems.clear();
		}
		new Thread(new Runnable() {
			@Override
			public void run() {
				// The query runs off the main thread; a null or empty result leaves the list
				// empty.
				List<PoiInfo> sList = shopDataBase.selectAllData();
				if (sList != null && sList.size() > 0) {
					synchronized (myStoreItems) {
						myStoreItems.addAll(sList);
					}
				}
			}
		}).start();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cleanup runs on its own thread, and any exception thrown while clearing is caught and
		// ignored.
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					if (myStoreItems != null) {
						synchronized (myStoreItems) {
							LogX.e("@@@@@clean@@@@@", "EditShopContentActivity");
							myStoreItems.clear();
							myStoreItems = null;
							
							System.gc();
						}
					}
				} catch (Exception e) {
				}
			}
		}).start();
	}

	@Override
	public void onBack(View view) {
		finish();
	}

	public void submit(View view) {
		String contentString = contentEditText.getEditableText().toString();
		// isEmpty lets whitespace-only text through; an empty field shows an error on the field
		// and sends nothing.
		if (TextUtils.isEmpty(contentString)) {
			contentEditText.setError(getString(R.string.error_content_null));
		} else {
			// Punctuation is replaced only after the empty check, with the same full-width
			// substitutes as the other edit screens.
			contentString = contentString.replaceAll(":", "：").replaceAll(",", "，")
					.replaceAll("\"", "“");
			dialog = new ProgressDialog(this);
			dialog.setMessage(getString(R.string.update_user_info));
			dialog.setCanceledOnTouchOutside(false);
			dialog.show();
			request = new UpdateShopInfoRequest(type, myApplication.getMe().uid, contentString, shopId);
			RequestManager.sendRequest(getApplicationContext(), request,
					requestHandler.obtainMessage(1));
		}
	}
}
