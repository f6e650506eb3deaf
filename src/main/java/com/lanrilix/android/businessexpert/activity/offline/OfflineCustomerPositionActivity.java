/*
 * Lists customers from a local per-user database for offline use. getData opens the database on an
 * AsyncTask and posts handler messages to show the spinner, hide it and fill the adapter. The
 * search field's callback merges database matches into the adapter list and then filters by type.
 * Tapping a row opens the order activity with that customer.
 */
package com.lanrilix.android.businessexpert.activity.offline;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanrilix.android.businessexpert.R;
import com.lanrilix.android.businessexpert.entity.PoiInfo;
import com.lanrilix.android.businessexpert.entity.SerchMsgInfo;
import com.lanrilix.android.businessexpert.entity.UserInfo;
import com.lanrilix.android.businessexpert.ui.MyListView;
import com.lanrilix.android.businessexpert.ui.MyPoiListAdapter;
import com.lanrilix.android.businessexpert.ui.MySelecteEditText;
import com.lanrilix.android.businessexpert.ui.Toast;
import com.lanrilix.android.businessexpert.util.LogX;
import com.lanrilix.android.businessexpert.util.SharedPrefUtil;
import com.lanrilix.android.logic.database.CustomerRecordDataBase;

import java.util.ArrayList;
import java.util.List;

/**
 * 离线客户列表，数据来自本地数据库
 */
public class OfflineCustomerPositionActivity extends Activity implements AbsListView.OnScrollListener,
		AdapterView.OnItemClickListener,MySelecteEditText.OnMySelecteEditTextCallBack {

	
	private MyPoiListAdapter adapter;                       //自定义adapter
	private MyListView customerListView;                   
	private List<PoiInfo> poiInfos = null;
	/**
	 * exist builds the path from the files directory, so the database file must sit in the app's
	 * databases folder.
	 */
	private OfflineDBHelper dbHelper;                               //本地数据库开启
	
	private View loadingView;
	private ImageView rotate;
	private TextView bg_image;
	
	/**
	 * Set only when the database file exists, and the search callback queries it.
	 */
	private CustomerRecordDataBase shopDataBase;      //数据库连接
	/**
	 * True while the list is idle and false while it is dragged or flinging.
	 */
	private boolean canAdd = true;
	private TextView titleName;
	
	
	//搜索
	private MySelecteEditText myEditText;
	
	//搜索所有数据集合
	private List<PoiInfo> serchDataInfos;
	
	/**
	 * Runs on the main thread, so the background task changes views only by posting these codes.
	 */
	private Handler mHandler = new Handler() {
	   @Override
	public void handleMessage(Message msg) {
	    switch (msg.what) {
	    case MessageValue.PROMPT_PROGRESS_SHOW:
	     loadingView.setVisibility(View.VISIBLE);
	     rotate.startAnimation(AnimationUtils.loadAnimation(getApplicationContext(),R.anim.rotate));
	     break;
	    case MessageValue.PROMPT_PROGRESS_CLOSE:
	     loadingView.setVisibility(View.GONE);
	     rotate.clearAnimation();
	     break;
	    case MessageValue.DATA_LOADING_COMPLETE:
	     // The title shows the row count, so 12 loaded customers read "客户网（12）".
	     titleName.setText("客户网（"+poiInfos.size() +"）");
	     adapter.setDataList(poiInfos);
	     adapter.notifyDataSetChanged();
	     break;
	    }
	   }
	  };
	  
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.offline_activity_my_poi);
		init();
		getData();
	}

	private void init() {
		titleName=(TextView)findViewById(R.id.titleName);
		loadingView = (View) findViewById(R.id.loading);
		rotate = (ImageView) loadingView.findViewById(R.id.rotate);
		bg_image=(TextView) findViewById(R.id.bg_image);
		dbHelper=new OfflineDBHelper(this);
		
		//搜索
		myEditText=(MySelecteEditText)findViewById(R.id.my_edit);
		myEditText.setHint(R.string.hint_search_rulex);
		//开启搜索回调
		myEditText.setSelectCallBack(this);
		//选隐藏语音搜索
		myEditText.setVoiceHide();
		//设置数据集
		List<SerchMsgInfo> editList= new ArrayList<SerchMsgInfo>();
		// One search option is built for each string in the poi_serch array.
		for(int i=0;i<getResources().getStringArray(R.array.poi_serch).length;i++){
			SerchMsgInfo tp =new SerchMsgInfo();
			tp.name=getResources().getStringArray(R.array.poi_serch)[i];
			editList.add(tp);
		}
		myEditText.setSelectData(editList);
		
		customerListView = (MyListView) findViewById(R.id.customer_list_view);

		customerListView.setOnItemClickListener(this);
		customerListView.setOnScrollListener(this);

		adapter = new MyPoiListAdapter(this);
		customerListView.setAdapter(adapter);
	}

	
	private void getData(){
		
		/**获取本地接口建立连接数据库**/
	   UserInfo userInfo=	SharedPrefUtil.getUserInfo(getApplicationContext());
	   
	   new AsyncTask<UserInfo, String, List<PoiInfo>>() {
		   
		@Override
		protected void onPreExecute() {
		    mHandler.sendEmptyMessage(MessageValue.PROMPT_PROGRESS_SHOW);
		   }

		   @Override
		   protected List<PoiInfo> doInBackground(UserInfo... userInfos) {
			   // The file name joins resUrl, uid and "business.db", matching the database
			   // CustomerRecordDataBase opens for that user.
			   boolean isExist=dbHelper.exist(userInfos[0].resUrl+userInfos[0].uid+"business.db");
			   List<PoiInfo> list;
			   if(isExist){
			    shopDataBase = CustomerRecordDataBase.getInstance(
			      getApplicationContext(), userInfos[0].uid + "",
			      userInfos[0].resUrl + "");
			     
			     list = shopDataBase.selectAllData();
			     
			   }else{
				   // A null result marks a missing database, not an empty one.
				   list=null;
			   }
		    return list;
		   }

		   @Override
		   protected void onPostExecute(List<PoiInfo> shopInformation) {
		    mHandler.sendEmptyMessage(MessageValue.PROMPT_PROGRESS_CLOSE);
		    
		    // A missing database shows a long warning and leaves the list empty with its
		    // background still visible.
		    if(shopInformation==null){
		    	Toast.makeText(OfflineCustomerPositionActivity.this, R.string.can_not_found_native_database, Toast.STYLE_LONG_WARNING).show();
		    }else{
		    	bg_image.setVisibility(View.GONE);
				poiInfos = shopInformation;
				mHandler.sendEmptyMessage(MessageValue.DATA_LOADING_COMPLETE);
				Toast.makeText(OfflineCustomerPositionActivity.this, "数据加载成功").show();
		  }
		}
	}.execute(userInfo);
	
	}
	
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		customerListView.setFirstItemIndex(firstVisibleItem);
		
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		switch (scrollState) {
		
		// 当不滚动时
		case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
			 canAdd=true;
			break;
			
		// 正在滚动时
		case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
			canAdd=false;
			break;
			
		// 是当用户由于之前划动屏幕并抬起手指，屏幕产生惯性滑动时
		case AbsListView.OnScrollListener.SCROLL_STATE_FLING:
			canAdd=false;
			break;
		}
	}

	/*
	 * 点击列表项，将客户信息传给下个页面
	 */
	@Override
	public void onItemClick(AdapterView<?> adapterview, View view, int location,
			long id) {
		// List position 1 maps to adapter item 0, since the position is shifted by one before
		// lookup.
		PoiInfo customer = (PoiInfo) adapter.getItem(location - 1);
		Intent intent = new Intent(getApplicationContext(), OfflineOrderAssemblyLineActivity.class);
		intent.putExtra("customer", customer);
		startActivity(intent);
	}

	//回调
	@Override
	public void SelecteEditTextCallBack(int searchType,String data) {
		if(data!=null){
			try {
				if(!TextUtils.isEmpty(data)){
					// Matches come straight from the database, so rows outside the shown list can
					// be found.
					serchDataInfos=shopDataBase.selestDataByName(searchType, data);
					
					LogX.e("FOUND====", serchDataInfos.size() +"");
					if(serchDataInfos!=null&&serchDataInfos.size()>0){
						
						try {
							List<PoiInfo> removeInfos=new ArrayList<PoiInfo>();
							for(int i=0;i<adapter.getDataList().size();i++){
								for(int j=0;j<serchDataInfos.size();j++){
									// Results already shown are dropped by sid. With shown sids
									// {A,B} and results {B,C}, only C is appended.
									if(((PoiInfo) adapter.getDataList().get(i)).sid.equals(serchDataInfos.get(j).sid)){
										removeInfos.add(serchDataInfos.get(j));
									}
								}
							}
							if(removeInfos.size()>0){
								serchDataInfos.removeAll(removeInfos);
							}
						} catch (Exception e) {}
						//插入数据
						adapter.getDataList().addAll(serchDataInfos);
						adapter.notifyDataSetChanged();
					}
				}
			} catch (Exception e) {}

			//按类型过滤数据
			adapter.getFilter().setSelectType(searchType);
			adapter.getFilter().filter(data);
			
		}
	}

	@Override
	public void VoiceSearchButton() {
		
		
	}

}
