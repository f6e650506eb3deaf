/*
 * Runs a two-step flow inside an ActivityGroup, where each step is a child activity started
 * through the local activity manager and its decor view is embedded as a pager page. Only page 0
 * (RuleTableActivity, given the customer and a tui_order flag) is built at start.
 * next(index,false) appends page 1 (TuiDingActivity) and moves to it, and next(index,true) returns
 * to page 0 and drops page 1 again. viewList and adapter are the shared state: a view must be
 * appended and the adapter notified before setCurrentItem can target it.
 */
package com.lanrilix.android.businessexpert.activity;

import android.app.ActivityGroup;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;

import com.lanrilix.android.businessexpert.R;
import com.lanrilix.android.businessexpert.entity.PoiInfo;
import com.lanrilix.android.businessexpert.ui.MyViewPage;
import com.lanrilix.android.businessexpert.ui.MyViewPageAdapter;
import com.lanrilix.android.businessexpert.util.LogX;

import java.util.ArrayList;
import java.util.List;

public class TuiOrderAssemblyLineActivity extends ActivityGroup implements ViewPager.OnPageChangeListener, OrderListInterface{
	
	private List<View> viewList = new ArrayList<View>();
	
	private MyViewPage  myViewPage;
	private MyViewPageAdapter adapter;
	private View ruleTableView; //填写盘点单
	private View tuiOrderListView; //已过订单
	
	private String titleDate;
	private MyApplication application;
	private PoiInfo customer;
	/**
	 * Number of steps; next() only advances while the current item is below pageCount-1, which is
	 * page 1.
	 */
	private int pageCount = 2;
	
	/**
	 * Reset to true when next() returns to the first page.
	 */
	public boolean gonext = true;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.order_assemblyline);
		application = (MyApplication) getApplication();
		
		findViewById(R.id.botm_kit).setVisibility(View.INVISIBLE);
		myViewPage = (MyViewPage)findViewById(R.id.view_page);
		customer = (PoiInfo) getIntent().getSerializableExtra("customer");
		//初始化 viewPage
		adapter = new MyViewPageAdapter(viewList);
		myViewPage.setAdapter(adapter);
		myViewPage.setOnPageChangeListener(this);
		
		// Only the first step is created now; the second is created by next() when the user moves
		// forward.
		addViewToPage(0);
	}

	
	/**
	 * Starts the child activity for the given step and appends its root view to the end of
	 * viewList, so list index matches page number only when steps are added in order 0 then 1.
	 * Values other than 0 and 1 do nothing, and an exception is swallowed, leaving no page added.
	 */
	private void addViewToPage(int currentItem) {
		
		LogX.e("currentItem======", currentItem+"");
		
		switch(currentItem){	
			case 0 : 				
				//盘点界面
				try{			
					Intent ruleTableIntent = new Intent(getApplicationContext(), RuleTableActivity.class);
					ruleTableIntent.putExtra("customer", customer);
					ruleTableIntent.putExtra("tui_order",true);	
					// The class name serves as the child's id in the local activity manager, and
					// getDecorView gives the child's window root to embed as a page.
					ruleTableView = getLocalActivityManager().startActivity(RuleTableActivity.class.getName(), ruleTableIntent).getDecorView();
					//将盘点界面加入到viewpage中
					viewList.add(ruleTableView);
					adapter.notifyDataSetChanged();
				}catch(Exception e){}
			break;
			case 1 : 
				//订单列表
				try{
						
						sendBroadcast(new Intent(TuiDingActivity.ACTION_REFASH_ORDER)); //通知刷新
			
						Intent tuiOrderListIntent = new Intent(getApplicationContext(), TuiDingActivity.class);
						tuiOrderListIntent.putExtra("customer", customer);
						tuiOrderListView = getLocalActivityManager().startActivity(TuiDingActivity.class.getName(), tuiOrderListIntent).getDecorView();
						viewList.add(tuiOrderListView);
						adapter.notifyDataSetChanged();
						
				
				}catch(Exception e){}
			break;
		}
	}
	
	
	@Override
	public void onPageScrollStateChanged(int arg0) {
		myViewPage.cleanFirstPush();
		LogX.e("StateChanged=========", myViewPage.getCurrentItem()+"");
	}
	

	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {

	}


	@Override
	public void onPageSelected(int arg0) {

	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		
		switch(keyCode){
			
			case KeyEvent.KEYCODE_BACK:
				
				// Both shared lists are cleared under the lock on myReturnList, so other code
				// locking the same object never sees one cleared and the other not.
				synchronized(myReturnList){
					myOrderNumber.clear();
					myReturnList.clear();
				}
				
				finish();
				break;
			case KeyEvent.KEYCODE_MENU:
				break;
		}
		// Returns false for every key, including BACK after finish(), so the event is not reported
		// as consumed.
		return false;
	}
	
	/**
	 * 退订 下一步 和 之前一步
	 */	
	public void next(int index,boolean type) {

		 LogX.e("@@@@@@@@@@@@@@@", "@@@@@@@@@@@@@@@");
		 
		 try{
				if(type){//点击的是返回到盘点界面
					// The pager moves to page 0 before page 1 is removed, so the page being
					// removed is not the one on screen.
					myViewPage.setCurrentItem(0); 
					viewList.remove(1);
					adapter.notifyDataSetChanged();
					gonext = true;
				}else{  
					 if(myViewPage.getCurrentItem() != pageCount-1){//x如果进入的不是最后一页
						addViewToPage(myViewPage.getCurrentItem()+1);
						// getCurrentItem is still the old page here, so the target is exactly the
						// page just appended.
						myViewPage.setCurrentItem(myViewPage.getCurrentItem()+1);
					 }
				}					
		  }catch(Exception e){}
	  }
}
