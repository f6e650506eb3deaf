/*
 * Completes an offline order. It copies the lines cached in myReturnList, sums their totals and
 * lets the user choose immediate or delayed pay. The user can enter a discount or a final amount
 * and a remark. Submitting writes one RuleTableInfo row per line to OfflineOrder_DataBase and one
 * summary row to OfflineOrder_list_DataBase on a background thread. The thread then posts to
 * requsetHandler, which clears the cached order and advances the hosting
 * OfflineOrderAssemblyLineActivity. Both amount editors share one TextWatcher, so typing a
 * discount rewrites the final amount.
 */
package com.lanrilix.android.businessexpert.activity.offline;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.lanrilix.android.businessexpert.R;
import com.lanrilix.android.businessexpert.activity.BaseActivity;
import com.lanrilix.android.businessexpert.activity.MyApplication;
import com.lanrilix.android.businessexpert.activity.OrderListInterface;
import com.lanrilix.android.businessexpert.entity.MyOrderList;
import com.lanrilix.android.businessexpert.entity.PoiInfo;
import com.lanrilix.android.businessexpert.entity.RuleTableInfo;
import com.lanrilix.android.businessexpert.ui.AlertDialog;
import com.lanrilix.android.businessexpert.util.LogX;
import com.lanrilix.android.businessexpert.util.SharedPrefUtil;
import com.lanrilix.android.businessexpert.util.Util;
import com.lanrilix.android.logic.database.OrderCacheDataBase;
import com.lanrilix.android.logic.database.TempOrderCacheDataBase;
import com.lanrilix.android.logic.http.RequestManager;
import com.lanrilix.android.logic.http.impl.GetOrderByOrderMemberRequest;
import com.lanrilix.android.logic.http.impl.SendCustomOrderRequest;

import java.util.ArrayList;
import java.util.List;

/**
 * 订单详情页面
 */
public class OfflineOrderStatusManagerActivity extends BaseActivity implements
		OrderListInterface, View.OnClickListener, RadioGroup.OnCheckedChangeListener,
		TextWatcher {

	/** the remark editor */
	private EditText remark_editor;

	/**
	 * This is a copy of myReturnList taken in onCreate. It is also the lock for the loops that
	 * read it and for the delayPay stamping.
	 */
	private List<MyOrderList> myLists;

	private MyApplication application;
	private PoiInfo customer;

	/** the reference of OrderCacheDataBase */
	private OrderCacheDataBase orderCacheDataBase;
	/** the reference of TempOrderCacheDataBase */
	private TempOrderCacheDataBase tempOrderCacheDataBase;
	private OfflineOrder_DataBase offlineOrder_DataBase;
	private OfflineOrder_list_DataBase offlineOrder_list_DataBase;
	/**
	 * It is generated once in onCreate from Util.getStringDate4, added to myOrderNumber, and
	 * written into every saved line row and into the summary row.
	 */
	private String orderNumber;

	private RadioGroup gRadioGroup;
	private EditText discount_text;
	private EditText realtotal_text;

	private LinearLayout exp_container;

	private Button expandButton;
	private GetOrderByOrderMemberRequest getOrderByOrderMemberRequest;
	private SendCustomOrderRequest sendCustomOrderRequest;

	private TextView totalText;

	private ImageView loading;

	/** flag of the delayPay */
	private String delayPayString = "0";
	private String returnOrderMember;
	private String isCheckStock = "0";
	private String sumString;

	private OfflineOrderAssemblyLineActivity nextCallBack;
	/**
	 * prepareOrder sets this to true, and the next-button branch checks it first, so tapping again
	 * during a save only shows a toast.
	 */
	private boolean orderCommitting = false;

	/**
	 * The amount charged, as text. It follows realtotal_text and falls back to currentTotal when
	 * that editor is empty.
	 */
	private String disCountTotal;
	/**
	 * The discount as a fraction of one, where "1" means no discount. A valid entry of 8.5 becomes
	 * 0.85, but an out-of-range entry leaves the raw text here until a valid one replaces it.
	 */
	private String p_discount = null;
	/**
	 * The sum of all line totals, computed once in onCreate. Every discount is applied to this
	 * value.
	 */
	private String currentTotal = "0.00";

	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_orderstatus);
		application = (MyApplication) this.getApplication();// 获取全局变量
		
		// The customer must arrive as the serializable extra "customer". Its sid keys the
		// temporary cache, and its name, remarkPhone and address are copied into the saved rows.
		customer = (PoiInfo) this.getIntent().getSerializableExtra("customer");

		initView();
		orderCacheDataBase = OrderCacheDataBase.getInstance(
				getApplicationContext(),
				new StringBuilder().append(application.getMe().uid).toString(),
				new StringBuilder().append(application.getMe().resUrl)
						.toString());
		tempOrderCacheDataBase = TempOrderCacheDataBase.getInstance(
				getApplicationContext(),
				new StringBuilder().append(application.getMe().uid).toString(),
				new StringBuilder().append(customer.sid).toString(),
				new StringBuilder().append(application.getMe().resUrl)
						.toString());
		offlineOrder_DataBase = OfflineOrder_DataBase.getInstance(
				getApplicationContext(), application.getMe().uid,application.getMe().resUrl);
		offlineOrder_list_DataBase = OfflineOrder_list_DataBase.getInstance(
				getApplicationContext(), application.getMe().uid,application.getMe().resUrl);

		orderNumber = Util.getStringDate4();
		myOrderNumber.add(orderNumber);
		myLists = new ArrayList<MyOrderList>();
		try {
			// The lines are copied, not shared, so clearing myLists later leaves myReturnList
			// alone. Any exception, including one from a null list, leaves myLists empty.
			synchronized (myReturnList) {
				if (myReturnList != null && myReturnList.size() > 0) {
					synchronized (myLists) {
						myLists.addAll(myReturnList);
					}
				}
			}
		} catch (Exception e) {
		}
		// total
		currentTotal = "0.00";
		// Each step rounds the running sum to two places and adds the next line's total. Totals of
		// 12.50 and 7.25 give 19.75.
		try {
			synchronized (myLists) {
				for (int i = 0; i < myLists.size(); i++) {
					currentTotal = Util.addBigDecimal(
							Util.round(currentTotal, 2), myLists.get(i).total);
				}
			}
		} catch (Exception e) {
		}
		totalText.setText(currentTotal + getString(R.string.yuan));

		yingshou.clear();
		yingshou.add(currentTotal);

		isCheckStock = SharedPrefUtil.checkStock(getApplicationContext());
		LogX.e("stock--------->", isCheckStock);

		// Setting this text fires afterTextChanged on the final-amount branch. That branch sets
		// p_discount to "1" and disCountTotal to currentTotal, so both hold values even if the
		// user edits nothing.
		realtotal_text.setText(currentTotal);
	}

	/**
	 * initialization the view
	 */
	public void initView() {
		remark_editor = (EditText) findViewById(R.id.remark_content);// 备注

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

		loading = (ImageView) this.findViewById(R.id.loading_ani);

		loading.setVisibility(View.GONE);
	}

	/**
	 * The message handed to RequestManager carries what 2, which requsetHandler treats as the
	 * failure case.
	 */
	private void sendDataRequest(String orderNumber) {
		getOrderByOrderMemberRequest = new GetOrderByOrderMemberRequest(
				application.getMe().uid,orderNumber);
		RequestManager.sendRequest(getApplicationContext(),
				getOrderByOrderMemberRequest, requsetHandler.obtainMessage(2));
	}

	/**
	 * The remark, discount and final-amount editors are disabled before the save, so their values
	 * cannot be edited while the rows are built.
	 */
	private void prepareOrder() {
		loading.setVisibility(View.VISIBLE);
		// rotate animation
		loading.startAnimation(AnimationUtils.loadAnimation(
				getApplicationContext(), R.anim.rotate));
		remark_editor.setEnabled(false);
		discount_text.setEnabled(false);
		realtotal_text.setEnabled(false);

		orderCommitting = true;
		if (myLists != null) {
			try {
				synchronized (myLists) {
					// Every line gets the same delayPay flag from the radio choice.
					// fill_offline_order_dataBase later copies it into each row's isCredit.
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

		// 把替不同的数据加入到全局变量中去
		myRealToTal.clear();
		// myRealToTal is rebuilt as exactly two entries, the final amount first and then the
		// discount fraction. myOrderRemark is appended to, not cleared.
		myRealToTal.add(disCountTotal);
		myRealToTal.add(p_discount);

		myOrderRemark.add(remark_editor.getText().toString());

		// 此处开始存入离线订单数据库
		fill_offline_order_dataBase();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.stop: {// 取消订单
			cancelOrder();
			break;
		}
		case R.id.next: {// send the order to next step

			// Each check stops the submit with a toast, in this order: a save already running, no
			// lines, a trimmed remark over 50 characters, a discount outside 0.1 to 1, and a
			// discount with an empty final amount.
			if (orderCommitting) {
				showToastMessages(getString(R.string.cmt));
				return;
			}
			if (myLists == null || myLists.size() <= 0) {
				showToastMessages(getString(R.string.emptyorder));
				return;
			}
			if (remark_editor.getEditableText().toString().trim().length() > 50) {
				showToastMessages(getString(R.string.remark_toollong));
				return;
			}
			String pdiscount = discount_text.getEditableText().toString();
			if (!TextUtils.isEmpty(pdiscount)
					&& (Float.valueOf(p_discount) < 0.1 || Float.valueOf(p_discount) > 1)) {
				discount_text.startAnimation(AnimationUtils.loadAnimation(
						getApplicationContext(), R.drawable.shake));
				showToastMessages(getString(R.string.discount_val));
				return;
			}
			
			if (!TextUtils.isEmpty(pdiscount)
					&& TextUtils.isEmpty(realtotal_text.getEditableText()
							.toString().trim())) {
				realtotal_text.setAnimation(AnimationUtils.loadAnimation(
						getApplicationContext(), R.drawable.shake));
				showToastMessages(getString(R.string.errkon));
				return;
			}
			// An empty final amount means no discount, so p_discount becomes "1" and the full
			// total is charged.
			if (!TextUtils.isEmpty(realtotal_text.getEditableText().toString())) {
				disCountTotal = realtotal_text.getEditableText().toString();
			} else {
				p_discount = "1";
				disCountTotal = currentTotal;
			}
			prepareOrder();
			break;
		}

		case R.id.expand: {
			// Shows or hides the extra-options container and swaps the arrow background to match.
			if (exp_container.isShown()) {
				exp_container.setVisibility(View.GONE);
				expandButton.setBackgroundResource(R.drawable.order_down_selector);
			} else {
				exp_container.setVisibility(View.VISIBLE);
				expandButton.setBackgroundResource(R.drawable.order_up_selector);
			}
		}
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
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {

	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {

	}

	/**
	 * Both editors use this watcher, so the changed editable is compared with each editor's
	 * editable to find out which one fired.
	 */
	@Override
	public void afterTextChanged(Editable s) {
		if (s != null) {
			if (s.equals(discount_text.getEditableText())) {
				p_discount = discount_text.getEditableText().toString();
				zhekou.clear();
				zhekou.add(p_discount);
				if (!TextUtils.isEmpty(p_discount)) {
					float tempval = 0;
					try {
						tempval = Float.valueOf(p_discount);
					} catch (Exception e) {
					}
					// Discounts are typed on a 1 to 10 scale. For example, 8.5 becomes 0.85, and a
					// 200.00 total becomes 170.00. Out-of-range or unparsable text, which is read
					// as 0, shakes the field and returns without touching the final amount.
					if (tempval >= 1 && tempval <= 10) {
						String myDiscount = Util.divideBigDecimal(
								Util.round(p_discount, 1), "10");
						disCountTotal = Util.multiplyBigDecimal(
								Util.round(currentTotal, 2), myDiscount);
						p_discount = myDiscount;
					} else {
						discount_text.startAnimation(AnimationUtils
								.loadAnimation(getApplicationContext(),
										R.drawable.shake));
						showToastMessages(getString(R.string.discount_val));

						return;
					}
				} else {
					p_discount = "1";
					disCountTotal = currentTotal;
				}
				// Writing into realtotal_text re-enters this method on the other branch. That
				// branch copies the trimmed text back into disCountTotal and shishou.
				realtotal_text.setText(disCountTotal);

				// total
				shishou.clear();
				shishou.add(disCountTotal);
			} else if (s.equals(realtotal_text.getEditableText())) {
				// If no discount was ever typed, p_discount defaults to "1", and a hand-typed
				// final amount is taken as it is.
				if (p_discount == null) {
					p_discount = "1";
				}
				String realString = realtotal_text.getEditableText().toString();
				if (!TextUtils.isEmpty(realString)) {
					disCountTotal = realtotal_text.getEditableText().toString()
							.trim();
					shishou.clear();
					shishou.add(disCountTotal);
				} else {
					disCountTotal = currentTotal;
					shishou.clear();
					shishou.add(disCountTotal);
				}
			}
		}
	}

	// 从订单中提取出的数据存放在数据库中
	private void fill_offline_order_dataBase() {

		// dataList receives one row per order line for OfflineOrder_DataBase. dataList1 receives
		// the single summary row for OfflineOrder_list_DataBase.
		final List<RuleTableInfo> dataList = new ArrayList<RuleTableInfo>();
		final List<RuleTableInfo> dataList1 = new ArrayList<RuleTableInfo>();
		if(myLists!=null){
			try {
				synchronized (myLists) {
					for (int i = 0; i < myLists.size(); i++) {
						MyOrderList temp = myLists.get(i);
						RuleTableInfo info = new RuleTableInfo();
						info.ProductID = temp.ProductID;
						info.name = temp.name;
						info.saleRoom = temp.total;
						info.returnSaleRoom = "0";
						info.price = temp.price;
						info.saleCount = temp.quantity;
						info.isCredit = temp.delayPay;
						info.ProductBrand = temp.barCode;
						// A line discount that rounds to 0 is stored as "1". Any other value is
						// divided by ten, so 9 is stored as 0.9.
						if (Float.valueOf(Util.round(temp.disCount, 1)) == 0) {
							info.discount = "1";
						} else {
							info.discount = Util.divideBigDecimal(Util.round(
									temp.disCount, 1), "10");
						}
						info.discountType = temp.isPresent;
						info.teamID = "0";
						info.orderNumber = orderNumber;
						info.shopId = customer.sid;
						info.useerId = application.getMe().uid;
						info.ProductionCompany = customer.name;
						info.orderNumber = orderNumber;
						info.saleDate = Util.getStringDate3();
						dataList.add(info);
					}
				}

			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		RuleTableInfo ruleTableInfo = new RuleTableInfo();
		ruleTableInfo.ProductionCompany = customer.name;
		ruleTableInfo.orderNumber = orderNumber;
		// The summary row stores currentTotal as yingshou, disCountTotal as shishou and p_discount
		// as the discount. Every new order gets status "0".
		ruleTableInfo.yingshou = currentTotal;
		ruleTableInfo.shishou = disCountTotal;
		ruleTableInfo.discount = p_discount;
		ruleTableInfo.remark = remark_editor.getText().toString();
		ruleTableInfo.saleDate = Util.getStringDate3();
		ruleTableInfo.status = "0";
		
		// 保存附加数据
		ruleTableInfo.remarkPhone = customer.remarkPhone;
		ruleTableInfo.address = customer.address;
		dataList1.add(ruleTableInfo);
		// The inserts run off the main thread and report back through requsetHandler. It sends 1
		// when both inserts succeed and 2 when either one throws.
		new Thread(new Runnable() {

			@Override
			public void run() {
				try {
					offlineOrder_DataBase.insertData(dataList);
					offlineOrder_list_DataBase.insertData(dataList1);
					requsetHandler.sendEmptyMessage(1);
				} catch (Exception e) {
					e.printStackTrace();
					requsetHandler.sendEmptyMessage(2);
				}
			}
		}).start();
	}

	private Handler requsetHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			loading.setVisibility(View.GONE);
			loading.clearAnimation();
			switch (msg.what) {
			case 1:
				// On success the shared lines and the temporary cache are cleared. When a parent
				// activity exists, it is treated as OfflineOrderAssemblyLineActivity and moved on
				// with next(3, false).
				synchronized (myReturnList) {
					myReturnList.clear();
				}
				tempOrderCacheDataBase.removeAllData();
				Toast.makeText(getApplicationContext(), "订单提交成功",
						Toast.LENGTH_LONG).show();
				try {
					if (getParent() != null) {
						nextCallBack = (OfflineOrderAssemblyLineActivity) getParent();
						nextCallBack.next(3, false);
					}
				} catch (Exception e) {
				}
				break;
			case 2:
				com.lanrilix.android.businessexpert.ui.Toast
						.makeText(OfflineOrderStatusManagerActivity.this,
								"订单提交失败",
								com.lanrilix.android.businessexpert.ui.Toast.STYLE_ERROR)
						.show();
				break;
			}

		}
	};

	/**
	 * When a parent activity exists, the parent is finished, otherwise this activity is. If lines
	 * exist, an AlertDialog asks first, and confirming clears the temporary cache, myReturnList
	 * and the application's added data. With no lines the screen closes at once.
	 */
	private void cancelOrder() {
		if (getParent() != null) {
			if (myLists != null && myLists.size() > 0) {// 询问是否真的取消订单
				final AlertDialog myAlertDialog = new AlertDialog(this);
				myAlertDialog.setMessage(R.string.order_notempty);
				myAlertDialog.setPositiveButton(
						getString(R.string.confirm), new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								myAlertDialog.dismiss();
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

				myAlertDialog.setNegativeButton(
						getString(R.string.cancel), new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								myAlertDialog.dismiss();
							}
						});
			} else {// 直接关闭
				try {
					synchronized (myReturnList) {
						myReturnList.clear();
					}
					getParent().finish();
				} catch (Exception e) {
				}
			}
		} else {
			if (myLists != null && myLists.size() > 0) {// 询问是否真的取消订单
				final AlertDialog dialog = new AlertDialog(this);
				dialog.setMessage(R.string.order_notempty);
				dialog.setPositiveButton(getString(R.string.confirm),
						new View.OnClickListener() {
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
						new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								dialog.dismiss();
							}
						});
			} else {// 直接关闭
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
		// Returning true for every key code consumes all key presses, not only back. Back goes
		// through cancelOrder.
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			cancelOrder();
			break;
		}
		return true;
	}

	/**
	 * On a new thread, this clears the current list while holding its lock and then replaces
	 * myLists with an empty list.
	 */
	public void cleanData() {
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
