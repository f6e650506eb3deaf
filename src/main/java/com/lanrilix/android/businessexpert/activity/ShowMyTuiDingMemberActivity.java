/*
 * Lists the cached orders of one customer, looked up by customer.sid in OrderCacheDataBase, and
 * shows their combined amount. updateListData is the one refresh path: onCreate, a successful
 * delete, a RESULT_OK return from the detail screen and the update broadcast all call it. It
 * refills the shared lists item and up_data in place so the adapter sees the change. A tap opens
 * ShowMyTuiDingActivity for that order. A long press, enabled only when notMyOrder is false,
 * confirms a delete, sends DeleteOrderMember and lets requestHandler handle the reply. The
 * receiver registered in initView must be unregistered in onDestroy.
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
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.lanrilix.android.businessexpert.R;
import com.lanrilix.android.businessexpert.entity.OrderMemberItem;
import com.lanrilix.android.businessexpert.entity.OrderSumItem;
import com.lanrilix.android.businessexpert.entity.PoiInfo;
import com.lanrilix.android.businessexpert.ui.AlertDialog;
import com.lanrilix.android.businessexpert.ui.ShowOrderMemberAdapter;
import com.lanrilix.android.businessexpert.ui.Toast;
import com.lanrilix.android.businessexpert.util.Util;
import com.lanrilix.android.logic.database.OrderCacheDataBase;
import com.lanrilix.android.logic.http.HttpRequest;
import com.lanrilix.android.logic.http.RequestManager;
import com.lanrilix.android.logic.http.impl.DeleteOrderMember;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

public class ShowMyTuiDingMemberActivity extends BaseActivity implements AdapterView.OnItemClickListener,AdapterView.OnItemLongClickListener{
	private TextView shopname;
	private TextView titleDate;
	private TextView all_total;
	private MyApplication application;
	private PoiInfo customer;
	private ListView orderListView;
	private String dataString;
	/**
	 * Backing list of the adapter; it is only cleared and refilled, never replaced, so
	 * notifyDataSetChanged keeps working.
	 */
	private List<OrderMemberItem> item;
	/**
	 * Every cached row for the customer, including duplicates and zero-amount rows that item
	 * leaves out; it is passed whole to the detail screen.
	 */
	private List<OrderSumItem> up_data;
	private ShowOrderMemberAdapter adapter;
	private OrderCacheDataBase orderCacheDataBase;
	private ImageView loading;
	private Handler requestHandler; 
	/**
	 * Order number of the pending delete, kept so the handler can drop the same order from the
	 * cache once the server answers.
	 */
	private String saveOrderMember;
	private boolean isfromMonth;
	private DeleteOrderMember deleteOrderMember;
	private boolean havesendMessage = true;
	private boolean notMyOrder;
	private String memberID;
	private MyReceiver receiver;
	private boolean hidetitle = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.show_mytuidingmember);
		application = (MyApplication)getApplication();
		initView();
	}

	private void initView() {
		receiver = new MyReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction(ShowMyOrderContainerActivity.ACTION_UPDATE_ORDER_MEMBER);
		registerReceiver(receiver, filter);
		shopname = (TextView)findViewById(R.id.shop_name);
		titleDate = (TextView)findViewById(R.id.title_date);
		all_total = (TextView)findViewById(R.id.all_total);
		dataString = getIntent().getStringExtra("titleDate");
		titleDate.setText(dataString + "");
		customer = (PoiInfo)getIntent().getSerializableExtra("customer");
		memberID = getIntent().getStringExtra("memberId");
		isfromMonth = getIntent().getBooleanExtra("isfromMonth", false);
		notMyOrder = getIntent().getBooleanExtra("notMyOrder", false);
		hidetitle = getIntent().getBooleanExtra("hidetitle", false);
		// The customer extra is required, since it is dereferenced here with no null check; a
		// non-empty remarkName wins over name.
		if(TextUtils.isEmpty(customer.remarkName)){
			shopname.setText(customer.name);
		}else{
			shopname.setText(customer.remarkName);	
		}
		if (hidetitle) {
			findViewById(R.id.r1).setVisibility(View.GONE);
		}
		// The cache instance is chosen by the current user's uid and the server base URL.
		orderCacheDataBase = OrderCacheDataBase.getInstance(getApplicationContext(),application.getMe().uid + "",HttpRequest.resUrl + "");
		item = new ArrayList<OrderMemberItem>();
		up_data = new ArrayList<OrderSumItem>();
		requestHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				// The HTTP status comes in the message bundle, and msg.what 1 marks a delete
				// reply.
				int httpCode = msg.getData().getInt("httpCode");
				switch (msg.what) {
				case 1:
					if (httpCode == 200) {
						int resultCode = deleteOrderMember.getResultCode();
						// Only result code 0 changes state; codes 2, 3 and anything else just show
						// a warning.
						if (resultCode == 0) {
							orderCacheDataBase.deleteBigOrder(saveOrderMember); //删除订单总表
							Toast.makeText(ShowMyTuiDingMemberActivity.this,R.string.del_order_ok, Toast.STYLE_SUCCESS).show();
							// -1 is RESULT_OK, so the caller knows an order was deleted.
							setResult(-1);
							updateListData();
						} else if (resultCode == 2) {
							Toast.makeText(ShowMyTuiDingMemberActivity.this,
									R.string.del_fail_no, Toast.STYLE_WARNING).show();
						} else if (resultCode == 3) {
							Toast.makeText(ShowMyTuiDingMemberActivity.this,
									R.string.order_locked, Toast.STYLE_WARNING).show();
						} else {
							Toast.makeText(ShowMyTuiDingMemberActivity.this,
									R.string.del_order_bad, Toast.STYLE_WARNING).show();
						}
					} else {
						Toast.makeText(ShowMyTuiDingMemberActivity.this, R.string.del_order_bad, Toast.STYLE_WARNING).show();
					}
					break;
				}
			}
		};
		orderListView = (ListView)findViewById(R.id.myorder_list);
		orderListView.setOnItemClickListener(this);
		if (!notMyOrder) {
			orderListView.setOnItemLongClickListener(this);
		}
		adapter = new ShowOrderMemberAdapter(getApplicationContext(), item); 
		orderListView.setAdapter(adapter);
		loading = (ImageView)findViewById(R.id.loading_ani);
		loading.setVisibility(View.GONE);
		updateListData();
	}
	
	private void updateListData(){
		// Reads from the local cache only; nothing is fetched from the network here.
		List<OrderSumItem> dataList = orderCacheDataBase.selectOutputOrder(customer.sid);
		String totalMoney = "0.00";
		synchronized (item) {
			item.clear();
		}
		synchronized (up_data) {
			up_data.clear();
		}
		if(dataList != null && dataList.size() > 0){
			all_total.setText("0.00" + getString(R.string.yuan));
			up_data.addAll(dataList);
			findViewById(R.id.bg_img).setVisibility(View.GONE);
			// Numbers only the rows that get listed, so skipped rows leave no gaps: rows A(5),
			// A(5), B(0), C(3) list A as 1 and C as 2.
			int index = 1;
			for(int i = 0; i < up_data.size(); i++){
				// The total adds every row before the duplicate and zero checks, so a repeated
				// order number is counted twice even though it is listed once.
				totalMoney = Util.addBigDecimal(Util.round(totalMoney, 2), Util.round(up_data.get(i).returnSaleRoom.trim(), 2));
				if(item != null){
					boolean have = false;
					/*存在就不加入数据*/
					for(int k = 0; k < item.size(); k++){
						// Keeps the first row for each order number; later rows with the same
						// number are not listed.
						if(item.get(k).orderMember.equals(up_data.get(i).OrderNumber)){
							have = true;
							break;
						}
					}
					if(!have){
						// Rows whose amount parses to zero are not listed but still count in
						// up_data and in the total.
						if(Float.valueOf(up_data.get(i).returnSaleRoom) != 0){
							OrderMemberItem tp = new OrderMemberItem();
							tp.orderMember = up_data.get(i).OrderNumber;
							tp.serId = String.valueOf(index);
							SimpleDateFormat formatter = new SimpleDateFormat ("yyyy/MM/dd HH:mm");
							// Reformats the stored saleDate through Util.stringToDate2 into
							// year/month/day hour:minute for display.
							tp.date = formatter.format(Util.stringToDate2(up_data.get(i).saleDate));
							item.add(tp);
							index++;
						}
					}
				}
			}
			// Data may exist yet list nothing when every row is zero; then the empty background
			// comes back.
			if (item.size() > 0) {
				findViewById(R.id.all_order).setVisibility(View.VISIBLE);
			} else {
				findViewById(R.id.all_order).setVisibility(View.INVISIBLE);
				findViewById(R.id.bg_img).setVisibility(View.VISIBLE);
			}
			adapter.notifyDataSetChanged();
		} else {
			findViewById(R.id.all_order).setVisibility(View.INVISIBLE);
			findViewById(R.id.bg_img).setVisibility(View.VISIBLE);
		}
		// Written on both paths, so an empty cache shows "0.00"; it also hides the spinner the
		// receiver started.
		all_total.setText(totalMoney + getString(R.string.yuan));
		loading.setVisibility(View.GONE);
		loading.clearAnimation();
	}

	private void deleteOrderMember(String orderMember) {
		deleteOrderMember = new DeleteOrderMember();
		deleteOrderMember.setMSG(application.getMe().uid, orderMember);
		RequestManager.sendRequest(getApplicationContext(), deleteOrderMember,
				requestHandler.obtainMessage(1));
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view,
			final int position, long id) {
		// Captured so the dialog callback can look up the row later.
		final int selected = position;
		final AlertDialog myAlertDialog = new AlertDialog(this);
		myAlertDialog.setTitle(R.string.del_order);
		myAlertDialog.setMessage(R.string.del_order_msg);
		myAlertDialog.setPositiveButton(getString(R.string.confirm),new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						myAlertDialog.dismiss();
						// Set before the request because the handler reads it when the reply
						// arrives.
						saveOrderMember = item.get(selected).orderMember;
						deleteOrderMember(item.get(selected).orderMember);
					}
				});
		myAlertDialog.setNegativeButton(getString(R.string.cancel),
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						myAlertDialog.dismiss();
					}
				});
		// Returning false leaves the long click unconsumed.
		return false;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
			Intent intent = new Intent(getApplicationContext(),
					ShowMyTuiDingActivity.class);
			intent.putExtra("customer", customer);
			// The cast holds because up_data is created as an ArrayList in initView.
			intent.putExtra("data", (ArrayList<OrderSumItem>) up_data);
			intent.putExtra("titleDate", dataString);
			intent.putExtra("isfromMonth", isfromMonth);
			intent.putExtra("notMyOrder", notMyOrder);
			intent.putExtra("OrderNumber", item.get(position).orderMember);
			// Request code 1 is the only one onActivityResult handles, which reloads the list on
			// RESULT_OK.
			startActivityForResult(intent, 1);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data){
		super.onActivityResult(requestCode, resultCode, data);
		switch(resultCode){
		case RESULT_OK:
			switch (requestCode) {
			case 1:
				updateListData();
				break;
			}
			break;
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pairs with the registerReceiver call in initView.
		unregisterReceiver(receiver);
	}

	public class MyReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (ShowMyOrderContainerActivity.ACTION_UPDATE_ORDER_MEMBER.equals(intent.getAction())) {
				// An empty or missing title keeps the current dataString, which later taps pass
				// on.
				if (!TextUtils.isEmpty(intent.getStringExtra("titleDate"))) {
					dataString = intent.getStringExtra("titleDate");
				}
				// Shows the rotating indicator, and updateListData hides it again when it
				// finishes.
				loading.startAnimation(AnimationUtils.loadAnimation(getApplicationContext(),R.drawable.rotate));
				loading.setVisibility(View.VISIBLE);
				updateListData();
			}
		}
	}
}
