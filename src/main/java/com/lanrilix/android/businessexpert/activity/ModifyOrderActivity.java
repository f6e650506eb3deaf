/*
 * Lets the user edit, delete or reorder one order line, passed in the launching Intent as "order",
 * with the whole order list as "orderList". Clicks in onClick validate the input and send one of
 * several HTTP requests through RequestManager, each tagged with a message code from
 * requestHandler. The handler reads the result from the request object kept in a field, then
 * updates the local OrderCacheDataBase, the activity result and the screen. A shared-preference
 * stock flag read in onCreate chooses between the New* request classes, which check stock, and the
 * older request classes, which do not. When that flag is "1", the OK button waits until the first
 * stock query has answered.
 */
package com.lanrilix.android.businessexpert.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.lanrilix.android.businessexpert.R;
import com.lanrilix.android.businessexpert.entity.OrderSumItem;
import com.lanrilix.android.businessexpert.ui.AlertDialog;
import com.lanrilix.android.businessexpert.util.LogX;
import com.lanrilix.android.businessexpert.util.SharedPrefUtil;
import com.lanrilix.android.businessexpert.util.Util;
import com.lanrilix.android.logic.database.OrderCacheDataBase;
import com.lanrilix.android.logic.http.HttpRequest;
import com.lanrilix.android.logic.http.RequestManager;
import com.lanrilix.android.logic.http.impl.DeleteOrderMember;
import com.lanrilix.android.logic.http.impl.DeleteOrderRequest;
import com.lanrilix.android.logic.http.impl.GetCurrentProductQuantity;
import com.lanrilix.android.logic.http.impl.ModifyOrderRequest;
import com.lanrilix.android.logic.http.impl.NewDeleteOrderRequest;
import com.lanrilix.android.logic.http.impl.NewModifyOrderRequest;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds screen state that click handling and request replies share; request objects are kept in
 * fields so the handler can read their result codes once the reply arrives.
 */
public class ModifyOrderActivity extends BaseActivity implements
		View.OnClickListener {
	private EditText input, count;
	private Button okBtn, cancel, delOrderBtn, newOrder;
	private OrderSumItem order;
	private ModifyOrderRequest modifyOrderRequest;
	private DeleteOrderRequest deleteOrderRequest;
	private NewModifyOrderRequest newModifyOrderRequest;
	private OrderCacheDataBase orderCacheDataBase;
	/**
	 * The value "1" shows the stock display and sends every submit and delete through the New*
	 * requests; any other value uses the older requests and skips stock checks.
	 */
	private String isCheckStock;
	private NewDeleteOrderRequest newDeleteOrderRequest;
	private Handler requestHandler;
	private TextView productsCount;
	private GetCurrentProductQuantity getCurrentProductQuantity;
	/**
	 * Holds back the OK button: false while the stock query from getstock is outstanding, set true
	 * when message 7 arrives whatever its outcome, or at once when stock checking is off.
	 */
	private boolean stockLoadOver = false;
	/**
	 * Last known stock as a decimal string; it is reset to "0" when the stock query fails, so the
	 * submit check then allows at most the line's existing count.
	 */
	private String cStore = "0";
	private MyApplication application;
	/**
	 * The full order list; a size of exactly one makes a delete remove the whole order instead of
	 * a single line.
	 */
	private List<OrderSumItem> up_data;
	private DeleteOrderMember deleteOrderMember;
	/**
	 * Wires the views and listeners, picks the amount or count field, opens the cache and creates
	 * the reply handler, then starts the stock query if stock checking is on; the handler must
	 * exist before getstock runs, because the request is tagged through it.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.modify_order);
		application = (MyApplication) getApplication();
		input = (EditText) findViewById(R.id.money);
		count = (EditText) findViewById(R.id.p_count);
		okBtn = (Button) findViewById(R.id.ok_btn);
		cancel = (Button) findViewById(R.id.cancel_btn);
		delOrderBtn = (Button) findViewById(R.id.delete_order);
		// The code below dereferences order without a null check, while up_data is null-checked
		// wherever it is used.
		order = (OrderSumItem) getIntent().getSerializableExtra("order");
		up_data = (List<OrderSumItem>) getIntent().getSerializableExtra("orderList");
		newOrder = (Button) findViewById(R.id.new_order);
		productsCount = (TextView) findViewById(R.id.goods_count);
		newOrder.setOnClickListener(this);
		okBtn.setOnClickListener(this);
		delOrderBtn.setOnClickListener(this);
		cancel.setOnClickListener(this);
		// A productID of "0" shows the amount field instead of the count field and hides the
		// new-order button.
		if (order.productID.equals("0")) {
			input.setVisibility(View.VISIBLE);
			count.setVisibility(View.GONE);
			newOrder.setVisibility(View.GONE);
		} else {
			input.setVisibility(View.GONE);
			count.setVisibility(View.VISIBLE);
			newOrder.setVisibility(View.VISIBLE);
		}
		// The cache instance is chosen by the current user id and the server base URL, both
		// converted to strings.
		orderCacheDataBase = OrderCacheDataBase
				.getInstance(getApplicationContext(), new StringBuilder(
						String.valueOf(application.getMe().uid)).toString(),
						new StringBuilder(
								String.valueOf(HttpRequest.resUrl)).toString());
		// Each reply is dispatched on msg.what, which matches the code given to obtainMessage when
		// the request was sent: 1 modify, 2 delete line, 3 zero line, 4 stock for a new line, 5
		// new-API delete, 6 new-API modify, 7 first stock load, 8 delete whole order.
		requestHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				int httpCode;
				Bundle data = msg.getData();
				httpCode = data.getInt("httpCode");// 这里是HTTP的状态码 200为正常
				// Cleared on every reply, success or failure, so the OK button can submit again.
				committing = false;
				switch (msg.what) {
				case 1:
					int resultCode;
					// For an HTTP 200 reply, result code 0 means success, 2 closes the order
					// screen as well as this one, 3 reports the order as locked, and any other
					// code shows a general failure; cases 2, 5, 6 and 8 repeat this pattern.
					if (httpCode == 200) {
						resultCode = modifyOrderRequest.getResultCode();
						if (resultCode == 0) {
							Toast.makeText(ModifyOrderActivity.this,
									R.string.mod_ok, Toast.LENGTH_SHORT).show();
							// onClick saved tcount and tresult just before sending, so the cache
							// receives the exact count and amount the server accepted.
							order.count = String.valueOf(tcount);
							order.saleRoom = tresult;
							orderCacheDataBase.updateOrder(order);
							setResult(Activity.RESULT_OK);
							finish();
						} else if (resultCode == 2) {
							Toast.makeText(ModifyOrderActivity.this,
									R.string.mod_fail_no, Toast.LENGTH_SHORT)
									.show();
							ModifyOrderActivity.this
									.sendBroadcast(new Intent(
											ShowMyOrderActivity.ACTION_CLOSE_ORDER));// 关闭订单页面
							finish();
						} else if (resultCode == 3) {
							Toast.makeText(ModifyOrderActivity.this,
									R.string.order_locked, Toast.LENGTH_SHORT)
									.show();
						} else {
							Toast.makeText(ModifyOrderActivity.this,
									R.string.mod_fail, Toast.LENGTH_SHORT)
									.show();
						}
					} else if (httpCode == 500) {
						Toast.makeText(ModifyOrderActivity.this,
								R.string.network_error500, Toast.LENGTH_SHORT)
								.show();
					} else if (httpCode == 80002) {
						Toast.makeText(ModifyOrderActivity.this,
								R.string.network_error, Toast.LENGTH_SHORT)
								.show();
					}
					break;
				case 2:
					if (httpCode == 200) {
						resultCode = deleteOrderRequest.getResultCode();
						if (resultCode == 0) {
							Toast.makeText(ModifyOrderActivity.this,
									R.string.del_order_ok, Toast.LENGTH_SHORT)
									.show();
							// Only this line's row is removed from the cache, found by orderId.
							orderCacheDataBase.deleteSmallOrder(order.orderId);
							setResult(Activity.RESULT_OK);
							finish();
						} else if (resultCode == 2) {
							Toast.makeText(ModifyOrderActivity.this,
									R.string.del_fail_no, Toast.LENGTH_SHORT)
									.show();
							ModifyOrderActivity.this
									.sendBroadcast(new Intent(
											ShowMyOrderActivity.ACTION_CLOSE_ORDER));// 关闭订单页面
							finish();
						} else if (resultCode == 3) {
							Toast.makeText(ModifyOrderActivity.this,
									R.string.order_locked, Toast.LENGTH_SHORT)
									.show();
						} else {
							Toast.makeText(ModifyOrderActivity.this,
									R.string.del_order_bad, Toast.LENGTH_SHORT)
									.show();
						}
					} else if (httpCode == 500) {
						Toast.makeText(ModifyOrderActivity.this,
								R.string.network_error500, Toast.LENGTH_SHORT)
								.show();
					} else if (httpCode == 80002) {
						Toast.makeText(ModifyOrderActivity.this,
								R.string.network_error, Toast.LENGTH_SHORT)
								.show();
					}
					break;
				case 3:
					if (httpCode == 200) {
						// Message 3 comes from sendChangeOrderRequest, which stores its request in
						// modifyOrderRequest, so that field holds this reply; a nonzero result
						// code here shows no toast.
						resultCode = modifyOrderRequest.getResultCode();
						if (resultCode == 0) {
							// The line is kept, but its count and amount become zero, matching the
							// values sent in the request.
							order.count = "0";
							order.saleRoom = "0";
							orderCacheDataBase.updateOrder(order);
							setResult(Activity.RESULT_OK);
							finish();
						}
					} else if (httpCode == 500) {
						Toast.makeText(ModifyOrderActivity.this,
								R.string.network_error500, Toast.LENGTH_SHORT)
								.show();
					} else if (httpCode == 80002) {
						Toast.makeText(ModifyOrderActivity.this,
								R.string.network_error, Toast.LENGTH_SHORT)
								.show();
					}
					break;
				case 4:
					if (httpCode == 200) {
						resultCode = getCurrentProductQuantity.getResultCode();
						if (resultCode == 0) {
							// The entered count is compared with the stock just returned; for
							// example, an entry of 4 passes when stock is 4 and fails when stock
							// is 3, which shows lessorder2 followed by the stock figure.
							if (Long.valueOf(count.getEditableText().toString()
									.trim()) <= Long
									.valueOf(getCurrentProductQuantity
											.getCurrentStock())) {
								OrderSumItem adata = new OrderSumItem("0");
								adata.shopId = order.shopId;
								adata.productID = order.productID;
								adata.productBarcode = order.productBarcode;
								adata.count = count.getEditableText().toString()
										.trim();
								// The new line is handed to the application object, not returned
								// through the activity result.
								application.setAddData(adata);
								Toast.makeText(ModifyOrderActivity.this,
										R.string.addhistiryorder_ok,
										Toast.LENGTH_SHORT).show();
								finish();
							} else {
								Toast.makeText(
										ModifyOrderActivity.this,
										new StringBuilder(
												getString(R.string.lessorder2))
												.append(getCurrentProductQuantity
														.getCurrentStock())
												.toString(), Toast.LENGTH_SHORT)
										.show();
							}
						} else {
							Toast.makeText(ModifyOrderActivity.this,
									getString(R.string.stock_error),
									Toast.LENGTH_SHORT).show();
						}
					} else if (httpCode == 500) {
						Toast.makeText(ModifyOrderActivity.this,
								R.string.network_error500, Toast.LENGTH_SHORT)
								.show();
					} else if (httpCode == 80002) {
						Toast.makeText(ModifyOrderActivity.this,
								R.string.network_error, Toast.LENGTH_SHORT)
								.show();
					}
					break;
				case 5:
					if (httpCode == 200) {
						resultCode = newDeleteOrderRequest.getResultCode();
						if (resultCode == 0) {
							Toast.makeText(ModifyOrderActivity.this,
									R.string.del_order_ok, Toast.LENGTH_SHORT)
									.show();
							orderCacheDataBase.deleteSmallOrder(order.orderId);
							setResult(Activity.RESULT_OK);
							finish();
							// Message 5 serves both single-line and whole-order deletes; a
							// one-element list marks the whole-order case, so the order header is
							// also dropped from the cache and the order screen is closed.
							if (up_data != null && up_data.size() == 1) { // 整单删除，同 case 8
								orderCacheDataBase.deleteBigOrder(order.OrderNumber);
								sendBroadcast(new Intent(ShowMyOrderActivity.ACTION_CLOSE_ORDER));// 关闭订单页面
							}
						} else if (resultCode == 2) {
							Toast.makeText(ModifyOrderActivity.this,
									R.string.del_fail_no, Toast.LENGTH_SHORT)
									.show();
							ModifyOrderActivity.this
									.sendBroadcast(new Intent(
											ShowMyOrderActivity.ACTION_CLOSE_ORDER));// 关闭订单页面
							finish();
						} else if (resultCode == 3) {
							Toast.makeText(ModifyOrderActivity.this,
									R.string.order_locked, Toast.LENGTH_SHORT)
									.show();
						} else {
							Toast.makeText(ModifyOrderActivity.this,
									R.string.del_order_bad, Toast.LENGTH_SHORT)
									.show();
						}
					} else if (httpCode == 500) {
						Toast.makeText(ModifyOrderActivity.this,
								R.string.network_error500, Toast.LENGTH_SHORT)
								.show();
					} else if (httpCode == 80002) {
						Toast.makeText(ModifyOrderActivity.this,
								R.string.network_error, Toast.LENGTH_SHORT)
								.show();
					}
					break;
				case 6:
					if (httpCode == 200) {
						resultCode = newModifyOrderRequest.getResultCode();
						if (resultCode == 0) {
							Toast.makeText(ModifyOrderActivity.this,
									R.string.mod_ok, Toast.LENGTH_SHORT).show();
							order.count = String.valueOf(tcount);
							order.saleRoom = tresult;
							orderCacheDataBase.updateOrder(order);
							setResult(Activity.RESULT_OK);
							finish();
						} else if (resultCode == 2) {
							Toast.makeText(ModifyOrderActivity.this,
									R.string.mod_fail_no, Toast.LENGTH_SHORT)
									.show();
							ModifyOrderActivity.this
									.sendBroadcast(new Intent(
											ShowMyOrderActivity.ACTION_CLOSE_ORDER));// 关闭订单页面
							finish();
						} else if (resultCode == 3) {
							Toast.makeText(ModifyOrderActivity.this,
									R.string.order_locked, Toast.LENGTH_SHORT)
									.show();
						} else {
							Toast.makeText(ModifyOrderActivity.this,
									R.string.mod_fail, Toast.LENGTH_SHORT)
									.show();
						}
					} else if (httpCode == 500) {
						Toast.makeText(ModifyOrderActivity.this,
								R.string.network_error500, Toast.LENGTH_SHORT)
								.show();
					} else if (httpCode == 80002) {
						Toast.makeText(ModifyOrderActivity.this,
								R.string.network_error, Toast.LENGTH_SHORT)
								.show();
					}
					break;
				case 7:
					if (httpCode == 200) {
						resultCode = getCurrentProductQuantity.getResultCode();
						if (resultCode == 0) {
							// The stock string is shown as it is and kept in cStore for the submit
							// check.
							productsCount.setText(getCurrentProductQuantity
									.getCurrentStock());
							cStore = getCurrentProductQuantity
									.getCurrentStock();
						} else {
							productsCount.setText("--");
							cStore = "0";
							Toast.makeText(ModifyOrderActivity.this,
									getString(R.string.stock_error),
									Toast.LENGTH_SHORT).show();
						}
					} else if (httpCode == 500) {
						productsCount.setText("--");
						cStore = "0";
						Toast.makeText(ModifyOrderActivity.this,
								R.string.network_error500, Toast.LENGTH_SHORT)
								.show();
					} else if (httpCode == 80002) {
						productsCount.setText("--");
						cStore = "0";
						Toast.makeText(ModifyOrderActivity.this,
								R.string.network_error, Toast.LENGTH_SHORT)
								.show();
					}
					// Set after every branch, failures included, so a failed query never holds
					// back the OK button.
					stockLoadOver = true;
					break;
				case 8:
					if (httpCode == 200) {
						resultCode = deleteOrderMember.getResultCode();
						if (resultCode == 0) {
							Toast.makeText(ModifyOrderActivity.this,
									R.string.del_order_ok, Toast.LENGTH_SHORT)
									.show();
							// Removes the whole order from the cache by order number, not just
							// this line.
							orderCacheDataBase.deleteBigOrder(order.OrderNumber);
							setResult(Activity.RESULT_OK);
							finish();
							ModifyOrderActivity.this
							.sendBroadcast(new Intent(
									ShowMyOrderActivity.ACTION_CLOSE_ORDER));// 关闭订单页面
						} else if (resultCode == 2) {
							Toast.makeText(ModifyOrderActivity.this,
									R.string.mod_fail_no, Toast.LENGTH_SHORT)
									.show();
							ModifyOrderActivity.this
									.sendBroadcast(new Intent(
											ShowMyOrderActivity.ACTION_CLOSE_ORDER));// 关闭订单页面
							finish();
						} else if (resultCode == 3) {
							Toast.makeText(ModifyOrderActivity.this,
									R.string.order_locked, Toast.LENGTH_SHORT)
									.show();
						} else {
							Toast.makeText(ModifyOrderActivity.this,
									R.string.del_order_bad, Toast.LENGTH_SHORT)
									.show();
						}
					} else if (httpCode == 500) {
						Toast.makeText(ModifyOrderActivity.this,
								R.string.network_error500, Toast.LENGTH_SHORT)
								.show();
					} else if (httpCode == 80002) {
						Toast.makeText(ModifyOrderActivity.this,
								R.string.network_error, Toast.LENGTH_SHORT)
								.show();
					}
					break;
				}
			}
		};
		// Read only here; later clicks use this stored value, so a change to the preference takes
		// effect only the next time this screen starts.
		isCheckStock = SharedPrefUtil.checkStock(getApplicationContext());
		LogX.e("stock--------->", isCheckStock);
		if (isCheckStock.equals("1")) {
			findViewById(R.id.stock_container).setVisibility(View.VISIBLE);
			// The reply to this stock request arrives as message 7 and sets stockLoadOver.
			getstock(order.productID);
		} else {
			findViewById(R.id.stock_container).setVisibility(View.GONE);
			stockLoadOver = true;
		}
	}

	/**
	 * True from the moment a submit request is sent until any reply reaches the handler; it stops
	 * the OK button from sending twice.
	 */
	private boolean committing = false;
	/**
	 * The checked count and amount from the last OK click, read by handler cases 1 and 6 after a
	 * successful modify.
	 */
	private long tcount;
	private String tresult;

	/**
	 * Dispatches on the clicked view id; each failed check returns early with a toast, and only an
	 * OK click that passes every check sets committing.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ok_btn:
			if (!stockLoadOver) {
				Toast.makeText(ModifyOrderActivity.this, R.string.stock_loading,
						Toast.LENGTH_SHORT).show();
				return;
			}
			long pcount;
			float pprice;
			String result;
			// Text longer than ten characters is refused before parsing; ten digits at most, such
			// as 9999999999, fit in a long.
			if (count.getEditableText().toString().length() > 10) {
				Toast.makeText(ModifyOrderActivity.this,
						getString(R.string.count_big), Toast.LENGTH_SHORT)
						.show();
				count.startAnimation(AnimationUtils.loadAnimation(
						getApplicationContext(), R.drawable.shake));
				return;
			}
			// An empty field or a count of zero or less is refused with the inputcount message and
			// a shake.
			if (!count.getEditableText().toString().equals("")
					&& Long.valueOf(count.getEditableText().toString().trim()) > 0) {
				pcount = Long.valueOf(count.getEditableText().toString().trim());
				pprice = Float.valueOf(order.price.trim());
				// Discount type "1" multiplies price by count, rounds that to two places, then
				// multiplies by the discount, also rounded to two places; type "2" makes the line
				// free; any other type uses plain price times count. For example, price 12.5,
				// count 3 and discount 0.8 give 37.5, which is then multiplied by 0.80.
				if ("1".equals(order.discountType)) {
					result = Util
							.multiplyBigDecimal(
									Util.round(
											Util.multiplyBigDecimal(
													Float.toString(pprice),
													Long.toString(pcount)), 2),
									Util.round(order.discount, 2));
				} else if ("2".equals(order.discountType)) {
					result = "0.00";
				} else {
					result = Util.multiplyBigDecimal(Float.toString(pprice),
							Long.toString(pcount));
				}
				// An amount string of eleven or more characters is refused, so "1234567.89" (ten
				// characters) passes and "12345678.90" does not.
				if (result.length() >= 11) {
					Toast.makeText(ModifyOrderActivity.this,
							getString(R.string.totalmoney_big),
							Toast.LENGTH_SHORT).show();
					return;
				} else {
					// Saved to fields because the reply handler needs them after this method has
					// returned.
					tcount = pcount;
					tresult = result;
				} 
			} else {
				Toast.makeText(ModifyOrderActivity.this,
						getString(R.string.inputcount), Toast.LENGTH_SHORT)
						.show();
				count.startAnimation(AnimationUtils.loadAnimation(
						getApplicationContext(), R.drawable.shake));
				return;
			}
			// The new count may use the current stock plus what this line already holds: with
			// cStore "5" and an existing count of "3", 8 is accepted and 9 makes the stock figure
			// shake.
			if (isCheckStock.equals("1")) {
				int older = 0;
				try {
					// If the existing count does not parse as an int, it counts as zero.
					older = Integer.valueOf(order.count);
				} catch (Exception e) {
				}
				if (tcount > Long.valueOf(cStore) + older) {
					productsCount.startAnimation(AnimationUtils.loadAnimation(
							getApplicationContext(), R.drawable.shake));
					return;
				}
			}
			Toast.makeText(ModifyOrderActivity.this, getString(R.string.cmt),
					Toast.LENGTH_SHORT).show();
			// Only the OK button checks this flag; the delete dialog's requests do not set it.
			if (committing) {
				Toast.makeText(ModifyOrderActivity.this,
						getString(R.string.cmt), Toast.LENGTH_SHORT) .show();
				return;
			}
			committing = true;
			// With stock checking on, the new API gets the difference between old and new count
			// through inputJSON; otherwise the old API gets the new amount and count together with
			// the previous count.
			if (isCheckStock.equals("1")) {
				sendNewChangeOrderRequest(order, tcount, tresult);
			} else {
				modifyOrderRequest = new ModifyOrderRequest();
				modifyOrderRequest.setMod(
						application.getMe().uid, result,
						order.orderId, order.OrderNumber,
						String.valueOf(pcount), order.count, order.productID);
				RequestManager.sendRequest(getApplicationContext(),
						modifyOrderRequest, requestHandler.obtainMessage(1));
			}
			break;
		case R.id.cancel_btn:
			finish();
			break;
		// Builds a confirmation dialog whose confirm button picks one of six request paths.
		case R.id.delete_order:
			final AlertDialog myAlertDialog = new AlertDialog(
					ModifyOrderActivity.this);
			myAlertDialog.setTitle(R.string.del_order);
			myAlertDialog.setMessage(R.string.del_order_msg);
			myAlertDialog.setPositiveButton(getString(R.string.confirm),
					new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							myAlertDialog.dismiss();
							// returnSaleRoom 为 0 时删除订单，否则将数量和金额改为 0
							if (Float.valueOf(order.returnSaleRoom) == 0) {
								// A one-element list means this is the order's last line, so the
								// whole order is deleted; otherwise only this line is.
								if (up_data != null && up_data.size() == 1) {
									if (isCheckStock.equals("1")) {
										newDeleteOrderMember(order.OrderNumber);
									} else {
										deleteOrderMember(order.OrderNumber);
									}
								} else if (isCheckStock.equals("1")) {
									sendNewDelOrderRequest(order, 0);
								} else {
									sendDelOrderRequest();
								}
							} else {
								if (isCheckStock.equals("1")) {
									// Zeroing through the new API passes a change count of 0, so
									// inputJSON sends a Count equal to the existing count.
									sendNewChangeOrderRequest(order, 0, "0");
								} else {
									sendChangeOrderRequest();
								}
							}
						}

					});
			myAlertDialog.setNegativeButton(getString(R.string.cancel),
					new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							myAlertDialog.dismiss();
						}
					});
			break;
		case R.id.new_order:
			if (count.getEditableText().toString().length() > 10) {
				Toast.makeText(ModifyOrderActivity.this,
						getString(R.string.count_big), Toast.LENGTH_SHORT)
						.show();
				count.startAnimation(AnimationUtils.loadAnimation(
						getApplicationContext(), R.drawable.shake));
				return;
			}
			// Adding a new line uses the same length and positive-count checks as OK; with stock
			// checking on, the stock reply (message 4) decides whether the line is added.
			if (!count.getEditableText().toString().trim().equals("")
					&& Long.valueOf(count.getEditableText().toString().trim()) > 0) {
				if (isCheckStock.equals("1")) {
					getCurrentQuantity(order.productID);
				} else {
					// Without stock checking the line is added at once, copying the product, price
					// and discount fields from the edited line.
					OrderSumItem adata = new OrderSumItem("0");
					adata.productName = order.productName;
					adata.price = order.price;
					adata.shopId = order.shopId;
					adata.productID = order.productID;
					adata.productBarcode = order.productBarcode;
					adata.discount = order.discount;
					adata.discountType = order.discountType;
					adata.count = count.getEditableText().toString().trim();
					application.setAddData(adata);
					Toast.makeText(ModifyOrderActivity.this,
							R.string.addhistiryorder_ok, Toast.LENGTH_SHORT)
							.show();
					finish();
				}
			} else {
				Toast.makeText(ModifyOrderActivity.this,
						getString(R.string.inputcount), Toast.LENGTH_SHORT)
						.show();
				count.startAnimation(AnimationUtils.loadAnimation(
						getApplicationContext(), R.drawable.shake));
			}
			break;
		case R.id.new_all_order:
			// Hands the whole order list to the application object so it can be added again.
			application.setAddAllData(up_data);
			Toast.makeText(ModifyOrderActivity.this, R.string.addhistiryorder_ok, Toast.LENGTH_SHORT).show();
			finish();
			break;
		}
	}

	/**
	 * The same stock query as getstock, but tagged 4, so the reply adds a new line instead of
	 * refreshing the stock display.
	 */
	private void getCurrentQuantity(String id) {
		Toast.makeText(ModifyOrderActivity.this, R.string.stock_loading,
				Toast.LENGTH_SHORT).show();
		getCurrentProductQuantity = new GetCurrentProductQuantity();
		getCurrentProductQuantity.setMsg(application.getMe().uid, id);
		RequestManager.sendRequest(getApplicationContext(),
				getCurrentProductQuantity, requestHandler.obtainMessage(4));
	}

	/**
	 * Old-API delete of this line by orderId; the reply arrives as message 2.
	 */
	private void sendDelOrderRequest() {
		deleteOrderRequest = new DeleteOrderRequest();
		deleteOrderRequest.setMag(application.getMe().uid,
				order.orderId);
		RequestManager.sendRequest(getApplicationContext(),
				deleteOrderRequest, requestHandler.obtainMessage(2));
	}

	/**
	 * Old-API zeroing: the amount and the new count are both "0", and the previous count is passed
	 * with them; the reply arrives as message 3.
	 */
	private void sendChangeOrderRequest() {
		modifyOrderRequest = new ModifyOrderRequest();
		modifyOrderRequest.setMod(application.getMe().uid, "0",
				order.orderId, order.OrderNumber, "0", order.count,
				order.productID);
		RequestManager.sendRequest(getApplicationContext(),
				modifyOrderRequest, requestHandler.obtainMessage(3));
	}

	/**
	 * Builds a one-element JSON array describing the line, where Count is the old count minus
	 * changeCount and oldCount is the old count; an old count of "5" with a changeCount of 2 gives
	 * Count "3". On a JSONException the trace is printed and the array built so far is returned.
	 */
	private String inputJSON(OrderSumItem order, long changeCount) {
		JSONArray jsArray = new JSONArray();
		JSONObject jsonObject;
		try {
			jsonObject = new JSONObject();
			jsonObject.put("orderId", order.orderId);
			jsonObject.put("ProductBarcode", order.productBarcode);
			jsonObject.put("ProductId", order.productID);
			jsonObject.put("Count",
					String.valueOf(Long.valueOf(order.count) - changeCount));
			jsonObject.put("oldCount", order.count);
			jsArray.put(jsonObject);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jsArray.toString();
	}

	/**
	 * changeCount is an int here and is 0 at its only call, so Count equals the existing count.
	 */
	private void sendNewDelOrderRequest(OrderSumItem order, int changeCount) {
		newDeleteOrderRequest = new NewDeleteOrderRequest();
		newDeleteOrderRequest.setMsg(application.getMe().uid,
				inputJSON(order, changeCount));
		RequestManager.sendRequest(getApplicationContext(), newDeleteOrderRequest,
				requestHandler.obtainMessage(5));
	}

	/**
	 * Sends the line JSON together with the order number, new amount, change count and previous
	 * count; the reply arrives as message 6.
	 */
	private void sendNewChangeOrderRequest(OrderSumItem order,
			long changeCount, String sale) {
		newModifyOrderRequest = new NewModifyOrderRequest();
		newModifyOrderRequest.setMsg(application.getMe().uid,
				inputJSON(order, changeCount), order.OrderNumber, sale,
				String.valueOf(changeCount), order.count);
		RequestManager.sendRequest(getApplicationContext(), newModifyOrderRequest,
				requestHandler.obtainMessage(6));
	}

	/**
	 * Clears stockLoadOver before sending, so OK is held back until message 7 arrives.
	 */
	private void getstock(String id) {
		stockLoadOver = false;
		Toast.makeText(ModifyOrderActivity.this, R.string.stock_loading,
				Toast.LENGTH_SHORT).show();
		getCurrentProductQuantity = new GetCurrentProductQuantity();
		getCurrentProductQuantity.setMsg(application.getMe().uid, id);
		RequestManager.sendRequest(getApplicationContext(),
				getCurrentProductQuantity, requestHandler.obtainMessage(7));
	}
	//删除整个订单
	private void deleteOrderMember(String id) {
		// Old-API delete of the whole order, keyed by order number; the reply arrives as message
		// 8.
		LogX.e("new_add", "deleteOrderMember");
		deleteOrderMember = new DeleteOrderMember();
		deleteOrderMember.setMSG(application.getMe().uid,id);
		RequestManager.sendRequest(getApplicationContext(),
				deleteOrderMember, requestHandler.obtainMessage(8));
	}
	//新接口删除整个订单
	private void newDeleteOrderMember(String id) {
		// New-API delete of the whole order reuses NewDeleteOrderRequest and message 5, where the
		// one-element order list starts the whole-order cache cleanup.
		LogX.e("new_add", "newDeleteOrderRequest");
		newDeleteOrderRequest = new NewDeleteOrderRequest();
		newDeleteOrderRequest.setMsg(application.getMe().uid,
				inputJSON2(id));
		RequestManager.sendRequest(getApplicationContext(), newDeleteOrderRequest,
				requestHandler.obtainMessage(5));
	}
	//新接口删除整个订单的JSON参数
	private String inputJSON2(String member) {
		// Built from the current order line only, with Count set to its full existing count; if
		// order is null the result is the empty array "[]".
		JSONArray jsArray = new JSONArray();
		JSONObject jsonObject;
		try {
			if (order !=null) {
				jsonObject = new JSONObject();
				jsonObject.put("orderId", order.orderId);
				jsonObject.put("ProductBarcode", order.productBarcode);
				jsonObject.put("Count", order.count);
				jsArray.put(jsonObject);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jsArray.toString();
	}
	
}
