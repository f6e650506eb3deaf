/*
 * Shows one order, picked by its number, from the local order cache for one shop. The lines are
 * split into sales and gift lists that share one totals row. On open it asks the server for the
 * remark, actual amount and discount, and silently reconnects the last printer. Remark saves
 * choose between create and modify. After a line is edited, the lines are reloaded and the actual
 * amount is recomputed from the whole-order discount and sent to the server. Printing builds an
 * ESC receipt on a worker thread and reports a successful print. A close broadcast ends the screen
 * with RESULT_OK.
 */
package com.lanrilix.android.businessexpert.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.lanrilix.android.businessexpert.R;
import com.lanrilix.android.businessexpert.entity.OrderSumItem;
import com.lanrilix.android.businessexpert.entity.PoiInfo;
import com.lanrilix.android.businessexpert.printer.BTPrinterManager;
import com.lanrilix.android.businessexpert.printer.PrinterUtil;
import com.lanrilix.android.businessexpert.ui.OrderShowAdapter;
import com.lanrilix.android.businessexpert.ui.PresentShowAdapter;
import com.lanrilix.android.businessexpert.ui.ProgressDialog;
import com.lanrilix.android.businessexpert.util.Util;
import com.lanrilix.android.logic.database.CustomerRecordDataBase;
import com.lanrilix.android.logic.database.OrderCacheDataBase;
import com.lanrilix.android.logic.http.HttpRequest;
import com.lanrilix.android.logic.http.RequestManager;
import com.lanrilix.android.logic.http.impl.CreateOrderRemarkRequest;
import com.lanrilix.android.logic.http.impl.GetOrderRemarkRequest;
import com.lanrilix.android.logic.http.impl.ModifyOrderRemarkRequest;
import com.lanrilix.android.logic.http.impl.ModifyRemarkSalesRequest;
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
 * 订单详情：一个单据号的销售行和赠品行、应收/折扣/实收、备注，点行进入 ModifyOrderActivity，蓝牙打印。
 * 下单向导第 4 步（单据号在 myOrderNumber，实收和折扣在 myRealToTal）或订单列表（extra "OrderNumber"）打开。
 */
public class ShowMyOrderActivity extends BaseActivity implements OrderListInterface,
		AdapterView.OnItemClickListener, View.OnClickListener {
	/** ModifyOrderActivity 在整单删除或单据不存在时发出，本页随之关闭 */
	public static String ACTION_CLOSE_ORDER = "com.lanrilix.android.action.CLOSE_ORDER";

	private MyApplication application;
	private PoiInfo customer;
	/**
	 * Stays null when there is neither an extra nor a wizard number; loadLines then matches no
	 * lines.
	 */
	private String OrderNumber;
	/**
	 * True makes the screen read-only: no line editing, no remark save and no printing.
	 */
	private boolean notMyOrder;
	/** 本单所有行（销售+赠品），交给 ModifyOrderActivity 判断是否只剩一行 */
	private List<OrderSumItem> allLines = new ArrayList<OrderSumItem>();
	/**
	 * Sales lines only, backing the main list adapter.
	 */
	private List<OrderSumItem> items = new ArrayList<OrderSumItem>();
	/**
	 * Gift lines (discountType "2"), backing the second list adapter.
	 */
	private List<OrderSumItem> presents = new ArrayList<OrderSumItem>();
	private OrderShowAdapter adapter;
	private PresentShowAdapter presentAdapter;
	private OrderCacheDataBase orderCacheDataBase;
	private CustomerRecordDataBase shopDataBase;
	private TextView totalText, discountText, realText;
	private EditText remarkEdit;
	private View printBtn;
	/**
	 * Sum of all line amounts as a decimal string, rebuilt by showTotal.
	 */
	private String currentTotal = "0.00";
	/**
	 * Null means not yet known; showTotal then uses currentTotal.
	 */
	private String realTotal = null;
	/** 整单折扣（小数，"1" 为不打折） */
	private String discount = "1";
	private String remarkString = "";
	/**
	 * Sum of line quantities, printed on the receipt.
	 */
	private int productTotal = 0;
	/**
	 * True while the server holds an empty remark, so the next save sends a create rather than a
	 * modify.
	 */
	private boolean needCreateRemark = false;
	private Handler requestHandler;
	private GetOrderRemarkRequest getOrderRemarkRequest;
	private CreateOrderRemarkRequest createOrderRemarkRequest;
	private ModifyOrderRemarkRequest modifyOrderRemarkRequest;
	private BTPrinterManager printerManager;
	/**
	 * True while a printer connection is under way, so print() ignores further taps.
	 */
	private boolean connecting = false;
	private ProgressDialog dialog;
	private BroadcastReceiver closeReceiver;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_show_my_order);
		application = (MyApplication) getApplication();
		customer = (PoiInfo) getIntent().getSerializableExtra("customer");
		notMyOrder = getIntent().getBooleanExtra("notMyOrder", false);
		boolean isfromMonth = getIntent().getBooleanExtra("isfromMonth", false);
		OrderNumber = getIntent().getStringExtra("OrderNumber");
		if (OrderNumber == null) {
			// 向导第 4 步：新单号和实收/折扣来自前一步
			synchronized (myOrderNumber) {
				if (myOrderNumber.size() > 0) {
					OrderNumber = myOrderNumber.get(myOrderNumber.size() - 1);
				}
			}
			// Both values are needed: index 0 is the actual amount, index 1 the discount.
			if (myRealToTal.size() >= 2) {
				realTotal = myRealToTal.get(0);
				discount = myRealToTal.get(1);
			}
		}
		if (!getIntent().getBooleanExtra("showTitle", true)) {
			findViewById(R.id.show_order_title_bar).setVisibility(View.GONE);
		}
		((TextView) findViewById(R.id.title_date)).setText(getIntent().getStringExtra("titleDate"));
		((TextView) findViewById(R.id.shop_name)).setText(TextUtils.isEmpty(customer.remarkName)
				? customer.name : customer.remarkName);
		((TextView) findViewById(R.id.show_order_number)).setText(OrderNumber);
		totalText = (TextView) findViewById(R.id.show_order_total);
		discountText = (TextView) findViewById(R.id.show_order_discount);
		realText = (TextView) findViewById(R.id.show_order_real);
		remarkEdit = (EditText) findViewById(R.id.show_order_remark);
		printBtn = findViewById(R.id.print);

		// Both databases are opened per user uid and server address.
		orderCacheDataBase = OrderCacheDataBase.getInstance(getApplicationContext(),
				application.getMe().uid + "", HttpRequest.resUrl + "");
		shopDataBase = CustomerRecordDataBase.getInstance(getApplicationContext(),
				application.getMe().uid + "", HttpRequest.resUrl + "");

		ListView orderListView = (ListView) findViewById(R.id.myorder_list);
		ListView presentListView = (ListView) findViewById(R.id.show_order_present_list);
		adapter = new OrderShowAdapter(getApplicationContext(), items);
		presentAdapter = new PresentShowAdapter(getApplicationContext(), presents);
		orderListView.setAdapter(adapter);
		presentListView.setAdapter(presentAdapter);
		// Line clicks open the editor only for the user's own orders.
		if (!notMyOrder) {
			orderListView.setOnItemClickListener(this);
			presentListView.setOnItemClickListener(this);
		}
		findViewById(R.id.show_order_save_remark).setOnClickListener(this);
		findViewById(R.id.show_order_save_remark).setVisibility(notMyOrder ? View.GONE : View.VISIBLE);
		remarkEdit.setEnabled(!notMyOrder);
		printBtn.setOnClickListener(this);
		printBtn.setVisibility(notMyOrder || isfromMonth ? View.GONE : View.VISIBLE);
		// Fills the lists before the server reply, so the local totals show at once.
		loadLines();

		requestHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				int httpCode = msg.getData().getInt("httpCode");
				// Only messages 2 and 3 have a progress dialog open; it is dismissed even when the
				// request failed.
				if (msg.what == 2 || msg.what == 3) { // 保存备注的等待框
					dialog.dismiss();
				}
				if (httpCode != 200) {
					// Failures of the print report (message 5) are not shown to the user.
					if (msg.what != 5) {
						showToastMessages(getString(httpCode == 500 ? R.string.network_error500
								: R.string.network_error));
					}
					return;
				}
				switch (msg.what) {
				case 1: // 备注、实收、折扣
					if (getOrderRemarkRequest.getResultCode() == 0) {
						remarkString = getOrderRemarkRequest.getRemark().trim();
						// An empty remark on the server makes the next save a create.
						needCreateRemark = TextUtils.isEmpty(remarkString);
						remarkEdit.setText(remarkString);
						// Server values replace the wizard's actual amount and discount only when
						// they are not empty.
						if (!TextUtils.isEmpty(getOrderRemarkRequest.getSales())) {
							realTotal = getOrderRemarkRequest.getSales();
						}
						if (!TextUtils.isEmpty(getOrderRemarkRequest.getDiscount())) {
							discount = getOrderRemarkRequest.getDiscount();
						}
						showTotal();
					}
					break;
				case 2: // 新建备注
					// Cleared whatever the result, so every later save is sent as a modify.
					needCreateRemark = false;
					if (createOrderRemarkRequest.getResultCode() == 0) {
						showToastMessages(getString(R.string.crt_rmk_ok));
					} else {
						showToastMessages(getString(R.string.crt_rmk_bad));
					}
					break;
				case 3: // 修改备注
					if (modifyOrderRemarkRequest.getResultCode() == 0) {
						// The saved remark is updated only on success; for a create it was set
						// before sending.
						remarkString = remarkEdit.getText().toString().trim();
						showToastMessages(getString(R.string.md_rmk_ok));
					} else {
						showToastMessages(getString(R.string.md_rmk_bad));
					}
					break;
				default: // 4 实收更新、5 打印状态：结果不影响界面
					break;
				}
			}
		};
		// Without an order number no remark request is sent, and requestHandler gets no message 1.
		if (OrderNumber != null) {
			getOrderRemarkRequest = new GetOrderRemarkRequest();
			getOrderRemarkRequest.setMsg(application.getMe().uid, OrderNumber);
			RequestManager.sendRequest(getApplicationContext(), getOrderRemarkRequest,
					requestHandler.obtainMessage(1));
		}

		// 打开时静默连接上次用过的打印机
		String address = PrinterUtil.getBtPrinterAddress(getApplicationContext());
		// The manager is fetched even with no saved address; a connection is tried only when an
		// address exists and the printer is not connected.
		printerManager = BTPrinterManager.getManager(address);
		if (address != null && !printerManager.isConnected()) {
			connecting = true;
			connectTo(address, false);
		}

		closeReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				// Tells the caller that the order changed before closing.
				ShowMyOrderActivity.this.setResult(RESULT_OK);
				finish();
			}
		};
		registerReceiver(closeReceiver, new IntentFilter(ACTION_CLOSE_ORDER));
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(closeReceiver);
	}

	/** 从本地订单缓存取本店本单的行，赠品（discountType "2"）单列 */
	private void loadLines() {
		allLines.clear();
		items.clear();
		presents.clear();
		// Reads every cached line for this shop and keeps only those whose number equals
		// OrderNumber.
		for (OrderSumItem item : orderCacheDataBase.selectInputOrder(customer.sid)) {
			if (item.OrderNumber != null && item.OrderNumber.equals(OrderNumber)) {
				allLines.add(item);
				if ("2".equals(item.discountType)) {
					presents.add(item);
				} else {
					items.add(item);
				}
			}
		}
		adapter.notifyDataSetChanged();
		presentAdapter.notifyDataSetChanged();
		findViewById(R.id.show_order_present_container).setVisibility(
				presents.isEmpty() ? View.GONE : View.VISIBLE);
		showTotal();
	}

	private void showTotal() {
		currentTotal = "0.00";
		productTotal = 0;
		for (OrderSumItem item : allLines) {
			// Each count is trimmed and parsed as an int, so a non-numeric count throws.
			productTotal += Integer.valueOf(item.count.trim());
			// Both the running sum and the line amount pass through Util.round(…, 2) before being
			// added with Util.addBigDecimal.
			currentTotal = Util.addBigDecimal(Util.round(currentTotal, 2), Util.round(item.saleRoom, 2));
		}
		// Once set, realTotal is not changed here when lines change; only onActivityResult
		// recomputes it.
		if (realTotal == null) {
			realTotal = currentTotal;
		}
		totalText.setText(currentTotal + getString(R.string.yuan));
		discountText.setText(discountLabel());
		realText.setText(realTotal + getString(R.string.yuan));
	}

	/** 0.85 显示为 8.5，"1"（不打折）显示为"无" */
	private String discountLabel() {
		// A discount of 1 or more shows the empty label; text that is not a number throws
		// NumberFormatException.
		if (TextUtils.isEmpty(discount) || Float.valueOf(discount) >= 1) {
			return getString(R.string.empty);
		}
		return Util.round(Util.multiplyBigDecimal(Util.round(discount, 2), "10"), 1);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The clicked list's id chooses which backing list the position refers to.
		OrderSumItem order = parent.getId() == R.id.myorder_list ? items.get(position)
				: presents.get(position);
		Intent intent = new Intent(getApplicationContext(), ModifyOrderActivity.class);
		intent.putExtra("order", order);
		// Passes a copy of all lines, so the editor cannot change this screen's list.
		intent.putExtra("orderList", new ArrayList<OrderSumItem>(allLines));
		startActivityForResult(intent, 2);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.show_order_save_remark:
			String text = remarkEdit.getText().toString().trim();
			// The limit applies to the trimmed text: 51 characters are refused, 50 are accepted.
			if (text.length() > 50) {
				showToastMessages(getString(R.string.remark_toollong));
				return;
			}
			dialog = new ProgressDialog(this);
			dialog.setMessage(getString(R.string.refreshing));
			dialog.setCanceledOnTouchOutside(false);
			dialog.show();
			if (needCreateRemark) {
				remarkString = text;
				createOrderRemarkRequest = new CreateOrderRemarkRequest(application.getMe().uid,
						OrderNumber, text);
				RequestManager.sendRequest(getApplicationContext(), createOrderRemarkRequest,
						requestHandler.obtainMessage(2));
			} else {
				modifyOrderRemarkRequest = new ModifyOrderRemarkRequest();
				modifyOrderRemarkRequest.setMsg(application.getMe().uid, OrderNumber, text);
				RequestManager.sendRequest(getApplicationContext(), modifyOrderRemarkRequest,
						requestHandler.obtainMessage(3));
			}
			break;
		case R.id.print:
			print();
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Request 1 is the Bluetooth printer picker; the address extra key is used exactly as
		// spelled.
		if (requestCode == 1) { // 选择打印机
			String address = resultCode == RESULT_OK && data != null
					? data.getStringExtra("Bluetooth Device Adrress") : null;
			if (address != null) {
				connectTo(address, true);
			} else {
				// A cancelled or empty pick ends the connecting state so the print button works
				// again.
				connecting = false;
				printBtn.clearAnimation();
			}
		} else if (requestCode == 2 && resultCode == RESULT_OK) {
			// 行已改：重读明细，按整单折扣重算实收并同步到服务器
			setResult(RESULT_OK);
			loadLines();
			// With no lines left, nothing is recomputed or sent.
			if (allLines.isEmpty()) { // 整单已删，关闭广播随后到
				return;
			}
			// The actual amount becomes the new total times the rounded discount, for example
			// 200.00 at 0.85 gives 170.00; it then goes to the server as message 4.
			realTotal = Util.round(Util.multiplyBigDecimal(currentTotal, Util.round(discount, 2)), 2);
			showTotal();
			RequestManager.sendRequest(getApplicationContext(), new ModifyRemarkSalesRequest(
					application.getMe().uid, OrderNumber, realTotal), requestHandler.obtainMessage(4));
		}
	}

	private void print() {
		// Printing needs the shop's record in the local customer database for the buyer details.
		if (shopDataBase.selectDataByShopId(customer.sid) == null) {
			showToastMessages(getString(R.string.leakshopmessage));
			return;
		}
		if (printerManager.isConnected()) {
			printOrder();
		} else if (!connecting) {
			printBtn.startAnimation(AnimationUtils.loadAnimation(getApplicationContext(), R.drawable.breath));
			connecting = true;
			startActivityForResult(new Intent(getApplicationContext(), JQ_BT_ACTIVITY.class), 1);
		}
	}

	private void connectTo(String address, final boolean printAfterConnection) {
		// The address must be set on the shared manager before connect.
		printerManager.setmPrinterAddress(address);
		printerManager.connect(new BTPrinterManager.OnPrinterConnectCallback() {
			@Override
			public void onConnect(String printerAddress, int connectResult) {
				printBtn.clearAnimation();
				connecting = false;
				// Result 0 is success and 1 is failure; any other result clears the state without
				// a toast.
				if (connectResult == 0) {
					showToastMessages(getString(R.string.connect_ok));
					PrinterUtil.writeValidAddress(getApplicationContext(), printerAddress);
					if (printAfterConnection) {
						printOrder();
					}
				} else if (connectResult == 1) {
					showToastMessages(getString(R.string.connect_failed));
				}
			}
		});
	}

	private void printOrder() {
		// An order with no lines is not printed.
		if (allLines.isEmpty()) {
			showToastMessages(getString(R.string.print_not_valid));
			return;
		}
		dialog = new ProgressDialog(this);
		dialog.setMessage(getString(R.string.printing));
		dialog.setCanceledOnTouchOutside(false);
		dialog.show();
		// The header is read on the main thread before the worker starts.
		final String head = getMyApplication().getMe().printHeadLine;
		new Thread(new Runnable() {
			@Override
			public void run() {
				int code;
				try {
					JQ_ESC_CMD cmd = buildReceipt(head);
					code = printerManager.writePrintContent(cmd.esc_data_get(), cmd.esc_length_get());
				} catch (Exception e) {
					code = 1;
				}
				final int result = code;
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						dialog.dismiss();
						if (result == 0) {
							showToastMessages(getString(R.string.print_ok));
							// Only a successful print is reported to the server.
							RequestManager.sendRequest(getApplicationContext(), new PrintOrderRequest(
									application.getMe().uid, OrderNumber), requestHandler.obtainMessage(5));
						} else {
							showToastMessages(getString(R.string.print_faild));
						}
					}
				});
			}
		}).start();
	}

	/** 与退货小票同样的版式：抬头、买卖双方、明细（条码 数量 单价 金额）、合计、签收 */
	private JQ_ESC_CMD buildReceipt(String printHead) throws UnsupportedEncodingException {
		JQ_ESC_CMD cmd = new JQ_ESC_CMD();
		cmd.esc_init_printer();
		// The header is printed twice: first as given, then centred with the receipt-title suffix.
		cmd.esc_text_print(printHead + "\n");
		cmd.esc_align_set(JQ_TYPE.MODE_ALIGN.ALIGN_CENTER);
		cmd.esc_text_print(printHead + getString(R.string.show_order_print_head) + "\n\n");
		cmd.esc_align_set(JQ_TYPE.MODE_ALIGN.ALIGN_LEFT);
		cmd.esc_text_print(getString(R.string.print_buy) + customer.name + " \n");
		cmd.esc_text_print(getString(R.string.print_phone) + (TextUtils.isEmpty(customer.remarkPhone)
				? customer.phoneNum : customer.remarkPhone) + "\n");
		cmd.esc_text_print(getString(R.string.shop_address) + customer.address + "\n");
		cmd.esc_text_print(getString(R.string.print_name) + getMyApplication().getMe().name + "\n");
		cmd.esc_text_print(getString(R.string.print_phone) + getMyApplication().getMe().phone + "  ");
		String companyTel = getMyApplication().getMe().companyTel;
		cmd.esc_text_print(TextUtils.isEmpty(companyTel) ? "\n"
				: getString(R.string.print_cphone) + companyTel + "\n");
		cmd.esc_text_print(getString(R.string.print_date)
				+ new SimpleDateFormat("yyyy-MM-dd   HH:mm:ss").format(new Date()) + "\n");
		cmd.esc_text_print(getString(R.string.show_order_print_lsh) + OrderNumber + "\n\n");
		cmd.esc_text_print(getString(R.string.print_barcode_name) + "    " + getString(R.string.shuliang)
				+ "    " + getString(R.string.ruletable_price) + "      " + getString(R.string.r_saleroom)
				+ "\n\n");
		// Each line prints three rows: the formatted figures, the product name with a gift marker
		// for discountType "2", and a divider.
		for (OrderSumItem item : allLines) {
			cmd.esc_text_print(makePrintBuffer(item) + "\n");
			cmd.esc_text_print(item.productName
					+ ("2".equals(item.discountType) ? "(" + getString(R.string.zenpin2) + ")" : "") + "\n");
			cmd.esc_text_print(getString(R.string.print_line) + "\n");
		}
		cmd.esc_text_print(getString(R.string.count_zj) + productTotal + " " + getString(R.string.ge) + "\n\n");
		cmd.esc_text_print(getString(R.string.beizhu) + remarkString + "\n\n");
		cmd.esc_text_print(getString(R.string.show_order_print_total) + currentTotal + "\n");
		cmd.esc_text_print(getString(R.string.show_order_print_real) + realTotal + "\n\n");
		cmd.esc_text_print(getString(R.string.show_order_print_sign) + "\n\n");
		cmd.esc_text_print(getString(R.string.print_line) + "\n");
		cmd.esc_text_print(getString(R.string.slg) + getString(R.string.public_phone) + "\n\n\n\n");
		return cmd;
	}

	/** 条码按 GBK 补足 16 字节，数量占 8 列，单价占 10 列，最后是金额 */
	private String makePrintBuffer(OrderSumItem item) throws UnsupportedEncodingException {
		StringBuilder oper = new StringBuilder(item.productBarcode == null ? "" : item.productBarcode);
		// Pads by GBK byte length, because a Chinese character takes two bytes; a 13-byte barcode
		// gets 3 spaces, and a barcode longer than 16 bytes is not cut.
		while (oper.toString().getBytes("gbk").length < 16) {
			oper.append(' ');
		}
		oper.append(pad(item.count, 8)).append(pad(item.price, 10)).append(item.saleRoom);
		return oper.toString();
	}

	private static String pad(String s, int width) {
		// Pads by character count only and never shortens, so a longer value pushes the following
		// columns right.
		StringBuilder b = new StringBuilder(s);
		while (b.length() < width) {
			b.append(' ');
		}
		return b.toString();
	}
}
