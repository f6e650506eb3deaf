/*
 * Shows the order lines built from the application's pending add data, lets the user edit a line's
 * quantity and discount in a popup, delete lines, and either move on or abandon the order.
 * onCreate wires the views and a handler for stock replies, then initUperOrder turns
 * application.getAddData() into MyOrderList rows on a background thread and totals them.
 * myReturnList is the shared list: it backs the adapter, and the receiver, popup and delete
 * handlers recompute currentTotal from it, mostly inside synchronized blocks. When stock checking
 * is on, tapping a row sends a GetCurrentProductQuantity request; the OK button waits for its
 * reply, which sets mdstockLoadOver. Next stores the list in the temp order cache and asks the
 * parent OrderAssemblyLineActivity to advance.
 */
package com.lanrilix.android.businessexpert.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Selection;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lanrilix.android.businessexpert.R;
import com.lanrilix.android.businessexpert.entity.MyOrderList;
import com.lanrilix.android.businessexpert.entity.OrderSumItem;
import com.lanrilix.android.businessexpert.entity.PoiInfo;
import com.lanrilix.android.businessexpert.ui.AlertDialog;
import com.lanrilix.android.businessexpert.ui.OrderListAdapter;
import com.lanrilix.android.businessexpert.util.LogX;
import com.lanrilix.android.businessexpert.util.SharedPrefUtil;
import com.lanrilix.android.businessexpert.util.Util;
import com.lanrilix.android.logic.database.CompanyRule_DataBase;
import com.lanrilix.android.logic.database.TempOrderCacheDataBase;
import com.lanrilix.android.logic.http.HttpRequest;
import com.lanrilix.android.logic.http.RequestManager;
import com.lanrilix.android.logic.http.impl.GetCurrentProductQuantity;

import java.util.List;

public class InputDataFormRuleActivity extends BaseActivity implements OnClickListener, OnItemLongClickListener, OnItemClickListener, OrderListInterface {
	/**
	 * Receiving this action makes MyReceiver re-sum every row of myReturnList and refresh the list
	 * and total label.
	 */
	public static String ACTION_REFASH_ORDER = "com.InputDataFormRuleActivity.refashorder";
	private ListView orderListView;
	private OrderAssemblyLineActivity nextCallBack;
	private MyApplication application;
	private PoiInfo customer;
	private TempOrderCacheDataBase tempOrderCacheDataBase;
	private MyReceiver receiver;
	private OrderListAdapter adapter;

	private CompanyRule_DataBase companyRuleBataBase;// 公司的规则
	/**
	 * Decimal string of the order total, written from background threads and from the UI thread.
	 */
	private String currentTotal = "0.00";
	/**
	 * Sum of rows whose delayPay is "1"; only the popup OK and delete handlers recompute it.
	 */
	private String delayTotal = "0.00";
	private TextView totalText, mydelaytotal;

	private View loadingView;
	private ImageView loading;

	private PopupWindow modifypopwindow;
	private EditText mdcount;
	private Button mdok, mdcancel;
	private ImageView mdstockLoading;// 修改库存的loading
	private TextView productsCount2;
	private GetCurrentProductQuantity getCurrentProductQuantity;
	private Handler requsetHandler;// 网络请求的回调方法
	private RelativeLayout dis_container,stock_container;
	private EditText discount_text;
	private TextView mod_pname;

	/**
	 * "1" turns stock checking on; the value is read from shared preferences in onCreate.
	 */
	private String isCheckStock = "0";
	/**
	 * False while a stock request is outstanding; the popup OK button refuses to apply changes
	 * until it is true.
	 */
	private boolean mdstockLoadOver = false;

	/**
	 * Position in myReturnList of the row being edited in the popup, set by onItemClick.
	 */
	private int index;

	/**
	 * Keeps repeated taps on next from writing the cache and advancing more than once; it is reset
	 * only when the parent call throws.
	 */
	private boolean pressed = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.input_from_rule);
		initView();
		// Created on the main thread, so replies from RequestManager are handled here on the UI
		// thread. what 1 is the stock reply started by getstock. HTTP 200 with result code 0 shows
		// the stock, 500 and 80002 show "--" with an error toast, and any other code leaves the
		// text as it was. In every case the load is marked over.
		requsetHandler = new Handler() {
			public void handleMessage(Message msg) {
				int httpCode = msg.getData().getInt("httpCode");
				switch (msg.what) {
				case 1:
					mdstockLoading.setVisibility(View.GONE);
					mdstockLoading.clearAnimation();
					if (httpCode == 200) {
						int resultCode = getCurrentProductQuantity.getResultCode();
						if (resultCode == 0) {
							productsCount2.setText(getCurrentProductQuantity.getCurrentStock());
						} else {
							productsCount2.setText("--");
							showToastMessages(getString(R.string.stock_error));
						}
					} else if (httpCode == 500) {
						productsCount2.setText("--");
						showToastMessages(getString(R.string.network_error500));
					} else if (httpCode == 80002) {
						productsCount2.setText("--");
						showToastMessages(getString(R.string.network_error));
					}
					mdstockLoadOver = true;
					break;

				default:
					break;
				}
			}

		};
		// Must run after initView, which creates the adapter and databases. stock_container is
		// looked up inside the popup layout, so showModifyCountPopWindow has to run before its
		// visibility is set below.
		initUperOrder();
		showModifyCountPopWindow();
		isCheckStock = SharedPrefUtil.checkStock(getApplicationContext());
		LogX.e("stock--------->", isCheckStock);
		if (isCheckStock.equals("1")) {
			stock_container.setVisibility(View.VISIBLE);
		} else {
			stock_container.setVisibility(View.GONE);
		}
		// The spinner stays visible until initUperOrder's UI runnable hides it.
		loadingView.setVisibility(View.VISIBLE);
	}

	/**
	 * Binds the adapter to myReturnList itself, so later edits to the list appear after
	 * notifyDataSetChanged. The cache database is opened per user uid, customer sid and
	 * HttpRequest.resUrl, and the rule database per uid and resUrl. The receiver registered here
	 * is unregistered in onDestroy.
	 */
	private void initView() {
		totalText = (TextView) findViewById(R.id.mytotal);
		mydelaytotal = (TextView) findViewById(R.id.mydelaytotal);
		application = (MyApplication) getApplication();
		customer = (PoiInfo) getIntent().getSerializableExtra("customer");
		loadingView = (View) findViewById(R.id.loading);
		loading = (ImageView) loadingView.findViewById(R.id.loading_ani);
		loading.startAnimation(AnimationUtils.loadAnimation(this.getApplicationContext(), R.drawable.rotate));
		orderListView = (ListView) findViewById(R.id.myorder_list);
		adapter = new OrderListAdapter(getApplicationContext(), myReturnList, false);
		orderListView.setAdapter(adapter);
		orderListView.setOnItemLongClickListener(this);
		orderListView.setOnItemClickListener(this);
		receiver = new MyReceiver();
		registerReceiver(receiver, new IntentFilter(ACTION_REFASH_ORDER));
		tempOrderCacheDataBase = TempOrderCacheDataBase.getInstance(getApplicationContext(), new StringBuilder(String.valueOf(application.getMe().uid)).toString(),
				new StringBuilder(String.valueOf(customer.sid)).toString(), new StringBuilder(String.valueOf(HttpRequest.resUrl)).toString());
		companyRuleBataBase = CompanyRule_DataBase.getInstance(getApplicationContext(), new StringBuilder(String.valueOf(application.getMe().uid)).toString(), new StringBuilder(
				String.valueOf(HttpRequest.resUrl)).toString());

	}

	/**
	 * Copies pending items into myReturnList off the UI thread, computes each row's total from its
	 * discount type, sums the totals, then updates the views on the UI thread.
	 */
	private void initUperOrder() {
		new Thread(new Runnable() {
			public void run() {
				try {
					List<OrderSumItem> addData = application.getAddData();

					if (isCheckStock.equals("1")) {
						// Rows whose lakeStock flag is true are skipped in the loop below.
						companyRuleBataBase.filterOrderByStock(addData);// 添加转库规则处理
					}

					if (null != addData && addData.size() > 0) {

						for (int i = 0; i < addData.size(); i++) {
							if (!addData.get(i).lakeStock) {
								MyOrderList tempdata = new MyOrderList();
								tempdata.name = addData.get(i).productName;
								tempdata.price = addData.get(i).price;
								tempdata.ProductID = addData.get(i).productID;
								tempdata.quantity = addData.get(i).count;
								// Stored discount is the rate times ten, rounded to one decimal;
								// for example "0.85" becomes 8.5.
								tempdata.disCount = Util.round(Util.multiplyBigDecimal(addData.get(i).discount, "10"), 1);
								tempdata.isPresent = addData.get(i).discountType;
								tempdata.barCode = addData.get(i).productBarcode;
								try {
									// Type "0" is full price, quantity × price. Type "1" applies
									// the discount, so 3 × 2.00 × 0.85 = 5.1. Type "2" is a free
									// item with total "0.00". An empty type leaves total unset.
									if (!TextUtils.isEmpty(addData.get(i).discountType)) {
										if ("0".equals(addData.get(i).discountType)) {
											tempdata.total = Util.multiplyBigDecimal(tempdata.quantity, tempdata.price);
										} else if ("1".equals(addData.get(i).discountType)) {
											tempdata.total = Util.multiplyBigDecimal(Util.multiplyBigDecimal(tempdata.quantity, tempdata.price), addData.get(i).discount);
										} else if ("2".equals(addData.get(i).discountType)) {
											tempdata.total = "0.00";
										}
									}
								} catch (Exception e) {
									// If the discounted calculation throws, the row falls back to
									// the undiscounted quantity × price.
									tempdata.total = Util.multiplyBigDecimal(tempdata.quantity, tempdata.price);
								}

								if (null != myReturnList) {
									synchronized (myReturnList) {
										myReturnList.add(tempdata);
									}
								}
							}
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				// Each row total is rounded to two decimals before it is added. An exception ends
				// the summing at that row and keeps the partial sum.
				currentTotal = "0.00";
				if (null != myReturnList && myReturnList.size() > 0) {
					synchronized (myReturnList) {

						try {
							for (int i = 0; i < myReturnList.size(); i++) {
								currentTotal = Util.addBigDecimal(Util.round(currentTotal, 2), Util.round(myReturnList.get(i).total, 2));
							}
						} catch (Exception e) {
						}
					}

				}
				runOnUiThread(new Runnable() {
					public void run() {
						// The pending items now live in myReturnList, so the source list is
						// emptied to stop them being copied again.
						application.getAddData().clear();
						totalText.setText(currentTotal);
						adapter.notifyDataSetChanged();
						loading.clearAnimation();
						loadingView.setVisibility(View.GONE);
					}
				});

			}
		}).start();
	}

	/**
	 * Re-sums every row, including delay-pay rows, on a background thread under the list lock,
	 * then refreshes the adapter and total label on the UI thread.
	 */
	public class MyReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {

			if (ACTION_REFASH_ORDER.equals(intent.getAction())) {
				LogX.e("myReturnList总计", new StringBuilder(String.valueOf(myReturnList.size())).toString());
				currentTotal = "0.00";
				loading.startAnimation(AnimationUtils.loadAnimation(getApplicationContext(), R.drawable.rotate));
				loadingView.setVisibility(View.VISIBLE);
				new Thread(new Runnable() {
					public void run() {
						synchronized (myReturnList) {

							try {
								for (int i = 0; i < myReturnList.size(); i++) {
									currentTotal = Util.addBigDecimal(Util.round(currentTotal, 2), myReturnList.get(i).total);
								}
							} catch (Exception e) {
							}
						}
						runOnUiThread(new Runnable() {
							public void run() {
								adapter.notifyDataSetChanged();
								totalText.setText(currentTotal);
								loading.clearAnimation();
								loadingView.setVisibility(View.GONE);
							}
						});
					}
				}).start();
			}
		}
	}

	/**
	 * Handles the activity's buttons and the popup's OK and cancel buttons, which
	 * showModifyCountPopWindow wires to this listener.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.stop:
			cancelOrder();
			break;
		case R.id.next:
			if (null != myReturnList && myReturnList.size() > 0) {
				if (!pressed) {
					pressed = true;
					if (myReturnList.size() > 0) {
						// Replaces any earlier cached copy of the order with the current rows
						// before the parent moves to the next step.
						tempOrderCacheDataBase.removeAllData();
						tempOrderCacheDataBase.insertData(myReturnList);
					}
					try {
						if (null != getParent()) {
							nextCallBack = (OrderAssemblyLineActivity) getParent();
							// The second argument is false here and true for add_fromruler; those
							// are the only two differences between the two calls.
							nextCallBack.next(2, false);
						}
					} catch (Exception e) {
						pressed = false;
					}
				}
			} else {
				showToastMessages(getString(R.string.emptyorder));
			}

			break;
		case R.id.add_fromruler:

			try {
				if (null != getParent()) {
					nextCallBack = (OrderAssemblyLineActivity) getParent();
					nextCallBack.next(2, true);
				}
			} catch (Exception e) {
			}

			break;
		case R.id.cancel_md:
			if (null != modifypopwindow && modifypopwindow.isShowing()) {
				modifypopwindow.dismiss();
			}
			break;
		case R.id.ok_md:

			// The stock shown may still be loading; without this check the quantity would be
			// compared with a stale value.
			if (!mdstockLoadOver) {
				showToastMessages(getString(R.string.stock_loading));
				break;
			}

			if (mdcount.getEditableText().toString().trim().equals("")) {
				mdcount.startAnimation(AnimationUtils.loadAnimation(this.getApplicationContext(), R.drawable.shake));
				return;
			}

			// The quantity field must parse as a whole number greater than zero. When stock
			// checking is on, it also must not exceed the stock shown in productsCount2.
			long qCoutn = Long.valueOf(mdcount.getEditableText().toString().trim());
			if (qCoutn <= 0) {
				mdcount.startAnimation(AnimationUtils.loadAnimation(this.getApplicationContext(), R.drawable.shake));
				showToastMessages(getString(R.string.inputcount));
				return;
			}

			if (isCheckStock.equals("1") && qCoutn > Integer.valueOf(productsCount2.getText().toString())) {
				productsCount2.startAnimation(AnimationUtils.loadAnimation(this.getApplicationContext(), R.drawable.shake));
				return;
			}

			synchronized (myReturnList) {
				// The discount field is only visible for rows with isPresent "1". A value from 1
				// to 10 is stored in disCount; an empty field turns the row back into a full-price
				// "0" row. The total set here is recomputed further down from quantity and price,
				// so what matters is the stored disCount.
				if ("1".equals(myReturnList.get(index).isPresent)) {
					String p_discount = discount_text.getEditableText().toString();
					if (!TextUtils.isEmpty(p_discount)) {
						float tempval;
						try {
							// Text that does not parse becomes 0, which falls outside 1–10 and is
							// rejected.
							tempval = Float.valueOf(p_discount);
						} catch (Exception e) {
							tempval = 0;
						}
						if (tempval >= 1 && tempval <= 10) {
							myReturnList.get(index).disCount = com.lanrilix.android.businessexpert.util.Util.round(p_discount, 1);
							String discount = com.lanrilix.android.businessexpert.util.Util.divideBigDecimal(com.lanrilix.android.businessexpert.util.Util.round(p_discount, 1), "10");
							myReturnList.get(index).total = com.lanrilix.android.businessexpert.util.Util.multiplyBigDecimal(
									com.lanrilix.android.businessexpert.util.Util.round(myReturnList.get(index).total, 2), discount);
							myReturnList.get(index).isPresent = "1";
						} else {
							discount_text.startAnimation(AnimationUtils.loadAnimation(this.getApplicationContext(), R.drawable.shake));
							showToastMessages(getString(R.string.discount_val));
							return;
						}

					} else {
						myReturnList.get(index).isPresent = "0";
					}
				}

				// The new line total must be shorter than 12 characters, counting its digits and
				// decimal point; otherwise the edit is refused and the popup stays open.
				float qPrice = Float.valueOf(myReturnList.get(index).price);
				// 总价达到12位及以上时不允许修改
				if (com.lanrilix.android.businessexpert.util.Util.multiplyBigDecimal(Long.toString(qCoutn), Float.toString(qPrice)).length() >= 12) {
					showToastMessages(getString(R.string.totalmoney_big));
					break;
				}
				if ("1".equals(myReturnList.get(index).isPresent)) {
					// The stored discount is divided by ten and applied to the rounded quantity ×
					// price; for example qty 3, price 2.0 and disCount "8.5" give 6.00 × 0.85 =
					// 5.1.
					String discount = com.lanrilix.android.businessexpert.util.Util.divideBigDecimal(com.lanrilix.android.businessexpert.util.Util.round(myReturnList.get(index).disCount, 1), "10");
					myReturnList.get(index).total = com.lanrilix.android.businessexpert.util.Util.multiplyBigDecimal(com.lanrilix.android.businessexpert.util.Util.round(
							com.lanrilix.android.businessexpert.util.Util.multiplyBigDecimal(Long.toString(qCoutn), Float.toString(qPrice)), 2), discount);
				} else if ("2".equals(myReturnList.get(index).isPresent)) {
					myReturnList.get(index).total = "0.00";
				} else {
					myReturnList.get(index).total = com.lanrilix.android.businessexpert.util.Util.multiplyBigDecimal(Long.toString(qCoutn), Float.toString(qPrice));
				}
				myReturnList.get(index).quantity = mdcount.getEditableText().toString().trim();
				// Totals are split by delayPay. Each label is only set inside the loop, so a group
				// with no rows keeps showing its previous value.
				currentTotal = "0.00";
				delayTotal = "0.00";

				for (int i = 0; i < myReturnList.size(); i++) {
					if (!myReturnList.get(i).delayPay.trim().equals("1")) {
						currentTotal = Util.addBigDecimal(Util.round(currentTotal, 2), Util.round(myReturnList.get(i).total, 2));
						totalText.setText(currentTotal);
					} else {
						delayTotal = Util.addBigDecimal(Util.round(delayTotal, 2), myReturnList.get(i).total);
						mydelaytotal.setText(delayTotal);
					}
				}
				adapter.notifyDataSetChanged();

				if (null != modifypopwindow && modifypopwindow.isShowing()) {
					modifypopwindow.dismiss();
					// Clearing the quantity field here means an emptied field is never carried
					// over to the next row; onItemClick refills it.
					mdcount.setText("");
				}
			}
			break;

		default:
			break;
		}
	}

	/**
	 * Abandons the order. When rows exist it asks for confirmation, then clears the temp cache,
	 * the pending add data and myReturnList. With no rows it clears the list and add data without
	 * asking. The parent activity is finished when there is one, otherwise this activity.
	 */
	private void cancelOrder() {
		if (null != getParent()) {
			if (null != myReturnList && myReturnList.size() > 0) {
				final AlertDialog myAlertDialog = new AlertDialog(InputDataFormRuleActivity.this);
				myAlertDialog.setMessage(R.string.order_notempty);
				myAlertDialog.setPositiveButton(getString(R.string.confirm), new OnClickListener() {
					public void onClick(View v) {
						myAlertDialog.dismiss();
						tempOrderCacheDataBase.removeAllData();

						try {
							application.getAddData().clear();
							synchronized (myReturnList) {
								myReturnList.clear();
							}
							getParent().finish();
						} catch (Exception e) {
						}
					}
				});
				myAlertDialog.setNegativeButton(getString(R.string.cancel), new OnClickListener() {
					public void onClick(View v) {
						myAlertDialog.dismiss();
					}
				});
			} else {
				try {
					synchronized (myReturnList) {
						myReturnList.clear();
					}
					application.getAddData().clear();
					getParent().finish();
				} catch (Exception e) {
				}
			}
		} else {
			if (null != myReturnList && myReturnList.size() > 0) {
				final AlertDialog myAlertDialog = new AlertDialog(InputDataFormRuleActivity.this);
				myAlertDialog.setMessage(R.string.order_notempty);
				myAlertDialog.setPositiveButton(getString(R.string.confirm), new OnClickListener() {
					public void onClick(View v) {
						myAlertDialog.dismiss();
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
				myAlertDialog.setNegativeButton(getString(R.string.cancel), new OnClickListener() {
					public void onClick(View v) {
						myAlertDialog.dismiss();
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

	/**
	 * Builds the edit popup once; each row tap reuses it with new contents. It is full screen and
	 * focusable and keeps the soft keyboard shown. The background drawable is set so that outside
	 * touches and back can dismiss a PopupWindow.
	 */
	private void showModifyCountPopWindow() {
		LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
		View menuView = inflater.inflate(R.layout.mod_count, null);
		modifypopwindow = new PopupWindow(menuView, LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
		modifypopwindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		modifypopwindow.setBackgroundDrawable(new BitmapDrawable());
		modifypopwindow.setOutsideTouchable(true);
		modifypopwindow.setFocusable(true);

		mdcount = (EditText) menuView.findViewById(R.id.i_count);
		mdok = (Button) menuView.findViewById(R.id.ok_md);
		mdcancel = (Button) menuView.findViewById(R.id.cancel_md);
		productsCount2 = (TextView) menuView.findViewById(R.id.goods_count);
		mdstockLoading = (ImageView) menuView.findViewById(R.id.loading_ani);
		dis_container = (RelativeLayout) menuView.findViewById(R.id.dis_container);
		stock_container = (RelativeLayout) menuView.findViewById(R.id.stock_container);
		mod_pname = (TextView) menuView.findViewById(R.id.mod_pname);
		discount_text = (EditText) menuView.findViewById(R.id.discount_text);
		mdstockLoading.setVisibility(View.GONE);
		mdok.setOnClickListener(this);
		mdcancel.setOnClickListener(this);

		// Hidden by default; onItemClick shows it only for discount-type rows.
		dis_container.setVisibility(View.GONE);
	}

	@Override
	protected void onDestroy() {
		// Matches the registerReceiver call in initView.
		unregisterReceiver(receiver);
		super.onDestroy();
	}

	/**
	 * Asks before deleting the pressed row. On confirm it removes the product from the application
	 * add data, the temp cache and myReturnList, and recomputes both totals, resetting the labels
	 * to "0.00" when the list becomes empty. It then broadcasts
	 * RuleTableActivity.ACTION_RULE_UPDATE_order with the removed product ID.
	 */
	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {
		final int sel = position;
		final AlertDialog myAlertDialog = new AlertDialog(InputDataFormRuleActivity.this);
		myAlertDialog.setMessage(R.string.cancelorder);
		myAlertDialog.setPositiveButton(getString(R.string.cancel_ok), new OnClickListener() {
			public void onClick(View v) {
				myAlertDialog.dismiss();
				application.removeAddDataByIndex(myReturnList.get(sel).ProductID);
				// The ID is read before the row is removed, since the cache delete and the
				// broadcast both need it.
				String removeProductID = myReturnList.get(sel).ProductID;
				tempOrderCacheDataBase.deleteDataByProductId(removeProductID);
				myReturnList.remove(sel);
				adapter.notifyDataSetChanged();
				currentTotal = "0.00";
				delayTotal = "0.00";
				for (int i = 0; i < myReturnList.size(); i++) {
					if (!myReturnList.get(i).delayPay.trim().equals("1")) {
						currentTotal = Util.addBigDecimal(Util.round(currentTotal, 2), Util.round(myReturnList.get(i).total, 2));
						totalText.setText(currentTotal);
					} else {
						delayTotal = Util.addBigDecimal(Util.round(delayTotal, 2), Util.round(myReturnList.get(i).total, 2));
						mydelaytotal.setText(delayTotal);
					}
				}
				if (myReturnList.isEmpty()) {
					totalText.setText("0.00");
					mydelaytotal.setText("0.00");
				}
				Intent removeIntent = new Intent(RuleTableActivity.ACTION_RULE_UPDATE_order);
				removeIntent.putExtra("removeProductID", removeProductID);
				sendBroadcast(removeIntent);
			}
		});
		myAlertDialog.setNegativeButton(getString(R.string.cacel_cancel), new OnClickListener() {
			public void onClick(View v) {
				myAlertDialog.dismiss();
			}
		});
		return false;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		index = position;

		if (isCheckStock.equals("1")) {
			getstock(myReturnList.get(position).ProductID);
		} else {
			mdstockLoadOver = true;
		}

		if ("1".equals(myReturnList.get(index).isPresent)) {
			discount_text.setText(myReturnList.get(index).disCount);
			dis_container.setVisibility(View.VISIBLE);
		} else {
			discount_text.setText("");
			dis_container.setVisibility(View.GONE);
		}
		mod_pname.setText(myReturnList.get(index).name);
		mdcount.setText(myReturnList.get(index).quantity);
		// Anchored to the add_fromruler view at the bottom of the screen.
		modifypopwindow.showAtLocation((View) findViewById(R.id.add_fromruler), Gravity.BOTTOM, 0, 0);

		// Selecting the current quantity lets the user type over it directly.
		Selection.selectAll(mdcount.getText());

	}

	/**
	 * Marks the stock as loading and shows the spinner. It then sends the query with a what 1
	 * message, so the reply reaches requsetHandler.
	 */
	private void getstock(String productID) {
		mdstockLoadOver = false;
		mdstockLoading.startAnimation(AnimationUtils.loadAnimation(this.getApplicationContext(), R.drawable.rotate));
		mdstockLoading.setVisibility(View.VISIBLE);

		getCurrentProductQuantity = new GetCurrentProductQuantity();
		getCurrentProductQuantity.setMsg(application.getMe().uid, productID);

		RequestManager.sendRequest(this.getApplicationContext(), getCurrentProductQuantity, requsetHandler.obtainMessage(1));
	}

	public void cleanData() {
	}

	/**
	 * Back goes through cancelOrder's confirmation. Returning true for every key means no key
	 * press reaches the default Activity handling.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			cancelOrder();
			break;

		default:
			break;
		}
		return true;
	}

}
