/*
 * Shows one customer's return entries, lets the user change a return quantity, delete orders, edit
 * the order remark, and print a receipt on a Bluetooth printer. onCreate reads the intent extras,
 * getData filters them into items, the adapter shows that same list, and showTotal sums it. Each
 * server call is sent through RequestManager with a Message from requestHandler, and the message's
 * what code (1, 3, 4, 5 or 6) picks the branch that handles the reply. The handler reads the
 * result from the request object kept in a field, so only the latest request of each kind can be
 * answered. Printing runs from print() through the picker activity and connectTo to printOrder,
 * and then on to sendPrintOrderRequest.
 */
package com.lanrilix.android.businessexpert.activity;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lanrilix.android.businessexpert.R;
import com.lanrilix.android.businessexpert.entity.OrderSumItem;
import com.lanrilix.android.businessexpert.entity.PoiInfo;
import com.lanrilix.android.businessexpert.printer.BTPrinterManager;
import com.lanrilix.android.businessexpert.printer.PrinterUtil;
import com.lanrilix.android.businessexpert.ui.AlertDialog;
import com.lanrilix.android.businessexpert.ui.ProgressDialog;
import com.lanrilix.android.businessexpert.ui.TuidingShowAdapter;
import com.lanrilix.android.businessexpert.util.LogX;
import com.lanrilix.android.businessexpert.util.Util;
import com.lanrilix.android.logic.database.CustomerRecordDataBase;
import com.lanrilix.android.logic.database.OrderCacheDataBase;
import com.lanrilix.android.logic.http.HttpRequest;
import com.lanrilix.android.logic.http.RequestManager;
import com.lanrilix.android.logic.http.impl.ChangeReturnRoomRequest;
import com.lanrilix.android.logic.http.impl.CreateOrderRemarkRequest;
import com.lanrilix.android.logic.http.impl.DeleteOrderRequest;
import com.lanrilix.android.logic.http.impl.GetOrderRemarkRequest;
import com.lanrilix.android.logic.http.impl.ModifyOrderRemarkRequest;
import com.lanrilix.android.logic.http.impl.PrintOrderRequest;
import com.zh.jqtek.JQ_BT_ACTIVITY;
import com.zh.jqtek.JQ_ESC_CMD;
import com.zh.jqtek.JQ_TYPE;

import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Implements three callbacks. A long press on a row opens the modify popup, onClick serves the
 * buttons of this screen and of both popups, and onDeleteCallBack records the checkbox state for
 * batch deletion.
 */
public class ShowMyTuiDingActivity extends BaseActivity implements OnItemLongClickListener, OnClickListener,
		TuidingShowAdapter.OnDeleteCallBack {
	/**
	 * Running money total kept as text. showTotal resets it to "0.00" and rebuilds it, and the
	 * receipt prints the last value.
	 */
	private String currentTotal = "0.00";
	private TextView totalText;
	private ListView orderListView;
	private TextView shopname;
	/**
	 * Position in items of the row last long-pressed. The modify OK button, the delete
	 * confirmation and the modify reply all index items with it.
	 */
	private int selected;
	private EditText input_count;
	private PopupWindow mPopupWindow;
	private TextView titleDate;
	private Button md_ok;
	private Button md_cancel;
	private Button md_del;
	private OrderSumItem orderSumItem;

	/**
	 * Unfiltered entries from the "data" extra. Only getData reads them.
	 */
	private List<OrderSumItem> up_data;

	/**
	 * Filtered rows. The adapter is built with this same list, so changing an element and calling
	 * notifyDataSetChanged is enough to refresh the view.
	 */
	private List<OrderSumItem> items;
	private TuidingShowAdapter adapter;

	private PoiInfo customer;
	private CustomerRecordDataBase shopDataBase;

	private RelativeLayout printBtn;
	private Button cancelBtn;
	private Button delBtn;

	private BTPrinterManager printerManager;
	/**
	 * True while a connection attempt or the device picker is pending. It keeps print() from
	 * opening a second picker.
	 */
	private boolean connecting = false;

	private Handler requestHandler;

	private DeleteOrderRequest deleteOrderRequest;
	/**
	 * Order ids joined with "_" for one delete request. The delete reply splits it again to remove
	 * each id from the local cache.
	 */
	private String delOrderString = null;
	/**
	 * Ids of checked rows whose saleRoom is not zero, joined with "_". The code only logs this
	 * value.
	 */
	private String changelOrderString = null;

	private ChangeReturnRoomRequest changeReturnRoomRequest;

	private OrderCacheDataBase orderCacheDataBase;// 临时订单
	private int count = 0;

	private EditText remarkEditText;
	private PopupWindow remarkPopupWindow;

	/**
	 * Document number from the intent. The value "-1" marks entries without a document, which
	 * changes the filter in getData and hides the remark button.
	 */
	private String OrderNumber;
	/**
	 * Remark text as the server last confirmed it, or as just sent for a create. The receipt
	 * prints this value.
	 */
	private String remarkString = "";
	private GetOrderRemarkRequest getOrderRemarkRequest;
	private ModifyOrderRemarkRequest modifyOrderRemarkRequest;
	private CreateOrderRemarkRequest createOrderRemarkRequest;
	/**
	 * Set by the get-remark reply when the stored remark is blank. The remark save button then
	 * sends a create instead of a modify.
	 */
	private boolean needCreateRemark = false;
	private ProgressDialog waitingDialog;
	/**
	 * Sum of returnCount over items, recomputed by showTotal and printed as the item count.
	 */
	private int productTotal = 0;
	private boolean isfromMonth;
	private MyApplication application;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.show_mytuiding);
		application = (MyApplication) this.getApplication();
		printBtn = (RelativeLayout) findViewById(R.id.print);
		titleDate = (TextView) findViewById(R.id.title_date);
		titleDate.setText(this.getIntent().getStringExtra("titleDate"));
		shopname = (TextView) findViewById(R.id.shop_name);
		// Unchecked cast of the serializable extra. If the extra is absent, up_data is null and
		// getData leaves items empty.
		up_data = (List<OrderSumItem>) this.getIntent().getSerializableExtra("data");
		OrderNumber = this.getIntent().getStringExtra("OrderNumber");
		delBtn = (Button) findViewById(R.id.del_button);
		delBtn.setOnClickListener(this);
		cancelBtn = (Button) findViewById(R.id.cancel_button);
		cancelBtn.setOnClickListener(this);
		totalText = (TextView) findViewById(R.id.mytotal);
		// The customer extra must be present, because its fields are read at once. The remark name
		// is shown when it is non-empty, otherwise the plain name.
		customer = (PoiInfo) this.getIntent().getSerializableExtra("customer");
		if (TextUtils.isEmpty(customer.remarkName)) {
			shopname.setText(customer.name);
		} else {
			shopname.setText(customer.remarkName);
		}
		// Must run before the adapter is created below, because it assigns items. It also needs
		// customer and OrderNumber, which are read above.
		getData();
		orderListView = (ListView) findViewById(R.id.myorder_list);
		isfromMonth = this.getIntent().getBooleanExtra("isfromMonth", false);
		// Read before the adapter setup. When true, rows get no long-press editing and the print
		// area is hidden.
		notMyOrder = this.getIntent().getBooleanExtra("notMyOrder", false);
		adapter = new TuidingShowAdapter(getApplicationContext(), items);
		orderListView.setAdapter(adapter);
		adapter.setDeletCallBack(this);

		if (!notMyOrder) {
			orderListView.setOnItemLongClickListener(this);
			findViewById(R.id.print).setVisibility(View.VISIBLE);
		} else {
			findViewById(R.id.print).setVisibility(View.GONE);
		}

		showTotal();

		// A null address means no printer has been saved, so no automatic connection is tried.
		String address = PrinterUtil.getBtPrinterAddress(getApplicationContext());
		LogX.e("bt_address", ":" + address);

		printerManager = BTPrinterManager.getManager(address);

		if (address != null) {
			if (!printerManager.isConnected()) {
				// connecting is set before the call so a print tap meanwhile does not open the
				// picker. Passing false means a successful connection only saves the address and
				// prints nothing.
				connecting = true;
				connectTo(address, false);
			}
		}

		// Runs after the notMyOrder branch on the same print view, so its visibility is the one
		// that stands.
		if (isfromMonth) {
			printBtn.setVisibility(View.GONE);
			findViewById(R.id.bottom1).setVisibility(View.GONE);
		} else {
			printBtn.setVisibility(View.VISIBLE);
			findViewById(R.id.bottom1).setVisibility(View.VISIBLE);
		}

		// Builds the modify popup and binds input_count. onItemLongClick needs both.
		showModifyPopWindow();
		// Both databases are opened per user uid and server URL string.
		orderCacheDataBase = OrderCacheDataBase.getInstance(getApplicationContext(), application
				.getMe().uid + "", HttpRequest.resUrl + "");
		shopDataBase = CustomerRecordDataBase.getInstance(getApplicationContext(), application
				.getMe().uid + "", HttpRequest.resUrl + "");
		// Created on the main thread, so every reply is handled on the UI thread. A reply arrives
		// as the Message obtained with its what code when the request was sent.
		requestHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				// A missing key reads as 0. That falls into the failure toast for deletes and
				// modifies, and into no branch at all for remark replies.
				int httpCode = msg.getData().getInt("httpCode");
				switch (msg.what) {
				case 1:
					// 删除订单请求
					if (httpCode == 200) {
						// Result codes: 0 is success, 2 means the order does not exist, 3 means
						// the document is locked, and any other value is a failure.
						int resultCode = deleteOrderRequest.getResultCode();
						if (resultCode == 0) {
							// 成功
							Toast.makeText(ShowMyTuiDingActivity.this,
									R.string.del_order_ok, Toast.LENGTH_SHORT).show();
							// For example, "11_12" removes orders 11 and 12 from the cache.
							// RESULT_OK then tells the caller to refresh before this screen
							// closes.
							String[] order_ids = delOrderString.split("_"); // 从本地缓存中删除这些订单
							for (int i = 0; i < order_ids.length; i++) {
								orderCacheDataBase.deleteSmallOrder(order_ids[i]);
							}
							ShowMyTuiDingActivity.this.setResult(RESULT_OK);
							ShowMyTuiDingActivity.this.finish();
						} else if (resultCode == 2) {
							// 删除订单不存在
							Toast.makeText(ShowMyTuiDingActivity.this, R.string.del_fail_no,
									Toast.LENGTH_SHORT).show();
						} else if (resultCode == 3) {
							// 单据被锁定
							Toast.makeText(ShowMyTuiDingActivity.this, R.string.order_locked,
									Toast.LENGTH_SHORT).show();
						} else { // 单据删除失败
							Toast.makeText(ShowMyTuiDingActivity.this, R.string.del_order_bad,
									Toast.LENGTH_SHORT).show();
						}

					} else {
						Toast.makeText(ShowMyTuiDingActivity.this, R.string.del_order_bad,
								Toast.LENGTH_SHORT).show();
					}
					break;

				case 3:
					// 修改退房金额请求

					if (httpCode == 200) {
						int resultCode = changeReturnRoomRequest.getResultCode();
						if (resultCode == 0) {
							Toast.makeText(ShowMyTuiDingActivity.this, R.string.mod_ok,
									Toast.LENGTH_SHORT).show();
							// Applies the values saved by modifyReturnRoom to the row at selected.
							// This relies on selected still pointing at the row that was sent.
							items.get(selected).returnCount = mdReturnCount;
							items.get(selected).returnSaleRoom = mdReturnSelRoom;
							orderCacheDataBase.updateOrder(items.get(selected));
							adapter.notifyDataSetChanged();
							ShowMyTuiDingActivity.this.setResult(RESULT_OK);
							// Recomputes both totals after the changed row, so the total label and
							// the next receipt match.
							showTotal();
						} else if (resultCode == 2) {
							Toast.makeText(ShowMyTuiDingActivity.this, R.string.mod_fail_no,
									Toast.LENGTH_SHORT).show();
						} else if (resultCode == 3) {
							Toast.makeText(ShowMyTuiDingActivity.this, R.string.order_locked,
									Toast.LENGTH_SHORT).show();
						} else {
							Toast.makeText(ShowMyTuiDingActivity.this, R.string.mod_fail,
									Toast.LENGTH_SHORT).show();
						}
					} else {
						Toast.makeText(ShowMyTuiDingActivity.this, R.string.mod_fail,
								Toast.LENGTH_SHORT).show();
					}

					break;
				// 获取备注请求
				case 4:
					if (waitingDialog != null) {
						waitingDialog.dismiss();
					}
					if (httpCode == 200) {
						int resultCode = getOrderRemarkRequest.getResultCode();
						if (resultCode == 0) {
							// A blank remark is treated as none, so the next save goes through
							// create instead of modify.
							if (TextUtils.isEmpty(getOrderRemarkRequest.getRemark().trim())) {
								// 备注为空白时，之后需要新建备注
								remarkString = "";
								needCreateRemark = true;
							} else {
								needCreateRemark = false;
								remarkString = getOrderRemarkRequest.getRemark().trim();
								remarkEditText.setText(getOrderRemarkRequest.getRemark().trim());
							}
						}
					} else if (httpCode == 500) {
						showToastMessages(getString(R.string.network_error500));
					} else if (httpCode == 80002) {
						showToastMessages(getString(R.string.network_error));
					}
					break;
				// 修改订单备注请求
				case 5:
					if (waitingDialog != null) {
						waitingDialog.dismiss();
					}
					if (httpCode == 200) {
						int resultCode = modifyOrderRemarkRequest.getResultCode();
						if (resultCode == 0) {
							Toast.makeText(ShowMyTuiDingActivity.this, R.string.md_rmk_ok,
									Toast.LENGTH_SHORT).show();
							// The local remark changes only after the server accepts it, so the
							// receipt never prints an unsaved edit.
							remarkString = remarkEditText.getEditableText().toString().trim();
							if (remarkPopupWindow != null && remarkPopupWindow.isShowing()) {
								remarkPopupWindow.dismiss();
							}
						} else {
							Toast.makeText(ShowMyTuiDingActivity.this, R.string.md_rmk_bad,
									Toast.LENGTH_SHORT).show();
						}
					}
					break;
				// 创建订单备注请求
				case 6:
					if (waitingDialog != null) {
						waitingDialog.dismiss();
					}
					if (httpCode == 200) {
						int resultCode = createOrderRemarkRequest.getResultCode();
						if (resultCode == 0) {
							// Cleared on success and on failure alike, so the next save always
							// goes through modify.
							needCreateRemark = false;
							Toast.makeText(ShowMyTuiDingActivity.this, R.string.crt_rmk_ok,
									Toast.LENGTH_SHORT).show();
							if (remarkPopupWindow != null && remarkPopupWindow.isShowing()) {
								remarkPopupWindow.dismiss();
							}
						} else {
							needCreateRemark = false;
							Toast.makeText(ShowMyTuiDingActivity.this, R.string.crt_rmk_bad,
									Toast.LENGTH_SHORT).show();
						}
					} else if (httpCode == 500) {
						showToastMessages(getString(R.string.network_error500));
					} else if (httpCode == 80002) {
						showToastMessages(getString(R.string.network_error));
					}
					break;
				}

			}

		};
		// Must come before the remark request below, because the reply for case 4 writes into
		// remarkEditText.
		initRemarkPopWindow();
		waitingDialog = new ProgressDialog(this);
		waitingDialog.setMessage(getString(R.string.refreshing));
		waitingDialog.setCanceledOnTouchOutside(false);

		// With no document, no remark is fetched, so getOrderRemarkRequest stays null.
		if ("-1".equals(OrderNumber)) {// 退房无单据 订单备注不显示
			findViewById(R.id.show_remark).setVisibility(View.GONE);
		} else {
			if (notMyOrder) {
				// INVISIBLE keeps the button's space in the layout while hiding it from other
				// users' orders.
				findViewById(R.id.show_remark).setVisibility(View.INVISIBLE);
			} else {
				findViewById(R.id.show_remark).setVisibility(View.VISIBLE);
			}
			getOrderRemarkRequest = new GetOrderRemarkRequest();
			getOrderRemarkRequest.setMsg(application.getMe().uid, OrderNumber);
			RequestManager.sendRequest(getApplicationContext(), getOrderRemarkRequest,
					requestHandler.obtainMessage(4));
		}
	}

	/**
	 * Prints only for customers found in the local shop database. With a live connection it prints
	 * at once. Otherwise, unless a connection is already pending, it starts the breathing
	 * animation and opens the device picker with request code 1.
	 */
	public void print(View v) {
		if (shopDataBase.selectDataByShopId(customer.sid) == null) {
			showToastMessages(getString(R.string.leakshopmessage));
			return;
		}
		if (printerManager.isConnected()) {
			printOrder(getMyApplication().getMe().printHeadLine);
		} else {
			if (!connecting) {
				Animation breathAnimation = AnimationUtils.loadAnimation(getApplicationContext(),
						R.drawable.breath);
				printBtn.startAnimation(breathAnimation);
				connecting = true;
				Intent myIntent = new Intent(getApplicationContext(), JQ_BT_ACTIVITY.class);
				this.startActivityForResult(myIntent, 1);
			}
		}
	}

	/**
	 * Uses the same header value for the first left-aligned line and for the centred title line.
	 * Both callers pass printHeadLine.
	 */
	private void printOrder(final String printHead) {
		if (items == null || items.size() == 0) {
			showToastMessages(getString(R.string.print_not_valid));
			return;
		}

		dialog = new ProgressDialog(this);
		dialog.setMessage(getString(R.string.printing));
		dialog.setCanceledOnTouchOutside(false);
		dialog.show();
		// The receipt is built and sent off the UI thread. Only dialog dismissal and the toasts
		// are posted back with runOnUiThread.
		new Thread(new Runnable() {
			@Override
			public void run() {
				JQ_ESC_CMD cmd = new JQ_ESC_CMD();
				cmd.esc_init_printer();
				cmd.esc_text_print(printHead + "\n");
				// 小票头、签名
				cmd.esc_align_set(JQ_TYPE.MODE_ALIGN.ALIGN_CENTER);
				cmd.esc_text_print(getMyApplication()
						.getMe().printHeadLine + getString(R.string.print_head2) + "\n\n");
				// 付款方信息
				cmd.esc_align_set(JQ_TYPE.MODE_ALIGN.ALIGN_LEFT);
				cmd.esc_text_print(getString(R.string.print_buy) + customer.name + " " + "\n");
				// The customer's remark phone wins when it holds non-blank text; otherwise the
				// plain phone number is printed.
				if (customer.remarkPhone != null && !TextUtils.isEmpty(customer.remarkPhone.trim())) {
					cmd.esc_text_print(getString(R.string.print_phone) + customer.remarkPhone
							+ "\n");
				} else {
					cmd.esc_text_print(getString(R.string.print_phone) + customer.phoneNum + "\n");
				}
				cmd.esc_text_print(getString(R.string.shop_address) + customer.address + "\n");
				// 销售方信息
				cmd.esc_text_print(getString(R.string.print_name)
						+ getMyApplication().getMe().name
						+ "\n");
				// Ends with two spaces so the company phone shares the line. When there is no
				// company phone, a bare newline closes the line.
				cmd.esc_text_print(getString(R.string.print_phone)
						+ getMyApplication().getMe().phone
						+ "  ");
				if (!TextUtils.isEmpty(getMyApplication()
						.getMe().companyTel)) {
					cmd.esc_text_print(getString(R.string.print_cphone)
							+ getMyApplication()
									.getMe().companyTel + "\n");
				} else {
					cmd.esc_text_print("\n");
				}
				SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd   HH:mm:ss");
				cmd.esc_text_print(getString(R.string.print_date)
						+ formatter.format(new Date(System.currentTimeMillis())) + "\n");
				cmd.esc_text_print(getString(R.string.print_lsh_tui) + OrderNumber + "\n");
				cmd.esc_text_print("\n");
				// 货头
				cmd.esc_text_print(getString(R.string.print_barcode_name) + "    "
						+ getString(R.string.shuliang) + "    "
						+ getString(R.string.ruletable_price) + "      "
						+ getString(R.string.r_saleroom) + "\n" + "\n");
				try {
					for (final OrderSumItem item : items) {

						// Concatenation turns a null barcode into "null". An empty barcode is
						// replaced by 16 spaces so the later columns stay aligned.
						String oper = item.productBarcode + "";
						if (oper.getBytes("gbk").length == 0)
							oper = "                ";

						oper = makePrintBuffer(oper, item);
						cmd.esc_text_print(oper + "\n");
						cmd.esc_text_print(item.productName + "\n");
						cmd.esc_text_print(getString(R.string.print_line) + "\n");
					}
					// Count, remark and total come from the last showTotal run and the last remark
					// reply, not from a fresh calculation.
					cmd.esc_text_print(getString(R.string.count_zj) + productTotal + " "
							+ getString(R.string.ge) + "\n" + "\n");
					cmd.esc_text_print(getString(R.string.beizhu) + remarkString + "\n");
					cmd.esc_text_print("\n");
					cmd.esc_text_print(getString(R.string.print_total) + currentTotal + "\n");
					cmd.esc_text_print("\n");
					cmd.esc_text_print(getString(R.string.print_tui_sign) + "\n");
					// 小票尾
					cmd.esc_text_print("\n");
					cmd.esc_text_print(getString(R.string.print_line) + "\n");
					cmd.esc_text_print(getString(R.string.slg)
							+ getString(R.string.public_phone) + "\n\n\n\n");
					// The status code is captured before switching to the UI thread. Only 0 counts
					// as success and triggers the server print report.
					final int code = printerManager.writePrintContent(cmd.esc_data_get(),
							cmd.esc_length_get());
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							dialog.dismiss();
							if (code == 0) {
								showToastMessages(getString(R.string.print_ok));
								sendPrintOrderRequest();
							} else {
								showToastMessages(getString(R.string.print_faild));
							}
						}
					});
				} catch (Exception e) {
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							dialog.dismiss();
							showToastMessages(getString(R.string.print_faild));
						}
					});
				}

			}
		}).start();
	};

	private PrintOrderRequest printOrderRequest;

	/**
	 * Reports the printed document to the server. The reply message has what 0, which no handler
	 * case matches, so nothing acts on the reply.
	 */
	private void sendPrintOrderRequest() {
		printOrderRequest = new PrintOrderRequest(application.getMe().uid, OrderNumber);
		RequestManager.sendRequest(getApplicationContext(), printOrderRequest,
				requestHandler.obtainMessage());
	}

	/**
	 * Builds one fixed-width receipt line. The barcode is padded to 16 GBK bytes, where a Chinese
	 * character counts as two. The count is padded to 8 characters, the price to 10, and the
	 * amount follows unpadded. For example, barcode "690123" gets 10 spaces, count "3" gets 7, and
	 * price "12.50" gets 5 before "-37.50". A value as long as its width or longer gets no
	 * padding.
	 */
	private String makePrintBuffer(String item, OrderSumItem oin) throws UnsupportedEncodingException {
		String oper = item.toString();
		int len = 0;
		while (oper.getBytes("gbk").length < 16) {
			oper += " ";
		}
		oper += oin.returnCount;
		len = 8 - oin.returnCount.length();
		while (len > 0) {
			oper += " ";
			len = len - 1;
		}
		len = 10 - oin.returnPrice.length();
		oper += oin.returnPrice;
		while (len > 0) {
			oper += " ";
			len = len - 1;
		}

		oper += oin.returnSaleRoom;
		return oper;
	}

	/**
	 * The callback clears the animation and the pending flag for every result. On 0 it saves the
	 * address as valid and prints if asked; on 1 it shows a failure toast; other codes only reset
	 * the state.
	 */
	private void connectTo(String address, final boolean printAfterConnection) {
		printerManager.setmPrinterAddress(address);
		printerManager.connect(new BTPrinterManager.OnPrinterConnectCallback() {
			@Override
			public void onConnect(String printerAddress, int connectResult) {
				printBtn.clearAnimation();
				connecting = false;
				switch (connectResult) {
				case 0:
					showToastMessages(getString(R.string.connect_ok));
					PrinterUtil.writeValidAddress(getApplicationContext(), printerAddress);
					if (printAfterConnection) {
						printOrder(getMyApplication()
								.getMe().printHeadLine);
					}
					break;
				case 1:
					showToastMessages(getString(R.string.connect_failed));
					break;
				default:
					break;
				}
			}
		});
	}

	/**
	 * Handles the picker started by print(). The device name is read but not used. A cancel or a
	 * missing address clears connecting, so the next tap can open the picker again.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case 1:
			if (resultCode == RESULT_OK) {
				data.getStringExtra("Bluetooth Device Name");
				String address = data.getStringExtra("Bluetooth Device Adrress");
				LogX.e("bt_address", ":" + address);
				if (address != null) {

					connectTo(address, true);
				} else {
					connecting = false;
				}

			} else {
				connecting = false;
			}
			break;
		}
	}

	/**
	 * Keeps entries of the shown customer whose returnSaleRoom parses to a non-zero float. For
	 * example, "0.00" is dropped. When a document number is given, an entry must also carry that
	 * OrderNumber.
	 */
	private void getData() {
		items = new ArrayList<OrderSumItem>();
		if (up_data != null) {
			for (int i = 0; i < up_data.size(); i++) {
				orderSumItem = up_data.get(i);

				if (orderSumItem.shopId.equals(customer.sid)) {
					if (OrderNumber.equals("-1")) {
						if (Float.valueOf(orderSumItem.returnSaleRoom) != 0) {
							items.add(orderSumItem);
						}
					} else {
						// 只保留退房金额不为0且属于当前单据的条目
						if (Float.valueOf(orderSumItem.returnSaleRoom) != 0) {
							if (orderSumItem.OrderNumber.equals(OrderNumber)) {
								items.add(orderSumItem);
							}

						}
					}
				}

			}
		}
	}

	/**
	 * Rebuilds both totals from scratch. Each returnCount must be an integer string; counts "2"
	 * and "5" give 7. Each amount is rounded to two places through Util and added to the running
	 * string.
	 */
	private void showTotal() {
		currentTotal = "0.00";
		productTotal = 0;// 初始化数据
		if (items != null) {
			for (int i = 0; i < items.size(); i++) {
				productTotal = productTotal + Integer.valueOf(items.get(i).returnCount).intValue();
				currentTotal = Util.addBigDecimal(Util.round(currentTotal, 2),
						Util.round(items.get(i).returnSaleRoom, 2));
			}
		}
		totalText.setText(currentTotal);
	}

	@Override
	public void onBack(View view) {
		ShowMyTuiDingActivity.this.finish();
	}

	/**
	 * Returning false leaves the long press unconsumed. The input is cleared so the popup never
	 * shows the previous quantity.
	 */
	@Override
	public boolean onItemLongClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
		input_count.setText("");
		mPopupWindow.showAtLocation(printBtn, Gravity.BOTTOM, 0, 0);
		selected = arg2;

		return false;
	}

	/**
	 * Also stores the id in delOrderString so the delete reply can remove it from the cache.
	 */
	private void sendDelOrderRequest(int position) {
		deleteOrderRequest = new DeleteOrderRequest();
		deleteOrderRequest.setMag(application.getMe().uid, items.get(position).orderId);
		delOrderString = items.get(position).orderId;
		RequestManager.sendRequest(getApplicationContext(), deleteOrderRequest,
				requestHandler.obtainMessage(1));
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.ok_btn:
			// Rejects empty input and values of zero or less before the length check runs.
			if (input_count.getEditableText().toString().trim().equals("")
					|| Long.valueOf(input_count.getEditableText().toString().trim()) <= 0) {
				showToastMessages(getString(R.string.inputcount));
				input_count.startAnimation(AnimationUtils.loadAnimation(getApplicationContext(),
						R.drawable.shake));
				return;
			}
			// Inputs longer than 10 characters are refused with the shake animation.
			if (input_count.getEditableText().toString().length() > 10) {
				showToastMessages(getString(R.string.count_big));
				input_count.startAnimation(AnimationUtils.loadAnimation(getApplicationContext(),
						R.drawable.shake));
				return;
			}

			// The new return amount is the negated unit price times the quantity. For example,
			// price "12.5" and quantity 3 give -37.5, formatted by Util.
			String r_selRoom = Util.getStringFromBigNumber(-Double
					.valueOf(items.get(selected).returnPrice)
					* Long.valueOf(input_count.getEditableText().toString().trim()));

			modifyReturnRoom(items.get(selected).orderId, items.get(selected).OrderNumber,
					input_count.getEditableText().toString(), r_selRoom);
			/** 发出请求后关闭窗体 */
			if (mPopupWindow != null & mPopupWindow.isShowing()) {
				mPopupWindow.dismiss();
			}

			break;
		case R.id.cancel_btn: // 关闭修改退房金额
			if (mPopupWindow != null & mPopupWindow.isShowing()) {
				mPopupWindow.dismiss();
			}
			break;
		// Delete is offered from the modify popup. The confirm button only sends the request when
		// the selected row's saleRoom is zero; otherwise it just closes.
		case R.id.delete_order: // 删除订单，询问一下是否删除，如果删除则发起删除请求

			final AlertDialog myAlertDialog = new AlertDialog(this);
			myAlertDialog.setTitle(R.string.del_order);
			myAlertDialog.setMessage(R.string.del_order_msg);
			myAlertDialog.setPositiveButton(getString(R.string.confirm),
					new OnClickListener() {
						@Override
						public void onClick(View v) {
							myAlertDialog.dismiss();
							if (Float.valueOf(items.get(selected).saleRoom) == 0) {
								sendDelOrderRequest(selected);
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

			if (mPopupWindow != null & mPopupWindow.isShowing()) {
				mPopupWindow.dismiss();
			}
			break;
		// Remarks longer than 50 characters, counted before trimming, are refused. The waiting
		// dialog shown here is dismissed by the reply for case 5 or 6.
		case R.id.md_rmkBtn:
			LogX.e("rmark-length", remarkEditText.getEditableText().toString().length() + "");
			if (remarkEditText.getEditableText().toString().length() > 50) {
				Toast.makeText(this, R.string.remark_toollong, Toast.LENGTH_SHORT).show();
				return;
			}
			if (needCreateRemark) {
				// 新建备注，直接上传服务器
				remarkString = remarkEditText.getEditableText().toString().trim();
				sendCreateOrderRemark(OrderNumber, remarkString);
			} else {
				modifyOrderRemarkRequest = new ModifyOrderRemarkRequest();
				modifyOrderRemarkRequest.setMsg(application.getMe().uid, OrderNumber,
						remarkEditText.getEditableText().toString().trim());
				RequestManager.sendRequest(getApplicationContext(), modifyOrderRemarkRequest,
						requestHandler.obtainMessage(5));
			}
			waitingDialog.show();
			break;
		case R.id.show_remark:

			remarkPopupWindow.showAsDropDown(v);
			break;
		// Leaves multi-select mode. The checkbox flags already stored on the items stay set.
		case R.id.cancel_button:
			adapter.setShowCheckBox(false);
			adapter.notifyDataSetChanged();
			cancelBtn.setVisibility(View.GONE);
			delBtn.setVisibility(View.GONE);
			break;
		// Splits the checked rows by saleRoom. For example, zero-saleRoom rows 11 and 12 give
		// "11_12" for deletion, while other rows only collect into changelOrderString. New ids are
		// appended to any value already held.
		case R.id.del_button:
			for (OrderSumItem orderSumItem : adapter.getAllData()) {
				if (orderSumItem.checkbox) {
					// 删除
					if (Float.valueOf(orderSumItem.saleRoom) == 0) {
						if (delOrderString == null) {
							delOrderString = orderSumItem.orderId;
						} else {
							delOrderString = delOrderString + "_" + orderSumItem.orderId;
						}
					} else {
						if (changelOrderString == null) {
							changelOrderString = orderSumItem.orderId;
						} else {
							changelOrderString = changelOrderString + "_" + orderSumItem.orderId;
						}
					}
				}
			}
			if (delOrderString != null) {
				LogX.e("delOrderString------>", "" + delOrderString);
				sendDelOrderRequest(delOrderString);
			}

			if (changelOrderString != null) {
				LogX.e("changelOrderString------>", "" + changelOrderString);
			}
			break;
		}
	}

	private String mdOrderId;
	/**
	 * Snapshot of the last modify request. The reply for case 3 copies these two values into the
	 * row.
	 */
	private String mdReturnCount;
	private String mdReturnSelRoom;

	/**
	 * Sends a create-remark request; the reply is handled under what code 6.
	 */
	private void sendCreateOrderRemark(String orderMemberId, String remarktext) {
		createOrderRemarkRequest = new CreateOrderRemarkRequest(application.getMe().uid,
				orderMemberId, remarktext);
		RequestManager.sendRequest(getApplicationContext(), createOrderRemarkRequest,
				requestHandler.obtainMessage(6));
	}

	/** 初始化修改弹出窗口 */
	private void showModifyPopWindow() {

		// 加载弹出框的布局
		View menuView = ((LayoutInflater) this.getSystemService(LAYOUT_INFLATER_SERVICE)).inflate(
				R.layout.mod_tuid_pop, null);
		// Full-screen popup. Making it focusable lets the quantity field receive keyboard input.
		mPopupWindow = new PopupWindow(menuView, LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT);
		mPopupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		mPopupWindow.setBackgroundDrawable(new BitmapDrawable());// 加了这句才可以返回，也才有背景可以点击
		mPopupWindow.setAnimationStyle(R.anim.popwind_anim);

		// 点击外面消失
		mPopupWindow.setOutsideTouchable(true);
		mPopupWindow.setFocusable(true);

		// 找出控件
		input_count = (EditText) menuView.findViewById(R.id.p_count);
		md_ok = (Button) menuView.findViewById(R.id.ok_btn);
		md_cancel = (Button) menuView.findViewById(R.id.cancel_btn);
		md_del = (Button) menuView.findViewById(R.id.delete_order);
		// 设置控件监听事件
		md_ok.setOnClickListener(this);
		md_cancel.setOnClickListener(this);
		md_del.setOnClickListener(this);
		// A fourth control that only closes the popup without sending anything.
		menuView.findViewById(R.id.cancel_md).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				mPopupWindow.dismiss();
			}
		});
	}

	/**
	 * 向网络发出修改退房信息请求
	 */
	private void modifyReturnRoom(String orderID, String orderMemberID, String returnCount,
			String returnSaleRoom) {
		// Sends the row's original count and product id along with the new values, then keeps the
		// new count and amount for the reply handler.
		Toast.makeText(this, R.string.cmt, Toast.LENGTH_SHORT).show();
		changeReturnRoomRequest = new ChangeReturnRoomRequest();
		changeReturnRoomRequest.setMsg(application.getMe().uid, orderID, orderMemberID,
				returnCount, returnSaleRoom, items.get(selected).count,
				items.get(selected).productID);

		mdOrderId = orderID;
		mdReturnCount = returnCount;
		mdReturnSelRoom = returnSaleRoom;
		RequestManager.sendRequest(getApplicationContext(), changeReturnRoomRequest,
				requestHandler.obtainMessage(3));

	}

	/**
	 * Batch form. The caller must already have stored the same ids in delOrderString, because the
	 * reply splits that field to clear the cache.
	 */
	private void sendDelOrderRequest(String orderID_s) {
		deleteOrderRequest = new DeleteOrderRequest();
		deleteOrderRequest.setMag(application.getMe().uid, orderID_s);
		RequestManager.sendRequest(getApplicationContext(), deleteOrderRequest,
				requestHandler.obtainMessage(1));
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return super.onCreateOptionsMenu(menu);
	}

	private boolean notMyOrder;

	/**
	 * Menu item 1 toggles multi-select mode. It flips the adapter checkboxes and the batch delete
	 * and cancel buttons together, then redraws the list.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem arg0) {
		switch (arg0.getItemId()) {
		case 1:
			if (adapter.isShow) {
				adapter.setShowCheckBox(false);
				cancelBtn.setVisibility(View.GONE);
				delBtn.setVisibility(View.GONE);
			} else {
				adapter.setShowCheckBox(true);
				delBtn.setVisibility(View.VISIBLE);
				cancelBtn.setVisibility(View.VISIBLE);
			}
			adapter.notifyDataSetChanged();
			orderListView.invalidateViews();
			break;
		default:
			break;
		}

		return super.onOptionsItemSelected(arg0);
	}

	private void initRemarkPopWindow() {
		View mView = ((LayoutInflater) this.getSystemService(LAYOUT_INFLATER_SERVICE)).inflate(
				R.layout.remarkorder_pop, null);

		remarkPopupWindow = new PopupWindow(mView, LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT);
		remarkPopupWindow.setBackgroundDrawable(new BitmapDrawable());
		remarkPopupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		remarkPopupWindow.setAnimationStyle(R.anim.popwind_anim);
		remarkPopupWindow.setFocusable(true);
		remarkPopupWindow.setOutsideTouchable(true);
		// Applies the settings above to the popup.
		remarkPopupWindow.update();
		// A view holds one click listener, so the dismiss listener set below for cancel replaces
		// this one.
		mView.findViewById(R.id.cancel).setOnClickListener(this);
		mView.findViewById(R.id.md_rmkBtn).setOnClickListener(this);
		// Bound here so the get-remark reply can fill it. onCreate calls this method before
		// sending that request.
		remarkEditText = (EditText) mView.findViewById(R.id.remark_content);
		mView.findViewById(R.id.cancel).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				remarkPopupWindow.dismiss();
			}
		});
	}

	/**
	 * Printing progress dialog, created again on each printOrder call and dismissed on the UI
	 * thread.
	 */
	private ProgressDialog dialog;

	/**
	 * The adapter reports checkbox changes by position. The flag is kept on the item so the batch
	 * delete button can read it later.
	 */
	@Override
	public void onDeleteCallBack(int position, boolean check) {
		LogX.e("ssssssssssss", "wwwwwww=" + position);
		items.get(position).checkbox = check;
		adapter.notifyDataSetChanged();
	}

}
