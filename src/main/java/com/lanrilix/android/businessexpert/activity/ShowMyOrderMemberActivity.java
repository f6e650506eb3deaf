/*
 * Shows the orders cached on the device for one customer, rebuilt from OrderCacheDataBase rows,
 * alongside an order total fetched from the server, and lets the user open or delete an order.
 * initView reads the intent extras, registers the broadcast receiver, builds requestHandler and
 * then calls updateListData. updateListData groups the cached rows into one list entry per order
 * number and then calls sendGetToTalMoney. All server replies arrive on requestHandler: message 1
 * or 2 for the two delete requests and 3 for the total. A successful delete goes through
 * deleteLocalOrder, which removes the cached order and reloads, so the lists item and up_data are
 * always rebuilt from the cache.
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
import com.lanrilix.android.businessexpert.util.LogX;
import com.lanrilix.android.businessexpert.util.SharedPrefUtil;
import com.lanrilix.android.businessexpert.util.Util;
import com.lanrilix.android.logic.database.OrderCacheDataBase;
import com.lanrilix.android.logic.http.HttpRequest;
import com.lanrilix.android.logic.http.RequestManager;
import com.lanrilix.android.logic.http.impl.DeleteOrderMember;
import com.lanrilix.android.logic.http.impl.GetOrderTotalMoneyRequest;
import com.lanrilix.android.logic.http.impl.NewDeleteOrderRequest;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ShowMyOrderMemberActivity extends BaseActivity implements
		AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener {
	/**application*/
	private MyApplication application;
	/**shopName*/
	private TextView shopname;
	/**title_date*/
	private TextView titleDate;
	/**input_date*/
	private String dataString;
	/**Handler*/
	private Handler requestHandler;
	/**all_total*/
	private TextView allTotal;
	/**订单集合信息*/
	private List<OrderMemberItem> item;
	/**listView*/
	private ListView orderListView;
	/**adpater*/
	private ShowOrderMemberAdapter adapter;
	/**customer*/
	private PoiInfo customer;
	/**totalMoney*/
	private String totalMoney = "0.00";
	/**是否从月历中进入*/
	private boolean isfromMonth;
	/**是否为我的订单*/
	private boolean notMyOrder;
	/**提交参数*/
	private String memberID;
	/**loadingImg*/
	private ImageView loading;
	/**
	 * When true, initView hides the r1 view.
	 */
	private boolean hidetitle=false;
	/**
	 * Order number picked in the long-click dialog; handler cases 1 and 2 read it again to drop
	 * the cached order once the server confirms, so it must still hold that order when the reply
	 * arrives.
	 */
	private String delMemberId;
	/**广播消息接收*/
	private MyReceiver receiver;
	/**delOrderMember*/
	private DeleteOrderMember deleteOrderMember;
	/**更新过滤的时间方式*/
	private boolean selectType;
	/**listInput*/
	private List<OrderSumItem> up_data;
	/**新删除订单的方法*/
	private NewDeleteOrderRequest newDeleteOrderRequest;
	/**数据库*/
	private OrderCacheDataBase orderCacheDataBase;
	private boolean db_order=false;
	private boolean is_getorderMarkfinish = true;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.showmy_ordermember);
		application = (MyApplication) this.getApplication();
		initView();
	}

	/**
	 * 初始化
	 */
	private void initView() {
		// Registered here and unregistered in onDestroy; the two calls pair up over the activity's
		// life.
		receiver = new MyReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.brabetix.action.order");
		filter.addAction(ShowMyOrderActivity.ACTION_CLOSE_ORDER);
		filter.addAction(ShowMyOrderContainerActivity.ACTION_UPDATE_ORDER_MEMBER);
		registerReceiver(receiver, filter);
		shopname = (TextView) findViewById(R.id.shop_name);
		titleDate=(TextView) findViewById(R.id.title_date);
		titleDate.setText(getIntent().getStringExtra("titleDate"));
		// The same titleDate extra is both shown in the title and sent as the date in the total
		// request; ACTION_UPDATE_ORDER_MEMBER broadcasts later replace it.
		dataString=getIntent().getStringExtra("titleDate");
		// The caller must supply this extra: remarkName and name are read right away, and sid keys
		// both the cache query and the requests.
		customer = (PoiInfo) getIntent().getSerializableExtra("customer");
		findViewById(R.id.bottom).setVisibility(View.GONE);
		memberID=getIntent().getStringExtra("memberId");
		isfromMonth = getIntent().getBooleanExtra("isfromMonth", false);
		notMyOrder = getIntent().getBooleanExtra("notMyOrder", false);
		selectType=getIntent().getBooleanExtra("selectType", false);
		hidetitle=getIntent().getBooleanExtra("hidetitle", false);
		allTotal=(TextView) findViewById(R.id.all_total);
		if(TextUtils.isEmpty(customer.remarkName)){
			shopname.setText(customer.name);
		}else{
			shopname.setText(customer.remarkName);
		}
		if(hidetitle){
			findViewById(R.id.r1).setVisibility(View.GONE);
		}
		// The cache database is opened per user id and per HttpRequest.resUrl, so cached orders
		// are kept apart for each account and server.
		orderCacheDataBase = OrderCacheDataBase.getInstance(this.getApplicationContext(),
				String.valueOf(application.getMe().uid),
				String.valueOf(HttpRequest.resUrl));
		requestHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				// Every case checks for HTTP 200 before it reads the request's own result code.
				int httpCode = msg.getData().getInt("httpCode");
				switch (msg.what) {
				// Reply to DeleteOrderMember: result 0 removes the order locally, 2 and 3 show
				// specific warnings, and any other code shows the general delete failure.
				case 1:
					if (httpCode == 200) {
						int resultCode = deleteOrderMember.getResultCode();
						if (resultCode == 0) {
							deleteLocalOrder(delMemberId);
							Toast.makeText(ShowMyOrderMemberActivity.this,
									R.string.del_order_ok, Toast.STYLE_SUCCESS)
									.show();
							// Tells other screens to refresh their money figures with new data
							// after a delete succeeds.
							Intent intent = new Intent("com.brabetix.action.moneyupdate");
							intent.putExtra("isgetNewData", true);
							sendBroadcast(intent);
						} else if(resultCode==2){
							showToastMessages(getString(R.string.del_fail_no));
						}else if(resultCode==3){
							showToastMessages(getString(R.string.order_locked));
						}else {
							Toast.makeText(ShowMyOrderMemberActivity.this,
									R.string.del_order_bad, Toast.STYLE_WARNING)
									.show();
						}
					} else {
						Toast.makeText(ShowMyOrderMemberActivity.this,
								R.string.del_order_bad, Toast.STYLE_WARNING)
								.show();
					}
					break;
				// Reply to NewDeleteOrderRequest, with the same result-code mapping as case 1;
				// only the way the code-2 warning is shown differs.
				case 2:
					if (httpCode == 200) {
						int resultCode = newDeleteOrderRequest.getResultCode();
						if (resultCode == 0) {
							deleteLocalOrder(delMemberId);
							Toast.makeText(ShowMyOrderMemberActivity.this,
									R.string.del_order_ok, Toast.STYLE_SUCCESS).show();
							Intent intent = new Intent("com.brabetix.action.moneyupdate");
							intent.putExtra("isgetNewData", true);
							sendBroadcast(intent);
						} else if(resultCode==2){
							Toast.makeText(ShowMyOrderMemberActivity.this,
									R.string.del_fail_no, Toast.STYLE_WARNING).show();
						}else if(resultCode==3){
							Toast.makeText(ShowMyOrderMemberActivity.this,
									R.string.order_locked, Toast.STYLE_WARNING)
									.show();
						}else {
							Toast.makeText(ShowMyOrderMemberActivity.this,
									R.string.del_order_bad, Toast.STYLE_WARNING)
									.show();
						}
					} else {
						Toast.makeText(ShowMyOrderMemberActivity.this,
								R.string.del_order_bad, Toast.STYLE_WARNING)
								.show();
					}
					break;
				// Reply to the total request. The spinner stops whatever the outcome. Code 0 shows
				// the server total, 44 shows the totalMoney field, which updateListData has just
				// reset to "0.00", and any other reply leaves the "0.00" set by updateListData.
				case 3:
					loading.clearAnimation();
					loading.setVisibility(View.GONE);
					if (httpCode == 200) {
						int resultCode = getOrderTotalMoneyRequest.getResultCode();
						if (resultCode == 0) {
							allTotal.setText(getOrderTotalMoneyRequest
											.getOrderTotalMoney()
											+ getString(R.string.yuan));
							
							try{
								// Hides the all_order view when no order passed the filter in
								// updateListData, even though the cache had rows; exceptions here
								// are ignored.
								if(item.size()==0){
									findViewById(R.id.all_order).setVisibility(View.INVISIBLE);
								}else{
									findViewById(R.id.all_order).setVisibility(View.VISIBLE);
								}
							}catch (Exception e) {
							}
						} else if (resultCode == 44) {
							allTotal.setText(totalMoney+getString(R.string.yuan));
						}
					}
					break;
				}
			}
		};
		// Read once at creation; the value "1" makes a confirmed long-click delete use
		// NewDeleteOrderRequest instead of DeleteOrderMember.
		isCheckStock = SharedPrefUtil.checkStock(this
				.getApplicationContext());

		LogX.e("stock--------->", isCheckStock);
		item = new ArrayList<OrderMemberItem>();
		up_data=new ArrayList<OrderSumItem>();
		orderListView = (ListView) findViewById(R.id.myorder_list);
		orderListView.setOnItemClickListener(this);
		// Long-click deletion is offered only when notMyOrder is false.
		if (!notMyOrder) {
			orderListView.setOnItemLongClickListener(this);
		}
		adapter = new ShowOrderMemberAdapter(getApplicationContext(), item);
		orderListView.setAdapter(adapter);
		loading = (ImageView) findViewById(R.id.loading_ani);
		// The spinner runs until the total reply in case 3 stops it, or until updateListData finds
		// no cached rows.
		loading.startAnimation(AnimationUtils.loadAnimation(
				getApplicationContext(), R.drawable.rotate));
		loading.setVisibility(View.VISIBLE);
		updateListData();
	}
	
	/**
	 * Removes the order from the cache and from the visible list at once, then calls
	 * updateListData, which rebuilds both lists from the cache and asks for a new total.
	 */
	private void deleteLocalOrder(String localOrdermember){
		orderCacheDataBase.deleteBigOrder(localOrdermember);
		allTotal.setText("0.00"+getString(R.string.yuan));
		synchronized (item) {
			for(int i=0;i<item.size();i++){
				if(item.get(i).orderMember.equals(localOrdermember)){
					item.remove(i);
					break;
				}
			}
		}
		adapter.notifyDataSetChanged();
		updateListData();
	}

	/**
	 * 更新布局
	 */
	private void updateListData() {
		// Each cached row is one product line of an order; the loop below merges the rows into one
		// list entry per OrderNumber.
		List<OrderSumItem> dataList=orderCacheDataBase.selectInputOrder(customer.sid);
		synchronized (this.item) {
			this.item.clear();
		}
		synchronized (up_data) {
			up_data.clear();	
		}
		allTotal.setText("0.00"+getString(R.string.yuan));
		if(dataList!=null&&dataList.size()>0){
			totalMoney="0.00";
			up_data.addAll(dataList);
			findViewById(R.id.bg_img).setVisibility(View.GONE);
			findViewById(R.id.all_order).setVisibility(View.VISIBLE);
			// Serial numbers start at 1 and increase only for entries actually added, so the
			// numbers shown have no gaps.
			int serId = 1;
			for (int i = 0; i < dataList.size(); i++) {
				synchronized (this.item) {
					if (this.item != null) {
						boolean have = false;
						for (int j = 0; j < this.item.size(); j++) {
							if (this.item.get(j).orderMember
									.equals(dataList.get(i).OrderNumber)) {
								have = true;
								break;
							}
						}
						// Adds an order if it is new and this row has a nonzero saleRoom, or has
						// both saleRoom and returnSaleRoom at zero. Example: a row with saleRoom
						// "0" and returnSaleRoom "5.00" is skipped, but a later row of the same
						// order with saleRoom "3" still adds it. Float.valueOf throws on strings
						// that are not numbers.
						if(!have&&(Float.valueOf(dataList.get(i).saleRoom)!=0.00f||Float.valueOf(dataList.get(i).saleRoom)==0.00f&&Float.valueOf(dataList.get(i).returnSaleRoom)==0.00f)){
							OrderMemberItem tp = new OrderMemberItem();
							tp.orderMember = dataList.get(i).OrderNumber;
							tp.delayType=dataList.get(i).delayPay;
							tp.serId = String.valueOf(serId);
							// The saleDate string is converted with Util.stringToDate2 and shown
							// as yyyy/MM/dd HH:mm.
							SimpleDateFormat formatter = new SimpleDateFormat("yyyy/MM/dd HH:mm");
							tp.date=formatter.format(Util.stringToDate2(dataList.get(i).saleDate));
							item.add(tp);
							serId += 1;
						}
					}
				}
			}
			// Keeps the parent container only when this activity is embedded in one; if the cast
			// fails, the exception is ignored and dataCallBack keeps its old value.
			try {
				if (getParent() != null) {
					LogX.e("退货单数据回传=>","updateListData");
					dataCallBack = ((ShowMyOrderContainerActivity) ShowMyOrderMemberActivity.this.getParent());
				}
			} catch (Exception e) {
			}
			adapter.notifyDataSetChanged();
			// The total is requested only when the cache has rows; the empty branch below stops
			// the spinner itself.
			sendGetToTalMoney();
		}else{
			loading.setVisibility(View.GONE);
			loading.clearAnimation();
			findViewById(R.id.bg_img).setVisibility(View.VISIBLE);
			allTotal.setText("0.00"+getString(R.string.yuan));
			findViewById(R.id.all_order).setVisibility(View.INVISIBLE);
		}
		
	}
	
	private GetOrderTotalMoneyRequest getOrderTotalMoneyRequest;
	/**
	 * Restarts the spinner, then asks for the total for this user, member, shop and date;
	 * selectType picks the last argument, "1" when true and "0" otherwise. The reply comes back as
	 * message 3.
	 */
	private void sendGetToTalMoney(){
		loading.clearAnimation();
		loading.setVisibility(View.GONE);
		loading.startAnimation(AnimationUtils.loadAnimation(getApplicationContext(), R.drawable.rotate));
		loading.setVisibility(View.VISIBLE);
		if(selectType){
			getOrderTotalMoneyRequest = new GetOrderTotalMoneyRequest(application.getMe().uid,memberID,customer.sid,
					dataString,"1");
		}else{
			getOrderTotalMoneyRequest = new GetOrderTotalMoneyRequest(application.getMe().uid,memberID,customer.sid,
					dataString,"0");
		}
		RequestManager.sendRequest(getApplicationContext(),
				getOrderTotalMoneyRequest, requestHandler
						.obtainMessage(3));
	}
	
	/**
	 * Older delete request, which sends only the user id and the order number; its reply comes
	 * back as message 1.
	 */
	private void deleteOrderMember(String orderMember){
		deleteOrderMember=new DeleteOrderMember();
		deleteOrderMember.setMSG(application.getMe().uid,orderMember);
		RequestManager.sendRequest(getApplicationContext(),
				deleteOrderMember, requestHandler
						.obtainMessage(1));
	}
	
	/**
	 * Stock-aware delete request, which sends the order's product lines built by inputJSON; its
	 * reply comes back as message 2.
	 */
	private void newDeleteOrderMember(String orderMember){
		newDeleteOrderRequest=new NewDeleteOrderRequest();
		newDeleteOrderRequest.setMsg(application.getMe().uid,inputJSON(orderMember));
		RequestManager.sendRequest(getApplicationContext(),
				newDeleteOrderRequest, requestHandler
						.obtainMessage(2));
	}
	
	/**
	 * 广播接收
	 * 
	 */
	public class MyReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			// The order action closes this screen, ACTION_CLOSE_ORDER is received but has no
			// effect, and ACTION_UPDATE_ORDER_MEMBER swaps in the new date and reloads.
			if ("com.brabetix.action.order".equals(intent.getAction())) {
				finish();
			} else if (ShowMyOrderActivity.ACTION_CLOSE_ORDER
					.equals(intent.getAction())) {
			} else if (ShowMyOrderContainerActivity.ACTION_UPDATE_ORDER_MEMBER.equals(intent.getAction())) {
				dataString=intent.getStringExtra("titleDate");
				loading.startAnimation(AnimationUtils.loadAnimation(
						getApplicationContext(), R.drawable.rotate));
				loading.setVisibility(View.VISIBLE);
				updateListData();
			}
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(receiver);
	}

	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
		Intent intent = new Intent(getApplicationContext(),
				ShowMyOrderActivity.class);
		intent.putExtra("customer", customer);
		intent.putExtra("titleDate", dataString);
		// The clicked position indexes item, the same list that backs the adapter.
		intent.putExtra("OrderNumber", item.get(arg2).orderMember);
		intent.putExtra("isfromMonth", isfromMonth);
		intent.putExtra("notMyOrder", notMyOrder);
		intent.putExtra("memberId", memberID);
		// Request code 1; onActivityResult reloads the list when the detail screen returns
		// RESULT_OK.
		startActivityForResult(intent, 1);
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> arg0, View arg1, int arg2,
			long arg3) {
		final int selected = arg2;
		final AlertDialog dialog = new AlertDialog(ShowMyOrderMemberActivity.this);
		dialog.setTitle(R.string.del_order);
		dialog.setMessage(R.string.del_order_msg);
		dialog.setPositiveButton(getString(R.string.confirm),
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						dialog.dismiss();
						// The order number is read when the user confirms, from the list as it is
						// at that moment.
						delMemberId=item.get(selected).orderMember;
						if (isCheckStock.equals("1")) {
							newDeleteOrderMember(delMemberId);
						}else{
						deleteOrderMember(delMemberId);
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
		return false;
	}

	private String isCheckStock;
	/**
	 * Builds a JSON array of {orderId, ProductBarcode, Count} for each cached row of the given
	 * order that passes the same filter as updateListData. Example: rows of order A with
	 * sale/return amounts 10/0, 0/4 and 0/0 give two objects, because the 0/4 row is left out. A
	 * row that raises JSONException is printed and skipped.
	 */
	private String inputJSON(String orderMember) {
		JSONArray jsArray = new JSONArray();
		if(up_data!=null&&up_data.size()>0){
			for(int i=0;i<up_data.size();i++){
				if(Float.valueOf(up_data.get(i).saleRoom)!=0.0f&&up_data.get(i).OrderNumber.equals(orderMember)){
					try {
						JSONObject jsonObject = new JSONObject();
						jsonObject.put("orderId",
								up_data.get(i).orderId);
						jsonObject.put("ProductBarcode",
								up_data.get(i).productBarcode);
						jsonObject.put("Count", up_data.get(i).count);
						jsArray.put(jsonObject);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}else{
					if(Float.valueOf(up_data.get(i).saleRoom)==0.00&&Float.valueOf(up_data.get(i).returnSaleRoom)==0.00&&up_data.get(i).OrderNumber.equals(orderMember)){
						try {
							JSONObject jsonObject = new JSONObject();
							jsonObject.put("orderId",
									up_data.get(i).orderId);
							jsonObject.put("ProductBarcode",
									up_data.get(i).productBarcode);
							jsonObject.put("Count", up_data.get(i).count);
							jsArray.put(jsonObject);
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}
			}
		}
		return jsArray.toString();
	}
	
	/**
	 * Set in updateListData when a parent container exists.
	 */
	private ShowMyOrderContainerActivity dataCallBack=null;
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Request codes 1 and 2 both reload from the cache on RESULT_OK; any other result leaves
		// the list as it is.
		switch (resultCode) {
		case RESULT_OK:
			switch (requestCode) {
			case 1:
				updateListData();
				break;
			case 2:
				updateListData();
				break;
			default:
				break;
			}
			break;
		default:
			break;
		}
	}

}
