/*
 * Shows an editable offline order for one customer, built from items picked in a rule table, and
 * passes it on through a parent assembly-line activity. A background thread in initUperOrder turns
 * the application's added items for this customer into MyOrderList rows in myReturnList and sums
 * currentTotal. Tapping a row opens a popup where ok_md checks the new quantity and discount, then
 * recomputes that row and the totals. Long-pressing removes a row from the list, the application
 * data and the temp cache, then broadcasts the removal. Next writes the whole list to
 * TempOrderCacheDataBase before asking the parent to advance. Cancel and Back clear the order and
 * finish the screen or its parent.
 */
package com.lanrilix.android.businessexpert.activity.offline;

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
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lanrilix.android.businessexpert.R;
import com.lanrilix.android.businessexpert.activity.BaseActivity;
import com.lanrilix.android.businessexpert.activity.MyApplication;
import com.lanrilix.android.businessexpert.activity.OrderListInterface;
import com.lanrilix.android.businessexpert.activity.RuleTableActivity;
import com.lanrilix.android.businessexpert.entity.MyOrderList;
import com.lanrilix.android.businessexpert.entity.OrderSumItem;
import com.lanrilix.android.businessexpert.entity.PoiInfo;
import com.lanrilix.android.businessexpert.entity.RuleTableInfo;
import com.lanrilix.android.businessexpert.ui.AlertDialog;
import com.lanrilix.android.businessexpert.ui.OrderListAdapter;
import com.lanrilix.android.businessexpert.util.LogX;
import com.lanrilix.android.businessexpert.util.Util;
import com.lanrilix.android.logic.database.CompanyRule_DataBase;
import com.lanrilix.android.logic.database.TempOrderCacheDataBase;
import com.lanrilix.android.logic.http.RequestManager;
import com.lanrilix.android.logic.http.impl.GetCurrentProductQuantity;

import java.util.List;

/*
 * 从规则表中选择得到的order的容器
 */
public class OfflineInputDataFormRuleActivity extends BaseActivity implements OnClickListener,
		OnItemLongClickListener, OnItemClickListener, OrderListInterface{

	private ListView orderListView;
	private OrderListAdapter adapter;
	/**
	 * Action the receiver listens for; on it the list is redrawn and currentTotal is summed again
	 * over every row.
	 */
	public static String ACTION_REFASH_ORDER = "com.InputDataFormRuleActivity.refashorder";
	/**
	 * Money totals are kept as decimal strings and passed through Util's BigDecimal helpers rather
	 * than stored as floats.
	 */
	private String currentTotal = "0.00";
	/**
	 * Sum of rows whose delayPay is "1", kept apart from currentTotal when a quantity is edited or
	 * a row is removed.
	 */
	private String delayTotal = "0.00";
	private TextView totalText;
	private MyApplication application;
	private PoiInfo customer;
	private MyReceiver receiver;
	
	/**
	 * Keyed by user id, customer sid and resUrl, so each customer's pending order has its own
	 * cache.
	 */
	private TempOrderCacheDataBase tempOrderCacheDataBase;//临时order数据库
	
	private TextView mydelaytotal;
	
		
	//修改数量用
	private PopupWindow modifypopwindow;
	private EditText mdcount;
	private Button mdok;
	private Button mdcancel;
	/**
	 * Position of the row last tapped in onItemClick; ok_md edits the row at this position.
	 */
	private int index;
	private TextView mod_pname;
	private TextView productsCount2;
	private EditText discount_text;//折扣
	private RelativeLayout dis_container;
	private RelativeLayout stock_container;
	
	
	/**
	 * "1" turns on the stock row and stock lookup; onCreate sets "0", so no stock request is sent
	 * and the quantity is not compared with stock.
	 */
	private String isCheckStock = "0";

	
	private GetCurrentProductQuantity getCurrentProductQuantity;
	/**
	 * Stays false while a stock lookup is pending, which blocks ok_md; set true by the handler on
	 * any reply, or at once when stock is not checked.
	 */
	private boolean mdstockLoadOver = false;
	
	private CompanyRule_DataBase companyRuleBataBase;
	
	private OfflineOrderAssemblyLineActivity nextCallBack; 
	
	/**
	 * Guards Next against a second tap; reset only when handing off to the parent throws, so a
	 * failed hand-off can be retried.
	 */
	private boolean pressed = false;
	
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.offline_input_from_rule);
		initView();
		
		
		
		// Handles the stock reply for message 1. Every outcome sets mdstockLoadOver true, so ok_md
		// is unlocked even after an error. A result code other than 0, or HTTP 500 or 80002, shows
		// "--". Any other HTTP code leaves the stock text as it was.
		requsetHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				int httpCode = msg.getData().getInt("httpCode");
				switch (msg.what) {
				case 1:
					if (httpCode == 200) {
						
						int resultcode = getCurrentProductQuantity.getResultCode();
						if (resultcode == 0) {
							productsCount2.setText(getCurrentProductQuantity
									.getCurrentStock());
						} else {
							productsCount2.setText("--");
							Toast.makeText(getApplicationContext(),
									getString(R.string.stock_error),
									Toast.LENGTH_SHORT).show();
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
		
		// The popup must be built before stock_container is used below, because
		// showModifyCountPopWindow is where that field gets its view.
		initUperOrder();
		showModifyCountPopWindow();
		isCheckStock = "0";
		LogX.e("stock--------->", isCheckStock);
		if (isCheckStock.equals("1")) {
			stock_container.setVisibility(View.VISIBLE);
		} else {
			stock_container.setVisibility(View.GONE);
		}
		

	}

	/**
	 * The intent must carry a "customer" PoiInfo, because its sid keys the temp cache here and
	 * filters the added items in initUperOrder.
	 */
	private void initView() {
		
		totalText = (TextView) findViewById(R.id.mytotal);
		mydelaytotal = (TextView)findViewById(R.id.mydelaytotal);		
		application = (MyApplication) getApplication();
		customer = (PoiInfo) getIntent().getSerializableExtra("customer");
		
		orderListView = (ListView) findViewById(R.id.myorder_list);
		adapter = new OrderListAdapter(
				getApplicationContext(), myReturnList,false);
		orderListView.setAdapter(adapter);
		orderListView.setOnItemLongClickListener(OfflineInputDataFormRuleActivity.this);
		orderListView.setOnItemClickListener(this);
		
		receiver = new MyReceiver();
		// Registered here and unregistered in onDestroy, so both run once per activity instance.
		registerReceiver(receiver, new IntentFilter(ACTION_REFASH_ORDER));
		tempOrderCacheDataBase = TempOrderCacheDataBase.getInstance(getApplicationContext(),
				application.getMe().uid + "", customer.sid
						+ "", application.getMe().resUrl + "");
		
		companyRuleBataBase = 
			CompanyRule_DataBase.getInstance(getApplicationContext(), 
					application.getMe().uid+"", application.getMe().resUrl+"");
	}
	
	/**
	 * Works off the UI thread because it does one rule-database lookup per matching item. List
	 * changes are made under a lock on myReturnList. View updates go back through runOnUiThread.
	 */
	private void initUperOrder(){
		new Thread(new Runnable() {
			public void run() {
				try {
					List<OrderSumItem> addDataTemp = application.getAddData();
					// Only items whose shopId equals this customer's sid and that have a
					// rule-table row become order lines. Others are skipped without notice.
					if (addDataTemp != null && addDataTemp.size() > 0){
						for (int i=0;i<addDataTemp.size();i++){
							//如果有对应的customer
							if (addDataTemp.get(i).shopId.equals(customer.sid)){
								//规则表中获取信息
								RuleTableInfo curTableInfo = companyRuleBataBase.selectRuleByProductID(
										addDataTemp.get(i).productID);
								if (curTableInfo!=null){
									
									MyOrderList tempdata = new MyOrderList();
									
									tempdata.name = curTableInfo.name;
									tempdata.price = curTableInfo.price;
									tempdata.ProductID = curTableInfo.ProductID;
									tempdata.quantity = addDataTemp.get(i).count;
									// The stored discount is a fraction; times 10 and rounded to
									// one place gives the shown value, e.g. 0.85 becomes 8.5.
									tempdata.disCount = Util.round(Util
											.multiplyBigDecimal(addDataTemp.get(i).discount,"10"),1);
									tempdata.isPresent = addDataTemp.get(i).discountType;
									tempdata.barCode = curTableInfo.barCode;
									try {
										// discountType "0" charges quantity × price, "1" applies
										// the fractional discount, and "2" is a gift at 0.00.
										// Example: quantity 4, price 12.5, type "1", discount 0.85
										// gives 50 × 0.85 = 42.5. An empty type leaves total
										// unset.
										if(!TextUtils.isEmpty(addDataTemp.get(i).discountType)){
											if ("0".equals(addDataTemp.get(i).discountType)) {
												tempdata.total = Util.multiplyBigDecimal(
														tempdata.quantity,
														tempdata.price);
											} else if ("1".equals(addDataTemp.get(i).discountType)) {
												tempdata.total = Util.multiplyBigDecimal(Util.multiplyBigDecimal(
														tempdata.quantity,
														tempdata.price), 
														addDataTemp.get(i).discount);
											} else if ("2".equals(addDataTemp.get(i).discountType)) {
												tempdata.total = "0.00";
											}
										}
									} catch (Exception e) {
										// If a discounted product cannot be computed, the row
										// falls back to the undiscounted quantity × price.
										tempdata.total = Util.multiplyBigDecimal(
												tempdata.quantity,
												tempdata.price);
									}
								
									if(null != myReturnList){
										synchronized (myReturnList) {		
											myReturnList.add(tempdata);
										}
									}									
								}
							}
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				// Every row goes into currentTotal here, with delayPay ignored. Each term is
				// rounded to two places before adding.
				currentTotal = "0.00";
				if(null != myReturnList && myReturnList.size() > 0){
					synchronized (myReturnList) {
						try {
							for (int i = 0; i < myReturnList.size(); i++) {
								currentTotal = Util.addBigDecimal(Util.round(currentTotal,
										2), Util.round(myReturnList.get(i).total, 2));
							}
						} catch (Exception e) {
						}
					}
				}				
				runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						totalText.setText(currentTotal);
						adapter.notifyDataSetChanged();
					}
				});
			}
		}).start();
	}
	
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.stop:
			cancelOrder();
			break;

		case R.id.next:			
			// With an empty list, Next only shows a toast. Otherwise the cache is emptied and
			// refilled with the whole list, so it holds exactly the current lines before the
			// parent moves to step 2.
			if (myReturnList!=null && myReturnList.size() > 0){
				if(!pressed){
					pressed = true;
					if (myReturnList.size() > 0){						
						// 存入临时数据库
						tempOrderCacheDataBase.removeAllData();
						tempOrderCacheDataBase.insertData(myReturnList);						
					}
					try{
						if(getParent()!=null){
							// Only works when hosted inside OfflineOrderAssemblyLineActivity. A
							// different parent throws ClassCastException, which is caught.
							nextCallBack = (OfflineOrderAssemblyLineActivity)getParent();
							nextCallBack.next(2, false);
						}
					}catch (Exception e) {
						pressed = false;
					}
				}
			}else{
				showToastMessages(getString(R.string.emptyorder));
			}
			break;
			
		case R.id.add_fromruler:		
			try{
				if(getParent()!=null){
					nextCallBack = (OfflineOrderAssemblyLineActivity)getParent();
					// Sends the parent back to step 0, the rule table, to add more items.
					nextCallBack.next(0, true);
				}
			}catch(Exception e){
				
			}
			break;
			
		case R.id.cancel_md:
			if (modifypopwindow != null && modifypopwindow.isShowing()) {
				modifypopwindow.dismiss();
			}
			
			break;
		case R.id.ok_md:
			// Checks run in order (stock loaded, non-empty quantity, positive quantity, within
			// stock), and the first failure stops the save. Long.valueOf throws on text that is
			// not a whole number.
			if (!mdstockLoadOver) {
				Toast.makeText(getApplicationContext(),
						R.string.stock_loading, Toast.LENGTH_SHORT).show();
				break;
			}

			if (mdcount.getEditableText().toString().trim().equals("")) {

				mdcount.startAnimation(AnimationUtils.loadAnimation(
						getApplicationContext(), R.drawable.shake));
				break;
			}

			long qCoutn = Long.valueOf(mdcount.getEditableText().toString()
					.trim());
			if (qCoutn <= 0) {

				mdcount.startAnimation(AnimationUtils.loadAnimation(
						getApplicationContext(), R.drawable.shake));
				showToastMessages(getString(R.string.inputcount));
				break;
			}
			if (isCheckStock.equals("1")) {
				if (qCoutn > Integer.valueOf(productsCount2.getText()
						.toString())) {
					productsCount2.startAnimation(AnimationUtils.loadAnimation(
							getApplicationContext(), R.drawable.shake));
					break;
				}
			}
			
			float tempval;
			
			synchronized (myReturnList) {
				// For discounted rows, a filled discount field must lie between 1 and 10, e.g. 8.5
				// means 85% of the price. An empty field changes the row to type "0", so it is no
				// longer discounted.
				if ("1".equals(myReturnList.get(index).isPresent)) {//折扣
					//获取input框里的值
					String p_discount = discount_text.getEditableText().toString();
					if(!TextUtils.isEmpty(p_discount)){
						try {
							tempval = Float.valueOf(p_discount);
						} catch (Exception e) {
							tempval = 0;
						}
						if (tempval >= 1 && tempval <= 10) {
							myReturnList.get(index).disCount = Util.round(p_discount, 1);
							String discount = Util.divideBigDecimal(Util.round(p_discount, 1), "10");
							myReturnList.get(index).total = Util.multiplyBigDecimal(
									Util.round(myReturnList.get(index).total, 2),discount);
							myReturnList.get(index).isPresent = "1";
						} else {// 验证折扣值是否在输入范围内
							discount_text.startAnimation(AnimationUtils
									.loadAnimation(getApplicationContext(),
											R.drawable.shake));
							showToastMessages(getString(R.string.discount_val));
							break;
						}
					}else{
						myReturnList.get(index).isPresent = "0";
					}
				}
				float qPrice = Float.valueOf(myReturnList.get(index).price);

				// Refuses when the decimal string of quantity × price has 12 or more characters.
				// This keeps very large amounts out of the total.
				if (Util.multiplyBigDecimal(Long.toString(qCoutn), 
						Float.toString(qPrice)).length() >= 12) {
					showToastMessages(getString(R.string.totalmoney_big));
					break;
				} else {
					// 进行消费金额计算
					if ("1".equals(myReturnList.get(index).isPresent)) {
						// 折扣 0：没有 1：打折 2：赠送
						String discount = Util.divideBigDecimal(Util.round(
								myReturnList.get(index).disCount, 1), "10");// 除10
						
						// Total is recomputed from scratch here, e.g. quantity 4, price 12.5,
						// discount 8.5 gives 50.00 × 0.85 = 42.5. This replaces whatever the
						// discount step above wrote.
						myReturnList.get(index).total = Util.multiplyBigDecimal(
								Util.round(Util.multiplyBigDecimal(Long.toString(qCoutn),
										Float.toString(qPrice)), 2), discount);
					} else if ("2".equals(myReturnList.get(index).isPresent)) {
						myReturnList.get(index).total = "0.00";
					} else {
						myReturnList.get(index).total = Util.multiplyBigDecimal(Long.toString(qCoutn),
								Float.toString(qPrice));
					}
				}
				myReturnList.get(index).quantity = mdcount.getEditableText().toString()
						.trim();
				// 刷新消费总额
				currentTotal = "0.00";
				delayTotal = "0.00";
				for (int i = 0; i < myReturnList.size(); i++) {
					if (!myReturnList.get(i).delayPay.trim().equals("1")) {
						currentTotal = Util.addBigDecimal(Util.round(currentTotal,2), 
								Util.round(myReturnList.get(i).total, 2));
						totalText.setText(currentTotal);
					} else {
						delayTotal = Util.addBigDecimal(Util.round(delayTotal,2), myReturnList.get(i).total);
						mydelaytotal.setText(delayTotal);
					}
				}
				adapter.notifyDataSetChanged();
				if (modifypopwindow != null && modifypopwindow.isShowing()) {
					modifypopwindow.dismiss();
					mdcount.setText("");
				}
				break;
			}
		}
	}
	
	/**
	 * Finishes the parent when hosted and this activity otherwise. A non-empty order first asks
	 * for confirmation, and only the confirmed path empties the temp cache. Both paths clear
	 * myReturnList and the application's added items. The empty-order path goes straight to the
	 * same clearing without emptying the cache.
	 */
	private void cancelOrder() {
		if(getParent()!=null){
			if (myReturnList != null && myReturnList.size() > 0) {
				final AlertDialog myAlertDialog = new AlertDialog(this);
				myAlertDialog.setMessage(R.string.order_notempty);
				myAlertDialog.setPositiveButton(getString(R.string.confirm),
						new OnClickListener() {
							public void onClick(View v) {
								myAlertDialog.dismiss();
								// 清空数据库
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
				myAlertDialog.setNegativeButton(getString(R.string.cancel),
						new OnClickListener() {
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
		}else{
			if (myReturnList != null && myReturnList.size() > 0) {
				final AlertDialog myAlertDialog = new AlertDialog(this);
				myAlertDialog.setMessage(R.string.order_notempty);
				myAlertDialog.setPositiveButton(getString(R.string.confirm),
						new OnClickListener() {
							public void onClick(View v) {
								myAlertDialog.dismiss();
								// 清空数据库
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
				myAlertDialog.setNegativeButton(getString(R.string.cancel),
						new OnClickListener() {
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
	/***************************************修改数量用*********************************************************/
	private void showModifyCountPopWindow() {
		// Inflated once in onCreate and reused for every row tap; onItemClick fills it and ok_md
		// or cancel_md dismiss it.
		LayoutInflater layoutInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View menuView = layoutInflater.inflate(R.layout.mod_count, null);
		this.modifypopwindow = new PopupWindow(menuView,
				ViewGroup.LayoutParams.FILL_PARENT,
				ViewGroup.LayoutParams.FILL_PARENT);
		this.modifypopwindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		// A background drawable is set alongside outside-touchable so a touch outside the popup
		// dismisses it.
		this.modifypopwindow.setBackgroundDrawable(new BitmapDrawable());
		this.modifypopwindow.setOutsideTouchable(true);
		this.modifypopwindow.setFocusable(true);
		this.mdcount = (EditText) menuView.findViewById(R.id.i_count);
		this.mdok = (Button) menuView.findViewById(R.id.ok_md);
		this.mdcancel = (Button) menuView.findViewById(R.id.cancel_md);
		this.productsCount2 = (TextView) menuView.findViewById(R.id.goods_count);
		this.dis_container = (RelativeLayout) menuView
				.findViewById(R.id.dis_container);
		this.stock_container = (RelativeLayout) menuView
				.findViewById(R.id.stock_container);
		this.mod_pname = (TextView) menuView.findViewById(R.id.mod_pname);

		this.discount_text = (EditText) menuView.findViewById(R.id.discount_text);

		this.mdok.setOnClickListener(this);
		this.mdcancel.setOnClickListener(this);
		
		this.dis_container.setVisibility(View.GONE);
	}
	
	/*
	 * 删除order item
	 */
	public boolean onItemLongClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) { 
		// The position is fixed when the long press happens; the confirm handler removes that
		// position later.
		final int sel = arg2;
		final AlertDialog myAlertDialog = new AlertDialog(
				OfflineInputDataFormRuleActivity.this);
		myAlertDialog.setMessage(R.string.cancelorder);
		myAlertDialog.setPositiveButton(getString(R.string.cancel_ok),
				new OnClickListener() {
					public void onClick(View v) {
						myAlertDialog.dismiss();

						// The product is removed from the application's added items, the temp
						// cache and the list, keyed by ProductID for the first two. The sum
						// afterwards keeps delayed-pay rows apart.
						application.removeAddDataByIndex(
								myReturnList.get(sel).ProductID);
						String removeProductID = myReturnList.get(sel).ProductID;

						// 删除临时数据库中对应的数据
						tempOrderCacheDataBase
								.deleteDataByProductId(removeProductID);

						myReturnList.remove(sel);

						adapter.notifyDataSetChanged();
						currentTotal = "0.00";
						delayTotal = "0.00";

						for (int i = 0; i < myReturnList.size(); i++) {
							if (!myReturnList.get(i).delayPay.trim().equals("1")) {
								currentTotal = Util.addBigDecimal(
										Util.round(currentTotal, 2),
										Util.round(myReturnList.get(i).total, 2));
								totalText.setText(currentTotal);
							} else {
								delayTotal = Util.addBigDecimal(
										Util.round(delayTotal, 2), Util
												.round(myReturnList.get(i).total,
														2));
								mydelaytotal.setText(delayTotal);
							}
						}
						// With no rows left the loop sets nothing, so both totals are reset to
						// 0.00 here.
						if (myReturnList.isEmpty()) {
							totalText.setText("0.00");
							mydelaytotal.setText("0.00");
						}
						// 删除单项后发送广播更新表格
						Intent removeIntent = new Intent(
								RuleTableActivity.ACTION_RULE_UPDATE_order);
						// The broadcast carries the removed ProductID under "removeProductID" for
						// whoever listens on ACTION_RULE_UPDATE_order.
						removeIntent.putExtra("removeProductID",
								removeProductID);
						sendBroadcast(removeIntent);
					}
					
				});
		myAlertDialog.setNegativeButton(getString(R.string.cacel_cancel),
				new OnClickListener() {
					public void onClick(View v) {
						myAlertDialog.dismiss();
					}
				});
		return false; 
	}

	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
		// Stores the tapped position for ok_md, fills the popup from that row, and shows the
		// discount field only for type "1" rows.
		index = arg2;
		if (isCheckStock.equals("1")) {
			getstock(myReturnList.get(arg2).barCode);
		} else {
			mdstockLoadOver = true;
		}
		if("1".equals(myReturnList.get(index).isPresent)){
			discount_text.setText(myReturnList.get(index).disCount);
			dis_container.setVisibility(View.VISIBLE);
		}else{
			discount_text.setText("");
			dis_container.setVisibility(View.GONE);
		}
		mod_pname.setText(myReturnList.get(index).name);
		mdcount.setText(myReturnList.get(index).quantity);
		modifypopwindow.showAtLocation((View) findViewById(R.id.add_fromruler),
				Gravity.BOTTOM, 0, 0);
		// Selects the whole quantity so typing replaces it.
		Selection.selectAll(mdcount.getText());
	}
	
	/**
	 * Locks ok_md until the reply for message 1 reaches requsetHandler. A new request object is
	 * made each time, so the handler reads the latest one.
	 */
	private void getstock(String barcode) {
		mdstockLoadOver = false;
		getCurrentProductQuantity = new GetCurrentProductQuantity();
		getCurrentProductQuantity.setMsg(application.getMe().uid, barcode);
		RequestManager.sendRequest(getApplicationContext(),
				getCurrentProductQuantity, requsetHandler.obtainMessage(1));
	}
	
	@Override
	protected void onDestroy() {
		unregisterReceiver(receiver);
		super.onDestroy();
	}

	public class MyReceiver extends BroadcastReceiver {
		public void onReceive(Context context, Intent intent) {
			// Recomputes currentTotal over all rows on a background thread under the list lock,
			// then refreshes the list and total on the UI thread.
			if (ACTION_REFASH_ORDER.equals(intent.getAction())) {
				LogX.e("myReturnList总计", 
						myReturnList.size()+"");
				Log.i("test", "我被执行到了&&&&&&&&&&&&&&&&&&&&&&&&&&");
				currentTotal = "0.00";
				new Thread(new Runnable() {
					public void run() {
						synchronized (myReturnList) {
							try {
								for (int i = 0; i < myReturnList.size(); i++) {
									currentTotal = Util.addBigDecimal(
											Util.round(currentTotal, 2),
											myReturnList.get(i).total);
								}
							} catch (Exception e) {
							}
						}
						runOnUiThread(new Runnable() {
							public void run() {
								adapter.notifyDataSetChanged();
								totalText.setText(currentTotal);
							}});
					}
				}).start();
			}
		}
	}

	private Handler requsetHandler;

	public void cleanData() {
		
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode){
			case KeyEvent.KEYCODE_BACK:
				cancelOrder();
				break;
		}
		return true;
	}
}
