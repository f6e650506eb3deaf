/*
 * Shows the user's saved offline orders from a local database and lets them open one or delete one
 * with a long press. Every onResume reloads the list on an AsyncTask. The task checks whether the
 * per-user database file exists, loads the orders not marked deleted, and returns a code: "0" for
 * rows, "1" for an empty list and "2" for no file. onPostExecute turns that code into an adapter
 * update or a warning posted through the handler. Tapping a row fills static lists from
 * OrderListInterface and opens OfflineShowMyOrderActivity. Deleting updates the order's status and
 * then reloads through handler message 3.
 */
package com.lanrilix.android.businessexpert.activity.offline;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;

import com.lanrilix.android.businessexpert.R;
import com.lanrilix.android.businessexpert.activity.MyApplication;
import com.lanrilix.android.businessexpert.activity.OrderListInterface;
import com.lanrilix.android.businessexpert.entity.PoiInfo;
import com.lanrilix.android.businessexpert.entity.RuleTableInfo;
import com.lanrilix.android.businessexpert.entity.UserInfo;
import com.lanrilix.android.businessexpert.ui.AlertDialog;
import com.lanrilix.android.businessexpert.ui.Toast;
import com.lanrilix.android.businessexpert.util.SharedPrefUtil;

import java.util.List;

public class OfflineOrderListActivity extends Activity implements AdapterView.OnItemLongClickListener,AdapterView.OnItemClickListener,OrderListInterface{

	private ListView offline_order_list_lv;
	
	private OfflineOrderListAdapter orderListAdapter;
	
	private MyApplication application;
	
	private View loadingView;
	
	private ImageView rotate;
	
	private OfflineDBHelper dbHelper;
	
	private OfflineOrder_DataBase offlineOrder_DataBase;
    
	/**
	 * Set only in the background load, and only when the database file exists. The delete path and
	 * handler message 3 use it, and they are reachable only after a load has filled the list with
	 * rows.
	 */
	private OfflineOrder_list_DataBase offlineOrder_list_DataBase;
	
	/**
	 * Written on the worker thread in doInBackground and read on the main thread in onPostExecute
	 * and in the handler.
	 */
	private List<RuleTableInfo> data;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		application = (MyApplication) getApplication();
		setContentView(R.layout.offline_order_list);
		initView();
		initData();
	}

	private void initView() {
		loadingView = findViewById(R.id.loading);
		rotate = (ImageView) loadingView.findViewById(R.id.rotate);
		offline_order_list_lv = (ListView) findViewById(R.id.offline_order_list_lv);
		orderListAdapter = new OfflineOrderListAdapter(this);
		offline_order_list_lv.setAdapter(orderListAdapter);
		offline_order_list_lv.setOnItemClickListener(this);
		offline_order_list_lv.setOnItemLongClickListener(this);
	}

	
	private void initData() {
		// Created in onCreate, so it exists before onResume first calls getData.
		dbHelper = new OfflineDBHelper(this);
		offlineOrder_DataBase = OfflineOrder_DataBase.getInstance(getApplicationContext(), application.getMe().uid,application.getMe().resUrl);
	
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Runs on each resume, so the list is refreshed after returning from an opened order.
		getData();
	}
	
	/** 开启加载动画 **/
	private void startRolate(){
		// The visibility guard stops repeated calls from restarting the animation; endRolate
		// mirrors it.
		if(loadingView!=null&&loadingView.getVisibility()==View.GONE){
			loadingView.setVisibility(View.VISIBLE);
			rotate.startAnimation(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.rotate));
		}
	}
	/** 停止加载动画 **/
	private void endRolate(){
		if(loadingView!=null&&loadingView.getVisibility()==View.VISIBLE){
			rotate.clearAnimation();
			loadingView.setVisibility(View.GONE);
		}
	}

	private void getData() {
		
		UserInfo userInfo = SharedPrefUtil.getUserInfo(getApplicationContext());
		
		new AsyncTask<UserInfo, String, String>(){
			@Override
			protected void onPreExecute() {
				startRolate();
			}
			@Override
			protected String doInBackground(UserInfo... params) {
				// The database file name is resUrl, then uid, then the two fixed suffixes. For
				// example, resUrl "r" and uid 7 give "r7offline_order_listbusiness.db".
				// String.valueOf turns a null resUrl into "null".
				String offlineDateName = new StringBuilder(String.valueOf(params[0].resUrl))
			     			 .append(params[0].uid).append("offline_order_list")
			     			 .append("business.db").toString();
				boolean isExist = dbHelper.exist(offlineDateName);
				// The default "2" is kept when the file is missing, so the database is never
				// opened in that case.
				String resultRes="2";
				if(isExist){
					offlineOrder_list_DataBase = OfflineOrder_list_DataBase.getInstance
							(getApplicationContext(), application.getMe().uid, application.getMe().resUrl);
					data = offlineOrder_list_DataBase.selectNoDeleteOrder();
					if(data != null&&data.size()>0){
						resultRes = "0";
					}else{
						resultRes = "1"; //如果订单数据列表是空的
					}
				}
				return resultRes;
			}
			@Override
			protected void onPostExecute(String result) {
				endRolate();
				int res = Integer.parseInt(result);
				switch (res) {
				case 0://成功执行
					orderListAdapter.setData(data);
					orderListAdapter.notifyDataSetChanged();
					break;
				case 1://订单数据为空
					mHandler.sendEmptyMessage(1);
					break;
				case 2://离线库不存在文件
					mHandler.sendEmptyMessage(2);
					break;
				default:
					break;
				}
			}
		}.execute(userInfo);
	}
	
	/**
	 * Messages 1 and 2 only show warnings. Message 3 re-queries the non-deleted orders on the main
	 * thread, refreshes the adapter and confirms the deletion.
	 */
	private Handler mHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1:
				Toast.makeText(OfflineOrderListActivity.this, R.string.offline_database_have_no_order, Toast.STYLE_WARNING).show();
				break;
			case 2:
				Toast.makeText(OfflineOrderListActivity.this, R.string.offline_database_is_not_exist, Toast.STYLE_WARNING).show();
				break;
			case 3:
				data = offlineOrder_list_DataBase.selectNoDeleteOrder();
				orderListAdapter.setData(data);
				orderListAdapter.notifyDataSetChanged();
				Toast.makeText(OfflineOrderListActivity.this, R.string.order_delete_success).show();
			default:
				break;
			}
		}
		
	};
	
	@Override
	public boolean onItemLongClick(AdapterView<?> arg0, View arg1, int arg2,
			long arg3) {
		// arg2 is the tapped row's position in the adapter's own copy of the orders.
		final RuleTableInfo ruleTableInfo = (RuleTableInfo) orderListAdapter.getItem(arg2);
		final String orderNumber = ruleTableInfo.orderNumber;
		final AlertDialog alertDialog = new AlertDialog(this);
		alertDialog.setTitle(R.string.tip);
		alertDialog.setMessage(R.string.is_delete_this_order);
		alertDialog.setPositiveButton(getString(R.string.yes), new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				alertDialog.dismiss();
				
				// Only the order's status is updated. Because the reload uses selectNoDeleteOrder,
				// the reloaded list leaves the order out.
				offlineOrder_list_DataBase.updateOrderStatus(orderNumber);
				mHandler.sendEmptyMessage(3);
			}
		});
		alertDialog.setNegativeButton(getString(R.string.no), new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				alertDialog.dismiss();
			}
		});
		return true;
	}

	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
		RuleTableInfo ruleTableInfo = (RuleTableInfo) orderListAdapter.getItem(arg2);
		//提取订单编号
		String OrderNumber = ruleTableInfo.orderNumber;
		String disCountTotal = ruleTableInfo.shishou;
		String zhekou = ruleTableInfo.discount;
		String trueTotal = ruleTableInfo.yingshou;
		String remarkString = ruleTableInfo.remark;
		// The customer is rebuilt from the row, with only name, phone and address filled in.
		PoiInfo customer = new PoiInfo();
		customer.name = ruleTableInfo.ProductionCompany;
		customer.remarkPhone = ruleTableInfo.remarkPhone;
		customer.address = ruleTableInfo.address;
		
		Intent intent = new Intent(getApplicationContext(), OfflineShowMyOrderActivity.class);
		intent.putExtra("OrderNumber", OrderNumber);
		intent.putExtra("customer", customer);
		// myRealToTal is reset to exactly two entries: index 0 is shishou and index 1 is the
		// discount.
		myRealToTal.clear();
		myRealToTal.add(disCountTotal);
		myRealToTal.add(zhekou);
		
		// These two lists are appended to without being cleared, so they grow with each tap until
		// onDestroy clears them.
		myOrderRemark.add(remarkString);
		yingshou.add(trueTotal);
		startActivity(intent);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Interface fields are static, so clearing here also empties the lists for every other
		// reader.
		myRealToTal.clear();
		yingshou.clear();
		myOrderRemark.clear();
	}

}
