/*
 * Shows promotion rules as rows giving product, shop, price and start and end day, colored by
 * status. The list comes from setDataList and is kept by reference; removeAll clears that same
 * list in place, so the caller's list empties too. Neither method calls notifyDataSetChanged, so
 * the caller must. getView reuses an inflated row when given one but looks up its five TextViews
 * again on every call, with no holder stored in a tag.
 */
package com.lanrilix.android.businessexpert.ui;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lanrilix.android.businessexpert.R;
import com.lanrilix.android.businessexpert.entity.PromotionItem;
import com.lanrilix.android.businessexpert.util.Util;

import java.util.Date;
import java.util.List;

public class PromotionListAdapter extends BaseAdapter{
	private LayoutInflater mInflater;
	private List<PromotionItem> dataList ;
	private Context mcContext;
	public  PromotionListAdapter(Context mcContext){
		this.mcContext = mcContext;
		mInflater = LayoutInflater.from(mcContext);
	}
	/**
	 * Clears the shared list in place; a null list is left alone.
	 */
	public void removeAll(){
		if(dataList != null)
		   dataList.clear();
	}
	
	@Override
	public int getCount() {
		return (dataList == null)?0 :dataList.size();
	}
	public void setDataList(List<PromotionItem> dataList) {
		this.dataList = dataList;
	}
	public List<PromotionItem> getDataList() {
		return dataList;
	}
	@Override
	public Object getItem(int position) {
		// Unlike getItemId, this returns the real element at the position.
		return dataList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@SuppressWarnings("deprecation")
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final PromotionItem rule = (PromotionItem)dataList.get(position);
		if(convertView == null){
			convertView = mInflater.inflate(R.layout.promotion_item, null);
		}
		// A new holder is built on every call, so no view tag is read or written.
		ViewHolder holder = new ViewHolder();
		holder.name = (TextView)convertView.findViewById(R.id.promotion_product);
		holder.shop = (TextView)convertView.findViewById(R.id.promotion_shop);
		holder.start = (TextView)convertView.findViewById(R.id.promotion_start_time);
		holder.end = (TextView)convertView.findViewById(R.id.promotion_end_time);
		holder.price = (TextView)convertView.findViewById(R.id.promotion_price);
		

		// Status 0 uses the secondary text color; any other value, e.g. 1 or -1, turns all five
		// fields red.
		if(rule.status == 0){
			holder.name.setTextColor(mcContext.getResources().getColor(R.color.item_text_sencondary));
			holder.start.setTextColor(mcContext.getResources().getColor(R.color.item_text_sencondary));
			holder.end.setTextColor(mcContext.getResources().getColor(R.color.item_text_sencondary));
			holder.price.setTextColor(mcContext.getResources().getColor(R.color.item_text_sencondary));
			holder.shop.setTextColor(mcContext.getResources().getColor(R.color.item_text_sencondary));		
		}
		else{
			holder.name.setTextColor(Color.RED);
			holder.start.setTextColor(Color.RED);
			holder.end.setTextColor(Color.RED);
			holder.price.setTextColor(Color.RED);
			holder.shop.setTextColor(Color.RED);
		}
		holder.name.setText(rule.productName);
		holder.shop.setText(rule.shopName);
		// Concatenating with "" produces a String, so the CharSequence form of setText is used.
		holder.price.setText(rule.price +"");
		// Date.getYear counts from 1900 and getMonth from 0, hence the +1900 and +1; getDate is
		// the day of the month. No zero padding is added, so month index 0 prints as "1".
		Date sDate = Util.stringToDate2(rule.startTime);
		holder.start.setText(sDate.getYear()+1900 +"-" + (sDate.getMonth() + 1) + "-" + sDate.getDate());
		Date eDate = Util.stringToDate2(rule.endTime);
		holder.end.setText(eDate.getYear()+1900 + "-" + (eDate.getMonth() + 1) + "-"+ eDate.getDate());
	    
		return convertView;
	}
	/**
	 * Plain container for one row's five TextViews.
	 */
	public class ViewHolder {
		TextView name;
		TextView start;
		TextView end;
		TextView price;
		TextView shop;
	}

}
