/*
 * Shows a filterable list of PoiInfo customers, each row with a name, a current total and a return
 * amount, plus an optional sign-type icon. myOrderSumItems holds the full list and showData the
 * rows on screen; both start as the caller's list. getFilter builds one SerchOrderFilter over
 * myOrderSumItems, and its results arrive through notifyDataFiltered, which replaces showData and
 * refreshes the view.
 */
package com.lanrilix.android.businessexpert.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanrilix.android.businessexpert.R;
import com.lanrilix.android.businessexpert.entity.PoiInfo;
import com.lanrilix.android.businessexpert.sort.SerchOrderFilter;
import com.lanrilix.android.businessexpert.util.Util;

import java.util.ArrayList;
import java.util.List;

public class TeamOrderSumListAdapter extends BaseAdapter implements Filterable,SerchOrderFilter.OnFilterListener {

	private List<PoiInfo> myOrderSumItems;
	private ViewHolder holder;
	private Context mContext;
	/**
	 * Fixed at construction; when false, getView never sets a sign icon on the name.
	 */
	private boolean isShowBtn=true;
	private List<PoiInfo> showData=new ArrayList<PoiInfo>();
	private LayoutInflater mInflater;
	private SerchOrderFilter mFilter;  
	private String shopId;
	public TeamOrderSumListAdapter(Context context, List<PoiInfo> myStoreCustomer,boolean isShow) {
		mInflater = LayoutInflater.from(context);
		mContext = context;
		isShowBtn=isShow;
		myOrderSumItems = myStoreCustomer;
		this.showData=myOrderSumItems;
	}

	/**
	 * Appends to showData. Until a filter has run, that is the same list as myOrderSumItems, so
	 * the full data grows too; after a filter result, only the displayed list grows. A null
	 * argument is ignored.
	 */
	public void addStoreData(List<PoiInfo> poiInfo) {
		if (poiInfo == null) {
			return;
		}
		showData.addAll(poiInfo);
	}

	@Override
	public int getCount() {
		// A null list counts as 0 rows.
		return showData==null?0:showData.size();
	}

	@Override
	public Object getItem(int position) {
		return showData.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	/**
	 * Points both the full and the displayed lists at the caller's list, dropping any filtered
	 * view; a null argument is ignored.
	 */
	public void setDataList(List<PoiInfo> myStoreCustomer) {
		if (myStoreCustomer == null) {
			return;
		}
		this.myOrderSumItems = myStoreCustomer;
		this.showData=myOrderSumItems;
	}
	
	
	/**
	 * Returns the full list, not the filtered rows in showData.
	 */
	public List<PoiInfo> getDataList() {
		return this.myOrderSumItems;
		
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		PoiInfo item=showData.get(position);
		if (convertView == null) {
			convertView=mInflater.inflate(R.layout.order_list_item, null);
			holder=new ViewHolder();
			holder.signFlag=(LinearLayout)convertView.findViewById(R.id.custom_status);
			holder.tuihuo=(TextView)convertView.findViewById(R.id.tui_sum);
			holder.custom_status=(LinearLayout)convertView.findViewById(R.id.custom_status);
			holder.name=(TextView)convertView.findViewById(R.id.name);
			holder.sum=(TextView)convertView.findViewById(R.id.sum);
			convertView.setTag(holder);
		}else{
			holder=(ViewHolder)convertView.getTag();
		}
		holder.name.setText(item.name);
		holder.sum.setText(Util.getStringFromBigString(item.currtotal));
		holder.tuihuo.setText(Util.getStringFromBigString(item.currtuihuo));
		if(isShowBtn){
			// signflag values 2, 1 and 0 each put a drawable at the right of the name; other
			// values leave the name's drawables as they were.
			if(item.signflag==2){
				holder.name.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.com_bg_transparent_bg, 0);
			}else if(item.signflag==1){
				holder.name.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.customers_detail_lbs_icon_telephone, 0);
			}else if(item.signflag==0){
				holder.name.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.customers_detail_lbs_icon_gps, 0);
			}
		}
		return convertView;
	}

	@Override
	public void reloadAllData(Object mms) {
		
	}

	@Override
	public void notifyDataFiltered(Object contacts) {
		// Unchecked cast: the filter must deliver a List<PoiInfo>.
		showData = (List<PoiInfo>) contacts;
		notifyDataSetChanged();
	}

	@Override
	public Filter getFilter() {
		if(mFilter == null)
		{
			// Built on the first call over the myOrderSumItems reference held at that moment; a
			// later setDataList does not rebuild it.
			mFilter = new SerchOrderFilter(this, myOrderSumItems);
		}
		return mFilter;
	}
	/**
	 * Caches the views of one row; signFlag and custom_status are looked up with the same id, so
	 * both refer to the same view.
	 */
	public class ViewHolder{
		LinearLayout signFlag;
		TextView name;
		TextView sum;
		TextView tuihuo;
		LinearLayout custom_status;
	}
}
