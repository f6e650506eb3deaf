/*
 * Lets the user review a list of items being returned for one customer, change each item's
 * quantity, delete items, and submit the whole list as one unsubscribe request. The list is the
 * shared myReturnList, which is read and changed on the UI thread and also summed on background
 * threads that lock it. Totals are kept as decimal strings. Submission runs from the ok button to
 * the remark popup, then prepareOrder and inputJson, then RequestManager, and the reply comes back
 * to requestHandler as message 1. The temporary order cache is cleared after a successful submit,
 * or when the user confirms leaving a list that still has items.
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
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.lanrilix.android.businessexpert.R;
import com.lanrilix.android.businessexpert.entity.MyOrderList;
import com.lanrilix.android.businessexpert.entity.PoiInfo;
import com.lanrilix.android.businessexpert.entity.Team;
import com.lanrilix.android.businessexpert.ui.AlertDialog;
import com.lanrilix.android.businessexpert.ui.OrderListAdapter;
import com.lanrilix.android.businessexpert.util.LogX;
import com.lanrilix.android.businessexpert.util.Util;
import com.lanrilix.android.logic.database.TempOrderCacheDataBase;
import com.lanrilix.android.logic.http.HttpRequest;
import com.lanrilix.android.logic.http.RequestManager;
import com.lanrilix.android.logic.http.impl.SendUnsubscribeRequest;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TuiDingActivity extends BaseActivity implements View.OnClickListener,
		AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener, OrderListInterface {
	private MyApplication application;
	/**
	 * Assigned only when the add button is pressed and the parent casts to this type; if the cast
	 * fails, the exception is swallowed and nothing happens.
	 */
	private TuiOrderAssemblyLineActivity tui_nextCallBack;// 回调接口，用于返回到下单界面

	private Button ok;//提交按钮
	private PoiInfo customer;//顾客
	private TextView totalText;//未延迟支付的总金额
	private TextView mydelaytotal;//延迟支付的金额
	private TempOrderCacheDataBase tempOrderCacheDataBase;//临时订单缓存数据库

	private Handler requestHandler;
	private SendUnsubscribeRequest sendUnsubscribeRequest;
	private String sumString;//提交所有订单的json字符串
	private MyReceiver receiver;
	/**
	 * A broadcast of this action makes MyReceiver recompute the total off the UI thread and redraw
	 * the list.
	 */
	public static String ACTION_REFASH_ORDER = "com.TuiDingActivity.refashorder";// 广播类型,界面刷新

	private ListView orderListView;
	private OrderListAdapter adapter;// 订单
	/**
	 * Set by onItemClick and read by the ok_md branch of onClick, so a popup edit applies to the
	 * row tapped last.
	 */
	private int index = 0;// 第几个订单正在编辑
	private EditText mdcount;//修改的数量
	private TextView mod_pname;//修改订单界面的商品名
	private Button mdok;
	private Button mdcancel;
	private PopupWindow modifypopwindow;// 修改数量的PopupWindow
	private ImageView loading;
	private EditText remarkEditText;//订单备注
	/**
	 * Captured on every press of the remark confirm button, even when the text is over 50
	 * characters and the submit is refused.
	 */
	private String remark_text = "";// 备注文本

	/**
	 * Running sums are kept as strings so they can be passed to the BigDecimal helpers in Util;
	 * currentTotal covers items whose delayPay is not "1" and delayTotal covers the rest.
	 */
	private String currentTotal = "0.00";// 用于存储当前订单列表的
	private String delayTotal = "0.00";

	private PopupWindow remarkPopupWindow;// 订单备注

	/**
	 * Blocks double submission: it is set true before the request is sent and set back to false
	 * only on the repeat-order and network-error replies, while a successful reply finishes the
	 * activity.
	 */
	private boolean orderComitting = false;// 订单正在提交

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tuiding);
		//初始化数据，获取顾客信息
		application = (MyApplication) getApplication();

		ok = (Button) findViewById(R.id.ok_btn);
		ok.setOnClickListener(this);

		// The customer's sid keys the cache and goes into every request and every JSON row, so
		// this extra has to be present.
		customer = (PoiInfo) getIntent().getSerializableExtra("customer");
		totalText = (TextView) findViewById(R.id.mytotal);
		mydelaytotal = (TextView) findViewById(R.id.mydelaytotal);
		//http请求返回信息处理
		requestHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				Bundle data = msg.getData();
				int httpCode = data.getInt("httpCode");
				switch (msg.what) {
				case 1:
					if (httpCode == 200) {
						// A result of 0 means the return was accepted, and 1 means the server
						// treated it as a repeat.
						int pointCode = sendUnsubscribeRequest.getResultCode();// 后台代码标识
						switch (pointCode) {
						case 0:// 提交请求成功
							// Removes the submitted items from the temporary cache before the
							// activity closes.
							tempOrderCacheDataBase.removeAllData();
							Toast.makeText(TuiDingActivity.this,
									getString(R.string.tuiding_ok),
									Toast.LENGTH_SHORT).show();
							// RESULT_OK tells the caller that the return went through.
							TuiDingActivity.this.setResult(RESULT_OK);
							TuiDingActivity.this.finish();
							break;
						case 1:// 重复订单
							orderComitting = false;
							Toast.makeText(TuiDingActivity.this,
									getString(R.string.tuiding_repeat),
									Toast.LENGTH_SHORT).show();
							break;
						}
					} else if (httpCode == 500) {
						orderComitting = false;
						showToastMessages(getString(R.string.network_error500));
					} else if (httpCode == 80002) {
						orderComitting = false;
						showToastMessages(getString(R.string.network_error));
					}
					break;
				}
			}
		};
		loading = (ImageView) findViewById(R.id.loading_ani);
		loading.setVisibility(View.GONE);
		//初始化list
		orderListView = (ListView) findViewById(R.id.myorder_list);
		// The adapter gets the same list object that this activity edits, so calling
		// notifyDataSetChanged after each change is enough to redraw it.
		adapter = new OrderListAdapter(getApplicationContext(), myReturnList,
				true);
		orderListView.setAdapter(adapter);
		orderListView.setOnItemClickListener(this);
		orderListView.setOnItemLongClickListener(this);
		// 备注窗口
		initRemarkPopWindow();
		// 修改数量
		showModifyCountPopWindow();
		receiver = new MyReceiver();
		// Registered here and unregistered in onDestroy.
		registerReceiver(receiver, new IntentFilter(ACTION_REFASH_ORDER));
		//初始化临时数据库，并在开启一条线程
		tempOrderCacheDataBase = TempOrderCacheDataBase.getInstance(
				getApplicationContext(), application.getMe().uid + "",
				customer.sid + "", HttpRequest.resUrl + "");
		// Computes the first total off the UI thread under the list lock and posts it back. This
		// sum adds every item, each rounded to two places, without splitting out delayPay items.
		// Any exception leaves whatever partial sum was reached.
		new Thread(new Runnable() {
			@Override
			public void run() {
				currentTotal = "0.00";
				if (myReturnList != null && myReturnList.size() > 0) {
					synchronized (myReturnList) {

						try {
							for (int i = 0; i < myReturnList.size(); i++) {
								currentTotal = Util.addBigDecimal(Util.round(
										currentTotal, 2), Util.round(
										myReturnList.get(i).total, 2));
							}
						} catch (Exception e) {
						}
					}
				}
				runOnUiThread(new Runnable() {

					@Override
					public void run() {
						totalText.setText(currentTotal);

					}
				});
			}
		}).start();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Asks the hosting parent to move to step 2; if the activity has no parent, the press does
		// nothing.
		case R.id.add_fromruler:
			if (getParent() != null) {
				try {
					tui_nextCallBack = (TuiOrderAssemblyLineActivity) getParent();
					tui_nextCallBack.next(2, true);
				} catch (Exception e) {
				}
			}
			break;
		case R.id.ok_btn:
			// While a submission is in flight, pressing again only repeats the committing toast.
			if (orderComitting) {
				Toast.makeText(this, R.string.cmt, Toast.LENGTH_SHORT).show();
			} else {
				// Each attempt gets a new request object, so the handler reads the result code of
				// the latest one.
				sendUnsubscribeRequest = new SendUnsubscribeRequest();
				if (myReturnList != null && myReturnList.size() > 0) {
					remarkPopupWindow.showAsDropDown(v);
				} else {
					Toast.makeText(this, getString(R.string.emptyorder),
							Toast.LENGTH_SHORT).show();
				}
			}
			break;
			//订单备注提交按钮
		case R.id.md_rmkBtn:
			remark_text = remarkEditText.getEditableText().toString().trim();
			// The limit is 50 characters after trimming; for example, 51 characters shows the
			// too-long toast and leaves the popup open.
			if (remarkEditText.getEditableText().toString().trim().length() > 50) {
				Toast.makeText(this, R.string.remark_toollong,
						Toast.LENGTH_SHORT).show();
			} else {
				orderComitting = true;
				Toast.makeText(this, R.string.cmt, Toast.LENGTH_SHORT).show();
				prepareOrder();
			}
			break;
		case R.id.cancel_md:
			//取消修改订单商品数量
			if (modifypopwindow != null && modifypopwindow.isShowing()) {
				modifypopwindow.dismiss();
			}
			break;
		case R.id.ok_md:
			//修改订单商品数量后的确定按钮
			if (mdcount.getEditableText().toString().trim().equals("")) {
				showToastMessages(getString(R.string.inputcount));
				mdcount.startAnimation(AnimationUtils.loadAnimation(
						getApplicationContext(), R.drawable.shake));
			} else if (mdcount.getEditableText().toString().length() > 10) {
				showToastMessages(getString(R.string.count_big));
				mdcount.startAnimation(AnimationUtils.loadAnimation(
						getApplicationContext(), R.drawable.shake));
			} else {
				long qCoutnx = Long.valueOf(mdcount.getEditableText()
						.toString().trim());
				// For example, entering 0 passes both length checks and is rejected here.
				if (qCoutnx <= 0) {
					showToastMessages(getString(R.string.inputcount));
					mdcount.startAnimation(AnimationUtils.loadAnimation(
							getApplicationContext(), R.drawable.shake));
					return;
				}
				// 保留费用的精度
				synchronized (myReturnList) {
					float qPricex = Float.valueOf(myReturnList.get(index).price);
					// Returned quantities produce a negative line total: 3 at a price of 2.5 gives
					// -7.5. The product string is checked first and rejected if it is 11 or more
					// characters long, such as -1000000000.
					if (Util.multiplyBigDecimal(Long.toString(-qCoutnx),
							Float.toString(qPricex)).length() >= 11) {
						showToastMessages(getString(R.string.totalmoney_big));
						return;
					}
					myReturnList.get(index).total = Util
							.getStringFromBigNumber(-qCoutnx * qPricex);
					
					// The quantity is stored positive, exactly as typed; only the total carries
					// the minus sign.
					myReturnList.get(index).quantity = mdcount
							.getEditableText().toString().trim();
					currentTotal = "0.00";
					delayTotal = "0.00";
					// Both totals are rebuilt from zero. Items with delayPay "1" go into the
					// delayed total and all others into the main total, each rounded to two places
					// before adding. A label is updated only when at least one item falls in its
					// group.
					for (int i = 0; i < myReturnList.size(); i++) {
						if (!myReturnList.get(i).delayPay.trim().equals("1")) {
							currentTotal = Util.addBigDecimal(Util.round(
									currentTotal, 2), Util.round(
									myReturnList.get(i).total, 2));
							totalText.setText(currentTotal);
						} else {
							delayTotal = Util.addBigDecimal(Util.round(
									delayTotal, 2), Util.round(
									myReturnList.get(i).total, 2));
							mydelaytotal.setText(delayTotal);
						}
					}
					adapter.notifyDataSetChanged();
					// 隐藏popwindow
					if (modifypopwindow != null && modifypopwindow.isShowing()) {
						modifypopwindow.dismiss();
						mdcount.setText("");
					}
				}
			}
			break;
		}

	}
//初始化订单备注
	private void initRemarkPopWindow() {
		// Builds the remark popup once in onCreate; its confirm button is handled by this
		// activity's onClick through md_rmkBtn.
		LayoutInflater mLayoutInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View mView = mLayoutInflater.inflate(R.layout.remarkorder_pop, null);
		/** 设置popwindow */
		remarkPopupWindow = new PopupWindow(mView, LayoutParams.FILL_PARENT,
				LayoutParams.FILL_PARENT);
		remarkPopupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		remarkPopupWindow.setBackgroundDrawable(new BitmapDrawable());
		remarkPopupWindow.setAnimationStyle(R.anim.popwind_anim);
		remarkPopupWindow.setFocusable(true);
		remarkPopupWindow.setOutsideTouchable(true);
		remarkPopupWindow.update();
		mView.findViewById(R.id.cancel).setOnClickListener(this);
		((Button) mView.findViewById(R.id.md_rmkBtn)).setText(R.string.cancel_ok);
		mView.findViewById(R.id.md_rmkBtn).setOnClickListener(this);
		remarkEditText = (EditText) mView.findViewById(R.id.remark_content);
		// This listener replaces the one set above on the same view, so cancel only dismisses the
		// popup.
		mView.findViewById(R.id.cancel).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						remarkPopupWindow.dismiss();
					}
				});
	}

	/**
	 * 生成订单json并提交退订请求
	 */
	private void prepareOrder() {
		// inputJson has to run first because it fills sumString, which is sent as the order body.
		inputJson();
		// Only the stored strings are reset here; the on-screen labels keep their values.
		currentTotal = "0.00";
		delayTotal = "0.00";
		Team team = application.getMessageService().getChatManager()
				.getMyTeam();
		// 没有团队时teamid=0
		if (team != null) {
			sendUnsubscribeRequest.setUnsubscribeMSG(application.getMe().uid,
					customer.sid, team.uid, "0", sumString, remark_text);
		} else {
			sendUnsubscribeRequest.setUnsubscribeMSG(application.getMe().uid,
					customer.sid, "0", "0", sumString, remark_text);
		}
		// The reply goes to requestHandler as what 1, which is the only case that handler acts on.
		RequestManager.sendRequest(getApplicationContext(),
				sendUnsubscribeRequest, requestHandler
						.obtainMessage(1));
		if (remarkPopupWindow != null && remarkPopupWindow.isShowing()) {
			remarkPopupWindow.dismiss();
		}
	}

	/**
	 * 生成订单json
	 */
	private void inputJson() {
		// With an empty list nothing is built, and sumString keeps its previous value.
		if (myReturnList == null || myReturnList.size() <= 0) {
		} else {
			synchronized (myReturnList) {
				JSONArray array = new JSONArray();
				for (int i = 0; i < myReturnList.size(); i++) {
					MyOrderList temp = myReturnList.get(i);
					try {
						JSONObject childOrder = new JSONObject();
						// 商品id
						childOrder.put("ProductID", temp.ProductID);
						// 应收
						childOrder.put("SaleRoom", "0");
						// The item total is sent as the return amount, while the sale fields and
						// IsCredit are fixed at "0".
						childOrder.put("ReturnSaleRoom", temp.total);
						// 单价
						childOrder.put("SalePrice", temp.price);
						// 数量
						childOrder.put("ReturnCount", temp.quantity);

						childOrder.put("SaleCount", "0");
						childOrder.put("ProductBarcode", temp.barCode);
						childOrder.put("IsCredit", "0");
						Team team = application.getMessageService()
								.getChatManager().getMyTeam();
						if (team != null) {
							childOrder.put("TeamID", team.uid);
						} else {
							childOrder.put("TeamID", "0");
						}
						// 顾客服务器端生产的唯一号sid
						childOrder.put("ShopID", customer.sid);
						// 营业员编号
						childOrder.put("UseerId", application.getMe().uid);
						// A row whose fields throw JSONException is only logged.
						array.put(i, childOrder);

					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				sumString = array.toString();

			}
		}
	}

	/**
	 * 展示修改销量的对话框
	 */
	private void showModifyCountPopWindow() {
		// Builds the quantity editor once in onCreate; the stock, discount and loading parts of
		// the shared layout are hidden, leaving only the count field and product name.
		View menuView = ((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE))
				.inflate(R.layout.mod_count, null);
		/** 设置popwindow */
		modifypopwindow = new PopupWindow(menuView, LayoutParams.FILL_PARENT,
				LayoutParams.FILL_PARENT);
		// Keeps the soft keyboard visible and resizes the popup around it.
		modifypopwindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE
				| WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		modifypopwindow.setBackgroundDrawable(new BitmapDrawable());
		modifypopwindow.setAnimationStyle(R.anim.popwind_anim);
		modifypopwindow.setOutsideTouchable(true);
		modifypopwindow.setFocusable(true);
		mdcount = ( EditText) menuView.findViewById(R.id.i_count);
		mdok = (Button) menuView.findViewById(R.id.ok_md);
		mdcancel = (Button) menuView.findViewById(R.id.cancel_md);
		mod_pname=(TextView) menuView.findViewById(R.id.mod_pname);
		mdok.setOnClickListener(this);
		mdcancel.setOnClickListener(this);
		menuView.findViewById(R.id.stock_container).setVisibility(View.GONE);
		menuView.findViewById(R.id.loading_ani).setVisibility(View.GONE);
		menuView.findViewById(R.id.dis_container).setVisibility(View.GONE);
	}

	/**
	 * 点击item弹出修改数量的窗口
	 */
	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
		// Preloads the tapped row's quantity and name, and selects all the text so that typing
		// replaces it. The popup is anchored at the bottom, using the add_fromruler view as its
		// parent view.
		if (orderListView == arg0) {
			index = arg2;
			mdcount.setText(myReturnList.get(arg2).quantity);
			mod_pname.setText( myReturnList.get(arg2).name);
			Selection.selectAll( mdcount.getText());
			modifypopwindow.showAtLocation((View) findViewById(R.id.add_fromruler),
					Gravity.BOTTOM, 0, 0);
		}
	}

	/**
	 * listView长按删除item
	 */
	@Override
	public boolean onItemLongClick(AdapterView<?> arg0, View arg1, int arg2,
			long arg3) {
		final int sel = arg2;
		final AlertDialog myAlertDialog = new AlertDialog(this);
		myAlertDialog.setMessage(R.string.cancelorder);
		myAlertDialog.setPositiveButton(getString(R.string.cancel_ok),
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						myAlertDialog.dismiss();
						// Removes the product from the application's added data, then from the
						// temporary cache, then from the list, using the id read before the row is
						// removed.
						application.removeAddDataByIndex(myReturnList.get(sel).ProductID);
						// /主动删除
						String removeProductID = myReturnList.get(sel).ProductID;
						tempOrderCacheDataBase.deleteDataByProductId(removeProductID);
						myReturnList.remove(sel);
						adapter.notifyDataSetChanged();
						currentTotal = "0.00";
						delayTotal = "0.00";
						for (int i = 0; i < myReturnList.size(); i++) {
							
							if (!myReturnList.get(i).delayPay.trim().equals("1")) {
								currentTotal = Util.addBigDecimal(Util.round(
										currentTotal, 2), Util.round(
										myReturnList.get(i).total, 2));
								totalText.setText(currentTotal);
							} else {
								delayTotal = Util.addBigDecimal(Util.round(
										delayTotal, 2), Util.round(
										myReturnList.get(i).total, 2));
								mydelaytotal.setText(delayTotal);
							}
						}
						// The loop above updates a label only for a group that still has items, so
						// an empty list resets both labels here.
						if (myReturnList.isEmpty()) {
							totalText.setText("0.00");
							mydelaytotal.setText("0.00");
						}
						// Tells receivers of RuleTableActivity's update action which product id
						// was dropped.
						Intent removeIntent = new Intent(
								RuleTableActivity.ACTION_RULE_UPDATE_order);
						removeIntent.putExtra("removeProductID",
								removeProductID);
						sendBroadcast(removeIntent);
					}
				});
		myAlertDialog.setNegativeButton(getString(R.string.cacel_cancel),
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						myAlertDialog.dismiss();
					}
				});
		// Returning false leaves the long press unconsumed.
		return false;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			
			cancelOrder();
			break;

		default:
			break;
		}
		// Every key is reported as handled, so only back has an effect here and the default back
		// handling never runs.
		return true;
	}
	/**
	 * When items are present, a confirm dialog is used, and confirming clears the temporary cache,
	 * the application's added data and the list. It then finishes the parent if there is one,
	 * otherwise this activity. An empty list is cleared and closed without asking and without
	 * touching the temporary cache.
	 */
	private void cancelOrder(){
		if (getParent() != null) {
			if (myReturnList != null && myReturnList.size() > 0) {
				final AlertDialog myAlertDialog = new AlertDialog(
						this);
				myAlertDialog.setMessage(R.string.order_notempty);
				myAlertDialog.setPositiveButton(
						getString(R.string.confirm),
						new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								myAlertDialog.dismiss();
								tempOrderCacheDataBase.removeAllData();
								try {
									application.getAddData()
											.clear();
									synchronized (myReturnList) {
										myReturnList.clear();
									}
									getParent().finish();
								} catch (Exception e) {
								}
							}
						});
				myAlertDialog.setNegativeButton(
						getString(R.string.cancel),
						new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								myAlertDialog.dismiss();
							}
						});
			} else {
				try {
					synchronized (myReturnList) {
						myReturnList.clear();
					}
					application.getAddData()
							.clear();
					getParent().finish();
				} catch (Exception e) {
				}
			}
		} else {
			if (myReturnList != null && myReturnList.size() > 0) {
				final AlertDialog myAlertDialog = new AlertDialog(
						this);
				myAlertDialog.setMessage(R.string.order_notempty);
				myAlertDialog.setPositiveButton(getString(R.string.confirm),
						new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								myAlertDialog.dismiss();
								tempOrderCacheDataBase.removeAllData();
								try {
									synchronized (myReturnList) {
										myReturnList.clear();
									}
									application.getAddData()
											.clear();
									finish();
								} catch (Exception e) {
								}
							}

						});
				myAlertDialog.setNegativeButton(
						getString(R.string.cancel),
						new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								myAlertDialog.dismiss();
							}
						});
			} else {
				try {
					synchronized (myReturnList) {
						myReturnList.clear();
					}
					application
							.getAddData().clear();
					finish();
				} catch (Exception e) {
				}
			}
		}
	}

	@Override
	protected void onDestroy() {
		// Pairs with the registerReceiver call in onCreate.
		unregisterReceiver(this.receiver);
		super.onDestroy();
	}

	public class MyReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			// Unlike the edit and delete paths, this sum adds every item's total without
			// separating delayPay items, and it rounds only the running sum, not each item. The
			// loading spinner stays visible until the result is posted back.
			if (ACTION_REFASH_ORDER.equals(intent.getAction())) {
				LogX.e("myReturnList总计", myReturnList.size()+"");
				currentTotal = "0.00";
				loading.startAnimation(AnimationUtils.loadAnimation(
						getApplicationContext(), R.drawable.rotate));
				loading.setVisibility(View.VISIBLE);
				new Thread(new Runnable() {
					@Override
					public void run() {
						synchronized (myReturnList) {
							try {
								for (int i = 0; i < myReturnList.size(); i++) {
									currentTotal = Util.addBigDecimal(Util
											.round(currentTotal, 2),
											myReturnList.get(i).total);
								}
							} catch (Exception e) {
							}
						}

						runOnUiThread(new Runnable() {

							@Override
							public void run() {
								adapter.notifyDataSetChanged();
								totalText.setText(currentTotal);
								loading.clearAnimation();
								loading.setVisibility(View.GONE);
							}
						});
					}
				}).start();
			}
		}
	}

}
