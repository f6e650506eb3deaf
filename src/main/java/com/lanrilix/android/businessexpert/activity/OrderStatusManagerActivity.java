/*
 * Runs the order confirmation screen. It copies the pending order lines from the shared
 * myReturnList into myLists and sums their totals into currentTotal. The user can then set a
 * discount, an actual total, a remark and pay or credit. Pressing next checks the inputs and calls
 * prepareOrder, which builds the order lines with inputJson and sends a SendCustomOrderRequest;
 * the reply arrives on requsetHandler as message 1. On success the handler clears the shared lists
 * and fetches the saved order with sendDataRequest (message 2). It stores that order's items in
 * OrderCacheDataBase on a worker thread and asks the parent OrderAssemblyLineActivity to move to
 * the next step. While a submission is pending, orderCommitting and the disabled inputs stop a
 * second one.
 */
package com.lanrilix.android.businessexpert.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.RadioGroup.OnCheckedChangeListener;
import android.widget.TextView;
import android.widget.Toast;

import com.lanrilix.android.businessexpert.R;
import com.lanrilix.android.businessexpert.entity.MyOrderList;
import com.lanrilix.android.businessexpert.entity.OrderSumItem;
import com.lanrilix.android.businessexpert.entity.PoiInfo;
import com.lanrilix.android.businessexpert.entity.Team;
import com.lanrilix.android.businessexpert.ui.AlertDialog;
import com.lanrilix.android.businessexpert.util.LogX;
import com.lanrilix.android.businessexpert.util.SharedPrefUtil;
import com.lanrilix.android.businessexpert.util.Util;
import com.lanrilix.android.logic.database.OrderCacheDataBase;
import com.lanrilix.android.logic.database.TempOrderCacheDataBase;
import com.lanrilix.android.logic.http.HttpRequest;
import com.lanrilix.android.logic.http.RequestManager;
import com.lanrilix.android.logic.http.impl.GetOrderByOrderMemberRequest;
import com.lanrilix.android.logic.http.impl.SendCustomOrderRequest;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class OrderStatusManagerActivity extends BaseActivity implements
		OrderListInterface, OnClickListener, OnCheckedChangeListener,
		TextWatcher {

	private RadioGroup gRadioGroup;

	private EditText discount_text, realtotal_text;

	private Button expandButton;

	private LinearLayout exp_container;

	private List<MyOrderList> myLists;

	private ImageView loading;

	private TextView totalText;

	private EditText remark_editor;

	private MyApplication application;

	private GetOrderByOrderMemberRequest getOrderByOrderMemberRequest;

	private SendCustomOrderRequest sendCustomOrderRequest;

	private OrderCacheDataBase orderCacheDataBase;

	private Handler requsetHandler;

	/**
	 * JSON array text built by inputJson from myLists, then passed to setOrderMSG in prepareOrder
	 * as the order lines.
	 */
	private String sumString;

	/**
	 * "1" when the credit radio button is checked, otherwise "0"; prepareOrder writes it into the
	 * delayPay of every line before sending.
	 */
	private String delayPayString = "0";

	/**
	 * Read from SharedPrefUtil in onCreate and passed unchanged to the submit request.
	 */
	private String isCheckStock = "0";

	/**
	 * Order number returned by a successful submit; it is used to fetch that order's details.
	 */
	private String returnOrderMember;

	private PoiInfo customer;

	private OrderAssemblyLineActivity nextCallBack;

	private boolean orderCommitting = false;

	private TempOrderCacheDataBase tempOrderCacheDataBase;

	/**
	 * Amount the customer actually pays. It is set from the discount, typed straight into
	 * realtotal_text, or falls back to currentTotal when that field is empty.
	 */
	private String disCountTotal;

	/**
	 * Null until the first edit. While the discount field is edited it briefly holds the raw text,
	 * then a factor on the 0 to 1 scale, e.g. an entry of 8 becomes "0.8"; "1" means no discount.
	 */
	private String p_discount = null;

	/**
	 * Sum of all line totals, as text; the base for the discount and the fallback for
	 * disCountTotal.
	 */
	private String currentTotal = "0.00";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_orderstatus);
		application = (MyApplication) getApplication();

		// The intent must carry a PoiInfo under "customer": customer.sid is read just below and
		// again in inputJson.
		customer = (PoiInfo) getIntent().getSerializableExtra("customer");
		initView();

		// Both caches are keyed by the user id and the server URL, and the temporary cache is also
		// keyed by shop id, so each customer keeps its own draft.
		orderCacheDataBase = OrderCacheDataBase.getInstance(
				getApplicationContext(), application.getMe().uid + "",
				HttpRequest.resUrl + "");
		tempOrderCacheDataBase = TempOrderCacheDataBase.getInstance(
				getApplicationContext(), application.getMe().uid + "",
				customer.sid + "", HttpRequest.resUrl + "");
		myLists = new ArrayList<MyOrderList>();

		try {
			// If myReturnList is null, synchronizing on it throws, and the empty catch leaves
			// myLists empty. Otherwise the list is copied, so later changes to myReturnList do not
			// change this screen's lines.
			synchronized (myReturnList) {
				if (myReturnList != null && myReturnList.size() > 0) {
					synchronized (myLists) {
						myLists.addAll(myReturnList);
					}
				}
			}
		} catch (Exception e) {

		}
		currentTotal = "0.00";

		try {
			synchronized (myLists) {
				// Each step rounds the running sum to 2 places before adding the next line total;
				// a failure while adding keeps the partial sum.
				for (int i = 0; i < myLists.size(); i++) {
					currentTotal = Util.addBigDecimal(
							Util.round(currentTotal, 2), myLists.get(i).total);
				}
			}
		} catch (Exception e) {

		}

		totalText
				.setText(currentTotal + OrderStatusManagerActivity.this.getString(R.string.yuan));

		isCheckStock = SharedPrefUtil.checkStock(getApplicationContext());

		LogX.e("stock--------->", isCheckStock);

		// This set fires afterTextChanged for realtotal_text, which sets p_discount to "1" and
		// disCountTotal to this text before the user touches anything.
		realtotal_text.setText(currentTotal);
		// what 1: result of submitting the order; what 2: details of the submitted order
		requsetHandler = new Handler() {
			public void handleMessage(Message msg) {
				int httpCode = msg.getData().getInt("httpCode");
				switch (msg.what) {
				case 1:
					if (httpCode == 200) {
						int resltCode = sendCustomOrderRequest.getResultCode();
						if (resltCode == 0) {
							Toast.makeText(
									OrderStatusManagerActivity.this,
									getString(R.string.orderok),
									2000).show();

							// After success, myReturnList, myOrderNumber, the application's added
							// data and myLists are all cleared. Only then is the new number put in
							// myOrderNumber and its details requested.
							returnOrderMember = sendCustomOrderRequest
									.getOrderNumber();
							try {
								synchronized (myReturnList) {
									myReturnList.clear();
									myOrderNumber.clear();
								}

								application.getAddData().clear();
								if (myLists != null) {
									synchronized (myLists) {
										myLists.clear();
									}
								}
							} catch (Exception e) {

							}
							myOrderNumber.add(returnOrderMember);
							sendDataRequest(returnOrderMember);
							tempOrderCacheDataBase.removeAllData();
						} else if (resltCode == 1 || resltCode == 3) {
							// refused: the inputs open again so that the order can be sent again
							loading.setVisibility(View.GONE);
							loading.clearAnimation();
							remark_editor.setEnabled(true);
							discount_text.setEnabled(true);
							realtotal_text.setEnabled(true);
							orderCommitting = false;
						}
						if (resltCode == 1) {
							showToastMessages(getString(R.string.orderbad));
						} else if (resltCode == 3) {
							// The error items are joined with a trailing comma, e.g. {"A","B"}
							// gives "A,B," followed by the lessorder text. If getError returns
							// null, the catch leaves rel empty.
							String[] tp = sendCustomOrderRequest.getError();
							String rel = "";
							try {
								for (int i = 0; i < tp.length; i++) {
									rel += tp[i] + ",";
								}
							} catch (Exception e) {

							}
							showToastMessages(rel + getString(R.string.lessorder));
						}

					} else if (httpCode == 500) {
						loading.setVisibility(View.GONE);
						loading.clearAnimation();
						remark_editor.setEnabled(true);
						discount_text.setEnabled(true);
						realtotal_text.setEnabled(true);
						orderCommitting = false;
						showToastMessages(getString(R.string.network_error500));
					} else if (httpCode == 80002) {
						loading.setVisibility(View.GONE);
						loading.clearAnimation();
						remark_editor.setEnabled(true);
						discount_text.setEnabled(true);
						realtotal_text.setEnabled(true);
						orderCommitting = false;
						showToastMessages(getString(R.string.network_error));
					}
					break;

				case 2:
					if (httpCode == 200) {
						int resultCode = getOrderByOrderMemberRequest
								.getResultCode();
						if (resultCode == 0) {

							final List<OrderSumItem> orderSumItems = getOrderByOrderMemberRequest
									.getOrderSumItem();
							if (orderSumItems != null) {
								// insertOrder runs off the UI thread; the move to the next step
								// then returns to the UI thread through runOnUiThread.
								new Thread(new Runnable() {

									@Override
									public void run() {
										orderCacheDataBase
												.insertOrder(orderSumItems);
										runOnUiThread(new Runnable() {

											@Override
											public void run() {
												try {
													// Only when hosted inside a parent activity:
													// myRealToTal receives disCountTotal then
													// p_discount, in that order, before the parent is
													// told to go to step 3.
													if (getParent() != null) {
														myRealToTal.clear();
														myRealToTal.add(disCountTotal);
														myRealToTal
																.add(p_discount);
														nextCallBack = (OrderAssemblyLineActivity) getParent();
														nextCallBack
																.next(3, false);
													}
												} catch (Exception e) {

												}
											}
										});
									}
								}).start();

							}
						}
					} else if (httpCode == 500) {
						loading.setVisibility(View.GONE);
						loading.clearAnimation();
						orderCommitting = false;
						showToastMessages(getString(R.string.network_error500));
					} else if (httpCode == 80002) {
						loading.setVisibility(View.GONE);
						loading.clearAnimation();
						orderCommitting = false;
						showToastMessages(getString(R.string.network_error));
					}
					break;

				default:
					break;
				}
			};
		};

	}

	public void initView() {
		remark_editor = (EditText) findViewById(R.id.remark_content);
		gRadioGroup = (RadioGroup) findViewById(R.id.radioGroup);
		gRadioGroup.setOnCheckedChangeListener(this);
		discount_text = (EditText) findViewById(R.id.discount_text);
		discount_text.addTextChangedListener(this);
		realtotal_text = (EditText) findViewById(R.id.realtotal_text);
		realtotal_text.addTextChangedListener(this);
		expandButton = (Button) findViewById(R.id.expand);
		expandButton.setOnClickListener(this);
		exp_container = (LinearLayout) findViewById(R.id.exp_container);
		totalText = (TextView) findViewById(R.id.total);
		loading = (ImageView) findViewById(R.id.loading_ani);
		loading.setVisibility(View.GONE);
	}

	private void sendDataRequest(String orderNumber) {
		getOrderByOrderMemberRequest = new GetOrderByOrderMemberRequest(
				application.getMe().uid, orderNumber);
		// The reply arrives as message 2, handled by the second case of requsetHandler.
		RequestManager.sendRequest(getApplicationContext(),
				getOrderByOrderMemberRequest, requsetHandler.obtainMessage(2));
	}

	/**
	 * The inputs stay disabled until a refusal or a network error re-enables them.
	 */
	private void prepareOrder() {
		loading.setVisibility(View.VISIBLE);
		loading.startAnimation(AnimationUtils.loadAnimation(
				getApplicationContext(), R.anim.rotate));
		remark_editor.setEnabled(false);
		discount_text.setEnabled(false);
		realtotal_text.setEnabled(false);
		orderCommitting = true;
		if (myLists != null) {
			try {
				synchronized (myLists) {
					// The pay mode is written into every line here because inputJson, called next,
					// reads each line's delayPay for IsCredit.
					if (delayPayString.equals("1")) {
						for (int i = 0; i < myLists.size(); i++) {
							myLists.get(i).delayPay = "1";
						}
					} else {
						for (int i = 0; i < myLists.size(); i++) {
							myLists.get(i).delayPay = "0";
						}
					}
				}
			} catch (Exception e) {

			}

		}

		inputJson();
		sendCustomOrderRequest = new SendCustomOrderRequest();
		// disCountTotal and p_discount must already be set by onClick or afterTextChanged at this
		// point.
		sendCustomOrderRequest.setOrderMSG(application.getMe().uid, sumString,
				isCheckStock, remark_editor.getEditableText().toString().trim(),
				p_discount, disCountTotal, "0", HttpRequest.resUrl);

		RequestManager.sendRequest(getApplicationContext(),
				sendCustomOrderRequest, requsetHandler.obtainMessage(1));

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.stop:
			cancelOrder();
			break;
		case R.id.next:
			// This blocks a second submission while one is in flight. The flag is cleared by a
			// refusal (1, 3) and the 500 and 80002 error paths in the handler.
			if (orderCommitting) {
				showToastMessages(getString(R.string.cmt));
				return;
			}
			if (myLists != null && myLists.size() > 0) {
				if (remark_editor.getEditableText().toString().trim().length() > 50) {
					showToastMessages(getString(R.string.remark_toollong));
					return;
				}
				// p_discount already holds the factor made by afterTextChanged, so the range 0.1
				// to 1 matches discount entries of 1 to 10.
				String pdiscount = discount_text.getEditableText().toString();
				if (!TextUtils.isEmpty(pdiscount)) {
					if (Float.valueOf(p_discount) < 0.1
							|| Float.valueOf(p_discount) > 1) {
						discount_text.startAnimation(AnimationUtils
								.loadAnimation(getApplicationContext(),
										R.drawable.shake));
						showToastMessages(getString(R.string.discount_val));
						return;
					}
					if (TextUtils.isEmpty(realtotal_text.getEditableText().toString()
							.trim())) {
						realtotal_text.setAnimation(AnimationUtils
								.loadAnimation(getApplicationContext(),
										R.drawable.shake));
						showToastMessages(getString(R.string.errkon));
						return;
					}
				}

				// A typed actual total wins. With the field empty, the order goes at full price:
				// factor "1" and total currentTotal.
				if (!TextUtils.isEmpty(realtotal_text.getEditableText()
						.toString())) {
					disCountTotal = realtotal_text.getEditableText().toString();
				} else {
					p_discount = "1";
					disCountTotal = currentTotal;
				}
				prepareOrder();
			} else {
				showToastMessages(getString(R.string.emptyorder));
			}
			break;
		case R.id.expand:
			// Shows or hides the extra options panel and swaps the arrow background to match.
			if (exp_container.isShown()) {
				exp_container.setVisibility(View.GONE);
				expandButton.setBackgroundResource(R.drawable.order_down_selector);
			} else {
				exp_container.setVisibility(View.VISIBLE);
				expandButton.setBackgroundResource(R.drawable.order_up_selector);
			}
			break;

		default:
			break;
		}

	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		switch (checkedId) {
		case R.id.select_pay:
			delayPayString = "0";
			break;
		case R.id.select_delayPay:
			delayPayString = "1";
			break;
		}
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {

	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {

	}

	/**
	 * Both EditTexts share this watcher; comparing s with each field's Editable tells which one
	 * changed.
	 */
	@Override
	public void afterTextChanged(Editable s) {
		if (s != null) {
			if (s.equals(discount_text.getEditableText())) {
				p_discount = discount_text.getEditableText().toString();
				if (!TextUtils.isEmpty(p_discount)) {
					float tempval = 0;
					try {
						tempval = Float.valueOf(p_discount);
					} catch (Exception e) {

					}
					// Text that fails to parse leaves tempval at 0, so it fails the 1 to 10 check.
					// p_discount then keeps the raw text.
					if (!(tempval >= 1) || !(tempval <= 10)) {
						discount_text.startAnimation(AnimationUtils
								.loadAnimation(getApplicationContext(),
										R.drawable.shake));
						showToastMessages(getString(R.string.discount_val));
						return;
					}
					// Example: entry "8" is rounded to one place and divided by 10, giving factor
					// 0.8; with currentTotal 100 the total becomes 100 × 0.8 = 80.
					String myDiscount = Util.divideBigDecimal(Util.round(p_discount, 1), "10");
					disCountTotal = Util.multiplyBigDecimal(Util.round(
							currentTotal, 2), myDiscount);
					p_discount = myDiscount;
				} else {
					p_discount = "1";
					disCountTotal = currentTotal;
				}
				// Setting this text fires the watcher again for realtotal_text, which stores the
				// same value in disCountTotal.
				realtotal_text.setText(disCountTotal);
			} else if (s.equals(realtotal_text.getEditableText())) {

				// When only the actual total is edited, the discount factor defaults to "1".
				if (p_discount == null) {
					p_discount = "1";
				}

				String realString = realtotal_text.getEditableText()
						.toString();
				if (!TextUtils.isEmpty(realString)) {
					disCountTotal = realtotal_text.getEditableText().toString()
							.trim();
				} else {
					disCountTotal = currentTotal;
				}

			}

		}

	}

	private void inputJson() {
		JSONArray array = new JSONArray();
		JSONObject childOrder;
		MyOrderList temp;
		// Builds one JSON object per line, using the key names the server request reads. An
		// exception stops the loop, and sumString then holds only the lines added before it.
		if (myLists != null) {
			try {
				synchronized (myLists) {
					for (int i = 0; i < myLists.size(); i++) {
						temp = myLists.get(i);
						childOrder = new JSONObject();
						childOrder.put("ProductID", temp.ProductID);
						childOrder.put("SaleRoom", temp.total);
						childOrder.put("ReturnSaleRoom", "0");
						childOrder.put("SalePrice", temp.price);
						childOrder.put("SaleCount", temp.quantity);
						childOrder.put("IsCredit", temp.delayPay);
						childOrder.put("ProductBarcode", temp.barCode);
						// A line's own discount is on a 0 to 10 scale; 0 is sent as factor "1",
						// and e.g. "9" is sent as "0.9".
						if(Float.valueOf(Util.round(temp.disCount, 1)) == 0f)
						{
							childOrder.put("Discount", "1");
						}
						else{
							childOrder.put("Discount", Util.divideBigDecimal(Util.round(temp.disCount, 1), "10"));
						}
						
						childOrder.put("DiscountType", temp.isPresent);
						// The team is looked up again for each line; "0" is sent when the user has
						// no team.
						Team team = application.getMessageService()
								.getChatManager().getMyTeam();
						if (team != null) {
							childOrder.put("TeamID", team.uid);
						} else {
							childOrder.put("TeamID", "0");
						}
						childOrder.put("ShopID", customer.sid);
						childOrder.put("UseerId", application.getMe().uid);
						array.put(i, childOrder);
					}
				}
			} catch (Exception e) {

			}
		}

		sumString = array.toString();
	}

	private void cancelOrder() {
		// Inside a host activity, cancelling finishes the parent; standalone, it finishes this
		// activity. With lines present, each branch first builds a confirmation dialog.
		if (getParent() != null) {
			if (myLists != null && myLists.size() > 0) {
				final AlertDialog myAlertDialog = new AlertDialog(this);
				myAlertDialog.setMessage(R.string.order_notempty);
				myAlertDialog.setPositiveButton(getString(R.string.confirm),
						new OnClickListener() {

							@Override
							public void onClick(View v) {
								myAlertDialog.dismiss();
								// Confirming throws away the draft: the temporary cache, the
								// shared return list and the application's added data are cleared
								// before finishing.
								tempOrderCacheDataBase.removeAllData();
								try {
									synchronized (myReturnList) {
										myReturnList.clear();
									}
									application.getAddData().clear();
									getParent().finish();
								} catch (Exception e) {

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

			} else {
				// With no lines there is nothing to confirm, so the shared list is cleared and the
				// screen closes right away.
				try {
					synchronized (myReturnList) {
						myReturnList.clear();
					}
					getParent().finish();
				} catch (Exception e) {

				}
			}
		} else {
			if (myLists != null && myLists.size() > 0) {
				final AlertDialog dialog = new AlertDialog(this);
				dialog.setMessage(R.string.order_notempty);
				dialog.setPositiveButton(getString(R.string.confirm),
						new OnClickListener() {

							@Override
							public void onClick(View v) {
								tempOrderCacheDataBase.removeAllData();
								try {
									synchronized (myReturnList) {
										myReturnList.clear();
									}
									application.getAddData().clear();
									finish();
								} catch (Exception e) {

								}

							}
						});
				dialog.setNegativeButton(getString(R.string.cancel),
						new OnClickListener() {

							@Override
							public void onClick(View v) {
								dialog.dismiss();
							}
						});
			} else {
				try {
					synchronized (myReturnList) {
						myReturnList.clear();
					}

					application.getAddData().clear();
					finish();
				} catch (Exception e) {

				}
			}
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			cancelOrder();
			break;
		}
		// Returning true consumes every key, so Back never reaches the default handling and only
		// goes through cancelOrder.
		return true;
	}

	public void cleanData() {
		// The clear runs on a worker thread. myLists is replaced with a new list while the lock on
		// the old list is held.
		new Thread(new Runnable() {

			@Override
			public void run() {
				try {
					if (myLists != null) {
						synchronized (myLists) {
							myLists.clear();
							myLists = new ArrayList<MyOrderList>();
							System.gc();
						}
					}
				} catch (Exception e) {

				}
			}
		}).start();
	}

}
